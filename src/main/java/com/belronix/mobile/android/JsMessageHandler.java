/*
 * Android Handler that passes a message's String obj to MainActivity.evaluateJs when what is 1,
 * ignores other codes and swallows errors; init creates its single instance.
 */
package com.belronix.mobile.android;

import android.os.Handler;
import android.os.Message;

class JsMessageHandler extends Handler
{
    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.what == 1)
                MainActivity.evaluateJs((String)msg.obj);
        } catch (Exception e) {}
    }

    protected static void init() {
        instance = new JsMessageHandler();
    }

    private static JsMessageHandler instance = null;
    private JsMessageHandler() {}
}
