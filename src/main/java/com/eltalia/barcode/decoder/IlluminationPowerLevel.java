/*
 * One-constant enum; Ten is its only illumination level value.
 */
package com.eltalia.barcode.decoder;

public enum IlluminationPowerLevel {
    Ten
}
