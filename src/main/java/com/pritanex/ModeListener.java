/*
 * Single callback that receives a mode as an int.
 */
package com.pritanex;

public interface ModeListener {
    void onMode(int mode);
}
