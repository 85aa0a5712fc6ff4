package com.zebra.bluetooth;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** What ScannerManager tells its listener, one line an event, in order. */
class EventRecorder implements ScannerListener {
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    String next() throws InterruptedException {
        String event = events.poll(30, TimeUnit.SECONDS);
        return event == null ? "nothing" : event;
    }

    boolean isEmpty() {
        return events.isEmpty();
    }

    @Override
    public void onScannerEvent(int notification) {
        events.add("disappeared " + notification);
    }

    @Override
    public void onScannerAppeared(ScannerInfo scanner) {
        events.add("appeared " + scanner.getName());
    }

    @Override
    public void onScannerUpdated(ScannerInfo scanner, ScannerInfo scanner2) {
        events.add("updated");
    }

    @Override
    public void onDataReceived(byte[] data, int offset, int length) {
        events.add("barcode " + new String(data) + " type " + offset + " scanner " + length);
    }

    @Override
    public void onSessionEvent(int event) {
        events.add("terminated " + event);
    }

    @Override
    public void onSessionEstablished(ScannerInfo scanner) {
        events.add("established " + scanner.getScannerId());
    }
}
