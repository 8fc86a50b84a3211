package com.selledor.ecodrive.model;

/** Marks an enum that the server numbers from 1. */
public interface OneStartEnum {
}
