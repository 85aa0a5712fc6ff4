/*
 * Scans a tag report header line for the column of each plain tag field and for every
 * access-operation status column. Status columns are stored as two parallel arrays, one of
 * positions and one of operation names, in header order. TagData.parse relies on both arrays
 * lining up and on each read status having its parameter in the next header field.
 */
package com.zebra.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TagDataIndexes extends DataSink {
	
	public int epcIdIndex = -1, firstSeenTimeIndex = -1, lastSeenTimeIndex = -1, pcIndex = -1, rssiIndex = -1, phaseIndex = -1,
			channelIndexIndex = -1, tagSeenCountIndex = -1, responseIndex = -1, resultIndex = -1;
	/**
	 * Ascending column positions of the recognised status labels. The same index in statusNames
	 * gives each one's operation name.
	 */
	public Integer[] statusIndices;
	public String[] statusNames;

	public TagDataIndexes() {
	}

	public static TagDataIndexes parse(String $data) {
		TagDataIndexes $TagData = new TagDataIndexes();
		String[] $data1 = $data.split(",");
		List<String> data = Arrays.asList($data1);
		if ($data.contains("EPCId:"))
			$TagData.epcIdIndex = data.indexOf("EPCId:");
		
		if ($data.contains("Firstseentime:"))
			$TagData.firstSeenTimeIndex = data.indexOf("Firstseentime:");
		
		if ($data.contains("Lastseentime:"))
			$TagData.lastSeenTimeIndex = data.indexOf("Lastseentime:");
		
		if ($data.contains("PC:"))
			$TagData.pcIndex = data.indexOf("PC:");
		
		if ($data.contains("RSSI:"))
			$TagData.rssiIndex = data.indexOf("RSSI:");
		
		if ($data.contains("Phase:"))
			$TagData.phaseIndex = data.indexOf("Phase:");
		
		if ($data.contains("ChannelIndex:"))
			$TagData.channelIndexIndex = data.indexOf("ChannelIndex:");
		
		if ($data.contains("TagSeenCount:"))
			$TagData.tagSeenCountIndex = data.indexOf("TagSeenCount:");
		
		if ($data.contains("response:"))
			$TagData.responseIndex = data.indexOf("response:");
		
		if ($data.contains("result:"))
			$TagData.resultIndex = data.indexOf("result:");
		
		List<Integer> $sv = new ArrayList<Integer>();
		List<String> $sn = new ArrayList<String>();
		// Every header field is checked, so several operations and several statuses of one kind
		// are all collected.
		for (int $i = 0; $i < $data1.length; $i++)
			if ($data1[$i].contains("Status:")) {
				String $s;
				// Only the listed labels count. A field that contains "Status:" but is not one of
				// them is skipped and adds no entry to either array.
				switch ($data1[$i]) {
				/* read status also takes the following field into its name */
				case "readStatus:":
					$sv.add($i);
					// Removing the last 7 characters drops "Status:", so "readStatus:" (11
					// characters) becomes "read". The next header field is then appended after a
					// colon, giving "read:" plus that field.
					$s = $data1[$i].substring(0, $data1[$i].length() - 7); // cut
																		// off
																		// "Status:"
					$s = $s + ":" + $data1[$i + 1];
					$sn.add($s);
					break;
				// These labels record just the bare operation name, for example "writeStatus:"
				// becomes "write" and "blockPermaLockStatus:" becomes "blockPermaLock".
				case "writeStatus:":
				case "lockStatus:":
				case "killStatus:":
				
				case "blockEraseStatus:":
				case "blockPermaLockStatus:":
					$sv.add($i);
					$s = $data1[$i].substring(0, $data1[$i].length() - 7); // cut off
					$sn.add($s);
					break;
				default:
					break;
				}
			}
		// Both lists grow only together inside the switch, so the two arrays always have the same
		// length.
		$TagData.statusNames = $sn.toArray(new String[$sn.size()]);
		$TagData.statusIndices = $sv.toArray(new Integer[$sv.size()]);
		/* status name strings do not contain "Status:" part */
		return $TagData;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.TAGDATA;
	}
}
