/*
 * Groups the numeric codes used with scanners as enums, and each constant carries its code in a
 * public value field.
 */
package com.zebra.bluetooth;

public class SdkTypes {

    /**
     * Codes run 0 to 9 in declaration order, so value equals ordinal(); for example,
     * DCSSDK_RESULT_RESPONSE_TIMEOUT is 5.
     */
    public enum ResultCode
    {
        DCSSDK_RESULT_SUCCESS(0),
        DCSSDK_RESULT_FAILURE(1),
        DCSSDK_RESULT_SCANNER_NOT_AVAILABLE(2),
        DCSSDK_RESULT_SCANNER_NOT_ACTIVE(3),
        DCSSDK_RESULT_INVALID_PARAMS(4),
        DCSSDK_RESULT_RESPONSE_TIMEOUT(5),
        DCSSDK_RESULT_OPCODE_NOT_SUPPORTED(6),
        DCSSDK_RESULT_SCANNER_ALREADY_ACTIVE(7),
        DCSSDK_RESULT_FIRMWARE_UPDATE_IN_PROGRESS(8),
        DCSSDK_RESULT_FIRMWARE_UPDATE_ABORTED(9);


        public int value;

        ResultCode(int value) {
            this.value = value;
        }
    }

    /**
     * Each valid type is a single bit (1, 2 or 4), and 0 marks an invalid connection.
     */
    public enum ConnectionType
    {
        DCSSDK_CONNTYPE_INVALID(0x0000),
        DCSSDK_CONNTYPE_BT_NORMAL(0x0001),
        DCSSDK_CONNTYPE_USB_SNAPI(0x0002),
        DCSSDK_CONNTYPE_BT_LE(0x0004);


        public int value;

        ConnectionType(int value) {
            this.value = value;
        }
    }

    /**
     * Uses the same bit values as ConnectionType, with 0 meaning disabled; for example,
     * DCSSDK_OPMODE_BT_LE and DCSSDK_CONNTYPE_BT_LE are both 4.
     */
    public enum OperationMode
    {
        DCSSDK_OPMODE_DISABLED(0x0000),
        DCSSDK_OPMODE_BT_NORMAL(0x0001),
        DCSSDK_OPMODE_SNAPI(0x0002),
        DCSSDK_OPMODE_BT_LE(0x0004);

        public int value;

        OperationMode(int value) {
            this.value = value;
        }
    }

    /**
     * Each event is a distinct bit from 0x01 to 0x40, so any set of them fits in one int; for
     * example, barcode plus scanner appearance is 0x09.
     */
    public enum EventType
    {
        /** Barcode data */
        DCSSDK_EVENT_BARCODE(0x0001),
        /** Image file */
        DCSSDK_EVENT_IMAGE(0x0002),
        /** Video segment */
        DCSSDK_EVENT_VIDEO(0x0004),
        /** Scanner Appearance Notification */
        DCSSDK_EVENT_SCANNER_APPEARANCE(0x0008),
        /** Scanner Disappearance Notification */
        DCSSDK_EVENT_SCANNER_DISAPPEARANCE(0x0010),
        /** Session Establishment Notification */
        DCSSDK_EVENT_SESSION_ESTABLISHMENT(0x0020),
        /** Session Termination Notification */
        DCSSDK_EVENT_SESSION_TERMINATION(0x0040);



        public int value;

        EventType(int value) {
            this.value = value;
        }
    }

}
