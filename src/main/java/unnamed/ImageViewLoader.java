/*
 * Bridges ImageLoader to a single ImageView: load records the view and placeholder and starts a
 * disk-cached load, and onImageLoaded shows the bitmap or falls back to the placeholder.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.renvevan.stock.App;

public class ImageViewLoader implements ImageLoader.LoadCallback {
	public ImageView imageView;
	private int placeholderRes;

	@Override
	public void onImageLoaded(Bitmap result, String url) {
		if (result != null && this.imageView != null) {
			this.imageView.setImageBitmap(result);
		} else if (this.imageView != null && this.placeholderRes != 0) {
			this.imageView.setImageResource(this.placeholderRes);
		}

	}

	/**
	 * Each call overwrites the stored view and placeholder.
	 */
	public void load(ImageView imageView, String url, int placeholderRes) {
		this.imageView = imageView;
		this.placeholderRes = placeholderRes;

		ImageLoader imageLoader = new ImageLoader(App.getInstance());
		imageLoader.setDiskCacheEnabled(true);
		imageLoader.loadImage(url, this);
	}
}
