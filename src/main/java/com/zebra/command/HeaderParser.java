/*
 * Picks the header parser for the command a reply answers, runs it on that reply's header line
 * msg, and returns the resulting DataSink of column positions. The caller keeps this DataSink to
 * decode the data lines that follow. A command with no case here yields null.
 */
package com.zebra.command;

class HeaderParser {
    /**
     * Names are matched after trimming, exactly and in lowercase, so " inventory " matches but
     * "Inventory" does not.
     */
    public static DataSink parse(String command, String msg) {
        switch (command.trim()) {
            /* command case statements start */
            case "simulateinventory":
            // simulateinventory falls through to here as well. Every tag operation from it down to
            // gettags shares the TagDataIndexes header parser, so adding a tag command only needs
            // another case label in this group.
            case "inventory":
            case "read":
            case "write":
            case "lock":
            case "kill":
            case "blockerase":
            case "blockpermalock":
            case "execaccesssequence":
            case "authenticate":
            case "readbuffer":
            case "untraceable":
            case "crypto":
            case "gettags":
                return TagDataIndexes.parse(msg);
            case "getallsupportedregions":
                return SupportedRegionsIndexes.parse(msg);
            case "getregion":
                return RegulatoryConfigIndexes.parse(msg);
            case "getsupportedlinkprofiles":
                return SupportedLinkProfilesIndexes.parse(msg);
            case "getversion":
                return VersionInfoIndexes.parse(msg);
            case "locatetag":
                return TagProximityPercentIndexes.parse(msg);
            case "getcapabilities":
                return CapabilitiesIndexes.parse(msg);
            case "getattrinfo":
                return AttributeInfoIndexes.parse(msg);
            case "admlistconnections":
                return ListConnectionsIndexes.parse(msg);
        }
        // An unrecognized command gives null rather than an exception.
        return null;
    }
}
