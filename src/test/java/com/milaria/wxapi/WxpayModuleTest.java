/*
 * Drives the WeChat payment and sharing module through host.call, naming the module and method and
 * passing JS-style arguments, then checks what the module reports back. Every callback and promise
 * appends its first argument to one shared list, and each test asserts only on the newest entry.
 * Without shadows, the real SDK refuses every request. The two shadows make it accept any request
 * that passes its own argument check, so the module's send path runs. Pay keeps its pending
 * promise in the static WxpayModule.promise until Example.weChatAnswers delivers a PayResp, and
 * that response must both settle the promise and clear it.
 */
package com.milaria.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.milaria.example.Example;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** WeChat is not installed here, so the real SDK refuses every request, as on such a phone. */
@RunWith(RobolectricTestRunner.class)
public class WxpayModuleTest {
    /** WeChat installed: it takes each request that passes the SDK's own argument check. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
    public static class ShadowWeChat {
        @Implementation
        protected boolean sendReq(BaseReq req) {
            // Answers as an installed WeChat would: true exactly when the request's own checkArgs
            // passes, so a request missing a required field still comes back false.
            return req.checkArgs();
        }
    }

    /**
     * Shadowing this class as well replaces sendReq on it too, with the body inherited from
     * ShadowWeChat.
     */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplV10")
    public static class ShadowWeChatApi extends ShadowWeChat {
    }

    private final Example host = new Example();
    /**
     * Holds every callback and promise argument in arrival order; tests read only the newest one,
     * through last().
     */
    private final List<Object> results = new ArrayList<>();

    private final Callback callback = args -> results.add(args[0]);

    private PromiseImpl promise() {
        // Resolve and reject both append their first argument, so a test tells them apart by the
        // value alone, not by which function ran.
        return new PromiseImpl(args -> results.add(args[0]), args -> results.add(args[0]));
    }

    private Object last() {
        // Throws IndexOutOfBoundsException if nothing has been reported yet.
        return results.get(results.size() - 1);
    }

    private JavaOnlyMap miniProgram(Object... more) {
        // These fields are shared by every mini program request; extra key/value pairs are
        // appended after them, and a repeated key ends up with its later value because
        // JavaOnlyMap.of puts the pairs in order. Numbers become Double, as they do from JS, so
        // miniProgramType 0 arrives as 0.0.
        List<Object> keys = new ArrayList<>(Arrays.asList("webpageUrl", "https://www.example.com", "miniProgramType", 0,
            "userName", "gh_d43f693ca31f", "path", "pages/movie?id=7", "title", "Heat", "description", "Watch now"));
        keys.addAll(Arrays.asList(more));
        return JavaOnlyMap.of(keys.toArray());
    }

    @Test
    public void isSupportedAnswersWhetherWeChatIsInstalled() throws Exception {
        host.call("Wxpay", "isSupported", promise());
        // No shadows apply here, so the SDK sees WeChat as absent and the promise resolves a map
        // whose isSupported is false.
        assertEquals(false, ((ReadableMap) last()).getBoolean("isSupported"));
    }

    @Test
    @Config(shadows = {ShadowWeChat.class, ShadowWeChatApi.class})
    public void shareFetchesTheThumbnailWithinWeChatsLimitAndSendsEvenWhenTheFetchFails() throws Exception {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 200x200 frame of seeded random pixels compresses poorly as JPEG, so the module has a
        // thumbnail of real size to fetch.
        Bitmap.createBitmap(new Random(7).ints(200 * 200).toArray(), 200, 200, Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, 90, photo);
        AtomicInteger fetches = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.jpg", exchange -> {
            // Counts requests, so the test can check that the image was fetched exactly once.
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, photo.size());
            exchange.getResponseBody().write(photo.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.jpg";
        try {
            host.call("Wxpay", "shareMiniProgram", miniProgram("thumbImageUrl", url, "scene", 1), callback);
        } finally {
            // Stops the server even if the call throws; since the assertions run afterwards, the
            // fetch must have finished inside call.
            server.stop(0);
        }
        assertEquals(1, fetches.get());
        // With scene 1 and the fetched thumbnail, the request passes checkArgs and the callback
        // gets null, meaning no error.
        assertNull(last());
        // A mini program without its thumbnail fails the SDK's check.
        host.call("Wxpay", "shareMiniProgram", miniProgram("thumbImageUrl", url), callback);
        // The server is already stopped, so this fetch fails; the request is still sent, and the
        // false that sendReq returns comes back as this message.
        assertEquals("WeChat API invoke returns false.", last());
    }

    @Test
    public void launchReportsARefusedRequest() throws Exception {
        host.call("Wxpay", "launchMiniProgram", miniProgram(), callback);
        // No shadows apply, so the SDK refuses the request, and the module reports that refusal
        // through the callback as this string.
        assertEquals("invalid argument.", last());
    }

    @Test
    @Config(shadows = {ShadowWeChat.class, ShadowWeChatApi.class})
    public void payIsSettledByTheResultWeChatSendsBackOrRejectedWhenNotSent() throws Exception {
        JavaOnlyMap order = JavaOnlyMap.of("partnerId", "1900000109", "prepayId", "wx2014", "nonceStr", "5K8264ILTKCH16CQ",
            "timeStamp", "1412000000", "package", "Sign=WXPay", "sign", "C380BEC2BFD727A4B6845133519F3AD6");
        // The order is complete, so it passes checkArgs and the promise stays pending until a
        // response is delivered.
        host.call("Wxpay", "pay", order, promise());
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // Delivers the response the way WeChat's reply arrives; the returned activity must already
        // be finishing once it has handed on the result.
        assertTrue(Example.weChatAnswers(host.context, paid).isFinishing());
        // ERR_OK resolves the pending promise with "success".
        assertEquals("success", last());
        // The static pending promise is cleared once it settles, so the next pay starts fresh.
        assertNull(WxpayModule.promise);

        host.call("Wxpay", "pay", order, promise());
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        failed.errStr = "signature error";
        Example.weChatAnswers(host.context, failed);
        // A non-OK code rejects with a map holding the errCode (ERR_COMM is -1) and the errStr as
        // message; the keys print sorted because JavaOnlyMap keeps them in a TreeMap.
        assertEquals("{code=-1, message=signature error}", last().toString());
        assertNull(WxpayModule.promise);

        host.call("Wxpay", "pay", JavaOnlyMap.of("prepayId", "wx2015"), promise());
        // An order with only prepayId fails checkArgs, so the shadow returns false and the promise
        // is rejected at once with code -3, leaving nothing pending.
        assertEquals("{code=-3, message=WeChat API invoke returns false.}", last().toString());
        assertNull(WxpayModule.promise);
    }
}
