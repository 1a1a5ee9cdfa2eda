/*
 * Plain holder pairing an ImageView with an arbitrary attached object.
 */
package com.melnetor.swm.message.activity;

import android.widget.ImageView;

public class ItemInfo {

	public ImageView dragImgView;

	public Object obj;

	public ItemInfo() {

	}
}
