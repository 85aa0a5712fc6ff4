/*
 * One-constant enum; LevelMode is its only trigger type value.
 */
package com.eltalia.barcode.decoder;

public enum TriggerType {
    LevelMode
}
