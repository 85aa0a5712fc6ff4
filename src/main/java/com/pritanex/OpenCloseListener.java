package com.pritanex;

/**
 * Fed by Pritanex.notifyOpened and notifyClosed, one method each. Called on a new background
 * thread for each event.
 */
public interface OpenCloseListener {
    void onOpen();

    void onClose();
}
