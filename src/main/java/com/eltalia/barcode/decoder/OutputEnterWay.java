/*
 * One-constant enum; SuffixData is its only enter way value.
 */
package com.eltalia.barcode.decoder;

public enum OutputEnterWay {
    SuffixData
}
