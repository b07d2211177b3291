/*
 * Keeps the logged-in user's id, profile, message counters and prompt timestamps in one
 * preferences file, through a singleton created on the first getInstance. The loggedIn flag lives
 * only in memory: setUid and setLoggedIn set it. isLoggedIn needs both that flag and a stored uid
 * above zero, so after a process restart it reads false until one of those setters runs.
 * getLockPrefs hands out the LockPrefs for the current uid, and logout resets everything in a
 * single commit.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class UserPrefs extends PreferenceHelper {
    private static UserPrefs instance;

    private boolean loggedIn;
    private LockPrefs lockPrefs;

    private UserPrefs(Context context) {
        super(context, "UserPrefs");
    }

    public static UserPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs(context);
        }
        return instance;
    }

    public String getSelectProfit(int type) {
        String key = "";
        String value = "";

        // Only types 0 and 5 have keys; any other type returns an empty string without reading.
        if (type == 0) {
            key = "select_profit";
        } else if (type == 5) {
            key = "select_profit_5";
        }

        if (!TextUtils.isEmpty(key)) {
            value = getString(key, "");
        }

        return value;
    }

    public void setUid(long uid) {
        putLong("uid", uid);
        loggedIn = (uid != 0L);
        commit();
    }

    public void setUserInfo(UserInfoRes userInfo) {
        putObject("user_info", userInfo);
        commit();
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public long getUid() {
        return getLong("uid", 0L);
    }

    public void setMineMsg(long value) {
        putLong("mine_msg", value);
        commit();
    }

    public void setProductMsg(long value) {
        putLong("product_msg", value);
        commit();
    }

    /**
     * Other types write nothing but still commit.
     */
    public void setSelectProfit(String profit, int type) {
        if (type == 0) {
            putString("select_profit", profit);
        } else if (type == 5) {
            putString("select_profit_5", profit);
        }
        commit();
    }

    public boolean isLoggedIn() {
        return loggedIn && getUid() > 0L;
    }

    public UserInfoRes getUserInfo() {
        return getObject("user_info", UserInfoRes.class);
    }

    public void setAnnoMsg(long value) {
        putLong("anno_msg", value);
        commit();
    }

    public LockPrefs getLockPrefs() {
        // Rebuilt whenever the stored uid differs from the cached one, so each user gets their own
        // lock file.
        if (lockPrefs == null || lockPrefs.getLockId() != getUid())
            lockPrefs = LockPrefs.create(context, getUid());
        return lockPrefs;
    }

    public void setNoticeMsg(long value) {
        putLong("notice_msg", value);
        commit();
    }

    public void setSystemMsg(long value) {
        putLong("system_msg", value);
        commit();
    }

    public boolean needsAuthInform() {
        long authTime = this.getLong("auth_inform", 0L);
        // 604800000 ms is seven days: true when never marked, or when the mark is more than seven
        // days old; a negative stored value gives false.
        return (authTime == 0L)
                || (authTime > 0L && System.currentTimeMillis() - authTime > 604800000L);

    }

    public void markAuthInform() {
        putLong("auth_inform", System.currentTimeMillis());
        commit();
    }

    public long getMineMsg() {
        return getLong("mine_msg", 0L);
    }

    public long getProductMsg() {
        return getLong("product_msg", 0L);
    }

    public long getAnnoMsg() {
        return getLong("anno_msg", 0L);
    }

    public long getNoticeMsg() {
        return getLong("notice_msg", 0L);
    }

    public long getSystemMsg() {
        return getLong("system_msg", 0L);
    }

    public void logout() {
        // The setters inside each call commit; deferCommit brackets them, and one commit runs
        // after it is cleared.
        this.deferCommit = true;
        setUid(0L);
        setLoggedIn(false);
        setUserInfo(null);
        putLong("auth_inform", 0L);
        getLockPrefs().clearPassword();
        lockPrefs = null;
        setProductMsg(0L);
        setMineMsg(0L);
        setAnnoMsg(0L);
        setSystemMsg(0L);
        this.deferCommit = false;
        commit();

    }

    public boolean needsShowAuth() {
        long showAuthTime = getLong("show_auth_c", 0L);
        // Same rule as needsAuthInform, but with one day (86400000 ms).
        return (showAuthTime == 0L)
                || (showAuthTime > 0L && System.currentTimeMillis() - showAuthTime > 86400000L);
    }

    public void markShowAuth() {
        putLong("show_auth_c", System.currentTimeMillis());
        commit();
    }

}
