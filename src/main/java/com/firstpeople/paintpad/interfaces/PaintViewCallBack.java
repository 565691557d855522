package com.firstpeople.paintpad.interfaces;

/**
 * Drawing events of a paint view.
 */
public interface PaintViewCallBack {

	/** A finished shape has been added to the drawing. */
	void onHasDraw();

	/** A finger has come down on the drawing area with a shape tool selected. */
	void onTouchDown();
}
