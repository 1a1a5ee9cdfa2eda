package com.daltenex.widgets.chartEngine.tools;

/**
 * Listener for chart zooms, kept by an ITouchHandler. No zoom callback is called anywhere yet, so
 * it declares none.
 */
public interface ZoomListener {
}
