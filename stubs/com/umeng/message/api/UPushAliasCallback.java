// Stand-in for the Umeng push SDK and its push service (no served version has these members):
// called members only.
package com.umeng.message.api;

public interface UPushAliasCallback {
    void onMessage(boolean isSuccess, String message);
}
