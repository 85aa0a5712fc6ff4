/*
 * One-constant enum whose only value, TypicalAimer, has ordinal zero.
 */
package com.eltalia.barcode.decoder;

public enum AimerMode {
    TypicalAimer
}
