package cn.jalrovel.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;

/**
 * Binds Bitmap values to ImageViews and numeric values to RatingBars for a SimpleAdapter;
 * returning false leaves any other view to the adapter's default binding.
 */
public class MyViewBinder implements SimpleAdapter.ViewBinder {
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean bind = false;
		if (view instanceof ImageView && data instanceof Bitmap) {
			ImageView iv = (ImageView) view;
			Bitmap bm = (Bitmap) data;
			iv.setImageBitmap(bm);
			bind = true;
		}
		if ((view instanceof RatingBar)) {
			RatingBar rv = (RatingBar) view;
			// The rating is cut to a whole number, so "3.7" shows 3; text that is not a number
			// makes Float.valueOf throw.
			float f = Float.valueOf(data.toString());
			rv.setRating((int) f);
			bind = true;
		}
		return bind;
	}
}
