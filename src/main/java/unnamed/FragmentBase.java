/*
 * Base fragment that sends network results and repeating timers through the hosting SuperActivity.
 * Results arrive in onResult, which splits them into success, session timeout and errors, hides
 * the loading indicator and lets the activity decide whether to toast. Subclasses override
 * onSuccess and onTick. Timers added with scheduleTask are stopped on pause or when hidden, and
 * restarted on resume or when shown.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.umeng.analytics.MobclickAgent;

public class FragmentBase extends Fragment implements CombinedCallbacks {
    protected SuperActivity activity;
    /**
     * Read when the fragment is constructed, so App must already hold its store by then; session
     * comes from the same store.
     */
    protected ProductPrefs appStore = App.getAppStore();
    protected UserPrefs session = appStore.getUserPrefs();
    protected RepeatTimer.RepeatTimerGroup taskRunner = new RepeatTimer.RepeatTimerGroup();

    /**
     * Delegates to the host activity, so onAttach must have set activity first; a return of 1
     * tells onResult to toast the message.
     */
    public int handleError(RequestType type, int errCode, String errMsg, int requestCode) {
    return this.activity.resolveError(type, errCode, errMsg, requestCode);
  }

  public void scheduleTask(int delay, int tag) {
    this.taskRunner.add(new RepeatTimer(this, delay, tag));
  }

  public void onSessionTimeout(RequestType type) {
    this.activity.redirectToLogin(type);
  }

  @Override
  public void onResult(RequestType type, BaseRes res, int requestCode) {
    String errMsg = null;

        // Results can arrive after the fragment has left its activity, when touching views or
        // resources would fail. Such results are dropped, and stopLoading is skipped too.
        if ((getActivity() == null) || (getActivity().isFinishing()) || (isDetached())) {
          return;
        }

        // A result of 1 from handleError asks for the message to be shown as a toast.
        boolean toast = false;
        try
        {
          if (res == null) {
                int errCode = ErrorCode.NETWORK_ERROR.getValue();
                errMsg = getString(R.string.net_unusual);

                toast = handleError(type, errCode, errMsg, requestCode) == 1;
          }
          else if (res.error_code == ErrorCode.SESSION_TIMEOUT.getValue()) {
                // On session timeout both the login redirect and the error handler run, but no
                // toast follows whatever handleError returns.
                onSessionTimeout(type);
                handleError(type, res.error_code, res.error_msg, requestCode);
          } else if (res.error_code == ErrorCode.SUCCESS.getValue()) {
                onSuccess(type, res, requestCode);
          } else {
                errMsg = res.error_msg;
                toast = handleError(type, res.error_code, res.error_msg, requestCode) == 1;
          }
        } catch (Exception e) {
          // Any exception, including one thrown from a subclass's onSuccess, is reported as a
          // service error with a null message passed on.
          Logger.d("FragmentBase", "" + e);
                int errCode = ErrorCode.SERVICE_ERROR.getValue();
                errMsg = getString(R.string.server_unusual);

                toast = handleError(type, errCode, null, requestCode) == 1;
        }
        finally
        {
          // Runs on every path past the attachment check, so the loading indicator is hidden even
          // when onSuccess throws.
          stopLoading(type);
        }

        if (toast)
          this.activity.showToast(errMsg);
      }

      public void startLoading(RequestType type)
      {
        this.activity.showLoading(type);
      }

    public void onSuccess(RequestType type, BaseRes res, int requestCode) {
    }

    public void stopLoading(RequestType type) {
    this.activity.hideLoading(type);
  }

  @Override
  public void onTick(int tag) {
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be a SuperActivity; any other activity fails this cast.
    this.activity = ((SuperActivity)getActivity());
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (hidden)
      this.taskRunner.stopAll();
    else
      this.taskRunner.startAll();
  }

  @Override
  public void onLeftClick(View view)
  {
  }

  @Override
  public void onPause() {
    super.onPause();

    if (!App.getInstance().isDebugMode()) {
      MobclickAgent.onPageEnd(getClass().getName());
    }

    this.taskRunner.stopAll();
  }

  @Override
  public void onResume() {
    super.onResume();
        // A hidden fragment skips analytics and timers here; onHiddenChanged starts the timers
        // once it is shown.
        if (isHidden()) {
          return;
        }

    if (!App.getInstance().isDebugMode()) {
      MobclickAgent.onPageStart(getClass().getName());
    }

        if (getView() != null) {
          // A clickable root consumes touches on its empty areas, so they do not reach views
          // behind it.
          getView().setClickable(true);
        }

    this.taskRunner.startAll();
  }

  @Override
  public void onRightClick(View v)
  {
  }
}
