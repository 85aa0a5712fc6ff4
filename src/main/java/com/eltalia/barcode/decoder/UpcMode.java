/*
 * One-constant enum; AlwaysLinksUPC is its only UPC mode value.
 */
package com.eltalia.barcode.decoder;

public enum UpcMode {
    AlwaysLinksUPC
}
