package com.melnetor.swm;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own and adds each indicator to
 * the TabHost itself, not to its TabWidget, so the tab bar stays empty. These empty shadows (named
 * in robolectric.properties) let the framework TabHost and TabSpec code run as on a device.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
