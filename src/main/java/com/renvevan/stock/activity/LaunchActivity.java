/*
 * Drives the launch screen through a chain of server requests, each started by the previous
 * answer. About 3 seconds after the screen is shown it asks for the system state. That leads to an
 * optional ad dialog or a version check, then a possible update, then the product list, and
 * finally the next screen. Failures are handled in resolveError: the state request is retried, a
 * failed version check skips ahead, and the product list is retried until a cached copy exists.
 * The update download shows a progress dialog with animated dots and hands the finished package to
 * the system installer.
 */
package com.renvevan.stock.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.StockService;
import com.renvevan.stock.activity.launch.LoadingUPdateActivity;
import com.renvevan.stock.activity.launch.LockPatternActivity;
import com.renvevan.stock.mode.BaseRes;
import com.umeng.analytics.MobclickAgent;

import unnamed.SystemStateRes;
import unnamed.UpdatePathRes;
import unnamed.ProductListRes;
import unnamed.RequestType;
import unnamed.FileDownloader;
import unnamed.AppUtils;
import unnamed.ResUtil;
import unnamed.DialogHelper;

public class LaunchActivity extends SuperActivity {

    private TextView loadingText;
    /**
     * Created during construction on the main thread, so every runnable posted to it, including
     * the installer start, runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Example: the dots grow from "." to "......", and the next tick resets them to "."; text
     * longer than six dots never appears.
     */
    private String loadingDots = "";
    private DialogHelper updateDialog;
    private Runnable dotsRunnable = new Runnable() {
        public void run() {
            animateDots(loadingText);
        }
    };
    private Runnable stateRunnable = new Runnable() {
        public void run() {
            loadSystemState();
        }
    };
    private void animateDots(TextView tv) {
        if (this.loadingDots.length() < 6) {
            this.loadingDots = this.loadingDots + ".";
        } else {
            this.loadingDots = ".";
        }
        tv.setText(this.loadingDots);

        // Reposts itself every 500 ms until a download callback removes dotsRunnable.
        handler.postDelayed(dotsRunnable, 500);
    }

    private void showAdDialog(final SystemStateRes state) {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_state);
        // The dialog cannot be dismissed by back or an outside tap; only tapping the picture,
        // which opens the ad link, closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ImageView iv_state = (ImageView)dialog.findViewById(R.id.iv_state);
        AppUtils.loadImage(iv_state, state.ad_id, 0);
        iv_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResUtil.openLink(LaunchActivity.this, state.ad_connect);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showUpdateDialog(final UpdatePathRes updateRes) {
        // Flag 1 marks a forced update: the only button starts the download, so the user cannot
        // continue without updating.
        if (updateRes.res_data.flag == 1) {
            updateDialog = new DialogHelper.Builder(this).setTitleAndMessage(R.string.force_update_title, R.string.force_update_content).setNegativeButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {
                @Override
                public void onClick(int which) {
                    downloadUpdate(updateRes.res_data.url);
                }
            }).create();
            updateDialog.show();
        } else {
            updateDialog = new DialogHelper.Builder(this).setTitleAndMessage(R.string.update_title, R.string.update_content).setNegativeButton(R.string.update_later, new DialogHelper.ButtonListener() {
                @Override
                public void onClick(int which) {
                    // Saving the skipped version stops the same update being offered again;
                    // onProtocolSuccess compares it with the server version case-insensitively.
                    appStore.setLastIgnoredVersion(updateRes.res_data.version);
                    requestProductList();
                }
            }).setPositiveButton(R.string.update_now, new DialogHelper.ButtonListener() {
                @Override
                public void onClick(int which) {
                    downloadUpdate(updateRes.res_data.url);
                }
            }).create();
            updateDialog.show();
        }
    }

    // Compares dot-separated version numbers part by part; true if serverVersion is newer.
    private boolean isVersionNewer(String serverVersion, String localVersion) {
        // Each part is read with Integer.parseInt, so a part that is not a whole number throws
        // NumberFormatException. Example: server "1.2.10" against local "1.2.9" is decided in the
        // third part, where 10 > 9, giving true.
        boolean result = true;
        String[] localParts = localVersion.split("\\."); 
        String[] serverParts = serverVersion.split("\\."); 
        int localNumber = 0, serverNumber = 0, minLen = 0; 
        minLen = (localParts.length < serverParts.length) 
                ? localParts.length : serverParts.length; 
        for (int i = 0; i < minLen; i++) { 
            localNumber = Integer.parseInt(localParts[i]);
            serverNumber = Integer.parseInt(serverParts[i]);
            if (localNumber > serverNumber) { 
                result = false;
                return result;
            } else if (localNumber < serverNumber) { 
                result = true;
                return result;
            } 
        } 
        // equal common prefix: newer only if the server version has more parts
        if (localParts.length >= serverParts.length) {
            result = false;
        }
        return result;
    }

    @Override 
    protected void onResume() { 
        super.onResume(); 
        // The background service is started on every resume, so its downloads run again each time
        // this screen comes back.
        startService(new Intent(this, StockService.class));
        handler.postDelayed(stateRunnable, 3000);
    } 

    @Override
    protected void onPause() {
        super.onPause();
        // The state load waits for this screen to show; onResume posts it again.
        handler.removeCallbacks(stateRunnable);
    }

    private void loadSystemState() {
        SystemStateRes.requestSystemState(this);
    }
    private void downloadUpdate(String url) {
        // With no download address, the launch simply continues to the product list.
        if (url == null) {
            requestProductList();
        }else {
            updateDialog = new DialogHelper.Builder(this).setContentView(R.layout.dialog_loading).create();
            final TextView percentText = (TextView) updateDialog.findViewById(R.id.tv_percent);
            percentText.setText("0"+ResUtil.getString(R.string.percent_unit));
            final ProgressBar progressBar = (ProgressBar) updateDialog.findViewById(R.id.pb_percent);
            // Set before the dots animation is posted below, because dotsRunnable draws into this
            // view.
            loadingText = (TextView) updateDialog.findViewById(R.id.tv_loading);
            updateDialog.show();
            FileDownloader.downloadAsync(url,new FileDownloader.DownloadListener() {
                @Override
                public void onFailure() {
                    handler.removeCallbacks(dotsRunnable);
                    updateDialog.dismiss();
                    // After a failed download the version is asked for again, which shows the
                    // update dialog once more.
                    requestVersionInfo();
                }

                @Override
                public void onProgress(int progress) {
                    // Values above 100 are capped, so the bar and the text never pass 100%.
                    if (progress>100) progress=100;
                    percentText.setText(progress+ResUtil.getString(R.string.percent_unit));
                    progressBar.setProgress(progress);
                }

                @Override
                public void onSuccess(final String apkFile) {
                    handler.removeCallbacks(dotsRunnable);
                    // Posted through the main-thread handler because the download callback may not
                    // arrive on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            installApk(apkFile);
                        }
                    });
                }
            });
            handler.postDelayed(dotsRunnable, 500);
        }
    }



    private void requestVersionInfo() {
        UpdatePathRes.UpdatePathReq req = new UpdatePathRes.UpdatePathReq();
        req.name = "version_android";
        UpdatePathRes.requestUpdatePath(req, this);
    }

    private void installApk(String path) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void requestProductList(){
        ProductListRes.requestProductList(this);
    }

    /**
     * Opens the next screen: the update loader, the lock pattern check or the product page.
     */
    private void openNextPage() {
        // Marks the user as not logged in on every launch; only a successful unlock in
        // onActivityResult sets it back.
        userSession.setLoggedIn(false);
        Intent intent = new Intent();
        intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
        // A stored guide version that differs from the current version name sends the user to
        // LoadingUPdateActivity first, and the uid and lock checks are skipped.
        if (!appStore.getLastInstructedVersion().equals(App.getInstance().getVersionName())) {
            intent.setClass(this, LoadingUPdateActivity.class);
        } else {
            if (userSession.getUid()<=0) {
                intent.setClass(this, ProductActivity.class);
            }else if (userSession.getLockPrefs().isLockEnabled()) {
                intent.setClass(this, LockPatternActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TYPE", LockPatternActivity.TYPE_UNLOCK);
                // This screen is not finished here; onActivityResult finishes it once the pattern
                // screen returns.
                startActivityForResult(intent, 1);
                return;
            } else{
                intent.setClass(this, ProductActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    public int resolveError(RequestType requestType, int errorCode, String errorMsg, int requestCode) {
        if (requestType == RequestType.GET_SYSTEM_STATE) {
            // A failed system-state request is retried every second, since every later step
            // depends on its answer.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSystemState();
                }
            }, 1000);
            return super.resolveError(requestType, errorCode, errorMsg, requestCode);
        }
        if (requestType == RequestType.UPDATE_PATH_GET) {
            // A failed version check does not block the launch; it moves on to the product list.
            requestProductList();
            return super.resolveError(requestType, errorCode, errorMsg, requestCode);
        }
        if (requestType == RequestType.PRODUCT_LIST) {
            // retry until a cached product list is available
            ProductListRes productListRes = appStore.getProductList();
            if (productListRes.records == null || productListRes.records.size() == 0) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ProductListRes.requestProductList(LaunchActivity.this);
                    }
                }, 1000);
                // Returning 1 without calling super leaves the failure to this method while the
                // retry is pending.
                return 1;
            }
            // A cached product list exists, so the launch continues with it instead of waiting for
            // the server.
            openNextPage();
            return super.resolveError(requestType, errorCode, errorMsg, requestCode);
        }
        return super.resolveError(requestType, errorCode, errorMsg, requestCode);
    }

    @Override
    public void onProtocolSuccess(RequestType reqType, BaseRes response, int requestCode) {
        super.onProtocolSuccess(reqType, response, requestCode);
        if (reqType == RequestType.GET_SYSTEM_STATE) {
            SystemStateRes state = (SystemStateRes) response;
            if ("on".equals(state.state)) {
                requestVersionInfo();
            } else if (!ResUtil.isEmpty(state.ad_connect) && !ResUtil.isEmpty(state.ad_id)) {
                showAdDialog(state);
            } else {
                requestVersionInfo();
            }
        }else if (reqType == RequestType.UPDATE_PATH_GET) {
            UpdatePathRes res = (UpdatePathRes) response;
            String version = App.getInstance().getVersionName();
            // Moves on to the product list unless the server reports a version that is newer and
            // not the one the user last skipped; otherwise the update dialog is shown.
            if (!(res.res_data != null && isVersionNewer(res.res_data.version, version) && !appStore.getLastIgnoredVersion().equalsIgnoreCase(res.res_data.version))) {
                requestProductList();
            } else {
                showUpdateDialog(res);
            }
        } else if (reqType == RequestType.PRODUCT_LIST) {
            ProductListRes productListRes = (ProductListRes) response;
            // Stored through App so that it is kept in memory and also persisted for the offline
            // fallback in resolveError.
            App.getInstance().setProductList(productListRes);
            openNextPage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            // On a failed or cancelled unlock the launch screen still finishes, so the app closes
            // instead of bypassing the lock.
            if (RESULT_OK == resultCode) {
                userSession.setLoggedIn(true);
                Intent homeIntent = new Intent(this, ProductActivity.class);
                homeIntent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
                startActivity(homeIntent);
            }
            finish();
            return;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_launch);
        // Push binds asynchronously; PushReceiver.onBind gets the channel id.
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, getString(R.string.push_api_key));
        if (!App.getInstance().isDebugMode()) {
            MobclickAgent.setDebugMode( true );
            MobclickAgent.openActivityDurationTrack(false);
        }
    }
}
