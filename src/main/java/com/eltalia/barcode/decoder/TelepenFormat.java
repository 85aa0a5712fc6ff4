/*
 * One-constant enum; ASCII is its only format value.
 */
package com.eltalia.barcode.decoder;

public enum TelepenFormat {
    ASCII
}
