package com.torlelor.dquidmiddleware.events;

/**
 * Event posted from the discoverer after the mac address of the connected device is detected.
 */
public class MacAddressDetected {
}
