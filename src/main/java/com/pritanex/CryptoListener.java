/*
 * Receives encryption and decryption results as raw byte arrays.
 */
package com.pritanex;

public interface CryptoListener {
    void onEncrypted(byte[] encrypted, byte[] init, byte[] crc);
    void onDecrypted(byte[] encrypted, byte[] init, byte[] decrypted);
}
