/*
 * Two configuration scopes, DEFAULT then CURRENT, with ordinals 0 and 1.
 */
package com.zebra.command;

public enum ConfigScope {
    DEFAULT,
    CURRENT
}
