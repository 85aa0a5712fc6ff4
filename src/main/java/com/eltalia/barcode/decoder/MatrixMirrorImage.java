/*
 * One-constant enum; Never is its only mirror setting value.
 */
package com.eltalia.barcode.decoder;

public enum MatrixMirrorImage {
    Never
}
