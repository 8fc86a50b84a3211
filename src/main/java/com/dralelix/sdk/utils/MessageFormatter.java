package com.dralelix.sdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * It is responsible of creating the message from the format and the arguments, replacing each "{}" with the next argument.
 */
final class MessageFormatter {

  /**
   * Whether the placeholder at the given index is preceded by an escaped escape character.
   *
   * @param message The message pattern.
   * @param index The index of the placeholder in the message pattern.
   */
  static final boolean isDoubleEscaped(String message, int index) {
    // Only meaningful after isEscaped is true: for "\\{}" the placeholder at index 2 is preceded
    // by two backslashes, so it is a real placeholder.
    return index >= 2 && message.charAt(index - 2) == '\\';
  }

  /**
   * Gets the last element of the array if it is a Throwable.
   *
   * @param args the target to check the throwables.
   * @return The last argument if it is a Throwable, null otherwise.
   */
  static final Throwable findThrowable(Object[] args) {
    if (args == null || args.length == 0) {
      return null;
    }

    final Object lastEntry = args[args.length - 1];
    if (lastEntry instanceof Throwable) {
      return (Throwable) lastEntry;
    } else {
      return null;
    }
  }

  /**
   * Creates the formatted message with just an argument.
   *
   * @param message   The message to be formatted.
   * @param arg       Argument to serialize, if needed.
   * @return          The formatted message with the argument placed in the first "{}".
   */
  static final FormattedMessage format(String message, Object arg) {
    return formatArray(message, new Object[] { arg });
  }

  /**
   * Creates the formatted message with one or more arguments.
   *
   * @param message   The message to be formatted.
   * @param argArray  Arguments to serialize.
   * @return          The formatted message with the arguments placed in the corresponding "{}".
   */
  static final FormattedMessage formatArray(String message, Object[] argArray) {
    // Found before the null checks so it is passed along even when message is null.
    Throwable throwableCandidate = findThrowable(argArray);

    if (message == null) {
      return new FormattedMessage(null, argArray, throwableCandidate);
    }

    // Without arguments the pattern is returned as is, with "{}" and backslashes kept.
    if (argArray == null) {
      return new FormattedMessage(message);
    }

    // The extra 50 characters are only a capacity hint for the inserted arguments.
    StringBuffer stringBuffer = new StringBuffer(message.length() + 50);

    int parameterIndex = 0;
    // Position in the message from which the next placeholder is searched.
    int startIndex = 0;
    for (; parameterIndex < argArray.length; parameterIndex++) {
      // Searching from startIndex skips text already copied into the buffer.
      int parameterPosition = message.indexOf("{}", startIndex);
      if (parameterPosition == -1) {
        // No placeholder anywhere means the original string is returned untouched, escapes
        // included.
        if (startIndex == 0) {
          return new FormattedMessage(message, argArray, throwableCandidate);
        } else {
          stringBuffer.append(message.substring(startIndex, message.length()));
          return new FormattedMessage(stringBuffer.toString(), argArray, throwableCandidate);
        }
      } else {
        if (isEscaped(message, parameterPosition)) {
          if ((!isDoubleEscaped(message, parameterPosition))) {
            // An escaped "\{}" uses up no argument. The decrement cancels the loop increment, the
            // backslash is dropped and '{' is written. Scanning resumes at '}', so "a\{}b" with
            // argument x gives "a{}b".
            parameterIndex--;
            stringBuffer.append(message.substring(startIndex, parameterPosition - 1));
            stringBuffer.append('{');
            parameterPosition++;
          } else {
            // Ending the copy one character early keeps one of the two backslashes: "\\{}" with
            // argument x gives "\x".
            stringBuffer.append(message.substring(startIndex, parameterPosition - 1));
            // A new map per argument keeps cycle tracking separate for each argument.
            appendObject(stringBuffer, argArray[parameterIndex], new HashMap());
            parameterPosition += 2;
          }
        } else {
          stringBuffer.append(message.substring(startIndex, parameterPosition));
          appendObject(stringBuffer, argArray[parameterIndex], new HashMap());
          parameterPosition += 2;
        }
      }
      // Resumes the search just past what was consumed, so each placeholder is used at most once.
      startIndex = parameterPosition;
    }

    // Text after the last used placeholder is kept, and surplus placeholders stay literal: "{} {}"
    // with one argument a gives "a {}".
    stringBuffer.append(message.substring(startIndex, message.length()));
    if (parameterIndex < argArray.length - 1) {
      return new FormattedMessage(stringBuffer.toString(), argArray, throwableCandidate);
    } else {
      return new FormattedMessage(stringBuffer.toString(), argArray, null);
    }
  }

  /**
   * Tells whether the placeholder at the given index is preceded by the escape character '\'.
   *
   * @param message The message pattern.
   * @param index The index of the placeholder in the message pattern.
   */
  static final boolean isEscaped(String message, int index) {
    // A placeholder at the start has no preceding character, so it cannot be escaped.
    if (index == 0) {
      return false;
    }

    return message.charAt(index - 1) == '\\';
  }

  /**
   * Appends the object to the stringBuffer instance.
   */
  private static void appendObject(StringBuffer stringBuffer, Object object, Map seenMap) {
    // A null argument prints as "null" rather than throwing.
    if (object == null) {
      stringBuffer.append("null");
      return;
    }

    // Primitive arrays cannot be cast to Object[], so each component type gets its own branch
    // before the generic Object[] case.
    if (!object.getClass().isArray()) {
      appendToString(stringBuffer, object);
    } else if (object instanceof boolean[]) {
      appendBooleans(stringBuffer, (boolean[]) object);
    } else if (object instanceof byte[]) {
      appendBytes(stringBuffer, (byte[]) object);
    } else if (object instanceof char[]) {
      appendChars(stringBuffer, (char[]) object);
    } else if (object instanceof short[]) {
      appendShorts(stringBuffer, (short[]) object);
    } else if (object instanceof int[]) {
      appendInts(stringBuffer, (int[]) object);
    } else if (object instanceof long[]) {
      appendLongs(stringBuffer, (long[]) object);
    } else if (object instanceof float[]) {
      appendFloats(stringBuffer, (float[]) object);
    } else if (object instanceof double[]) {
      appendDoubles(stringBuffer, (double[]) object);
    } else {
      // Covers every array of references, including nested arrays, which recurse through
      // appendObject.
      appendObjectArray(stringBuffer, (Object[]) object, seenMap);
    }
  }

  /**
   * Appends the toString of the object to the stringBuffer instance.
   */
  private static void appendToString(StringBuffer stringBuffer, Object object) {
    // Catching Throwable keeps a failing toString from aborting the log call. A marker is written
    // in its place.
    try {
      stringBuffer.append(object.toString());
    } catch (Throwable t) {
      System.err.println("SLF4J: Failed toString() invocation on an object of type ["
          + object.getClass().getName() + "]");
      t.printStackTrace();
      stringBuffer.append("[FAILED toString()]");
    }
  }

  /**
   * Appends the object array to the stringBuffer instance.
   */
  private static void appendObjectArray(StringBuffer stringBuffer, Object[] object, Map seenMap) {
    stringBuffer.append('[');
    // The map holds the arrays on the current recursion path. Arrays use identity hashing, so a
    // self-containing array {1, itself} prints as "[1, [...]]" instead of recursing forever.
    if (!seenMap.containsKey(object)) {
      seenMap.put(object, null);
      final int len = object.length;
      for (int i = 0; i < len; i++) {
        appendObject(stringBuffer, object[i], seenMap);
        if (i != len - 1) {
          stringBuffer.append(", ");
        }
      }
      // allow repeats in siblings
      seenMap.remove(object);
    } else {
      stringBuffer.append("...");
    }
    stringBuffer.append(']');
  }

  private static void appendBooleans(StringBuffer stringBuffer, boolean[] object) {
    stringBuffer.append('[');
    final int len = object.length;
    for (int i = 0; i < len; i++) {
      stringBuffer.append(object[i]);
      if (i != len - 1) {
        stringBuffer.append(", ");
      }
    }
    stringBuffer.append(']');
  }

  private static void appendBytes(StringBuffer stringBuffer, byte[] object) {
    stringBuffer.append('[');
    final int len = object.length;
    for (int i = 0; i < len; i++) {
      // Bytes print as signed decimals, so 0xFF appears as -1.
      stringBuffer.append(object[i]);
      if (i != len - 1) {
        stringBuffer.append(", ");
      }
    }
    stringBuffer.append(']');
  }

  private static void appendChars(StringBuffer stringBuffer, char[] object) {
    stringBuffer.append('[');
    final int len = object.length;
    for (int i = 0; i < len; i++) {
      // Chars are appended as characters, not as their numeric codes.
      stringBuffer.append(object[i]);
      if (i != len - 1) {
        stringBuffer.append(", ");
      }
    }
    stringBuffer.append(']');
  }

  private static void appendShorts(StringBuffer stringBuffer, short[] object) {
    stringBuffer.append('[');
    final int len = object.length;
    for (int i = 0; i < len; i++) {
      stringBuffer.append(object[i]);
      if (i != len - 1) {
        stringBuffer.append(", ");
      }
    }
    stringBuffer.append(']');
  }

  private static void appendInts(StringBuffer stringBuffer, int[] object) {
    stringBuffer.append('[');
    final int len = object.length;
    for (int i = 0; i < len; i++) {
      stringBuffer.append(object[i]);
      if (i != len - 1) {
        stringBuffer.append(", ");
      }
    }
    stringBuffer.append(']');
  }

  private static void appendLongs(StringBuffer stringBuffer, long[] object) {
    stringBuffer.append('[');
    final int len = object.length;
    for (int i = 0; i < len; i++) {
      stringBuffer.append(object[i]);
      if (i != len - 1) {
        stringBuffer.append(", ");
      }
    }
    stringBuffer.append(']');
  }

  private static void appendFloats(StringBuffer stringBuffer, float[] object) {
    stringBuffer.append('[');
    final int len = object.length;
    for (int i = 0; i < len; i++) {
      stringBuffer.append(object[i]);
      if (i != len - 1) {
        stringBuffer.append(", ");
      }
    }
    stringBuffer.append(']');
  }

  private static void appendDoubles(StringBuffer stringBuffer, double[] object) {
    stringBuffer.append('[');
    final int len = object.length;
    for (int i = 0; i < len; i++) {
      stringBuffer.append(object[i]);
      if (i != len - 1) {
        stringBuffer.append(", ");
      }
    }
    stringBuffer.append(']');
  }
}
