/*
 * Records each ScannerManager callback as one string in a blocking queue, so tests can assert the
 * events one by one in arrival order.
 */
package com.zebra.bluetooth;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** What ScannerManager tells its listener, one line an event, in order. */
class EventRecorder implements ScannerListener {
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    String next() throws InterruptedException {
        // Waits up to 30 seconds; on timeout it returns "nothing" rather than null, so a failed
        // assertion shows that word.
        String event = events.poll(30, TimeUnit.SECONDS);
        return event == null ? "nothing" : event;
    }

    boolean isEmpty() {
        return events.isEmpty();
    }

    @Override
    public void onScannerDisappeared(int scannerId) {
        events.add("disappeared " + scannerId);
    }

    @Override
    public void onScannerAppeared(ScannerInfo scanner) {
        events.add("appeared " + scanner.getName());
    }

    @Override
    public void onScannerUpdated(ScannerInfo scanner, ScannerInfo auxScanner) {
        events.add("updated");
    }

    @Override
    public void onDataReceived(byte[] data, int barcodeType, int scannerId) {
        // The bytes are decoded with the platform default charset, which keeps ASCII barcodes such
        // as "4006381333931" unchanged.
        events.add("barcode " + new String(data) + " type " + barcodeType + " scanner " + scannerId);
    }

    @Override
    public void onSessionTerminated(int scannerId) {
        events.add("terminated " + scannerId);
    }

    @Override
    public void onSessionEstablished(ScannerInfo scanner) {
        events.add("established " + scanner.getScannerId());
    }
}
