/*
 * Lists the user's strategies page by page and shows an empty note when there are none.
 * StrategyListController wraps the list view and its adapter, and it requests each later page by
 * the id of the last loaded item. loadPage sends every request with a limit of 10. Results and
 * errors both go to the controller and then to updateEmptyView, which shows either the list or the
 * empty note. Tapping the empty note returns to ProductActivity on the strategy tab.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CEmptyNoteView;
import com.renvevan.stock.ui.CListView;

import unnamed.BaseListAdapter;
import unnamed.BaseListController;
import unnamed.NetworkProxy;
import unnamed.ProductMyAllListRes;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.StrategyListAdapter;

public class UserStrategyActivity extends SuperActivity implements View.OnClickListener {

    private CListView listView;
    private StrategyListController listController;
    private CEmptyNoteView emptyView;
    /**
     * The controller's adapter, kept here so updateEmptyView can count the loaded items.
     */
    private BaseListAdapter<?> dataAdapter;

    private void loadPage(int startId) {
        ProductMyAllListRes.ProductMyAllListReq req = new ProductMyAllListRes.ProductMyAllListReq();
        // A start_id of 0 asks for the first page; later pages pass the id of the last loaded
        // item.
        req.limit = 10;
        req.start_id = startId;
        ProductMyAllListRes.productGetMyAllList(req, this);
    }

    private void updateEmptyView() {
        if (dataAdapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public int resolveError(RequestType type, int errorCode, String errorMsg, int requestCode) {
        // On a list error the controller stops loading and the empty note is refreshed, before the
        // default error handling runs.
        if (RequestType.PRODUCT_GET_MY_ALL_LIST == type) {
            listController.finishLoading();
            updateEmptyView();
        }
        return super.resolveError(type, errorCode, errorMsg, requestCode);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_strategy);
        getTitleBar().showBackButton();
    }

    @Override
    public void onProtocolSuccess(RequestType type, BaseRes res, int requestCode) {
        if (RequestType.PRODUCT_GET_MY_ALL_LIST == type) {
            ProductMyAllListRes result = (ProductMyAllListRes) res;
            listController.onDataLoaded(result.records);
            updateEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next_step:
                Intent intent = new Intent(this, ProductActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing ProductActivity instead of
                // stacking a new one, and this screen is then closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("com.renvevan.stock.extra.WHICH_FRAGMENT", R.id.tab_strategy);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil.trackEvent(this, "My_Strategy_Finish");
        setContentView(R.layout.activity_user_strategy);
        listView = (CListView) findViewById(R.id.listview);
        emptyView = (CEmptyNoteView) findViewById(R.id.list_empty_container);

        listController = new StrategyListController(this, listView);
        dataAdapter = listController.getAdapter();
        // The empty note is the only view with this activity as its click listener.
        emptyView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from the first page.
        loadPage(0);
    }

    class StrategyListController extends BaseListController<ProductMyAllListRes.ProductMyAllListItem> {

        public StrategyListController(NetworkProxy.ResultHandler resultHandler, CListView listView) {
            super(resultHandler, listView);
        }

        @Override
        protected BaseListAdapter<ProductMyAllListRes.ProductMyAllListItem> createAdapter() {
            return new StrategyListAdapter(UserStrategyActivity.this);
        }

        @Override
        protected void requestData(String lastKey) {
            // lastKey comes from getRequestKey, so it is always a decimal id string.
            loadPage(Integer.parseInt(lastKey));
        }

        @Override
        protected void loadFirstPage() {
            loadPage(0);
        }

        @Override
        protected String getRequestKey() {
            // Example: if the last loaded item has id 57, the key is "57" and the next request
            // uses start_id 57. With no items the key is "0", which asks for the first page.
            if (items.size() > 0) {
                return Integer.toString(items.get(items.size() - 1).id);
            }
            return "0";
        }
    }

}
