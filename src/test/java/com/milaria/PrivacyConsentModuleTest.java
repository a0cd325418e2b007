/*
 * Drives PrivacyConsentModule through the bridge-style call: a fresh host starts without consent,
 * then setting it true and back to false is read back each time.
 */
package com.milaria;

import static org.junit.Assert.assertEquals;

import com.milaria.example.Example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentModuleTest {
    @Test
    public void consentIsNotGivenUntilTheScreenGivesItAndCanBeWithdrawn() throws Exception {
        Example host = new Example();
        // Robolectric gives each test a fresh application, so the preference is unset and reads
        // false.
        assertEquals(false, host.call("PrivacyConsentModule", "isAgreed"));
        host.call("PrivacyConsentModule", "setAgreed", true);
        assertEquals(true, host.call("PrivacyConsentModule", "isAgreed"));
        host.call("PrivacyConsentModule", "setAgreed", false);
        assertEquals(false, host.call("PrivacyConsentModule", "isAgreed"));
    }
}
