/*
 * One-constant enum; NotSupport is its only mirror image value.
 */
package com.eltalia.barcode.decoder;

public enum MirrorImage {
    NotSupport
}
