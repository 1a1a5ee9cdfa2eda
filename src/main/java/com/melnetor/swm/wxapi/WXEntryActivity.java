/*
 * Receives callbacks from the SDK: onCreate and onNewIntent pass each incoming intent to
 * iwxapi.handleIntent, which calls onReq or onResp. An auth response saves the returned code to
 * preferences, broadcasts it under the "wx_auth" action and closes the activity. Other responses
 * also close it, with a toast when a type-2 response succeeded. wxLogin sends the auth request
 * whose answer comes back here.
 */
package com.melnetor.swm.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // iwxapi comes from BaseActivity and is created here only when it is still null.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        }
        iwxapi.handleIntent(getIntent(), this);
    }

    public void wxLogin(View view) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        iwxapi.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivered intent.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        WLog.debug("req:" + req);
        Toast.makeText(this, "req type:" + req.getType(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            handleAuth((SendAuth.Resp) resp);
        } else {
            // type 2: response to a send-message (share) request
            if (resp.errCode == 0 && 2 == resp.getType()) {
                toast("分享成功");
            }
            finish();
        }
    }

    /**
     * GetWxAccessTokenTask reads the code saved here when it is constructed. The broadcast
     * forwards errCode without checking it, so receivers also hear about failed or cancelled
     * logins.
     */
    private void handleAuth(SendAuth.Resp resp) {
        StringBuilder sb = new StringBuilder();
        sb.append("openid:").append(resp.openId);
        sb.append("errCode:").append(resp.errCode);
        sb.append("state:").append(resp.state);
        WLog.debug("auth rsp:" + sb.toString());

        Intent intent = new Intent("wx_auth");
        // Limiting the broadcast to this package keeps it inside the app.
        intent.setPackage(getPackageName());
        intent.putExtra("openId", resp.openId);
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("code", resp.code);

        PreferenceHelper.putString("com.veltefen.wx.code", resp.code);

        sendBroadcast(intent);
        finish();
    }
}
