/*
 * Three-state flag the settings classes parcel by constant name: TRUE, FALSE, NotSupport.
 */
package com.eltalia.barcode.decoder;

public enum Enable_State {
    TRUE, FALSE, NotSupport
}
