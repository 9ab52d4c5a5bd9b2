/*
 * The test records each result as what:arg, so doNotificationGame(4, "success") arrives as
 * 4:success.
 */
package com.evtalix.channel;

/**
 * Receives every result a channel sends the game: a code and its message.
 */
public interface ChannelCallback {
    void onResult(int what, String arg);
}
