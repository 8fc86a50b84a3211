/*
 * Holds one expression node: left and right Operands, an Operator picked by its enum position, and
 * a label.
 */
package com.dralelix.sdk.core;

class Expression {
    Operand left;
    Operand right;
    Operator operator;
    String label;

    enum OperandKind {variable, number}

    enum Operator {SUM, SUB, MULTIPLY, DIVIDE, POW, SQRT, SHIFT_LEFT, SHIFT_RIGHT, AND, OR, XOR, REVERSE_BITS}

    Expression(Operand left, Operand right, int i, String label){
        this.left = left;
        this.right = right;
        // i indexes Operator in declaration order, so 0 is SUM and 4 is POW; an index outside 0–11
        // throws.
        this.operator = Operator.values()[i];
        this.label = label;
    }
}
