/*
 * Opens or closes whichever barcode scanner the "scantype" preference names, by calling that
 * vendor's singleton interface. Each method reads the preference again when it is called, so
 * closeScanner acts on the type saved at close time, which may differ from the one that was
 * opened. When the type is unset or unrecognised, no branch matches: openScanner returns "" and
 * closeScanner does nothing.
 */
package com.belronix.mobile.android.barcode;

import com.belronix.mobile.android.js.BluetoothJsInterface;
import com.belronix.mobile.android.js.EmdkJsInterface;
import com.belronix.mobile.android.js.EltaliaJsInterface;
import com.belronix.mobile.android.js.GlobcommJsInterface;
import com.belronix.mobile.android.js.PritanexJsInterface;
import com.belronix.mobile.android.js.ScanSkuJsInterface;
import com.belronix.mobile.android.js.TslReaderJsInterface;
import com.belronix.mobile.android.js.UrovoJsInterface;
import com.belronix.mobile.android.js.ZebraJsInterface;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.service.Session;
import com.belronix.mobile.android.util.CommonUtils;

public class BarcodeScanner {

    /**
     * Returns the string the vendor call gives back, unchanged except for Zebra; a branch that
     * assigns nothing leaves the result as "".
     */
    public static String openScanner(){
        DeviceUtils.writeLog("barcodescanner", "open scanner...");
        String scanType=Session.getPreference("scantype");
        String ret = "";
        // The Bluetooth, Zebra and TSL branches connect to a device address stored in preferences;
        // Zebra also passes a stored device name.
        if ("bt".equals(scanType)){
            String addr = Session.getPreference("btbarcodescanner");
            ret = BluetoothJsInterface.instance.connect(addr);
        }else if ("zebra".equals(scanType)){
            String addr = Session.getPreference("zebrabarcodescanner");
            String name = Session.getPreference("zebrabarcodescannername");
            ret = ZebraJsInterface.instance.barcodeConnect(addr, name);
            // A Zebra result that parses to a positive integer, such as "3", is reported as
            // "connected"; any other result is returned as it came back.
            if (CommonUtils.parseIntOrZero(ret)>0){
                ret = "connected";
            }
        }else if ("tsl".equals(scanType)){
            String addr = Session.getPreference("tslbarcodescanner");
            ret = TslReaderJsInterface.instance.connect(addr, "inv");
        }else if ("emdk".equals(scanType)){
            // The EMDK reconnect call returns nothing, so this branch always returns "".
            int idx = CommonUtils.parseIntOrZero(Session.getPreference("emdkscanindex"));
            EmdkJsInterface.instance.reconnectScanner(idx);
        }else if ("scansku".equals(scanType)){
            ret = ScanSkuJsInterface.instance.openScanner();
        }else if ("urovo".equals(scanType)){
            ret = UrovoJsInterface.instance.openScanner();
        }else if ("eltalia".equals(scanType)){
            ret = EltaliaJsInterface.instance.openScanner();
        }else if ("globcomm".equals(scanType)){
            ret = GlobcommJsInterface.instance.openScanner();
        }else if ("pritanex".equals(scanType)){
            ret = PritanexJsInterface.instance.reconnectScanner();
        }
        return ret;
    }

    /**
     * Each branch calls the matching vendor's disconnect, release or close method. Nothing is
     * returned, so callers cannot tell whether the close succeeded.
     */
    public static void closeScanner(){
        DeviceUtils.writeLog("barcodescanner", "close scanner...");
        String scanType=Session.getPreference("scantype");
        if ("bt".equals(scanType)){
            String addr = Session.getPreference("btbarcodescanner");
            BluetoothJsInterface.instance.disconnect();
        }else if ("zebra".equals(scanType)){
            String addr = Session.getPreference("zebrabarcodescanner");
            String name = Session.getPreference("zebrabarcodescannername");
            ZebraJsInterface.instance.barcodeDisconnect();
        }else if ("tsl".equals(scanType)){
            String addr = Session.getPreference("tslbarcodescanner");
            TslReaderJsInterface.instance.disconnect();
        } else if ("emdk".equals(scanType)) {
            int idx = CommonUtils.parseIntOrZero(Session.getPreference("emdkscanindex"));
            EmdkJsInterface.instance.release();
        }else if ("scansku".equals(scanType)){
            ScanSkuJsInterface.instance.release();
        }else if ("urovo".equals(scanType)){
            UrovoJsInterface.instance.closeScanner();
        }else if ("eltalia".equals(scanType)){
            EltaliaJsInterface.instance.release();
        }else if ("globcomm".equals(scanType)){
            GlobcommJsInterface.instance.release();
        }else if ("pritanex".equals(scanType)){
            PritanexJsInterface.instance.release();
        }
    }


}
