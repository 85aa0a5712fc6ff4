/*
 * One-constant enum; One is its only redundancy level value.
 */
package com.eltalia.barcode.decoder;

public enum RedundancyLevel {
    One
}
