package com.daltenex.widgets.chartEngine.model;

/**
 * A chart point in screen coordinates.
 */
public class Point {

	private float mX;
	private float mY;

	public Point() {
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setX(float x) {
		mX = x;
	}

	public void setY(float y) {
		mY = y;
	}
}
