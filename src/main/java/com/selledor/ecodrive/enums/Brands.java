package com.selledor.ecodrive.enums;

/**
 * Vehicle brands that eco:Drive styles its screens for; DEMO is the demo mode without a car.
 */
public enum Brands {
	DEMO, FIAT, FIAT_PROFESSIONAL, ALFA_ROMEO, LANCIA, ABARTH, JEEP, CHRYSLER, DODGE
}
