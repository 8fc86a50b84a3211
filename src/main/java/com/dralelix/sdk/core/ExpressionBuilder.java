package com.dralelix.sdk.core;

import java.util.HashMap;
import java.util.List;

/**
 * Joins labelled expressions into one expression string. Labels are looked up case-sensitively,
 * and a later duplicate label replaces an earlier one.
 */
class ExpressionBuilder {
    HashMap<String, Expression> itemsByName = new HashMap<>();

    ExpressionBuilder(List<Expression> expressions) {
        for (Expression exp : expressions) {
            itemsByName.put(exp.label, exp);
        }
    }

    String getResult() {
        return evaluate("result"); // every expression must contain this output
    }

    /**
     * Starting from output "result" this private method recursively builds expression string
     *
     * @param item next output item to compute
     * @return expression string to be evaluated
     */
    private String evaluate(String item) {
        // Null from any step makes the whole result null.
        if (item == null) { // this is either end of recursive step or an error, return null in both cases
            return null;
        }
        if (item.equalsIgnoreCase("initialValue")) {
            return " in ";  // in is the magic word that substitutes initialValue in every expression
        }
        Expression exp = itemsByName.get(item); // get the output expression from the map
        if (exp == null)
            return null;
        // An unknown operator yields "", which is treated as failure.
        String evaluatedOperation = formatOperation(exp);   // deal with expression operation
        if (evaluatedOperation == null || evaluatedOperation.equals(""))
            return null;
        // Example: SUM with left variable "initialValue" and right "2" formats to " ( initialValue
        // + 2 ) ". Then " initialValue " is replaced by " in ", giving " ( in + 2 ) ".
        Operand left = exp.left;    // parse left operand
        if (left.kind == Expression.OperandKind.variable) {   // this operand is another expression: recursive step!
            String str = evaluate(left.value);
            if (str == null) {
                return null;
            }
            // The surrounding spaces match a whole token only. The replacement string keeps its
            // own spaces, so later substitutions still match.
            evaluatedOperation = evaluatedOperation.replaceAll(" " + exp.left.value + " ", str); // substitute left operand
        }
        // Only SQRT and REVERSE_BITS leave right unused. The other operators read right.value in
        // formatOperation, so right must be set for them.
        Operand right = exp.right;  // parse right operand (if not null)
        if (right != null) {
            if (right.kind == Expression.OperandKind.variable) {   // this operand is another expression: recursive step again
                String str = evaluate(right.value);
                if (str == null) {
                    return null;
                }
                evaluatedOperation = evaluatedOperation.replaceAll(" " + exp.right.value + " ", str); // substitute right operand
            }
        }
        return evaluatedOperation;  //return fully evaluated expression string
    }

    /**
     * Operands are written by label or literal value; variables are expanded afterwards by
     * evaluate.
     */
    private String formatOperation(Expression exp) {
        switch (exp.operator) {
            case SUM:
                return " ( " + exp.left.value + " + " + exp.right.value + " ) ";
            case SUB:
                return " ( " + exp.left.value + " - " + exp.right.value + " ) ";
            case MULTIPLY:
                return " ( " + exp.left.value + " * " + exp.right.value + " ) ";
            case DIVIDE:
                return " ( " + exp.left.value + " / " + exp.right.value + " ) ";
            case POW:
                return " pow ( " + exp.left.value + " , " + exp.right.value + " ) ";
            case SQRT:
                return " sqrt ( " + exp.left.value + " ) ";
            case SHIFT_LEFT:
                return " ( " + exp.left.value + " << " + exp.right.value + " ) ";
            case SHIFT_RIGHT:
                return " ( " + exp.left.value + " >> " + exp.right.value + " ) ";
            case AND:
                return " ( " + exp.left.value + " & " + exp.right.value + " ) ";
            case OR:
                return " ( " + exp.left.value + " | " + exp.right.value + " ) ";
            case XOR:
                return " ( " + exp.left.value + " ^ " + exp.right.value + " ) ";
            case REVERSE_BITS:
                return " reverse ( " + exp.left.value + " ) ";
        }
        return "";
    }
}
