/*
 * One-constant enum; Wide is its only scan angle value.
 */
package com.eltalia.barcode.decoder;

public enum ScanAngleType {
    Wide
}
