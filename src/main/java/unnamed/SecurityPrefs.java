/*
 * Shared singleton storing one timestamp under current_time in its own preferences file.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

public class SecurityPrefs extends PreferenceHelper {
	private static SecurityPrefs instance;

	protected SecurityPrefs(Context context) {
		super(context, "SecurityPrefs");
	}

	public static SecurityPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new SecurityPrefs(context);
		}
		return instance;
	}

	public void setActiveTime(long time) {
		putLong("current_time", time);
		commit();
	}

	public long getActiveTime() {
		// With nothing stored, the current elapsedRealtime is returned, so a missing value reads
		// as now.
		return getLong("current_time", SystemClock.elapsedRealtime());
	}
}
