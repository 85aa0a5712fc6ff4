/*
 * One-constant enum; IgnoresAddons is its only value, ordinal zero.
 */
package com.eltalia.barcode.decoder;

public enum AddonsType {
    IgnoresAddons
}
