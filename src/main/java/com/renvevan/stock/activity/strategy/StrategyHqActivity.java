/*
 * Shows live quotes for one stock and offers two trade buttons whose availability comes from
 * product schemes. On each resume the cached schemes for the product type are applied, and then
 * fresh schemes are requested. A successful scheme response is cached and applied, then the
 * stock's code is checked, and a "Y" result requests per-stock details that narrow the scheme
 * lists and enable the buttons. A tapped button first asks for the trade state, and then opens the
 * cooperation screen with the matching list, the detail and the latest handicap. A tick with tag 1
 * refreshes the handicap.
 */
package com.renvevan.stock.activity.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CProductHqKLineChart;
import com.renvevan.stock.ui.CStockHandicapViewHorizontal;
import com.renvevan.stock.ui.HqInfoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Handicap;
import unnamed.ProductListRes;
import unnamed.DisallowStockRes;
import unnamed.ProductScheme;
import unnamed.ProductSchemeDetail;
import unnamed.Stock;
import unnamed.TradeStateRes;
import unnamed.RequestType;
import unnamed.ResUtil;

public class StrategyHqActivity extends SuperActivity implements
        View.OnClickListener {

    private ImageView iv_search;

    private ImageView iv_refresh;

    private HqInfoView hq_info_view;

    private CProductHqKLineChart kline_chart;

    private CStockHandicapViewHorizontal handicap_view;

    private Button btn_t1;

    private Button btn_t5;

    private View view_space;

    /**
     * Comes from the app's selected record in onCreate, not from the intent; its p_type keys the
     * scheme cache and every scheme request.
     */
    private ProductListRes.ProductItem product;

    /**
     * Latest scheme set, from the appStore cache on resume or from the server response.
     */
    private ProductScheme schemeData;

    /**
     * Per-stock scheme detail; each applySchemes call overwrites it, so a call with null clears
     * any earlier detail.
     */
    private ProductSchemeDetail schemeDetail;

    /**
     * Schemes with sub_type 0, offered through btn_t1 (trade type 1).
     */
    private List<ProductScheme.Scheme> type0Schemes = new ArrayList<>();

    /**
     * Schemes with sub_type 5, offered through btn_t5 (trade type 2).
     */
    private List<ProductScheme.Scheme> type5Schemes = new ArrayList<>();

    private Stock stock;

    /**
     * Last handicap received; null until a GET_HANDICAP response arrives, and handed on to the
     * cooperation screen as it stands.
     */
    private Handicap handicap;

    /**
     * The success and error handlers pass requestCode to openCooperation as the trade type, so
     * they rely on it carrying this tradeType back.
     */
    private void checkTradeState(int tradeType) {
        showLoading(RequestType.GET_TRADE_STATE);
        TradeStateRes.requestTradeState(this, tradeType);
    }

    /**
     * A product type with nothing cached yields a null scheme set, which applySchemes ignores, so
     * the lists and buttons keep their current state until the server responds.
     */
    private void applyProduct(ProductListRes.ProductItem item) {
        schemeData = appStore.getScheme(item.p_type);
        applySchemes(schemeData, null);
    }

    /**
     * Splits schemes by sub_type into emptied lists: 0 goes to type0Schemes and 5 goes to
     * type5Schemes; other sub_types are dropped. When a detail with a non-null list is given,
     * both lists are rebuilt from only the scheme numbers in that detail, and only then are the
     * buttons enabled. With a null detail the enabled state is left as it was.
     */
    private void applySchemes(ProductScheme schemeData, ProductSchemeDetail schemeDetail) {
        this.schemeData = schemeData;
        this.schemeDetail = schemeDetail;

        if (this.schemeData != null && this.schemeData.schemes != null) {
            List<ProductScheme.Scheme> schemes = this.schemeData.schemes;
            type0Schemes.clear();
            type5Schemes.clear();
            if (schemes != null && schemes.size() > 0) {
                for (ProductScheme.Scheme scheme : schemes) {
                    if (scheme.sub_type == 0) {
                        type0Schemes.add(scheme);
                    }

                    if (scheme.sub_type == 5) {
                        type5Schemes.add(scheme);
                    }
                }
            }

            // Visibility follows the full lists, before any detail narrowing, so a button can stay
            // visible but disabled when the detail filter empties its list.
            updateButtons();

            if (this.schemeDetail != null && this.schemeDetail.details != null) {
                type0Schemes.clear();
                type5Schemes.clear();

                // keep only the schemes available for this stock
                Set<Integer> numberSet = new HashSet<>();
                // Duplicate scheme numbers collapse in the set; for example, details 3, 7 and 7
                // against schemes 1, 3 and 7 keep only 3 and 7.
                for (ProductSchemeDetail.SchemeDetail detail : this.schemeDetail.details) {
                    numberSet.add(detail.scheme_num);
                }

                for (ProductScheme.Scheme scheme : schemes) {
                    if (numberSet.contains(scheme.scheme_num)) {
                        if (scheme.sub_type == 0) {
                            type0Schemes.add(scheme);
                        }

                        if (scheme.sub_type == 5) {
                            type5Schemes.add(scheme);
                        }
                    }
                }
                updateEnabledState();
            }
        }
    }

    /**
     * Both trade buttons start disabled and are enabled only once a scheme detail has been
     * applied.
     */
    private void initLayout() {
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        hq_info_view = (HqInfoView) findViewById(R.id.hq_info_view);
        kline_chart = (CProductHqKLineChart) findViewById(R.id.container_hq_kline_chart);
        handicap_view = (CStockHandicapViewHorizontal) findViewById(R.id.view_handicap_info);

        // The chart's own handicap display is turned off, and handicap data goes to handicap_view
        // instead.
        kline_chart.setShowHandicapView(false);

        btn_t1 = (Button) findViewById(R.id.btn_t1);
        btn_t5 = (Button) findViewById(R.id.btn_t5);

        btn_t1.setEnabled(false);
        btn_t5.setEnabled(false);

        view_space = findViewById(R.id.view_space);

        findViewById(R.id.rl_nav_back).setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        btn_t1.setOnClickListener(this);
        btn_t5.setOnClickListener(this);
    }

    /**
     * Trade type 1 sends the sub_type 0 list, and any other value sends the sub_type 5 list,
     * wrapped in a new ProductScheme. The detail and handicap are passed as they stand.
     */
    private void openCooperation(int tradeType) {
        Intent intent = new Intent(this, StrategyCooperationActivity.class);
        intent.putExtra("com.renvevan.stock.extra.STOCK", stock);

        ProductScheme schemeData = new ProductScheme();
        if (tradeType == 1) {
            schemeData.schemes = type0Schemes;
        } else {
            schemeData.schemes = type5Schemes;
        }

        intent.putExtra("com.renvevan.stock.extra.SCHEME", schemeData);
        intent.putExtra("com.renvevan.stock.extra.SCHEME_DETAIL", schemeDetail);
        intent.putExtra("com.renvevan.stock.extra.HANDICAP", handicap);

        startActivity(intent);
    }

    /**
     * Needs a non-null stock; the only caller checks this first.
     */
    private void checkDisallowStock() {
        DisallowStockRes.DisallowStockReq req = new DisallowStockRes.DisallowStockReq();
        req.stock_code = stock.getCode();
        DisallowStockRes.productCheckDisallowStock(req, this);
    }

    /**
     * The loading indicator is keyed to PRODUCT_SCHEME_V2, the request type that the success
     * handler caches and applies.
     */
    private void requestSchemes() {
        showLoading(RequestType.PRODUCT_SCHEME_V2);
        ProductScheme.ProductSchemeRequest req = new ProductScheme.ProductSchemeRequest();
        req.p_type = product.p_type;
        ProductScheme.requestProductScheme(req, this);
    }

    /**
     * No loading indicator is shown for this request. It is reached only after a "Y"
     * disallow-check result, which itself runs only with a non-null stock.
     */
    private void requestSchemeDetail() {
        ProductSchemeDetail.SchemeDetails req = new ProductSchemeDetail.SchemeDetails();
        req.p_type = product.p_type;
        req.stock_code = stock.getCode();
        ProductSchemeDetail.requestSchemeDetails(this, req);
    }

    /**
     * Example: with 2 sub_type 0 schemes and 0 sub_type 5 schemes, btn_t1 shows, btn_t5 is gone
     * and the spacer is hidden. This method only hides the spacer, so it keeps its layout
     * visibility while both lists are non-empty.
     */
    private void updateButtons() {
        btn_t1.setVisibility(type0Schemes.size() > 0 ? View.VISIBLE : View.GONE);
        btn_t5.setVisibility(type5Schemes.size() > 0 ? View.VISIBLE : View.GONE);

        if (type0Schemes.size() == 0 || type5Schemes.size() == 0) {
            view_space.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after the detail filter, so enabling always reflects the narrowed lists.
     */
    private void updateEnabledState() {
        btn_t1.setEnabled(type0Schemes.size() > 0);
        btn_t5.setEnabled(type5Schemes.size() > 0);
    }

    /**
     * A detail error reapplies the schemes without a detail, which leaves the enabled state
     * unchanged. A trade-state error still opens the cooperation screen and returns 0 without
     * passing the error to the superclass. Any other error goes to the superclass.
     */
    @Override
    public int resolveError(RequestType requestType, int errorCode, String msg, int requestCode) {
        if (requestType == RequestType.PRODUCT_SCHEME_V2_DETAIL) {
            applySchemes(schemeData, null);
        } else if (requestType == RequestType.GET_TRADE_STATE) {
            openCooperation(requestCode);

            return 0;
        }

        return super.resolveError(requestType, errorCode, msg, requestCode);
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes response, int requestCode) {
        // A handicap response feeds the chart quote and the handicap panel, and is kept for
        // openCooperation.
        if (requestType == RequestType.GET_HANDICAP) {
            handicap = (Handicap) response;
            kline_chart.setQuote(handicap);
            handicap_view.setHandicap(handicap);
        } else if (requestType == RequestType.PRODUCT_SCHEME_V2) {
            // A new scheme set is cached per product type and applied with a null detail. That
            // drops any earlier detail, while the buttons keep their enabled state until a new
            // detail arrives.
            schemeData = (ProductScheme) response;
            appStore.setScheme(schemeData, product.p_type);
            applySchemes(schemeData, null);

            // Without a stock there is no code to check.
            if (stock != null) {
                checkDisallowStock();
            }
        } else if (requestType == RequestType.PRODUCT_SCHEME_V2_DETAIL) {
            schemeDetail = (ProductSchemeDetail) response;
            if (schemeDetail != null && schemeDetail.details != null) {
                applySchemes(schemeData, schemeDetail);
            }
        } else if (requestType == RequestType.PRODUCT_CHECK_DISALLOW_STOCK) {
            DisallowStockRes disallowStockRes = (DisallowStockRes) response;
            // Any result other than "Y" skips the detail request, so the buttons keep their
            // current enabled state.
            if (disallowStockRes.result.equals("Y")) {
                requestSchemeDetail();
            }

        } else if (requestType == RequestType.GET_TRADE_STATE) {
            TradeStateRes res = (TradeStateRes) response;
            // Any state other than "on" shows the advert when an ad id is present, and opens the
            // cooperation screen when it is not.
            if ("on".equals(res.state)) {
                openCooperation(requestCode);
            } else {
                if (!ResUtil.isEmpty(res.ad_id)) {
                    ResUtil.showAd(this, res.ad_id);
                } else {
                    openCooperation(requestCode);
                }
            }
        }
    }

    @Override
    public void onTick(int tag) {
        // Only tag 1 is handled; other tags do nothing, and with no stock no request is made.
        switch (tag) {
            case 1:
                if (stock != null) {
                    Handicap.requestHandicap(stock.getCode(), this);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nav_back:
                finish();
                break;
            case R.id.iv_refresh:
                // Refresh clears the shown quote and re-requests it through hq_info_view, with
                // this activity as its callback.
                showLoading(RequestType.GET_HANDICAP);
                hq_info_view.setCallBack(this);
                hq_info_view.clearQuote();
                hq_info_view.requestHqInfo();
                break;
            case R.id.iv_search:
                Intent intent = new Intent(this, StockSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_t1:
                checkTradeState(1);
                break;
            case R.id.btn_t5:
                checkTradeState(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil.trackEvent(this, "Strategic_Select");
        setContentView(R.layout.activity_strategy_hq);

        // The stock extra may be missing; every use of stock in this class checks for null first,
        // except the detail request, which the disallow-check path guards.
        product = App.getInstance().getSelectedRecord();
        stock = (Stock) getIntent().getSerializableExtra("com.renvevan.stock.extra.STOCK");

        postTask(3, 1);

        initLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();

        kline_chart.onPause();
        hq_info_view.stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a stock, the chart and info view get no code, but the chart is still told its
        // data is ready and the timer still starts.
        if (stock != null) {
            kline_chart.setStockCode(stock.getCode());
            kline_chart.onShow();
            hq_info_view.setTypeVisible(false);
            hq_info_view.setStock(stock);
        }

        kline_chart.onDataReady();

        hq_info_view.startTimer();

        // Applying the cache and then requesting on each resume refreshes the schemes whenever the
        // screen returns to the front.
        applyProduct(product);

        requestSchemes();
    }
}
