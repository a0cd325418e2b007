/*
 * Bridges the WeChat OpenSDK to JavaScript: the constructor creates the API and registers APP_ID,
 * after which each method builds a request and hands it to sendReq. shareMiniProgram sends a
 * mini-program card, downloading and JPEG-shrinking a thumbnail, and answers through a callback
 * with an error first and a result second. launchMiniProgram opens a mini program, and isSupported
 * reports whether WeChat is installed. pay sends a payment request whose result is settled through
 * the public static promise, which together with reactContext lets a pay-result handler reach this
 * module's state.
 */
package com.milaria.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WxpayModule extends ReactContextBaseJavaModule {
    /**
     * Error texts passed as the callback's first argument.
     */
    private static final String INVALID_ARGUMENT = "invalid argument.";
    private static final String NOT_REGISTERED = "registerApp required.";
    private static final String INVOKE_FAILED = "WeChat API invoke returns false.";

    public static String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Holds one pending payment; a new pay call overwrites it, so only the latest payment's
     * promise can be settled through it.
     */
    public static Promise promise;

    private IWXAPI api;

    public static ReactApplicationContext reactContext;

    WxpayModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        // Created and registered once per module instance, before any method can send a request.
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
    }

    // 分享小程序
    @ReactMethod
    public void shareMiniProgram(ReadableMap data, Callback callback) {

        if (api == null) {
            callback.invoke(NOT_REGISTERED);
            return;
        }

        // Exceptions thrown while reading data, fetching the thumbnail or sending end in the catch
        // below, which passes their message to the callback.
        try {
            // 初始化一个小程序消息Object
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();

            // 设置低版本地址
            miniProgramObj.webpageUrl = data.getString("webpageUrl");

            miniProgramObj.miniprogramType = data.getInt("miniProgramType"); // 0-正式版, 1-测试版, 2-体验版
            miniProgramObj.userName = data.getString("userName"); // 小程序原始id
            miniProgramObj.path = data.getString("path"); // 小程序页面路径

            // 初始化WXMediaMessage
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);

            // 设置消息标题、描述等
            msg.title = data.getString("title");
            msg.description = data.getString("description");

            // 设置缩略图
            if (data.hasKey("thumbImageUrl")) {
                // The download runs synchronously inside this call, so the share waits for it; a
                // failed or undecodable image leaves the message without a thumbnail.
                Bitmap thumbBmp = getBitmapFromUrl(data.getString("thumbImageUrl"));
                if (thumbBmp != null) {
                    // The JPEG that compressBitmap sizes to the 32 KB target is sent as it is.
                    msg.thumbData = compressBitmap(thumbBmp, 32); // 压缩缩略图
                }
            }

            // 构造请求
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Timestamp-based, so each share request gets its own transaction id.
            req.transaction = "miniProgram_" + System.currentTimeMillis();
            req.message = msg;

            // 设置分享场景
            if (data.hasKey("scene")) {
                req.scene = data.getInt("scene"); // 0-聊天界面，1-朋友圈，2-收藏
            } else {
                // Without a scene key the card goes to a chat session.
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            // 发送请求
            boolean isSuccess = api.sendReq(req);
            if (isSuccess) {
                callback.invoke(null, "success");
            } else {
                callback.invoke(INVOKE_FAILED);
            }
        } catch (Exception e) {
            Log.e("WxpayModule", "分享小程序失败: " + e.getMessage());
            callback.invoke(e.getMessage());
        }
    }

    // 辅助方法：从URL加载Bitmap
    private Bitmap getBitmapFromUrl(String url) {
        // Returns null on any IOException, including a malformed URL, and BitmapFactory also
        // yields null when the bytes are not an image; both make the caller skip the thumbnail.
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.e("WxpayModule", "获取缩略图失败: " + e.getMessage());
            return null;
        }
    }

    // 辅助方法：压缩Bitmap
    private byte[] compressBitmap(Bitmap bitmap, int maxKb) {
        // Steps JPEG quality down by 10 from 100 while the size in whole kilobytes exceeds maxKb,
        // stopping at quality 10. Integer division lets up to 33 KB minus one byte pass for maxKb
        // 32, and an image still too big at quality 10 is returned at that size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        while (baos.toByteArray().length / 1024 > maxKb && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    @ReactMethod
    public void launchMiniProgram(ReadableMap data, Callback callback) {
        if (api == null) {
            callback.invoke(NOT_REGISTERED);
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = data.getString("userName"); // 填小程序原始id
        req.path = data.getString("path"); // 小程序页面路径
        req.miniprogramType = data.getInt("miniProgramType");// 可选打开 开发版，体验版和正式版
        // Only a false return is reported; when WeChat takes the request the callback is never
        // invoked.
        if (!api.sendReq(req)) {
            callback.invoke(INVALID_ARGUMENT);
        }
    }

    @ReactMethod
    public void pay(ReadableMap data, Promise promise) {
        // Stored for the pay-result handler to settle; this method rejects it only when WeChat
        // does not take the request, as no result follows then.
        WxpayModule.promise = promise;
        Log.e("WXPayEntryActivity", "支付参数：");
        PayReq request = new PayReq();
        // Each field is copied only when its key is present; the JS key package lands in
        // packageValue because package is a Java keyword.
        if (data.hasKey("partnerId")) {
            request.partnerId = data.getString("partnerId");
        }
        if (data.hasKey("prepayId")) {
            request.prepayId = data.getString("prepayId");
        }
        if (data.hasKey("nonceStr")) {
            request.nonceStr = data.getString("nonceStr");
        }
        if (data.hasKey("timeStamp")) {
            request.timeStamp = data.getString("timeStamp");
        }
        if (data.hasKey("sign")) {
            request.sign = data.getString("sign");
        }
        if (data.hasKey("package")) {
            request.packageValue = data.getString("package");
        }
        if (data.hasKey("extData")) {
            request.extData = data.getString("extData");
        }
        // The app id always comes from APP_ID, never from the JS data.
        request.appId = APP_ID;
        if (!api.sendReq(request)) {
            // Cleared before rejecting so the static field no longer points at a settled promise.
            WxpayModule.promise = null;
            promise.reject(String.valueOf(BaseResp.ErrCode.ERR_SENT_FAILED), INVOKE_FAILED);
        }
    }

    @ReactMethod
    public void isSupported(Promise promise) {
        // Read before the try, so the catch covers only building and resolving the map; JS
        // receives an object with one isSupported boolean.
        boolean isSupported = api.isWXAppInstalled();
        try {
            WritableMap map = Arguments.createMap();
            map.putBoolean("isSupported", isSupported);
            promise.resolve(map);
        } catch (IllegalViewOperationException e) {
            promise.reject(e);
        }
    }

    @Override
    public String getName() {
        // Name under which JS finds this module.
        return "Wxpay";
    }
}
