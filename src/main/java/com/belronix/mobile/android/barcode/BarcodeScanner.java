package com.belronix.mobile.android.barcode;

import com.belronix.mobile.android.js.DeviceJsInterface;
import com.belronix.mobile.android.js.ScannerControlJsInterface;
import com.belronix.mobile.android.js.ScannerJsInterface;
import com.belronix.mobile.android.js.SecondScannerJsInterface;
import com.belronix.mobile.android.js.ReaderJsInterface;
import com.belronix.mobile.android.js.ThirdScannerJsInterface;
import com.belronix.mobile.android.js.ReaderJsInterface2;
import com.belronix.mobile.android.js.ScannerJsInterface2;
import com.belronix.mobile.android.js.DeviceJsInterface2;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.service.Session;
import com.belronix.mobile.android.util.CommonUtils;

/**
 * Opens or closes the scanner driver chosen by the "scantype" preference. Each type reads its own
 * address or name preferences.
 */
public class BarcodeScanner {

    /**
     * Returns the driver's result string. It stays empty for an unknown scantype and for "emdk",
     * because that branch never assigns ret.
     */
    public static String openScanner(){
        DeviceUtils.writeLog("barcodescanner", "open scanner...");
        String scanType=Session.getPreference("scantype");
        String ret = "";
        if ("bt".equals(scanType)){
            String addr = Session.getPreference("btbarcodescanner");
            ret = DeviceJsInterface.instance.connect(addr);
        }else if ("zebra".equals(scanType)){
            String addr = Session.getPreference("zebrabarcodescanner");
            String name = Session.getPreference("zebrabarcodescannername");
            ret = DeviceJsInterface2.instance.barcodeConnect(addr, name);
            // A zebra result that parses to a positive number is normalised to "connected". Any
            // other result is returned unchanged.
            if (CommonUtils.parseIntOrZero(ret)>0){
                ret = "connected";
            }
        }else if ("tsl".equals(scanType)){
            String addr = Session.getPreference("tslbarcodescanner");
            ret = ReaderJsInterface2.instance.connect(addr, "inv");
        }else if ("emdk".equals(scanType)){
            // The emdk branch gets its scanner index from the "emdkscanindex" preference.
            int idx = CommonUtils.parseIntOrZero(Session.getPreference("emdkscanindex"));
            ScannerControlJsInterface.instance.reconnectScanner(idx);
        }else if ("scansku".equals(scanType)){
            ret = ThirdScannerJsInterface.instance.openScanner();
        }else if ("urovo".equals(scanType)){
            ret = ScannerJsInterface2.instance.openScanner();
        }else if ("eltalia".equals(scanType)){
            ret = ScannerJsInterface.instance.openScanner();
        }else if ("globcomm".equals(scanType)){
            ret = SecondScannerJsInterface.instance.openScanner();
        }else if ("pritanex".equals(scanType)){
            ret = ReaderJsInterface.instance.reconnectScanner();
        }
        return ret;
    }

    /**
     * Mirror of openScanner keyed on the same preference. It returns nothing, so the caller never
     * sees a driver's close result, and an unknown type does nothing.
     */
    public static void closeScanner(){
        DeviceUtils.writeLog("barcodescanner", "close scanner...");
        String scanType=Session.getPreference("scantype");
        if ("bt".equals(scanType)){
            String addr = Session.getPreference("btbarcodescanner");
            DeviceJsInterface.instance.disconnect();
        }else if ("zebra".equals(scanType)){
            String addr = Session.getPreference("zebrabarcodescanner");
            String name = Session.getPreference("zebrabarcodescannername");
            DeviceJsInterface2.instance.barcodeDisconnect();
        }else if ("tsl".equals(scanType)){
            String addr = Session.getPreference("tslbarcodescanner");
            ReaderJsInterface2.instance.disconnect();
        } else if ("emdk".equals(scanType)) {
            int idx = CommonUtils.parseIntOrZero(Session.getPreference("emdkscanindex"));
            ScannerControlJsInterface.instance.initScanner();
        }else if ("scansku".equals(scanType)){
            ThirdScannerJsInterface.instance.release();
        }else if ("urovo".equals(scanType)){
            ScannerJsInterface2.instance.closeScanner();
        }else if ("eltalia".equals(scanType)){
            ScannerJsInterface.instance.release();
        }else if ("globcomm".equals(scanType)){
            SecondScannerJsInterface.instance.release();
        }else if ("pritanex".equals(scanType)){
            ReaderJsInterface.instance.release();
        }
    }


}
