/*
 * Fills a region code, a hopping flag and a channel string from one comma-separated data line, at
 * the columns RegulatoryConfigIndexes found in the header. Columns out of range leave the
 * defaults.
 */
package com.zebra.command;

public class RegulatoryConfig extends ParsedResponse {
	public String regionCode;
	public boolean hoppingConfigurable;
	public String supportedChannels;

	public static RegulatoryConfig parse(String $data1, DataSink $ds) {
		RegulatoryConfigIndexes $idxes = ((RegulatoryConfigIndexes) $ds);
		RegulatoryConfig $output = new RegulatoryConfig();
		// Split with limit -1 so that blank trailing columns still exist and the indexes stay
		// valid.
		String $data[] = $data1.split(",", -1);
		if (-1 != $idxes.regionCodeIndex
				&& $idxes.regionCodeIndex < $data.length) {
			String $val = $data[$idxes.regionCodeIndex];
			// split never produces null elements, so a present but blank column sets the field to
			// an empty string, not to null.
			if (null != $val)
				$output.regionCode = $val;
		}
		if (-1 != $idxes.hoppingConfigurableIndex
				&& $idxes.hoppingConfigurableIndex < $data.length) {
			String $val = $data[$idxes.hoppingConfigurableIndex];
			// The boolean is converted only when the column is not empty by ArgumentUtils.isEmpty,
			// so a blank column leaves it false.
			if (!ArgumentUtils.isEmpty($val))
				$output.hoppingConfigurable = ((Boolean) ArgumentUtils.convert(
						$val, "boolean", ""));
		}
		if (-1 != $idxes.supportedChannelsIndex
				&& $idxes.supportedChannelsIndex < $data.length) {
			String $val = $data[$idxes.supportedChannelsIndex];
			if (null != $val)
				$output.supportedChannels = $val;
		}
		return $output;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.REGULATORYCONFIG;
	}
}
