/*
 * Receives WeChat's pay result. onCreate and onNewIntent both pass the intent to the SDK, which
 * calls onResp. onResp settles and clears the static promise that WxpayModule.pay left, then
 * finishes the activity, whether or not the response was a pay result.
 */
package com.milaria.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with the pay result. It settles the promise that WxpayModule.pay stored, clears
 * it, and finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same app id as WxpayModule, since the SDK handles intents per app id.
        api = WXAPIFactory.createWXAPI(this, WxpayModule.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent when an existing instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A response of another type, or one arriving when no pay is pending, settles nothing, but
        // the activity still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && WxpayModule.promise != null) {
            // Cancel (-2) and every other non-zero code reject with the code as text.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WxpayModule.promise.resolve("success");
            } else {
                WxpayModule.promise.reject(String.valueOf(resp.errCode), resp.errStr);
            }
            // Clearing it means a repeated or late response cannot settle the same promise twice.
            WxpayModule.promise = null;
        }
        finish();
    }
}
