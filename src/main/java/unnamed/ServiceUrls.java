package unnamed;

import com.renvevan.stock.R;

/**
 * A wrapper of the service access URLs.
 */
public class ServiceUrls {
	/**
	 * Get the platform service URL.
	 */
	public static String getPlatformUrl() {
		return resolveString(R.string.service_platform);
	}

	/**
	 * Every URL getter reads a string resource through here, so the addresses are set in resources
	 * and not in code.
	 */
	private static String resolveString(int resId) {
		return ResUtil.getString(resId);
	}

	/** Get the HQ service URL. */
	public static String getHqUrl() {
		return resolveString(R.string.service_hq);
	}

	/** Get the user service URL. */
	public static String getUserUrl() {
		return resolveString(R.string.service_user);
	}

	/**
	 * Get the H5 url.
	 */
	public static String getH5Url() {
		return resolveString(R.string.service_h5);
	}

	public static String getCpbH5Url() {
		return resolveString(R.string.service_cpb_h5);
	}
}
