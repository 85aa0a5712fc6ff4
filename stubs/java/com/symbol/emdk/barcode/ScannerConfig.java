// Stand-in for com.symbol.emdk.barcode.ScannerConfig of the Zebra (Symbol) EMDK for Android, a
// device SDK that no registry serves. It is compiled with the app, not part of it, and has the
// members the app calls (emdk/EmdkScanner); the nested classes carry the fields it sets.
package com.symbol.emdk.barcode;

public class ScannerConfig {

	public enum PickList {
		ENABLED
	}

	public static class QrCode {
		public boolean enabled = true;
	}

	public static class DecoderParams {
		public QrCode qrCode = new QrCode();
	}

	public static class ImagerSpecific {
		public PickList pickList;
	}

	public static class ReaderSpecific {
		public ImagerSpecific imagerSpecific = new ImagerSpecific();
	}

	public static class ReaderParams {
		public ReaderSpecific readerSpecific = new ReaderSpecific();
	}

	public DecoderParams decoderParams = new DecoderParams();
	public ReaderParams readerParams = new ReaderParams();

	ScannerConfig() {
	}

	/**
	 * Whether the parameter names a field of this configuration. The path starts with a name for
	 * the configuration itself, e.g. "config1.decoderParams.qrCode.enabled".
	 */
	public boolean isParamSupported(String param) {
		String[] path = param.split("\\.");
		Object node = this;
		try {
			for (int i = 1; i < path.length; i++) {
				if (node == null)
					return false;
				node = node.getClass().getField(path[i]).get(node);
			}
		} catch (ReflectiveOperationException e) {
			return false;
		}
		return path.length > 1;
	}

	ScannerConfig copy() {
		ScannerConfig copy = new ScannerConfig();
		copy.decoderParams.qrCode.enabled = decoderParams.qrCode.enabled;
		copy.readerParams.readerSpecific.imagerSpecific.pickList = readerParams.readerSpecific.imagerSpecific.pickList;
		return copy;
	}
}
