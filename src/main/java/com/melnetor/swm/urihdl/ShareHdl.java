/*
 * Shows a share menu for a link described in the route and carries out the chosen share. handle
 * reads the link's url, title, icon and description into fields, turns the numeric codes in dst
 * into menu labels, and opens a dialog on the top activity. The click listener maps the chosen
 * label to forwarding as an in-app HTML message, posting to the circle screen, or sending to
 * WeChat. All of these paths read the fields and the activity held by this handler, so they depend
 * on handle having filled them first.
 */
package com.melnetor.swm.urihdl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.XApp;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.ContactActivityHelper;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.activity.SendCircleLinkerMsgActivity;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgFactory;
import com.melnetor.swm.model.MsgHtml;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHdl implements UriService.Handler {
    /**
     * Menu labels in order of first appearance; the dialog lists them in this order.
     */
    ArrayList<String> shareDst = new ArrayList<>();
    private String url;
    private String title;
    private String icon;
    private String desc;
    private MsgHtml msgHtml;
    private IWXAPI iwxapi;
    /**
     * Taken once when the handler object is built, not on each call; every dialog, intent and
     * toast here uses it.
     */
    private Activity activity = XApp.getInstance().topActivity();
    @Override
    public void handle(JSONObject route) {

        try {
            // All five lookups use the throwing getters, so a route lacking dst or any link key
            // ends in the JSONException catch and no dialog appears.
            JSONArray jsonArray = route.getJSONArray("dst");
            url = route.getJSONObject("link").getString("url");
            title = route.getJSONObject("link").getString("title");
            icon = route.getJSONObject("link").getString("icon");
            desc = route.getJSONObject("link").getString("description");
            for (int i=0;i<jsonArray.length();i++){
                // Codes 1 and 2 both give the forward label, added at most once; 3, 4 and 5 give
                // the circle, WeChat friend and WeChat timeline labels; other codes add nothing.
                // Example: dst [2,1,4] yields two items, forward then WeChat friend.
                if (jsonArray.getInt(i)==1){
                    if (!shareDst.contains("转发"))
                        shareDst.add("转发");
                }else if (jsonArray.getInt(i)==2){
                    if (!shareDst.contains("转发"))
                        shareDst.add("转发");
                }else if (jsonArray.getInt(i)==3){
                    shareDst.add("分享到健康圈");
                }else if (jsonArray.getInt(i)==4){
                    shareDst.add("分享给微信朋友");
                }else if (jsonArray.getInt(i)==5){
                    shareDst.add("分享到微信朋友圈");
                }
            }
            // setItems needs an array, and the click index i points back into this same array.
            final String[] share = new String[shareDst.size()];
            for (int i=0;i<shareDst.size();i++){
                share[i] = shareDst.get(i);
            }
            new AlertDialog.Builder(activity).setTitle("分享")
                    .setItems(share, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (share[i]){
                                case "转发":
                                    // Forward uses dst 0 and category 1, so doc2msg takes its
                                    // category 1 branch and the current user becomes the source.
                                    msgHtml = doc2msg(url, title, icon,
                                            desc, 0, 1);
                                    forward(msgHtml);
                                    break;
                                case "分享给微信朋友":
                                    share2WxMessage(0);
                                    break;
                                case "分享到微信朋友圈":
                                    share2WxMessage(1);
                                    break;
                                case "分享到健康圈":
                                    share2Circle();
                                    break;
                            }
                        }
                    }).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the link fields into a CircleMessage and hands it as an extra to the circle-posting
     * screen; nothing is sent from here.
     */
    private void share2Circle() {
        CircleMessage circleMessage = new CircleMessage();
        circleMessage.title = title;
        circleMessage.intro = desc;
        circleMessage.icon = icon;
        circleMessage.href = url;
        Intent intent = new Intent(activity, SendCircleLinkerMsgActivity.class);
        intent.putExtra("com.veltefen.extra.msg", circleMessage);
        activity.startActivity(intent);
    }
    /**
     * Builds an HTML link message from MsgFactory.newMsg(1, 5) with status and flags 0, the
     * logged-in user as creator and the current time. srcType mirrors category: category 1 makes
     * the user the srcId, 2 makes dst the srcId, and any other value leaves createType and srcId
     * as the factory set them.
     */
    private MsgHtml doc2msg(String url, String title, String icon, String desc, int dst, int category) {
        int uid = PreferenceHelper
                .getInt("com.veltefen.xuser.userid");
        MsgHtml msg = (MsgHtml) MsgFactory.newMsg(1, 5);
        msg.setDstId(dst);
        msg.status = 0;
        msg.flags = 0;
        msg.msgCategory = category;
        msg.createTime = System.currentTimeMillis();
        msg.createId = uid;
        msg.srcType = category;
        if (category == 1) {
            msg.createType = 1;
            msg.srcId = uid;
        } else if (category == 2) {
            msg.createType = 1;
            msg.srcId = dst;
        }

        msg.setUrl(url);
        msg.setTitle(title);
        msg.setIcon(icon);
        msg.setIntro(desc);
        return msg;
    }

    /**
     * Forwards a one-item list through ContactActivityHelper, which needs the top activity to be a
     * BaseActivity for the cast to pass.
     */
    private void forward(MsgHtml msgHtml) {
        ArrayList<MsgBase> list = new ArrayList<MsgBase>();
        list.add(msgHtml);
        ContactActivityHelper.forward((BaseActivity) activity, list, 1);
    }
    private void share2WxMessage(final int scene) {
        // The WeChat API object is created and registered on the first WeChat share and reused by
        // this handler afterwards.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
            iwxapi.registerApp("YOUR_WX_APP_ID");
            if (iwxapi == null) {
                Toast.makeText(activity, "微信接口初始化失败", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        // 0: chat session, 1: timeline
        if (0!=scene&&1!=scene)
            return;
        // With an icon, the thumbnail is downloaded asynchronously and the request is built and
        // sent inside the callback, so this method returns before anything is sent.
        if (!TextUtils.isEmpty(icon)) {
            FileResManager.getInstance().get(icon,
                    new FileResManager.DownloadListener() {
                        @Override
                        public void onDownloadEnd(int statusCode,
                                                  String filepath) {
                            Bitmap bmp = null;
                            try {
                                // Only status 0 with a non-empty path counts as a successful
                                // download. Otherwise bmp stays null and the bundled logo is used
                                // as the thumbnail.
                                if (statusCode == 0
                                        && !TextUtils.isEmpty(filepath)) {
                                    FileInputStream inputStream = new FileInputStream(
                                            filepath);
                                    bmp = BitmapFactory.decodeStream(inputStream);
                                    try {
                                        if (bmp != null) {
                                            int width = bmp.getWidth();
                                            int height = bmp.getHeight();
                                            // Crops a square from the top-left corner whose side
                                            // is the shorter dimension and scales it to 256.
                                            // Example: 800x600 gives side 600 and scale 256/600,
                                            // about 0.43, so the result is 256x256. A 300x200
                                            // image has side 200, which is not over 256, so it is
                                            // sent uncropped at 300x200.
                                            if (width > height)
                                                width = height;
                                            if (width > 256) {
                                                float scale = 256.f
                                                        / width;

                                                Matrix matrix = new Matrix();
                                                matrix.setScale(scale, scale);
                                                Bitmap dstbmp = Bitmap
                                                        .createBitmap(bmp,
                                                                0, 0, width,
                                                                width, matrix,
                                                                false);
                                                // The decoded original is freed once the scaled copy
                                                // exists, and bmp then refers to the copy.
                                                if (!bmp.isRecycled())
                                                    bmp.recycle();
                                                bmp = dstbmp;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    inputStream.close();
                                }

                            } catch (Exception e) {
                            }

                            Bitmap thumb = bmp;//默认用健康端的icon
                            if (thumb == null)
                                thumb = BitmapFactory
                                        .decodeResource(activity.getResources(),
                                                R.drawable.logo64);

                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = url;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            msg.description = desc;
                            msg.setThumbImage(thumb);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The current time in milliseconds, as text, serves as the transaction
                            // id of this request.
                            req.transaction = String.valueOf(System
                                    .currentTimeMillis());
                            req.message = msg;
                            req.scene = scene;

                            // When sendReq reports failure a toast is shown through BaseActivity;
                            // if the activity is not one, the cast fails and the error is
                            // swallowed.
                            if (!iwxapi.sendReq(req)) {
                                try {
                                    ((BaseActivity) activity).toastL("微信分享失败");
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
            return;
        }

        // Without an icon, the same webpage message is sent at once on the calling thread, always
        // with the bundled logo as its thumbnail.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.setThumbImage(BitmapFactory.decodeResource(activity
                .getResources(), R.drawable.logo64));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        iwxapi.sendReq(req);
    }


}
