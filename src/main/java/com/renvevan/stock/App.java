/*
 * Holds the process-wide state the app's screens and services share: the preference store, the
 * stock manager, the selected product and the recent-search list, each kept in memory and backed
 * by the preference store. onCreate must run first, because it fills the static store and manager
 * fields that the static helpers read. It also derives a device identifier and initialises install
 * tracking. Product list, selection and search history are loaded lazily from the store on first
 * read. Writes through the setters go to both memory and the store.
 */
package com.renvevan.stock;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import unnamed.InstallationId;
import unnamed.ProductListRes;
import unnamed.ProductPrefs;
import unnamed.RecentStockList;
import unnamed.ResUtil;
import unnamed.StockManager;
import unnamed.TextCodec;

public class App extends Application {
    /**
     * Static so that static helpers such as markActiveTime can reach it; stays null until onCreate
     * assigns it.
     */
    private static ProductPrefs appStore;
    private static StockManager stockManager;

    private DisplayMetrics displayMetrics;

    private String deviceModel;
    private String versionName;
    private String channelId;
    private static App instance;
    private Bundle metaData;
    /**
     * -1 means the index has not yet been read from the store; getSelectedRecord loads it on first
     * use.
     */
    private int selectedIndex = -1;
    private ProductListRes productList;
    private RecentStockList searchHistory;

    public static App getInstance() {
        return instance;
    }

    /**
     * Records the elapsed time since boot rather than wall-clock time, so later comparisons are
     * unaffected by the user changing the system clock.
     */
    public static void markActiveTime() {
        appStore.getSecurityPrefs().setActiveTime(SystemClock.elapsedRealtime());
    }

    /** After a login: the user counts as logged in and active from now. */
    public static void onLogin() {
        appStore.getUserPrefs().setLoggedIn(true);
        markActiveTime();
    }

    public static StockManager getStockManager() {
        return stockManager;
    }

    public static ProductPrefs getAppStore() {
        return appStore;
    }

    /**
     * Must run after appStore is assigned in onCreate, because the result is written into the
     * store.
     */
    private void initDeviceId() {
        // the open UDID is derived from the device id and the installation id
        String deviceId = getTelephonyDeviceId();
        String installationId = InstallationId.getInstallationId(App.this);
        String openUdid = TextCodec.encode(deviceId + installationId);
        appStore.setOpenUdid(openUdid);
    }

    /**
     * Returns an empty string when the telephony service reports no device id, and null when the
     * service itself is unavailable.
     */
    private String getTelephonyDeviceId() {
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
            deviceId = (deviceId == null ? "" : deviceId);
        }
        return deviceId;
    }

    public int dipToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Persisted immediately so the selection survives a restart and getSelectedRecord can
        // reload it.
        appStore.setCurrentProduct(selectedIndex);
    }

    public void setProductList(ProductListRes productList) {
        this.productList = productList;
        appStore.setProductList(productList);
    }

    public int spToPx(float sp) {
        // Uses scaledDensity, which also follows the user's font-size setting, so sizes for text
        // scale with it; it is read on every call rather than from the cached displayMetrics.
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public String getDeviceModel() {
        // Built once and cached; the device model and manufacturer do not change while the process
        // runs.
        if (deviceModel == null) {
            deviceModel = Build.MODEL + "/" + Build.MANUFACTURER;
        }
        return deviceModel;
    }

    public Bundle getMetaData() {
        // A failed lookup leaves metaData null, so the lookup is tried again on the next call.
        if (metaData == null) {
            try {
                ApplicationInfo appInfo = App.getInstance().getPackageManager().getApplicationInfo(App.getInstance().getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    this.metaData = appInfo.metaData;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    public String getChannelId() {
       if(channelId == null) {
           // A numeric meta-data value is stored as an int in the Bundle, so getString yields
           // nothing; the fallback turns, for example, 1001 into "1001", and a missing key into
           // "0".
           channelId = instance.getMetaData().getString("UMENG_CHANNEL");
           if(ResUtil.isEmpty(channelId))
               channelId = "" + instance.getMetaData().getInt("UMENG_CHANNEL");
       }
        return channelId;
    }


    public String getVersionName() {
        if (versionName == null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // An empty string is cached when the package info cannot be read; since it is not
            // null, the lookup is not retried.
            versionName = (packageInfo != null && packageInfo.versionName != null) ? packageInfo.versionName : "";
        }
        return versionName;
    }

    public boolean isDebugMode() {
        return false;
    }

    public boolean isAnalyticsEnabled() {
        return true;
    }

    public ProductListRes getProductList() {
        // Falls back from memory to the store, then to an empty list, so callers never receive
        // null.
        if (productList == null) {
            productList = appStore.getProductList();
            if (productList == null) {
                productList = new ProductListRes();
            }
        }
        return productList;
    }

    public ProductListRes.ProductItem getSelectedRecord() {
        // Example: with three stored records and a saved index of 5, the out-of-range branch below
        // resets the selection to 0 and returns the first record.
        if (selectedIndex == -1) {
            selectedIndex = appStore.getCurrentProduct();
        }
        ProductListRes productListRes = getProductList();
        ProductListRes.ProductItem record = null;
        if (productListRes.records == null || productListRes.records.size() == 0) {
            record = null;
        } else if (productListRes.records.size() <= selectedIndex) {
            // Goes through the setter so that the corrected index is also written back to the
            // store.
            setSelectedIndex(0);
            record = productListRes.records.get(0);
        } else {
            record = productListRes.records.get(selectedIndex);
        }
        return record;
    }

    public RecentStockList getSearchHistory() {
        // Same memory, then store, then empty-list fallback as getProductList.
        if (searchHistory == null) {
            searchHistory = appStore.getSearchStock();
            if (searchHistory == null) {
                searchHistory = new RecentStockList();
            }
        }
        return searchHistory;
    }

    public void saveSearchHistory() {
        // Persists the in-memory list as it stands, so callers edit the object returned by
        // getSearchHistory and then call this method.
        appStore.setSearchStock(searchHistory);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else because getChannelId and getMetaData reach the application
        // through the static instance.
        instance = this;
        appStore = ProductPrefs.getInstance(instance);
        stockManager = StockManager.getInstance(instance);
        displayMetrics = getResources().getDisplayMetrics();
        ResUtil.init(this);
        // Runs after appStore is ready, because it writes the derived identifier into the store.
        initDeviceId();
        // The channel id passed here comes from the manifest meta-data through getChannelId.
        if(isAnalyticsEnabled())
        TalkingDataAppCpa.init(this, getString(R.string.talking_data_app_id), getChannelId());
    }

}
