/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): the served library needs its native
 * library, which does not load on the JVM. This one hands on to android.database.sqlite and
 * encrypts nothing.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
