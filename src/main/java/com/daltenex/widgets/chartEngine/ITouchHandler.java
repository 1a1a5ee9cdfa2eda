/*
 * Contract for a touch handler: it receives MotionEvents through handleTouch and keeps pan and
 * zoom listeners that callers add and remove.
 */
package com.daltenex.widgets.chartEngine;

import android.view.MotionEvent;

import com.daltenex.widgets.chartEngine.tools.PanListener;
import com.daltenex.widgets.chartEngine.tools.ZoomListener;

public interface ITouchHandler {
    void addPanListener(PanListener panListener);

    void removePanListener(PanListener panListener);

    void addZoomListener(ZoomListener zoomListener);

    void removeZoomListener(ZoomListener zoomListener);

    boolean handleTouch(MotionEvent event);
}
