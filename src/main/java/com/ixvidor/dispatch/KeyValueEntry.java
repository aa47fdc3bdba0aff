/*
 * Holds one key and value pair tied to a LoginResponseHandler; the constructor's empty-string
 * defaults are overwritten at once, so null arguments stay null.
 */
package com.ixvidor.dispatch;

final class KeyValueEntry {
    private LoginResponseHandler owner;
    String key;
    String value;

    public KeyValueEntry(LoginResponseHandler owner, String key, String value) {
        this.owner = owner;
        this.key = "";
        this.value = "";
        this.key = key;
        this.value = value;
    }
}
