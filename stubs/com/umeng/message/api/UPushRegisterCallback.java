// Stand-in for the Umeng push SDK and its push service (no served version has these members):
// called members only.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
