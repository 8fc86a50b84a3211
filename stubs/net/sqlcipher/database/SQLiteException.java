/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): see net.sqlcipher.SQLException.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
