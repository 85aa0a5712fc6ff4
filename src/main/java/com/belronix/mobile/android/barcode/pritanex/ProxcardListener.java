package com.belronix.mobile.android.barcode.pritanex;

import com.pritanex.ae;
import com.pritanex.ag;
import com.belronix.mobile.android.util.CommonUtils;

public class ProxcardListener implements ag {

	@Override 
	public void a(){
		PritanexHandler.send(3, "Proxcard Triggered");
	}

	@Override 
	public void a(byte[] tagId, int tagType) {
		PritanexHandler.send(5, "Proxcard scanned:" + ae.a.a(tagType));
		PritanexHandler.send(10, CommonUtils.bytesToString(tagId));
	}

	@Override public void b(){
		PritanexHandler.send(2, "Proxcard Timeout");
	}

	@Override public void c(){
		PritanexHandler.send(1, "Proxcard scanning stopped");
	}
}
