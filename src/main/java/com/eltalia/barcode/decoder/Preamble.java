/*
 * One-constant enum; SysNumOnly is its only preamble value.
 */
package com.eltalia.barcode.decoder;

public enum Preamble {
    SysNumOnly
}
