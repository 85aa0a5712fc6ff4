/*
 * One-constant enum; AIM is its only encoding value.
 */
package com.eltalia.barcode.decoder;

public enum TelepenEncoding {
    AIM
}
