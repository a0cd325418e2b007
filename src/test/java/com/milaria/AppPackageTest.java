/*
 * Checks that a fresh host has all three modules under their JS names in package order, that the
 * player manager makes an AliPlayerView, and that the fourteen events each register under their
 * own name.
 */
package com.milaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.milaria.example.Example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppPackageTest {
    @Test
    public void packagesGiveTheModulesByTheirJsNamesAndAManagerThatMakesThePlayerView() {
        Example host = new Example();
        // Order follows AppPackage, then WxpayPackage, as Example's LinkedHashMap keeps it.
        assertEquals(Arrays.asList("PrivacyConsentModule", "UmengModule", "Wxpay"), Arrays.asList(host.modules.keySet().toArray()));
        ViewManager manager = host.managers.get("AliPlayerView");
        View view = manager.createView(3, new ThemedReactContext(host.context, host.activity));
        assertTrue(view instanceof AliPlayerView);
        Map<String, Object> events = manager.getExportedCustomDirectEventTypeConstants();
        // One entry for each name in AliPlayerViewManager.EVENTS.
        assertEquals(14, events.size());
        assertEquals(Collections.singletonMap("registrationName", "onPictureInPicture"), events.get("onPictureInPicture"));
    }
}
