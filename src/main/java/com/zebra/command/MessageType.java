package com.zebra.command;

/**
 * Record type named by a header's DataSink; ResponseFactory picks the record parser by it.
 */
public enum MessageType {
    STATUS,
    TAGDATA,
    SUPPORTEDREGIONS,
    REGULATORYCONFIG,
    SUPPORTEDLINKPROFILES,
    VERSIONINFO,
    TAGPROXIMITYPERCENT,
    CAPABILITIES,
    ATTRIBUTEINFO,
    LISTCONNECTIONSRESPONSE
}
