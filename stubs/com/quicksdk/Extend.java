/* Stand-in for the QuickSDK sign-in and billing SDK, which is not rebuilt here: just what this app calls. */
package com.quicksdk;

/** Channel type 0: no distribution channel behind the stand-in. */
public class Extend {
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return 0;
    }
}
