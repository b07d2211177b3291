/*
 * Base for typed access to one private SharedPreferences file: getters read straight from the
 * preferences, while put methods stage values in a single lazily created Editor. Staged values are
 * saved only when a subclass calls commit, and objects are stored as JSON strings through
 * JsonConverter.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class PreferenceHelper {
	
	/**
	 * While true, commit does nothing, so a subclass can stage several puts and save them with one
	 * later commit after clearing the flag.
	 */
	protected boolean deferCommit = false;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	protected Context context;

	protected PreferenceHelper(Context context, String preferenceName) {
		preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		this.context = context;
	}

	private void ensureEditor() {
		if (editor == null) {
			editor = preferences.edit();
		}
	}

	protected int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	protected long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	protected <T> T getObject(String key, Class<T> type) {
		String value = getString(key, null);
		if (value == null || value.length() == 0) {
			return null;
		}

		return new JsonConverter().fromJson(value, type);
	}

	protected String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	protected void commit() {
		if (!deferCommit && editor != null) {
			editor.commit();
		}
	}

	protected void putObject(String key, Serializable object) {
		// A null object is stored as an empty string, which getObject then reads back as null.
		if (object == null) {
			putString(key, "");
		} else {
			String value = new JsonConverter().toJson(object);
			putString(key, value);
		}
	}

	protected boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	protected void putInt(String key, int value) {
		ensureEditor();
		editor.putInt(key, value);
	}

	protected void putLong(String key, long value) {
		ensureEditor();
		editor.putLong(key, value);
	}

	protected void putString(String key, String value) {
		ensureEditor();
		editor.putString(key, value);
	}

	protected void putBoolean(String key, boolean value) {
		ensureEditor();
		editor.putBoolean(key, value);
	}
}
