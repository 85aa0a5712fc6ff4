/*
 * Forwards encryption and decryption results to every CryptoListener in a static list. The static
 * methods are package-private, so only com.pritanex raises these events.
 */
package com.pritanex;

public final class CryptoNotifier {

    private static final CryptoNotifier instance = new CryptoNotifier();

    private static final WeakListenerList<CryptoListener> listeners = new WeakListenerList<>();

    private CryptoNotifier()  { }

    /**
     * The three array references are passed on as given, so all listeners share the same array
     * objects.
     */
    static void notifyEncrypted(final byte[] encrypted, final byte[] init, final byte[] crc) {
        listeners.dispatch(new WeakListenerList.Consumer<CryptoListener>() {
            @Override
            public void accept(CryptoListener listener) {
                listener.onEncrypted(encrypted, init, crc);
            }
        });
    }

    /**
     * Uses the same fan-out as notifyEncrypted, with the decrypted bytes in place of crc.
     */
    static void notifyDecrypted(final byte[] encrypted, final byte[] init, final byte[] decrypted) {
        listeners.dispatch(new WeakListenerList.Consumer<CryptoListener>() {
            @Override
            public void accept(CryptoListener listener) {
                listener.onDecrypted(encrypted, init, decrypted);
            }
        });
    }
}
