/*
 * One-constant enum; PassthroughAllSymbols is its only transmit mode.
 */
package com.eltalia.barcode.decoder;

public enum TransmitMode {
    PassthroughAllSymbols
}
