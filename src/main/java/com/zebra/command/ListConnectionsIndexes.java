/*
 * Finds the columns of the RFIDSerialPort: and SSIScannerSerialPort: labels in a comma-separated
 * header, with -1 for a missing label, for ListConnectionsResponse to read values from.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class ListConnectionsIndexes extends DataSink {

	public int rfidSerialPortIndex = -1, ssiScannerSerialPortIndex = -1;

	public ListConnectionsIndexes() {
	}

	public static ListConnectionsIndexes parse(String $data) {
		ListConnectionsIndexes $ListConnections = new ListConnectionsIndexes();
		// A field must equal the label exactly for indexOf to find it.
		List<String> data = Arrays.asList($data.split(","));
		if ($data.contains("RFIDSerialPort:"))
			$ListConnections.rfidSerialPortIndex = data.indexOf("RFIDSerialPort:");
		if ($data.contains("SSIScannerSerialPort:"))
			$ListConnections.ssiScannerSerialPortIndex = data.indexOf("SSIScannerSerialPort:");
		return $ListConnections;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.LISTCONNECTIONSRESPONSE;
	}

}
