package com.zebra.command;

/**
 * Outcome of one access operation on a tag, filled by TagData.parse from a status column and the
 * column after it.
 */
public class TagOperation {
	public String operation;
	public String parameter;
	public String status;
	public String data;
	public short wordCount;
	public String permaLockValue;

	public TagOperation() {
	}
}
