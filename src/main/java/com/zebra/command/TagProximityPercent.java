/*
 * Copies the proximity percent text from the column TagProximityPercentIndexes found, and leaves
 * it null when that column is missing or out of range.
 */
package com.zebra.command;

public class TagProximityPercent extends ParsedResponse {
    public String proximityPercent;

    public TagProximityPercent() {
    }

	public static TagProximityPercent parse( String $data1, DataSink $ds ) {
		TagProximityPercentIndexes $idxes = ((TagProximityPercentIndexes) $ds);
		TagProximityPercent $output = new TagProximityPercent();
		String $data[] = $data1.split(",", -1);
		if (-1 != $idxes.proximityPercentIndex && $idxes.proximityPercentIndex < $data.length) {
			String $val = $data[$idxes.proximityPercentIndex];
			// split never yields null, so a blank column gives "" rather than null.
			if (null != $val)
				$output.proximityPercent = $val;
    	}
		return $output;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.TAGPROXIMITYPERCENT;
	}
}
