package com.pritanex;

/**
 * Fed by Pritanex.notifyStateChanged and notifyModeChanged, one method each.
 */
public interface ToggleListener {
    void onStateChanged(boolean value);
    void onModeChanged(boolean value);
}
