/*
 * Concatenates its arguments in order; a null array gives an empty string, and a null element
 * appends "null".
 */
package com.selledor.ecodrive.utils;

public class EcoDriveStringBuilder {
    public static String appendStrings(String... strings) {
        StringBuilder stringBuilder = new StringBuilder();

        if (strings == null) {
            return stringBuilder.toString();
        }

        for (String string : strings) {
            stringBuilder.append(string);
        }
        return stringBuilder.toString();
    }
}
