/*
 * Maps each link-profile label in a comma-separated header to its zero-based column, with -1 for a
 * label that is absent. SupportedLinkProfiles.parse then reads a data line at those same columns.
 * getMessageType tags both classes with the same message type.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class SupportedLinkProfilesIndexes extends DataSink{
	
	/**
	 * One int per label. Every field starts at -1, which stands for a label that is not in the
	 * header.
	 */
	public int rfModeIndex=-1,divideRatioIndex=-1,bdrIndex=-1,millerNumberIndex=-1,forwardLinkModulationIndex=-1,pieIndex=-1,minTariIndex=-1,maxTariIndex=-1,stepTariIndex=-1,spectralMaskIndicatorIndex=-1,EPCHAGTC_Conformance_Index=-1;
	
	
	public SupportedLinkProfilesIndexes() {}


	public static SupportedLinkProfilesIndexes parse(String $data) {
		SupportedLinkProfilesIndexes $SupportedLinkProfiles = new SupportedLinkProfilesIndexes();
		// A plain split drops only trailing empty fields, so the positions of the labels before
		// them do not change.
		List<String> data = Arrays.asList($data.split(","));
		if($data.contains("RFModeIndex:"))
			$SupportedLinkProfiles.rfModeIndex= data.indexOf("RFModeIndex:");
		if($data.contains("DivideRatio:"))
			$SupportedLinkProfiles.divideRatioIndex= data.indexOf("DivideRatio:");
		if($data.contains("BDR:"))
			$SupportedLinkProfiles.bdrIndex=data.indexOf("BDR:");
		// contains("M:") is also true whenever "FLM:" is present, but indexOf needs a field equal
		// to "M:", so a header with only FLM: still leaves -1 here.
		if($data.contains("M:"))
			$SupportedLinkProfiles.millerNumberIndex=data.indexOf("M:");
		if($data.contains("FLM:"))
			$SupportedLinkProfiles.forwardLinkModulationIndex=data.indexOf("FLM:");
		if($data.contains("PIE:"))
			$SupportedLinkProfiles.pieIndex=data.indexOf("PIE:");
		if($data.contains("MinTari:"))
			$SupportedLinkProfiles.minTariIndex=data.indexOf("MinTari:");
		if($data.contains("MaxTari:"))
			$SupportedLinkProfiles.maxTariIndex=data.indexOf("MaxTari:");
		if($data.contains("StepTari:"))
			$SupportedLinkProfiles.stepTariIndex=data.indexOf("StepTari:");
		if($data.contains("SpectralMaskIndicator:"))
			$SupportedLinkProfiles.spectralMaskIndicatorIndex=data.indexOf("SpectralMaskIndicator:");
		// indexOf returns the first exact match, so a repeated label gives its earliest column.
		if($data.contains("EPCHAGTCConformance:"))
			$SupportedLinkProfiles.EPCHAGTC_Conformance_Index=data.indexOf("EPCHAGTCConformance:");
		return $SupportedLinkProfiles;
	}
	@Override
	public MessageType getMessageType(){
		return MessageType.SUPPORTEDLINKPROFILES;
	}
	

}
