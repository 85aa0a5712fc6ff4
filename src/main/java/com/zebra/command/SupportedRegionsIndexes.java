/*
 * Finds the RegionCode: and Name: columns in a comma-separated region header, with -1 where a
 * label is absent.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class SupportedRegionsIndexes extends DataSink {

	public int regionCodeIndex = -1, nameIndex = -1;

	public SupportedRegionsIndexes() {
	}

	public static SupportedRegionsIndexes parse(String $data) {
		SupportedRegionsIndexes $SupportedRegions = new SupportedRegionsIndexes();
		List<String> data = Arrays.asList($data.split(","));
		if ($data.contains("RegionCode:"))
			$SupportedRegions.regionCodeIndex = data.indexOf("RegionCode:");
		// contains also accepts a longer label that ends in Name:, but only a field equal to Name:
		// gives a column.
		if ($data.contains("Name:"))
			$SupportedRegions.nameIndex = data.indexOf("Name:");
		return $SupportedRegions;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.SUPPORTEDREGIONS;
	}

}
