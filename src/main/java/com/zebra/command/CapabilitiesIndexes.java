/*
 * Records the columns of the Name: and Value: labels in a comma-separated capabilities header,
 * with -1 for a label that is absent.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class CapabilitiesIndexes extends DataSink {

	public int nameIndex = -1, valueIndex = -1;

	public CapabilitiesIndexes() {
	}

	public static CapabilitiesIndexes parse(String $data) {
		CapabilitiesIndexes $Capabilities = new CapabilitiesIndexes();
		// The first field that equals a label exactly wins, so a repeated label reports only its
		// earliest column.
		List<String> data = Arrays.asList($data.split(","));
		if ($data.contains("Name:"))
			$Capabilities.nameIndex = data.indexOf("Name:");
		if ($data.contains("Value:"))
			$Capabilities.valueIndex = data.indexOf("Value:");
		return $Capabilities;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.CAPABILITIES;
	}

}
