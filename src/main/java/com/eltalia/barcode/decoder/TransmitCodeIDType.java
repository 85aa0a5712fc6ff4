/*
 * One-constant enum; None is its only code ID type value.
 */
package com.eltalia.barcode.decoder;

public enum TransmitCodeIDType {
    None
}
