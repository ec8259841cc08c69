/*
 * Feeds a Gallery from a fixed array of CoverFlowItem. For each position it builds a vertical
 * column holding an image, a title and a subtitle. The array is kept as given and indexed by
 * position, so getCount, getItem and getView always agree on it, and the position doubles as the
 * item id.
 */
package com.cyrilia.ui.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows each item's image, decoded from its file or the default drawable when the file is
 * missing, with its title and subtitle below it.
 */
public class CoverFlowImageAdapter extends BaseAdapter {

	private Context context;
	private CoverFlowItem[] items;
	private int defaultImageRes;

	public CoverFlowImageAdapter(Context context, CoverFlowItem[] items, int defaultImageRes) {
		this.context = context;
		this.items = items;
		this.defaultImageRes = defaultImageRes;
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a fresh column on every call without reusing convertView, and decodes the image file
	 * again each time.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemView = new LinearLayout(context);
		itemView.setOrientation(LinearLayout.VERTICAL);
		itemView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The params are Gallery's own type, matching a Gallery parent; WRAP_CONTENT lets each
		// column size itself to its image and texts.
		itemView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView imageView = new ImageView(context);
		// decodeFile returns null when the file cannot be read or decoded, and that is the case
		// that falls back to the default drawable.
		Bitmap image = BitmapFactory.decodeFile(items[position].getImagePath());
		if (image != null)
			imageView.setImageBitmap(image);
		else
			imageView.setImageResource(defaultImageRes);
		itemView.addView(imageView);

		TextView title = new TextView(context);
		title.setText(items[position].getTitle());
		itemView.addView(title);

		TextView subtitle = new TextView(context);
		subtitle.setText(items[position].getSubtitle());
		itemView.addView(subtitle);
		return itemView;
	}
}
