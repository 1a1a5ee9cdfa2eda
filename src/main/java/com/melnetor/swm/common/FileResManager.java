/*
 * Fetches remote files into the app cache and uploads local ones, running each transfer on its own
 * thread and delivering results on the main thread through a Handler. get shares one Downloader
 * among all callers asking for the same URL: the downloading map holds the waiting listeners per
 * URL, and NotifyDownloadEnd removes the entry and calls them all. Downloaded files are named from
 * an MD5 of the URL plus its extension, a scheme getLocalImagePath repeats so callers can find a
 * cached file. The put overloads turn a path or byte array into a File for an Uploader, which
 * posts it to the platform server and hands back the file and thumbnail URLs from the JSON reply.
 */
package com.melnetor.swm.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.melnetor.swm.XApp;
import com.melnetor.swm.http.NTHttpClient;
import com.melnetor.swm.http.PlatformTask;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class FileResManager {
    /**
     * Each value selects the upload file extension through getFTExt and the MIME type through
     * getFTMT.
     */
    public static enum FileType {  //文件扩展名
        FT_Bin,
        FT_MP3,
        FT_JPG,
        FT_BMP,
        FT_PNG,
        FT_GIF,
        FT_MP4
    };

    /**
     * Tells the Uploader whether it owns the file: a FOT_Rename file is a temporary copy deleted
     * when the upload fails, while a FOT_Copy file belongs to the caller and is left in place.
     */
    private enum FileOpType {
        FOT_None,
        FOT_Rename,
        FOT_Copy
    };
    public interface DownloadListener {
        public void onDownloadEnd(int code, String localPath);
    };

    /**
     * code is 0 on success, -1 on HTTP, I/O or parse errors, otherwise the server's code; on
     * failure the URLs stay empty.
     */
    public interface UploadListener {
        public void onUploadEnd(int code, String url1, String url2, String localPath); // url2 is thumbnail of image
    }

    private static FileResManager uniqueInstance = null;
    private Handler handler;
    private Random rand;
    /**
     * Maps a URL to the listeners waiting on its download; a key is present only while that
     * download is running, and all access synchronizes on the map itself.
     */
    private HashMap<String, ArrayList<DownloadListener>> downloading;

    private FileResManager() {
        handler = new Handler(Looper.getMainLooper());
        rand = new Random(System.currentTimeMillis());
        downloading = new HashMap<String, ArrayList<DownloadListener>>();
    }

    public static FileResManager getInstance() {
        if (uniqueInstance == null)
            uniqueInstance = new FileResManager();
        return uniqueInstance;
    }

    /**
     * Returns false only for a null or empty URL; otherwise the result always arrives later
     * through the listener, even when the file is already cached.
     */
    public boolean get(String url, DownloadListener listener) {
        if (url == null || url.length() == 0)
            return false;

        synchronized (downloading) {
            ArrayList<DownloadListener> list = downloading.get(url);
            Downloader downloader = null;

            // Only the first request for a URL creates the list and a Downloader; concurrent
            // requests just append their listener.
            if (list == null) {
                list = new ArrayList<DownloadListener>();
                downloading.put(url, list);

                downloader = new Downloader();
                downloader.url = url;
            }
            list.add(listener);
            if (downloader != null) {
                // The listener is added before the thread starts and the list is read later under
                // the same lock, so no waiting listener is missed.
                new Thread(downloader).start();
            }
        }
        return true;
    }

    public boolean put(String localPath, FileType ft, UploadListener listener) {
        if (localPath == null || localPath.length() == 0)
            return false;

        Context context = XApp.getInstance();
        // A relative path is resolved against the cache directory, so "a.jpg" becomes
        // "<cache>/a.jpg".
        if (localPath.charAt(0) != '/') {
            String dir = StorageUtils.getCacheDirectory(context).getAbsolutePath();
            if (dir.charAt(dir.length() - 1) != '/')
                dir = dir.concat("/");
            dir = dir.concat(localPath);
            localPath = dir;
        }

        File file = new File(localPath);
        if (!file.exists())
            return false;

        // Missing or empty files are refused without any callback.
        if (file.length() == 0)
            return false;

        // FOT_Copy, so the caller's file survives a failed upload.
        return put(file, ft, FileOpType.FOT_Copy, listener);
    }

    public boolean put(byte[] data, FileType ft, UploadListener listener) {
        if (data == null || data.length == 0)
            return false;

        Context context = XApp.getInstance();
        // Random number plus current millis, as "<random>_<millis>.tmp", to keep concurrent temp
        // files apart.
        String tmpName = String.format("%d_%d.tmp",
                rand.nextInt(Integer.MAX_VALUE),
                System.currentTimeMillis());
        File file = new File(StorageUtils.getCacheDirectory(context), tmpName);
        FileOutputStream outs = null;
        try {
            outs = new FileOutputStream(file);
            outs.write(data);
            outs.flush();
        } catch (Exception e) {
            // A write failure drops the file so the method returns false and no upload starts.
            file = null;
        } finally {
            try {
                if (outs != null)
                    outs.close();
            } catch (Exception e) {
            }
        }
        if (file == null)
            return false;
        // FOT_Rename marks the temp file for deletion if the upload fails.
        return put(file, ft, FileOpType.FOT_Rename, listener);
    }

    /**
     * Always returns true; the outcome comes only through the listener.
     */
    private boolean put(File f, FileType ft, FileOpType fot, UploadListener listener) {
        Uploader uploader = new Uploader();
        uploader.fot = fot;
        uploader.f = f;
        uploader.ft = ft;
        uploader.listener = listener;
        new Thread(uploader).start();
        return true;
    }

    private String getFTExt(FileType ft) {
        String ext;
        switch (ft) {
            case FT_JPG:
                ext = "jpg";
                break;
            case FT_PNG:
                ext = "png";
                break;
            case FT_BMP:
                ext = "bmp";
                break;
            case FT_GIF:
                ext = "gif";
                break;
            case FT_MP3:
                ext = "mp3";
                break;
            case FT_MP4:
                ext = "mp4";
                break;
            case FT_Bin:
            default:
                ext = "data";
                break;
        }
        return ext;
    }

    /**
     * FT_MP4 has no case here, so it is sent as application/octet-stream.
     */
    private String getFTMT(FileType ft) {
        String mt;
        switch (ft) {
            case FT_JPG:
                mt = "image/jpeg";
                break;
            case FT_PNG:
                mt = "image/png";
                break;
            case FT_BMP:
                mt = "image/bmp";
                break;
            case FT_GIF:
                mt = "image/gif";
                break;
            case FT_MP3:
                mt = "audio/mp3";
                break;
            case FT_Bin:
            default:
                mt = "application/octet-stream";
                break;
        }
        return mt;
    }

    /**
     * Called from the Downloader thread; the post moves both the map removal and the listener
     * calls to the main thread, and removing the key lets a later get for the same URL start a new
     * download.
     */
    void NotifyDownloadEnd(final int code, final String url, final String localpath) {
        handler.post(new Runnable() {
            public void run() {
                ArrayList<DownloadListener> list;
                synchronized (downloading) {
                    list = downloading.get(url);
                    downloading.remove(url);
                }
                if (list == null)
                    return;
                for (DownloadListener listener : list) {
                    listener.onDownloadEnd(code, localpath);
                }
            }
        });
    }

    /**
     * Carries the upload inputs and the results that the final post reports; code starts at -1 and
     * changes only when a server reply is parsed.
     */
    class Uploader implements Runnable {
        UploadListener listener;
        FileOpType fot = FileOpType.FOT_None;
        File f = null;
        FileType ft = FileType.FT_Bin;
        String url1 = "";
        String url2 = "";
        String localpath = "";
        int code = -1;

        public void run() {
            long curThreadId = Thread.currentThread().getId();
            long mainThreadId = Looper.getMainLooper().getThread().getId();
            if (curThreadId == mainThreadId) {
                WLog.debug("thread debug "
                        + "被主线程执行了一次2");
                return;
            }

            try {
                localpath = f.getAbsolutePath();
                String url = PlatformTask.getPlatformServer().concat("/file/uploadfile");
                NTHttpClient client = new NTHttpClient();
                int ts = 0;
                try {
                    FileInputStream fs = new FileInputStream(f);
                    // If the file cannot be opened, ts stays 0 and the timeout falls back to the
                    // minimum.
                    ts = fs.available();
                    fs.close();
                } catch (Exception e) {
                }
                // One unit per 4 KB, at least 10: a 200,000-byte file gives 48, a 20,000-byte file
                // gives 4 and is raised to 10.
                ts = ts / 4096;
                if (ts < 10)
                    ts = 10;
                client.setReadTimeout(ts);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("os_type", "android");
                params.put("os_version", (Build.VERSION.INCREMENTAL + ","
                        + Build.VERSION.RELEASE));
                params.put("token",
                        PreferenceHelper.getString("com.veltefen.xuser.token"));
                params.put("deviceid",
                        PreferenceHelper.getString("device_id"));
                // The server-side name is the current millis plus the type's extension,
                // independent of the local file name.
                String filename = String.format("%d.%s",
                        System.currentTimeMillis(),
                        getFTExt(ft));
                // Only HTTP 200 with a non-empty body is parsed; any other status leaves code at
                // -1.
                if (200 == client.upload(f, url, params, getFTMT(ft), filename)) {
                    byte[] body = client.getRspBody();
                    if (body != null && body.length != 0) {
                        String rspBody = new String(body, "UTF-8");
                        if (rspBody.length() != 0) {
                            JSONObject json = new JSONObject(rspBody);
                            // optInt yields 0 when "code" is absent, so such a reply counts as
                            // success and must then contain "obj", or getJSONObject throws and
                            // code becomes -1.
                            code = json.optInt("code");
                            if (code == 0) {
                                JSONObject obj = json.getJSONObject("obj");
                                url1 = obj.optString("url");
                                url2 = obj.optString("th_url");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                code = -1;
            }
            // Only failed uploads delete a FOT_Rename temp file; after success it stays, and
            // localpath still points to it.
            if (code != 0)
                if (fot == FileOpType.FOT_Rename)
                    f.delete();
            handler.post(new Runnable() {
                public void run() {
                    listener.onUploadEnd(code, url1, url2, localpath);
                }
            });
        }
    };

    /**
     * Fetches one URL into the cache through a temp file, then reports through NotifyDownloadEnd
     * from its finally block in every case.
     */
    class Downloader implements Runnable {
        public String url = null;

        public void run() {
            long curThreadId = Thread.currentThread().getId();
            long mainThreadId = Looper.getMainLooper().getThread().getId();
            if (curThreadId == mainThreadId) {
                WLog.debug("thread debug "
                        + "被主线程执行了一次1");
                return;
            }

            int code = 0;
            File tmpfile = null;
            File file = null;
            try {
                // The cache name is the MD5-based name plus the extension from the URL path, so
                // "/x/pic.jpg" adds ".jpg" and a path without a dot adds nothing.
                String name = (new Md5FileNameGenerator()).generate(url);
                URL tmpurl = new URL(url);
                String filename = tmpurl.getFile();
                int index = filename.lastIndexOf('.');
                if (index > 0)
                    name = name + filename.substring(index);
                String tmpname = name + ".tmp";

                Context context = XApp.getInstance();
                file = new File(StorageUtils.getCacheDirectory(context, true), name);

                // already cached; the finally block reports it
                if (file.exists()) {
                    return;
                }

                // The temp file sits in the same cache directory as the target, so finishing is a
                // rename and an incomplete file never appears under the final name.
                tmpfile = new File(StorageUtils.getCacheDirectory(context, true), tmpname);

                if (200 != new NTHttpClient().download(url, tmpfile.getAbsolutePath(),
                        180))
                    throw new Exception("download failed");
            } catch (Exception e) {
                // Failure sets code -1, removes the partial temp file and nulls tmpfile so the
                // finally block does not rename it.
                code = -1;
                if (tmpfile != null) {
                    try {
                        tmpfile.delete(); // clear tmpfile for next retry
                    } catch (Exception e2) {
                    }
                }
                tmpfile = null;
            } finally {
                if (tmpfile != null) {
                    try {
                        tmpfile.renameTo(file);
                    } catch (Exception e) {
                    }
                }
                // The path is empty only when the URL failed before file was set; after that even
                // a failure reports the intended path, together with code -1.
                String localpath = (file != null) ? file.getAbsolutePath() : "";
                FileResManager.getInstance().NotifyDownloadEnd(code, url, localpath);
            }
        }
    };

    /**
     * Rebuilds the cache name the Downloader uses, so callers can test for a cached copy without
     * downloading; returns null for a malformed URL.
     */
    public static File getLocalImagePath(Context context, String targetUrl) {
        String name = (new Md5FileNameGenerator()).generate(targetUrl);
        try {
            URL tmpurl = new URL(targetUrl);
            String filename = tmpurl.getFile();
            int index = filename.lastIndexOf('.');
            if (index > 0)
                name = name + filename.substring(index);
        } catch (Exception e) {
            return null;
        }
        return new File(StorageUtils.getCacheDirectory(context, true), name);
    }
};
