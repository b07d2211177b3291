/*
 * Runs the launch-time background work each time it is started: it asks the server for the
 * stock-list location, the homepage ads and, when needed, a first-open report. All three answers
 * arrive in onResult. A newer stock list is downloaded and parsed on its own thread and saved
 * through the shared stock manager; ad pictures are preloaded; a confirmed first open is recorded
 * in the preference store.
 */
package com.renvevan.stock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvevan.stock.mode.BaseRes;

import unnamed.StockRecord;
import unnamed.UpdatePathRes;
import unnamed.AdListRes;
import unnamed.FirstOpenRes;
import unnamed.NetworkProxy;
import unnamed.ErrorCode;
import unnamed.RequestType;
import unnamed.ProductPrefs;
import unnamed.FileDownloader;
import unnamed.ResUtil;
import unnamed.ImageLoader;

public class StockService extends Service implements NetworkProxy.ResultHandler {
    /**
     * Read when the service is constructed; Android runs Application.onCreate before any service
     * is created, so App's static store is already set.
     */
    private ProductPrefs appStore = App.getAppStore();

    private void requestStockList() {
        UpdatePathRes.UpdatePathReq req = new UpdatePathRes.UpdatePathReq();
        req.name = "stock_list";
        UpdatePathRes.requestUpdatePath(req, this);
    }

    private void requestHomepageAd() {
        AdListRes.AdQuery adQuery = new AdListRes.AdQuery();
        adQuery.type = "homepage_ad";
        AdListRes.requestAd(adQuery, this);
    }

    private void requestFirstOpen() {
        FirstOpenRes.reportFirstOpen(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestStockList();
        requestHomepageAd();
        // The report is requested only while isFirstOpenApp returns false; onResult calls
        // markFirstOpen once the server answers "Y".
        if(!appStore.isFirstOpenApp())
            requestFirstOpen();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onResult(RequestType type, final BaseRes res, int requestCode) {
        // Any failed or missing response is dropped without a retry; the next start of the service
        // asks again.
        if (res == null || res.error_code != ErrorCode.SUCCESS.getValue())
            return;
        if (type == RequestType.UPDATE_PATH_GET) {
            final UpdatePathRes updateRes = (UpdatePathRes) res;
            // Only a server version newer than the stored stock-list version triggers a download,
            // so an unchanged list is not fetched again.
            if (updateRes != null && updateRes.res_data != null && ResUtil.isNewerVersion(updateRes.res_data.version, appStore.getStockListVersion())) {
                // The download and parse run off the main thread, where this callback is
                // presumably delivered.
                new Thread() {
                    @Override
                    public void run() {
                        String stockList = FileDownloader.fetchText(updateRes.res_data.url);
                        // A list that can't be fetched or read keeps the old version, so the next
                        // start asks again.
                        StockRecord record = stockList == null ? null : new StockRecord.Parser().parse(stockList);
                        if (record != null) {
                            App.getStockManager().saveStock(record);
                            // The version is stored only after the list has been saved, so a
                            // failed save leaves the old version and the download is tried again
                            // later.
                            appStore.setStockListVersion(updateRes.res_data.version);
                        }
                    }
                }.start();
            }
        } else if (type == RequestType.GET_AD) {
            AdListRes adListRes = (AdListRes) res;
            if (adListRes != null && adListRes.records != null && adListRes.records.size() > 0) {
                // Disk caching is switched on so that preloaded ad pictures can be shown later
                // without another download; each one is passed to loadImageMemoryOnly with no
                // target view.
                ImageLoader imageLoader = new ImageLoader(App.getInstance());
                imageLoader.setDiskCacheEnabled(true);
                for (AdListRes.AdRecord adRecord : adListRes.records)
                    imageLoader.loadImageMemoryOnly(adRecord.pic, null);
            }
        } else if (type == RequestType.FIRST_OPEN_APP) {
            if("Y".equals(((FirstOpenRes) res).result))
            appStore.markFirstOpen();
        }
    }
}
