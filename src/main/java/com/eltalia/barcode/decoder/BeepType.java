/*
 * Two constants: Default has ordinal zero and Mute has one.
 */
package com.eltalia.barcode.decoder;

public enum BeepType {
    Default, Mute
}
