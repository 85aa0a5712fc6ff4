/*
 * Turns scanner callbacks into Handler messages, so they can arrive on any thread but are
 * forwarded to MainActivity on this handler's thread. Message 1 is a found device, 2 is a status
 * and 3 starts a scan. It also keeps a set of addresses that still owe one temperature-log upload.
 * updateFilter replaces that set and then requests a new scan. After that, the first sighting of
 * each listed address triggers the upload.
 */
package com.belronix.mobile.android.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.ble.device.BaseDevice;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.service.EnvMonitorService;
import com.belronix.mobile.android.util.CommonUtils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class BleScanHandler extends Handler implements BleScanListener {

    /**
     * Maps each address to true while an upload is still due and false once it has been used; an
     * address missing from the map never uploads. Access is guarded by this object's lock.
     */
    private HashMap<String, Boolean> pendingDevices = new HashMap<String, Boolean>();

    @Override
    public void onDeviceFound(BluetoothDevice device, BaseDevice baseDevice) {
        DeviceUtils.writeLog("ScanBMHandler", "[findDevice]" + device.getAddress() + " : " + device.getName());
        Message msg = new Message();
        msg.what = 1;
        // The timestamp and readings are taken when the device is found, not when the message is handled.
        msg.obj = new Object[]{device, baseDevice, CommonUtils.DATE_TIME_FORMAT.format(new Date()) + ", " + baseDevice.getDescription()};
        sendMessage(msg);
    }

    @Override
    public void onStatus(String deviceAddr, String what, String message) {
        DeviceUtils.writeLog("ScanBMHandler", deviceAddr + "[" + what + "]" + message);
        Message msg = new Message();
        msg.what = 2;
        msg.obj = new String[]{deviceAddr, what, message};
        sendMessage(msg);
    }

    /**
     * Duplicate addresses collapse into one entry. Clearing the map first drops flags for
     * addresses left out of the new array.
     */
    public void updateFilter(JSONArray addresses) {
        synchronized (this){
            pendingDevices.clear();
            for (int i=0;i<addresses.length();i++){
                String addr = addresses.optString(i);
                pendingDevices.put(addr, true);
            }
        }
        // The scan is started through message 3 so that BleScanner.start runs on this handler's
        // thread. If a scan is already running, start reports "in scanning" instead of starting
        // again.
        Message msg = new Message();
        msg.what = 3;
        sendMessage(msg);
    }

    /**
     * Returns true at most once per address per filter update. With filter ["A"], the first
     * sighting of A returns true and stores false; later sightings of A return false.
     */
    public synchronized boolean consumeFlag(String addr){
        if (!pendingDevices.containsKey(addr)){
            return false;
        }
        boolean pending = pendingDevices.get(addr);
        if (pending) {
            pendingDevices.put(addr, false);
        }
        return pending;
    }

    /**
     * Any exception thrown while dispatching or uploading is caught and dropped, so one bad
     * message does not stop later ones.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    Object[] data = (Object[]) msg.obj;
                    BluetoothDevice device = (BluetoothDevice) data[0];
                    BaseDevice baseDevice = (BaseDevice) data[1];
                    String deviceInfo = (String) data[2];
                    String addr = device.getAddress();
                    // The value sent is "name,typeName," followed by the timestamp and description
                    // built in onDeviceFound.
                    MainActivity.dispatchNativeData("bm", "deviceFound", addr, device.getName()+","+baseDevice.getTypeName()+","+deviceInfo, false);
                    if (consumeFlag(addr)) {
                        EnvMonitorService.uploadTemperatureLog(addr, deviceInfo);
                    }
                    break;
                case 2:
                    String[] status = (String[]) msg.obj;
                    String deviceAddr = status[0];
                    MainActivity.dispatchNativeData("bm", status[1], deviceAddr, status[2], false);
                    break;
                case 3:
                    BleScanner.start();
            }
        } catch (Exception ex) {
        }
    }
}
