package com.nortafen.m2m.internal.actions;

import android.content.Context;

/**
 * What an action handler runs with.
 */
public class ActionHandlerContext {
	private Context androidContext;

	public ActionHandlerContext androidContext(Context context) {
		this.androidContext = context;
		return this;
	}

	public Context androidContext() {
		return androidContext;
	}
}
