/*
 * A Gallery subclass that adds no behaviour; both constructors pass straight through to Gallery.
 */
package com.cyrilia.ui.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class CoverFlowGallery extends Gallery {

	public CoverFlowGallery(Context context) {
		super(context);
	}

	public CoverFlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
