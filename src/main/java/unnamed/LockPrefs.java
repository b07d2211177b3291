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

	private String extractFirstHash(String fullHash) {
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
			String first = hash(input);
			String storedFirst = extractFirstHash(stored);
			if ((first).equals(storedFirst)) {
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
		int leaveNum = getInt("leave_num", 5);
		return leaveNum;
	}

	public boolean changePassword(String newPassword) {
		String oldHash = getString(prefsKey, "");
		boolean result = false;
		if (oldHash.length() == 96) {
			String newHash = hash(newPassword);
			String second = extractSecondHash(oldHash);
			storeValue(prefsKey, newHash, second);
			result = true;
		}
		return result;
	}

	public String extractSecondHash(String fullHash) {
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

	public boolean isOneFlagSet() {
		String pass = getString(prefsKey, "");
		if (pass.length() == 96) {
			CharSequence flag = pass.subSequence(64, 96);
			return hashOne.equals(flag);
		}
		return false;
	}

	public boolean enableFlag() {
		String pass = getString(prefsKey, "");
		boolean result = false;
		if (pass.length() == 96) {
			String first = extractFirstHash(pass);
			storeValue(prefsKey, first, hashOne);
			result = true;
		}
		return result;
	}

	public void disableFlag() {
		String stored = getString(prefsKey, "");
		if (stored.length() == 96) {
			String first = extractFirstHash(stored);
			storeValue(prefsKey, first, hashZero);
		}
	}

	public void clearPassword() {
		putString(prefsKey, "");
		commit();
	}
}
