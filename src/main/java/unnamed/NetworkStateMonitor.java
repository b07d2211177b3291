/*
 * Answers whether an active network is available, using the system ConnectivityManager. One
 * instance is created lazily from the first Context passed in; later Context arguments are
 * ignored.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测
 */
public class NetworkStateMonitor {
	private ConnectivityManager connectivityManager;

	private NetworkInfo networkInfo;

	private static NetworkStateMonitor instance;

	private NetworkStateMonitor(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}

	public static NetworkStateMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkStateMonitor(context);
		}
		return instance;
	}

	public boolean isNetworkAvailable() {
		boolean state = false;
		// 每次检测时获取当前的网络状态
		if (connectivityManager != null) {
			// Refreshing here keeps the answer current; the value read in the constructor would
			// otherwise go stale.
			networkInfo = connectivityManager.getActiveNetworkInfo();
		}
		if (networkInfo != null) {
			state = networkInfo.isAvailable();
		}
		return state;
	}
}
