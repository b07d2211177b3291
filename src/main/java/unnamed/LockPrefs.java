/*
 * Keeps a per-user lock password and on/off flag in a preferences file whose name and key both
 * come from hashing lockId. The value under that key is three 32-character hash segments joined
 * together: the key hash, the password hash, and a flag equal to hash("1") when enabled or
 * hash("0") when disabled. Every reader treats any length other than 96 as no password. A separate
 * leave_num counter defaults to 5.
 */
package unnamed;

import android.content.Context;

public class LockPrefs extends PreferenceHelper {
	private static String hashOne;
	private static String hashZero;

	private long lockId;
	private String prefsKey;

	protected LockPrefs(Context context, long lockId) {
		super(context, "lock_prefs" + hash(Long.toString(lockId)));
		this.lockId = lockId;
		this.prefsKey = hash(Long.toString(lockId));
		// These statics are reset by every constructor, and their values never depend on lockId.
		hashOne = hash("1");
		hashZero = hash("0");
	}

	public static LockPrefs create(Context context, long lockId) {
		return new LockPrefs(context, lockId);
	}

	private void storeValue(String prefix, String password, String flag) {
		String combined = prefix + password + flag;
		putString(prefix, combined);
		commit();
	}

	private String extractPasswordHash(String fullHash) {
		// Characters 32 to 63, the middle segment.
		return fullHash.substring(32, 64);
	}

	private static String hash(String input) {
		return TextCodec.encode(TextDigest.digest(input));
	}

	public void setLeaveNum(int num) {
		putInt("leave_num", num);
		commit();
	}

	public boolean verifyPassword(String input) {
		String stored = getString(prefsKey, "");
		boolean result = false;
		if (stored.length() == 96) {
			String inputHash = hash(input);
			String storedHash = extractPasswordHash(stored);
			if (inputHash.equals(storedHash)) {
				result = true;
			}
		}
		return result;

	}

	public long getLockId() {
		return lockId;
	}

	public void setPassword(String password) {
		String hashedPassword = hash(password);
		storeValue(prefsKey, hashedPassword, hashOne);
	}

	public int getLeaveNum() {
		return getInt("leave_num", 5);
	}

	/**
	 * Keeps the existing flag, so changing the password leaves the enable state as it was; returns
	 * false when no password is stored.
	 */
	public boolean changePassword(String newPassword) {
		String oldHash = getString(prefsKey, "");
		boolean result = false;
		if (oldHash.length() == 96) {
			String newHash = hash(newPassword);
			String flagHash = extractFlagHash(oldHash);
			storeValue(prefsKey, newHash, flagHash);
			result = true;
		}
		return result;
	}

	public String extractFlagHash(String fullHash) {
		return fullHash.substring(64, 96);
	}

	public void resetLeaveNum() {
		setLeaveNum(5);
		commit();
	}

	public boolean hasPassword() {
		String pass = getString(prefsKey, "");
		return pass.length() == 96;
	}

	public boolean isLockEnabled() {
		String pass = getString(prefsKey, "");
		if (pass.length() == 96) {
			CharSequence flag = pass.subSequence(64, 96);
			return hashOne.equals(flag);
		}
		return false;
	}

	public boolean enableLock() {
		String pass = getString(prefsKey, "");
		boolean result = false;
		if (pass.length() == 96) {
			String passwordHash = extractPasswordHash(pass);
			storeValue(prefsKey, passwordHash, hashOne);
			result = true;
		}
		return result;
	}

	public void disableLock() {
		String stored = getString(prefsKey, "");
		if (stored.length() == 96) {
			String passwordHash = extractPasswordHash(stored);
			storeValue(prefsKey, passwordHash, hashZero);
		}
	}

	/**
	 * A zero-length value makes hasPassword, verifyPassword and isLockEnabled all see no password.
	 */
	public void clearPassword() {
		putString(prefsKey, "");
		commit();
	}
}
