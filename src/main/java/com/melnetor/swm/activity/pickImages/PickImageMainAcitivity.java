/*
 * Lets the user pick images from local folders: it runs an ImageCollector scan behind a progress
 * dialog, then onFinished builds the folder entries for a drop-down popup and shows all images in
 * a grid. Picking a folder calls selected, which rebuilds the grid adapter while the selection
 * stays in the adapter's static list. The CurrentNum and MaxImages extras set how many more images
 * may be picked, and the done button returns the paths under ImgList.
 */
package com.melnetor.swm.activity.pickImages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.daltenex.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PickImageMainAcitivity extends BaseActivity
        implements ListImageDirPopupWindow.OnImageDirSelected, ImageCollector.Listener{

    private File mImgDir;
    private List<String> mImgs;

    private GridView mGirdView;
    private MyPicSelecterAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    private ImageCollector mImgCollector;
    private HashSet<String> mDirPaths = new HashSet<String>();

    /**
     * 所有的图片文件夹
     */
    private ArrayList<ImageFolder> mImageFloders = new ArrayList<ImageFolder>();

    private RelativeLayout mBottomLy;

    private TextView mChooseDir;
    private TextView mImagePreview;

    private int mScreenHeight;

    private ListImageDirPopupWindow mListImageDirPopupWindow;

    int totalCount = 0;

    /**
     * Total the caller allows; currentNum is how many it already holds, so maxImgs - currentNum is
     * the room left here.
     */
    int maxImgs = 9;
    int currentNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image_main);
        currentNum = getIntent().getIntExtra("CurrentNum", 0);
        maxImgs = getIntent().getIntExtra("MaxImages", 9);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        mImgCollector = new ImageCollector(this, getApplicationContext(), this);
        initView();
        getImages();
        initEvent();
        if( currentNum != 0 ){
            setRightBtnTxt("完成(0/" + (maxImgs - currentNum) + ")");
        }else {
            setRightBtnTxt("完成(0/" + maxImgs + ")");
        }
        // The selection list is static, so picks left from an earlier visit are dropped; the first
        // adapter is only made after the scan finishes.
        MyPicSelecterAdapter.mSelectedImage.clear();
    }

    /**
     * 检查外部存储后，在后台线程中扫描手机中的图片
     */
    private void getImages() {
        // Without mounted storage no scan runs, so onFinished never comes, the popup is never
        // built and the folder button returns early.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        // 开启新的线程对媒体数据库进行扫描，后台处理。
        mImgCollector.scan();
    }


    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImagePreview = (TextView) findViewById(R.id.preview_view);

        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
    }

    private void initEvent() {
        // 选择文件夹
        mChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListImageDirPopupWindow == null) return;
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the window behind the popup; the dismiss listener set in
                // initListDirPopupWindw restores 1.0.
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });

        mImagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPreview = new Intent();
                intentPreview.setClass(PickImageMainAcitivity.this, PhotoPreviewActivity.class);
                intentPreview.putStringArrayListExtra("URL",mAdapter.mSelectedImage);
                startActivityForResult(intentPreview, 103);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any child returning RESULT_OK replaces the static
        // selection with its ImgList; the refresh redraws cells with the new state.
        switch (resultCode) {
            case RESULT_OK:
                mAdapter.mSelectedImage = data.getStringArrayListExtra("ImgList");
                mAdapter.notifyDataSetChanged();
                setNum(mAdapter.mSelectedImage.size());
                break;
        }
    }

    @Override
    public void rightTxtBtnClick(View v) {
        Intent intentBack = new Intent();
        intentBack.putStringArrayListExtra("ImgList",mAdapter.mSelectedImage);
        setResult(RESULT_OK, intentBack);

        finish();
    }

    public void setNum(int num) {
        // Done shows the count over the room left: 3 picked with maxImgs 9 and currentNum 2 reads
        // 3/7.
        mImagePreview.setText("预览"  + "(" + num +"/" + num + ")");
        if( currentNum != 0 ){
            setRightBtnTxt("完成"  + "(" + num +"/" + (maxImgs - currentNum) + ")");
        }else {
            setRightBtnTxt("完成"  + "(" + num +"/" + maxImgs + ")");
        }
    }

    @Override
    public void selected(ImageFolder folder) {

        String path = folder.getDir();
        ArrayList<ImageCollector.ImgFileInfo> files;
        String name;

        // An empty path or "/" means the all-images entry, whose dir onFinished sets to "/".
        if (StringUtils.isEmpty(path) || path.equals("/")) {
            files = mImgCollector.getAllImages();
            name = "全部图片";
        } else {
            files = mImgCollector.getImages(path);
            name = (new File(path)).getName();
        }

        mAdapter = new MyPicSelecterAdapter(PickImageMainAcitivity.this,
                files, R.layout.grid_item,
                mImgCollector.getImageDirs());
        mAdapter.setMaxImages(maxImgs - currentNum);
        mGirdView.setAdapter(mAdapter);

        mChooseDir.setText(name);
        mListImageDirPopupWindow.dismiss();
    }

    private void initListDirPopupWindw()
    {
        // Height is 70% of the screen, e.g. 1344 px on a 1920 px screen; the folder list passed in
        // is filled by onFinished after this call.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                WindowManager.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders, LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.list_dir, null));

        mListImageDirPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    // 窗口消失时，让背景恢复透明度
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow()
                                .getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });

        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);

    }

    @Override
    public void onFinished() {
        // Runs on the main thread through the collector's Handler post. The popup is built even
        // when nothing was found, so it then lists no folders.
        mProgressDialog.dismiss();
        initListDirPopupWindw();

        ArrayList<ImageCollector.ImgFileInfo> imgs = mImgCollector.getAllImages();
        // With no images the grid gets no adapter.
        if( imgs.size() == 0 ) return;
        ArrayList<String> dirs = mImgCollector.getImageDirs();
        ImageFolder allImage = new ImageFolder();
        allImage.setDir("/");
        allImage.setCount(imgs.size());
        // The collector's list is sorted newest first, so entry 0 is the newest image overall and
        // serves as the cover; getImages keeps that order, so each folder's cover is its newest
        // image.
        int id = imgs.get(0).dirid;
        String p = mImgCollector.getImageDirs().get(id) + "/";
        allImage.setFirstImagePath(p + imgs.get(0).name);
        mImageFloders.add(allImage);
        // 为每个图片目录添加一个文件夹项
        for( String dir : dirs )
        {
            ImageFolder f = new ImageFolder();
            ArrayList<ImageCollector.ImgFileInfo> fs = mImgCollector.getImages(dir);
            f.setDir(dir);
            f.setCount(fs.size());
            if( fs.size() > 0 ) {
                id = fs.get(0).dirid;
                p = mImgCollector.getImageDirs().get(id) + "/";
                f.setFirstImagePath(p + fs.get(0).name);
            }
            mImageFloders.add(f);
        }

        // Shows all images first, as if the all-images entry had been picked.
        selected(allImage);

    }

}
