/*
 * Two levels, Zero and One; the shown settings classes default to One.
 */
package com.eltalia.barcode.decoder;

public enum SecurityLevel {
    Zero, One
}
