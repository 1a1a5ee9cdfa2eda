package com.melnetor.swm.activity.pickImages;

/**
 * One folder of pictures in the picker: its path, the picture shown for it and how many
 * pictures it holds. The name is the last part of the path.
 */
public class ImageFolder {
	private String dir;
	private String firstImagePath;
	private String name;
	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
		int idx = dir.lastIndexOf("/");
		this.name = dir.substring(idx + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
