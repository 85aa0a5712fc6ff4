/*
 * Two constants: InputMethod with ordinal zero and None with one.
 */
package com.eltalia.barcode.decoder;

public enum KeyboardEmulationType {
    InputMethod, None
}
