/*
 * One-constant enum; None is its only editing type value.
 */
package com.eltalia.barcode.decoder;

public enum NOTISEditingType {
    None
}
