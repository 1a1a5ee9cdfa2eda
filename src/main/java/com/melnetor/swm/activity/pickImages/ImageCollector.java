/*
 * Collects local images on a background thread: a MediaStore query for JPEG and PNG rows yields
 * the distinct folders that hold them, and each folder is then listed from disk by file extension.
 * Results live in two parallel lists, folder paths and a flat list of image entries whose dirid
 * indexes the folder list, so the two must be read together. scan() starts the work, run() clears
 * and refills both lists while holding the image list's lock, and onFinished is posted to the main
 * looper after sorting or when the scan fails.
 */
package com.melnetor.swm.activity.pickImages;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.melnetor.swm.XApp;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class ImageCollector implements Runnable {

    public interface Listener
    {
        public void onFinished();
    }

    /**
     * Absolute folder paths; a path's position is the dirid stored in every ImgFileInfo from that
     * folder.
     */
    private ArrayList<String> mImgDirs = new ArrayList<String>();
    /**
     * Every image found, newest first once a scan ends; also the lock that run() holds for the
     * whole scan.
     */
    private final ArrayList<ImgFileInfo> mAllImages = new ArrayList<ImgFileInfo>();
    Listener mListener;
    Context mContext;
    Activity mActivity;

    class ImgFileInfo
    {
        public String name;
        public int dirid;
        public long time;
    }
    private ImageCollector() {}
    public ImageCollector(Activity activity, Context context, Listener listener)
    {
        mContext = context;
        mListener = listener;
        mActivity  = activity;
    }

    /**
     * Returns at once; read the lists only after Listener.onFinished, since run() clears and
     * refills them on the worker thread.
     */
    public void scan()
    {
        new Thread(this).start();
    }

    public ArrayList<String> getImageDirs()
    {
        return mImgDirs;
    }
    /**
     * Finds the folder's index by comparing the absolute form of imgDir with the stored paths,
     * then gathers matching entries in mAllImages order, so after a scan they come newest first.
     * An unknown folder gives an empty list.
     */
    public ArrayList<ImgFileInfo> getImages(String imgDir)
    {
        imgDir = new File(imgDir).getAbsolutePath();
        ArrayList<ImgFileInfo> images = new ArrayList<ImgFileInfo>();
        for( int i = 0; i < mImgDirs.size(); i ++ )
        {
            if( !imgDir.equals(mImgDirs.get(i))) continue;
            for( ImgFileInfo info : mAllImages )
            {
                if( info.dirid == i )
                {
                    images.add(info);
                }
            }
            break;
        }
        return images;
    }

    public ArrayList<ImgFileInfo> getAllImages() {return mAllImages;}

    @Override
    public void run() {

        synchronized (mAllImages) {
            mAllImages.clear();
            mImgDirs.clear();
            boolean ret = false;
            try {
                scanImgFiles();
            }catch (Exception e)
            {
                // Only a SecurityException, from missing storage read permission, triggers the
                // toast; every failure still posts onFinished so the listener is not left waiting.
                if( e instanceof SecurityException)
                ret = true;
                if( mListener != null )
                {
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onFinished();
                                }
                            }
                    );
                }
            }
            if( ret )
            {
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(XApp.getInstance().getBaseContext(),
                                            "查看图片需要存储卡读权限", Toast.LENGTH_LONG).show();
                                }catch (Exception e)
                                {

                                }
                            }
                        }
                );
            }

        }
    }

    /**
     * Walks the rows newest first and lists each new parent folder once; a folder's images come
     * from the disk listing, not the query, so matching files the MIME filter excludes, such as
     * .bmp, are included too.
     */
    private void scanImgFiles()
    {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = mContext.getContentResolver();
        //只查询jpg和png的图片
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[] { "image/jpeg", "image/png" },
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        String firstImage = null;
        HashSet<String> mDirPaths = new HashSet<String>();
        while (mCursor != null && mCursor.moveToNext()) {
            // 获取图片的路径
            String path = mCursor.getString(mCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            if( firstImage == null )
            {
                firstImage = path;
            }
            // 获取该图片的父路径名
            File img = new File(path);
            File parentFile = img.getParentFile();
            if( parentFile == null ) continue;

            String dirPath = parentFile.getAbsolutePath();
            if (mDirPaths.contains(dirPath)) {
                continue;
            } else {
                // This check runs before the folder is recorded, so every row from a cache folder
                // is tested and skipped again.
                if( path.contains("/cache/") || path.contains("/Cache/") )
                {
                    continue;
                }
                addImages(dirPath);
                mDirPaths.add(dirPath);
            }

        }
        if (mCursor != null) {
            mCursor.close();
        }

        // Sorting must follow the loop because the comparator resolves each entry's folder through
        // mImgDirs, which is complete only now.
        sortAllImages();
        //更新UI必须要在主线程中进行
        if( mListener == null ) return;
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFinished();
                    }
                }
        );

    }

    /**
     * Accepts non-hidden names ending in .jpg, .jpeg, .png or .bmp; matching is case-sensitive, so
     * IMG_1.JPG is rejected.
     */
    FilenameFilter mFF = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            if (filename.startsWith(".")) {
                return false;
            }
            if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg") || filename.endsWith(".bmp")) {
                return true;
            }
            return false;
        }
    };

    /**
     * The folder's index is the list size before it is appended: with two folders stored, these
     * images get dirid 2 and the path lands at position 2. A null listing adds nothing; an empty
     * one still adds the folder.
     */
    private void addImages(String imgdir)
    {
        File dir = new File(imgdir);
        String[] images = dir.list(mFF);
        if( images == null ) return;
        int id = mImgDirs.size();
        for( String name : images )
        {
            String file = dir.getAbsolutePath() + "/" + name;
            long time = new File(file).lastModified();
            ImgFileInfo info = new ImgFileInfo();
            info.name = name;
            info.time = time;
            info.dirid = id;
            mAllImages.add(info);
        }
        mImgDirs.add(imgdir);
    }

    /**
     * Orders newest first by re-reading each file's lastModified rather than the stored time: lhs
     * 100 and rhs 200 returns 1, so rhs sorts earlier. A file gone since listing reads 0 and sorts
     * last.
     */
    private void sortAllImages()
    {
        Collections.sort(mAllImages, new Comparator<ImgFileInfo>() {
            @Override
            public int compare(ImgFileInfo lhs, ImgFileInfo rhs) {
                String imgfile1 = mImgDirs.get(lhs.dirid) + "/" + lhs.name;
                String imgfile2= mImgDirs.get(rhs.dirid) + "/" + rhs.name;
                File img1 = new File(imgfile1);
                File img2 = new File(imgfile2);
                long time1 = img1.lastModified();
                long time2 = img2.lastModified();
                if( time2 > time1 ) return 1;
                if( time2 < time1 ) return -1;
                return 0;
            }
        });
    }
}
