package com.belronix.mobile.android.barcode.pritanex;

import com.pritanex.aa;
import com.pritanex.ae;
import com.pritanex.b;
import com.pritanex.h;
import com.pritanex.i;
import com.pritanex.p;
import com.belronix.mobile.android.service.DeviceUtils;

public class PritanexListener implements h, i {

	@Override 
	public void a(){ 
		// Connect means open
		b pritanex = b.d();
		String status;
		try{
			status = pritanex.g() + ":" + pritanex.h();
		} catch(aa x){
			status = "not connected:" + x.getMessage();
		}
		DeviceUtils.writeLog("PritanexConnection", "Pritanex Connected:" + status);
		PritanexHandler.send(2, "Pritanex scanner connected:" + status);
	}

	@Override 
	public void a(boolean toggle){ 
		b(toggle);
	}

	@Override 
	public void b() {
		// Disconnect means closed
		DeviceUtils.writeLog("PritanexConnection", "Pritanex Disconnected");
		PritanexHandler.send(4, "Pritanex scanner disconnected");
	}

	@Override 
	public void b(boolean toggle){
		DeviceUtils.writeLog("PritanexButton", "button pressed:" + toggle);
		PritanexHandler.send(2, "Pritanex button pressed:" + toggle);
		if(toggle){
			try {
				ae.a().a(true);
			} catch (p x) {
				DeviceUtils.writeLog("PritanexButton", x.toString());
			}
		}
	}
}
