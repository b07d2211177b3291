/*
 * Lists the user's dissent records for the "stock" product type in a CListView with paging and
 * pull refresh turned off. onCreate sets up the list and sends one PublicMyDissentRes request; the
 * reply fills the adapter, and then either the list container or the empty view is shown. A failed
 * request runs the same empty-or-list choice before the base handler.
 */
package com.renvevan.stock.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CListView;

import unnamed.DissentListAdapter;
import unnamed.PublicMyDissentRes;
import unnamed.RequestType;
import unnamed.ResUtil;

/**
 * 异议的交易记录
 */
public class DissentRecordActivity extends SuperActivity {
    private CListView listView;
    private DissentListAdapter adapter;
    private View contentView;
    private View emptyView;

    private void requestRecords(long startTime, long endTime) {
        PublicMyDissentRes.PublicMyDissentReq req = new PublicMyDissentRes.PublicMyDissentReq();
        req.p_type = "stock";
        PublicMyDissentRes.publicMyDissent(req, this);
    }

    private void requestData() {
        showLoading(RequestType.PUBLIC_MY_DISSENT);
        requestRecords(0, 0);
    }

    private void updateEmptyView() {
        // Null or empty items show the empty view and hide the list container; any item shows the
        // list.
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public int resolveError(RequestType requestType, int code, String errMsg, int requestCode) {
        // A failed list request still runs the empty-or-list choice, so the screen does not stay
        // in its initial layout.
        if (RequestType.PUBLIC_MY_DISSENT == requestType) {
            updateEmptyView();
        }
        return super.resolveError(requestType, code, errMsg, requestCode);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_dissent_record_title);
        getTitleBar().showBackButton();
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes response, int requestCode) {
        super.onProtocolSuccess(requestType, response, requestCode);
        if (RequestType.PUBLIC_MY_DISSENT == requestType) {
            PublicMyDissentRes res = (PublicMyDissentRes) response;
            // A null records list leaves the adapter's items as they were, so the view shown then
            // depends on what it already held.
            if (res.records != null) {
                adapter.setItems(res.records);
            }
            updateEmptyView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil.trackEvent(this, "My_Objection_AccResult");
        setContentView(R.layout.activity_dissent_record);
        contentView = findViewById(R.id.container_dissent);
        listView = (CListView) findViewById(R.id.dissent_list);
        // Paging and pull refresh are off because all records come from the single request in
        // requestData.
        listView.setMoreEnable(false);
        listView.setRefreshEnable(false);
        adapter = new DissentListAdapter(this);
        listView.setAdapter(adapter);
        emptyView = findViewById(R.id.list_empty_container);
        requestData();
    }
}
