package com.zebra.command;

class ResponseFactory {
    /**
     * Chooses the response parser from the sink's message type; the type argument is passed on
     * unchanged to every parser.
     */
    public static ParsedResponse create(String type, DataSink indexes) {
        switch (indexes.getMessageType()) {
            /* response case statements start */
            case TAGDATA:
                return TagData.parse(type, indexes);
            case SUPPORTEDREGIONS:
                return SupportedRegions.parse(type, indexes);
            case REGULATORYCONFIG:
                return RegulatoryConfig.parse(type, indexes);
            case SUPPORTEDLINKPROFILES:
                return SupportedLinkProfiles.parse(type, indexes);
            case VERSIONINFO:
                return VersionInfo.parse(type, indexes);
            case TAGPROXIMITYPERCENT:
                return TagProximityPercent.parse(type, indexes);
            case CAPABILITIES:
                return Capabilities.parse(type, indexes);
            case ATTRIBUTEINFO:
                return AttributeInfo.parse(type, indexes);
            case LISTCONNECTIONSRESPONSE:
                return ListConnectionsResponse.parse(type, indexes);
       }
        // Any message type not listed falls through to null, so callers must check the result.
        return null;
    }

}
