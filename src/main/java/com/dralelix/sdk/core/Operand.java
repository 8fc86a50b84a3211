/*
 * Holds one operand: its kind, chosen by index into Expression.OperandKind (0 variable, 1 number),
 * and its text.
 */
package com.dralelix.sdk.core;

class Operand {
    Expression.OperandKind kind;
    String value;

    Operand(int i, String value) {
        this.kind = Expression.OperandKind.values()[i];
        this.value = value;
    }
}
