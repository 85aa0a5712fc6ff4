/*
 * Single callback that receives a status code as an int.
 */
package com.pritanex;

public interface StatusCodeListener{
    void onStatus(int status);
}
