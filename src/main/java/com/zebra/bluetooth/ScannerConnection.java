/*
 * Drives a scanner link over the abstract sendAndReceive transport. It builds length-prefixed
 * command frames, reads and writes device attributes across as many frames as needed, discovers
 * auxiliary scanners reached through hops, and turns incoming event frames into listener
 * callbacks. Construction starts a polling thread that drains rsmEventQueue, and
 * onSessionEstablished starts a second one that drains barcodeQueue; each sleeps 50 ms per cycle
 * until rsmStopped or barcodeStopped is set by onScannerDisappeared or onSessionTerminated.
 * Auxiliary scanners form a tree through auxScanners, and each node carries a digit-string tunnel
 * address whose last digit is its hop. The listener, event mask, context, manager and log tag are
 * static, so every instance shares them.
 */
package com.zebra.bluetooth;

import static com.zebra.bluetooth.Logger.LogLevel.TYPE_DEBUG;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Subclasses supply sendAndReceive; every command here goes through it and reads the reply from
 * the CommandBuffer passed in.
 */
abstract class ScannerConnection extends ScannerInfo {

    /**
     * Digit string placing this scanner in the hop tree; enumerateAuxScanners appends the hop
     * number for each child, so a parent at "1" gives its second hop "12", and the tunnel frames
     * turn each character back into its numeric value.
     */
    private String tunnelAddress;
    /**
     * Static: setEventListener and setEventMask on any instance, including each new auxiliary
     * scanner, overwrite the single value that all instances and both sender threads read.
     */
    private static ScannerListener eventListener;
    private static int eventMask;
    /**
     * Static and overwritten by each constructor; used for shared preferences and for building new
     * SnapiReader children.
     */
    private static Context context;
    private static ScannerManager scannerManager;
    /**
     * Static, so it holds the simple class name of whichever instance was constructed last.
     */
    private static String logTag;
    /**
     * Children keyed by hop number minus one (hop 1 is key 0), filled by enumerateAuxScanners and
     * by topology-change events, and searched by findScannerRecursive and findAuxScanner.
     */
    HashMap<Integer, ScannerConnection> auxScanners;
    /**
     * Event frames added by queueRsmEvent from whichever thread receives them and drained by
     * RsmEventSender; the concurrent queue lets both sides work without locking.
     */
    ConcurrentLinkedQueue<PacketData> rsmEventQueue;
    /**
     * Barcode events added by queueBarcodeEvent, often from the RsmEventSender thread, and drained
     * by BarcodeSender.
     */
    ConcurrentLinkedQueue<BarcodeEvent> barcodeQueue;
    /**
     * Set by onScannerDisappeared; RsmEventSender tests it once per 50 ms cycle and exits on the
     * next test.
     */
    boolean rsmStopped;
    /**
     * Cleared before each BarcodeSender start and set by onSessionTerminated.
     */
    boolean barcodeStopped;
    private boolean tunnelEnabled;
    private final int KIND_ONE = 1;
    private final int KIND_TWO = 2;
    private final int KIND_THREE = 3;
    private final int KIND_FIVE = 5;
    private final int KIND_ZERO = 0;
    private ArrayList<Integer> attributeIds;
    /**
     * Results of getAttributes; hasAttribute uses it to leave already-answered ids out of later
     * requests, and isContextAddressExists and updateAssetInfo clear it after reading so the next
     * read starts empty.
     */
    private ArrayList<Attribute> attributes;
    private String serialNumber;

    /**
     * Starts the RsmEventSender thread at once, so events queued through queueRsmEvent are handled
     * until rsmStopped is set; assigning the static context replaces the one every other instance
     * uses.
     */
    public ScannerConnection(Context context) {
        logTag = getClass().getSimpleName();
        this.attributeIds = new ArrayList<>();
        attributes = new ArrayList<>();
        auxScanners = new HashMap<>();
        this.barcodeQueue = new ConcurrentLinkedQueue<BarcodeEvent>();
        this.rsmEventQueue = new ConcurrentLinkedQueue<PacketData>();
        this.tunnelEnabled = false;
        this.context = context;
        rsmStopped = false;
        new Thread(new RsmEventSender()).start();
    }

    /**
     * Sends one frame and fills commandBuffer with the reply; every command below reads the reply
     * only when the result is DCSSDK_RESULT_SUCCESS.
     */
    abstract SdkTypes.ResultCode sendAndReceive(Packet packet, CommandBuffer commandBuffer);

    public void setEventMask(int eventMask) {
        this.eventMask = eventMask;
    }

    void setEventListener(ScannerListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Walks the hop tree depth first from scanner: it asks for the hop mask, and for each occupied
     * hop creates a child, opens a tunnel to it, reads its asset data, names and numbers it,
     * recurses into it, configures it and then closes the tunnel. A missing, failed or unexpected
     * reply leaves auxScanners as it was.
     */
    public void enumerateAuxScanners(ScannerConnection scanner) {
        Logger.log(TYPE_DEBUG, logTag, "enumerateAuxScanners started for " + scanner.getName());
        byte[] response = scanner.reportNextHop();
        // Proceeds only on a flag byte of 0 and a status byte equal to 16, the code of the request
        // just sent.
        if (response != null && ScannerConnection.FrameHeaderBasic.readFlag(response) == 0
                && ScannerConnection.FrameHeaderBasic.readStatus(response) == 16) {
            byte[] payload = ScannerConnection.FrameHeaderBasic.readPayload(response);
            // The first payload byte is the hop count, clamped to the bytes that follow it:
            // payload {3,1,0,1} gives 3 hops, a count of 5 with only three mask bytes still gives
            // 3, and a negative byte gives 0. A too-short reply yields readPayload's single zero
            // byte, so 0 hops.
            int hops = Math.max(0, Math.min(payload[0], payload.length - 1));
            // Cleared only after a usable reply, so each successful enumeration rebuilds the
            // children from scratch.
            scanner.auxScanners.clear();
            Logger.log(TYPE_DEBUG, logTag, "enumerateAuxScanners scanner has " + hops + " hops");
            // One byte per hop, and only a byte equal to 1 marks an occupied hop: {1,0,1} means
            // hops 1 and 3, stored under keys 0 and 2.
            byte[] mask = Arrays.copyOfRange(payload, 1, 1 + hops);

            for (int y = 0; y < hops; y++) {
                if (mask[y] == 1) {
                    Logger.log(TYPE_DEBUG, logTag, "enumerateAuxScanners aux scanner available @ " + (y + 1) + " hop");
                    // The child is built from the parent, so scanner must be a SnapiReader for
                    // this cast; the child goes into auxScanners before the tunnel is attempted.
                    SnapiReader newScanner = new SnapiReader(context, (SnapiReader) scanner);
                    newScanner.setEventListener(eventListener);
                    newScanner.setEventMask(eventMask);
                    newScanner.setConnectionType(SdkTypes.ConnectionType.DCSSDK_CONNTYPE_USB_SNAPI);
                    scanner.auxScanners.put(y, newScanner);
                    // Tunnel tags are 1-based hop numbers, hence y + 1.
                    byte[] response2 = scanner.setupTunnel(y + 1);
                    if (response2 != null) {
                        // tunnel is set up
                        // update asset info
                        newScanner.sendOp32();
                        // Reads model and serial; because the connection type was set to USB SNAPI
                        // above, the model also becomes the name, which setDevicePath then reuses.
                        newScanner.updateAssetInfo();
                        newScanner.initDeviceId();
                        newScanner.setDevicePath(newScanner.getName());
                        // Example: a parent tunnel address "1" with y = 1 gives "12", and the
                        // address on the following lines becomes the parent address plus "-2",
                        // taken from the last character.
                        String tunnelId = scanner.getTunnelAddress() + Integer.toString(y + 1);
                        Logger.log(TYPE_DEBUG, logTag, "enumerateAuxScanners setting tunnel address to " + tunnelId);
                        newScanner.setTunnelAddress(tunnelId);
                        newScanner.setAddress(scanner.getAddress()+"-"+newScanner.getTunnelAddress().charAt(newScanner.getTunnelAddress().length()-1));
                        // The id comes from the manager's USB assignment; the recursion,
                        // configuration and teardown that follow all run while this tunnel is
                        // open, and requestTunnelBreakdown goes to the parent only after the whole
                        // subtree below this child is done.
                        newScanner.setScannerId(scannerManager.assignScannerIdUsb(newScanner));
                        // enumerate aux scanners
                        newScanner.enumerateAuxScanners(newScanner);
                        // configure interfaces
                        newScanner.configureAuxScanners();
                        // teardown tunnel
                        scanner.requestTunnelBreakdown();
                    }
                } else {
                    Logger.log(TYPE_DEBUG, logTag, "enumerateAuxScanners aux scanner NOT available @ " + (y + 1) + " hop");
                }
            }
        }
        Logger.log(TYPE_DEBUG, logTag, "enumerateAuxScanners completed for " + scanner.getName());
    }

    /**
     * Must be set before setupTunnelToMe or breakdownMyTunnel, which read every character as a
     * digit.
     */
    void setTunnelAddress(String address) {
        this.tunnelAddress = address;
    }

    public String getTunnelAddress() {
        return tunnelAddress;
    }

    public int getEventMask() {
        return eventMask;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Static; must be set before the appearance, disappearance, session or enumeration paths run,
     * since they call the manager without a null check.
     */
    public static void setScannerManager(ScannerManager scannerManager) {
        ScannerConnection.scannerManager = scannerManager;
    }

    /**
     * Stores the flag and then sends the 2014 command through enableScanning whether the flag is
     * true or false.
     */
    public void setTunnelEnabled(boolean tunnelEnabled) {
        this.tunnelEnabled = tunnelEnabled;
        enableScanning();
    }

    public void enableScanning() {
        // Empty string body; both the reply and the result code are discarded, so the caller
        // learns nothing of the outcome.
        Packet packet = new Packet((short) 2014, "");
        CommandBuffer responseBuffer = new CommandBuffer(packet.getCode());
        sendAndReceive(packet, responseBuffer);
    }

    public void disableScanning() {
        // As with enableScanning, the outcome is not reported.
        Packet packet = new Packet((short) 2013, "");
        CommandBuffer responseBuffer = new CommandBuffer(packet.getCode());
        sendAndReceive(packet, responseBuffer);
    }

    /**
     * True only on a successful send; the reply contents are not inspected.
     */
    protected boolean sendOp32() {
        CommandBuffer responseBuffer = new CommandBuffer((short) 32);
        Packet packet = new Packet((short) 32, new ArrayList<>());
        generateOp32Payload(packet);
        return sendAndReceive(packet, responseBuffer) == SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
    }

    /**
     * Sets attribute 20010 to 1 first; only if that succeeds does it probe for 5005, write 5005,
     * 964 and 1359 when present, and finally put 20010 back to 0. Results of the inner writes are
     * ignored, and a failed first write sends nothing else.
     */
    void configureAuxScanners() {
        if (SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS == setAttribute20010((short) 1)) {
            // check presence of 5005 attribute
            // if it exists, set attributes 5005, 964 and 1359
            if (isContextAddressExists()) {
                setAttribute5005();
                setAttribute964Flag();
                setAttribute1359();
            }
            setAttribute20010((short) 0);
        }
    }

    /**
     * Frame is {0,4,16,0}; returns the raw reply including its four-byte basic header, or null on
     * a failed send, so callers must check the status and flag bytes themselves.
     */
    protected byte[] reportNextHop() {
        CommandBuffer responseBuffer = new CommandBuffer((short) 16);
        Packet packet = new Packet((short) 16, new ArrayList<>());
        generateReportNextHopPayload(packet);
        if (sendAndReceive(packet, responseBuffer) == SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS) {
            Logger.log(TYPE_DEBUG, logTag, "tunnelReportNextHop response buffer = " + Logger.toHexString(responseBuffer.toByteArray()));
            return responseBuffer.toByteArray();
        }
        return null;
    }

    /**
     * Same pattern with code 17; the payload of its reply is the context that setupTunnel and
     * requestTunnelBreakdown copy into their own frames.
     */
    protected byte[] reportTunnelContext() {
        CommandBuffer responseBuffer = new CommandBuffer((short) 17);
        Packet packet = new Packet((short) 17, new ArrayList<>());
        generateReportContextPayload(packet);
        if (sendAndReceive(packet, responseBuffer) == SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS) {
            Logger.log(TYPE_DEBUG, logTag, "tunnelReportContext response buffer = " + Logger.toHexString(responseBuffer.toByteArray()));
            return responseBuffer.toByteArray();
        }
        return null;
    }

    /**
     * Needs a fresh context reply first: only with flag 0 and status 17 is its payload passed to
     * the code 18 frame together with the hop tag. Any failure returns null, which makes
     * enumerateAuxScanners skip setting up that child.
     */
    private byte[] setupTunnel(int tag) {
        CommandBuffer responseBuffer = new CommandBuffer((short) 18);
        Packet packet = new Packet((short) 18, new ArrayList<>());
        byte[] resp = reportTunnelContext();
        if (resp != null && ScannerConnection.FrameHeaderBasic.readFlag(resp) == 0
                && ScannerConnection.FrameHeaderBasic.readStatus(resp) == 17) {
            byte[] payload = ScannerConnection.FrameHeaderBasic.readPayload(resp);
            generateSetupTunnelPayload(packet, tag, payload);
            if (sendAndReceive(packet, responseBuffer) == SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS) {
                Logger.log(TYPE_DEBUG, logTag, "setupTunnel response buffer = " + Logger.toHexString(responseBuffer.toByteArray()));
                return responseBuffer.toByteArray();
            }
        }
        return null;
    }

    /**
     * Builds the tunnel from this scanner's own address instead of a context reply, which lets the
     * topology-change handler reach a newly attached scanner; tunnelAddress must be non-null and
     * non-empty.
     */
    protected boolean setupTunnelToMe() {
        CommandBuffer responseBuffer = new CommandBuffer((short) 18);
        Packet packet = new Packet((short) 18, new ArrayList<>());

        // Each character becomes its numeric value, so "123" gives {1,2,3}.
        byte[] address = new byte[tunnelAddress.length()];
        for (int i = 0; i < tunnelAddress.length(); i++) {
            address[i] = (byte) Character.getNumericValue(tunnelAddress.charAt(i));
        }
        // The payload is a count byte followed by every digit but the last, the count being one
        // less than the digits that follow: "123" gives {1,1,2}, with tag 3 from the last digit. A
        // one-digit address gives the single byte 0xFF.
        byte[] payload = new byte[address.length];
        payload[0] = (byte) (address.length - 2);
        System.arraycopy(address, 0, payload, 1, address.length - 1);
        generateSetupTunnelPayload(packet, Character.getNumericValue(tunnelAddress.charAt(tunnelAddress.length() - 1)), payload);

        if (sendAndReceive(packet, responseBuffer) == SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS) {
            Logger.log(TYPE_DEBUG, logTag, "setupTunnelToMe response buffer = " + Logger.toHexString(responseBuffer.toByteArray()));
            return true;
        }
        return false;
    }

    /**
     * Sends code 19 built from the whole address: "123" gives payload {2,1,2,3}, again a count one
     * less than the digits that follow, and no tag.
     */
    protected boolean breakdownMyTunnel() {
        CommandBuffer responseBuffer = new CommandBuffer((short) 19);
        Packet packet = new Packet((short) 19, new ArrayList<>());
        byte[] address = new byte[tunnelAddress.length()];
        for (int i = 0; i < tunnelAddress.length(); i++) {
            address[i] = (byte) Character.getNumericValue(tunnelAddress.charAt(i));
        }
        byte[] payload = new byte[address.length + 1];
        payload[0] = (byte) (address.length - 1);
        System.arraycopy(address, 0, payload, 1, address.length);
        generateBreakdownTunnelPayload(packet, payload);
        if (sendAndReceive(packet, responseBuffer) == SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS) {
            Logger.log(TYPE_DEBUG, logTag, "breakdownMyTunnel response buffer = " + Logger.toHexString(responseBuffer.toByteArray()));
            return true;
        }
        return false;
    }

    /**
     * Closes the tunnel the parent currently holds, using a fresh context reply as the payload;
     * the same flag 0 and status 17 check as in setupTunnel applies, and null means nothing was
     * sent or the send failed.
     */
    private byte[] requestTunnelBreakdown() {
        CommandBuffer responseBuffer = new CommandBuffer((short) 19);
        Packet packet = new Packet((short) 19, new ArrayList<>());
        byte[] resp = reportTunnelContext();
        if (resp != null && ScannerConnection.FrameHeaderBasic.readFlag(resp) == 0
                && ScannerConnection.FrameHeaderBasic.readStatus(resp) == 17) {
            byte[] payload = ScannerConnection.FrameHeaderBasic.readPayload(resp);
            generateBreakdownTunnelPayload(packet, payload);
            if (sendAndReceive(packet, responseBuffer) == SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS) {
                Logger.log(TYPE_DEBUG, logTag, "tunnelBreakdown response buffer = " + Logger.toHexString(responseBuffer.toByteArray()));
                return responseBuffer.toByteArray();
            }
        }
        return null;

    }

    /**
     * Keeps only the bytes after the four-byte basic header and records this instance as the
     * origin, which RsmEventSender uses as the root for address lookups.
     */
    public void queueRsmEvent(byte[] response) {
        Logger.log(TYPE_DEBUG, logTag, "rsmEvent added into the queue");
        rsmEventQueue.add(new PacketData(ScannerConnection.FrameHeaderBasic.readPayload(response), this));
    }

    /**
     * Stamps the event with the scanner id current at queue time; BarcodeSender delivers it later
     * on its own thread.
     */
    public void queueBarcodeEvent(byte[] data, int barcodeType) {
        BarcodeEvent barcode = new BarcodeEvent(data, barcodeType, getScannerId());
        Logger.log(TYPE_DEBUG, logTag, "barcodeEvent added into the queue");
        barcodeQueue.add(barcode);
    }

    /**
     * Delivered only when the appearance bit is set in the shared mask and a listener exists;
     * before notifying, the manager copies auxiliary scanners with this instance as both
     * arguments.
     */
    public void onScannerAppeared() {
        Logger.log(TYPE_DEBUG, logTag, "dcssdkEventScannerAppeared event sending for " + getName());
        if ((eventMask & SdkTypes.EventType.DCSSDK_EVENT_SCANNER_APPEARANCE.value) == SdkTypes.EventType.DCSSDK_EVENT_SCANNER_APPEARANCE.value) {
            if (eventListener != null) {
                scannerManager.copyAuxiliaryScanners(this, this);
                eventListener.onScannerAppeared(this);
            }
        } else {
            Logger.log(TYPE_DEBUG, logTag, "dcssdkEventScannerAppeared event not sent. Notifications are disabled.");
        }
    }

    /**
     * Sets rsmStopped whether or not the event is sent, ending this instance's RsmEventSender on
     * its next cycle, then hands the instance to the manager's backup. The listener must be set
     * whenever the disappearance bit is on, as it is called without a null check.
     */
    public void onScannerDisappeared() {
        Logger.log(TYPE_DEBUG, logTag, "dcssdkEventScannerDisappeared event sending for " + getName());
        if ((eventMask & SdkTypes.EventType.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value) == SdkTypes.EventType.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value) {
            eventListener.onScannerDisappeared(getScannerId());
        } else {
            Logger.log(TYPE_DEBUG, logTag, "dcssdkEventScannerDisappeared event not sent. Notifications are disabled");
        }
        rsmStopped = true;
        scannerManager.addToBackup(this);
    }

    /**
     * barcodeStopped is cleared before the BarcodeSender thread starts; left true from an earlier
     * termination, the new thread would exit at once. The address is stored under
     * "connected_scanner_address" with commit, which writes synchronously, before the listener
     * hears of the session.
     */
    public void onSessionEstablished() {
        Logger.log(TYPE_DEBUG, logTag, "dcssdkEventCommunicationSessionEstablished starting barcode event thread for " + getName());
        barcodeStopped = false;
        SharedPreferences sp = context.getSharedPreferences("barcode_scanner_library", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("connected_scanner_address", getAddress());
        Logger.log(TYPE_DEBUG, logTag, "dcssdkEventCommunicationSessionEstablished saving " + getName() + " as last connected device");
        spe.commit();
        Logger.log(TYPE_DEBUG, logTag, "dcssdkEventCommunicationSessionEstablished event sending for " + getName());
        if ((eventMask & SdkTypes.EventType.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value) == SdkTypes.EventType.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value) {
            if (eventListener != null) {
                eventListener.onSessionEstablished(this);
            }
        } else {
            Logger.log(TYPE_DEBUG, logTag, "dcssdkEventCommunicationSessionEstablished notifications are disabled. Event not sent.");
        }

        // The sender thread starts after the listener is told, and BLE scanning stops while a
        // session is up; onSessionTerminated restarts it.
        new Thread(new BarcodeSender()).start();
        scannerManager.stopBleScan();
    }

    public abstract void onSessionReset();

    /**
     * Setting barcodeStopped ends BarcodeSender on its next cycle; barcodes still queued stay in
     * barcodeQueue until a later session starts a new sender. The listener must be set when the
     * termination bit is on.
     */
    public void onSessionTerminated() {
        Logger.log(TYPE_DEBUG, logTag, "dcssdkEventCommunicationSessionTerminated event sending for " + getName());
        if ((eventMask & SdkTypes.EventType.DCSSDK_EVENT_SESSION_TERMINATION.value) == SdkTypes.EventType.DCSSDK_EVENT_SESSION_TERMINATION.value) {
            eventListener.onSessionTerminated(getScannerId());
        } else {
            Logger.log(TYPE_DEBUG, logTag, "dcssdkEventCommunicationSessionTerminated event not sent. Notifications are disabled");
        }
        barcodeStopped = true;
        scannerManager.startBleScan();
    }

    /**
     * Every generator appends the body and then inserts a big-endian length at the front that
     * counts the two length bytes too: the four body bytes here give length 6 and the frame
     * {0,6,32,0,0,240}.
     */
    private void generateOp32Payload(Packet packet) {
        packet.appendByte((byte) 32);
        packet.appendByte((byte) 0);
        packet.appendByte((byte) 0);
        packet.appendByte((byte) 240);
        short length = (short) (packet.size() + 2);
        packet.insertByte(0, (byte) (length >> 8));
        packet.insertByte(1, (byte) (length & 0xff));
    }

    /**
     * Body {16,0} gives length 4 and frame {0,4,16,0}.
     */
    private void generateReportNextHopPayload(Packet packet) {
        packet.appendByte((byte) 16);
        packet.appendByte((byte) 0);
        short length = (short) (packet.size() + 2);
        packet.insertByte(0, (byte) (length >> 8));
        packet.insertByte(1, (byte) (length & 0xff));
    }

    /**
     * Body {17,0} gives frame {0,4,17,0}.
     */
    private void generateReportContextPayload(Packet packet) {
        packet.appendByte((byte) 17);
        packet.appendByte((byte) 0);
        short length = (short) (packet.size() + 2);
        packet.insertByte(0, (byte) (length >> 8));
        packet.insertByte(1, (byte) (length & 0xff));
    }

    /**
     * Body is code 18, a zero byte, the tag truncated to a byte and the given bytes; tag 3 with
     * {1,1,2} gives body {18,0,3,1,1,2} and length 8.
     */
    private void generateSetupTunnelPayload(Packet packet, int tag, byte[] payload) {
        packet.appendByte((byte) 18);
        packet.appendByte((byte) 0);
        packet.appendByte((byte) tag);
        packet.appendBytes(payload);
        short length = (short) (packet.size() + 2);
        packet.insertByte(0, (byte) (length >> 8));
        packet.insertByte(1, (byte) (length & 0xff));
    }

    /**
     * Body is code 19, a zero byte and the given bytes, with no tag: {2,1,2,3} gives length 8.
     */
    private void generateBreakdownTunnelPayload(Packet packet, byte[] payload) {
        packet.appendByte((byte) 19);
        packet.appendByte((byte) 0);
        packet.appendBytes(payload);
        short length = (short) (packet.size() + 2);
        packet.insertByte(0, (byte) (length >> 8));
        packet.insertByte(1, (byte) (length & 0xff));
    }


    /**
     * Linear search over the read results; generateGetAttributesPayload calls it so ids already
     * answered are not requested again.
     */
    private boolean hasAttribute(int id) {
        for (Attribute attribute : attributes) {
            if (attribute.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the attribute list in as many frames as needed: each pass lets
     * generateSetAttributesPayload fill one frame from the packet's read and write indexes, which
     * carry over so a long value resumes in the next frame. Stops on the first failed send, and
     * returns DCSSDK_RESULT_INVALID_PARAMS when nothing remains past the read index, since then no
     * frame is sent.
     */
    SdkTypes.ResultCode setStoreAttributes(Packet packet) {
        Logger.log(TYPE_DEBUG, logTag, "setStoreAttributes starting");

        CommandBuffer responseBuffer = new CommandBuffer((short) 5);
        SdkTypes.ResultCode resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_INVALID_PARAMS;

        while (packet.getReadIndex() < packet.getList().size()) {
            Logger.log(TYPE_DEBUG, logTag, "setStoreAttributes generateManagementPayload attribute index = " + packet.getReadIndex() + " offset = " + packet.getWriteIndex());
            generateSetAttributesPayload(packet);
            resultCode = sendAndReceive(packet, responseBuffer);
            if (resultCode != SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS) {
                break;
            }
        }
        Logger.log(TYPE_DEBUG, logTag, "setStoreAttributes returning " + resultCode);
        return resultCode;
    }

    /**
     * Repeats code 2 requests until parseGetResponse reports completion, a send fails or a reply
     * carries a nonzero flag; each round asks only for ids not yet in attributes. attributes
     * should be empty on entry, because the completion test compares its total size with the
     * number of requested ids. Returns the code of the last send.
     */
    private SdkTypes.ResultCode getAttributes(Packet packet) {
        SdkTypes.ResultCode resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_FAILURE;
        CommandBuffer responseBuffer;
        do {
            generateGetAttributesPayload(packet);
            responseBuffer = new CommandBuffer((short) 2);
            resultCode = sendAndReceive(packet, responseBuffer);
            Logger.log(TYPE_DEBUG, "getAttribute response buffer ", Logger.toHexString(responseBuffer.toByteArray()));
            // A nonzero flag byte ends the loop like a failed send, though the returned code can
            // still be success.
            if (resultCode != SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS || FrameHeaderBasic.readFlag(responseBuffer.toByteArray()) != 0) {
                Logger.log(TYPE_DEBUG, logTag, "getAttribute response status is " + resultCode);
                break;
            }
            // True means complete; false sends another round for the ids still missing.
            if (parseGetResponse(responseBuffer, packet)) {
                break;
            }
        } while (true);
        return resultCode;
    }

    /**
     * Reads records of a two-byte id, a type character, a flag byte and a typed value, adding each
     * decoded one to attributes. Returns true early when id 65535 appears in a reply whose opcode
     * is 6, otherwise true only when attributes holds as many entries as ids were requested.
     */
    private boolean parseGetResponse(CommandBuffer response, Packet packet) {
        int currentAttributeID;
        char currentAttributeType;
        byte currentAttributeFlag;

        byte[] payload = ScannerConnection.FrameHeaderBasic.readPayload(response.toByteArray());

        int cursor = 0;
        // Every bound check in this loop requires at least one byte beyond the item being read, so
        // the last payload byte is never taken as attribute data.
        while (cursor + 2 <= payload.length) {
            currentAttributeID = readUint16(payload, cursor);
            // 65535 ends the record list; with opcode 6 it means the device has no more
            // attributes, while in any other reply it only ends this frame and the count test
            // below decides.
            if (currentAttributeID == 65535) {
                if (6 == ScannerConnection.FrameHeaderBasic.readOpcode(response.toByteArray())) {
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse No More attributes. Returning");
                    return true;
                }
                break;
            }
            Logger.log(TYPE_DEBUG, logTag, "processGetResponse currentAttributeID is " + currentAttributeID);


            // Needs the id, type and flag plus at least one further byte before going on.
            if (cursor + 2 + 3 > payload.length) {
                break;
            }
            cursor += 2;

            currentAttributeType = (char) payload[cursor++];
            currentAttributeFlag = payload[cursor++];
            Object attributeObject = null;
            StringBuilder value = new StringBuilder();

            switch (currentAttributeType) {
                case 'W':
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Attribute Type = ATTRIBUTE_TYPE_WORD");
                    // Example: bytes {0x01,0x2C} after type 'W' give 300; the cast to short makes
                    // values above 32767 negative.
                    if (cursor + 3 <= payload.length) {
                        attributeObject = (short) readUint16(payload, cursor);
                        cursor += 2;
                    }
                    break;
                case 'S':
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Attribute Type = ATTRIBUTE_TYPE_STRING");
                    int stringAttributeLength;
                    // String values carry a two-byte total length and a two-byte offset; the
                    // offset is read and discarded here.
                    if (cursor + 6 <= payload.length) {
                        stringAttributeLength = readUint16(payload, cursor);
                        cursor += 2;
                        readUint16(payload, cursor);
                        cursor += 2;
                        int offset = 0;
                        while (offset < stringAttributeLength) {
                            // When the frame runs out before the full length, the rest is fetched
                            // with code 4 requests starting at the count of bytes consumed so far
                            // and appended to the same builder.
                            if (cursor + 1 >= payload.length) {
                                Logger.log(TYPE_DEBUG, logTag, "processGetResponse Didn't get all data of this attribute in this packet. Call Get ATTRIBUTE_GET_OFFSET.");
                                getAttributeAtOffset(currentAttributeID, offset, stringAttributeLength, value);
                                break;
                            }
                            byte ch = payload[cursor++];
                            // Zero bytes and bytes of 128 or above are consumed and counted in
                            // offset but not appended, so the text can be shorter than its stated
                            // length.
                            if (ch != 0) {
                                if ((ch & 0xFF) < 128) {
                                    value.append((char) (ch & 255));
                                }
                            }
                            offset++;
                        }
                        attributeObject = value.toString();
                    }
                    break;
                case 'D':
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Attribute Type = ATTRIBUTE_TYPE_DWORD");
                    if (cursor + 5 <= payload.length) {
                        // Four big-endian bytes combined by readUint32 and boxed as a Long.
                        attributeObject = readUint32(payload, cursor);
                        cursor += 4;
                    }
                    break;
                case 'A':
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Attribute Type = ATTRIBUTE_TYPE_ARRAY");
                    ArrayList<Byte> arrayAttribute = new ArrayList<>();
                    byte dataType;
                    if (cursor + 6 <= payload.length) {
                        // The element type byte is read past but not kept; only the length and raw
                        // bytes are stored, with the two-byte offset skipped as in the string
                        // case.
                        dataType = payload[cursor++];
                        int arrayAttributeLength = readUint16(payload, cursor);
                        cursor += 2;
                        readUint16(payload, cursor);
                        cursor += 2;
                        int offset = 0;
                        while (offset < arrayAttributeLength) {
                            // Same continuation as strings: the remaining bytes are fetched from
                            // the current offset and added to arrayAttribute.
                            if (cursor + 1 >= payload.length) {
                                Logger.log(TYPE_DEBUG, logTag, "processGetResponse Didn't get all data of this attribute in this packet. Call Get ATTRIBUTE_GET_OFFSET.");
                                getAttributeAtOffset(currentAttributeID, offset, arrayAttributeLength, arrayAttribute);
                                break;
                            }

                            arrayAttribute.add(payload[cursor++]);
                            offset++;
                        }
                        attributeObject = arrayAttribute;
                    }
                    break;
                case 'I':
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Attribute Type = ATTRIBUTE_TYPE_SWORD");
                    if (cursor + 3 <= payload.length) {
                        // Read with the unsigned reader and then cast to short, so 0xFFFF gives
                        // -1.
                        attributeObject = (short) readUint16(payload, cursor);
                        cursor += 2;
                    }
                    break;
                case 'X':
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Attribute Type = ATTRIBUTE_TYPE_ACTION");
                    if (cursor + 2 <= payload.length) {
                        // Action and byte values are both boxed as Byte.
                        attributeObject = payload[cursor++];
                    }
                    break;
                case 'B':
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Attribute Type = ATTRIBUTE_TYPE_BYTE");
                    if (cursor + 2 <= payload.length) {
                        attributeObject = payload[cursor++];
                    }
                    break;
                case 'F':
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Attribute Type = ATTRIBUTE_TYPE_BIT_FLAGS");
                    if (cursor + 2 <= payload.length) {
                        // True only for exactly 1; any other byte gives false.
                        boolean attributeValue = (1 == payload[cursor++]);
                        attributeObject = attributeValue;
                    }
                    break;
                case 'L':
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Attribute Type = ATTRIBUTE_TYPE_SDWORD");
                    if (cursor + 5 <= payload.length) {
                        // Signed four-byte value; a top byte of 0xFF makes it negative.
                        attributeObject = readInt32(payload, cursor);
                        cursor += 4;
                    }
                    break;
                case 'C':
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Attribute Type = ATTRIBUTE_TYPE_CHA)");
                    if (cursor + 2 <= payload.length) {
                        // The byte is sign-extended before the char cast, so bytes of 128 and
                        // above give chars from 0xFF80 to 0xFFFF rather than 128 to 255.
                        attributeObject = (char) payload[cursor++];
                    }
                    break;
                default:
                    Logger.log(TYPE_DEBUG, logTag, "processGetResponse Unknown Attribute Type = " + currentAttributeType);
                    break;
            }

            // Values whose bounds check failed stay null and are not recorded, so they count as
            // still missing in the next request round.
            if (attributeObject != null) {
                Attribute attributeObj = new Attribute(currentAttributeID, currentAttributeType, attributeObject, currentAttributeFlag);
                attributes.add(attributeObj);
            }
        }

        // Counts every entry in attributes, including any left from earlier rounds, against the
        // number of ids requested.
        return attributes.size() == packet.getList().size();
    }

    /**
     * Code 4 request for attribute id from offset onward: id 534 at offset 100 gives
     * {0,8,4,0,2,22,0,100}. The packet is cleared first so it can be reused.
     */
    void generateGetAttributeOffsetPayload(Packet packet, int id, int offset) {
        packet.clear();
        packet.appendByte((byte) 4);
        packet.appendByte((byte) 0);
        packet.appendByte((byte) (id >> 8));
        packet.appendByte((byte) (id & 0xff));
        packet.appendByte((byte) (offset >> 8));
        packet.appendByte((byte) (offset & 0xff));
        short length = (short) (packet.size() + 2);
        packet.insertByte(0, (byte) (length >> 8));
        packet.insertByte(1, (byte) (length & 0xff));
    }

    /**
     * Keeps requesting chunks until the offset reaches attributeLength, a send fails, the reply
     * flag is nonzero, or a reply yields offset 0. value is the caller's StringBuilder or
     * ArrayList<Byte> and is extended in place; the type in the reply decides which cast
     * parseOffsetResponse applies.
     */
    private void getAttributeAtOffset(int attributeID, int currentOffset, int attributeLength, Object value) {
        Logger.log(TYPE_DEBUG, logTag, "getAttributeOffset started");
        // Nothing to fetch when the caller already holds the whole value.
        if (currentOffset >= attributeLength) {
            Logger.log(TYPE_DEBUG, logTag, "getAttributeOffset offset>=length");
            return;
        }

        SdkTypes.ResultCode resultCode = SdkTypes.ResultCode.DCSSDK_RESULT_FAILURE;
        CommandBuffer responseBuffer;
        do {
            Packet packet = new Packet((short) 4, new String());
            Logger.log(TYPE_DEBUG, logTag, "getAttributeOffset generateGetAttributeOffsetPayload offset = " + currentOffset);
            generateGetAttributeOffsetPayload(packet, attributeID, currentOffset);
            responseBuffer = new CommandBuffer(packet.getCode());
            resultCode = sendAndReceive(packet, responseBuffer);

            if (resultCode != SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS || FrameHeaderBasic.readFlag(responseBuffer.toByteArray()) != 0) {
                Logger.log(TYPE_DEBUG, logTag, "getAttributeOffset response status is " + resultCode);
                break;
            }

            currentOffset = parseOffsetResponse(responseBuffer, value);

            Logger.log(TYPE_DEBUG, logTag, "getAttributeOffset processGetOffsetResponse completed offset = " + currentOffset + " length= " + attributeLength);
            // Offset 0 comes back when the reply held no string or array record, and ends the
            // loop.
            if (currentOffset == 0)
                break;

            if (attributeLength <= currentOffset) {
                break;
            }
        } while (true);
    }

    /**
     * Parses a code 4 reply with the same record layout as parseGetResponse but only string and
     * array values, continuing from the offset the reply states. Returns the position after the
     * last byte consumed; it stays 0 when no string or array record is parsed.
     */
    private int parseOffsetResponse(CommandBuffer response, Object value) {
        int currentAttributeID;
        char currentAttributeType;
        byte currentAttributeFlag;

        int currentOffset = 0;

        byte[] payload = FrameHeaderBasic.readPayload(response.toByteArray());

        int cursor = 0;
        while (cursor + 2 <= payload.length) {
            currentAttributeID = readUint16(payload, cursor);
            // The end marker returns at once with whatever offset was reached.
            if (currentAttributeID == 65535) {
                return currentOffset;
            }
            Logger.log(TYPE_DEBUG, logTag, "processGetOffsetResponse currentAttributeID is " + currentAttributeID);
            if (cursor + 2 + 2 > payload.length) {
                break;
            }
            cursor += 2;

            currentAttributeType = (char) payload[cursor++];
            currentAttributeFlag = payload[cursor++];

            switch (currentAttributeType) {
                case 'S':
                    Logger.log(TYPE_DEBUG, logTag, "processGetOffsetResponse Attribute Type = ATTRIBUTE_TYPE_STRING");
                    StringBuilder stringValue = (StringBuilder) value;
                    int stringAttributeLength;
                    if (cursor + 6 <= payload.length) {
                        stringAttributeLength = readUint16(payload, cursor);
                        cursor += 2;

                        int stringAttributeOffset = readUint16(payload, cursor);
                        cursor += 2;
                        // Counts from the offset stated in the reply, so the result is an absolute
                        // position: length 300, offset 226 and 74 data bytes before the frame ends
                        // give 300.
                        int offset = stringAttributeOffset;
                        while (offset < stringAttributeLength) {
                            if (cursor + 1 >= payload.length) {
                                currentOffset = offset;
                                break;
                            }
                            byte ch = payload[cursor++];
                            // Unlike the first chunk in parseGetResponse, bytes of 128 and above
                            // are appended here; only zero bytes are dropped.
                            if (ch != 0) {
                                stringValue.append((char) (ch & 255));
                            }
                            offset++;
                            currentOffset = offset;
                        }
                    }
                    break;
                case 'A':
                    Logger.log(TYPE_DEBUG, logTag, "processGetOffsetResponse Attribute Type = ATTRIBUTE_TYPE_ARRAY");
                    byte dataType;
                    // value must be the ArrayList<Byte> the caller passed; a StringBuilder fails
                    // this cast.
                    ArrayList<Byte> arrayValueList = (ArrayList<Byte>) value;
                    if (cursor + 6 > payload.length) {
                        break;
                    }
                    dataType = payload[cursor++];
                    int arrayAttributeLength = readUint16(payload, cursor);
                    Logger.log(TYPE_DEBUG, logTag, "processGetOffsetResponse Attribute Length = " + arrayAttributeLength);
                    cursor += 2;
                    int arrayAttributeOffset = readUint16(payload, cursor);
                    Logger.log(TYPE_DEBUG, logTag, "processGetOffsetResponse Attribute Offset = " + arrayAttributeOffset);
                    cursor += 2;
                    int offset = arrayAttributeOffset;
                    while (offset < arrayAttributeLength) {
                        if (cursor + 1 >= payload.length) {
                            currentOffset = offset;
                            break;
                        }
                        byte byteValue = payload[cursor++];
                        arrayValueList.add(byteValue);
                        offset++;
                        currentOffset = offset;
                    }
                    Logger.log(TYPE_DEBUG, logTag, "processGetOffsetResponse Attribute Value = " + arrayValueList.toString());
                    break;
            }
        }

        return currentOffset;
    }

    /**
     * Rebuilds the request from scratch on every call, listing the ids from packet.getList() not
     * yet in attributes until the frame reaches 200 bytes. Example: ids 533 and 534 with nothing
     * received give {0,8,2,0,2,21,2,22}.
     */
    private void generateGetAttributesPayload(Packet packet) {
        packet.clear();
        packet.appendByte((byte) 2);
        packet.appendByte((byte) 0);
        int i = 0;
        while (packet.size() < 200 && packet.getList().size() > i) {
            ArrayList<Integer> attributes = packet.getList();
            int id = attributes.get(i++);
            if (hasAttribute(id)) {
                continue;
            }
            packet.appendByte((byte) (id >> 8));
            packet.appendByte((byte) (id & 0xff));
            Logger.log(TYPE_DEBUG, logTag, "generateGetAttributeManagementPayload attribute id " + id + " added");

        }
        short length = (short) (packet.size() + 2);
        packet.insertByte(0, (byte) (length >> 8));
        packet.insertByte(1, (byte) (length & 0xFF));
    }

    /**
     * Big-endian pair in the range 0 to 65535: {0x12,0x34} gives 4660.
     */
    private int readUint16(byte[] response, int offset) {
        return (char) (response[offset] & 0xff) << 8 |
                (char) (response[offset + 1] & 0xff);
    }

    /**
     * Big-endian four bytes into an int, so {0xFF,0xFF,0xFF,0xFE} gives -2.
     */
    private int readInt32(byte[] response, int offset) {
        return (char) (response[offset++] & 0xff) << 24 |
                (char) (response[offset++] & 0xff) << 16 |
                (char) (response[offset++] & 0xff) << 8 |
                (char) (response[offset++] & 0xff);
    }

    /**
     * Same big-endian combination as readInt32, returned as a long: {0,0,1,0} gives 256.
     */
    private long readUint32(byte[] response, int offset) {
        return ((long) ((char) (response[offset++] & 0xff) << 24)) |
                (char) (response[offset++] & 0xff) << 16 |
                (char) (response[offset++] & 0xff) << 8 |
                (char) (response[offset++] & 0xff);
    }

    /**
     * Fills one frame of at most 240 bytes with records of id, type character, a zero flag and the
     * value, starting at the packet's read index. When a record does not fit, the read index steps
     * back and the frame ends, so the next call begins with that attribute; string and array
     * values also resume at the write index. Values must be boxed as the casts expect: Integer for
     * W and L, Short for I, B and X, Boolean for F, Character for C, Long for D, String for S and
     * ArrayList<Byte> for A.
     */
    private void generateSetAttributesPayload(Packet packet) {
        Logger.log(TYPE_DEBUG, logTag, "generateSetStoreAttributeManagementPayload starting");

        packet.clear();
        // The first body byte is the packet's code truncated to a byte, 5 for the single-attribute
        // setters below.
        packet.appendByte((byte) packet.getCode());
        packet.appendByte((byte) 0);
        payload:
        while ((packet.size() < 240) && (packet.getList().size() > packet.getReadIndex())) {
            Logger.log(TYPE_DEBUG, logTag, "generateSetStoreAttributeManagementPayload processing attribute index = " + (packet.getReadIndex() + 1));

            Attribute attribute = (Attribute) packet.getList().get(packet.advanceReadIndex());
            int attributeID = attribute.getId();
            char attributeType = attribute.getType();
            switch (attributeType) {
                case 'W':
                    // Each fixed-size check counts the record plus the two length bytes added at
                    // the end; a record that would reach 240 breaks out of the switch to the
                    // step-back and frame end after it.
                    if ((packet.size() + 6 + 2) >= 240) {
                        break;
                    }
                    packet.appendByte((byte) (attributeID >> 8));
                    packet.appendByte((byte) (attributeID & 0xFF));
                    packet.appendByte((byte) attributeType);
                    packet.appendByte((byte) 0);
                    int value = (Integer) attribute.getValue();
                    // Only the low 16 bits of the Integer are sent.
                    packet.appendByte((byte) ((value & 0xFF00) >> 8));
                    packet.appendByte((byte) (value & 0xFF));

                    continue;
                case 'I': {
                    if ((packet.size() + 6 + 2) >= 240) {
                        break;
                    }

                    packet.appendByte((byte) (attributeID >> 8));
                    packet.appendByte((byte) (attributeID & 0xFF));
                    packet.appendByte((byte) attributeType);
                    packet.appendByte((byte) 0);
                    short value2 = (Short) attribute.getValue();
                    packet.appendByte((byte) (value2 >> 8));
                    packet.appendByte((byte) (value2 & 0xFF));

                    continue;
                }
                case 'B':
                case 'X': {
                    if ((packet.size() + 5 + 2) >= 240) {
                        break;
                    }

                    packet.appendByte((byte) (attributeID >> 8));
                    packet.appendByte((byte) (attributeID & 0xFF));
                    packet.appendByte((byte) attributeType);
                    packet.appendByte((byte) 0);
                    short value2 = (Short) attribute.getValue();
                    // Only the low byte of the Short is sent.
                    packet.appendByte((byte) value2);
                    continue;
                }
                case 'F': {
                    if ((packet.size() + 5 + 2) >= 240) {
                        break;
                    }

                    packet.appendByte((byte) (attributeID >> 8));
                    packet.appendByte((byte) (attributeID & 0xFF));
                    packet.appendByte((byte) attributeType);
                    packet.appendByte((byte) 0);
                    boolean value3 = (Boolean) attribute.getValue();
                    if (value3) {
                        packet.appendByte((byte) 1);
                        continue;
                    }
                    packet.appendByte((byte) 0);
                    continue;
                }
                case 'C': {
                    if ((packet.size() + 5 + 2) >= 240) {
                        break;
                    }

                    packet.appendByte((byte) (attributeID >> 8));
                    packet.appendByte((byte) (attributeID & 0x000000FF));
                    packet.appendByte((byte) attributeType);
                    packet.appendByte((byte) 0);
                    int value4 = ((Character) attribute.getValue()).charValue();
                    packet.appendByte((byte) value4);
                    continue;
                }
                case 'S': {
                    String value5 = (String) attribute.getValue();
                    int valueLength = value5.length();
                    // This check covers the eight header bytes only; the characters are then added
                    // up to the frame limit.
                    if ((packet.size() + 10 + 2) >= 240) {
                        break;
                    }

                    packet.appendByte((byte) (attributeID >> 8));
                    packet.appendByte((byte) (attributeID & 0xFF));
                    packet.appendByte((byte) attributeType);
                    packet.appendByte((byte) 0);
                    packet.appendByte((byte) (valueLength >> 8));
                    packet.appendByte((byte) (valueLength & 0xFF));
                    // The offset field is the write index: 0 for a fresh string, the resume
                    // position for a continuation.
                    packet.appendByte((byte) (packet.getWriteIndex() >> 8));
                    packet.appendByte((byte) (packet.getWriteIndex() & 0xFF));
                    // Example: a 300-character string at the start of a frame (2 body bytes plus 8
                    // header bytes) takes characters until the body is 236 bytes, which is 226
                    // characters; the write index stays at 226 and the next frame carries offset
                    // 226 and the last 74 characters.
                    while (((packet.size() + 2) + 2 < 240) && (packet.getWriteIndex() < valueLength)) {
                        // Each character is truncated to its low byte.
                        packet.appendByte((byte) value5.charAt(packet.advanceWriteIndex()));
                    }
                    // Unfinished: breaks to the step-back so the same attribute is taken again in
                    // the next frame.
                    if (packet.getWriteIndex() < valueLength) {
                        break;
                    }
                    // Finished: the write index is reset for the next attribute and the string
                    // ends with a zero byte.
                    if (packet.getWriteIndex() == valueLength) {
                        packet.setWriteIndex(0);
                        packet.appendByte((byte) 0);
                    }
                    continue;
                }
                case 'D': {
                    if ((packet.size() + 8 + 2) >= 240) {
                        break;
                    }

                    packet.appendByte((byte) (attributeID >> 8));
                    packet.appendByte((byte) (attributeID & 0xFF));
                    packet.appendByte((byte) attributeType);
                    packet.appendByte((byte) 0);
                    // Sent as its low 32 bits, big-endian.
                    long value6 = (Long) attribute.getValue();
                    packet.appendByte((byte) (value6 >> 24));
                    packet.appendByte((byte) ((value6 & 0xFF0000) >> 16));
                    packet.appendByte((byte) ((value6 & 0xFF00) >> 8));
                    packet.appendByte((byte) (value6 & 0xFF));
                    continue;
                }
                case 'L': {
                    if ((packet.size() + 8 + 2) >= 240) {
                        break;
                    }

                    packet.appendByte((byte) (attributeID >> 8));
                    packet.appendByte((byte) (attributeID & 0xFF));
                    packet.appendByte((byte) attributeType);
                    packet.appendByte((byte) 0);
                    int value7 = (Integer) attribute.getValue();
                    packet.appendByte((byte) (value7 >> 24));
                    packet.appendByte((byte) ((value7 & 0xFF0000) >> 16));
                    packet.appendByte((byte) ((value7 & 0xFF00) >> 8));
                    packet.appendByte((byte) (value7 & 0xFF));
                    continue;
                }
                case 'A': {
                    Logger.log(TYPE_DEBUG, logTag, "generateSetStoreAttributeManagementPayload ATTRIBUTE_TYPE_ARRAY");
                    // Arrays step back and leave the outer loop directly here rather than through
                    // the shared step-back after the switch.
                    if ((packet.size() + 10 + 2) >= 240) {
                        packet.rewindReadIndex();
                        Logger.log(TYPE_DEBUG, logTag, "generateSetStoreAttributeManagementPayload this packet is not enough for this attribute lastSentAttributeIndex = " + packet.getReadIndex());
                        break payload;
                    }

                    packet.appendByte((byte) (attributeID >> 8));
                    packet.appendByte((byte) (attributeID & 0xFF));
                    packet.appendByte((byte) attributeType);
                    packet.appendByte((byte) 0);
                    // An element type byte goes ahead of the length, matching the element type
                    // byte parseGetResponse reads for arrays.
                    packet.appendByte((byte) 0x42);
                    ArrayList<Byte> array = (ArrayList<Byte>) attribute.getValue();
                    packet.appendByte((byte) (array.size() >> 8));
                    packet.appendByte((byte) (array.size() & 0xFF));
                    Logger.log(TYPE_DEBUG, logTag, "generateSetStoreAttributeManagementPayload offset = " + packet.getWriteIndex());
                    packet.appendByte((byte) (packet.getWriteIndex() >> 8));
                    packet.appendByte((byte) (packet.getWriteIndex() & 0xFF));
                    // Bytes go in until one more would bring the body within three bytes of 240;
                    // the write index then holds the resume position for the next frame.
                    while (packet.getWriteIndex() < array.size()) {
                        if (packet.size() + 1 + 2 >= 240) {
                            packet.rewindReadIndex();
                            Logger.log(TYPE_DEBUG, logTag, "generateSetStoreAttributeManagementPayload this packet is not enough for this attribute lastSentAttributeIndex = "
                                    + packet.getReadIndex() + " offset = " + packet.getWriteIndex());
                            break payload;
                        }
                        packet.appendByte(array.get(packet.advanceWriteIndex()));
                    }
                    // A completed array resets the write index; unlike strings, no terminator is
                    // added.
                    if (packet.getWriteIndex() == array.size()) {
                        packet.setWriteIndex(0);
                        Logger.log(TYPE_DEBUG, logTag, "generateSetStoreAttributeManagementPayload attribute completed. offset = " + packet.getWriteIndex());
                    }
                    continue;
                }
                // Unknown types are dropped: the read index has already moved past them and
                // nothing is written.
                default:
                    continue;
            }
            // Reached only from a fixed-size or string record that did not fit; stepping back
            // keeps that attribute for the next frame.
            packet.rewindReadIndex();
            break;
        }
        // The length prefix counts the body plus its own two bytes.
        short payloadLength = (short) (packet.size() + 2);
        packet.insertByte(0, (byte) (payloadLength >> 8));
        packet.insertByte(1, (byte) (payloadLength & 0xFF));
    }

    /**
     * Each single-attribute setter builds a one-entry list, resets both indexes to 0 and sends one
     * frame directly, since a lone small record fits well below 240 bytes; true is boxed as
     * Boolean to match the F case.
     */
    private SdkTypes.ResultCode setAttribute964Flag() {
        CommandBuffer responseBuffer = new CommandBuffer((short) 5);
        ArrayList attributes = new ArrayList();
        attributes.add(new Attribute(964, 'F', true, (byte) 0));

        Packet packet = new Packet((short) 5, attributes);
        packet.setList(attributes);
        packet.setReadIndex(0);
        packet.setWriteIndex(0);
        generateSetAttributesPayload(packet);
        return sendAndReceive(packet, responseBuffer);
    }

    /**
     * The value is passed as a short so that the B case's Short cast succeeds.
     */
    private SdkTypes.ResultCode setAttribute20010(short value) {
        CommandBuffer responseBuffer = new CommandBuffer((short) 5);
        ArrayList attributes = new ArrayList();
        attributes.add(new Attribute(20010, 'B', value, (byte) 0));

        Packet packet = new Packet((short) 5, attributes);
        packet.setList(attributes);
        packet.setReadIndex(0);
        packet.setWriteIndex(0);
        generateSetAttributesPayload(packet);
        return sendAndReceive(packet, responseBuffer);
    }

    /**
     * Reads attribute 5005 into attributes, checks for it, then clears attributes so later reads
     * start empty; a failed read leaves nothing to find and gives false.
     */
    private boolean isContextAddressExists() {
        ArrayList<Integer> attributes = new ArrayList<Integer>();
        ArrayList<Attribute> replyAttributes = new ArrayList<>();

        attributes.add(5005);
        Packet packet = new Packet((short) 2, attributes);
        getAttributes(packet);

        boolean containsAttribute = false;
        for (Attribute attribute : this.attributes) {
            if (attribute.getId() == 5005) {
                containsAttribute = true;
            }
        }
        Logger.log(TYPE_DEBUG, logTag, "isContextAddressExists returning " + containsAttribute);
        this.attributes.clear();
        return containsAttribute;
    }

    /**
     * Writes 1 to attribute 1359 as a B value, again boxed as Short.
     */
    private SdkTypes.ResultCode setAttribute1359() {
        CommandBuffer responseBuffer = new CommandBuffer((short) 5);
        ArrayList attributes = new ArrayList();
        attributes.add(new Attribute(1359, 'B', (short) 1, (byte) 0));
        Packet packet = new Packet((short) 5, attributes);
        packet.setList(attributes);
        packet.setReadIndex(0);
        packet.setWriteIndex(0);
        generateSetAttributesPayload(packet);
        return sendAndReceive(packet, responseBuffer);
    }

    /**
     * Writes the one-character string "1" to attribute 5005; generateSetAttributesPayload adds the
     * zero terminator.
     */
    private SdkTypes.ResultCode setAttribute5005() {
        CommandBuffer responseBuffer = new CommandBuffer((short) 5);
        ArrayList attributes = new ArrayList();
        attributes.add(new Attribute(5005, 'S', "1", (byte) 0));
        Packet packet = new Packet((short) 5, attributes);
        packet.setList(attributes);
        packet.setReadIndex(0);
        packet.setWriteIndex(0);
        generateSetAttributesPayload(packet);
        return sendAndReceive(packet, responseBuffer);
    }

    /**
     * Reads attributes 533 and 534 in one getAttributes exchange, applies them, then clears
     * attributes. Both values are cast to String, so the device must report them as S type; an
     * attribute absent from the reply leaves the current model or serial unchanged.
     */
    public void updateAssetInfo() {
        ArrayList<Integer> attributes = new ArrayList<Integer>();
        ArrayList<Attribute> replyAttributes = new ArrayList<>();

        attributes.add(533);
        attributes.add(534);
        Packet packet = new Packet((short) 2, attributes);
        getAttributes(packet);

        for (Attribute attribute : this.attributes) {
            if (attribute.getId() == 533) {
                setModel((String) attribute.getValue());
                // USB scanners go by their model (aux scanners have no other name)
                if (getConnectionType() == SdkTypes.ConnectionType.DCSSDK_CONNTYPE_USB_SNAPI) {
                    setName((String) attribute.getValue());
                }
            } else if (attribute.getId() == 534) {
                setSerialNumber((String) attribute.getValue());
            }
        }
        Logger.log(TYPE_DEBUG, logTag, "updateAssetInfo serial = " + getSerialNumber() + " model = " + getModel());
        this.attributes.clear();
    }

    /**
     * Reads a frame whose bytes 0 and 1 hold an opcode, bytes 3 and 4 a length, bytes 7 onward a
     * string of that length, and the payload from length plus 8. Example: length 2 puts the string
     * at bytes 7 and 8 and the payload from byte 10.
     */
    static class FrameHeaderLong {
        static short readOpcode(byte[] reply) {
            if (reply.length < 2) {
                return 0;
            }
            return (short) ((short) (reply[0] & 0xFF) << 8 | (short) (reply[1] & 0xFF));
        }

        static short readLength(byte[] reply) {
            // No bounds check, so callers need at least five bytes; a high bit in byte 3 makes the
            // short negative.
            return (short) ((short) (reply[3] & 0xFF) << 8 | (short) (reply[4] & 0xFF));
        }

        static byte[] readPayload(byte[] reply) {
            if (reply.length < 5) {
                // Too-short frames give a single zero byte rather than an empty array, as in the
                // other payload readers.
                return new byte[1];
            }
            int lengthIndex = FrameHeaderLong.readLength(reply) + 8;
            // The non-negative test catches negative lengths; a length pointing past the end also
            // gives the single zero byte.
            if (lengthIndex >= 0 && reply.length >= lengthIndex) {
                byte[] payload = Arrays.copyOfRange(reply, lengthIndex, reply.length);
                return payload;
            }

            return new byte[1];
        }

        static String readString(byte[] reply) {
            if (reply.length < 7) {
                return "";
            }
            // Clamped to the array end, and a negative length gives an empty string through the
            // max with 7; bytes are decoded with the platform default charset.
            int end = Math.min(readLength(reply) + 7, reply.length);
            return new String(Arrays.copyOfRange(reply, 7, Math.max(end, 7)));
        }
    }

    /**
     * Short frames keep a length in bytes 4 and 5 and their data from byte 8.
     */
    static class FrameHeaderShort {
        static short readLength(byte[] reply) {
            if (reply.length < 6) {
                return 0;
            }
            // Big-endian length, or 0 for frames under six bytes.
            return (short) ((short) (reply[4] & 0xFF) << 8 | (short) (reply[5] & 0xFF));
        }

        static byte[] readPayload(byte[] reply) {
            if (reply.length >= 8) {
                byte[] payload = Arrays.copyOfRange(reply, 8, reply.length);
                return payload;
            }
            return new byte[1];
        }
    }


    /**
     * The basic header is four bytes: opcode in bytes 0 and 1, status in byte 2, flag in byte 3.
     */
    static class FrameHeaderBasic {
        static short readOpcode(byte[] reply) {
            // No bounds checks here or in readStatus, unlike readFlag.
            return (short) ((short) (reply[0] & 0xFF) << 8 | (short) (reply[1] & 0xFF));
        }

        static byte readStatus(byte[] reply) {
            return reply[2];
        }

        /**
         * Any exception, including a null array or an index past the end, gives 0; a three-byte
         * array therefore gives 0, while one or two bytes return byte 0.
         */
        static byte readFlag(byte[] reply) {
            try {
                if (reply.length >= 3) {
                    return reply[3];
                } else {
                    return reply[0];
                }
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Shorter than four bytes gives a single zero byte, so callers can always read payload[0].
         */
        static byte[] readPayload(byte[] reply) {

            if (reply.length >= 4) {
                byte[] payload = Arrays.copyOfRange(reply, 4, reply.length);
                return payload;
            }
            return new byte[1];
        }
    }

    /**
     * Polls rsmEventQueue every 50 ms until rsmStopped, dispatching each event by the tag in the
     * first two bytes of its long-frame payload: tag 1 carries barcode data and tag 2 a topology
     * change. Each event's address string is resolved against the scanner that queued it.
     */
    class RsmEventSender implements Runnable {
        /**
         * Reassembly state kept across events: buffer gathers decode-data chunks from every
         * address until its size reaches expectedSize, which each chunk's short-frame header
         * restates.
         */
        int expectedSize = 0;
        int pendingCount = 0;
        private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        public RsmEventSender() {

        }

        @Override
        public void run() {
            Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread started bStopRSMEventSender = " + rsmStopped);
            while (!rsmStopped) {
                if (!rsmEventQueue.isEmpty()) {
                    PacketData packet = rsmEventQueue.poll();
                    if (packet != null) {
                        ScannerConnection scanner;
                        Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread address of the device = " + FrameHeaderLong.readString(packet.getBytes()));
                        // A payload shorter than two bytes yields tag 0, which falls to the
                        // default branch.
                        short tag = FrameHeaderLong.readOpcode(FrameHeaderLong.readPayload(packet.getBytes()));

                        switch (tag) {
                            case 1: {
                                Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread RSM_EVENT_DECODE_DATA");
                                String address = FrameHeaderLong.readString(packet.getBytes());
                                // The address is searched from the queuing scanner down through
                                // all its auxiliary levels; an unknown address drops the chunk
                                // before it reaches buffer.
                                scanner = findScannerRecursive(address, packet.getScanner());
                                if (scanner == null) {
                                    Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread RSM_EVENT_DECODE_DATA no scanner for address " + address);
                                    break;
                                }
                                Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread RSM_EVENT_DECODE_DATA scanner is " + scanner.getName());
                                try {
                                    buffer.write(FrameHeaderShort.readPayload(FrameHeaderLong.readPayload(packet.getBytes())));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Each chunk's short-frame length is the total expected, so
                                // reassembly completes on the chunk that brings the buffer up to
                                // it: expectedSize 10 with chunks of 6 and 4 bytes emits after the
                                // second.
                                expectedSize = FrameHeaderShort.readLength(FrameHeaderLong.readPayload(packet.getBytes()));
                                Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread RSM_EVENT_DECODE_DATA received " + buffer.size() + " out of " + expectedSize);
                                // The first reassembled byte is the barcode type and the rest the
                                // data, queued on the scanner matching the address rather than the
                                // one that received the frame.
                                if (buffer.size() > 0 && buffer.size() >= expectedSize) {
                                    scanner.queueBarcodeEvent(Arrays.copyOfRange(buffer.toByteArray(), 1, buffer.toByteArray().length), buffer.toByteArray()[0]);
                                    // Reset only after a complete barcode, so partial data waits
                                    // for the next chunk.
                                    buffer.reset();
                                }
                                break;
                            }
                            case 2: {
                                byte[] eventPayload = FrameHeaderLong.readPayload(packet.getBytes());
                                String address = FrameHeaderLong.readString(packet.getBytes());
                                // Needs the byte at payload index 3 and a non-empty address.
                                if (eventPayload.length < 4 || address.isEmpty()) {
                                    Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread RSM_EVENT_TOPOLOGY_CHANGE incomplete event ignored");
                                    break;
                                }
                                // 0 means detach; any other value is handled as attach.
                                byte response = eventPayload[3];
                                // scanner is the parent owning the changed port, found from the
                                // second address character; auxPort is the last digit minus 1, the
                                // same key enumerateAuxScanners uses, so "12" gives key 1. The
                                // last character must be a digit or parseInt throws.
                                scanner = findAuxScanner(address, packet.getScanner());
                                int auxPort = Integer.parseInt(String.valueOf(address.charAt(address.length() - 1))) - 1;
                                if (response == (byte) 0) {
                                    Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread RSM_EVENT_TOPOLOGY_CHANGE Scanner detached ");
                                    // find the detached aux scanner
                                    ScannerConnection removedScanner = findScannerRecursive(address, packet.getScanner());
                                    // Removal and notice are independent: a missing parent skips
                                    // only the removal, a missing child skips only the notice and
                                    // the backup.
                                    if (scanner != null) {
                                        scanner.auxScanners.remove(auxPort);
                                    }
                                    if (removedScanner != null) {

                                        // This notice is sent without consulting the event mask.
                                        ScannerConnection.eventListener.onScannerDisappeared(removedScanner.getScannerId());
                                        scannerManager.addToBackup(removedScanner);
                                    }
                                } else {
                                    Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread started RSM_EVENT_TOPOLOGY_CHANGE Scanner attached ");
                                    if (scanner != null) {
                                        // Built under the parent; the tunnel address is set before
                                        // setupTunnelToMe because that call builds its payload
                                        // from it, configuration runs before breakdownMyTunnel
                                        // closes the tunnel, and the address becomes the parent's
                                        // plus "-" and the hop digit.
                                        SnapiReader newAux = new SnapiReader(context, (SnapiReader) scanner);
                                        newAux.setEventListener(eventListener);
                                        newAux.setEventMask(getEventMask());
                                        newAux.setConnectionType(SdkTypes.ConnectionType.DCSSDK_CONNTYPE_USB_SNAPI);
                                        newAux.setTunnelAddress(address);
                                        newAux.setupTunnelToMe();
                                        newAux.sendOp32();
                                        newAux.updateAssetInfo();
                                        newAux.initDeviceId();
                                        newAux.setDevicePath(newAux.getName());
                                        newAux.configureAuxScanners();
                                        // teardown tunnel
                                        newAux.breakdownMyTunnel();
                                        newAux.setAddress(scanner.getAddress() + "-" + newAux.getTunnelAddress().charAt(newAux.getTunnelAddress().length() - 1));
                                        // Only a nonzero id registers the child under the parent
                                        // and notifies the listener, with the queuing scanner as
                                        // first argument; with id 0 the child is left
                                        // unregistered.
                                        int id = scannerManager.assignScannerIdUsb(newAux);
                                        if (id != 0) {
                                            newAux.setScannerId(id);
                                            scanner.auxScanners.put(auxPort, newAux);
                                            ScannerConnection.eventListener.onScannerUpdated(packet.getScanner(), newAux);
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread un-interested tag id=" + (int) tag);
                                break;
                        }
                    }

                }
                // Sleeps every cycle whether or not an event was handled.
                sleepMs(50);
            }
            Logger.log(TYPE_DEBUG, logTag, "RSMEventSender thread stopping bStopRSMEventSender = " + rsmStopped);
        }

    }

    /**
     * Polls barcodeQueue every 50 ms until barcodeStopped; each polled event is removed whether or
     * not it is delivered, so barcodes arriving while the barcode bit is off or no listener is set
     * are lost.
     */
    class BarcodeSender implements Runnable {
        public BarcodeSender() {
        }

        public void run() {
            Logger.log(TYPE_DEBUG, logTag, "BarcodeSender thread started bStopBarcodeSender = " + barcodeStopped);
            while (!barcodeStopped) {
                if (!barcodeQueue.isEmpty()) {
                    BarcodeEvent barcode = barcodeQueue.poll();
                    if (barcode != null) {

                        if ((eventMask & SdkTypes.EventType.DCSSDK_EVENT_BARCODE.value) == SdkTypes.EventType.DCSSDK_EVENT_BARCODE.value) {

                            if (eventListener != null) {
                                Logger.log(TYPE_DEBUG, logTag, "BarcodeSender thread barcode available in the queue and send it to client");
                                eventListener.onDataReceived(barcode.getBytes(), barcode.getBarcodeType(), barcode.getScannerId());
                            }
                        } else {
                            Logger.log(TYPE_DEBUG, logTag, "BarcodeSender thread barcode available but notifications are disabled");
                        } // barcode notification


                    }// not null
                } // not empty queue
                sleepMs(50);
            }
            Logger.log(TYPE_DEBUG, logTag, "BarcodeSender thread stopping bStopBarcodeSender = " + barcodeStopped);
        }
    }

    /**
     * An interrupt is printed and swallowed, so only the stop flags end the sender loops.
     */
    private void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first search: matches scanner itself, then each child and its subtree in the map's
     * iteration order; null when no tunnel address matches. scannerAddress must be non-null.
     */
    private ScannerConnection findScannerRecursive(String scannerAddress, ScannerConnection scanner) {

        if (scannerAddress.equals(scanner.getTunnelAddress())) {
            return scanner;
        }

        if(scanner.auxScanners!=null)
        for (ScannerConnection aux : scanner.auxScanners.values()) {
            if(aux!=null) {
                if (scannerAddress.equals(aux.getTunnelAddress())) {
                    return aux;
                }
                ScannerConnection auxRecursive = findScannerRecursive(scannerAddress, aux);
                if (auxRecursive == null)
                    continue;
                return auxRecursive;
            }
        }
        return null;
    }

    // get aux scanner instance at the hop given by the second address character
    private ScannerConnection findAuxScanner(String scannerId, ScannerConnection scanner) {
        // Addresses of up to two characters name a port directly on the given scanner, which is
        // then its own parent; longer ones go one level down by the second character, so "123"
        // gives auxScanners key 1. Only that single level is resolved, and a missing entry gives
        // null.
        if (scannerId.length() <= 2) {
            return scanner;
        } else if (scannerId.length() > 2) {
            String mainScannerID = Character.toString(scannerId.charAt(1));
            int auxPort = Integer.parseInt(mainScannerID);
            return scanner.auxScanners.get(auxPort - 1);
        }
        return null;
    }
}
