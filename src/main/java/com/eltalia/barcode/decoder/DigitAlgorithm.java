/*
 * One-constant enum; DoubleModulo_10 is the only algorithm value listed.
 */
package com.eltalia.barcode.decoder;

public enum DigitAlgorithm {
    DoubleModulo_10
}
