package com.zebra.command;

class ResponseFactory {
    /**
     * Chooses the response parser from the sink's message type; the data line is passed on
     * unchanged to every parser.
     */
    public static ParsedResponse create(String line, DataSink indexes) {
        switch (indexes.getMessageType()) {
            /* response case statements start */
            case TAGDATA:
                return TagData.parse(line, indexes);
            case SUPPORTEDREGIONS:
                return SupportedRegions.parse(line, indexes);
            case REGULATORYCONFIG:
                return RegulatoryConfig.parse(line, indexes);
            case SUPPORTEDLINKPROFILES:
                return SupportedLinkProfiles.parse(line, indexes);
            case VERSIONINFO:
                return VersionInfo.parse(line, indexes);
            case TAGPROXIMITYPERCENT:
                return TagProximityPercent.parse(line, indexes);
            case CAPABILITIES:
                return Capabilities.parse(line, indexes);
            case ATTRIBUTEINFO:
                return AttributeInfo.parse(line, indexes);
            case LISTCONNECTIONSRESPONSE:
                return ListConnectionsResponse.parse(line, indexes);
       }
        // Any message type not listed falls through to null, so callers must check the result.
        return null;
    }

}
