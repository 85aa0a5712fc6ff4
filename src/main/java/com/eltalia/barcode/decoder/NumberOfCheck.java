/*
 * One-constant enum; None is its only check count value.
 */
package com.eltalia.barcode.decoder;

public enum NumberOfCheck {
    None
}
