/*
 * A RelativeLayout that reports its default width and height from the NativeContainerWidth and
 * NativeContainerHeight settings, read through ConfigReader.readLong on every call.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;

public final class NativeContainerLayout extends RelativeLayout implements BrowserSizeProvider{

	public NativeContainerLayout(Context context) {
		super(context);
	}

	@Override
	public final long getDefaultWidth() {
		return ConfigReader.readLong("NativeContainerWidth");
	}

	@Override
	public final long getDefaultHeight() {
		return ConfigReader.readLong("NativeContainerHeight");
	}

}
