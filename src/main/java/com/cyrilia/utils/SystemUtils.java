/*
 * Calls System.gc() repeatedly until a weak reference to a discarded object is cleared, so the
 * method returns only after such a collection.
 */
package com.cyrilia.utils;

import android.util.Log;

import java.lang.ref.WeakReference;

public class SystemUtils {
	
	private static final String TAG = "SystemUtils";
		
	public static void gc() {
	    Object obj = new Object();
	    WeakReference ref = new WeakReference<Object>(obj);
	    obj = null;
	    
	    while(ref.get() != null) {
	    	Log.d(TAG, "Ref: " + ref.get());	    	
	        System.gc();    
	    }
	}
}
