/*
 * One-constant enum; Normal is its only gap size value.
 */
package com.eltalia.barcode.decoder;

public enum InterCharacterGapSize {
    Normal
}
