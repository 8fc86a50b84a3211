package com.selledor.ecodrive.util;

/**
 * Costruisce una stringa da una lista di oggetti
 */
public class FiatStringBuilder {

    /**
     * Costruisce la stringa concatenando i vargs
     * @param fragments oggetti da concatenare
     * @return Stringa finale
     */
    public static String buildString(Object... fragments) {
        StringBuilder stringbuilder = new StringBuilder();
        for (Object fragment : fragments) {
            // No separator is added, and a null fragment is appended as "null". No fragments give
            // "".
            stringbuilder.append(fragment);
        }

        return stringbuilder.toString();
    }
}
