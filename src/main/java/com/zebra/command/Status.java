/*
 * Takes the text after the first colon in each of the first two comma-separated fields.
 */
package com.zebra.command;

public class Status extends ParsedResponse {
    public String firstValue;
    public String secondValue;

    public Status() {
    }

	public static Status parse( String $data ) {
		Status $output = new Status();
		// For "a:1,b:2" this yields "1" and "2". With fewer than two fields or no colon, it throws
		// ArrayIndexOutOfBoundsException.
		$output.firstValue = $data.split(",")[0].split(":")[1];
		$output.secondValue = $data.split(",")[1].split(":")[1];
		return $output;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.STATUS;
	}
}
