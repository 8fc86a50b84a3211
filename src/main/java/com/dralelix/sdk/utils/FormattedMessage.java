package com.dralelix.sdk.utils;

/**
 * Keeps only the message text. The argument array and throwable passed to the constructor are not
 * stored.
 */
class FormattedMessage {

  /**
   * Creates a FormattedMessage without a throwable and null array.
   */
  FormattedMessage(String message) {
    this(message, null, null);
  }

  /**
   * Returns a copy of the array without its last element.
   */
  static Object[] withoutLast(Object[] argArray) {
    // Callers must pass a non-empty array; null or empty input throws IllegalStateException.
    if (argArray == null || argArray.length == 0) {
      throw new IllegalStateException("non-sensical empty or null argument array");
    }
    final int trimmedLen = argArray.length - 1;
    Object[] trimmed = new Object[trimmedLen];
    System.arraycopy(argArray, 0, trimmed, 0, trimmedLen);
    return trimmed;
  }

  private String message;

  static {
    new FormattedMessage(null);
  }

  /**
   * Creates a FormattedMessage from the received data.
   */
  FormattedMessage(String message, Object[] argArray, Throwable throwable) {
    this.message = message;
    if (throwable != null) {
      // A non-null throwable requires a non-null, non-empty argArray, otherwise this throws
      // IllegalStateException.
      withoutLast(argArray);
    }
  }

  String getMessage() {
    return message;
  }
}
