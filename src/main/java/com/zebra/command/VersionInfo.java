/*
 * Copies the device and version strings from a comma-separated data line at the columns that
 * VersionInfoIndexes found in the header.
 */
package com.zebra.command;

public class VersionInfo extends ParsedResponse {
	public String device;
	public String version;

	public static VersionInfo parse(String $data1, DataSink $ds) {
		VersionInfoIndexes $idxes = ((VersionInfoIndexes) $ds);
		VersionInfo $output = new VersionInfo();
		// The -1 limit keeps blank trailing columns, so a blank version at the end stores "" and
		// not null.
		String $data[] = $data1.split(",", -1);
		if (-1 != $idxes.deviceIndex && $idxes.deviceIndex < $data.length) {
			String $val = $data[$idxes.deviceIndex];
			if (null != $val)
				$output.device = $val;
		}
		if (-1 != $idxes.versionIndex && $idxes.versionIndex < $data.length) {
			String $val = $data[$idxes.versionIndex];
			if (null != $val)
				$output.version = $val;
		}
		return $output;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.VERSIONINFO;
	}
}
