/*
 * Records the columns of the Device: and Version: labels in a comma-separated header, with -1 for
 * a label that is absent.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class VersionInfoIndexes extends DataSink {

	public int deviceIndex = -1, versionIndex = -1;

	public VersionInfoIndexes() {
	}

	public static VersionInfoIndexes parse(String $data) {
		VersionInfoIndexes $VersionInfo = new VersionInfoIndexes();
		// Positions are zero-based field numbers, so they can index the data line split by
		// VersionInfo.
		List<String> data = Arrays.asList($data.split(","));
		if ($data.contains("Device:"))
			$VersionInfo.deviceIndex = data.indexOf("Device:");
		if ($data.contains("Version:"))
			$VersionInfo.versionIndex = data.indexOf("Version:");
		return $VersionInfo;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.VERSIONINFO;
	}

}
