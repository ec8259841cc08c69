/*
 * Stores the application context in a static field during onCreate, so code without a Context can
 * reach it through getAppContext.
 */
package com.velrevia.src.gds;

import android.app.Application;
import android.content.Context;

public class VelreViaApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		VelreViaApplication.context = getApplicationContext();
	}

	public static Context getAppContext() {
		return VelreViaApplication.context;
	}
}
