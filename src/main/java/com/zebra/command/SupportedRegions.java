/*
 * Reads a region code and a region name from a comma-separated data line at the columns recorded
 * by SupportedRegionsIndexes.
 */
package com.zebra.command;

public class SupportedRegions extends ParsedResponse {
	public String regionCode;
	public String regionName;

	public static SupportedRegions parse(String $data1, DataSink $ds) {
		SupportedRegionsIndexes $idxes = ((SupportedRegionsIndexes) $ds);
		SupportedRegions $output = new SupportedRegions();
		String $data[] = $data1.split(",", -1);
		if (-1 != $idxes.regionCodeIndex
				&& $idxes.regionCodeIndex < $data.length) {
			String $val = $data[$idxes.regionCodeIndex];
			// Elements of split are never null, so a blank column stores "", while a missing
			// column leaves null.
			if (null != $val)
				$output.regionCode = $val;
		}
		if (-1 != $idxes.nameIndex && $idxes.nameIndex < $data.length) {
			String $val = $data[$idxes.nameIndex];
			if (null != $val)
				$output.regionName = $val;
		}
		return $output;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.SUPPORTEDREGIONS;
	}
}
