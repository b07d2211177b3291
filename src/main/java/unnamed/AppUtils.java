/*
 * Clears stored app state, and loads an image into a view through a fresh ImageViewLoader unless
 * no address is given.
 */
package unnamed;

import android.widget.ImageView;

import com.renvevan.stock.App;

public class AppUtils {

	public final static void resetApp() {
		App.getAppStore().clearAll();
	}

	public static void loadImage(final ImageView imageView, String url,
			int placeholderResid) {
		// A null or empty address puts the placeholder on the view's background, not its image
		// content.
		if (url == null || "".equals(url)) {
			imageView.setBackgroundResource(placeholderResid);
		} else {
			ImageViewLoader loader = new ImageViewLoader();
			loader.load(imageView, url, placeholderResid);
		}
	}
}
