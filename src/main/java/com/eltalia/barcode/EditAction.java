/*
 * Enumerates the edit steps a barcode setting can apply, each with a numeric code and a display
 * label.
 */
package com.eltalia.barcode;

public enum EditAction {
    /**
     * Codes come in bands: 1–5 send data, 21–25 move the cursor, 41–42 replace, 51–52 remove, then
     * 61 and 71. None is 0.
     */
    None(0), Send_All_Data_That_Remains_And_Skip_Last(1), Send_All_Data_That_Remains(2), Send_Data_Up_To_Specific(3), Send_Data_Up_To(4), Send_Data_Next(5), Move_Cursor_To_Specific(21), Move_Cursor_To_Start(22), Move_Cursor_To_End(23), Move_Cursor_To_Next(24), Move_Cursor_To(25), Replace_Data(41), Replace_Char(42), Remove_Data(51), Remove_Char(52), Send_KeyEvent(61), Send(71);

    private final int code;

    EditAction(int code) {
        this.code = code;
    }

    /**
     * Labels come from code, not from the constant name, so valueOf cannot parse them back. None
     * has no case and yields an empty string.
     */
    public String toString() {
        switch (code) {
            case 1: return "Send All Data That Remains and Skip Last";
            case 2: return "Send All Data That Remains";
            case 3: return "Send Data Up To Specific";
            case 4: return "Send Data Up To";
            case 5: return "Send Data Next";
            case 21: return "Move Cursor To Specific";
            case 22: return "Move Cursor To Start";
            case 23: return "Move Cursor To End";
            case 24: return "Move Cursor To Next";
            case 25: return "Move Cursor To";
            case 41: return "Replace Data";
            case 42: return "Replace Char";
            case 51: return "Remove Data";
            case 52: return "Remove Char";
            case 61: return "Send KeyEvent";
            case 71: return "Send";
            default: return "";
        }
    }
}
