package com.zebra.bluetooth;

import java.util.ArrayList;

//The goal is to build this command buffer piece by piece and convert it to a byte array
class CommandBuffer{
    private ArrayList<Byte> data;
    private short code;

    public CommandBuffer(short code){
        data = new ArrayList<>();
    }

    public void setCode(short code){
        this.code = code;
    }

    public void appendBytes(byte[] binary){
        for (int i = 0; i < binary.length; i++){
            data.add(binary[i]);
        }
    }

    /**
     * Returns a new array of all bytes appended so far, in append order. Later appends don't
     * change it.
     */
    public byte[] toByteArray(){
        byte[] byteArray = new byte[data.size()];
        for (int i = 0; i < data.size(); i++){
            byteArray[i] = data.get(i);
        }

        return byteArray;
    }
}
