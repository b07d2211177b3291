/*
 * Home screen showing an ad banner, three index quotes, a scrolling info list and the mine icon.
 * Repeating timers set up in the constructor poll quotes, trend info and, for logged-in users,
 * popup messages. Every reply comes back through onSuccess, which branches on RequestType to
 * update the views. Each time the fragment becomes visible, by resume or by unhiding, refresh
 * reloads the ad and server time and the mine icon is redrawn. Views are found in onViewCreated,
 * and the handlers that touch them rely on that having run.
 */
package unnamed;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.activity.mine.UserMineActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CListView;
import com.renvevan.stock.ui.ImageCycleView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends FragmentBase
{
  /**
   * Quote codes polled together on tag 0. The code "000001" is fetched separately as a handicap,
   * though showQuotes also binds it if a quote record carries it.
   */
  private static final String[] INDEX_CODES = { "399006", "399001" };
  private RelativeLayout adLayout;
  private ImageCycleView adCycleView;
  private ImageView mineIcon;
  private TextView szPrice;
  private TextView szPoint;
  private TextView szPercent;
  private TextView shIndexPrice;
  private TextView shIndexPoint;
  private TextView shIndexPercent;

  private TextView cybPrice;
  private TextView cybPoint;
  private TextView cybPercent;
  private CListView infoList;
  private ScrollInfoAdapter infoAdapter;
  private DialogHelper messageDialog;
  private Dialog popupDialog;
  /**
   * Set from outside through setHasNewMessage; it takes priority over login state when choosing
   * the mine icon.
   */
  private boolean hasNewMessage = false;

  /**
   * Timers are registered at construction, before any view exists, and FragmentBase only starts
   * them on resume or unhide. The quote and trend timers share a delay of 3 and popups use 300, in
   * RepeatTimer's units.
   */
  public HomeFragment()
  {
    // Task ids: 0 = index quotes, 1 = trend info, 2 = popup messages.
    scheduleTask(3, 0);
    scheduleTask(3, 1);
    scheduleTask(300, 2);
  }

  /**
   * Runs on every resume or unhide while visible, so the ad and time requests repeat each time the
   * user returns to this screen.
   */
  private void refresh()
  {
    loadAd();

    TimeRes.requestTime(this);
  }

  /**
   * Colours all three views by the sign of the change. Example: price 3100 and yClose 3000 give
   * points 100 and a ratio of 100/3000, about 0.0333, passed to formatSignedPercent. A price of 0
   * or less counts as no data and shows the default value in the sub text colour.
   */
  private void bindQuote(float price, float yClose, TextView priceView, TextView pointsView, TextView percentView) {
    if (price > 0.0F) {
      float points = price - yClose;
      int color = ResUtil.colorForChange(points);
      String percent = NumberFormatter.formatSignedPercent(points / yClose);

      priceView.setText(NumberFormatter.formatTwoDecimals(price));
      pointsView.setText(NumberFormatter.formatSigned(points));
      percentView.setText(percent);

      priceView.setTextColor(color);
      pointsView.setTextColor(color);
      percentView.setTextColor(color);
    }
    else {
      int color = ResUtil.getColor(R.color.text_color_sub);

      priceView.setText(R.string.default_value);
      pointsView.setText(R.string.default_value);
      percentView.setText(R.string.default_value);

      priceView.setTextColor(color);
      pointsView.setTextColor(color);
      percentView.setTextColor(color);
    }
  }

  /**
   * Reports the popup as read by its id, right after its dialog has been created.
   */
  private void markPopupRead(PopupMessageRes res) {
    ReadMessageRes.ReadMessageReq req = new ReadMessageRes.ReadMessageReq();
    req.msg_id = res.id;
    ReadMessageRes.markMessageRead(req, this);
  }

  private void showTrend(TrendRes res) {
    this.infoAdapter.setItems(res.records);
    // The list is made non-focusable again after each data update, as it is at setup.
    this.infoList.setFocusable(false);
  }

  private void showQuotes(QuoteResponse response)
  {
    ArrayList<QuoteResponse.Quote> data = response.records;
    // Only the three known codes bind views. Other records are ignored, and a code absent from the
    // response leaves its views as they were.
    for (int i = 0; i < data.size(); i++)
    {
      QuoteResponse.Quote quote = data.get(i);
      float price = quote.New;
      float yClose = quote.YClose;

      if (quote.stockcode.equals("000001"))
        bindQuote(price, yClose, this.shIndexPrice, this.shIndexPoint, this.shIndexPercent);
      else if (quote.stockcode.equals("399006"))
        bindQuote(price, yClose, this.cybPrice, this.cybPoint, this.cybPercent);
      else if (quote.stockcode.equals("399001"))
        bindQuote(price, yClose, this.szPrice, this.szPoint, this.szPercent);
    }
  }

  private void loadAd()
  {
    AdListRes.AdQuery query = new AdListRes.AdQuery();
    // Requests the homepage_ad ads; the reply lands in the GET_AD branch of onSuccess.
    query.type = "homepage_ad";
    AdListRes.requestAd(query, this);
  }

  private void loadTrend() {
    TrendRes.requestTrendInfo(this);
  }

  private void updateMineIcon()
  {
    // Priority: new-message icon, then logged-in icon, then logged-out icon. It needs mineIcon, so
    // it must not run before onViewCreated.
    if (this.hasNewMessage)
      this.mineIcon.setImageResource(R.drawable.index_mine_new);
    else if (this.session.isLoggedIn())
      this.mineIcon.setImageResource(R.drawable.index_mine);
    else
      this.mineIcon.setImageResource(R.drawable.index_mine_logout);
  }

  public void setHasNewMessage(boolean has) {
    this.hasNewMessage = has;

    updateMineIcon();
  }

  @Override
  public void onSuccess(RequestType type, BaseRes res, int requestCode)
  {
    if (RequestType.GET_AD == type) {
      List<AdListRes.AdRecord> records = ((AdListRes)res).records;
      // With no records the banner layout's visibility is left as it is.
      if ((records != null) && (records.size() > 0)) {
        this.adLayout.setVisibility(View.VISIBLE);
        this.adCycleView.setData(records, this.adListener);
      }

    } else if (RequestType.GET_HQ == type) {
      QuoteResponse data = (QuoteResponse)res;
      if (data != null)
        showQuotes(data);
    } else if (RequestType.GET_HANDICAP == type) {
      Handicap handicap = (Handicap)res;
      // The handicap reply carries the same New and YClose fields and feeds the shIndex views, the
      // same views a "000001" quote record would fill.
      bindQuote(handicap.New, handicap.YClose, this.shIndexPrice, this.shIndexPoint, this.shIndexPercent);
    } else if (RequestType.GET_TIME == type) {
      TimeRes time = (TimeRes)res;
      // A time of 0 counts as missing and leaves the adapter's date unchanged.
      if ((time != null) && (0L != time.time))
        this.infoAdapter.setCurrentDate(time.time);
    }
    else if (RequestType.TREND_INFO == type) {
      showTrend((TrendRes)res);
    }
        else if (RequestType.MSG_POPUP_MESSAGE == type) {
          PopupMessageRes message = (PopupMessageRes)res;
          // Only one popup at a time.
          if (((this.messageDialog == null) || (!this.messageDialog.isShowing())) && ((this.popupDialog == null) || (!this.popupDialog.isShowing())))
          {
            // Popup kinds 1 and 2 both build a dialog from the message and mark it read. Any other
            // kind is ignored and not marked, and a message that arrives while either dialog is
            // showing is dropped without being marked read.
            if (message.popup == 1) {
              this.messageDialog = ResUtil.createMessageDialog(message, getActivity());
              markPopupRead(message);
            } else if (message.popup == 2) {
              this.popupDialog = ResUtil.createMessageDialog(message, getActivity());
              markPopupRead(message);
            }
          }
        }
    }

    @Override
    public void onTick(int tag)
  {
    // Tag 0 sends two requests, the joined quote codes and the handicap for "000001". Tag 2 polls
    // only when logged in, so while logged out its timer still ticks but sends nothing.
    switch (tag) {
    case 0:
      QuoteResponse.requestQuotes(ResUtil.join(";", INDEX_CODES), this);
      Handicap.requestHandicap("000001", this);

      break;
    case 1:
      loadTrend();
      break;
    case 2:
      if (this.session.isLoggedIn())
        PopupMessageRes.requestPopupMessage(this);
      break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_home, container, false);
  }

  @Override
  public void onHiddenChanged(boolean hidden)
  {
    // super already toggles the timers; the extra refresh and icon update happen only when shown.
    super.onHiddenChanged(hidden);
    if (!hidden){
      refresh();
          updateMineIcon();
        }
  }

  @Override
  public void onResume()
  {
    super.onResume();
        // Matches the isHidden check in FragmentBase.onResume, so a hidden fragment sends no
        // requests on resume.
        if (!isHidden()) {
          refresh();
          updateMineIcon();
        }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

        this.mineIcon = ((ImageView)view.findViewById(R.id.iv_home_mine));

        this.adLayout = ((RelativeLayout)view.findViewById(R.id.rl_stock_ad));

        // Ad banner keeps a 360:144 aspect ratio of the screen width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResUtil.getScreenWidth(getActivity()) * 144 / 360);
        // The height multiplies before dividing because 144 / 360 in integer arithmetic is 0. A
        // 1080-pixel-wide screen gives 1080 * 144 / 360 = 432 pixels.
        this.adLayout.setLayoutParams(params);
        this.adCycleView = ((ImageCycleView)view.findViewById(R.id.image_cycle_view));
    this.shIndexPrice = ((TextView)view.findViewById(R.id.tv_hq_szzs));
    this.shIndexPoint = ((TextView)view.findViewById(R.id.stock_point_szzs));
    this.shIndexPercent = ((TextView)view.findViewById(R.id.stock_percent_szzs));

        this.szPrice = ((TextView)view.findViewById(R.id.tv_hq_szcz));
        this.szPoint = ((TextView)view.findViewById(R.id.stock_point_szcz));
        this.szPercent = ((TextView)view.findViewById(R.id.stock_percent_szcz));

        this.cybPrice = ((TextView)view.findViewById(R.id.tv_hq_cyb));
        this.cybPoint = ((TextView)view.findViewById(R.id.stock_point_cyb));
        this.cybPercent = ((TextView)view.findViewById(R.id.stock_percent_cyb));

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "DIN-Medium.otf");
        // Only the point and percent views get the asset font; the price views keep the layout's
        // font.
        if (typeface != null) {
          this.shIndexPoint.setTypeface(typeface);
          this.shIndexPercent.setTypeface(typeface);

          this.szPoint.setTypeface(typeface);
          this.szPercent.setTypeface(typeface);

          this.cybPoint.setTypeface(typeface);
          this.cybPercent.setTypeface(typeface);
        }

        this.infoList = ((CListView)view.findViewById(R.id.listview));
        // The list is filled only by the trend timer, so its refresh and more features are turned
        // off.
        this.infoList.setRefreshEnable(false);
        this.infoList.setMoreEnable(false);
        this.infoAdapter = new ScrollInfoAdapter(getActivity());
        this.infoList.setAdapter(this.infoAdapter);
        this.infoList.setFocusable(false);

        // The footer is inflated with no parent. Tapping its tv_weixin view copies the account
        // string to the clipboard, then shows a dialog whose positive button opens the app
        // registered under weixin_app_id.
        View footerView = View.inflate(getActivity(), R.layout.list_item_scroll_info_footer, null);
        footerView.findViewById(R.id.tv_weixin).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v) {
            String account = getString(R.string.weixin_account);
            ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(account, account));
            DialogHelper dialogHelper = new DialogHelper.Builder(HomeFragment.this.getActivity()).setMessage(R.string.user_weixin_dialog_content).setNegativeButton(R.string.btn_cancel, null).setPositiveButton(R.string.btn_open, new DialogHelper.ButtonListener()
            {
              @Override
              public void onClick(int which)
              {
                WXAPIFactory.createWXAPI(getActivity(), getString(R.string.weixin_app_id), true).openWXApp();
              }
            }).create();

            dialogHelper.show();
          }
        });
        this.infoList.addFooterView(footerView);

    this.mineIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A user who is logged out but still has a uid above 0 goes through the activity's
        // onItemAction first, and reaches UserMineActivity only when onConfirmed fires. Anyone
        // else, including a uid of 0, opens it directly.
        if ((!HomeFragment.this.session.isLoggedIn()) && (HomeFragment.this.session.getUid() > 0L)) {
          ((SuperActivity)HomeFragment.this.getActivity()).onItemAction(new SuperActivity.ResultCallback.NoOpResultCallback()
          {
            @Override
            public void onConfirmed() {
              HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), UserMineActivity.class));
            }
          });
        }
        else {
          HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), UserMineActivity.class));
        }
      }
    });
  }

  /**
   * A field initializer, so it exists before onSuccess can hand it to the banner.
   */
  private ImageCycleView.ImageCycleListener adListener = new ImageCycleView.ImageCycleListener() {
    @Override
    public void onItemClick(AdListRes.AdRecord data, int position, View imageView) {
      // Click handling runs in this order. An empty link does nothing. iscert 1 without a login
      // shows a toast and passes to onItemAction with a no-op callback. A link containing
      // extern_browser opens through ResUtil.openLink, and anything else opens in WebActivity.
      if ((data.link == null) || (data.link.equals(""))) {
        return;
      }

      if ((data.iscert == 1) && (!HomeFragment.this.session.isLoggedIn()))
      {
        Toast.makeText(HomeFragment.this.getActivity(), R.string.product_home_login_toast, Toast.LENGTH_SHORT).show();

        ((SuperActivity)HomeFragment.this.getActivity()).onItemAction(new SuperActivity.ResultCallback.NoOpResultCallback());
        return;
      }if (data.link.contains("extern_browser"))
      {
        ResUtil.openLink(HomeFragment.this.getActivity(), data.link);
        return;
      }

      Intent intent = new Intent(HomeFragment.this.getActivity(), WebActivity.class);
      // A null or empty title is sent as an empty string, so the title extra is always present.
      if ((data.title != null) && (!TextUtils.isEmpty(data.title)))
        intent.putExtra("com.renvevan.stock.extra.TITLE", data.title);
      else {
        intent.putExtra("com.renvevan.stock.extra.TITLE", "");
      }
      intent.putExtra("com.renvevan.stock.extra.URL", data.link);
      HomeFragment.this.startActivity(intent);
    }

    @Override
    public void loadImage(String url, final ImageView imageView) {
      // Each image gets a new loader with disk caching; a null bitmap leaves the view's current
      // image in place.
      ImageLoader loader = new ImageLoader(App.getInstance());
      loader.setDiskCacheEnabled(true);
      loader.loadImageDirect(url, true, new ImageLoader.LoadCallback() {
        @Override
        public void onImageLoaded(Bitmap bitmap, String url) {
          if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        }
      });
    }
  };
}
