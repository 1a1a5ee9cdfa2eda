package com.daltenex.widgets.chartEngine.tools;

/**
 * Listener for chart pans, kept by an ITouchHandler. No pan callback is called anywhere yet, so
 * it declares none.
 */
public interface PanListener {
}
