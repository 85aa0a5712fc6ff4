package com.eltalia.barcode.decoder;

/**
 * The service answers with an int that ReaderManagerApi reads as the ordinal, so the order of the
 * constants is the wire format.
 */
public enum ClResult {
    S_OK, S_ERR
}
