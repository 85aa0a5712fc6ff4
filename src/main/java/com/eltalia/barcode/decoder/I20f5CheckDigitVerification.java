/*
 * Single value Disable, which Interleaved2of5Settings parcels as its check-digit field.
 */
package com.eltalia.barcode.decoder;

public enum I20f5CheckDigitVerification {
    Disable
}
