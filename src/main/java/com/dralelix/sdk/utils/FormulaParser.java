package com.dralelix.sdk.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.MapContext;

/**
 * Represents a parser to build a numeric result using the variables and a String formula.
 * <p>
 * It uses the Commons Jexl2 library to build the engine.
 * </p>
 */
public class FormulaParser {

    /**
     * The aliases to parse the formula. It permits to call functions like Math.pow(2, 3) using the short "pow(2, 3)".
     */
    static HashMap<String, String> aliases;
    /**
     * The engine to parse the variables and the formulas.
     */
    static JexlEngine engine;
    /**
     * The context holding the input variable "in".
     */
    static JexlContext context;

    // Static builder of the engine and aliases.
    static {
        // All three fields are shared by every compute call. The context keeps the last "in" value
        // between calls.
        aliases = new HashMap<String, String>();
        engine = new JexlEngine();
        context = new MapContext();

        Map<String, Object> functions = new HashMap<String, Object>();
        // Each namespace maps to the static methods of a class, so "math:pow" calls Math.pow.
        functions.put("math", Math.class);
        functions.put("dralelixOperations", ByteUtils.class);

        engine.setFunctions(functions);

        // Add all the functions with its calls:
        // - Basic arithmetic functions.
        aliases.put("abs", "math:abs");
        // - Other math functions.
        aliases.put("asin", "math:asin");
        aliases.put("acos", "math:acos");
        aliases.put("atan", "math:atan");
        aliases.put("cbrt", "math:cbrt");
        aliases.put("ceil", "math:ceil");
        aliases.put("cos", "math:cos");
        aliases.put("cosh", "math:cosh");
        aliases.put("exp", "math:exp");
        aliases.put("floor", "math:floor");
        aliases.put("log", "math:log");
        aliases.put("log10", "math:log10");
        aliases.put("max", "math:max");
        aliases.put("min", "math:min");
        aliases.put("pow", "math:pow");
        aliases.put("sin", "math:sin");
        aliases.put("sinh", "math:sinh");
        aliases.put("sqrt", "math:sqrt");
        aliases.put("tan", "math:tan");
        aliases.put("tanh", "math:tanh");
        aliases.put("toDegrees", "math:toDegrees");
        aliases.put("toRadians", "math:toRadians");
        // - ByteUtils functions.
        aliases.put("reverse", "dralelixOperations:reverseBits");

    }

    /**
     * Replaces all the aliases of the given formula with the namespaced function calls.
     *
     * @return A Jexl parsable formula, or null if formula is null.
     */
    static String replaceAliases(String formula) {
        if (formula == null) return null;

        for (String key : aliases.keySet()) {
            // Replacement matches whole-word occurrences over the whole formula, applied once per
            // alias key in HashMap iteration order.
            formula = formula.replaceAll("\\b" + key + "\\b", aliases.get(key));
        }
        return formula;
    }


    /**
     * Builds the result of the formula using as a entry variable "in" the value as a number.
     *
     * @return The number result, the input double value if formula is null, or null if evaluation fails.
     */
    public static Number compute(String formula, double value) {

        formula = replaceAliases(formula);
        // A null formula means no conversion, and the input value is returned as a boxed Double.
        if (formula == null) return value;

        // With formula "pow(in, 2)" and value 3.0, the expression becomes "math:pow(in, 2)" and
        // evaluates to 9.0.
        context.set("in", value);

        Number result = null;
        try {
            // A parse or evaluation failure, or a non-numeric result, leaves result null.
            result = (Number) engine.createExpression(formula).evaluate(context);
        } catch (JexlException e) {
        } catch (ClassCastException e) {
        }

        return result;
    }
}
