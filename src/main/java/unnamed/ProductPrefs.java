/*
 * Stores app and product settings in one preferences file, with each setter writing one key.
 * getInstance makes a single shared instance on first use, keeping the first Context and also
 * creating the UserPrefs and SecurityPrefs singletons it hands out. Objects such as the product
 * list, search history and per-type schemes are saved through putObject and read back with
 * getObject. clearAll wipes the session fields here and then logs out through UserPrefs.
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProductPrefs extends PreferenceHelper {
	private static ProductPrefs instance;

	private UserPrefs userPrefs;
	private SecurityPrefs securityPrefs;

	private ProductPrefs(Context context) {
		super(context, "ProductPrefs");
		userPrefs = UserPrefs.getInstance(context);
		securityPrefs = SecurityPrefs.getInstance(context);
	}

	public static ProductPrefs getInstance(Context context) {
		// Once the instance exists, later calls ignore their context argument.
		if (instance == null) {
			instance = new ProductPrefs(context);
		}

		return instance;
	}

	public void setCurrentProduct(int index) {
		putInt("current_product", index);
		commit();
	}

	public void setRid(long rid) {
		putLong("rid", rid);
		commit();
	}

	public void setSearchStock(RecentStockList stockList) {
		putObject("search_stock", stockList);
		commit();
	}

	public void setProductList(ProductListRes object) {
		// Null stores a plain empty string under the key instead of an object.
		if (object == null) {
			putString("product_list", "");
		} else {
			putObject("product_list", object);
		}
		commit();
	}

	public void setScheme(ProductScheme scheme, String pType) {
		// Each product type gets its own key; type "x" is stored under "scheme_x".
		putObject("scheme_" + pType, scheme);
		commit();
	}

	public void setNeedVerify(Boolean need) {
		putBoolean("need_verify", need);
		commit();
	}

	public void setOpenUdid(String value) {
		putString("open_udid", value);
		commit();
	}

	public String getOpenUdid() {
		return getString("open_udid", "");
	}

	public void setSessionId(String sessionId) {
		putString("session_id", sessionId);
		commit();
	}

	public long getRid() {
		return getLong("rid", 0L);
	}

	public void setKeyCrypt(String keyCrypt) {
		// The value is wrapped in the same marker before and after, and its UTF-8 bytes are then
		// reread as ISO-8859-1, so each byte becomes one char; if that conversion fails, the empty
		// string is stored.
		keyCrypt = ("%3D" + keyCrypt) + "%3D";
		String encoded = "";
		try {
			encoded = new String(keyCrypt.getBytes("UTF-8"), "ISO-8859-1");
		} catch (Exception e) {
		}
		putString("key_crypt", encoded);
	}

	public String getSessionId() {
		return getString("session_id", "");
	}

	public void setLastIgnoredVersion(String version) {
		putString("last_ignored_version", version);
		commit();
	}

	public String getLastIgnoredVersion() {
		return getString("last_ignored_version", "");
	}

	public void setLastInstructedVersion(String version) {
		putString("last_instructed_version", version);
		commit();
	}

	public String getLastInstructedVersion() {
		return getString("last_instructed_version", "");
	}

	public void setLastPhoneInput(String value) {
		putString("last_phone_input", value);
		commit();
	}

	public Boolean getNeedVerify() {
		return getBoolean("need_verify", false);
	}

	public void setStockListVersion(String version) {
		putString("stock_list_version", version);
		commit();
	}

	public ProductScheme getScheme(String pType) {
		ProductScheme scheme = getObject("scheme_" + pType, ProductScheme.class);

		if (scheme != null) {
			// save_time must be "date-number": the scheme is returned only when the date part
			// equals today as yyyyMMdd and the number is at least 845, otherwise null. If today
			// formats as D, "D-900" is kept, while "D-800" or a value from another day is dropped.
			// A value without "-", or with a non-numeric tail, throws.
			String[] times = scheme.save_time.trim().split("-");
			String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date())
					.trim();
			if (!currentDate.equals(times[0])
					|| Long.parseLong(times[1]) < 845L) {
				scheme = null;
			}
		}

		return scheme;
	}

	public String getLastPhoneInput() {
		return getString("last_phone_input", "");
	}

	public String getStockListVersion() {
		return getString("stock_list_version", "0");
	}

	public void addAgreementUser(String userId) {
		ListResponse pref = getAgreementUsers();
		if (pref == null) {
			pref = new ListResponse();
		}

		// Covers both a missing entry and a stored one whose list is null; an id already present
		// is not added again.
		if (pref.list == null) {
			pref.list = new ArrayList<String>();
		}

		if (!pref.list.contains(userId)) {
			pref.list.add(userId);
		}

		putObject("check_agreement_user", pref);
		commit();
	}

	public ProductListRes getProductList() {
		ProductListRes productListRes = getObject("product_list",
				ProductListRes.class);

		// Never returns null: when getObject gives null, a new ProductListRes is returned.
		if (productListRes != null) {
			return productListRes;
		} else {
			return new ProductListRes();
		}
	}

	public void setKeyCryptAndUnverify(String keyCrypt) {
		setKeyCrypt(keyCrypt);
		setNeedVerify(false);
	}

	public int getCurrentProduct() {
		return getInt("current_product", 0);
	}

	public RecentStockList getSearchStock() {
		return getObject("search_stock", RecentStockList.class);
	}

	public void markFirstOpen() {
		putBoolean("first_open_app", true);
		commit();
	}

	public boolean isFirstOpenApp() {
		return getBoolean("first_open_app", false);
	}

	public ListResponse getAgreementUsers() {
		return getObject("check_agreement_user", ListResponse.class);
	}

	public UserPrefs getUserPrefs() {
		return userPrefs;
	}

	public SecurityPrefs getSecurityPrefs() {
		return securityPrefs;
	}

	public void clearAll() {
		// The three setters each call commit(); deferCommit is raised around them, and one commit
		// follows once it is lowered. setKeyCrypt("") stores the wrapped markers, not an empty
		// value.
		this.deferCommit = true;
		setSessionId("");
		setRid(0L);
		setKeyCrypt("");
		this.deferCommit = false;
		commit();

		userPrefs.logout();
	}

	public void setIgnoreRiskNotice() {
		putBoolean("is_ignore_risk_notice", true);
		commit();
	}

	public boolean isIgnoreRiskNotice() {
		return getBoolean("is_ignore_risk_notice", false);
	}
}
