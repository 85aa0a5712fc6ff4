/*
 * Finds where each attribute-info label sits in a comma-separated header line and keeps those
 * column positions, so a data line split the same way can be read by column. getMessageType tags
 * the result as attribute info.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class AttributeInfoIndexes extends DataSink {

	/**
	 * Each field holds the zero-based column of its label, or -1 when the header has no such
	 * field.
	 */
	public int attNumIndex = -1, typeIndex = -1, propertyValIndex = -1, lengthIndex = -1, offsetIndex = -1, valueIndex = -1;

	public AttributeInfoIndexes() {
	}

	public static AttributeInfoIndexes parse(String $data) {
		AttributeInfoIndexes $attributeInfo = new AttributeInfoIndexes();
		// indexOf matches whole fields only, so the contains tests are just guards: a label seen
		// only inside a longer field still leaves -1.
		List<String> data = Arrays.asList($data.split(","));
		if ($data.contains("AttNum:"))
			$attributeInfo.attNumIndex = data.indexOf("AttNum:");
		if ($data.contains("Type:"))
			$attributeInfo.typeIndex = data.indexOf("Type:");
		if ($data.contains("propertyVal:"))
			$attributeInfo.propertyValIndex = data.indexOf("propertyVal:");
		if ($data.contains("Length:"))
			$attributeInfo.lengthIndex = data.indexOf("Length:");
		if ($data.contains("Offset:"))
			$attributeInfo.offsetIndex = data.indexOf("Offset:");
		if ($data.contains("Value:"))
			$attributeInfo.valueIndex = data.indexOf("Value:");
		return $attributeInfo;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.ATTRIBUTEINFO;
	}

}
