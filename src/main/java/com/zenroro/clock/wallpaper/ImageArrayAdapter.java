/*
 * Shows image resources as 120 dp square, centre-cropped thumbnails, one for each id in the list
 * passed to the constructor; getView builds each row from the id at its position.
 */
package com.zenroro.clock.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ImageArrayAdapter extends ArrayAdapter {
	private int index = 0;

	private ArrayList<Integer> resourceIds = new ArrayList<Integer>();

	Context con;

	public ImageArrayAdapter(Context context, int textViewResourceId,
			ArrayList<Integer> objects) {

		super(context, textViewResourceId, objects);

		con = context;
		resourceIds = objects;

	}

	@Override
	public CharSequence getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int dpToPx(int dps) {
		final float scale = con.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 1.5, 120 dp is 180.5, which the cast turns into
		// 180.
		return (int) (dps * scale + 0.5f);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		// A new view is inflated on every call and the recycled one is not reused; the context
		// must be an Activity, or the cast throws.
		View object = ((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.listitem, parent, false);

		try {
			int wPixel = dpToPx(120);
			int hPixel = dpToPx(120);

			ImageView img = object.findViewById(R.id.image);
			img.setImageResource(resourceIds.get(pos));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					wPixel, hPixel);
			img.setLayoutParams(lp);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);

		} catch (Exception e) {
			// A failure while filling the image, such as a position past the end of the list, is
			// printed, and the row is returned without its image set.
			e.printStackTrace();
		}

		return object;

	}
}
