/*
 * Shows a list of String arrays as rows of text with a check box and an image, and supports
 * reordering those rows by drag. In each entry, index 0 is the row text and index 2 is a "yes" or
 * "no" flag. In edit mode that flag drives the check box and image; outside edit mode only entries
 * flagged "yes" are counted. For a drag, the caller fills mCopyList with copyList, moves items
 * with exchangeCopy, and writes the new order back with pastList. Meanwhile setInvisiblePosition
 * blanks the dragged row, and setLastFlag with setHeight makes the rows on one side of it slide by
 * one row height.
 */
package com.melnetor.swm.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;

import java.util.ArrayList;

public class DragListAdapter extends BaseAdapter{  
	  
    private static final String TAG = "DragListAdapter";  
      
     /**
      * Index of the row whose contents are drawn INVISIBLE during a drag; -1 matches no row.
      */
     private int invisilePosition = -1;     
     private int height;//Item高度     
     private boolean isChanged = true;    
     /**
      * When true, the row at invisilePosition is drawn normally instead of being blanked.
      */
     private boolean ShowItem = false; 
     
    /**
     * Each entry holds the row text at [0] and the "yes"/"no" flag at [2]; getView and getCount
     * read both without bounds checks.
     */
    private ArrayList<String[]> arraydate = new ArrayList<String[]>();
    
    /**
     * Working order for a drag; after copyList it holds the same array references as arraydate,
     * not copies of them.
     */
    public ArrayList<String[]> mCopyList = new ArrayList<String[]>();
  
    private Context context;  
  public boolean isEdit = false;
    
  private int type;
  
  private boolean isSameDragDirection = true;     
  /**
   * Direction of the last drag step: 1 slides rows after the hidden position up, 0 slides rows
   * before it down, and -1 starts no animation.
   */
  private int lastFlag = -1;                      
  private int dragPosition = -1;  
  
    public DragListAdapter(Context context,ArrayList<String[]> arraydate, int type) {    
        this.context = context;  
        this.arraydate = arraydate;  
        this.type = type;
    } 
      
      
    public void showDropItem(boolean showItem) {  
        this.ShowItem = showItem;  
    }  
  
      
    public void setInvisiblePosition(int invisiblePosition) {  
        this.invisilePosition = invisiblePosition;  
    }  
      
    public View getView(int position, View convertView, ViewGroup parent) {  
  
        // A new view is inflated on every call and convertView is ignored, so any animation
        // started below belongs only to this fresh row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_drag_list, null);   
         CheckBox check_del = (CheckBox) view.findViewById(R.id.check_del);
         TextView textView = (TextView) view.findViewById(R.id.drag_list_item_text); 
         ImageView image = (ImageView) view.findViewById(R.id.drag_list_item_image);
         textView.setText(arraydate.get(position)[0]);  
         
        if (!isEdit) {//非编辑状态
       			check_del.setVisibility(View.GONE);
       			image.setVisibility(View.GONE);
		} else {
			switch (type) {
			// Type 0 keeps the check box hidden even in edit mode, so only the image shows the
			// flag.
			case 0:
				check_del.setVisibility(View.GONE);
				// "yes" checks the box and shows the image, and "no" unchecks it and hides the
				// image; any other value leaves the layout defaults.
				if (arraydate.get(position)[2].equals("no")) {
					image.setVisibility(View.GONE);
					check_del.setChecked(false);
				} else if (arraydate.get(position)[2].equals("yes")) {
					check_del.setChecked(true);
					image.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				check_del.setVisibility(View.VISIBLE);
				if (arraydate.get(position)[2].equals("no")) {

					image.setVisibility(View.GONE);
					check_del.setChecked(false);
				} else if (arraydate.get(position)[2].equals("yes")) {
					check_del.setChecked(true);
					image.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
         
        // isChanged starts true and the shown code only ever sets it to true, so this block runs
        // on every call.
        if(isChanged){  
            if(position == invisilePosition&&!ShowItem){  
                view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE); 
                view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.check_del).setVisibility(View.INVISIBLE);
            }     
             
            if (lastFlag != -1) {  
                if (lastFlag == 1) {  
                    // For example, with height 80, invisilePosition 2 and lastFlag 1, rows 3 and
                    // later slide 80 px up to close the gap.
                    if (position > invisilePosition) {                          
                        Animation animation = getFromSelfAnimation(0, -height);  
                         view.startAnimation(animation);  
                     }
                     
                } else if (lastFlag == 0){  
                    if (position < invisilePosition) {  
                        Animation animation = getFromSelfAnimation(0, height);  
                         view.startAnimation(animation);  
                     }
                    
                }                
                 
            }  
        }  
         
         
        return view;  
    }  
	
	 
	public void setEditMode(boolean isEdit){
		this.isEdit = isEdit;
		// Redraws the list so that row visibility and getCount follow the new mode.
		notifyDataSetChanged();
	}
    
  
    public void exchangeCopy(int startPostion, int endPosition){  
        //取出移动Item数据  
        String[] myCopyItem = getCopyItem(startPostion);
        
        // The insert happens before the remove, so the remove index depends on direction. Moving
        // [A,B,C,D] from 0 to 2 gives [A,B,C,A,D] after the insert, then removing index 0 gives
        // [B,C,A,D]. Moving from 3 to 1 gives [A,D,B,C,D], then removing index 4 gives [A,D,B,C].
        if(startPostion<endPosition){  
            mCopyList.add(endPosition+1, myCopyItem);   //插入拖拽数据  
            mCopyList.remove(startPostion);            //删除拖拽数据  
        }else{  
            mCopyList.add(endPosition, myCopyItem);  
            mCopyList.remove(startPostion+1);  
        }  
        isChanged = true;  
    }  
   
   
    public String[] getCopyItem(int position){    	
    	return mCopyList.get(position);	
    }  
      
    
    public int getCount() {  
          // For flags [yes,no,yes], the count is 3 in edit mode and 2 otherwise.
          if (isEdit) {
  		     return arraydate.size();
		 } else {
			 int count=0;
			 for(int i=0;i<arraydate.size();i++){
				 if(arraydate.get(i)[2].equals("yes")) count+=1;
			 }
			 return count;
		}
    }  
  
   
    public Object getItem(int position) {  
        return arraydate.get(position);  
    }  
  
 
    public long getItemId(int position) {  
        return position;  
    }  

    /**
     * Must run before exchangeCopy so that mCopyList starts in the same order as arraydate.
     */
    public void copyList(){
    	mCopyList.clear();
    	for(String[] info : arraydate){
    		mCopyList.add(info);
    	}
    }
    

    public void pastList(){
    	// arraydate is the list passed to the constructor, so the caller's list is rewritten in
    	// place; this method does not refresh the view.
    	arraydate.clear();    	
    	for(String[] info : mCopyList){
    		arraydate.add(info);
    	}
    }
      
  
    public void setIsSameDragDirection(boolean isSameDragDirection) {  
        this.isSameDragDirection = isSameDragDirection;  
    }  
  
    public void setLastFlag(int lastFlag) {  
        this.lastFlag = lastFlag;  
    }  
  
    public void setHeight(int height) {  
        this.height = height;  
    }  
      
    public void setCurrentDragPosition(int curDragPosition) {  
        this.dragPosition = curDragPosition;  
    }  
    
    
    /**
     * Moves the view from its own place to an offset of (x, y) px over 100 ms. fillAfter keeps it
     * at that offset, and the AccelerateInterpolator set last is the one used.
     */
    public Animation getFromSelfAnimation(int x, int y) {      
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,      
                Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f,      
                Animation.ABSOLUTE, y);      
        go.setInterpolator(new AccelerateDecelerateInterpolator());      
        go.setFillAfter(true);      
        go.setDuration(100);      
        go.setInterpolator(new AccelerateInterpolator());      
        return go;      
    }      
        
    /**
     * The reverse motion: the view starts at an offset of (x, y) px and ends at its own place.
     */
    public Animation getToSelfAnimation(int x, int y) {      
        TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, x,      
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y,      
                Animation.RELATIVE_TO_SELF, 0.0f);      
        go.setInterpolator(new AccelerateDecelerateInterpolator());      
        go.setFillAfter(true);      
        go.setDuration(100);      
        go.setInterpolator(new AccelerateInterpolator());      
        return go;      
    }  
   
}
