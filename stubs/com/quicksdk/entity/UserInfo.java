/* Stand-in for the QuickSDK sign-in and billing SDK, which is not rebuilt here: just what this app calls. */
package com.quicksdk.entity;

public class UserInfo {
    private final String uid;

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }
}
