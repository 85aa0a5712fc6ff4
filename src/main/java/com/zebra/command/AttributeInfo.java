package com.zebra.command;

public class AttributeInfo extends ParsedResponse {
	public String attNum;
	public String type;
	public String propertyVal;
	public String length;
	public String offset;
	public String value;

	/**
	 * Each field is copied as raw text from the column its label held in the header
	 * (AttributeInfoIndexes). A field whose label or column is absent stays null.
	 */
	public static AttributeInfo parse(String $data1, DataSink $ds) {
		AttributeInfoIndexes $idxes = ((AttributeInfoIndexes) $ds);
		AttributeInfo $output = new AttributeInfo();
		String $data[] = $data1.split(",", -1);
		$output.attNum = column($data, $idxes.attNumIndex);
		$output.type = column($data, $idxes.typeIndex);
		$output.propertyVal = column($data, $idxes.propertyValIndex);
		$output.length = column($data, $idxes.lengthIndex);
		$output.offset = column($data, $idxes.offsetIndex);
		$output.value = column($data, $idxes.valueIndex);
		return $output;
	}

	private static String column(String[] $data, int $index) {
		return -1 != $index && $index < $data.length ? $data[$index] : null;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.ATTRIBUTEINFO;
	}
}
