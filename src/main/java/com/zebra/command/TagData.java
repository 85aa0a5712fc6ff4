/*
 * Turns one tag report data line into a TagData. Plain fields are copied as strings from the
 * columns that TagDataIndexes found in the header. The access-operation results are then read at
 * the status columns it found. Each operation gets its name and optional parameter from the
 * header, its status from this line, and for some operations a value from the column right after
 * the status. Reading stops at the first failed operation, and operations stays null when none was
 * read.
 */
package com.zebra.command;

import java.util.ArrayList;

public class TagData extends ParsedResponse {
	public String epcId;
	public String firstSeenTime;
	public String lastSeenTime;
	public String pc;
	public String rssi;
	public String phase;
	public String channelIndex;
	public String tagSeenCount;
	public String response;
	public String result;
	public TagOperation[] operations;

	public static TagData parse(String $data1, DataSink $ds) {
		TagDataIndexes $idxes = ((TagDataIndexes) $ds);
		TagData $output = new TagData();
		// The -1 limit keeps empty trailing fields, which matters because an empty status column
		// means success.
		String $data[] = $data1.split(",", -1);
		if (-1 != $idxes.epcIdIndex && $idxes.epcIdIndex < $data.length) {
			String $val = $data[$idxes.epcIdIndex];
			if (null != $val)
				$output.epcId = $val;
		}
		if (-1 != $idxes.firstSeenTimeIndex
				&& $idxes.firstSeenTimeIndex < $data.length) {
			String $val = $data[$idxes.firstSeenTimeIndex];
			if (null != $val)
				$output.firstSeenTime = $val;
		}
		if (-1 != $idxes.lastSeenTimeIndex
				&& $idxes.lastSeenTimeIndex < $data.length) {
			String $val = $data[$idxes.lastSeenTimeIndex];
			if (null != $val)
				$output.lastSeenTime = $val;
		}
		if (-1 != $idxes.pcIndex && $idxes.pcIndex < $data.length) {
			String $val = $data[$idxes.pcIndex];
			if (null != $val)
				$output.pc = $val;
		}
		if (-1 != $idxes.rssiIndex && $idxes.rssiIndex < $data.length) {
			String $val = $data[$idxes.rssiIndex];
			if (null != $val)
				$output.rssi = $val;
		}
		if (-1 != $idxes.phaseIndex && $idxes.phaseIndex < $data.length) {
			String $val = $data[$idxes.phaseIndex];
			if (null != $val)
				$output.phase = $val;
		}
		if (-1 != $idxes.channelIndexIndex
				&& $idxes.channelIndexIndex < $data.length) {
			String $val = $data[$idxes.channelIndexIndex];
			if (null != $val)
				$output.channelIndex = $val;
		}
		if (-1 != $idxes.tagSeenCountIndex
				&& $idxes.tagSeenCountIndex < $data.length) {
			String $val = $data[$idxes.tagSeenCountIndex];
			if (null != $val)
				$output.tagSeenCount = $val;
		}
		if (-1 != $idxes.responseIndex && $idxes.responseIndex < $data.length) {
			String $val = $data[$idxes.responseIndex];
			if (null != $val)
				$output.response = $val;
		}
		if (-1 != $idxes.resultIndex && $idxes.resultIndex < $data.length) {
			String $val = $data[$idxes.resultIndex];
			if (null != $val)
				$output.result = $val;
		}
		// Walks statusIndices and statusNames in step, in header order. The loop ends at the first
		// status column beyond the end of this line.
		ArrayList<TagOperation> $vops = new ArrayList<TagOperation>();
		int $j = 0;
		while ($j < $idxes.statusIndices.length
				&& $idxes.statusIndices[$j] < $data.length) {
			TagOperation $op = new TagOperation();
			// A read name looks like "read:X", with the following header field added, and gives
			// operation read and parameter X. Other names have no colon and fill only operation.
			String[] $sn = $idxes.statusNames[$j].split(":");
			if ($sn.length > 1) {
				$op.operation = $sn[0];
				$op.parameter = $sn[1];
			} else
				$op.operation = $sn[0];
			String $status = $data[$idxes.statusIndices[$j]];
			// An empty status field means the operation succeeded and is recorded as "ok".
			if ($status.length() == 0) {
				$op.status = "ok";
				// For read, the column right after the status holds the data. For blockErase and
				// write, it holds a word count converted to a short.
				if ($op.operation.equals("read"))
					$op.data = $data[$idxes.statusIndices[$j] + 1];
				else if ($op.operation.equals("blockErase") || $op.operation.equals("write"))
					$op.wordCount = ((Short) ArgumentUtils.convert($data[$idxes.statusIndices[$j] + 1], "short"));
				else if ($op.operation.equals("blockPermaLock") && $data.length > $idxes.statusIndices[$j] + 1)  // the value after the status may be absent
					$op.permaLockValue = ((String) ArgumentUtils.convert($data[$idxes.statusIndices[$j] + 1], "String"));
				
				$vops.add($op);
				$j++;
			} else { /* error or fail */
				if ($op.operation.equals("blockErase") || $op.operation.equals("write"))
					$op.wordCount = ((Short) ArgumentUtils.convert($data[$idxes.statusIndices[$j] + 1], "short"));				
				$op.status = $status;
				$vops.add($op);
				// Breaking here drops every later operation on the line, so the failed operation
				// is always the last one in the array.
				break;
			}
		}
		// Leaves operations null, not an empty array, when no status column fell inside the line.
		if ($vops.size() > 0)
			$output.operations = $vops.toArray(new TagOperation[$vops.size()]);
		return $output;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.TAGDATA;
	}
}
