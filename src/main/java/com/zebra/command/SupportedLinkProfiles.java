/*
 * Builds one link-profile record from a comma-separated data line. The column numbers come from a
 * SupportedLinkProfilesIndexes built from the header line, and the same column holds a label in
 * the header and its value in the data line. Numeric and boolean columns go through
 * ArgumentUtils.convert. Enum-like columns go through the parse methods of their own types. A
 * column that is missing, past the end of the line or empty leaves its field at the default: 0,
 * false or null.
 */
package com.zebra.command;

public class SupportedLinkProfiles extends ParsedResponse {
	public byte rfModeIndex;
	public DivideRatio divideRatio;
	public int bdr;
	public MillerNumber millerNumber;
	public ForwardLinkModulation forwardLinkModulation;
	public int pie;
	public int minTari;
	public int maxTari;
	public int stepTari;
	public SpectralMaskIndicator spectralMaskIndicator;
	public boolean epcHagtcConformance;

	/**
	 * $ds must be the SupportedLinkProfilesIndexes for this header, or the cast throws
	 * ClassCastException.
	 */
	public static SupportedLinkProfiles parse(String $data1, DataSink $ds) {
		SupportedLinkProfilesIndexes $idxes = ((SupportedLinkProfilesIndexes) $ds);
		SupportedLinkProfiles $output = new SupportedLinkProfiles();
		// The -1 limit keeps blank trailing columns, so a profile whose last values are empty
		// still matches the header positions.
		String $data[] = $data1.split(",", -1);
		if (-1 != $idxes.rfModeIndex && $idxes.rfModeIndex < $data.length) {
			String $val = $data[$idxes.rfModeIndex];
			// The same pattern repeats for every field: check that the column exists and is within
			// the line, skip it when empty, then convert and store it.
			if (!ArgumentUtils.isEmpty($val))
				$output.rfModeIndex = ((Byte) ArgumentUtils.convert($val,
						"byte", ""));
		}
		if (-1 != $idxes.divideRatioIndex
				&& $idxes.divideRatioIndex < $data.length) {
			String $val = $data[$idxes.divideRatioIndex];
			if (!ArgumentUtils.isEmpty($val))
				$output.divideRatio = DivideRatio.parse($val);
		}
		if (-1 != $idxes.bdrIndex && $idxes.bdrIndex < $data.length) {
			String $val = $data[$idxes.bdrIndex];
			if (!ArgumentUtils.isEmpty($val))
				$output.bdr = ((Integer) ArgumentUtils.convert($val, "int", ""));
		}
		if (-1 != $idxes.millerNumberIndex
				&& $idxes.millerNumberIndex < $data.length) {
			String $val = $data[$idxes.millerNumberIndex];
			if (!ArgumentUtils.isEmpty($val))
				$output.millerNumber = MillerNumber.parse($val);
		}
		if (-1 != $idxes.forwardLinkModulationIndex
				&& $idxes.forwardLinkModulationIndex < $data.length) {
			String $val = $data[$idxes.forwardLinkModulationIndex];
			if (!ArgumentUtils.isEmpty($val))
				$output.forwardLinkModulation = ForwardLinkModulation
						.parse($val);
		}
		if (-1 != $idxes.pieIndex && $idxes.pieIndex < $data.length) {
			String $val = $data[$idxes.pieIndex];
			if (!ArgumentUtils.isEmpty($val))
				$output.pie = ((Integer) ArgumentUtils.convert($val, "int", ""));
		}
		if (-1 != $idxes.minTariIndex && $idxes.minTariIndex < $data.length) {
			String $val = $data[$idxes.minTariIndex];
			if (!ArgumentUtils.isEmpty($val))
				$output.minTari = ((Integer) ArgumentUtils.convert($val, "int",
						""));
		}
		if (-1 != $idxes.maxTariIndex && $idxes.maxTariIndex < $data.length) {
			String $val = $data[$idxes.maxTariIndex];
			if (!ArgumentUtils.isEmpty($val))
				$output.maxTari = ((Integer) ArgumentUtils.convert($val, "int",
						""));
		}
		if (-1 != $idxes.stepTariIndex && $idxes.stepTariIndex < $data.length) {
			String $val = $data[$idxes.stepTariIndex];
			if (!ArgumentUtils.isEmpty($val))
				$output.stepTari = ((Integer) ArgumentUtils.convert($val,
						"int", ""));
		}
		if (-1 != $idxes.spectralMaskIndicatorIndex
				&& $idxes.spectralMaskIndicatorIndex < $data.length) {
			String $val = $data[$idxes.spectralMaskIndicatorIndex];
			if (!ArgumentUtils.isEmpty($val))
				$output.spectralMaskIndicator = SpectralMaskIndicator
						.parse($val);
		}
		// The spelling of this index field differs from the conformance field it fills, so rename
		// both together.
		if (-1 != $idxes.EPCHAGTC_Conformance_Index
				&& $idxes.EPCHAGTC_Conformance_Index < $data.length) {
			String $val = $data[$idxes.EPCHAGTC_Conformance_Index];
			if (!ArgumentUtils.isEmpty($val))
				$output.epcHagtcConformance = ((Boolean) ArgumentUtils.convert(
						$val, "boolean", ""));
		}
		// No field depends on another, so the column order in the line does not matter.
		return $output;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.SUPPORTEDLINKPROFILES;
	}
}
