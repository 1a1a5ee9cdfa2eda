/*
 * Hosts a web page given by the starting intent and connects it to the native header bar and to
 * image upload. A navigation to a URL containing "h5menulist" is not loaded; the JSON array after
 * its last "=" becomes header menu entries, whose "jsaction" strings run in the page as
 * javascript: URLs. When the page asks for a file, a dialog offers camera or gallery. The
 * WebView's callback waits in mUploadMessage or mUploadMessageForAndroid5 until onActivityResult,
 * a permission denial or a cancel hands it a value and clears it. A camera shot goes to a temp
 * file whose path mCurrentPhotoPath carries from the capture request to its result.
 */
package com.melnetor.swm.guide.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.mine.health.HealthDiaryActivity;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataInputWebViewActivity extends BaseActivity {
    private String title;
    private WebView ntMall;
    private String url;
    /**
     * From the RESEARCH extra. When true, the right text button opens HealthDiaryActivity instead
     * of running a page menu action.
     */
    boolean isResarch = false;
    /**
     * Entries from the latest h5menulist URL, each read for "title" and "jsaction". It stays null
     * until such a URL arrives, and the right-button handlers read it directly.
     */
    private JSONArray menuItems;
    /**
     * Callback from the openFileChooser variants; it receives a single Uri, or null when nothing
     * is chosen.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback from onShowFileChooser. Every path here gives it an empty array rather than null
     * when nothing is chosen.
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * These three codes route onActivityResult: gallery for each callback style, and camera
     * capture.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private final static int REQUEST_GET_THE_THUMBNAIL = 4000;
    private Activity mActivity;
    /**
     * Absolute path of the latest camera target, set by createImageFile and read when the capture
     * result returns.
     */
    private String mCurrentPhotoPath;

    private static final long ANIMATION_DURATION = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nt_mall);
        Intent intent = getIntent();
        // An absent or empty TITLE extra falls back to a fixed header text.
        title = intent.getStringExtra("TITLE");
        if (TextUtils.isEmpty(title)) {
            setHeaderTitle("示例应用");
        } else {
            setHeaderTitle(title);
        }
        mActivity = this;
        ntMall = (WebView) findViewById(R.id.nt_mall_webview);
        url = intent.getStringExtra("com.nu.extra.url");
        isResarch = intent.getBooleanExtra("RESEARCH", false);
        if (isResarch) {
            setRightBtnTxt("日记");
        }
        // With false, only the in-memory cache is cleared and disk cache files are kept.
        ntMall.clearCache(false);
        ntMall.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page signals its menu through a URL. The text after the last "=" is
                // URL-decoded JSON, e.g. "=%5B%7B%22title%22%3A%22A%22%7D%5D" decodes to
                // [{"title":"A"}]. One entry shows a text button with its title, more than one
                // shows an icon button, and an empty array leaves the buttons unchanged.
                if (url.contains("h5menulist")) {
                    String menu = url.substring(url.lastIndexOf("=") + 1, url.length());
                    String decodeMenu = "";
                    if (!TextUtils.isEmpty(menu)) {
                        decodeMenu = new String(URLDecoder.decode(menu));
                    }
                    try {

                        // An empty or malformed string makes the constructor throw before
                        // assignment, so menuItems keeps its previous value.
                        menuItems = new JSONArray(decodeMenu);
                        if (menuItems.length() == 1) {
                            UserDataInputWebViewActivity.this.hideRightBtn();
                            UserDataInputWebViewActivity.this.showRightTxtBtn();
                            JSONObject o = menuItems.getJSONObject(0);
                            UserDataInputWebViewActivity.this.setRightBtnTxt(o.getString("title"));
                        } else if (menuItems.length() > 1) {
                            UserDataInputWebViewActivity.this.hideRightTxtBtn();
                            UserDataInputWebViewActivity.this.showRightBtn();
                            UserDataInputWebViewActivity.this.setRightBtnImg(R.drawable.ic_user_info_setting);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Returning true stops the WebView from navigating to the signal URL.
                    return true;
                }

                // Every other URL is loaded in this same WebView instead of going to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        // onShowFileChooser serves the array callback. The openFileChooser overloads have no
        // @Override because they are not part of the public WebChromeClient API; they serve the
        // single-Uri callback.
        ntMall.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(uploadMsg);
                // Returning true means this activity now owns uploadMsg and must eventually call
                // it.
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback,
                                        String acceptType) {
                openFileChooserImpl(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback,
                                        String acceptType, String capture) {
                openFileChooserImpl(valueCallback);
            }
        });
        WebSettings setting = ntMall.getSettings();//获取webview的设置
        setting.setJavaScriptEnabled(true); //webview是否加载js
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        // Lets an HTTPS page load some HTTP content, such as images, on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上开启混合模式加载
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ntMall.loadUrl(url);
        // Allows every operation on the calling thread under StrictMode, which also applies to
        // later code on the main thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event walks web history. Held-key repeats, and Back with no history
        // left, go to the default handling.
        if (ntMall.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ntMall.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With a one-entry menu, runs that entry's jsaction in the page.
     */
    @Override
    public void rightTxtBtnClick(View v) {
        if (isResarch) {
            Intent intent = new Intent(this, HealthDiaryActivity.class);
            startActivity(intent);
        } else {
            try {
                JSONObject menu = menuItems.getJSONObject(0);
                String action = menu.getString("jsaction");
                ntMall.loadUrl("javascript:" + action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists every entry's title; an entry without a title is logged and leaves a null label.
     * Choosing an item runs that entry's jsaction.
     */
    @Override
    public void rightBtnClick(View v) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        int menuCount = menuItems.length();
        String[] menus = new String[menuCount];
        for (int i = 0; i < menuCount; i++) {
            try {
                menus[i] = menuItems.getJSONObject(i).getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ab.setItems(menus, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject menu = menuItems.getJSONObject(which);
                    String action = menu.getString("jsaction");
                    ntMall.loadUrl("javascript:" + action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ab.show();
    }

    @Override
    public void leftBtnClick(View v) {
        // Walks web history first and closes the activity only when there is none.
        if (ntMall.canGoBack()) {
            ntMall.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops loading and detaches child views before destroy releases the WebView.
        if (ntMall != null) {
            ntMall.stopLoading();
            ntMall.removeAllViews();
            ntMall.destroy();
        }
    }

    /**
     * Single-Uri path. The camera choice starts the capture directly, and cancelling the dialog
     * clears mUploadMessage without calling it.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        final String[] items = new String[]{"拍照", "从手机相册选择"};
        new AlertDialog.Builder(mActivity)
                .setItems(items //显示的内容
                        , new DialogInterface.OnClickListener() { //添加点击事件的监听器
                            public void onClick(DialogInterface dialog, int which) {

                                // Choices are matched by label, so both entries must keep distinct
                                // texts.
                                if (items[which].equals(items[0])) {
                                    dispatchTakePictureIntent();
                                } else if (items[which].equals(items[1])) {
                                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                    i.addCategory(Intent.CATEGORY_OPENABLE);
                                    i.setType("image/*");
                                    startActivityForResult(
                                            Intent.createChooser(i, "File Chooser"),
                                            FILECHOOSER_RESULTCODE);
                                }

                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mUploadMessage = null;
                        dialog.dismiss();
                    }
                }).show();


    }

    /**
     * Array path. A missing CAMERA permission is requested under code 5;
     * onRequestPermissionsResult then starts the capture or cancels the waiting uploads.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;;
        final String[] items = new String[]{"拍照", "从手机相册选择"};
        new AlertDialog.Builder(mActivity)
                .setItems(items //显示的内容
                        , new DialogInterface.OnClickListener() { //添加点击事件的监听器
                            public void onClick(DialogInterface dialog, int which) {

                                if (items[which].equals(items[0])) {
                                    int permission = ContextCompat.checkSelfPermission(UserDataInputWebViewActivity.this, Manifest.permission.CAMERA);
                                    if (permission != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(UserDataInputWebViewActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                5);
                                    } else {
                                        dispatchTakePictureIntent();
                                    }
                                } else if (items[which].equals(items[1])) {
                                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                    i.addCategory(Intent.CATEGORY_OPENABLE);
                                    i.setType("image/*");
                                    Intent chooserIntent3 = new Intent(Intent.ACTION_CHOOSER);
                                    chooserIntent3.putExtra(Intent.EXTRA_INTENT, i);
                                    chooserIntent3.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                                    startActivityForResult(chooserIntent3, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                                }

                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling hands the page an empty array so it is not left waiting for a
                        // result.
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                        mUploadMessageForAndroid5 = null;
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Code 5 is handled here and returns before super; any other code goes to
                // BaseActivity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();
                } else {
                    toast("申请权限失败");
                    cancelPendingUploads();
                }
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        // If no camera app resolves the intent, nothing starts and the waiting callback stays set.
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getBaseContext(),
                            "com.melnetor.swm.fileprovider",
                            createImageFile()));
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(createImageFile()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed file creation releases any waiting upload callback before returning.
                cancelPendingUploads();
                return;
            }
            startActivityForResult(takePictureIntent, REQUEST_GET_THE_THUMBNAIL);
        }
    }

    /**
     * Names the file from "JPEG_", a yyyyMMdd_HHmmss timestamp and the random part createTempFile
     * adds, with ".jpg" as the suffix.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory(), "体重管家");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Gives each waiting callback its "nothing chosen" value, null for the single-Uri one and an
     * empty array for the array one, then clears it so a later chooser starts fresh.
     */
    private void cancelPendingUploads() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Gallery results go to the callback of the path that opened them. A missing callback
        // means there is nothing to answer.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = null;
            // A cancelled pick or absent data leaves result null, which the single-Uri callback
            // receives as is.
            if (intent != null && resultCode == RESULT_OK)
                result = intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK)
                result = intent.getData();
            // The array callback gets a one-element array, or an empty one when nothing was
            // picked.
            Uri[] realResult = null;
            if (result != null) {
                realResult = new Uri[]{result};
                mUploadMessageForAndroid5.onReceiveValue(realResult);
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }

            mUploadMessageForAndroid5 = null;
        } else if (requestCode == REQUEST_GET_THE_THUMBNAIL) {
            if (resultCode == RESULT_OK) {
                File f = new File(mCurrentPhotoPath);
                Uri contentUri = Uri.fromFile(f);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                mActivity.sendBroadcast(mediaScanIntent);
                Uri result = Uri.fromFile(f);
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                Uri[] realResult = null;
                if (mUploadMessageForAndroid5 != null) {
                    if (result != null) {
                        realResult = new Uri[]{result};
                        mUploadMessageForAndroid5.onReceiveValue(realResult);
                    } else {
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                    }
                }
                mUploadMessageForAndroid5 = null;
            } else {
                // On cancel, the file createImageFile reserved is deleted before the waiting
                // callbacks are released.
                File f = new File(mCurrentPhotoPath);
                if (f.exists()) {
                    f.delete();
                }
                cancelPendingUploads();
            }
        }
    }
}
