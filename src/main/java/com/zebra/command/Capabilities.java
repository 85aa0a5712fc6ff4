package com.zebra.command;

public class Capabilities extends ParsedResponse {
	public String name;
	public String value;

	/**
	 * name and value are copied as raw text from the columns labelled "Name:" and "Value:". Either
	 * stays null when missing.
	 */
	public static Capabilities parse(String $data1, DataSink $ds) {
		CapabilitiesIndexes $idxes = ((CapabilitiesIndexes) $ds);
		Capabilities $output = new Capabilities();
		String $data[] = $data1.split(",", -1);
		if (-1 != $idxes.nameIndex && $idxes.nameIndex < $data.length)
			$output.name = $data[$idxes.nameIndex];
		if (-1 != $idxes.valueIndex && $idxes.valueIndex < $data.length)
			$output.value = $data[$idxes.valueIndex];
		return $output;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.CAPABILITIES;
	}
}
