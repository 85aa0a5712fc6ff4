/*
 * One-constant enum; OneDigit is its only MSI digit option.
 */
package com.eltalia.barcode.decoder;

public enum MsiDigitOption {
    OneDigit
}
