/*
 * Lists barcode symbologies, each tied to a one-byte code, and gives each a display label through
 * toString. BarcodeSettings and BarcodeSettingsList start with None and send the value through a
 * Parcel as a Serializable.
 */
package com.eltalia.barcode;

public enum Symbology {
    /**
     * Codes mostly ascend, but DotCode (0x3A) is declared last, so ordinal() does not follow code
     * order. Java serializes enum constants by name, so renaming one breaks reading data written
     * under the old name, while reordering does not.
     */
    All(0), Composite_CC_A(0x2F),  Composite_CC_B(0x37), Korean_3_of_5(0x38), ISBT_128(0x40), Code_39(0x41), Interleaved_2_of_5(0x45), Matrix_2_of_5(0x46), Codabar(0x47), Code_93(0x48), Code_128(0x49), UPC_E0(0x4A), EAN8(0x4D), EAN13(0x50), MSI(0x53), Plessey(0x54), EAN_128(0x55), Telepen(0x5A), GS1_DataBar14(0x5B), GS1_DataBarLimited(0x5C), GS1_DataBarExpanded(0x5D), UPC_A(0x5E), UPC_E1(0x61), TLC_39(0x64), Trioptic_Code_39(0x65), Code_11(0x67), Industrial_2_of_5(0x6A), PDF417(0x6B), Micro_PDF(0x6C), Data_Matrix(0x6D), Maxicode(0x6E), QR_Code(0x6F), US_Postnet(0x70), US_Planet(0x71), UK_Postal(0x72), Japan_Postal(0x73), Australian_Postal(0x74), Dutch_Postal(0x75), Composite_CC_C(0x76), Macro_PDF(0x77), Coupon_Code(0x78), Chinese_2_of_5(0x79), Aztec(0x7A), Micro_QR_Code(0x7B), USPS_4CB_One_Code_Intelligent_Mail(0x7C), UPU_FICS_Postal(0x7D), DotCode(0x3A), None(0xFF);

    /**
     * Read only by toString. Every code is distinct, so each case below matches exactly one
     * constant.
     */
    private final int code;

    Symbology(int code)
    {
        this.code = code;
    }

    /**
     * Switches on code; for example Code_128 (0x49) gives "Code 128". Labels may shorten the name,
     * as USPS_4CB_One_Code_Intelligent_Mail becomes "USPS 4CB".
     */
    public String toString() {
        switch (code) {
            case 0x00: return "All";
            case 0x2F: return "Composite CC-A";
            case 0x37: return "Composite CC-B";
            case 0x38: return "Korean 3 of 5";
            case 0x40: return "ISBT 128";
            case 0x41: return "Code 39";
            case 0x45: return "Interleaved 2 of 5";
            case 0x46: return "Matrix 2 of 5";
            case 0x47: return "Codabar";
            case 0x48: return "Code 93";
            case 0x49: return "Code 128";
            case 0x4A: return "UPC E0";
            case 0x4D: return "EAN8";
            case 0x50: return "EAN13";
            case 0x53: return "MSI";
            case 0x54: return "Plessey";
            case 0x55: return "EAN 128";
            case 0x5A: return "Telepen";
            case 0x5B: return "GS1 DataBar14";
            case 0x5C: return "GS1 DataBarLimited";
            case 0x5D: return "GS1 DataBarExpanded";
            case 0x5E: return "UPC A";
            case 0x61: return "UPC E1";
            case 0x64: return "TLC 39";
            case 0x65: return "Trioptic Code 39";
            case 0x67: return "Code 11";
            case 0x6A: return "Industrial 2 of 5";
            case 0x6B: return "PDF417";
            case 0x6C: return "Micro PDF";
            case 0x6D: return "Data Matrix";
            case 0x6E: return "Maxicode";
            case 0x6F: return "QR Code";
            case 0x70: return "US Postnet";
            case 0x71: return "US Planet";
            case 0x72: return "UK Postal";
            case 0x73: return "Japan Postal";
            case 0x74: return "Australian Postal";
            case 0x75: return "Dutch Postal";
            case 0x76: return "Composite CC-C";
            case 0x77: return "Macro PDF";
            case 0x78: return "Coupon Code";
            case 0x79: return "Chinese 2 of 5";
            case 0x7A: return "Aztec";
            case 0x7B: return "Micro QR Code";
            case 0x7C: return "USPS 4CB";
            case 0x7D: return "UPU FICS Postal";
            case 0x3A: return "DotCode";
            // None (0xFF) has no case and lands here, giving an empty label.
            default: return "";
        }
    }
}
