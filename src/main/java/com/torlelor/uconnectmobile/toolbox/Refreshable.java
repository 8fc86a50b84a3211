/*
 * Defines one callback, refresh(), with no arguments and no result.
 */
package com.torlelor.uconnectmobile.toolbox;

public interface Refreshable {
    void refresh();

}
