/*
 * Reads the two serial port numbers from a connection-list data line, using the columns that
 * ListConnectionsIndexes found in the header. A port whose column is missing, out of range or
 * empty stays 0.
 */
package com.zebra.command;

public class ListConnectionsResponse extends ParsedResponse {
	public int rfidSerialPort;
	public int ssiScannerSerialPort;

	public static ListConnectionsResponse parse(String $data1, DataSink $ds) {
		ListConnectionsIndexes $idxes = ((ListConnectionsIndexes) $ds);
		ListConnectionsResponse $output = new ListConnectionsResponse();
		// The -1 limit keeps trailing empty fields, so column numbers from the header still line
		// up when the last values are blank.
		String $data[] = $data1.split(",", -1);
		if (-1 != $idxes.rfidSerialPortIndex
				&& $idxes.rfidSerialPortIndex < $data.length) {
			String $val = $data[$idxes.rfidSerialPortIndex];
			// The cast needs the matching DataSink type. Passing another subclass makes the first
			// line throw ClassCastException.
			if (!ArgumentUtils.isEmpty($val))
				$output.rfidSerialPort = ((Integer) ArgumentUtils.convert($val,
						"int", ""));
		}
		if (-1 != $idxes.ssiScannerSerialPortIndex
				&& $idxes.ssiScannerSerialPortIndex < $data.length) {
			String $val = $data[$idxes.ssiScannerSerialPortIndex];
			if (!ArgumentUtils.isEmpty($val))
				$output.ssiScannerSerialPort = ((Integer) ArgumentUtils
						.convert($val, "int", ""));
		}
		return $output;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.LISTCONNECTIONSRESPONSE;
	}
}
