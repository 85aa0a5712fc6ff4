/*
 * One-constant enum; Return is its only enter character value.
 */
package com.eltalia.barcode.decoder;

public enum OutputEnterChar {
    Return
}
