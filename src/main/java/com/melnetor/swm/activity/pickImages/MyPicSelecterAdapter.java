/*
 * Binds each ImgFileInfo to a grid cell, loading the image from its folder path plus name and
 * toggling selection on tap. Selected paths live in a static list shared by every adapter
 * instance, so a selection survives switching folders, which builds a new adapter; each change is
 * reported through the activity's setNum.
 */
package com.melnetor.swm.activity.pickImages;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnetor.swm.R;

import java.util.ArrayList;
import java.util.List;

public class MyPicSelecterAdapter extends CommonAdapter<ImageCollector.ImgFileInfo>
{

    /**
     * 用来存储所有选中的图片路径
     */
    public static ArrayList<String> mSelectedImage = new ArrayList<String>();
    private PickImageMainAcitivity context;
    private static Toast mToast;

    private int maxImages = 9;

    private ArrayList<String> mImgDirs = new ArrayList<String>();


    public void setMaxImages(int n)
    {
        // Values below 1 become 1.
        if( n < 1 ) this.maxImages = 1;
        else this.maxImages = n;
    }

    public MyPicSelecterAdapter(PickImageMainAcitivity context, List<ImageCollector.ImgFileInfo> mDatas, int itemLayoutId, ArrayList<String> imgDirs)
    {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        // Copied, so dirid lookups use the folder list as it was when this adapter was built.
        mImgDirs.addAll(imgDirs);
    }

    @Override
    public void convert(final ViewHolder helper, ImageCollector.ImgFileInfo item)
    {
        final String imgpath = mImgDirs.get(item.dirid) + "/" + item.name;
        // The cell is first reset to the placeholder, unselected icon and no filter; the selected
        // look is reapplied at the end if the path is in the list.
        helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
        helper.setImageResource(R.id.id_item_select,
                R.drawable.picture_unselected);
        helper.setImageByUrl(R.id.id_item_image, imgpath);

        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(R.id.id_item_select);

        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener()
        {
            //选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v)
            {

                if (mSelectedImage.contains(imgpath))
                {
                    mSelectedImage.remove(imgpath);
                    mSelect.setImageResource(R.drawable.picture_unselected);
                    mImageView.setColorFilter(null);
                } else
                {
                    // Room left is maxImages minus the activity's currentNum: with 9 and 0, a tap
                    // at size 8 is accepted and the next shows the toast.
                    if( mSelectedImage.size() < maxImages - context.currentNum )
                    {
                        mSelectedImage.add(imgpath);
                        mSelect.setImageResource(R.drawable.pictures_selected);
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    }else
                    {
                        // One Toast is kept and its text updated, so repeated refused taps reuse a
                        // single message.
                        if( mToast == null )
                        {
                            mToast = Toast.makeText(context, "最多选择"+ maxImages +"张照片", Toast.LENGTH_LONG);
                        }else
                        {
                            mToast.setText("最多选择"+ maxImages +"张照片");
                            mToast.setDuration(Toast.LENGTH_LONG);
                        }
                        mToast.show();
                    }

                }
                // Runs after every tap, including one refused at the limit.
                context.setNum(mSelectedImage.size());
            }
        });
        if (mSelectedImage.contains(imgpath))
        {
            mSelect.setImageResource(R.drawable.pictures_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }


}
