/*
 * Package-private set of six message kinds, ending with UNKNOWN.
 */
package com.zebra.command;

enum MessageKind {
    GET_SETTINGS,
    METADATA,
    DATA,
    NOTIFY,
    STATUS,
    UNKNOWN,
}
