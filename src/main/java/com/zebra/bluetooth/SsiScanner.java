/*
 * Drives a scanner over a byte stream. Each outgoing command is framed as a length byte, an
 * opcode, source and status bytes, optional data and a two-byte checksum, and is written to a
 * shared output stream. Callers enter through sendAndReceive, which maps a packet code to one
 * framing method. For acknowledged or management commands it blocks on a monitor until the reader
 * side notifies it or a timeout passes. Incoming bytes arrive through readDataFromScanner, which
 * parses frames with a small state machine, checks their checksums and routes good frames through
 * processData to release waiters, fill the management reply buffer or build barcode events. The
 * static result field carries each outcome from the reader side back to the waiting caller.
 */
package com.zebra.bluetooth;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class is used to support communication with SSI connected scanner.
 */
class SsiScanner extends ScannerConnection {

    /**
     * Running count of payload bytes credited to the current multipacket transfer; compared
     * against totalLength to detect completion.
     */
    private int receivedLength;

    /**
     * Announced size of the whole multipacket transfer, read big-endian from data bytes 2 to 5 of
     * packet 0.
     */
    private int totalLength;

    /**
     * Payload type byte taken from packet 0; only ProtocolDefs.DECODE_DATA transfers are buffered
     * and reported.
     */
    private int payloadType;

    /**
     * Barcode type taken from data byte 6 of packet 0 and reported when the multipacket transfer
     * completes.
     */
    private int barcodeType = 0;

    /**
     * Outcome shared between a command-sending thread and the reader path. Most senders set it to
     * -1, and it then becomes SSI_STATUS_SUCCESS or SSI_STATUS_FAILED on a reply or a successful
     * write; it stays -1 if a wait times out. Being static, it is shared by every instance.
     */
    private static int result;

    /**
     * Monitor on which command senders wait for an ACK, NAK or scanner-init frame;
     * notifyCommandAck and notifyCommandNak signal it.
     */
    private static final Object cmdAckLock = new Object();

    /**
     * Monitor on which management senders wait for a reply frame; processMgmtData signals it after
     * buffering the reply.
     */
    private static final Object mgmtLock = new Object();

    /**
     * Milliseconds a sender waits on cmdAckLock before returning with result still -1.
     */
    private final int cmdTimeout = 8000;

    /**
     * Milliseconds sendMgmtCommand waits on mgmtLock for a management reply.
     */
    private final int mgmtTimeout = 5000;

    /**
     * Collects barcode bytes across continued or multipacket frames until a final frame turns them
     * into one event.
     */
    private static ByteArrayOutputStream barcodeBuffer;

    /**
     * Number of the last accepted multipacket frame, -1 before the first packet 0. A frame is
     * accepted only if it is 0 or this value plus one.
     */
    private int lastPacketNumber;

    /**
     * Accumulates management reply payloads; sendAndReceive copies it into the caller's packet and
     * resets it after a successful exchange.
     */
    private static ByteArrayOutputStream mgmtBuffer;

    /**
     * Destination of every outgoing frame. It is static, so setOutputStream on any instance
     * redirects writes for all of them.
     */
    private static OutputStream outputStream;

    /**
     * Parser state in readDataFromScanner: 0 length, 1 opcode, 2 source, 3 status, 4 data, 5 and 6
     * the two checksum bytes, 7 abandon the rest of the buffer.
     */
    private int parseState;

    /**
     * Selects the extended layouts. Payload offsets and lengths in the multipacket and decode
     * paths change, and final decode frames are answered with parameter flags instead of a
     * heartbeat.
     */
    private boolean multiPacketMode;

    private int connectionDirection;

    private static String logTag2;

    /**
     * Last completed decode buffer, kept so that a retransmitted final frame with identical bytes
     * is not reported twice.
     */
    private static ByteArrayOutputStream previousBarcode;


    /**
     * The static buffers and log tag are replaced on each construction, so creating another
     * instance discards any barcode or management bytes still pending from earlier ones.
     */
    public SsiScanner(Context context) {
        super(context);

        logTag2 = this.getClass().getSimpleName();
        barcodeBuffer = new ByteArrayOutputStream();
        mgmtBuffer = new ByteArrayOutputStream();
        // -1 marks that no multipacket transfer has started.
        lastPacketNumber = -1;
        receivedLength = 0;
        totalLength = 0;
        payloadType = 0;
    }

    /**
     * Records the connection details in the base class and returns this instance so the call can
     * be chained; nothing is opened or written here.
     */
    public SsiScanner open(String friendlyName, String bdaddress, String executableName,ScannerManager scannerManager) {
        super.setAddress(bdaddress);
        super.setName(friendlyName);
        super.setConnectionType(SdkTypes.ConnectionType.DCSSDK_CONNTYPE_BT_NORMAL);
        super.setTunnelAddress("1");
        super.setScannerManager(scannerManager);
        return this;
    }

    /**
     * Writes one complete frame and reports 1 on success or 0 if the write throws IOException.
     * outputStream must have been set through setOutputStream first.
     */
    protected int writeSsiBytes(byte command[]){
        try {
            Log.i(logTag2, command.length + " SSI bytes sent: " + Logger.toHexString(command));
            outputStream.write(command);
        } catch (IOException e) {
            Log.e(logTag2, "Exception during write", e);
            return 0;
        }
        return 1;
    }

    /**
     * These three opcodes are handled out of band by processDeltaCommand, without the
     * checksum-checked frame parser.
     */
    private boolean isDeltaCommand(char deltaCommand) {
        return (deltaCommand == ProtocolDefs.SESSION_LOCK_REQ || deltaCommand == ProtocolDefs.SESSION_LOCK_END || deltaCommand == ProtocolDefs.SSI_PARAM_BARCODE);
    }

    /**
     * Called from the reader path on CMD_NAK. It stores SSI_STATUS_FAILED and wakes one thread
     * waiting on cmdAckLock; setting result inside the monitor makes the value visible to the
     * woken waiter.
     */
    private void notifyCommandNak(){
        synchronized (cmdAckLock) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processData notify " + "WAIT_OBJECT_CMD_ACK_NACK: Status SSI_STATUS_FAILED.");
            result = ProtocolDefs.SSI_STATUS_FAILED;
            cmdAckLock.notify();
        }
    }
    /**
     * Called on CMD_ACK or SSI_SCANNER_INIT. It stores SSI_STATUS_SUCCESS and wakes one waiter on
     * cmdAckLock.
     */
    private void notifyCommandAck(){
        synchronized (cmdAckLock) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processData notify " + "WAIT_OBJECT_CMD_ACK_NACK: Status SSI_STATUS_SUCCESS.");
            result = ProtocolDefs.SSI_STATUS_SUCCESS;
            cmdAckLock.notify();
        }
    }

    /**
     * Sends a config-query frame with one zero data byte and returns success as soon as the write
     * succeeds, without waiting for any reply.
     */
    private int sendConfigQuery() {
        result = -1;
        // 257 chars leave room for a 255-byte frame plus the two checksum bytes. Chars keep values
        // 0x80 to 0xFF positive in the checksum sum.
        char[] buffer = new char[257];
        int index = 0;
        int length;

        // The length byte starts as 0 and is patched once the frame length is known; it is
        // included in the summed bytes.
        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.CONFIG_QUERY;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;
        buffer[index + 4] = 0;

        index += 5;

        length = index;

        buffer[0] = (char) length;

        // The checksum is the two's complement of the byte sum, so frame bytes plus checksum add
        // up to zero in 16 bits.
        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {
            // ISO-8859-1 maps each char from 0 to 255 to the byte of the same value, so the frame
            // goes out unchanged.
            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                result = ProtocolDefs.SSI_STATUS_SUCCESS;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        return result;
    }

    /**
     * Sends a four-byte heartbeat frame with its checksum and does not wait for an answer. The
     * write result is not checked, so the returned value is the -1 set on entry.
     */
    private int sendHeartbeat() {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.HEARTBEAT;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        index += 4;

        length = index;

        buffer[0] = (char) length;

        // Example: frame 04 D0 04 00 sums to 216. -216 is 0xFFFFFF28, so bytes FF 28 follow, and
        // 216 plus 0xFF28 is 0x10000, which is zero in 16 bits.
        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {
            writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        return result;
    }

    /**
     * Answers a parameter-barcode delta frame with one data byte of 1. It sets success only if the
     * write succeeds and does not wait for an acknowledgement.
     */
    private int ackParamBarcode() {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.ACK_PARAM_BARCODE;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;
        buffer[index + 4] = 1;

        index += 5;

        length = index;

        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

           if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
               Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "ackParamBarcode command write successful");
               result = ProtocolDefs.SSI_STATUS_SUCCESS;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        return result;
    }

    /**
     * Sends a scan-enable frame, then blocks up to cmdTimeout on cmdAckLock. The return value is
     * whatever the reader path stored in result, or -1 if no ACK or NAK arrived in time.
     */
    private int scanEnable() {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.SCAN_ENABLE;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        // The status byte here is 8, not SOURCE_NONE as in most other commands.
        buffer[index + 3] = 8;

        index += 4;

        length = index;

        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "scanEnable command write successful. Wait for Status.");

                synchronized (cmdAckLock) {
                    try {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "scanEnable wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        // wait releases the monitor so the reader path can enter notifyCommandAck
                        // or notifyCommandNak. An interrupt is only printed, so the method then
                        // returns result as it stood.
                        cmdAckLock.wait(cmdTimeout);
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "scanEnable Waiting completed");
                    } catch (InterruptedException e) {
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
     * Same framing, status byte and acknowledgement wait as scanEnable, with the SCAN_DISABLE
     * opcode.
     */
    private int scanDisable() {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.SCAN_DISABLE;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = 8;

        index += 4;

        length = index;

        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "scanDisable command write successful. Wait for Status.");

                synchronized (cmdAckLock) {
                    try {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "scanDisable wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        cmdAckLock.wait(cmdTimeout);
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "scanDisable Waiting completed");
                    } catch (InterruptedException e) {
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
     * Sends AIM_OFF and waits on cmdAckLock. It returns 1 only if an ACK or scanner-init frame
     * arrived before the timeout.
     */
    private int aimOff() {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.AIM_OFF;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        index += 4;

        length = index;

        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "aimOff command write successful. Wait for Status.");

                synchronized (cmdAckLock) {
                    try {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "aimOff wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        cmdAckLock.wait(cmdTimeout);
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "aimOff Waiting completed");
                    } catch (InterruptedException e) {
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
     * Sends AIM_ON with the same framing and acknowledgement wait as aimOff.
     */
    private int aimOn() {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.AIM_ON;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        index += 4;

        length = index;

        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "aimOn command write successful. Wait for Status.");

                synchronized (cmdAckLock) {
                    try {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "aimOn wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        cmdAckLock.wait(cmdTimeout);
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "aimOn Waiting completed");
                    } catch (InterruptedException e) {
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
     * Sends PULL_TRIGGER and returns the acknowledgement result, or -1 after cmdTimeout.
     */
    private int pullTrigger() {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.PULL_TRIGGER;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        index += 4;

        length = index;

        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "pullTrigger command write successful. Wait for Status.");

                synchronized (cmdAckLock) {
                    try {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "pullTrigger wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        cmdAckLock.wait(cmdTimeout);
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "pullTrigger Waiting completed");
                    } catch (InterruptedException e) {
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
     * Sends RELEASE_TRIGGER and returns the acknowledgement result, or -1 after cmdTimeout.
     */
    private int releaseTrigger() {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.RELEASE_TRIGGER;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        index += 4;

        length = index;

        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "releaseTrigger command write successful. Wait for Status.");

                synchronized (cmdAckLock) {
                    try {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "releaseTrigger wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        cmdAckLock.wait(cmdTimeout);
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "releaseTrigger Waiting completed");
                    } catch (InterruptedException e) {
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
     * Wraps a nine-byte fixed management payload whose eighth byte is the caller's value. It waits
     * for a management reply, not an ACK.
     */
    private int sendMgmtSetting(byte whatToDo) {
        byte[] scmd = {0, 9, 5, 0, 23, (byte) 0x70, 'X', whatToDo, 0};
        return sendMgmtCommand(scmd, true, false);
    }

    /**
     * Sends a parameter-flags frame with a count byte, then a flag byte where bit 1 marks flash
     * and bit 2 marks temp. Example: flash true and temp false give 0x02; both true give 0x06.
     * Success means only that the write completed.
     */
    private int sendParamFlags(byte numToSend, boolean flash, boolean temp) {
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.PARAM_FLAG_TUNNEL;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        buffer[index + 4] = (char) numToSend;


        buffer[index + 5] = 0;
        if (flash) {
            buffer[index + 5] |= (1 << 1);
        }
        if (temp) {
            buffer[index + 5] |= (1 << 2);
        }


        index += 6;

        length = index;
        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if (0 < writeSsiBytes((new String(buffer, 0, index).getBytes("ISO-8859-1")))) {
                result = ProtocolDefs.SSI_STATUS_SUCCESS;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Frames a management payload as four header bytes, the payload and a two-byte checksum over
     * header and payload. Example: a 9-byte payload gives a 15-byte message with length byte 13
     * and the checksum in bytes 13 and 14.
     */
    private int sendMgmtCommand(byte[] retString, boolean waitForResponse, boolean waitForAck) {
        result = -1;

        // Room for the 4 header bytes, the payload and the 2 checksum bytes.
        byte[] msg = new byte[4 + 2 + retString.length];

        msg[0] = 0;
        msg[1] = (byte) ProtocolDefs.SSI_MGMT_COMMAND;
        msg[2] = ProtocolDefs.SOURCE_TO_HOST;
        msg[3] = ProtocolDefs.SOURCE_NONE;

        System.arraycopy(retString, 0, msg, 4, retString.length);
        // The length byte counts header plus payload. Payloads must stay at or below 251 bytes to
        // fit in it, because the cast keeps only the low eight bits.
        msg[0] = (byte) (retString.length + 4);

        int i = 0, crcLength = 0;
        // Masking with 0xFF reads each signed byte as 0 to 255, so the sum matches the one the
        // receiver recomputes.
        while ((i < (msg[0] & 0xFF))) {
            crcLength = crcLength + (msg[i++] & 0xff);
        }
        crcLength = -crcLength;

        // After the loop i equals the length value, so the checksum fills the last two slots.
        msg[i++] = (byte) ((crcLength >> 8) & 0xff);
        msg[i] = (byte) (crcLength & 0xff);

        try {

            if(0<writeSsiBytes(msg)){
                // With waitForAck the caller first blocks on cmdAckLock. With waitForResponse it
                // then blocks on mgmtLock until processMgmtData stores success and notifies, or
                // mgmtTimeout passes with result still -1.
                if(waitForAck) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand command write successful. Wait for Status.");

                    synchronized (cmdAckLock) {
                        try {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                            cmdAckLock.wait(cmdTimeout);
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand Waiting completed");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Without waitForResponse, a successful write alone counts as success.
                if (waitForResponse) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand command write successful. Wait for Results.");
                    synchronized (mgmtLock) {
                        try {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand wait until WAIT_OBJECT_SSI_MGMT_RSP notify");
                            mgmtLock.wait(mgmtTimeout);
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand Waiting completed");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    result = ProtocolDefs.SSI_STATUS_SUCCESS;
            }

        }
        catch(Exception e){
            // Any exception, including one from a null outputStream, is printed and the method
            // returns whatever result holds at that point.
            e.printStackTrace();
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand returning " + result);
        return result;
    }


    /**
     * Same framing as sendMgmtCommand, but the reply wait lasts responseTime milliseconds.
     * Object.wait treats 0 as no timeout, so a responseTime of 0 blocks until a reply is notified;
     * a negative value throws and is caught below.
     */
    private int sendMgmtCommandTimed(byte[] retString, boolean waitForResponse, boolean waitForAck, int responseTime) {
        result = -1;

        byte[] msg = new byte[4 + 2 + retString.length];

        msg[0] = 0;
        msg[1] = (byte) ProtocolDefs.SSI_MGMT_COMMAND;
        msg[2] = ProtocolDefs.SOURCE_TO_HOST;
        msg[3] = ProtocolDefs.SOURCE_NONE;

        System.arraycopy(retString, 0, msg, 4, retString.length);
        msg[0] = (byte) (retString.length + 4);


        int i = 0, crcLength = 0;
        while ((i < (msg[0] & 0xFF))) {
            crcLength = crcLength + (msg[i++] & 0xff);
        }
        crcLength = -crcLength;

        msg[i++] = (byte) ((crcLength >> 8) & 0xff);
        msg[i] = (byte) (crcLength & 0xff);

        try {

        	if(0<writeSsiBytes(msg)){
                if(waitForAck) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand command write successful. Wait for Status.");

                    synchronized (cmdAckLock) {
                        try {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                            cmdAckLock.wait(cmdTimeout);
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand Waiting completed");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (waitForResponse) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand command write successful. Wait for Results.");
                    synchronized (mgmtLock) {
                        try {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand wait " + responseTime + " or until WAIT_OBJECT_SSI_MGMT_RSP notify");
                            mgmtLock.wait(responseTime);
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand Waiting completed");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    result = ProtocolDefs.SSI_STATUS_SUCCESS;

            }

        }
        catch(Exception e){
            e.printStackTrace();
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "mgmtCommand returning " + result);
        return result;
    }

    /**
     * Acknowledges a parameter-barcode frame; the buffer argument is not read.
     */
    private void handleParamBarcode(ReceiveBuffer receiveBuffer) {
        ackParamBarcode();
    }

    /**
     * Sends SSI_SEND_PARAM with one command byte. processMultipacketData sends it with value 1
     * when a packet arrives out of sequence.
     */
    private int sendSsiParam(byte commandId) {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.SSI_SEND_PARAM;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        buffer[index + 4] = (char) commandId;

        index += 5;
        length = index;
        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                result = ProtocolDefs.SSI_STATUS_SUCCESS;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends opcode 0xE7 with a one-byte mask; sendAndReceive passes masks 1, 2 and 4. Success
     * means only that the write completed.
     */
    private int setMaskBits(char mask) {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = 0xE7;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        buffer[index + 4] = mask;

        index += 5;
        length = index;
        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                result = ProtocolDefs.SSI_STATUS_SUCCESS;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counterpart of setMaskBits using opcode 0xE8 with the same one-byte mask framing.
     */
    private int clearMaskBits(char mask) {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = 0xE8;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        buffer[index + 4] = mask;

        index += 5;
        length = index;
        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                result = ProtocolDefs.SSI_STATUS_SUCCESS;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends SOUND_BEEPER with the selector byte passed in. sendAndReceive passes only values 0 to
     * 26, and nothing waits for an acknowledgement.
     */
    private int soundBeeper(char commandId) {
        result = -1;
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.SOUND_BEEPER;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        buffer[index + 4] = commandId;

        index += 5;
        length = index;
        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "soundBeeper command write successful. Wait for Status.");
                result = ProtocolDefs.SSI_STATUS_SUCCESS;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Answers a session-lock request with a SESSION_LOCK_STATUS frame; the write result is not
     * checked.
     */
    private void sendSessionStatus(ReceiveBuffer receiveBuffer) {
        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.SESSION_LOCK_STATUS;
        buffer[index + 2] = ProtocolDefs.SOURCE_NONE;
        // Only the opcode and one source byte follow the length byte, so the length is 3.
        index += 3;
        length = index;
        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {
            writeSsiBytes((new String(buffer,0,index)).getBytes("ISO-8859-1"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * A session-lock end is answered with a heartbeat frame.
     */
    private void handleSessionUnlock(ReceiveBuffer receiveBuffer) {
        sendHeartbeat();
    }

    void setConnectionDirection(int connectionDirection) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "setConnectionDirection to " + connectionDirection);
        this.connectionDirection = connectionDirection;
    }

    /**
     * Sets the static stream used by every instance. It must be set before any command is sent.
     */
    public void setOutputStream(OutputStream outputStream) {
        SsiScanner.outputStream = outputStream;
    }

    public void setMultiPacketMode(boolean isMultipacketMode){
        multiPacketMode = isMultipacketMode;
    }

    /**
     * Dispatches an out-of-band frame on its second byte, with no checksum check; the fresh
     * ReceiveBuffer is only passed along. Opcodes other than the three delta ones are ignored.
     */
    private void processDeltaCommand(byte[] data, int length) {
        ReceiveBuffer receiveBuffer = new ReceiveBuffer();

        char deltaCommand = (char) (data[1] & 0xff);
        switch (deltaCommand) {
            case ProtocolDefs.SSI_PARAM_BARCODE:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processDeltaCommand SSI_PARAM_BARCODE");
                handleParamBarcode(receiveBuffer);
                break;
            case ProtocolDefs.SESSION_LOCK_REQ:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processDeltaCommand SESSION_LOCK_REQ");
                sendSessionStatus(receiveBuffer);
                break;
            case ProtocolDefs.SESSION_LOCK_END:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processDeltaCommand SESSION_LOCK_END");
                handleSessionUnlock(receiveBuffer);
                break;
        }
    }

    /**
     * Entry point for bytes read from the scanner. Frames are parsed one byte at a time, and each
     * frame whose checksum matches goes to processData. Parsing restarts at state 0 on every call,
     * so each call must start at a frame boundary and hold whole frames.
     */
    protected void readDataFromScanner(byte[] data, int length) {
        // A delta opcode in byte 1 sends the whole buffer to the delta path, so frames that follow
        // it in the same buffer are not parsed.
        if (length >= 2 && isDeltaCommand((char) (data[1] & 0xff))) {
            processDeltaCommand(data, length);
        } else {
            parseState = 0;
            ReceiveBuffer receiveBuffer = null;
            int i = 0;
            while (i < length) {
                char datum = (char) (data[i] & 0xff);
                switch (parseState) {
                    case 0:
                        receiveBuffer = new ReceiveBuffer();
                        receiveBuffer.setFrameLength(datum);
                        // Frames shorter than four bytes cannot hold opcode, source and status.
                        // They are either handled as a delta frame or the buffer is abandoned.
                        if (receiveBuffer.getFrameLength() < 4 || receiveBuffer.getFrameLength() > 255) {
                            // A short frame whose next byte is a delta opcode is copied out with
                            // its checksum bytes and processed, the cursor moves past it and
                            // parsing continues in state 0. copyOfRange pads with zeros if the
                            // range runs past the array end.
                            if (receiveBuffer.getFrameLength() >= 2 && (i + 1) <= length && isDeltaCommand((char) (data[i + 1] & 0xff))) {
                                int dataStart = i;
                                int dataEnd = i + receiveBuffer.getFrameLength() + 2;
                                byte[] deltaData = Arrays.copyOfRange(data, dataStart, dataEnd);
                                int dataLength = deltaData.length;
                                processDeltaCommand(deltaData, dataLength);
                                i += receiveBuffer.getFrameLength() + 2;
                                break;
                            } else {
                                // State 7 plus the decrement cancels the loop's increment. The
                                // next pass sees state 7 at the same index and ends the loop.
                                parseState = 7;
                                --i;
                                break;
                            }
                        } else {
                            // received starts at 65536, and every byte up to the end of the data
                            // is subtracted from it. For a valid frame the remainder equals the
                            // 16-bit checksum: bytes 04 D0 04 00 sum to 216, leaving 65320, which
                            // is 0xFF28.
                            receiveBuffer.setReceived(65536);
                            receiveBuffer.setReceived(receiveBuffer.getReceived() - datum);
                            parseState = 1;
                        }
                        break;
                    case 1:
                        receiveBuffer.setOpcode(datum);
                        receiveBuffer.setReceived(receiveBuffer.getReceived() - datum);
                        parseState = 2;
                        break;
                    case 2:
                        receiveBuffer.setSource(datum);
                        parseState = 3;
                        receiveBuffer.setReceived(receiveBuffer.getReceived() - datum);
                        break;
                    case 3:
                        receiveBuffer.setStatus(datum);
                        receiveBuffer.setReceived(receiveBuffer.getReceived() - datum);
                        // A four-byte frame has no data, so parsing goes straight to the checksum.
                        // count tracks the frame bytes consumed and starts after the four header
                        // bytes.
                        if (receiveBuffer.getFrameLength() == 4)
                            parseState = 5;
                        else
                            parseState = 4;
                        receiveBuffer.setCount(4);
                        break;
                    case 4:
                        // Frame byte n lands at data index n-4, so data holds frameLength-4 bytes
                        // with the header excluded.
                        receiveBuffer.getData()[receiveBuffer.getCount() - 4] = datum;
                        receiveBuffer.setCount(receiveBuffer.getCount() + 1);
                        receiveBuffer.setReceived(receiveBuffer.getReceived() - datum);
                        if (receiveBuffer.getCount() == receiveBuffer.getFrameLength())
                            parseState = 5;
                        break;
                    case 5:
                        // A zero is stored after the last data byte before the checksum bytes are
                        // read.
                        receiveBuffer.getData()[receiveBuffer.getCount() - 4] = 0;
                        // High checksum byte; state 6 ORs in the low byte.
                        receiveBuffer.setExpected(datum << 8);
                        parseState = 6;
                        break;
                    case 6:
                        receiveBuffer.setExpected(receiveBuffer.getExpected() | datum);
                        // A frame whose checksum does not match is dropped without any reply.
                        if (receiveBuffer.getExpected() == receiveBuffer.getReceived()) {
                            processData(receiveBuffer);
                        }

                        // More bytes after this checksum start a new frame. Otherwise the loop
                        // ends with the state left at 6.
                        if (length > (i + 1)) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "RECEIVED DATA CONTAINS MORE THAN ONE SSI PACKET");
                            parseState = 0;
                        }
                        break;
                    case 7:
                        // Unparsable data: stop processing this buffer
                        length = 0;
                        break;
                }
                // One increment for every state; branches that skip ahead adjust i before reaching
                // it.
                ++i;
            }
        }
    }

    public boolean isMultiPacketMode() {
        return multiPacketMode;
    }

    int getConnectionDirection() {
        return connectionDirection;
    }

    /**
     * Acknowledges one multipacket frame by sending opcode 't' with the packet number as its only
     * data byte. packetNumber must be in 0 to 255 to become a single byte, and success means only
     * that the write completed.
     */
    public int sendPacketNumber(int packetNumber) {

        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = 't';
        buffer[index + 2] = 0;
        buffer[index + 3] = (char) packetNumber;
        index += 4;

        length = index;
        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {
            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                result =  ProtocolDefs.SSI_STATUS_SUCCESS;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onSessionReset() {

    }

    /**
     * Builds a one-attribute packet with code 5, whose attribute id is 1698, type 'W' and value
     * cmdTimeout, and hands it to setStoreAttributes.
     */
    public void setAttribute1698(){
        ArrayList<Attribute> attributes = new ArrayList<Attribute>();
        Attribute attribute = new Attribute(1698, 'W', cmdTimeout,(byte) 0);
        attributes.add(attribute);
        setStoreAttributes(new Packet((short) 5,attributes));
    }

    /**
     * Sends the host-init frame and waits on cmdAckLock. A CMD_ACK or SSI_SCANNER_INIT reply turns
     * the result into success; no reply within cmdTimeout leaves -1.
     */
    public int sendHostInit(){
        result = -1;

        char[] buffer = new char[257];
        int index = 0;
        int length;

        buffer[index] = 0;
        buffer[index + 1] = ProtocolDefs.SSI_HOST_INIT;
        buffer[index + 2] = ProtocolDefs.SOURCE_TO_HOST;
        buffer[index + 3] = ProtocolDefs.SOURCE_NONE;

        // Four host-init data bytes make the frame 8 bytes long before its checksum.
        buffer[index + 4] = ProtocolDefs.FLAG;
        buffer[index + 5] = ProtocolDefs.VERSION;
        buffer[index + 6] = ProtocolDefs.REVISION;
        buffer[index + 7] = ProtocolDefs.INTERFACE_TYPE_SSI_OVER_BT;
        index += 8;
        length = index;
        buffer[0] = (char) length;

        int CRC = 0;
        for (int i = 0; i < length; i++) {
            CRC = CRC + buffer[i];
        }

        // Adding CRC
        int checksum = -CRC;
        buffer[index++] = (char) ((checksum >> 8) & 0xff);
        buffer[index++] = (char) (checksum & 0xff);
        // Adding CRC End

        try {

            if(0<writeSsiBytes((new String(buffer,0,index).getBytes("ISO-8859-1")))){
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "sendHostInit command write successful. Wait for Status.");

                synchronized (cmdAckLock) {
                    try {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "sendHostInit wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                        cmdAckLock.wait(cmdTimeout);
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "sendHostInit Waiting completed");
                    } catch (InterruptedException e) {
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
     * Maps a packet code to one transport action and reports success only when that action left 1.
     * The local result shadows the static field of the same name.
     */
    @Override
    SdkTypes.ResultCode sendAndReceive(Packet sendpacket, CommandBuffer receivePacket) {

        byte[] commandBytes;
        SdkTypes.ResultCode result = SdkTypes.ResultCode.DCSSDK_RESULT_FAILURE;

        switch ((int) sendpacket.getCode()) {
            // Codes 5, 6, 32, 101, 1, 2 and 4 all take one path: send the packet bytes as a
            // management command and wait for its reply.
            case 5:
            case 6:
            case 32:
            case 101:
                if (1 == sendMgmtCommand(sendpacket.toByteArray(), true, false)) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    // processMgmtData appended the reply before it notified. Resetting after the
                    // copy keeps those bytes out of the next exchange.
                    receivePacket.appendBytes(mgmtBuffer.toByteArray());
                    mgmtBuffer.reset();
                    receivePacket.setCode((short) sendpacket.getCode());
                }
                break;

            case 1:
                if (1 == sendMgmtCommand(sendpacket.toByteArray(), true, false)) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    receivePacket.appendBytes(mgmtBuffer.toByteArray());
                    mgmtBuffer.reset();
                    receivePacket.setCode((short) sendpacket.getCode());
                }
                break;

            case 2:
                commandBytes = sendpacket.toByteArray();
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processInterfaceCommand ATTRIBUTE_GET payload " + Logger.toHexString(commandBytes));

                if (1 == sendMgmtCommand(sendpacket.toByteArray(), true, false)) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    receivePacket.appendBytes(mgmtBuffer.toByteArray());
                    mgmtBuffer.reset();
                    receivePacket.setCode((short) sendpacket.getCode());
                }
                break;

            case 4:
                if (1 == sendMgmtCommand(sendpacket.toByteArray(), true, false)) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    receivePacket.appendBytes(mgmtBuffer.toByteArray());
                    mgmtBuffer.reset();
                    receivePacket.setCode((short) sendpacket.getCode());
                }
                break;

            // Codes 2002 to 2020 each send one fixed command frame, and mgmtBuffer is not touched.
            case 2002:
                if (1 == aimOff()) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2003:
                if (1 == aimOn()) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2013:
                if ((1 == scanDisable())) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2014:
                if ((1 == scanEnable())) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2011:
                if (1 == pullTrigger()) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2012:
                if (1 == releaseTrigger()) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2020:
                if (1 == sendConfigQuery()) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 6000:
                // The first attribute's value must be a String holding an integer. Otherwise
                // ClassCastException or NumberFormatException propagates to the caller.
                int aimId = Integer.parseInt((String) ((Attribute) sendpacket.getList().get(0)).getValue());
                // Values 42 to 48 drive mask bits: 42 and 43 clear and set 1, 46 and 45 clear and
                // set 4, 48 and 47 clear and set 2. 44 matches no case, so nothing is sent and the
                // result stays failure.
                if (aimId >= 42 && aimId <= 48) {
                    switch (aimId) {
                        case 42:
                            if (1 == clearMaskBits((char) 1)) {
                                result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                            }
                            break;

                        case 43:
                            if (1 == setMaskBits((char) 1)) {
                                result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                            }
                            break;

                        case 45:
                            if (1 == setMaskBits((char) 4)) {
                                result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                            }
                            break;

                        case 46:
                            if (1 == clearMaskBits((char) 4)) {
                                result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                            }
                            break;

                        case 47:
                            if (1 == setMaskBits((char) 2)) {
                                result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                            }
                            break;

                        case 48:
                            if (1 == clearMaskBits((char) 2)) {
                                result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                            }
                            break;
                    }
                } else if (aimId >= 0 && aimId <= 26) {
                    // Values 0 to 26 are sent as beeper selectors. Any other value, such as 30 or
                    // -1, goes to sendMgmtSetting.
                    if (1 == soundBeeper((char) aimId)) {
                        result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    }
                } else if (1 == sendMgmtSetting((byte) aimId)) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    // The management reply is discarded, not returned to the caller.
                    mgmtBuffer.reset();
                }
                break;

            case 100:
                commandBytes = sendpacket.toByteArray();
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processInterfaceCommand FLASH_RECORD payload " + Logger.toHexString(commandBytes));
                // The reply wait happens only when the packet reports itself complete, and it
                // lasts getTotal() milliseconds. Without the wait, a successful write alone yields
                // success.
                if (1 == sendMgmtCommandTimed(sendpacket.toByteArray(), sendpacket.isComplete(), false, sendpacket.getTotal())) {
                    result = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    receivePacket.appendBytes(mgmtBuffer.toByteArray());
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processInterfaceCommand FLASH_RECORD response " + Logger.toHexString(receivePacket.toByteArray()));
                    mgmtBuffer.reset();
                    receivePacket.setCode((short) sendpacket.getCode());

                }

            // Code 100 continues into this branch after its own handling. Codes not listed return
            // failure.
            default:
                break;
        }

        return result;
    }

    /**
     * Handles one frame of a numbered multipacket transfer. Packet 0 opens the transfer; later
     * packets must follow in strict sequence. Each accepted DECODE_DATA packet is appended and
     * acknowledged with its number. Once receivedLength reaches totalLength the barcode is queued
     * and the buffer cleared.
     */
    private void processMultipacketData(ReceiveBuffer receiveBuffer) {
        char packetNo = receiveBuffer.getData()[0];
        int payloadLength = 0;
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processMultipacketData: Packet Number =  " + (int) packetNo);

        if (packetNo == 0) {


            // A packet 0 while a number is still recorded discards whatever was buffered.
            if (lastPacketNumber != -1) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "New processMultipacketData session while previous is not terminated");
                barcodeBuffer.reset();
            }

            lastPacketNumber = 0;
            payloadType = receiveBuffer.getData()[1];
            totalLength = 0;
            receivedLength = 0;


            // Big-endian total: data bytes 00 00 01 2C give 300. The data chars are 0 to 255, so
            // the shifts combine them without sign bits.
            totalLength = receiveBuffer.getData()[2] << 24;
            totalLength |= receiveBuffer.getData()[3] << 16;
            totalLength |= receiveBuffer.getData()[4] << 8;
            totalLength |= receiveBuffer.getData()[5];

            // Packet 0 payload is the frame minus 4 header bytes, the packet number, the type byte
            // and 4 length bytes, and in multipacket mode minus 3 more. Example: frameLength 60
            // gives 50, or 47 in multipacket mode.
            if (isMultiPacketMode()) {
                payloadLength = receiveBuffer.getFrameLength() - 4 - 1 - 1 - 4 - 3;
            } else {
                payloadLength = receiveBuffer.getFrameLength() - 4 - 1 - 1 - 4;
            }

            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processMultipacketData: First Packet Payload Type =  " + String.format("%02x", payloadType) + " Size =  " + totalLength);
        } else if (packetNo == lastPacketNumber + 1) {
            // Later packets carry only the packet number before their payload.
            payloadLength = receiveBuffer.getFrameLength() - 4 - 1;
            lastPacketNumber = packetNo;
        } else {
            // Out-of-sequence packet: SSI_SEND_PARAM with 1 is sent and the frame is dropped with
            // no change to the transfer state.
            sendSsiParam((byte) 1);
            return;
        }

        // Transfers of any other payload type are tracked but neither buffered nor acknowledged.
        if (ProtocolDefs.DECODE_DATA == payloadType) {
            try {

                if (isMultiPacketMode()) {
                    barcodeBuffer.write(ExtendedPayloadReader.extractPayload(receiveBuffer, payloadLength, packetNo));
                } else {
                    barcodeBuffer.write(PayloadReader.extractPayload(receiveBuffer, payloadLength, packetNo));
                }

                // In multipacket mode packet 0 is credited with 3 bytes more than were copied.
                if (isMultiPacketMode() && (packetNo == 0)) {
                    receivedLength += payloadLength + 3;
                } else {
                    receivedLength += payloadLength;
                }

                if (packetNo == 0) {
                    // The type comes from packet 0 only and stays in the field until the next
                    // transfer's packet 0.
                    barcodeType = receiveBuffer.getData()[6];
                }

                // Each buffered packet is acknowledged with its number; for packet 0 this is 0.
                sendPacketNumber(lastPacketNumber);
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "Total Received = " + receivedLength + " Current Packet Data Length =  " + payloadLength + " Total Length = " + totalLength);

                // Completion: flags are sent, the joined bytes become one barcode event, and the
                // buffer is cleared for the next transfer.
                if (receivedLength >= totalLength) {
                    sendParamFlags((byte) 1, false, false);
                    byte[] barcodeData = barcodeBuffer.toByteArray();
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processMultipacketData Barcode Data = " + Logger.toHexString(barcodeData) + " Type = " + this.barcodeType);
                    queueBarcodeEvent(barcodeData, barcodeType);
                    barcodeBuffer.reset();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the frameLength-4 data bytes of a management reply into mgmtBuffer, then sets result
     * to success and wakes the waiting sender under mgmtLock. Replies spread over several frames
     * accumulate until the sender resets the buffer.
     */
    private void processMgmtData(ReceiveBuffer receiveBuffer) {
        synchronized (mgmtLock) {
            try {
                int length = receiveBuffer.getFrameLength() - 4;
                byte[] mgmtData = new byte[length];
                char[] tempData = receiveBuffer.getData();
                for (int index = 0; index < mgmtData.length; index++) {
                    // Each char holds a value from 0 to 255, so narrowing to byte keeps the wire
                    // value.
                    mgmtData[index] = (byte) tempData[index];
                }
                mgmtBuffer.write(mgmtData);
                Logger.log(Logger.LogLevel.TYPE_DEBUG, "processMgmtData " + "mgmtData.write ", Logger.toHexString(mgmtData));

            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processMgmtData notify " + "WAIT_OBJECT_SSI_MGMT_RSP");
            result = ProtocolDefs.SSI_STATUS_SUCCESS;
            mgmtLock.notify();
        }
    }

    /**
     * Handles a single-frame or continued decode. With the CONTINUED status bit set, the payload
     * is only appended. Otherwise the payload is appended and the whole buffer becomes one barcode
     * event, unless the frame is marked RETRANSMIT and its bytes equal the previous barcode.
     */
    private void processDecodeData(ReceiveBuffer receiveBuffer) {
        if ((ProtocolDefs.CONTINUED & receiveBuffer.getStatus()) > 0) {
            try {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "ProtocolDefs.DECODE_DATA decode data Continuation enqueue into buffer");
                if(isMultiPacketMode()){
                    barcodeBuffer.write(DataPayloadReader.extractDecodePayload(receiveBuffer));
                }else{
                    barcodeBuffer.write(FramePayloadReader.extractDecodeData(receiveBuffer));
                }
            } catch (IOException e) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "ProtocolDefs.DECODE_DATA Exception occurred. " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            boolean repeat = false;
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "ProtocolDefs.DECODE_DATA Final packet received");
            try {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "ProtocolDefs.DECODE_DATA decode data enqueue into buffer");

                if(isMultiPacketMode()){
                    barcodeBuffer.write(DataPayloadReader.extractDecodePayload(receiveBuffer));
                }else{
                    barcodeBuffer.write(FramePayloadReader.extractDecodeData(receiveBuffer));
                }

            } catch (IOException e) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "ProtocolDefs.DECODE_DATA Exception occurred. " + e.getMessage());
                e.printStackTrace();
            }

            // RETRANSMIT is tested as a status bit, so status 0x01 on a final frame triggers the
            // duplicate check.
            if ((ProtocolDefs.RETRANSMIT & receiveBuffer.getStatus()) > 0) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "ProtocolDefs.DECODE_DATA retransmit");
                if (previousBarcode != null && Arrays.equals(previousBarcode.toByteArray(), barcodeBuffer.toByteArray())) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "ProtocolDefs.DECODE_DATA retransmit and same " + "as previous barcode. Ignore this.");
                    repeat = true;
                }
            }

            if (!repeat) {
                byte[] decodedBarcodeData = barcodeBuffer.toByteArray();
                // The barcode type is read from data byte 0 of the final frame.
                int barcodeType = FramePayloadReader.getPacketNumber(receiveBuffer);
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "ProtocolDefs.DECODE_DATA Barcode Data = " + Logger.toHexString(decodedBarcodeData) + " Type = " + barcodeType);
                queueBarcodeEvent(decodedBarcodeData, barcodeType);
            }

            // The finished buffer is kept for the next duplicate check and a new buffer takes its
            // place, so later appends cannot change previousBarcode.
            previousBarcode = barcodeBuffer;
            barcodeBuffer = new ByteArrayOutputStream();
            // In multipacket mode the final frame is answered with parameter flags. Otherwise
            // every decode frame, continued or final, is answered with a heartbeat below.
            if(isMultiPacketMode()){
                sendParamFlags((byte) 1, false, false);
            }
        }
        if(!isMultiPacketMode()){
            sendHeartbeat();
        }
    }

    /**
     * Routes a checksum-checked frame by opcode. SSI_SCANNER_INIT releases the cmdAckLock waiter
     * exactly as CMD_ACK does, which lets sendHostInit succeed; unlisted opcodes are ignored.
     */
    private void processData(ReceiveBuffer receiveBuffer) {
        int opcode = receiveBuffer.getOpcode();

        switch (opcode) {
            case ProtocolDefs.MULTIPACKET:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processData SSI_MULTIPACKET");
                processMultipacketData(receiveBuffer);
                break;
            case ProtocolDefs.SSI_MGMT_COMMAND:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processData SSI_MGMT_COMMAND");
                processMgmtData(receiveBuffer);
                break;
            case ProtocolDefs.SSI_SCANNER_INIT:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processData SSI_SCANNER_INIT");
                notifyCommandAck();
                break;
            case ProtocolDefs.CMD_ACK:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processData CMD_ACK");
                notifyCommandAck();
                break;
            case ProtocolDefs.CMD_NAK:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processData CMD_NAK");
                notifyCommandNak();
                break;
            case ProtocolDefs.DECODE_DATA:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag2, "processData DECODE_DATA");
                processDecodeData(receiveBuffer);
                break;
            default:
                break;
        }
    }
    /**
     * Extracts a non-extended multipacket payload: from data index 6 in packet 0, after the
     * number, type and length bytes, and from index 1 in later packets.
     */
    private static class PayloadReader {

        public static byte[] extractPayload(ReceiveBuffer receiveBuffer, int length, int packetNo) {
            byte[] payloadData = new byte[length];
            char[] tempData = receiveBuffer.getData();

            for (int i = 0; i < payloadData.length; i++) {
                if (packetNo == 0) {
                    payloadData[i] = (byte) tempData[i + 6];
                } else {
                    payloadData[i] = (byte) tempData[i + 1];
                }
            }
            return payloadData;
        }
    }

    /**
     * Extended variant of the reader above: the packet 0 payload starts at data index 10.
     */
    private static class ExtendedPayloadReader {
        public static byte[] extractPayload(ReceiveBuffer receiveBuffer, int length, int packetNo) {
            byte[] payloadData = new byte[length];
            char[] tempData = receiveBuffer.getData();
            for (int i = 0; i < payloadData.length; i++) {
                if (packetNo == 0) {
                    payloadData[i] = (byte) tempData[i + 10];
                } else {
                    payloadData[i] = (byte) tempData[i + 1];
                }
            }
            return payloadData;
        }
    }

    /**
     * Reads non-extended decode frames. The payload is frameLength-5 bytes starting after data
     * byte 0.
     */
    private static class FramePayloadReader {

        public static byte[] extractDecodeData(ReceiveBuffer receiveBuffer){

            int dataLength = receiveBuffer.getFrameLength() - 4 - 1;
            byte[] decodeData = new byte[dataLength];
            char[] tempData = receiveBuffer.getData();

            // Example: frameLength 12 copies data indices 1 to 7 into a 7-byte array.
            for (int i = 1; i <= decodeData.length; i++) {
                decodeData[i-1] = (byte) tempData[i];
            }

            return decodeData;
        }

        /**
         * Returns data byte 0, which processDecodeData uses as the barcode type.
         */
        public static int getPacketNumber(ReceiveBuffer receiveBuffer){
            char[] tempData = receiveBuffer.getData();
            return tempData[0];
        }
    }

    /**
     * Reads extended decode frames: frameLength-8 bytes from data index 4, or null for frames of 8
     * bytes or fewer.
     */
    private static class DataPayloadReader {

        public static byte[] extractDecodePayload(ReceiveBuffer receiveBuffer){

            if(receiveBuffer.getFrameLength() > 8){
                int dataLength = receiveBuffer.getFrameLength() - 4 - 1  - 3;
                byte [] payloadData = new byte[dataLength];
                char[] tempData = receiveBuffer.getData();

                for (int i = 0; i < payloadData.length; i++) {
                    payloadData[i] = (byte) tempData[i + 4];
                }
                return payloadData;
            } else {
                return null;
            }
        }
    }

}

/**
 * Protocol constants: opcodes, source values, host-init fields and status bit masks. Several
 * opcodes share a value, such as CMD_ACK and HEARTBEAT at 0xD0, CMD_NAK and SSI_SEND_PARAM at
 * 0xD1, and SOUND_BEEPER and ACK_PARAM_BARCODE at 0xE6. Which name applies depends on the
 * direction, and one switch cannot list two equal constants as separate cases.
 */
class ProtocolDefs {
    /**
     * Status codes stored in SsiScanner.result, which uses -1 for no answer.
     */
    public static final byte SSI_STATUS_SUCCESS = 1;
    public static final byte SSI_STATUS_FAILED = 0;
    public static final char SSI_SEND_PARAM = 0xD1;
    public static final char SSI_HOST_INIT = 0x90;
    public static final char SCAN_ENABLE  = 0xE9;
    public static final char SCAN_DISABLE = 0xEA;

    public static final char PULL_TRIGGER     = 0xE4;
    public static final char RELEASE_TRIGGER  = 0xE5;
    public static final char AIM_OFF          = 0xC4;
    public static final char AIM_ON           = 0xC5;

    public static final char SOURCE_NONE      = 0x00;
    public static final char SOURCE_TO_HOST   = 0x04;

    public static final char SSI_SCANNER_INIT = 0x91;
    public static final char SSI_MGMT_COMMAND = 0x80;
    public static final char SSI_PARAM_BARCODE= 0x93;
    public static final char ACK_PARAM_BARCODE= 0xE6;
    public static final char DECODE_DATA      = 0xF3;
    public static final char MULTIPACKET      = 0x73;

    public static final char  SESSION_LOCK_REQ = 0x70;
    public static final char  SESSION_LOCK_STATUS = 0x71;
    public static final char  SESSION_LOCK_END = 0x72;
    public static final char  PARAM_FLAG_TUNNEL= 0x96;
    public static final char  SOUND_BEEPER     = 0xE6;
    public static final char FLAG = 0x00;
    public static final char VERSION = 0x02;
    public static final char REVISION = 0x00;
    public static final char INTERFACE_TYPE_SSI_OVER_BT = 0x05;


    // checksum status  acknowledge
    public static final char CMD_ACK                      = 0xD0;
    public static final char CMD_NAK                      = 0xD1;

    public static final char HEARTBEAT                    = 0xD0;
    /**
     * Bit masks tested against the status byte of a decode frame.
     */
    public static final char CONTINUED 	   = (char)0x0002;
    public static final char RETRANSMIT    = (char)0x0001;
    public static final char CONFIG_QUERY  = (char)0x00CA;

}
