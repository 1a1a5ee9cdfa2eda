/*
 * Shows an update prompt and, once the user confirms, downloads a package from downUrl on a worker
 * thread into the first writable download folder. Progress and failures go as Messages to
 * downHandler, which changes the views on the thread that built the dialog. A finished file is
 * installed only if checkApk finds the expected package name and the same signer set as the
 * running app; otherwise it counts as a failure. Failures are tallied in nDown: the first brings
 * the buttons back for a retry, and from the second on the dialog closes and manualDown offers a
 * browser download. setDownUrl has to be called before confirm is pressed.
 */
package com.melnetor.swm.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melnetor.swm.R;
import com.melnetor.swm.XApp;
import com.melnetor.swm.utils.ConfirmDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * Message codes for downHandler; progress carries its percentage in arg1, and the failure
     * codes are also the errorType passed to onDownloadFialed.
     */
    private static final int MSG_DOWNLOAD_PROGRESS = 1;

    private static final int MSG_DOWNLOAD_OK = 2;

    private static final int MSG_DOWNLOAD_FAILED = 3;

    private static final int MSG_DOWNLOAD_HIJACK = 4;

    private TextView mContent;

    private Button cancelBtn;

    private Button confirmBtn;

    private ProgressBar progressBar;

    private View btnArea;

    private TextView mTitle;

    /**
     * Set through setDownUrl; if it is still null when a download starts, new URL throws and the
     * attempt is reported as MSG_DOWNLOAD_FAILED.
     */
    private String downUrl;

    /**
     * Built once in init and posted by the handler after repeated failures; it shows a
     * confirmation whose OK opens a download page in a browser.
     */
    private Runnable manualDown;

    private ConfirmDialog confirmDialog;

    public UpdateDialog(Context context) {
        super(context, R.style.Dialog_Activity);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_update, null);
        mTitle = view.findViewById(R.id.dialogTitle);
        mContent = view.findViewById(R.id.dialogContent);
        cancelBtn = view.findViewById(R.id.btnCancel);
        confirmBtn = view.findViewById(R.id.btnConfirm);
        btnArea = view.findViewById(R.id.btnArea);
        progressBar = view.findViewById(R.id.progress);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        setContentView(view);

        manualDown = new Runnable() {
            @Override
            public void run() {
                confirmDialog = new ConfirmDialog(getContext(), new ConfirmDialog.DialogListener() {
                    @Override
                    public void ok() {
                        confirmDialog.dismiss();

                        Intent intent = new Intent();
                        // The intent is started from the application object rather than an
                        // Activity, so FLAG_ACTIVITY_NEW_TASK is required or startActivity throws.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setData(Uri.parse("https://downloads.example/app/auto_down/?appcode=2"));
                        // With no app able to open the link, startActivity throws
                        // ActivityNotFoundException, which is only logged here.
                        try {
                            XApp.getInstance().startActivity(intent);
                        }catch (Exception ex){
                            Log.i("xxx", ex.toString());
                        }
                    }

                    @Override
                    public void cancle() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setMessage("自动更新失败，是否手动更新？");
                confirmDialog.setConfirm("确认");
                confirmDialog.setCancle("取消");
                // Touching outside cannot dismiss the prompt; only its two buttons close it.
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();
            }
        };
    }

    public UpdateDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public UpdateDialog setContent(String content) {
        mContent.setText(content);
        return this;
    }


    public UpdateDialog setCancelText(String title) {
        cancelBtn.setText(title);
        return this;
    }

    public UpdateDialog setConfirmText(String title) {
        confirmBtn.setText(title);
        return this;
    }

    /**
     * Replaces this dialog as the confirm listener, so after this call pressing confirm no longer
     * reaches onClick or startDownLoad unless the new listener calls them.
     */
    public UpdateDialog setOnConfirmClick(View.OnClickListener listener) {
        confirmBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * Likewise replaces the default cancel handling done in onClick.
     */
    public UpdateDialog setOnCancelClick(View.OnClickListener listener) {
        cancelBtn.setOnClickListener(listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            cancel();
        } else if (v == confirmBtn) {
            // While downloading, back and outside touches cannot cancel the dialog, and the hidden
            // buttons keep confirm from starting a second download at the same time.
            setCancelable(false);
            btnArea.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            startDownLoad();
        }
    }

    private void startDownLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If this body is run on the main looper's thread, it returns after logging, with
                // no network or file work.
                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    WLog.debug("thread debug 被主线程执行了一次3");
                    return;
                }

                BufferedInputStream in = null;
                FileOutputStream fo = null;
                int totalSize;
                try {
                    File downDir = getDownloadDir();
                    File file = new File(downDir, "swm.apk");
                    // The target file is opened, truncating any earlier swm.apk, before the
                    // connection is made, so a failed attempt leaves a partial or empty file
                    // behind.
                    fo = new FileOutputStream(file);
                    HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
                    // getContentLength is -1 when no length is known, and without a total the
                    // percentage cannot be computed, so that case fails at once; getResponseCode
                    // also opens the connection.
                    totalSize = conn.getContentLength();
                    WLog.debug("rsp code:"+conn.getResponseCode());
                    if (totalSize == -1) {
                        WLog.debug("content length -1");
                        onDownloadFialed(MSG_DOWNLOAD_FAILED);
                        return;
                    }
                    in = new BufferedInputStream(conn.getInputStream());
                    int downSize = 0;
                    byte[] cache = new byte[8192];
                    int r = 0;
                    while ((r = in.read(cache)) != -1) {
                        downSize += r;
                        // Computed in float so 100 * downSize cannot overflow int on large files;
                        // for example 4096 of 8192 bytes gives (int)(409600f / 8192) = 50.
                        onProgressChanged((int) (100 * ((float) downSize) / totalSize));
                        fo.write(cache, 0, r);
                    }
                    fo.flush();
                    // Verification runs only after the whole file is flushed; a rejection is
                    // reported as MSG_DOWNLOAD_HIJACK, which the handler treats like a failure
                    // with a different toast.
                    if (!checkApk(file)){
                        onDownloadFialed(MSG_DOWNLOAD_HIJACK);
                    }else{
                        onDownloadFinish(file);
                    }
                } catch (Exception e) {
                    // Any exception, such as a null or malformed URL, a network error or an
                    // unwritable target, ends here as MSG_DOWNLOAD_FAILED.
                    onDownloadFialed(MSG_DOWNLOAD_FAILED);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fo != null) {
                        try {
                            fo.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Accepts the downloaded archive only if it parses as a package, is named "com.melnetor.swm", and
     * carries the same signer set as the installed app. Any parse or lookup exception counts as a
     * rejection.
     */
    private boolean checkApk(File file){
        try {
            PackageManager pm = XApp.getInstance().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (info == null || info.applicationInfo == null
                    || TextUtils.isEmpty(info.applicationInfo.packageName)) {
                return false;
            }

            if (!info.applicationInfo.packageName.equals("com.melnetor.swm")) {
                return false;
            }

            // The running app's own signer set, read by its package name, is the reference that
            // the archive's signers must equal.
            PackageInfo installed = pm.getPackageInfo(XApp.getInstance().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return sameSignatures(installed.signatures, info.signatures);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Compares as sets, so order and repeats do not matter but every signer must match: installed
     * {A} against archive {A, B} gives false. A null or empty array on either side is a rejection.
     */
    private boolean sameSignatures(Signature[] a, Signature[] b) {
        if (a == null || b == null || a.length == 0 || b.length == 0) {
            return false;
        }
        return new HashSet<>(Arrays.asList(a)).equals(new HashSet<>(Arrays.asList(b)));
    }
    /**
     * Called from the download thread once per chunk read, at most 8192 bytes each, so one
     * progress message is posted per read.
     */
    private void onProgressChanged(int progress) {
        Message msg = new Message();
        msg.what = MSG_DOWNLOAD_PROGRESS;
        msg.arg1 = progress;
        downHandler.sendMessage(msg);
    }

    private void onDownloadFinish(File file) {
        // Closes this dialog before handing the file to the installer.
        cancel();

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");

        // From API 24, passing a file URI to another app throws FileUriExposedException, so a
        // FileProvider content URI with a read grant is used; the authority has to match the
        // provider the app declares.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(getContext(), "com.melnetor.swm.fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        getContext().startActivity(intent);
    }

    /**
     * Counts failed attempts for the life of this dialog and is never reset; it is raised on the
     * download thread before the message is sent, so the handler already sees the new count.
     */
    private int nDown = 0;

    private void onDownloadFialed(int errorType) {
        nDown++;

        Message msg = new Message();
        msg.what = errorType;
        downHandler.sendMessage(msg);
    }

    private class DownloadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Example: the first failure sets nDown to 1, so the buttons return with a toast; the
            // next makes it 2, the dialog is cancelled and manualDown is posted.
            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS:
                    progressBar.setProgress(msg.arg1);
                    break;
                case MSG_DOWNLOAD_FAILED:
                    if (nDown >= 2) {
                        cancel();
                        // new Handler() binds to the thread running handleMessage, so manualDown
                        // runs there after this message returns and the dialog is cancelled.
                        new Handler().post(manualDown);
                        return;
                    }

                    setCancelable(false);
                    progressBar.setVisibility(View.GONE);
                    btnArea.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "更新失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DOWNLOAD_HIJACK:
                    if (nDown >= 2) {
                        cancel();
                        new Handler().post(manualDown);
                        return;
                    }
                    setCancelable(false);
                    progressBar.setVisibility(View.GONE);
                    btnArea.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "安装包下载错误，请重试", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Handler() with no Looper binds to the thread that constructs the dialog, so handleMessage
     * runs there; the field is set during construction, before any download can post to it.
     */
    private Handler downHandler = new DownloadHandler();

    /**
     * Tries candidate folders in order and returns the first that canWrite accepts, starting with
     * the app-specific external Downloads folder, which can be null when external storage is
     * unavailable; returns null if none qualify.
     */
    private File getDownloadDir() {
        File file;

        file = XApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (file != null && file.canWrite()) {
            return file;
        }

        file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (file.canWrite()) {
            return file;
        }

        file = Environment.getExternalStorageDirectory();
        if (file.canWrite()) {
            return file;
        }

        // file is still the storage root here, so this checks root/Downloads, and the next step
        // nests cache inside it, giving root/Downloads/cache.
        file = new File(file, "Downloads");
        if (file.canWrite()) {
            return file;
        }
        file = new File(file, "cache");
        if (file.canWrite()) {
            return file;
        }

        file = new File(Environment.getExternalStorageDirectory(), "downloads");
        if (file.canWrite()) {
            return file;
        }

        file = Environment.getDownloadCacheDirectory();
        if (file.canWrite()) {
            return file;
        }

        file = new File(Environment.getExternalStorageDirectory(), "Download");
        if (file.canWrite()) {
            return file;
        }
        return null;
    }
}
