/*
 * Single value Auto, the concatenation type Isbt128Settings defaults to and parcels.
 */
package com.eltalia.barcode.decoder;

public enum ISBTConcatenationType {
    Auto
}
