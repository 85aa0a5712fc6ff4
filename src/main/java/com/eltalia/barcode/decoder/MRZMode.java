/*
 * One-constant enum; ICAO_TravelDocuments is its only mode value.
 */
package com.eltalia.barcode.decoder;

public enum MRZMode {
    ICAO_TravelDocuments
}
