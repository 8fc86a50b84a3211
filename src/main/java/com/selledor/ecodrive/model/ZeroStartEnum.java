package com.selledor.ecodrive.model;

/** Marks an enum that the server numbers from 0. */
public interface ZeroStartEnum {
}
