/*
 * Exposes the stored privacy-consent flag to JavaScript under the name PrivacyConsentModule:
 * isAgreed reads it and setAgreed writes it, both through PrivacyConsent with the application
 * context.
 */
package com.milaria;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PrivacyConsentModule extends ReactContextBaseJavaModule {
    PrivacyConsentModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "PrivacyConsentModule";
    }

    /**
     * Blocking and synchronous, so JS gets the boolean straight back rather than a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isAgreed() {
        return PrivacyConsent.isAgreed(getReactApplicationContext());
    }

    /** Called by the JS consent screen when the user agrees or withdraws. */
    @ReactMethod
    public void setAgreed(boolean agreed) {
        PrivacyConsent.setAgreed(getReactApplicationContext(), agreed);
    }
}
