/*
 * Holds a piece of text together with a separate int length, in two public, mutable fields.
 */
package com.torlelor.dquidmiddleware.utils;

public class DecodedString {
    public int    length;
    public String text;

    public DecodedString(int length, String text) {
        this.length = length;
        this.text   = text;
    }
}
