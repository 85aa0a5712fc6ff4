/*
 * Locates the RegionCode:, HoppingConfigurable: and SupportedChannels: labels in a comma-separated
 * header, giving -1 for any label that is absent. The positions then index a regulatory data line.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class RegulatoryConfigIndexes extends DataSink {

	public int regionCodeIndex = -1, hoppingConfigurableIndex = -1, supportedChannelsIndex = -1;

	public RegulatoryConfigIndexes() {
	}

	public static RegulatoryConfigIndexes parse(String $data) {
		RegulatoryConfigIndexes $RegulatoryConfig = new RegulatoryConfigIndexes();
		// The header is split without a limit. This only drops trailing empty fields and never
		// moves the earlier columns the labels sit in.
		List<String> data = Arrays.asList($data.split(","));
		if ($data.contains("RegionCode:"))
			$RegulatoryConfig.regionCodeIndex = data.indexOf("RegionCode:");
		if ($data.contains("HoppingConfigurable:"))
			$RegulatoryConfig.hoppingConfigurableIndex = data.indexOf("HoppingConfigurable:");
		if ($data.contains("SupportedChannels:"))
			$RegulatoryConfig.supportedChannelsIndex = data.indexOf("SupportedChannels:");
		return $RegulatoryConfig;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.REGULATORYCONFIG;
	}

}
