/*
 * Finds the column of the Proximitypercent: label in a comma-separated header, or -1 when it is
 * absent. TagProximityPercent then reads the value there.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class TagProximityPercentIndexes extends DataSink {

	public int proximityPercentIndex = -1;

	public TagProximityPercentIndexes() {
	}

	public static TagProximityPercentIndexes parse(String $data) {
		TagProximityPercentIndexes $TagProximityPercent = new TagProximityPercentIndexes();
		// The label's case must match exactly, because both contains and indexOf are
		// case-sensitive.
		List<String> data = Arrays.asList($data.split(","));
		if ($data.contains("Proximitypercent:"))
			$TagProximityPercent.proximityPercentIndex = data.indexOf("Proximitypercent:");
		return $TagProximityPercent;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.TAGPROXIMITYPERCENT;
	}

}
