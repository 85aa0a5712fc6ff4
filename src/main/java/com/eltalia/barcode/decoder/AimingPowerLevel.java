/*
 * One-constant enum; Ten is its only power level value.
 */
package com.eltalia.barcode.decoder;

public enum AimingPowerLevel {
    Ten
}
