/*
 * One-constant enum; None is its only value, ordinal zero.
 */
package com.eltalia.barcode.decoder;

public enum CodabarDigitAlgorithm {
    None
}
