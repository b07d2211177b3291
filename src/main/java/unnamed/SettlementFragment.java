/*
 * Lists settled orders in pages of ten and shows an empty view with a next-step action when there
 * are none. loadPage sends each request with this fragment as the handler. onSuccess passes the
 * records to the list controller and then shows either the list or the empty view based on the
 * adapter's count, while handleError only ends the controller's loading state. An optional
 * listener is told to refresh on every resume and whenever the first page is requested. The list
 * controller is created in onViewCreated, so it must exist before the hidden-change, success or
 * error callbacks run.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.FragmentBaseActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CEmptyNoteView;
import com.renvevan.stock.ui.CListView;

public class SettlementFragment extends FragmentBase implements View.OnClickListener {

    private CListView listView;
    private SettlementListController listController;
    private CEmptyNoteView emptyView;
    private SettlementListener listener;

    private void loadPage(int startId) {
        // startId 0 means the first page, and only then is the listener notified. Later pages pass
        // the id of the last loaded order.
        if (startId == 0 && listener != null) {
            listener.onRefresh();
        }

        final SettlementOrdersRes.SettlementOrdersReq req = new SettlementOrdersRes.SettlementOrdersReq();
        req.limit = 10L;
        req.start_id = startId;

        SettlementOrdersRes.productSettlementOrders(req, this);
    }

    @Override
    public int handleError(RequestType type, int code, String msg, int requestCode) {
        if (RequestType.PRODUCT_SETTLEMENT_ORDERS == type) {
            // Errors only end the controller's loading state; the list and the empty view stay as
            // they were.
            listController.finishLoading();
        }

        return super.handleError(type, code, msg, requestCode);
    }

    public void setListener(SettlementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(RequestType type, BaseRes response, int requestCode) {
        if (RequestType.PRODUCT_SETTLEMENT_ORDERS == type) {
            final SettlementOrdersRes res = (SettlementOrdersRes) response;
            listController.onDataLoaded(res.records);

            // The adapter count after onDataLoaded decides the view: zero shows the empty view,
            // and anything else shows the list.
            if (listController.getAdapter().getCount() == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next_step:
                ((FragmentBaseActivity) getActivity()).switchTab(R.id.tab_strategy, null);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settlement, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again with nothing loaded, it retries from the first page; a
        // list that already has items is kept.
        if (!hidden && listController.getAdapter().getCount() == 0) {
            loadPage(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            listener.onRefresh();
        }

        // Each resume while the fragment is visible reloads from the first page and shows the
        // loading state for settlement orders.
        if (!isHidden()) {
            startLoading(RequestType.PRODUCT_SETTLEMENT_ORDERS);
            loadPage(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (CListView) view.findViewById(R.id.list);
        emptyView = (CEmptyNoteView) view.findViewById(R.id.rl_none);
        emptyView.setOnClickListener(this);

        listController = new SettlementListController(this, listView);
    }

    public interface SettlementListener {
        public void onRefresh();
    }

    class SettlementListController extends BaseListController<SettlementOrdersRes.SettlementOrder> {
        public SettlementListController(NetworkProxy.ResultHandler caller, CListView list) {
            super(caller, list);
        }

        @Override
        protected BaseListAdapter<SettlementOrdersRes.SettlementOrder> createAdapter() {
            return new SettlementListAdapter(SettlementFragment.this.getActivity());
        }

        @Override
        protected void requestData(String startId) {
            loadPage(Integer.parseInt(startId));
        }

        @Override
        protected void loadFirstPage() {
            loadPage(0);
        }

        @Override
        protected String getRequestKey() {
            // An empty list gives "0", which requestData turns into loadPage(0): a first-page load
            // that also notifies the listener. Otherwise the last item's id is the next start.
            return items.size() > 0
                    ? Integer.toString(items.get(items.size() - 1).id)
                    : "0";
        }
    }
}
