/*
 * Lists amendment records fetched from the server and lets the user act on one row, which submits
 * a correction-pay request for it. onResume fetches the list each time the screen comes back.
 * onProtocolSuccess routes each reply by RequestType: the list reply fills the adapter, and the
 * pay reply either shows a custom centered toast and refetches the list, or shows the server's
 * error message. The views and adapter are set up in onCreate, before any reply can arrive,
 * because updateEmptyView reads them.
 */
package com.renvevan.stock.activity.mine;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CListView;

import unnamed.CompensateListAdapter;
import unnamed.DissentCorrectionPayRes;
import unnamed.PublicAmendmentsRes;
import unnamed.RequestType;
import unnamed.ResUtil;

/**
 * 会员 -- 赔平不平
 * 
 */
public class UserCompensateActivity extends SuperActivity implements CompensateListAdapter.OnItemActionListener {

    private CListView listView;

    private CompensateListAdapter adapter;

    private View containerView;
    private View emptyView;

    /**
     * Asks for amendments of type "stock". The reply comes back under
     * RequestType.PUBLIC_AMENDMENTS in onProtocolSuccess or resolveError.
     */
    private void requestAmendments() {
        PublicAmendmentsRes.PublicAmendmentsReq req = new PublicAmendmentsRes.PublicAmendmentsReq();
        req.p_type = "stock";
        PublicAmendmentsRes.publicAmendments(req, this);
    }

    // Shows the list when it has records, otherwise the empty view
    private void updateEmptyView() {
        // A null list and a zero-size list are both treated as empty.
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            containerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public int resolveError(RequestType requestType, int errorCode, String error, int requestCode) {
        // When the list request fails, the view is refreshed from whatever the adapter still
        // holds, so an earlier list stays visible.
        if (RequestType.PUBLIC_AMENDMENTS == requestType) {
            updateEmptyView();
        }
        return super.resolveError(requestType, errorCode, error, requestCode);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_compensate_title);// 赔平不平
        getTitleBar().showBackButton();
    }

    @Override
    public void onItemAction(PublicAmendmentsRes.PublicAmendmentsItem item) {
        showLoading(RequestType.S_DISSENT_CORRECTION_PAY);
        DissentCorrectionPayRes.DissentCorrectionPayReq req = new DissentCorrectionPayRes.DissentCorrectionPayReq();
        req.p_type = item.p_type;
        req.p_id = item.p_id;
        req.fix_id = item.fix_id;
        DissentCorrectionPayRes.submitDissentCorrectionPay(req, this);
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes result, int requestCode) {
        super.onProtocolSuccess(requestType, result, requestCode);
        if (RequestType.PUBLIC_AMENDMENTS == requestType) {
            PublicAmendmentsRes res = (PublicAmendmentsRes) result;
            // A reply with null records keeps the previous items instead of clearing them.
            if (res.records != null) {
                adapter.setItems(res.records);
            }
            updateEmptyView();
        } else if (RequestType.S_DISSENT_CORRECTION_PAY == requestType) {
            DissentCorrectionPayRes res = (DissentCorrectionPayRes) result;
            // Only the exact string "Y" counts as success. Any other value, including null, shows
            // error_msg.
            if ("Y".equals(res.result)) {
                Toast toast = new Toast(this);
                View view = getLayoutInflater().inflate(R.layout.toast_correction_pay, null);
                toast.setView(view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Reloads the list so the paid record's new state appears.
                requestAmendments();
            } else {
                showToast(res.error_msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil.trackEvent(this, "My_Correction_Comp");
        setContentView(R.layout.activity_compensate);
        containerView = findViewById(R.id.container_compensate);
        listView = (CListView) findViewById(R.id.settlement_correction_list);
        // Paging and pull-to-refresh are off, so the list is refreshed only in onResume and after
        // a successful pay.
        listView.setMoreEnable(false);
        listView.setRefreshEnable(false);
        // The adapter reports row actions back to this activity through onItemAction.
        adapter = new CompensateListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnItemActionListener(this);
        emptyView = findViewById(R.id.list_empty_container);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the user returns to
        // this screen.
        requestAmendments();
        showLoading(RequestType.PUBLIC_AMENDMENTS);
    }

}
