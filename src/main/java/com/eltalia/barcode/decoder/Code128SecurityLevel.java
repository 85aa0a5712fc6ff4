/*
 * One-constant enum; High is the only security level it offers.
 */
package com.eltalia.barcode.decoder;

public enum Code128SecurityLevel {
    High
}
