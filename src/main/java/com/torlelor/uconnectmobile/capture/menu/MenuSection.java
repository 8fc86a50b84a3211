/*
 * Enumerates the capture menu sections, including driving variants of image and video capture.
 */
package com.torlelor.uconnectmobile.capture.menu;

public enum MenuSection {
    MENU,
    LEFT_MENU_FIRST,
    LEFT_MENU_SECOND,
    CAPTURE_IMAGE,
    DRIVING_CAPTURE_IMAGE,
    CAPTURE_VIDEO,
    DRIVING_CAPTURE_VIDEO,
    GALLERY
}
