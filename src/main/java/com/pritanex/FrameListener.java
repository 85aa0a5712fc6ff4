/*
 * Receives frame details, frame bytes, and region bytes with their sizes.
 */
package com.pritanex;

public interface FrameListener {

    void onFrame(int frameId, int width, int height, RegionConfig region);

    void onBytes(byte[] bytes, int frameId);

    void onRegion(byte[] bytes, int x, int width, int height);
}
