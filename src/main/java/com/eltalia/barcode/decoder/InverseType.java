/*
 * Two constants: RegularOnly with ordinal zero and NotSupport with one.
 */
package com.eltalia.barcode.decoder;

public enum InverseType {
    RegularOnly, NotSupport
}
