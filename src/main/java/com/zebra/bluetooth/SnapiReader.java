/*
 * Talks to a scanner attached over USB. Commands go out as HID SET_REPORT control transfers, or
 * for some flash records as bulk writes on a vendor-specific interface, and replies come back as
 * 32-byte input reports read by a background thread. open() claims the interfaces and starts that
 * thread through run(), which hands each report to dispatchReport: status replies set the shared
 * status field and wake a sender blocked on statusLock, management replies collect in mgmtBuffer
 * and wake a sender on mgmtLock, and decode packets collect in decodeBuffer until the last one is
 * queued as a barcode event. sendAndReceive turns a Packet code into one of these writes, splits
 * long bodies into 28-byte (HID) or 64-byte (bulk) chunks, and on success copies mgmtBuffer into
 * the caller's CommandBuffer. status, mgmtReplied, both buffers and the log tag are static, so all
 * instances share them; setDevice and setUsbManager must be called before open because enumeration
 * dereferences both.
 */
package com.zebra.bluetooth;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Command methods run on the caller's thread and block on statusLock or mgmtLock, while run() is
 * the reader loop started during enumeration; the two sides meet through controlConnection and the
 * static status, mgmtReplied and buffer fields.
 */
class SnapiReader extends ScannerConnection implements Runnable {
    /**
     * Result of the command in flight: each send resets it to -1, a write failure sets -2, and
     * handleStatus on the reader thread overwrites it with byte 2 of the status report. Senders
     * return it after their wait, and callers treat only 1 as success. Being static, one value is
     * shared by every instance.
     */
    private static int status;

    private String address;
    private String guid;
    private String devicePath;
    private String deviceId;
    /**
     * HID interface found during enumeration; if the device has several, the last one in interface
     * order is kept.
     */
    private UsbInterface hidInterface;
    /**
     * IN endpoint of the HID interface that run() reads every input report from; it stays null if
     * that interface has no IN endpoint, and UsbRequest.initialize then fails and the reader
     * exits.
     */
    private UsbEndpoint inEndpoint;
    /**
     * Non-IN endpoint of the vendor interface; writeBulk sends flash chunks through it.
     */
    private UsbEndpoint outEndpoint;
    /**
     * Connection on which the HID interface was claimed; it carries every outgoing control
     * transfer and every requestWait of the reader loop.
     */
    private UsbDeviceConnection controlConnection;
    private UsbInterface vendorInterface;
    private UsbEndpoint bulkInEndpoint;
    /**
     * Second, separate connection opened for the vendor interface; writeBulk returns -1 while it
     * is null.
     */
    private UsbDeviceConnection bulkConnection;
    /**
     * Static, so each constructor overwrites it with the simple class name for all instances.
     */
    private static String logTag3;
    private UsbDevice device;
    private UsbManager usbManager;
    /**
     * Replaced by a new UsbRequest on every pass of the reader loop.
     */
    private UsbRequest request;
    /**
     * True only after the vendor interface has been claimed; sendAndReceive checks it before
     * sending flash records over bulk.
     */
    private boolean bulkEnabled;
    private int vendorId;
    private int productId;

    /**
     * Must be set before open(), because enumeration calls methods on the device directly.
     */
    protected void setDevice(UsbDevice device) {
        this.device = device;
    }

    /**
     * Must be set before open(); enumeration opens both connections through it.
     */
    protected void setUsbManager(UsbManager manager) {
        this.usbManager = manager;
    }

    public void setBulkEnabled(boolean bulkEnabled) {
        this.bulkEnabled = bulkEnabled;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isBulkEnabled() {
        return bulkEnabled;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * The USB device path (UsbDevice.getDeviceName()), or an aux scanner's name. ScannerManager
     * tells USB scanners apart by it.
     */
    void setDevicePath(String devicePath) {
        this.devicePath = devicePath;
    }

    String getDevicePath() {
        return devicePath;
    }

    /**
     * initDeviceId runs right after updateAssetInfo, which has put the model (attribute 533) into
     * the name and the serial number (attribute 534) into serialNumber.
     */
    String getProduct() {
        return getName();
    }

    String getId() {
        return getSerialNumber();
    }

    /**
     * Written by initDeviceId as the first six characters of the product name, a colon and the
     * serial.
     */
    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Tests the barcode bit of the event mask: a mask holding that bit among others gives true, a
     * mask of 0 gives false, and the decode handlers then drop the barcode.
     */
    boolean isBarcodeEventEnabled() {
        return (getEventMask() & SdkTypes.EventType.DCSSDK_EVENT_BARCODE.value) == SdkTypes.EventType.DCSSDK_EVENT_BARCODE.value;
    }

    /**
     * First byte of each input report; dispatchReport picks the handler by it. 0x21 status replies
     * are not acknowledged, the other four kinds are.
     */
    private final byte reportInStatus = (byte) 0x21;
    private final byte reportInDecodeData = (byte) 0x22;
    private final byte reportInLargeDecodeData = (byte) 0x26;
    private final byte reportInNotification = (byte) 0x24;
    private final byte reportInMgmt = (byte) 0x27;
    private final byte statusReportId = (byte) 0x01;
    /**
     * Aim, scan and trigger commands are two-byte output reports of this report ID followed by a
     * state byte.
     */
    private final byte aimControlReportId = (byte) 0x02;
    private final byte scanControlReportId = (byte) 0x06;
    private final byte triggerControlReportId = (byte) 0x0a;
    private final byte attributeSetOpcode = (byte) 0x04;
    /**
     * First byte of every 32-byte management output report built by sendMgmtReport.
     */
    private final byte mgmtReportId = (byte) 0x0d;
    /**
     * A flash record goes over bulk only when byte 4 of its body equals this value.
     */
    private final byte scannerNumber = (byte) 0x05;
    /**
     * Status byte put into the acknowledgement that dispatchReport sends for each data report.
     */
    private final byte statusSuccess = (byte) 0x01;
    /**
     * Senders hold this from before their write until wait() releases it; handleStatus must take
     * it to notify, so the notify cannot fire before the sender is waiting.
     */
    private static final Object statusLock = new Object();
    /**
     * Guards mgmtReplied and carries the notify from handleMgmtData to a sender waiting for a
     * management reply.
     */
    private static final Object mgmtLock = new Object();
    /**
     * Set under mgmtLock once a whole management reply is in, so a command that comes to wait for
     * it later does not wait.
     */
    private static boolean mgmtReplied;
    /**
     * After this many milliseconds the status wait returns on its own; status is then still -1, so
     * the caller sees failure.
     */
    private final int statusTimeoutMs = 5000;
    /**
     * Limit on the wait for a management reply once status came back as 1.
     */
    private final int dataTimeoutMs = 5000;
    /**
     * Set when a write transfers nothing or returns an error.
     */
    private final int statusFailure = -2;
    private final int statusError = -1;
    /**
     * Value a status report must carry for a command to count as successful; callers compare
     * results with 1.
     */
    private final int statusOk = 1;
    private final int statusUnknown = 2;
    private final int statusBusy = 3;
    private final int statusInvalid = 4;
    private final int deviceCode = 6630;
    private final byte aimOff = 0;
    private final byte aimOn = 1;
    private final byte triggerPull = 1;
    private final byte triggerRelease = 0;
    private final byte scanDisable = 0;
    private final byte scanEnable = 1;
    private final byte scanAltMode = 2;

    /**
     * Collects decode payloads across packets until the last one arrives; reset after each
     * complete barcode. Each constructor replaces it, dropping any partial barcode.
     */
    private static ByteArrayOutputStream decodeBuffer;
    /**
     * Collects a management reply across continuation frames. sendAndReceive drains and resets it
     * after a successful command, and handleMgmtData resets it after queueing an unsolicited reply
     * as an event.
     */
    private static ByteArrayOutputStream mgmtBuffer;

    /**
     * Splits a raw 32-byte input report into its report ID (byte 0) and the 31 bytes after it.
     */
    private static class ReportFrame {
        static byte getReportId(byte[] frame) {
            return frame[0];
        }

        static byte[] getPayload(byte[] frame) {
            return Arrays.copyOfRange(frame, 1, frame.length);
        }
    }

    /**
     * Reads a decode payload with the report ID already stripped: byte 0 total packets, byte 1
     * zero-based packet index, byte 2 data length, byte 3 barcode type, byte 4 skipped, data from
     * byte 5. For {2, 0, 26, ...} this is packet 1 of 2 carrying 26 bytes.
     */
    private static class DecodeFrame {
        static byte getTotalPackets(byte[] frame) {
            return frame[0];
        }

        static byte getPacketIndex(byte[] frame) {
            return frame[1];
        }

        static byte getPayloadLength(byte[] frame) {
            return frame[2];
        }

        static short getBarcodeType(byte[] frame) {
            // Only byte 3 is read, and the cast sign-extends it, so a type byte of 0x80 comes back
            // as -128.
            return (short) frame[3];
        }

        static byte[] getPayload(byte[] frame) {
            // Copies bytes 5 up to 5 + length, so a length of 10 yields indices 5 to 14; if that
            // runs past the frame end, copyOfRange pads the result with zeros.
            return Arrays.copyOfRange(frame, 5, getPayloadLength(frame) + 5);
        }
    }

    /**
     * Like DecodeFrame but with 16-bit little-endian counts and type: bytes 0-1 total, 2-3 index,
     * 4 length, 5-6 type, data from byte 7. For example, frame[0] = 0x2C and frame[1] = 0x01 give
     * 0x012C = 300 packets.
     */
    private static class LargeDecodeFrame {
        static int getTotalPackets(byte[] frame) {
            return ((frame[1] & 0xFF) << 8) | (frame[0] & 0xFF);
        }

        static int getPacketIndex(byte[] frame) {
            return ((frame[3] & 0xFF) << 8) | (frame[2] & 0xFF);
        }

        static byte getPayloadLength(byte[] frame) {
            return frame[4];
        }

        static int getBarcodeType(byte[] frame) {
            return ((frame[6] & 0xFF) << 8) | (frame[5] & 0xFF);
        }

        static byte[] getPayload(byte[] frame) {
            return Arrays.copyOfRange(frame, 7, getPayloadLength(frame) + 7);
        }
    }

    /**
     * Reads a management payload: byte 0 equal to 16 marks a frame with more to follow, byte 1 is
     * the data length, and data starts at byte 2. {16, 29, ...} carries 29 bytes and expects
     * another frame.
     */
    private static class MgmtFrame {
        static boolean isContinuation(byte[] frame) {
            return (frame[0] == 16);
        }

        static byte[] getPayload(byte[] frame) {
            return Arrays.copyOfRange(frame, 2, frame[1] + 2);
        }
    }

    /**
     * Replaces the static buffers and log tag, so any partial decode or management data gathered
     * through another instance is lost.
     */
    public SnapiReader(Context context) {
        super(context);
        logTag3 = getClass().getSimpleName();
        decodeBuffer = new ByteArrayOutputStream();
        mgmtBuffer = new ByteArrayOutputStream();
    }

    /**
     * Takes over only the other reader's control connection; the device, manager, endpoints and
     * bulk connection are not carried across and stay unset until set or enumerated.
     */
    public SnapiReader(Context context, SnapiReader snapiReader) {
        super(context);
        logTag3 = getClass().getSimpleName();
        decodeBuffer = new ByteArrayOutputStream();
        mgmtBuffer = new ByteArrayOutputStream();
        controlConnection = snapiReader.controlConnection;
    }

    public void requestTunnelBreakdown() {

    }

    /**
     * Sends a single management frame with the first-packet flag, then waits for both the status
     * and the reply, returning the status (1 on success). Used for packet code 6000.
     */
    private int sendSimpleCommand(byte attributeIdSerial) {
        // Fixed nine-byte management body in which only index 7 varies; it takes the attribute
        // byte passed in.
        byte[] value = new byte[] {
                (byte) 0x00,
                (byte) 0x09,
                (byte) 0x05,
                (byte) 0x00,
                (byte) 0x17,
                (byte) 0x70,
                (byte) 0x58,
                attributeIdSerial,
                (byte) 0x00
        };

        return sendMgmtReport(value, true, false, true);
    }

    /**
     * Acknowledges an input report by writing {0x01, reportId, status, 0}. It runs on the reader
     * thread and does not wait for anything, and callers ignore its result.
     */
    private int sendCommandPair(byte reportId, byte reportStatus) {
        byte[] value = new byte[] {
                (byte) 0x01,
                reportId,
                reportStatus,
                (byte) 0x00
        };
        return writeControl(value);
    }

    /**
     * Sends an HID SET_REPORT class request to interface 0: request type 0x21 is host-to-device,
     * class and interface, request 0x09 is SET_REPORT, and value 0x0201 names output report ID 1.
     * A timeout of 0 means no timeout. It returns the byte count or a negative error, and -1 when
     * there is no connection; callers count only a result above 0 as written.
     */
    private int writeControl(byte[] value)
    {
        int result = -1;
        if (controlConnection != null) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "writeData " + Logger.toHexString(value));
            result = controlConnection.controlTransfer(0x21, 0x09, 0x0201, 0, value, value.length, 0);
        }
        return result;
    }

    /**
     * Builds the device ID from the first six characters of the product name, a colon and the
     * serial: a name "ABCDEFGH" with serial "S1" gives "ABCDEF:S1". A null name or serial, or a
     * name of six characters or fewer, leaves the ID unchanged.
     */
    public void initDeviceId() {
        String product = getProduct();
        String id = getId();

        if ((product != null) && (id != null)) {
            if (product.length() > 6) {
                String devId = product.substring(0, 6) + ":";
                setDeviceId(devId + id);
            }
        }
    }

    /**
     * Writes one flash chunk over bulk and returns 1 as soon as the write moves any bytes, or -2
     * otherwise, without waiting for a status report. Taking statusLock keeps the write from
     * overlapping a control command that is between its write and its wait.
     */
    private int sendBulkCommand(byte[] data, boolean isLastData)
    {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReportBulk started.");
        status = -1;

        synchronized (statusLock) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReportBulk write command in bulk channel");
            if (writeBulk(data) > 0)  // if command write successful then
            {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReportBulk command write successful in Bulk channel.");
                status = statusOk;
            }
            else
            {
                status = statusFailure;
            }
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReportBulk returning " + status);
        return status;
    }

    /**
     * Wraps up to 28 body bytes in a 32-byte frame {0x0D, flags, 0, length, body, zero padding},
     * writes it, waits for the status, and when the last argument is true also waits for the
     * management reply. Flags: first and last give 0xC0, first only 0x40, last only 0x80, neither
     * 0x00; a 10-byte body sent as first-only becomes {0x0D, 0x40, 0, 10, ...}.
     */
    private int sendMgmtReport(byte[] data, boolean isFirstData, boolean isLastData, boolean isLaslPacketAfterMaxPayloadSize)
    {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReport started.");
        status = -1;
        synchronized (mgmtLock) {
            // Cleared before writing, so a reply left over from an earlier command cannot satisfy
            // this command's wait.
            mgmtReplied = false;
        }

        byte[] value = new byte[32];

        value[0] = mgmtReportId;

        if (isFirstData && isLastData) {
            value[1] = (byte) 0xC0;
        } else if (isFirstData) {
            value[1] = (byte) 0x40;
        } else if (isLastData) {
            value[1] = (byte) 0x80;
        } else {
            value[1] = (byte) 0x00;
        }

        value[2] = (byte) 0x00;
        // The body length fits in one byte only because callers pass at most 28 bytes.
        value[3] = (byte) data.length;

        // A body longer than 28 bytes would overrun the 32-byte frame, and arraycopy would throw
        // IndexOutOfBoundsException.
        System.arraycopy(data, 0, value, 4, data.length);

        synchronized (statusLock) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReport write command in hid channel");
            if (writeControl(value) > 0)  // if command write successful then
            {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReport command write successful. Wait for Status.");
                try {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReport wait until IN_STATUS notify");
                    // Returns on the status notify or after 5000 ms; status then holds the
                    // device's status byte, or -1 if nothing came.
                    statusLock.wait(statusTimeoutMs);
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReport Waiting completed");

                    // Intermediate chunks pass false here, so only a frame that expects a reply
                    // waits for management data.
                    if ((status == statusOk) && (isLaslPacketAfterMaxPayloadSize == true)) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReport STATUS is  SNAPI_STATUS_SUCCESS. Wait for output data");
                        // notify wakes only a thread that is already waiting: a reply that
                        // arrived before this wait began has set mgmtReplied instead.
                        synchronized (mgmtLock) {
                            try {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReport wait until IN_MGMT_DATA notify");
                                if (!mgmtReplied) {
                                    // A timeout here leaves status at 1, so the method returns
                                    // success with whatever mgmtBuffer holds at that moment.
                                    mgmtLock.wait(dataTimeoutMs);
                                }
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReport Waiting completed. Data received");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and status is returned as it stands.
                    e.printStackTrace();
                }
            }
            else
            {
                status = statusFailure;
            }
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "mgmtOutputReport returning " + status);
        // 1 means success, -2 a failed write, -1 no status before the timeout; any other value is
        // the status byte the device sent.
        return status;
    }

    /**
     * Writes {0x02, state} and waits up to 5000 ms for the status report, returning status as
     * sendMgmtReport does, but never waits for management data.
     */
    private int sendAimControl(byte state)
    {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "aimControlOutputReport started.");
        status = -1;

        byte[] data = {aimControlReportId,state};

        synchronized (statusLock) {
            if (writeControl(data) > 0)  // if command write successful then
            {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "aimControlOutputReport command write successful. Wait for Status.");
                try {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "aimControlOutputReport wait until IN_STATUS notify");
                    statusLock.wait(statusTimeoutMs);
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "aimControlOutputReport Waiting completed");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                status = statusFailure;
            }
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "aimControlOutputReport returning " + status);
        return status;
    }

    /**
     * Same pattern as sendAimControl with report ID 0x0a; the state is 1 to pull and 0 to release.
     */
    private int sendTriggerControl(byte state)
    {

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "triggerControlOutputReport started.");
        status = -1;

        byte[] data = {triggerControlReportId,state};

        synchronized (statusLock) {
            if (writeControl(data) > 0)  // if command write successful then
            {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "triggerControlOutputReport command write successful. Wait for Status.");
                try {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "triggerControlOutputReport wait until IN_STATUS notify");
                    statusLock.wait(statusTimeoutMs);
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "triggerControlOutputReport Waiting completed");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                status = statusFailure;
            }
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "triggerControlOutputReport returning " + status);
        return status;
    }

    /**
     * Same pattern with report ID 0x06; sendAndReceive passes 1 to enable and 0 to disable.
     */
    private int sendScanControl(byte state)
    {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "scanControlOutputReport started.");
        status = -1;

        byte[] data = {scanControlReportId,state};

        synchronized (statusLock) {
            if (writeControl(data) > 0)  // if command write successful then
            {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "scanControlOutputReport command write successful. Wait for Status.");
                try {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "scanControlOutputReport wait until IN_STATUS notify");
                    statusLock.wait(statusTimeoutMs);
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "scanControlOutputReport Waiting completed");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                status = statusFailure;
            }
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "scanControlOutputReport returning " + status);
        return status;
    }

    /**
     * Bulk transfer out of the vendor interface with no timeout (0). It returns the byte count or
     * a negative error, and -1 when no bulk connection was claimed.
     */
    private int writeBulk(byte[] value)
    {
        int result = -1;
        if (bulkConnection != null) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "writeDataBulk " + Logger.toHexString(value));
            result = bulkConnection.bulkTransfer(outEndpoint, value, value.length, 0);
        }
        return result;
    }

    /**
     * Runs on the reader thread with the whole 32-byte report. Data reports are acknowledged
     * before they are handled; status reports are not. handleStatus and handleNotification get the
     * full frame, the other handlers get it without the report ID. Unknown IDs are dropped.
     */
    private void dispatchReport(byte[] data)
    {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processData started report ID = " + ReportFrame.getReportId(data));

        switch (ReportFrame.getReportId(data)) {
            case reportInStatus:
                handleStatus(data);
                break;

            case reportInDecodeData:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processData send STATUS_SUCCESS for  REPORT_IN_DECODE_DATA");
                sendCommandPair(reportInDecodeData, statusSuccess);
                handleDecodeData(ReportFrame.getPayload(data));
                break;

            case reportInLargeDecodeData:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processData send STATUS_SUCCESS for  REPORT_IN_LARGE_DECODE_DATA");
                sendCommandPair(reportInLargeDecodeData, statusSuccess);
                handleLargeDecodeData(ReportFrame.getPayload(data));
                break;

            case reportInNotification:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processData send STATUS_SUCCESS for  REPORT_IN_NOTIFICATION");
                sendCommandPair(reportInNotification, statusSuccess);
                handleNotification(data);
                break;

            case reportInMgmt:
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processData send STATUS_SUCCESS for  REPORT_IN_MGMT");
                sendCommandPair(reportInMgmt, statusSuccess);
                handleMgmtData(ReportFrame.getPayload(data));
                break;

            default:
                break;
        }
    }

    /**
     * Stores byte 2 as the command status before taking the lock, then wakes one sender waiting on
     * statusLock. {0x21, x, 0x01} makes the waiting command return 1.
     */
    private void handleStatus(byte[] data) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processStatus started");

        byte status_code = data[1];
        status = data[2];

        synchronized (statusLock) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processStatus notify IN_STATUS");
            statusLock.notify();
        }
    }

    /**
     * Appends each packet's data to decodeBuffer in arrival order and checks the index only to see
     * whether this is the last packet. With 2 packets, index 0 gives packet_no 1 and nothing
     * happens; index 1 gives 2, which matches, so the joined data is queued with the type from
     * that last frame and the buffer is reset.
     */
    private void handleDecodeData(byte[] data) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processDecodeData started");

        byte number_of_packets;
        byte packet_no;
        short symbology;
        byte[] final_buffer;

        try {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processDecodeData decode data enqueue into buffer");
            decodeBuffer.write(DecodeFrame.getPayload(data));    // write data into buffer
        } catch (IOException e) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processDecodeData Exception occurred. " + e.getMessage());
            e.printStackTrace();
        }

        number_of_packets = DecodeFrame.getTotalPackets(data);
        packet_no = DecodeFrame.getPacketIndex(data);
        // The index is zero-based, so adding 1 makes the last packet's number equal the total.
        packet_no++;

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processDecodeData packets " + packet_no + " received out of " + number_of_packets);

        if (packet_no == number_of_packets) {
            final_buffer = decodeBuffer.toByteArray();
            symbology = DecodeFrame.getBarcodeType(data);
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processDecodeData Barcode Data = " + Logger.toHexString(final_buffer) + " Type = " + symbology);
            if (isBarcodeEventEnabled()) {
                queueBarcodeEvent(final_buffer, symbology);
            }
            // Reset even when barcode events are off, so the next barcode starts empty.
            decodeBuffer.reset();
        }
    }

    /**
     * Same assembly as handleDecodeData with 16-bit counts: total 0x0003 and index 0x0002 give
     * packet_no 3, which completes the barcode.
     */
    private void handleLargeDecodeData(byte[] data) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processLargeDecodeData started");

        int number_of_packets;
        int packet_no;
        int symbology;
        byte[] final_buffer;

        try {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processLargeDecodeData decode data enqueue into buffer");
            decodeBuffer.write(LargeDecodeFrame.getPayload(data));    // write data into buffer
        } catch (IOException e) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processLargeDecodeData Exception occurred. " + e.getMessage());
            e.printStackTrace();
        }

        number_of_packets = LargeDecodeFrame.getTotalPackets(data);
        packet_no = LargeDecodeFrame.getPacketIndex(data);
        packet_no++;

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processLargeDecodeData packets " + packet_no + " received out of " + number_of_packets);

        if (packet_no ==  number_of_packets) {
            final_buffer = decodeBuffer.toByteArray();
            symbology = LargeDecodeFrame.getBarcodeType(data);
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processLargeDecodeData Barcode Data = " + Logger.toHexString(final_buffer) + " Type = " + symbology);
            if (isBarcodeEventEnabled()) {
                queueBarcodeEvent(final_buffer, symbology);
            }
            decodeBuffer.reset();
        }
    }

    private void handleNotification(byte[] data) {
    }

    /**
     * Appends each frame's data to mgmtBuffer. On a final frame, a reply whose
     * FrameHeaderBasic.readStatus value is 48 is queued as an event and cleared. Any other reply
     * is left in the buffer for the waiting command, and mgmtReplied is set and the sender
     * notified.
     */
    private void handleMgmtData(byte[] data) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processMgmtData started for " + Logger.toHexString(data));

        try {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processMgmtData writing " + Logger.toHexString(MgmtFrame.getPayload(data)));
            mgmtBuffer.write(MgmtFrame.getPayload(data));    // write data into buffer
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processMgmtData mgmt data enqueue into buffer. Buffer = " + Logger.toHexString(mgmtBuffer.toByteArray()));
         } catch (IOException e) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processMgmtData Exception occurred. " + e.getMessage());
            e.printStackTrace();
        }

        if (MgmtFrame.isContinuation(data) == false) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processMgmtData continuation over buffer = " + Logger.toHexString(mgmtBuffer.toByteArray()));
            // Decides whether the finished reply goes out as an event or back to the command
            // waiting in sendAndReceive.
            if (48 == FrameHeaderBasic.readStatus(mgmtBuffer.toByteArray())) {
                queueRsmEvent(mgmtBuffer.toByteArray());
                mgmtBuffer.reset();
            }
            else {
                synchronized (mgmtLock) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processMgmtData notify IN_MGMT_DATA");
                    // Set before notify, so a sender that reaches its mgmtLock block after this
                    // point sees it and does not wait.
                    mgmtReplied = true;
                    mgmtLock.notify();
                }
            }
        }
    }

    /**
     * Nothing past enumerateEndpointsAndStartReading runs unless it reports success. By then the
     * reader thread is started, and the status waits in this class depend on it.
     */
    public boolean open(ScannerManager manager) {

        // Claims the interfaces and starts the reader thread; the setup calls below send commands,
        // so they run only when this succeeds.
        boolean result = enumerateEndpointsAndStartReading();

        if (result == true) {
            sendOp32();
            updateAssetInfo();
            initDeviceId();
            setTunnelAddress("1");
            setScannerManager(manager);
            enumerateAuxScanners(this);
            configureAuxScanners();
            setTunnelEnabled(true);
        }

        return result;
    }

    @Override
    public void onSessionReset(){
        requestTunnelBreakdown();
    }

    /**
     * Claims the HID interface on one connection and starts the reader, then claims the vendor
     * interface on a second connection. It returns true when the vendor interface is claimed;
     * otherwise it returns whether the HID part succeeded.
     */
    protected boolean enumerateEndpointsAndStartReading() {

        boolean resultHIDEndPoints = false;

        try {
            Logger.log(Logger.LogLevel.TYPE_DEBUG,  logTag3,"enumerateEndPointsAndStartReading() Started for " + device.getDeviceName());
            int interfaceCount = device.getInterfaceCount();
            Logger.log(Logger.LogLevel.TYPE_DEBUG,  logTag3,"enumerateEndPointsAndStartReading() " + device.getDeviceName() + " has " + interfaceCount + " interfaces");
            // The loop assigns rather than adds, so with several HID or vendor interfaces the last
            // one found is kept.
            hidInterface = null;
            for (int interfaceNumber = 0; interfaceNumber < interfaceCount; interfaceNumber++) {
                UsbInterface usbInterface = device.getInterface(interfaceNumber);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3,"enumerateEndPointsAndStartReading() USB_CLASS_HID interface found");
                    hidInterface = usbInterface;
                }
                // bulkEnabled is rewritten on every pass; the vendor interface's claim below
                // then decides it.
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC)
                {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3,"enumerateEndPointsAndStartReading() USB_CLASS_VENDOR_SPEC interface found");
                    vendorInterface = usbInterface;
                    setBulkEnabled(true);
                }
                else
                {
                    setBulkEnabled(false);
                }
            }
            if (hidInterface != null) {
                // As with interfaces, the last IN endpoint in order wins; OUT endpoints on the HID
                // interface are only logged.
                inEndpoint = null;
                Logger.log(Logger.LogLevel.TYPE_DEBUG,  logTag3,"enumerateEndPointsAndStartReading() USB_CLASS_HID interface has " + hidInterface.getEndpointCount() + " endpoints");
                for (int endpointNumber = 0; endpointNumber < hidInterface.getEndpointCount(); endpointNumber++) {
                    if (hidInterface.getEndpoint(endpointNumber).getDirection() == UsbConstants.USB_DIR_IN) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3,"enumerateEndPointsAndStartReading() Endpoint " + endpointNumber + " direction is USB_DIR_IN");
                        inEndpoint = hidInterface.getEndpoint(endpointNumber);
                    }
                    else
                    {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3,"enumerateEndPointsAndStartReading() Endpoint " + endpointNumber + " direction is " + hidInterface.getEndpoint(endpointNumber).getDirection());
                    }
                }
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() open IN UsbDeviceConnection for " + device.getDeviceName());
                // openDevice returns null when the device cannot be opened, for example without
                // USB permission.
                UsbDeviceConnection connection = usbManager.openDevice(device);
                if (connection != null) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() UsbDeviceConnection for " + device.getDeviceName() + " opened. Claim HID interface");
                    // Passing true lets Android detach a kernel driver that holds the interface.
                    if (connection.claimInterface(hidInterface, true)) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() HID interface of " + device.getDeviceName() + " claimed");
                        controlConnection = connection;
                        // The serial comes from the USB device descriptor of this connection.
                        setSerialNumber(controlConnection.getSerial());
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() GUID of this device is " + getGuid());

                        // Started only after controlConnection is assigned, since run() reads
                        // through it from its first pass.
                        Thread SnapiReader = new Thread(this);
                        SnapiReader.start();
                        resultHIDEndPoints = true;

                    } else {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() Unable to open claim HID interface for " + device.getDeviceName());
                    }
                } else {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() Unable to open UsbDeviceConnection for " + device.getDeviceName());
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // An exception in the HID part ends enumeration at once with false, and the vendor
            // interface is not tried.
            return false;
        }

        try {
            if (vendorInterface != null) {
                // IN endpoints of the vendor interface go to bulkInEndpoint and all others to
                // outEndpoint; the last of each kind wins.
                bulkInEndpoint = null;
                Logger.log(Logger.LogLevel.TYPE_DEBUG,  logTag3,"enumerateEndPointsAndStartReading() USB_CLASS_VENDOR_SPEC interface has " + vendorInterface.getEndpointCount() + " endpoints");
                for (int endpointNumber = 0; endpointNumber < vendorInterface.getEndpointCount(); endpointNumber++) {
                    if (vendorInterface.getEndpoint(endpointNumber).getDirection() == UsbConstants.USB_DIR_IN) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3,"enumerateEndPointsAndStartReading() Endpoint " + endpointNumber + " direction is USB_DIR_IN");
                        bulkInEndpoint = vendorInterface.getEndpoint(endpointNumber);
                    }
                    else{
                        outEndpoint =  vendorInterface.getEndpoint(endpointNumber);
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3,"enumerateEndPointsAndStartReading() Endpoint " + endpointNumber + " direction is " + vendorInterface.getEndpoint(endpointNumber).getDirection());
                    }
                }

                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() open IN UsbDeviceConnection for " + device.getDeviceName());
                UsbDeviceConnection connection = usbManager.openDevice(device);
                if (connection != null) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() UsbDeviceConnection for " + device.getDeviceName() + " opened. Claim HID interface");
                    if (connection.claimInterface(vendorInterface, true)) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() HID interface of " + device.getDeviceName() + " claimed");
                        bulkConnection = connection;
                        setBulkEnabled(true);
                        // Overwrites the serial with the one read through the bulk connection.
                        setSerialNumber(bulkConnection.getSerial());
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() GUID of this device is " + getGuid());
                        // a claimed bulk interface counts as success on its own
                        return true;
                    } else {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() Unable to open claim Bulk interface for " + device.getDeviceName());
                    }
                } else {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "enumerateEndPointsAndStartReading() Unable to open UsbDeviceConnection for " + device.getDeviceName());
                }
            }
        } catch (Exception e)
        {
            // Exceptions in the bulk part are only printed, and the HID result decides the return
            // value.
            e.printStackTrace();
        }

        // Reached only when no vendor interface was claimed, so bulk stays off.
        setBulkEnabled(false);
        return resultHIDEndPoints;
    }

    @Override
    SdkTypes.ResultCode sendAndReceive(Packet packet, CommandBuffer commandBuffer) {
        boolean commandResult = false;
        SdkTypes.ResultCode resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_FAILURE;

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand started for " + getName());

        switch (packet.getCode()) {
            // Codes 2014 and 2013 enable and disable scanning, 2003 and 2002 turn aim on and off,
            // and 2011 and 2012 pull and release the trigger; each sends one two-byte report and
            // reads no reply.
            case 2014:
                commandResult = sendScanControl(scanEnable) == 1;
                if (commandResult) {
                    resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2013:
                commandResult = sendScanControl(scanDisable) == 1;
                if (commandResult) {
                    resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
               break;

            case 2003:
                commandResult = sendAimControl(aimOn) == 1;
                if (commandResult) {
                    resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2002:
                commandResult = sendAimControl(aimOff) == 1;
                if (commandResult) {
                    resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2011:
                commandResult = sendTriggerControl(triggerPull) == 1;
                if (commandResult) {
                    resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2012:
                commandResult = sendTriggerControl(triggerRelease) == 1;
                if (commandResult) {
                    resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            case 2020:
                // Answered as unsupported without touching the device.
                resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_OPCODE_NOT_SUPPORTED;
                break;

            case 6000:
                // The first attribute's value string is parsed as a decimal int and cut to its low
                // byte, so "534" (0x216) becomes 0x16 = 22. A non-numeric string throws
                // NumberFormatException out of this method.
                commandResult = sendSimpleCommand((byte) Integer.parseInt((String) ((Attribute) packet.getList().get(0)).getValue())) == 1;
                if (commandResult) {
                    resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                }
                break;

            // Bodies over 28 bytes go out in ceil(length/28) chunks. For 70 bytes: 2 full chunks
            // plus 14 bytes, so 3 chunks. Bytes 0-27 go with flags 0xC0, 28-55 with 0x80, and
            // 56-69 with 0x00; only the last chunk waits for the reply. success keeps only the
            // latest chunk's result, and the loop does not stop when a chunk fails.
            case 5:
            case 6:
                boolean success = false;
                byte[] payload = packet.toByteArray();
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_SET payload " + Logger.toHexString(payload));
                if (payload.length > 28) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_GET payload length is " + payload.length);
                    int numberOfPacketsRequired = payload.length / 28;
                    if ((payload.length % 28) != 0) {
                        numberOfPacketsRequired++;
                    }

                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_SET num of packets required is " + numberOfPacketsRequired);
                    int startPosition = 0;
                    for (int packet_counter = 0; packet_counter < numberOfPacketsRequired; packet_counter++) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_SET packet # " + (packet_counter + 1) + " started");

                        if (packet_counter == 0) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_SET Sending First Packet");
                            startPosition += 28;
                            success = (sendMgmtReport(Arrays.copyOfRange(payload, 0, 28), true, true, false) == 1);
                        } else if ((packet_counter + 1) == numberOfPacketsRequired) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_SET Sending Last Packet");
                            success = (sendMgmtReport(Arrays.copyOfRange(payload, startPosition, payload.length), false, false, true) == 1);
                            startPosition = payload.length;
                        } else {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_SET Sending Intermediate Packet");
                            startPosition += 28;
                            success = (sendMgmtReport(Arrays.copyOfRange(payload, startPosition - 28, startPosition), false, true, false) == 1);
                        }

                        // After the last chunk, startPosition equals the payload length, which
                        // ends the loop.
                        if (startPosition >= payload.length) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_SET startPosition is " + startPosition + " breaking loop");
                            break;
                        }
                    }
                }
                else {
                    // A body of 28 bytes or fewer goes as one first-only frame (0x40) that waits
                    // for the reply.
                    success = (sendMgmtReport(packet.toByteArray(), true, false, true) == 1);
                }

                if (success) {
                    resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    // Draining and resetting here keeps one command's reply from leaking into the
                    // next; on failure the buffer is left as it is.
                    commandBuffer.appendBytes(mgmtBuffer.toByteArray());
                    mgmtBuffer.reset();// reset the bytearrayoutput stream
                    commandBuffer.setCode(packet.getCode());
                }

                break;

            // Same chunking as codes 5 and 6; the only difference is that the reply code is set to
            // 2 instead of the packet's code.
            case 2:
                success = false;
                byte[] payload_get = packet.toByteArray();
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_GET payload " + Logger.toHexString(payload_get));
                if (payload_get.length > 28) {

                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_GET payload length is " + payload_get.length);
                    int numberOfPacketsRequired = payload_get.length / 28;
                    if ((payload_get.length % 28) != 0) {
                        numberOfPacketsRequired++;
                    }

                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_GET num of packets required is " + numberOfPacketsRequired);

                    int startPosition_get = 0;
                    for (int packet_counter = 0; packet_counter < numberOfPacketsRequired; packet_counter++) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_GET packet # " + (packet_counter + 1) + " started");

                        if (packet_counter == 0) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_GET Sending First Packet");
                            startPosition_get += 28;
                            success = (sendMgmtReport(Arrays.copyOfRange(payload_get, 0, 28), true, true, false) == 1);
                        } else if ((packet_counter + 1) == numberOfPacketsRequired) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_GET Sending Last Packet");
                            // As in the set path, the last chunk carries whatever remains.
                            success = (sendMgmtReport(Arrays.copyOfRange(payload_get, startPosition_get, payload_get.length), false, false, true) == 1);
                            startPosition_get = payload_get.length;
                        } else {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_GET Sending Intermediate Packet");
                            startPosition_get += 28;
                            success = (sendMgmtReport(Arrays.copyOfRange(payload_get, startPosition_get - 28, startPosition_get), false, true, false) == 1);
                        }

                        if (startPosition_get >= payload_get.length) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand ATTRIBUTE_GET startPosition is " + startPosition_get + " breaking loop");
                            break;
                        }
                    }
                }
                else{
                    success = (sendMgmtReport(packet.toByteArray(), true, false, true) == 1);
                }

                if (success) {
                    resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    commandBuffer.appendBytes(mgmtBuffer.toByteArray());
                    mgmtBuffer.reset();// reset the bytearrayoutput stream
                    commandBuffer.setCode((short) 2);
                }

                break;

            // These codes are sent as one frame with no chunking, so their bodies must fit in 28
            // bytes or sendMgmtReport throws.
            case 1:
            case 4:
            case 16:
            case 17:
            case 18:
            case 19:
            case 32:
            case 101:
                if (sendMgmtReport(packet.toByteArray(), true, false, true) == 1) {
                    commandResult = true;
                    if (commandResult) {
                        resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                        commandBuffer.appendBytes(mgmtBuffer.toByteArray());
                        mgmtBuffer.reset();// reset the bytearrayoutput stream
                        commandBuffer.setCode(packet.getCode());
                    }
                }
                break;

            case 100:

                boolean successFlashScommand = false;
                commandResult = false;
                byte[] payload_flash = packet.toByteArray();
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD payload " + Logger.toHexString(payload_flash));
                // Bulk is used only for bodies longer than 5 bytes with byte 2 equal to 100 and
                // byte 4 equal to scannerNumber, and only while bulkEnabled is true; everything
                // else falls back to HID frames.
                if ((payload_flash.length > 5)  && (payload_flash[2] == 100) && (payload_flash[4] == scannerNumber) && isBulkEnabled()) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD command can use bulk channel");
                    if (payload_flash.length > 64) {

                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD bulk payload length is " + payload_flash.length);
                        // Bulk chunks are 64 bytes with no framing: 150 bytes give 150/64 = 2 plus
                        // a remainder of 22, so 3 writes covering bytes 0-63, 64-127 and 128-149.
                        // Success reflects only the last write and needs no status from the
                        // device.
                        int numberOfPacketsRequired = payload_flash.length / 64;
                        if ((payload_flash.length % 64) != 0) {
                            numberOfPacketsRequired++;
                        }

                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD bulk num of packets required is " + numberOfPacketsRequired);
                        int startPosition_flash_bulk = 0;
                        for (int packet_counter = 0; packet_counter < numberOfPacketsRequired; packet_counter++) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD bulk packet # " + (packet_counter + 1) + " started");

                            if ((packet_counter + 1) == numberOfPacketsRequired) {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD bulk Sending Last Packet");
                                successFlashScommand = (sendBulkCommand(Arrays.copyOfRange(payload_flash, startPosition_flash_bulk, payload_flash.length), packet.isComplete()) == 1);
                                startPosition_flash_bulk = payload_flash.length;
                            } else {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD bulk Sending First/Intermediate Packet");
                                startPosition_flash_bulk += 64;
                                successFlashScommand = (sendBulkCommand(Arrays.copyOfRange(payload_flash, startPosition_flash_bulk - 64, startPosition_flash_bulk), packet.isComplete()) == 1);
                            }

                            if (startPosition_flash_bulk >= payload_flash.length) {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD bulk startPosition is " + startPosition_flash_bulk + " breaking loop");
                                break;
                            }
                        }
                    }
                    else{
                        successFlashScommand = (sendBulkCommand(packet.toByteArray(), packet.isComplete()) == 1);
                    }
                }
                else {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD command can't use bulk channel");
                    // The HID fallback chunks as for codes 5 and 6, but the last chunk waits for
                    // the reply only when packet.isComplete() is true.
                    if (payload_flash.length > 28) {

                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD payload length is " + payload_flash.length);
                        int numberOfPacketsRequired = payload_flash.length / 28;
                        if ((payload_flash.length % 28) != 0) {
                            numberOfPacketsRequired++;
                        }

                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD num of packets required is " + numberOfPacketsRequired);
                        int startPosition_flash = 0;
                        for (int packet_counter = 0; packet_counter < numberOfPacketsRequired; packet_counter++) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD packet # " + (packet_counter + 1) + " started");

                            if (packet_counter == 0) {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD Sending First Packet");
                                startPosition_flash += 28;
                                successFlashScommand = (sendMgmtReport(Arrays.copyOfRange(payload_flash, 0, 28), true, true, false) == 1);
                            } else if ((packet_counter + 1) == numberOfPacketsRequired) {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD Sending Last Packet");
                                successFlashScommand = (sendMgmtReport(Arrays.copyOfRange(payload_flash, startPosition_flash, payload_flash.length), false, false, packet.isComplete()) == 1);
                                startPosition_flash = payload_flash.length;
                            } else {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD Sending Intermediate Packet");
                                startPosition_flash += 28;
                                successFlashScommand = (sendMgmtReport(Arrays.copyOfRange(payload_flash, startPosition_flash - 28, startPosition_flash), false, true, false) == 1);
                            }

                            if (startPosition_flash >= payload_flash.length) {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand FLASH_RECORD startPosition is " + startPosition_flash + " breaking loop");
                                break;
                            }
                        }
                    }
                    else {
                        // A single frame likewise waits for the reply only when the packet is
                        // complete.
                        successFlashScommand = (sendMgmtReport(packet.toByteArray(), true, false, packet.isComplete()) == 1);
                    }
                }

                // Copies whatever mgmtBuffer holds; on the bulk path no wait for the reply took
                // place beforehand.
                if (successFlashScommand) {
                    resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
                    commandBuffer.appendBytes(mgmtBuffer.toByteArray());
                    mgmtBuffer.reset();// reset the bytearrayoutput stream
                    commandBuffer.setCode(packet.getCode());
                }

                break;

            default:
                break;
        }
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "processInterfaceCommand retuning " + resultCode);
        return resultCode;
    }

    @Override
    public void run() {

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "Reader Thread Started");
        while (true) {
            // A fresh buffer each pass; 32 bytes matches the report size the frame parsers assume.
            ByteBuffer byteBuffer = ByteBuffer.allocate(32);
            request = new UsbRequest();
            if (request.initialize(controlConnection, inEndpoint)) {

                // queue a read of the next input report
                if (request.queue(byteBuffer, 32)) {

                    // wait for the queued read to complete
                    if (controlConnection.requestWait() == request) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "Reader Thread Receive " + Logger.toHexString(byteBuffer.array()));
                        dispatchReport(byteBuffer.array());
                    }
                } else {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "Reader Thread returning. Cannot queue UsbRequest");
                    // Re-runs enumeration before this thread exits; when the HID interface is
                    // claimed again, that call starts a new reader thread.
                    enumerateEndpointsAndStartReading();
                    break;
                }
            } else {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag3, "Reader Thread returning. Cannot initialize UsbRequest");
                // Fails when controlConnection or inEndpoint cannot back a request, and reading
                // then stops for good.
                break;
            }
        }
    }
}
