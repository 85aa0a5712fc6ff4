/*
 * Package-private pair of a payload string and its MessageKind, both initially null.
 */
package com.zebra.command;

class TypedMessage {
    String payload;
    MessageKind kind;
}
