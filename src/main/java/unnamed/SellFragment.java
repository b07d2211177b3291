/*
 * Shows orders split over four tabbed pages and keeps each page's list, empty view and profit
 * figures current. initViews builds the pages and ties tab selection to the ViewPager. Each page
 * requests its first batch when its view loads and later batches through its list controller.
 * Every request names this fragment as the handler, so onSuccess and handleError receive each
 * reply and pass it to the page whose type equals the request code. currentType, set on tab
 * selection and on a forced refresh, picks which page refreshes profits on timer ticks; type 4
 * pages instead fetch profits after each order load.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.FragmentBaseActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CEmptyNoteView;
import com.renvevan.stock.ui.CListView;
import com.renvevan.stock.ui.CViewPagerTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts four SellPage tabs in a ViewPager, with types 1 to 4 in order. Network requests pass the
 * page type as their request code, and onSuccess and handleError use it to send each response back
 * to the page that asked for it.
 */
public class SellFragment extends FragmentBase {
    private CViewPagerTitle titleView;
    private ViewPager viewPager;

    private SellPage page1, page2, page3, page4;

    /**
     * Titles are in the same order as the pages added in initViews, so title position i selects
     * the page of type i + 1.
     */
    private String[] titles = new String[]{
            ResUtil.getString(R.string.sell_type_name_1),
            ResUtil.getString(R.string.sell_type_name_2),
            ResUtil.getString(R.string.sell_type_name_3),
            ResUtil.getString(R.string.sell_type_name_4)
    };

    private List<LazyView> pages = new ArrayList<LazyView>();
    private PageListAdapter pageAdapter;
    /**
     * Type of the selected tab. It starts at 1 to match the first page and is read by each page's
     * onTick to decide whether that page refreshes profits.
     */
    private int currentType = 1;

    private void initViews(View view) {
        titleView = (CViewPagerTitle) view.findViewById(R.id.sell_title);
        titleView.setTitle(titles);

        viewPager = (ViewPager) view.findViewById(R.id.sell_viewpager);
        // A page's type is both the order filter sent in its requests and the request code that
        // routes replies back to it, so the four types must stay distinct and within 1 to 4.
        page1 = new SellPage(activity, viewPager);
        page1.setType(1);
        page2 = new SellPage(activity, viewPager);
        page2.setType(2);
        page3 = new SellPage(activity, viewPager);
        page3.setType(3);
        page4 = new SellPage(activity, viewPager);
        page4.setType(4);

        pages.add(page1);
        pages.add(page2);
        pages.add(page3);
        pages.add(page4);

        pageAdapter = new PageListAdapter(pages);
        viewPager.setAdapter(pageAdapter);
        titleView.setViewPager(viewPager);

        // Selecting a title moves the pager, records that page's type as currentType, and shows
        // and activates the chosen page while hiding and deactivating every other page.
        titleView.setOnTitleSelectionListener(new CViewPagerTitle.OnTitleSelectionListener() {
            @Override
            public void onTitleSelected(int position) {
                viewPager.setCurrentItem(position);
                currentType = ((SellPage) pages.get(position)).type;

                for (int i = 0; i < pages.size(); i++) {
                    if (i == position) {
                        pages.get(i).onShow();
                        pages.get(i).onActive();
                    } else {
                        pages.get(i).onHide();
                        pages.get(i).onInactive();
                    }
                }
            }
        });
    }

    private void loadProfit(String id, int type) {
        OrderList.ProfitParams profitParams = new OrderList.ProfitParams();
        profitParams.p_id_arr = id;

        // The type goes out as the request code, so the profit result is sent back to the page of
        // that type.
        OrderList.productProfit(profitParams, this, type);
    }

    private void loadOrders(int startId, int type) {
        final TodoOrdersRes.TodoOrdersReq req = new TodoOrdersRes.TodoOrdersReq();
        req.type = type;
        // Orders come in batches of ten. startId 0 asks for the first batch, and later values come
        // from the list controller's request key.
        req.limit = 10;
        req.start_id = startId;

        TodoOrdersRes.productTodoOrdersV3(req, this, type);
    }

    @Override
    public int handleError(RequestType type, int code, String msg, int requestCode) {
        // Only order-list errors reach a page, so it can end its loading state and update the
        // empty view. Profit errors go only to the base handler. Codes outside 1 to 4 are ignored.
        if (type == RequestType.PRODUCT_TODO_ORDERS_V3) {
            if (requestCode == 1) page1.onOrdersUpdated(type);
            else if (requestCode == 2) page2.onOrdersUpdated(type);
            else if (requestCode == 3) page3.onOrdersUpdated(type);
            else if (requestCode == 4) page4.onOrdersUpdated(type);
        }

        return super.handleError(type, code, msg, requestCode);
    }

    @Override
    public void onSuccess(RequestType type, BaseRes res, int requestCode) {
        // The request code is the page type; a response with any other code is dropped.
        if (type == RequestType.PRODUCT_TODO_ORDERS_V3 || type == RequestType.PRODUCT_PROFIT) {
            if (requestCode == 1) page1.onRequestSuccess(type, res);
            else if (requestCode == 2) page2.onRequestSuccess(type, res);
            else if (requestCode == 3) page3.onRequestSuccess(type, res);
            else if (requestCode == 4) page4.onRequestSuccess(type, res);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sell, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The fragment's own visibility is passed down through the adapter, so pages follow the
        // fragment when it is shown or hidden.
        if (!isHidden()) {
            pageAdapter.showAll();
            pageAdapter.activateAll();
        } else {
            pageAdapter.hideAll();
            pageAdapter.deactivateAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing hides and deactivates all pages, and onResume restores them only when the
        // fragment is not hidden.
        pageAdapter.hideAll();
        pageAdapter.deactivateAll();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A REFRESH argument set to true forces one reload. Writing false back into the arguments
        // stops later resumes from repeating it.
        if (getArguments() != null
                && getArguments().getBoolean("com.renvevan.stock.extra.REFRESH")) {
            getArguments().putBoolean("com.renvevan.stock.extra.REFRESH", false);

            // The first tab is selected and currentType is reset so profit ticks follow that tab.
            // Then the first batches of types 1 and 2 are requested.
            currentType = 1;
            viewPager.setCurrentItem(0);

            startLoading(RequestType.PRODUCT_TODO_ORDERS_V3);
            loadOrders(0, 1);
            loadOrders(0, 2);
        }

        if (!isHidden()) {
            pageAdapter.showAll();
            pageAdapter.activateAll();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    /**
     * One tab's list of orders of a single type. Its list controller pages through the orders, its
     * empty view shows a tip that depends on the type when nothing is loaded, and profitTimer
     * drives profit refreshes while the page is visible.
     */
    public class SellPage extends LazyView
            implements View.OnClickListener, CEmptyNoteView.OnRefreshListener {
        private CEmptyNoteView emptyView;
        private CListView listView;
        private SellListController controller;
        private View listContainer;
        private TodoOrderListAdapter adapter;
        private int type;
        /**
         * setVisible starts and stops this timer along with the page's visibility.
         */
        private RepeatTimer profitTimer = new RepeatTimer(this, 3);

        public SellPage(Context context, View parent) {
            super(context, parent);
        }

        /**
         * Types 1 and 2 get the button text and the first tip. Types 3 and 4 get only their own
         * tip and pass a null button text. Any other type gets an empty button text and an empty
         * tip. For example, type 4 ends with setBtnText(null) and setSrcText(sell_empty_tip_4).
         */
        private void updateEmptyView(int type) {
            String text = null;
            String srcText = "";

            switch (type) {
                case 1:
                case 2:
                    text = ResUtil.getString(R.string.sell_empty_tip_btn);
                    srcText = ResUtil.getString(R.string.sell_empty_tip_1);
                    break;
                case 3:
                    srcText = ResUtil.getString(R.string.sell_empty_tip_3);
                    break;
                case 4:
                    srcText = ResUtil.getString(R.string.sell_empty_tip_4);
                    break;
                default:
                    text = "";
                    break;
            }

            emptyView.setBtnText(text);
            emptyView.setSrcText(srcText);
        }

        /**
         * Runs after every order success or error, so the list or the empty view matches the
         * adapter's count at that moment.
         */
        private void updateListVisibility() {
            emptyView.reset();
            if (adapter.getCount() == 0) {
                listContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                updateEmptyView(type);
            } else {
                listContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.fragment_sell_list, parent, false);
        }

        @Override
        protected void onViewLoaded() {
            super.onViewLoaded();

            // The first batch for this page's type is requested once its view has finished
            // loading.
            loadOrders(0, type);
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        protected void onViewCreated(View view) {
            super.onViewCreated(view);

            listContainer = view.findViewById(R.id.container_list);

            listView = (CListView) view.findViewById(R.id.sell_list);
            // The fragment, not the page, is the controller's result handler, so replies come back
            // here through SellFragment's routing by request code.
            controller = new SellListController(SellFragment.this, listView);
            adapter = (TodoOrderListAdapter) controller.getAdapter();

            emptyView = (CEmptyNoteView) view.findViewById(R.id.list_empty_container);
            emptyView.setRefreshEnable(true);
            emptyView.setOnRefreshListener(this);
            emptyView.setOnClickListener(this);

            // A fixed notice is added under the list as a centred footer that cannot be clicked,
            // with 10 pixels of padding above and below.
            SpannableStringBuilder string = new SpannableStringBuilder(SellFragment.this.getString(R.string.sell_list_bottom_notice));

            TextView textView = new TextView(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 10, 0, 10);
            textView.setText(string);
            textView.setTextAppearance(context, R.style.font_cccccc_10);
            textView.setClickable(false);
            listView.addFooterView(textView);
        }

        /**
         * On the error path, only order requests end the controller's loading state and refresh
         * the list or empty view.
         */
        public void onOrdersUpdated(RequestType type) {
            if (type == RequestType.PRODUCT_TODO_ORDERS_V3) {
                controller.finishLoading();
                updateListVisibility();
            }
        }

        public void onRequestSuccess(RequestType type, BaseRes response) {
            // stopLoading runs for both order and profit replies, before the type is checked.
            stopLoading(type);

            if (type == RequestType.PRODUCT_TODO_ORDERS_V3) {
                final TodoOrdersRes res = (TodoOrdersRes) response;
                controller.onDataLoaded(res.records);
                updateListVisibility();

                // Type 4 pages fetch profits right after each order load, using the ids of every
                // item now in the adapter.
                if (this.type == 4 && adapter.getCount() != 0) {
                    int[] ids = new int[adapter.getCount()];
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ids[i] = adapter.getItems().get(i).id;
                    }

                    loadProfit(ResUtil.join(",", ids), this.type);
                }
            } else if (type == RequestType.PRODUCT_PROFIT) {
                OrderList orderList = (OrderList) response;
                // Profit replies only update the adapter; list visibility is left as it is.
                adapter.setOrderList(orderList);
            }
        }

        @Override
        protected void setVisible(boolean status) {
            // Profits refresh only while the page is visible, because hidden pages stop their
            // timer.
            profitTimer.setRunning(status);
        }

        @Override
        public void onShow() {
            super.onShow();
        }

        @Override
        public void onRefresh() {
            // A refresh from the empty view reloads from the first batch.
            loadOrders(0, type);
        }

        @Override
        public void onTick(int tag) {
            super.onTick(tag);

            // the selected page refreshes its profits on each tick; type 4 loads them with its orders
            if (type == currentType && this.type != 4 && adapter.getCount() != 0) {
                // Ids are collected in adapter order and passed to ResUtil.join with a comma
                // separator.
                int[] ids = new int[adapter.getCount()];
                for (int i = 0; i < adapter.getCount(); i++) {
                    ids[i] = adapter.getItems().get(i).id;
                }

                loadProfit(ResUtil.join(",", ids), this.type);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the empty view's next-step button is handled. It switches to the strategy tab,
            // which requires the page's context to be a FragmentBaseActivity.
            switch (v.getId()) {
                case R.id.tv_next_step:
                    ((FragmentBaseActivity) context).switchTab(R.id.tab_strategy, null);
                    break;
            }
        }

        /**
         * Connects the page's list to paged order loading. First and later pages both go through
         * loadOrders with this page's type.
         */
        class SellListController extends BaseListController<TodoOrdersRes.TodoOrder> {
            public SellListController(NetworkProxy.ResultHandler caller, CListView list) {
                super(caller, list);
            }

            @Override
            protected BaseListAdapter<TodoOrdersRes.TodoOrder> createAdapter() {
                return new TodoOrderListAdapter(SellPage.this.context);
            }

            @Override
            protected void requestData(String startId) {
                // startId is the value from getRequestKey, parsed as an int. With no items loaded
                // it is -1.
                loadOrders(Integer.parseInt(startId), SellPage.this.type);
            }

            @Override
            protected void loadFirstPage() {
                loadOrders(0, SellPage.this.type);
            }

            @Override
            protected String getRequestKey() {
                // The last item's id becomes the next start id, so each batch continues after the
                // last loaded order. An empty list gives "-1".
                return items.size() > 0
                        ? Long.toString(items.get(items.size() - 1).id)
                        : "-1";
            }
        }
    }
}
