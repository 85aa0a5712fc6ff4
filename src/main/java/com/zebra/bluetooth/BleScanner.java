/*
 * Drives a Bluetooth LE barcode scanner over a GATT write characteristic. Commands are framed as a
 * length byte, opcode, source, status, optional parameters and a negated 16-bit checksum, and
 * writeData sends them in slices of at most 20 bytes. Bytes arriving from the scanner are parsed
 * back into frames, checked against their checksum and routed by opcode. Acknowledgements wake
 * commands blocked on ackLock. Management replies fill mgmtBuffer and wake waiters on mgmtLock.
 * Barcode frames build up barcodeBuffer until a whole barcode is queued, and then a delayed
 * Handler message sends the host-result reply on the Handler's thread. The reply code, buffers,
 * GATT handle and characteristics are static and shared by every instance, so setGatt and
 * setWriteCharacteristic must run before any command is written.
 */
package com.zebra.bluetooth;

import static com.zebra.bluetooth.Logger.LogLevel.TYPE_DEBUG;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

//////////////////////////////////////////////////////////////////////
// Handles Bluetooth communications for the scanner.
//
class BleScanner extends ScannerConnection {
    /**
     * Static, so every construction writes the same simple class name here and all instances log
     * under it.
     */
    private static String tag;
    BluetoothDevice device;

    /**
     * Barcode bytes gathered across DECODE_DATA or multipacket frames. It is static, so
     * constructing another instance replaces the stream that an earlier instance may still be
     * filling.
     */
    private static ByteArrayOutputStream barcodeBuffer = null;
    /**
     * Management-reply bytes. handleMgmtData appends to it, and sendAndReceive copies it out and
     * resets it after a successful wait.
     */
    private static ByteArrayOutputStream mgmtBuffer = null;
    /**
     * Holds the last final DECODE_DATA barcode, used only to spot a retransmitted copy. It is the
     * former barcodeBuffer object itself, which is never written again once it has been replaced.
     */
    private static ByteArrayOutputStream lastBarcodeBuffer = null;

    /**
     * writeData uses the GATT handle and write characteristic without a null check, so both must
     * be set before any command is sent. Setting them through one instance changes them for all
     * instances.
     */
    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic writeCharacteristic;
    private static BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Monitor for commands waiting on an ACK or NAK. notifyAck and notifyNak write result and call
     * notify while holding it, which wakes one waiting thread.
     */
    private final static Object ackLock = new Object();
    /**
     * Monitor for commands waiting on management reply data; handleMgmtData notifies it.
     */
    private final static Object mgmtLock = new Object();
    /**
     * result is static and shared by every instance. Each command resets or sets it, and
     * notifyAck, notifyNak and handleMgmtData overwrite it, so a caller returns
     * whatever was written last.
     */
    private static int result;
    /**
     * Frame-parser state: 0 length, 1 opcode, 2 source, 3 status, 4 payload, 5 and 6 checksum high
     * and low byte, 7 abort.
     */
    private int parseState;

    /**
     * Both timeouts are in milliseconds. When one runs out, the waiting command returns result as
     * it stands, which is normally -1.
     */
    final private int cmdTimeout = 8000;
    final private int mgmtTimeout = 5000;
    /**
     * Multipacket state: the last accepted sequence (-1 before any), the bytes counted so far, the
     * declared total from the first frame, and the payload type from the first frame.
     */
    private int lastPacketNo;
    private int totalReceived;
    private int totalLength;
    private int payloadType;

    /**
     * Chooses the extended header layout when barcode frames are decoded. It is read on every
     * frame, so changing it partway through a barcode changes how the remaining frames decode.
     */
    private boolean extendedProtocol;
    /**
     * Taken from data[6] of the sequence-0 multipacket frame and queued together with the finished
     * barcode.
     */
    private int barcodeType = 0;

    private int connectionDirection;

    /**
     * Rewrites the static tag and replaces both static buffers, so constructing one instance
     * discards any partial barcode or management reply held for another.
     */
    public BleScanner(Context aContext, BluetoothDevice aDevice) {
        super(aContext);
        tag = getClass().getSimpleName();

        barcodeBuffer = new ByteArrayOutputStream();
        mgmtBuffer = new ByteArrayOutputStream();
        // -1 means no multipacket sequence has been accepted yet, so only a sequence-0 frame can
        // start one.
        lastPacketNo = -1;
        totalReceived = 0;
        totalLength = 0;
        payloadType = 0;
        device = aDevice;
    }

    /**
     * Kept in a static field, so the value is shared by all instances.
     */
    public void setNotifyCharacteristic(BluetoothGattCharacteristic aCharacteristic) {
        notifyCharacteristic = aCharacteristic;
    }

    /**
     * A session reset leaves the buffers and the multipacket state as they are.
     */
    @Override
    public void onSessionReset() {

    }

    /**
     * Builds a one-entry attribute list and passes it, wrapped in a packet with code 5, to the
     * inherited setStoreAttributes. The entry's values are passed exactly as written.
     */
    public void setAttribute1698() {
        ArrayList<Attribute> attrList = new ArrayList<Attribute>();
        attrList.add(new Attribute(1698, 'W', 8000, (byte) 0));
        setStoreAttributes(new Packet((short) 5, attrList));
    }

    /**
     * Writes the host-init frame and blocks for up to cmdTimeout on ackLock. Returns 1 after an
     * ACK or scanner-init frame, 0 after a NAK, and -1 when the write is refused or nothing
     * arrives in time.
     */
    public int sendHostInit() {
        result = -1;

        // Frame layout shared by the command builders: byte 0 is the length, counting itself but
        // not the checksum; then come the opcode, source 0x04, status, any parameters, and finally
        // the checksum high and low byte.
        char data[] = new char[257];
        int dataIndex = 0;

        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.SSI_HOST_INIT;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[dataIndex++] = 0;
        data[dataIndex++] = 0x02;
        data[dataIndex++] = 0;
        data[dataIndex++] = 0x05;

        // The length is filled in last, once dataIndex is known. Here it is 8, so the checksum
        // covers data[0] through data[7].
        data[0] = (char) (dataIndex);
        // The checksum is the negated byte sum, sent as its low 16 bits. readDataFromScanner
        // checks incoming frames the same way, by subtracting each byte from 0x10000.
        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];
        checkSum = -checkSum;
        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);

        // Every char here is below 256, so ISO-8859-1 turns each one into exactly one byte with
        // the same value.
        String s = String.valueOf(data, 0, dataIndex);
        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0)
            {
                Logger.log(TYPE_DEBUG, tag, "sendHostInit command write successful. Wait for Status.");
                // A single wait with no loop. Any notify on ackLock, or the timeout, ends it, and
                // the method returns whatever result holds at that moment.
                synchronized(ackLock)
                {
                    try
                    {
                        Logger.log(TYPE_DEBUG, tag, "sendHostInit wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        ackLock.wait(cmdTimeout);
                        Logger.log(TYPE_DEBUG, tag, "sendHostInit Waiting completed");
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps a packet code to one scanner command and returns SUCCESS only when that command
     * returned 1. A code not listed sends nothing and returns FAILURE. The management codes also
     * copy the reply into aBuff and set aBuff's code.
     */
    @Override
    SdkTypes.ResultCode sendAndReceive(Packet aCommandPacket, CommandBuffer aBuff) {
        SdkTypes.ResultCode stat = SdkTypes.ResultCode.DCSSDK_RESULT_FAILURE;
        short msgID = aCommandPacket.getCode();

        switch (msgID)
        {
            case 2: {
                byte[] payLoad = aCommandPacket.toByteArray();
                Logger.log(TYPE_DEBUG, tag, "processInterfaceCommand ATTRIBUTE_GET payload " + Logger.toHexString(payLoad));
                // On a 1, the reply moves from the shared mgmtBuffer into aBuff and mgmtBuffer is
                // reset, so the next command starts with it empty. After a timeout mgmtBuffer is
                // left untouched, and a late reply stays there for the next command.
                if (1 == sendMgmtCommand(aCommandPacket.toByteArray(), true, false))
                {
                    stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    aBuff.appendBytes(mgmtBuffer.toByteArray());
                    mgmtBuffer.reset();
                    aBuff.setCode(msgID);
                }
            }
            break;
            case 2003:
            {
                // Each aim, trigger and scan command in this group waits for an ACK or NAK, and
                // only its 1 becomes SUCCESS.
                if (1 == sendAimOn()) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                 break;
            }
            case 2002: {
                if (1 == sendAimOff()) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                break;
            }
            case 2011:  {
                if (1 == sendPullTrigger()) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                 break;
            }
            case 2012:  {
                if (1 == sendReleaseTrigger()) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                 break;
            }
            case 2013: {
                if (1 == sendScanDisable()) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                break;
            }
            case 2014: {
                if (1 == sendScanEnable()) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                break;
            }

            // These codes follow the same management path as code 2, without the payload log.
            case 1:
            case 4:
            case 5:
            case 6:
            case 32:
            case 101:
            {
                if (1 == sendMgmtCommand(aCommandPacket.toByteArray(), true, false))
                {
                    stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    aBuff.appendBytes(mgmtBuffer.toByteArray());
                    mgmtBuffer.reset();
                    aBuff.setCode(msgID);
                } // if we got a good send
            }
            break;


            case 100: {
                {
                    byte[] payLoad = aCommandPacket.toByteArray();
                    Logger.log(TYPE_DEBUG, tag, "processInterfaceCommand FLASH_RECORD payload " + Logger.toHexString(payLoad));

                    // isComplete decides whether to wait for reply data, and getTotal is that wait
                    // in milliseconds. Without the wait the call returns 1 at once, and whatever
                    // mgmtBuffer holds, possibly nothing, is copied.
                    if (1 == sendMgmtCommandTimed(aCommandPacket.toByteArray(), aCommandPacket.isComplete(), false, aCommandPacket.getTotal())) {
                        stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                        aBuff.appendBytes(mgmtBuffer.toByteArray());
                        Logger.log(TYPE_DEBUG, tag, "processInterfaceCommand FLASH_RECORD response " + Logger.toHexString(aBuff.toByteArray()));
                        mgmtBuffer.reset();
                        aBuff.setCode(msgID);
                    } // if we got a good send
                }
            }
            break;

            case 6000: {
                // The first attribute's value is read as a decimal string. An empty list, a
                // non-String value or a non-numeric value throws from get, the cast or
                // Integer.parseInt, and none of these is caught here.
                Attribute attribute = (Attribute) aCommandPacket.getList().get(0);
                String value = (String) attribute.getValue();
                int paramNumber = Integer.parseInt(value);

                // The number picks the command: 42 to 48 a symbology change, 0 to 26 the beeper,
                // anything else (negatives included) a host status. For example, "45" disables
                // with argument 4, "44" matches no inner case and returns FAILURE, "10" sounds
                // beeper 10, and "300" sends host status (byte) 300, which is 44.
                if (paramNumber >= 42 && 48 >= paramNumber)
                {
                    switch (paramNumber)
                    {
                        case 42:
                        {
                            if (1 == sendSymbologyEnable((char) 1)) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                        }
                        break;
                        case 43:
                        {
                            if (1 == sendSymbologyDisable((char) 1)) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                        }
                        break;
                        case 45:
                        {
                            if (1 == sendSymbologyDisable((char) 4)) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                        }
                        break;
                        case 46:
                        {
                            if (1 == sendSymbologyEnable((char) 4)) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                        }
                        break;
                        case 47:
                        {
                            if (1 == sendSymbologyDisable((char) 2)) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                        }
                        break;
                        case 48:
                        {
                            if (1 == sendSymbologyEnable((char) 2)) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                        }
                        break;
                        default:
                            break;
                    }
                }
                else if (paramNumber >=0 && 26 >= paramNumber)
                {
                    // Beeper codes 0 to 26 go out as the frame's single parameter byte.
                    if (1 == sendSoundBeeper((char) paramNumber)) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                else {
                    // Values outside both ranges are cut to their low byte by the cast.
                    if (1 == sendHostStatus((byte) paramNumber)) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
            }
            break;

            case 2020:
            {
                if (1 == sendConfigQuery()) stat = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
            }
            break;
            default:
                break;
        }
        return stat;
    }
    /**
     * Returns 1 as soon as writeData accepts the frame, without waiting for an ACK, and -1 when
     * the write is refused.
     */
    private int sendSoundBeeper(char aData1) {
        result = -1;
        char data[] = new char[257];
        int dataIndex = 0;
        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.SOUND_BEEPER;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[dataIndex++] = (char) aData1;
        data[0] = (char) (dataIndex);
        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];
        checkSum = -checkSum;
        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);
        String s = String.valueOf(data, 0, dataIndex);
        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                Logger.log(TYPE_DEBUG, tag, "soundBeeper command write successful. Wait for Status.");
                result = 1;
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }

    // Query configuration from the reader.
    private int sendConfigQuery() {
        // Follows the same no-wait pattern as the beeper, with no parameters: 1 when writeData
        // accepts the frame, otherwise -1.
        result = -1;

        char data[] = new char[257];
        int dataIndex = 0;

        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.CONFIG_QUERY;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[dataIndex++] = 0;
        data[0] = (char) (dataIndex);
        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];
        checkSum = -checkSum;
        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);
        String s = String.valueOf(data, 0, dataIndex);
        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                result = 1;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a fixed management payload with aValue as its second-to-last byte. It waits for
     * neither an ACK nor data, so it returns 1 whenever writeData accepts the frame.
     */
    private int sendHostStatus(byte aValue) {
        return sendMgmtCommand(new byte[] {0x00, 0x09, 0x05, 0x00, 0x17, 0x70, 0x58, aValue, 0x00}, false, false);
    }

    /**
     * processDeltaCommand routes the scanner's parameter-barcode notice here, and the only
     * response is the frame built by sendAckParamBarcode.
     */
    private void onBarcodeEvent(ReceiveBuffer aBuff) {
        sendAckParamBarcode();
    }

    /**
     * These three opcodes are answered by processDeltaCommand and never reach the frame parser.
     */
    private boolean isDeltaCommand(char aPacketType) {
        if ((aPacketType == ProtocolDefs.SESSION_LOCK_REQ)
                || (aPacketType == ProtocolDefs.SESSION_LOCK_END)
                || (aPacketType == ProtocolDefs.SSI_PARAM_BARCODE)) {
            return true;
        }
        return false;
    }

    // Writes the data with a two byte length prefix, split into 20 byte packets when needed.
    protected int writeData(byte[] aData) {
        // The prefix holds the total written length, including its own two bytes, low byte first.
        // A 7-byte frame becomes 09 00 followed by the frame.
        byte[] data = new byte[2 + aData.length];
        int dataLength = 2 + aData.length;
        data[0] = (byte) (dataLength & 0xFF);
        data[1] = (byte) (dataLength >> 8 & 0xFF);
        System.arraycopy(aData, 0, data, 2, aData.length);
        boolean written = true;
        // Buffers over 20 bytes go out in 20-byte slices; exactly 20 bytes still go in one write.
        // numofPackets is the length divided by 20, rounded up. A 45-byte buffer gives 2 plus 1
        // for the remainder, so three writes: bytes 0 to 19, 20 to 39, then 40 to 44.
        if(data.length > 20)
        {
            Logger.log(TYPE_DEBUG, tag, "writeData length is " + data.length);
            int numofPackets = data.length / 20;
            if(data.length % 20 != 0) numofPackets++;
            Logger.log(TYPE_DEBUG, tag, "writeData num of packets required is " + numofPackets);
            // endPos carries the end of the previous slice into the next iteration, which is why
            // it is declared outside the loop.
            int i, startPos, endPos = 0;
            for(i=0; i<numofPackets; i++)
            {
                Logger.log(TYPE_DEBUG, tag, "writeData packet # " + (i+1) + " started");
                if(i == 0)
                {
                    Logger.log(TYPE_DEBUG, tag, "writeData Sending First Packet");
                    startPos = 0;
                    endPos = 20;
                    byte dataBuffer[] = Arrays.copyOfRange(data, startPos, endPos);
                    Log.i(tag, "writeData: Set characteristics UUID = " + writeCharacteristic.getUuid() + " Buffer = " + Logger.toHexString(dataBuffer));
                    writeCharacteristic.setValue(dataBuffer);
                    // A refused write clears written, but the loop continues. Later slices are
                    // still sent, and the method returns 0.
                    written &= gatt.writeCharacteristic(writeCharacteristic);
                    // The 100 ms pause follows every slice, the last one included.
                    sleepMs(100); //Adding delay between packets
                }
                else if(i == (numofPackets - 1))
                {
                    Logger.log(TYPE_DEBUG, tag, "writeData Sending Last Packet");
                    startPos = endPos;
                    endPos = data.length;
                    byte dataBuffer[] = Arrays.copyOfRange(data, startPos, endPos);
                    Log.i(tag, "writeData: Set characteristics UUID = " + writeCharacteristic.getUuid() + " Buffer = " + Logger.toHexString(dataBuffer));
                    writeCharacteristic.setValue(dataBuffer);
                    written &= gatt.writeCharacteristic(writeCharacteristic);
                    sleepMs(100); //Adding delay between packets
                }
                else
                {
                    Logger.log(TYPE_DEBUG, tag, "writeData Sending Intermediate Packet");
                    startPos = endPos;
                    endPos = endPos + 20;
                    byte dataBuffer[] = Arrays.copyOfRange(data, startPos, endPos);
                    Log.i(tag, "writeData: Set characteristics UUID = " + writeCharacteristic.getUuid() + " Buffer = " + Logger.toHexString(dataBuffer));
                    writeCharacteristic.setValue(dataBuffer);
                    written &= gatt.writeCharacteristic(writeCharacteristic);
                    sleepMs(100); //Adding delay between packets
                }
                if(endPos >= data.length)
                {
                    Logger.log(TYPE_DEBUG, tag, "writeData startPosition is " + endPos + " breaking loop");
                    break;
                }
            }
        }
        else
        {
            // Up to 20 bytes go in a single write, with no pause afterwards.
            Log.i(tag, "writeData: Set characteristics UUID = " + writeCharacteristic.getUuid() + " Buffer = " + Logger.toHexString(data));
            writeCharacteristic.setValue(data);
            written &= gatt.writeCharacteristic(writeCharacteristic);
        }
        // Returns 1 when gatt.writeCharacteristic took every write, 0 when it refused one.
        return written ? 1 : 0;
    }

    /**
     * Message 1 is posted after a final DECODE_DATA frame and message 2 after a complete
     * multipacket barcode, each 500 ms later. The no-argument constructor binds to the Looper of
     * the thread that builds this object. Each message can block that thread for up to four
     * host-result attempts of 8 s each, plus the 1 s pauses.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:{
                    // Send the host result, retrying up to three more times.
                    int retryCount = 0;
                    while ( sendHostResult((byte)1, false, false) != 1 )
                    {
                        retryCount++;
                        // The check comes after the increment, so the fourth failed attempt makes
                        // the count 4 and ends the loop without a further pause.
                        if ( retryCount > 3 ) {
                            break;
                        }
                        sleepMs(1000);
                    }
                    break;
                }
                case 2:{
                    // Acknowledge, then send the host result, retrying up to three more times.
                    sendAck();
                    // The 1 s pause separates the ACK write from the first host-result write.
                    sleepMs(1000);
                    int retryCount = 0;
                    while ( sendHostResult((byte)1, false, false) != 1 )
                    {
                        retryCount++;
                        if ( retryCount > 3 ) {
                            break;
                        }
                        sleepMs(1000);
                    }
                    break;
                }

            }
        };
    };

    /**
     * An interruption is printed and swallowed. The caller carries on after a shortened pause, and
     * the thread's interrupt flag stays cleared.
     */
    private void sleepMs(int msDelay) {
        try {
            Thread.sleep(msDelay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the ACK frame without waiting for anything. The returned result is not updated from
     * the write's outcome.
     */
    private int sendAck() {
        result = -1;
        char data[] = new char[257];
        int dataIndex = 0;
        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.CMD_ACK;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[0] = (char) (dataIndex);
        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];
        checkSum = -checkSum;
        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);
        String s = String.valueOf(data, 0, dataIndex);
        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            writeData(byteArray);
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }

//--------Misc Commands-------------------------------------------------------------//
    private int sendParam(byte aValue) {
        result = -1;
        char data[] = new char[257];
        int dataIndex = 0;
        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.SSI_SEND_PARAM;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[dataIndex++] = (char) aValue;
        data[0] = (char) (dataIndex);
        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];
        checkSum = -checkSum;
        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);
        String s = String.valueOf(data, 0, dataIndex);
        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                result = 1;
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Sends a fixed parameter byte of 1 and does not wait; returns 1 when the write is accepted.
     */
    private int sendAckParamBarcode() {
        result = -1;
        char data[] = new char[257];
        int dataIndex = 0;
        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.ACK_PARAM_BARCODE;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[dataIndex++] = 1;
        data[0] = (char) (dataIndex);
        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];
        checkSum = -checkSum;
        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);
        String s = String.valueOf(data, 0, dataIndex);
        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                Logger.log(TYPE_DEBUG, tag, "ackParamBarcode command write successful");
                result = 1;
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Waits for an ACK or NAK as sendHostInit does. The frame carries 8 in its status byte, where
     * the aim and trigger frames carry 0.
     */
    private int sendScanEnable() {
        result = -1;
        char data[] = new char[257];
        int dataIndex = 0;
        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.SCAN_ENABLE;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 8;
        data[0] = (char) (dataIndex);
        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];
        checkSum = -checkSum;
        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);
        String s = String.valueOf(data, 0, dataIndex);
        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                Logger.log(TYPE_DEBUG, tag, "scanEnable command write successful. Wait for Status.");
                synchronized(ackLock)
                {
                    try
                    {
                        Logger.log(TYPE_DEBUG, tag, "scanEnable wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        ackLock.wait(cmdTimeout);
                        Logger.log(TYPE_DEBUG, tag, "scanEnable Waiting completed");
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }

    private int sendScanDisable() {
        result = -1;

        // The array holds exactly 8 chars. Four header bytes and two checksum bytes take six, so
        // at most two parameters would still fit.
        char data[] = new char[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1]; // 8
        int dataIndex = 0;

        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.SCAN_DISABLE;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 8;
        data[0] = (char) (dataIndex);

        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];

        checkSum = -checkSum;

        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);

        String s = String.valueOf(data, 0, dataIndex);

        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                Logger.log(TYPE_DEBUG, tag, "scanDisable command write successful. Wait for Status.");
                synchronized(ackLock)
                {
                    try
                    {
                        Logger.log(TYPE_DEBUG, tag, "scanDisable wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        ackLock.wait(cmdTimeout);
                        Logger.log(TYPE_DEBUG, tag, "scanDisable Waiting completed");
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends AIM_ON with no parameters and waits for the ACK or NAK. Returns 1, 0 or -1 as
     * sendHostInit does.
     */
    private int sendAimOn() {
        result = -1;

        char data[] = new char[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1]; // 8
        int dataIndex = 0;

        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.AIM_ON;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[0] = (char) (dataIndex);

        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];

        checkSum = -checkSum;

        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);

        String s = String.valueOf(data, 0, dataIndex);

        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                Logger.log(TYPE_DEBUG, tag, "aimOn command write successful. Wait for Status.");
                synchronized(ackLock)
                {
                    try
                    {
                        Logger.log(TYPE_DEBUG, tag, "aimOn wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        ackLock.wait(cmdTimeout);
                        Logger.log(TYPE_DEBUG, tag, "aimOn Waiting completed");
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches sendAimOn except for the AIM_OFF opcode.
     */
    private int sendAimOff() {
        result = -1;

        char data[] = new char[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1];
        int dataIndex = 0;

        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.AIM_OFF;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[0] = (char) (dataIndex);

        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];
        checkSum = -checkSum;
        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);

        String s = String.valueOf(data, 0, dataIndex);
        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                Logger.log(TYPE_DEBUG, tag, "aimOff command write successful. Wait for Status.");
                synchronized(ackLock) {
                    try {
                        Logger.log(TYPE_DEBUG, tag, "aimOff wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        ackLock.wait(cmdTimeout);
                        Logger.log(TYPE_DEBUG, tag, "aimOff Waiting completed");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }

        return result;
    }

    // Send a trigger pull and wait for the ACK/NAK.
    private int sendPullTrigger() {
        result = -1;

        char data[] = new char[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1];
        int dataIndex = 0;

        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.PULL_TRIGGER;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[0] = (char) (dataIndex);

        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];
        checkSum = -checkSum;
        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);

        String s = String.valueOf(data, 0, dataIndex);
        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                Logger.log(TYPE_DEBUG, tag, "pullTrigger command write successful. Wait for Status.");
                synchronized(ackLock) {
                    try {
                        Logger.log(TYPE_DEBUG, tag, "pullTrigger wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        ackLock.wait(cmdTimeout);
                        Logger.log(TYPE_DEBUG, tag, "pullTrigger Waiting completed");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }

    // Send a trigger release and wait for the ACK/NAK.
    private int sendReleaseTrigger() {
        result = -1;

        char data[] = new char[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1]; // 8
        int dataIndex = 0;

        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.RELEASE_TRIGGER;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[0] = (char) (dataIndex);

        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];

        checkSum = -checkSum;

        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);

        String s = String.valueOf(data, 0, dataIndex);

        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                Logger.log(TYPE_DEBUG, tag, "releaseTrigger command write successful. Wait for Status.");

                synchronized(ackLock)
                {
                    try
                    {
                        Logger.log(TYPE_DEBUG, tag, "releaseTrigger wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        ackLock.wait(cmdTimeout);
                        Logger.log(TYPE_DEBUG, tag, "releaseTrigger Waiting completed");
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }

    // disable
    private int sendSymbologyDisable(char aData1) {
        // Sends opcode 0xe7 with aData1 as its parameter and returns 1 when the write is accepted,
        // without waiting. With aData1 = 1 the frame is 05 E7 04 00 01; the sum 241 negates to
        // 0xFF0F, so FF 0F follow.
        result = -1;
          char data[] = new char[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1];
          int dataIndex = 0;

          data[dataIndex++] = 0;
          data[dataIndex++] = 0xe7; // opcode
          data[dataIndex++] = 0x04;
          data[dataIndex++] = 0;
          data[dataIndex++] = (char) aData1;
          data[0] = (char) (dataIndex);

          int checkSum = 0;
          for (int i = 0; i < data[0]; i++) checkSum += data[i];

          checkSum = -checkSum;
          data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
          data[dataIndex++] = (char) ((checkSum) & 0xFF);

          String s = String.valueOf(data, 0, dataIndex);

          byte[] byteArray;
          try
           {
              byteArray = s.getBytes("ISO-8859-1");
              if (writeData(byteArray) > 0)
               {
                 result = 1;
               }
          } catch (UnsupportedEncodingException e)
           {
              // should never get here
             e.printStackTrace();
          }

        return result;
    }

    // enable
    private int sendSymbologyEnable(char aData1) {
        // Same as the disable builder but with opcode 0xe8; sendAndReceive passes 1, 2 or 4.
        result = -1;

        char data[] = new char[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1];
        int dataIndex = 0;

        data[dataIndex++] = 0;
        data[dataIndex++] = 0xe8; // opcode
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[dataIndex++] = (char) aData1;
        data[0] = (char) (dataIndex);

        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];

        checkSum = -checkSum;

        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);

        String s = String.valueOf(data, 0, dataIndex);

        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                result = 1;
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }


    // Sends the 0x74 command carrying the given value.
    public int sendPacketNumber(int aValue) {
        // Unlike the other builders, this one writes length 4 first and never resets result, so a
        // refused write returns whatever result held before. For aValue = 3 the frame is 04 74 00
        // 03; the sum 123 gives checksum FF 85.
        char data[] = new char[1 + 1 + 1 + 1 + 1 + 1];
        int dataIndex = 0;

        data[dataIndex++] = 4; // length
        data[dataIndex++] = 0x74; // opcode
        data[dataIndex++] = 0x00;
        data[dataIndex++] = (char) aValue;

        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];

        checkSum = -checkSum;

        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);

        String s = String.valueOf(data, 0, dataIndex);

        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                result = 1;
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }

        return result;
    }
    //------------------------------------------------------------------------------------------------------//

    private static class ExtendedDataDecoder {
      /**
       * Copies aSize payload chars into bytes, each cut to its low byte. aType 0 marks the first
       * multipacket frame, which is read from data[10] past its longer header; any other frame is
       * read from data[1], past the sequence byte.
       */
      public static byte[] decodePayload(ReceiveBuffer aBuff, int aSize, int aType) {
        byte dp[] = new byte[aSize];
        char[] buffData = aBuff.getData();

        for (int i = 0; i < aSize; i++) {
            if (aType == 0)
                dp[i] = (byte) buffData[10 + i];
            else
                dp[i] = (byte) buffData[1 + i];
        }
        return dp;
      }
    }

    private static class DataDecoder {
    /**
     * Works like the extended decoder, except that the first frame's data starts at data[6], after
     * the sequence, the type and four length bytes.
     */
    public static byte[] decodePayload(ReceiveBuffer aBuff, int aSize, int aType) {
        byte dp[] = new byte[aSize];
        char[] buffData = aBuff.getData();

        for (int i = 0; i < aSize; i++) {
            if (aType == 0)
                dp[i] = (byte) buffData[6 + i];
            else
                dp[i] = (byte) buffData[1 + i];
        }
        return dp;
    }
    }
//------------------------------------------------------------//
    // Continuation packet
    //------------------------------------------------------------//

    private static class ContinuationDecoder {
        public static byte[] decodePayload(ReceiveBuffer aBuff) {
            // Returns frameLength - 8 bytes from data[4], so frameLength 20 gives 12 bytes. Returns
            // null when frameLength is 8 or less.
            if (aBuff.getFrameLength() > 8) {
                byte[] barr = new byte[aBuff.getFrameLength() - 4 - 1 - 3];
                char[] buffData = aBuff.getData();

                for (int i = 0; i < barr.length; i++) {
                     barr[i] = (byte) buffData[4 + i];
                }
                return barr;
            }

            return null;
        }
    }

    //------------------------------------------------------------//
    // final packet record
    //------------------------------------------------------------//
    private static class FinalDecoder {
        /**
         * Used for standard-mode DECODE_DATA frames. data[0] is left out of the copy, and getType
         * reads it as the barcode type.
         */
        public static byte[] decodePayload(ReceiveBuffer aCurrentBuff) {
            // Copies data[1] through data[frameLength - 5]. frameLength 4 gives an empty array
            // instead of a negative size.
            byte[] barr = new byte[Math.max(0, aCurrentBuff.getFrameLength() - 4 - 1)];
            char[] buffData = aCurrentBuff.getData();

            for (int offset = 1; offset <= barr.length; offset++) {
                barr[offset - 1] = (byte) buffData[offset];
            }
            return barr;
        }


        /**
         * Returns the first payload char, a value from 0 to 255, as the barcode type.
         */
        public static int getType(ReceiveBuffer aCurrentBuff) {
            char[] buffData = aCurrentBuff.getData();
            return buffData[0];
        }
    }
//------------------------------------------------------------//

    /**
     * Collects multi packet data and queues the barcode once all of it has arrived.
     */
    private void processMultipacket(ReceiveBuffer aBuff) {
        // In the payload, data[0] is the sequence number. On sequence 0, data[1] is the payload
        // type and data[2] to data[5] hold the total length.
        char sequence = aBuff.getData()[0];
        Logger.log(TYPE_DEBUG, tag, "processMultipacketData: Packet Number =  " + (int) sequence);
        int dataOffset, tmp;

        // Sequence 0 always starts a new barcode, even in the middle of another, and restarts the
        // counters.
        if (sequence == 0) {
            // lastPacketNo is not set back to -1 when a barcode completes. This branch therefore
            // also runs for the first frame of every later barcode, where the reset clears an
            // already empty buffer.
            if (lastPacketNo != -1) {
                Logger.log(TYPE_DEBUG, tag, "New processMultipacketData session while previous is not terminated");
                // Reset the buffer in order to start up a new recording.
                barcodeBuffer.reset();
            }

            lastPacketNo = 0;
            // payloadType is set only by sequence-0 frames and holds for the rest of that barcode.
            payloadType = aBuff.getData()[1];
            totalReceived = 0;
            totalLength = 0;
            // The total is big-endian: 00 00 01 2C gives 300.
            totalLength = aBuff.getData()[2] << 24;
            totalLength |= aBuff.getData()[3] << 16;
            totalLength |= aBuff.getData()[4] << 8;
            totalLength |= aBuff.getData()[5];

            // The first packet's payload is frameLength minus 4 header bytes, the sequence, the type
            // and the 4 length bytes, and 3 more in extended mode. With frameLength 30 that is 20
            // bytes from data[6], or 17 from data[10].
            if (isExtendedProtocol()) dataOffset = aBuff.getFrameLength() - 4 - 1 - 1 - 4 - 3;
            else dataOffset = aBuff.getFrameLength() - 4 - 1 - 1 - 4;
            Logger.log(TYPE_DEBUG, tag, "processMultipacketData: First Packet Payload Type =  " + String.format("%02x", payloadType) + " Size =  " + totalLength);
        } else if (sequence == (lastPacketNo + 1)) {
            lastPacketNo = sequence;
            // Continuation frames carry only the sequence byte before the data, so frameLength 25
            // gives 20 bytes starting at data[1].
            dataOffset = (aBuff.getFrameLength() - 4 - 1);
        } else {
            // Out of sequence packet.
            sendParam((byte) 1);
            return;
        }

        // A first frame with frameLength 8, for example, gives -2 here and is dropped.
        if (dataOffset < 0) {
            // Packet too short to carry its header.
            sendParam((byte) 1);
            return;
        }

        // Only this payload type is stored and acknowledged. For any other type the sequence state
        // still advances, but nothing is written or sent.
        if (243 == payloadType) {
            try {
                if (isExtendedProtocol())
                    barcodeBuffer.write(ExtendedDataDecoder.decodePayload(aBuff, dataOffset, sequence));
                else
                    barcodeBuffer.write(DataDecoder.decodePayload(aBuff, dataOffset, sequence));
                // The first extended frame adds dataOffset + 3 to the count. With frameLength 30
                // it adds 20, while 17 bytes are copied.
                if (isExtendedProtocol() && sequence == 0)
                    tmp = dataOffset + 3;
                else tmp = dataOffset;
                totalReceived = totalReceived + tmp;
                if (sequence == 0)
                    barcodeType = aBuff.getData()[6];
                // Sends the sequence of the packet just stored through sendPacketNumber, once for
                // every stored packet.
                sendPacketNumber(lastPacketNo);
                Logger.log(TYPE_DEBUG, tag, "Total Received = " + totalReceived + " Current Packet Data Length =  " + dataOffset + " Total Length = " + totalLength);
                // Completion is judged by byte count, not by a final-frame flag. For a total of
                // 300, a first frame of 20 bytes followed by fourteen frames of 20 reaches 300 on
                // the fifteenth frame.
                if (totalReceived >= totalLength) {
                    // toByteArray returns a copy, so the reset below does not change the queued
                    // bytes.
                    byte[] barcodeData = barcodeBuffer.toByteArray();
                    Logger.log(TYPE_DEBUG, tag, "processMultipacketData Barcode Data = " + Logger.toHexString(barcodeData) + " Type = " + barcodeType);
                    // After queueing, message 2 on the handler sends the ACK and then the host
                    // result, 500 ms later.
                    queueBarcodeEvent(barcodeData, barcodeType);
                    Intent anIntent = new Intent();
                    Message msg = handler.obtainMessage(2, anIntent);
                    handler.sendMessageDelayed(msg, 500);
                    // Empties the buffer for the next barcode; lastPacketNo keeps its final value.
                    barcodeBuffer.reset();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isExtendedProtocol(){return extendedProtocol;}

    int getConnectionDirection(){return connectionDirection;}


    /**
     * Drops the two-byte length prefix. Frames whose opcode byte is 'p', 'r' or 0x93 go to
     * processDeltaCommand, and everything else goes to the frame parser. A null buffer, or aLength
     * below 2 or beyond the array, is ignored.
     */
    protected void readDataFromScanner(byte[] aRawBuffer, int aLength) {
        if (aRawBuffer == null || aLength < 2 || aLength > aRawBuffer.length) {
            return;
        }
        // Bytes of aRawBuffer past aLength are ignored.
        int length = aLength - 2;
        byte[] rawBuffer = new byte[length];
        System.arraycopy(aRawBuffer, 2, rawBuffer, 0, length);

        Logger.log(TYPE_DEBUG, "readDataFromScanner processing buffer ", Logger.toHexString(rawBuffer));

        ReceiveBuffer currentBuff = null;
        // rawBuffer[1] is a frame's opcode position, and the length check keeps that read inside
        // the array.
        if (length >= 2 && isDeltaCommand((char) (rawBuffer[1]&0xFF ) )) {
            processDeltaCommand(rawBuffer, length);
        }
        else {
            // Parsing restarts at state 0 on every call, so each call must begin on a frame
            // boundary. A frame split across two calls is not joined.
            parseState = 0;
            for (int offset = 0; offset < length; offset++) {
                char ch = (char) (rawBuffer[offset]&0xFF);

                switch (parseState) {
                    case 7:
                        // abort parsing
                        length = 0;
                        break;
                    case 0:
                        // Each frame gets a new ReceiveBuffer, so data from one frame never
                        // carries into the next.
                        currentBuff = new ReceiveBuffer();
                        currentBuff.setFrameLength((int)ch);
                        // A length below 4 cannot hold the four header bytes. The parser switches
                        // to state 7 and steps offset back, so the next iteration lands in state
                        // 7, which zeroes length and ends the loop.
                        if (currentBuff.getFrameLength() < 4 || (currentBuff.getFrameLength() > 255))
                        {
                            parseState = 7;
                            --offset;
                        }
                        else
                        {
                            // received starts at 0x10000, and every header and payload byte is
                            // subtracted from it, leaving the 16-bit negated sum that the sender
                            // wrote as its checksum. For 05 E7 04 00 01 that is 65536 - 241 =
                            // 0xFF0F.
                            currentBuff.setReceived(0x10000);
                            currentBuff.setReceived(currentBuff.getReceived() - ch);
                            parseState++;
                        }
                        break;
                    case 1:
                        currentBuff.setOpcode((int)ch);
                        currentBuff.setReceived(currentBuff.getReceived() - ch);
                        parseState++;
                        break;
                    case 2:
                        currentBuff.setSource(ch);
                        parseState++;
                        currentBuff.setReceived(currentBuff.getReceived() - ch);
                        break;
                    case 3:
                        currentBuff.setStatus(ch);
                        currentBuff.setReceived(currentBuff.getReceived() - ch);
                        // A 4-byte frame has no payload and goes straight to the checksum states.
                        if (currentBuff.getFrameLength() == 4) { // empty payload
                            parseState = 5;
                        } else {
                            parseState++;
                        }
                        // count numbers frame bytes from 4, so data[count - 4] is the payload
                        // index and the first payload byte lands in data[0].
                        currentBuff.setCount(4);
                        break;
                    case 4:
                        currentBuff.getData()[currentBuff.getCount() - 4] = ch;
                        currentBuff.setCount(currentBuff.getCount() + 1);
                        currentBuff.setReceived(currentBuff.getReceived() - ch);
                        if (currentBuff.getCount() == currentBuff.getFrameLength()) {
                            parseState++;
                        }
                        break;
                    case 5:
                        currentBuff.getData()[currentBuff.getCount() - 4] = 0;
                        // The checksum arrives high byte first, in the order the command builders
                        // write it.
                        currentBuff.setExpected(ch << 8);
                        parseState++;
                        break;
                    case 6:
                        currentBuff.setExpected(ch | currentBuff.getExpected());
                        // A mismatch drops the frame without any reply, and parsing still moves on
                        // to any frame that follows.
                        if (currentBuff.getExpected() == currentBuff.getReceived()) {
                            // checksum ok
                               dispatchPacket(currentBuff);
                        }

                        // Bytes remaining after a checksum start a new frame within the same call.
                        if (length > (offset + 1)) {
                            Logger.log(TYPE_DEBUG, tag, "RECEIVED DATA CONTAINS MORE THAN ONE SSI PACKET");
                            parseState = 0;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Dispatch is on the opcode byte. 128 (0x80) is the opcode
     * sendMgmtCommand sends, and 208 (0xd0) and 209 (0xd1) are the opcodes sendAck and sendParam
     * send. Frames with any other opcode are dropped.
     */
    private void dispatchPacket(ReceiveBuffer aBuff) {
        // Every case runs on the thread that called readDataFromScanner; only the host-result
        // replies are posted to the Handler's thread.
        switch (aBuff.getOpcode()) {
            case ProtocolDefs.MULTIPACKET: {
                processMultipacket(aBuff);
                break;
            }
            case ProtocolDefs.SSI_MGMT_COMMAND: {
                handleMgmtData(aBuff);
                break;
            }
            case ProtocolDefs.SSI_SCANNER_INIT:
            case ProtocolDefs.CMD_ACK: {
                notifyAck();
                break;
            }
            case ProtocolDefs.CMD_NAK: {
                notifyNak();
                break;
            }
            case ProtocolDefs.DECODE_DATA: {
                handleDecodeData(aBuff);
                break;
            }
        }
    }
    private void notifyNak() {

        synchronized(ackLock)
        {
            Logger.log(TYPE_DEBUG, tag, "processData notify WAIT_OBJECT_CMD_ACK_NACK: Status SSI_STATUS_FAILED.");
            // 0 tells the waiting command that the scanner refused it.
            result = 0;
            ackLock.notify();
        }
    }
    /**
     * Runs for both CMD_ACK and SSI_SCANNER_INIT frames and sets result to 1 for the waiting
     * command.
     */
    private void notifyAck() {
        synchronized(ackLock) {
            Logger.log(TYPE_DEBUG, tag, "processData notify WAIT_OBJECT_CMD_ACK_NACK: Status SSI_STATUS_SUCCESS.");
            result = 1;
            ackLock.notify();
        }
    }
    private void handleDecodeData(ReceiveBuffer aBuff) {
        // A set CONTINUED bit means more frames follow, so the payload is only appended; nothing
        // is queued or replied yet.
        if ((aBuff.getStatus() & ProtocolDefs.CONTINUED) > 0) {
            try {
                Logger.log(TYPE_DEBUG, tag, "ProtocolDefs.DECODE_DATA decode data Continuation enqueue into buffer");
                // Extended mode keeps the payload from data[4] onward; standard mode keeps
                // everything except data[0].
                if (isExtendedProtocol())
                    barcodeBuffer.write(ContinuationDecoder.decodePayload(aBuff));
                else barcodeBuffer.write(FinalDecoder.decodePayload(aBuff));
            } catch (IOException e) {
                Logger.log(TYPE_DEBUG, tag, "ProtocolDefs.DECODE_DATA Exception occurred. " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            boolean retransmit = false;
            Logger.log(TYPE_DEBUG, tag, "ProtocolDefs.DECODE_DATA Final packet received");
            try {
                Logger.log(TYPE_DEBUG, tag, "ProtocolDefs.DECODE_DATA decode data enqueue into buffer");
                if (isExtendedProtocol())
                    barcodeBuffer.write(ContinuationDecoder.decodePayload(aBuff));
                else barcodeBuffer.write(FinalDecoder.decodePayload(aBuff));

            } catch (IOException e) {
                Logger.log(TYPE_DEBUG, tag, "ProtocolDefs.DECODE_DATA Exception occurred. " + e.getMessage());
                e.printStackTrace();
            }

            // A set RETRANSMIT bit, together with contents equal to the previous final barcode,
            // marks a repeat. The repeat is not queued again but still gets the host-result reply
            // below. For example, once ABC has been queued, a retransmitted ABC is dropped while a
            // retransmitted ABD is queued.
            if ((aBuff.getStatus() & ProtocolDefs.RETRANSMIT) > 0) {
                Logger.log(TYPE_DEBUG, tag, "ProtocolDefs.DECODE_DATA retransmit");
                // check if this barcode is same as last time
                if (lastBarcodeBuffer != null && Arrays.equals(lastBarcodeBuffer.toByteArray(), barcodeBuffer.toByteArray())) {
                    // Ignore this barcode
                    Logger.log(TYPE_DEBUG, tag, "ProtocolDefs.DECODE_DATA retransmit and same as previous barcode. Ignore this.");
                    retransmit = true;
                }
            }

            if (!retransmit) {
                byte[] barcodeData = barcodeBuffer.toByteArray();
                // The type comes from data[0] of the final frame only.
                int type = FinalDecoder.getType(aBuff);
                Logger.log(TYPE_DEBUG, tag, "ProtocolDefs.DECODE_DATA Barcode Data = " + Logger.toHexString(barcodeData) + " Type = " + type);
                queueBarcodeEvent(barcodeData, type);
            }

            // The finished stream becomes the comparison copy and a fresh stream takes its place,
            // so the next barcode starts empty.
            lastBarcodeBuffer = barcodeBuffer; // save this as last barcode event
            barcodeBuffer = new ByteArrayOutputStream();
            Intent anIntent = new Intent();
            // Message 1 sends the host result 500 ms later on the Handler's thread.
            Message msg = handler.obtainMessage(1, anIntent);
            handler.sendMessageDelayed(msg, 500);
        }
    }

    private void handleAckPacket(ReceiveBuffer aBuff) {
        sendAck();
    }

    /**
     * Each delta opcode gets one reply frame, written at once: SESSION_LOCK_END an ACK,
     * SSI_PARAM_BARCODE the parameter-barcode acknowledgement, and SESSION_LOCK_REQ a lock-status
     * frame.
     */
    private void processDeltaCommand(byte[] aRawBuff, int aDataLength) {
        ReceiveBuffer tempBuff = new ReceiveBuffer();

        switch ((char) (aRawBuff[1] & 0xFF)) {
            case ProtocolDefs.SESSION_LOCK_END: {
                handleAckPacket(tempBuff);
            }
            break;

            case ProtocolDefs.SSI_PARAM_BARCODE: {
                onBarcodeEvent(tempBuff);
            }
            break;

            case ProtocolDefs.SESSION_LOCK_REQ: {
                sendStatusRequest(tempBuff);
            }
            break;
        }
    }

    /**
     * Builds a three-byte frame with no status byte: length 3, SESSION_LOCK_STATUS and source
     * 0x00, followed by the checksum over those three. It neither touches result nor waits.
     */
    private void sendStatusRequest(ReceiveBuffer aBuff) {
        char data[] = new char[257];
        int dataIndex = 0;

        data[dataIndex++] = 0;
        data[dataIndex++] = ProtocolDefs.SESSION_LOCK_STATUS;
        data[dataIndex++] = 0x00;

        data[0] = (char) (3);

        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];

        checkSum = -checkSum;

        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);

        String s = String.valueOf(data, 0, dataIndex);

        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            writeData(byteArray);

        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }

    }

    /**
     * Sends a frame of six bytes plus checksum: length 6, PARAM_FLAG_TUNNEL, source 0x04, status
     * 0, the packet id, and a flag byte with 2 for an interface check and 4 for a pending action.
     * It waits for an ACK or NAK as sendHostInit does, and the handler retries while the result is
     * not 1.
     */
    private int sendHostResult(byte aPktId, boolean interfaceCheck, boolean actionPending) {
        result = -1;
        int dataIndex = 0;
        char data[] = new char[257];

        // The length is fixed at 6 here instead of being taken from dataIndex.
        data[dataIndex++] = 0x06;
        data[dataIndex++] = ProtocolDefs.PARAM_FLAG_TUNNEL;
        data[dataIndex++] = 0x04;
        data[dataIndex++] = 0;
        data[dataIndex++] = (char) aPktId;
        data[dataIndex] = 0x00;
        if (interfaceCheck) data[dataIndex] |= 2;
        if (actionPending) data[dataIndex] |= 4;
        dataIndex++;

        int checkSum = 0;
        for (int i = 0; i < data[0]; i++)
            checkSum += data[i];
        checkSum = -checkSum;
        data[dataIndex++] = (char) ((checkSum >> 8) & 0xFF);
        data[dataIndex++] = (char) ((checkSum) & 0xFF);

        String s = String.valueOf(data, 0, dataIndex);
        byte[] byteArray;
        try {
            byteArray = s.getBytes("ISO-8859-1");
            if (writeData(byteArray) > 0) {
                synchronized(ackLock)
                {
                    try
                    {
                        Logger.log(TYPE_DEBUG, tag, "cmdHostResult wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        ackLock.wait(cmdTimeout);
                        Logger.log(TYPE_DEBUG, tag, "cmdHostResult Waiting completed");
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // should never get here
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each 0x80 frame appends its whole payload (frameLength - 4 bytes) and notifies. A waiter may
     * wake after the first of several frames.
     */
    private void handleMgmtData(ReceiveBuffer aBuff) {
        synchronized(mgmtLock) {
            try {
                // Copies the whole payload, data[0] to data[frameLength - 5]. frameLength 4 gives
                // an empty array and still wakes the waiter.
                byte[] barr = new byte[aBuff.getFrameLength() - 4];
                char[] buffData = aBuff.getData();

                for (int i = 0; i < barr.length; i++) {
                    barr[i] = (byte) buffData[i];
                }

                mgmtBuffer.write(barr);
                Logger.log(TYPE_DEBUG, "processMgmtData mgmtData.write ", Logger.toHexString(barr));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.log(TYPE_DEBUG, tag, "processMgmtData notify WAIT_OBJECT_SSI_MGMT_RSP");
            // The 1 reaches the waiting command through the shared result field.
            result = 1;
            mgmtLock.notify();
        }
    }

    /**
     * Wraps aBuff in an SSI_MGMT_COMMAND frame and writes it. It then waits for an ACK if
     * aIsFirmware is set, and for reply data if aWaitForData is set. With the data wait it returns
     * 1 only after a notifier has set it; without it, 1 after any accepted write. It returns -1
     * after a refused write, a timeout or an exception.
     */
    private int sendMgmtCommand(byte[] aBuff, boolean aWaitForData, boolean aIsFirmware) {
        result = -1;
        // Leaves room for four header bytes, the payload and two checksum bytes. The bytes go to
        // writeData as they are, with no ISO-8859-1 step.
        byte[] data = new byte[4 + aBuff.length + 2];

        data[0] = (byte)0x00;
        data[1] = (byte) ProtocolDefs.SSI_MGMT_COMMAND;
        data[2] = (byte)0x04;
        data[3] = (byte)0x00;

        System.arraycopy(aBuff, 0, data, 4, aBuff.length);

        data[0] = (byte)(4+ aBuff.length);
        int checkSum = 0;
        int i;
        // The masks read the length and every byte as 0 to 255; without them, bytes of 0x80 and
        // above would count as negative and throw off the sum.
        for (i = 0; i < (data[0] & 0xff); i++) {
          checkSum += data[i] & 0xff;
        }

        checkSum = -checkSum;
        // After the loop, i equals the length, so the checksum lands right after the payload.
        data[i] = (byte)((checkSum >> 8) & 0xFF);
        data[i + 1] = (byte)((checkSum) & 0xFF);

        try {
            if (writeData(data) > 0) {
                if (aIsFirmware) {
                    Logger.log(TYPE_DEBUG, tag, "mgmtCommand command write successful. Wait for Status.");
                    synchronized(ackLock) {
                        try {
                            Logger.log(TYPE_DEBUG, tag, "mgmtCommand wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                            ackLock.wait(cmdTimeout);
                            Logger.log(TYPE_DEBUG, tag, "mgmtCommand Waiting completed");
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (aWaitForData) {
                    Logger.log(TYPE_DEBUG, tag, "mgmtCommand command write successful. Wait for Results.");
                    synchronized(mgmtLock) {
                        try
                        {
                            Logger.log(TYPE_DEBUG, tag, "mgmtCommand wait until WAIT_OBJECT_SSI_MGMT_RSP notify");
                            mgmtLock.wait(mgmtTimeout);
                            Logger.log(TYPE_DEBUG, tag, "mgmtCommand Waiting completed");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // Without the data wait, the result is 1 after an accepted write, even if the
                    // ACK wait above ended in a NAK or a timeout.
                    result = 1;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        Logger.log(TYPE_DEBUG, tag, "mgmtCommand returning " + result);
        return result;
    }

    /**
     * Builds the same frame as sendMgmtCommand, with the data wait set by waitTimeMs.
     * Object.wait(0) waits with no timeout at all, and a negative value throws
     * IllegalArgumentException, which the outer catch turns into -1.
     */
    private int sendMgmtCommandTimed(byte[] aBuff, boolean aWaitForData, boolean aIsFirmware, int waitTimeMs) {
        result = -1;
        byte[] data = new byte[4 + aBuff.length + 2];

        data[0] = 0;
        data[1] = (byte) ProtocolDefs.SSI_MGMT_COMMAND;
        data[2] = 4;
        data[3] = 0;
        System.arraycopy(aBuff, 0, data, 4, aBuff.length);
        data[0] = (byte)(4+aBuff.length);
        int checkSum = 0;
        int i;
        for(i = 0; i < (data[0] & 255); ++i) {
            checkSum += data[i] & 255;
        }

        checkSum = -checkSum;
        data[i] = (byte)(checkSum >> 8 & 255);
        data[i + 1] = (byte)(checkSum & 255);

        try {
            if (this.writeData(data) > 0) {
                if (aIsFirmware) {
                    Logger.log(TYPE_DEBUG, tag, "mgmtCommand command write successful. Wait for Status.");
                    synchronized(ackLock) {
                        try {
                            Logger.log(TYPE_DEBUG, tag, "mgmtCommand wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                            ackLock.wait(cmdTimeout);
                            Logger.log(TYPE_DEBUG, tag, "mgmtCommand Waiting completed");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (aWaitForData) {
                    Logger.log(TYPE_DEBUG, tag, "mgmtCommand command write successful. Wait for Results.");
                    synchronized(mgmtLock) {
                        try {
                            Logger.log(TYPE_DEBUG, tag, "mgmtCommand wait " + waitTimeMs + " or until WAIT_OBJECT_SSI_MGMT_RSP notify");
                            // Data already in mgmtBuffer counts as the reply and skips the wait,
                            // whether it arrived before this point or was left over from a command
                            // that timed out.
                            if (mgmtBuffer.size() > 0) {
                                result = 1;
                                Logger.log(TYPE_DEBUG, tag, "mgmtCommand no need to wait. We already got data.");
                            } else {
                                mgmtLock.wait((long)waitTimeMs);
                                Logger.log(TYPE_DEBUG, tag, "mgmtCommand Waiting completed");
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    result = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.log(TYPE_DEBUG, tag, "mgmtCommand returning " + result);
        return result;
    }

    /**
     * Returns this for chaining, and the tunnel address is always stored as "1".
     */
    public BleScanner connect(String address, String name, String timeOut, ScannerManager aScannerManager) {
        // Calls only superclass setters; no GATT operation happens in this method.
        super.setName(name);
        super.setAddress(address);
        super.setConnectionType(SdkTypes.ConnectionType.DCSSDK_CONNTYPE_BT_LE);
        super.setTunnelAddress("1");
        super.setScannerManager(aScannerManager);
        return this;
    }

    /**
     * Static field: the last call on any instance decides which GATT handle every instance writes
     * through.
     */
    public void setGatt(BluetoothGatt gatt) {
        BleScanner.gatt = gatt;
    }

    public void setWriteCharacteristic(BluetoothGattCharacteristic writeCharacteristic) {
        BleScanner.writeCharacteristic = writeCharacteristic;
    }

    public void setExtendedProtocol(boolean on) {
        extendedProtocol = on;
    }
}
