package com.melnetor.swm.mine.activity;

import java.util.ArrayList;

/**
 * One day of the photo history: the date, the text and the picture urls.
 */
public class ItemEntity {
	private String date;
	private String content;
	private ArrayList<String> imageUrls = new ArrayList<String>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}
}
