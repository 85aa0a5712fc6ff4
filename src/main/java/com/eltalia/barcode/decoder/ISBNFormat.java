/*
 * One-constant enum; ISBN_10 is its only format value.
 */
package com.eltalia.barcode.decoder;

public enum ISBNFormat {
    ISBN_10
}
