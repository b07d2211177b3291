/*
 * Shows the saved search history as a grid of stocks with quotes, or an empty view with an add
 * button when the history is empty. refreshHistory rereads the history from App and puts the
 * matching view into the container each time the fragment is resumed or shown. Quotes are
 * requested in onTick for tag 0, the tag given to scheduleTask in onViewCreated, and replies set
 * the grid adapter's quotes. Tapping a stock opens its quote screen. A long press opens a popup
 * whose delete button removes that stock from the saved history.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.strategy.StockSearchActivity;
import com.renvevan.stock.activity.strategy.StrategyHqActivity;
import com.renvevan.stock.mode.BaseRes;

import java.util.ArrayList;
import java.util.List;

public class StrategyFragment extends FragmentBase implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private RecentStockList historyStore;
    private List<Stock> stocks;
    private ProductListRes.ProductItem product;

    private LinearLayout container;
    private View emptyView;
    private View historyView;
    private GridView historyGrid;
    private View searchView;
    private ChooseStockAdapter historyAdapter;
    private PopupWindow deletePopup;
    private ImageView deleteButton;
    private int selectedPosition = -1;


    private void refreshHistory() {
        // This method is the only place children are added to the container, so clearing it first
        // leaves exactly one child: the history grid or the empty view.
        container.removeAllViews();

        historyStore = App.getInstance().getSearchHistory();
        stocks = historyStore.getStocks();

        // A null or empty list shows the empty view, and the adapter keeps its previous items in
        // that case.
        if (stocks != null && stocks.size() > 0) {
            historyAdapter.setItems(stocks);
            container.addView(historyView,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            container.addView(emptyView,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void initViews(View view) {
        searchView = view.findViewById(R.id.search_view);
        container = (LinearLayout) view.findViewById(R.id.container);

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Both views are inflated without a parent, so refreshHistory supplies full-size layout
        // params when adding them.
        emptyView = inflater.inflate(R.layout.layout_stock_choose_empty, null);
        historyView = inflater.inflate(R.layout.layout_stock_choose_seach_history, null);
        historyGrid = (GridView) historyView.findViewById(R.id.stock_grid_view);
        historyAdapter = new ChooseStockAdapter(getActivity());
        historyGrid.setAdapter(historyAdapter);
    }

    private void requestQuotes() {
        // Stock codes are passed to ResUtil.join with a semicolon separator. When there are no
        // stocks, no request is sent.
        if (stocks != null && stocks.size() > 0) {
            final List<String> codes = new ArrayList<>();
            for (Stock stock : stocks) {
                codes.add(stock.getCode());
            }

            QuoteResponse.requestQuotes(ResUtil.join(";", codes), this);
        }
    }

    private void bindListeners(View view) {
        searchView.setOnClickListener(this);
        emptyView.findViewById(R.id.iv_add).setOnClickListener(this);

        historyGrid.setOnItemClickListener(this);
        historyGrid.setOnItemLongClickListener(this);
    }

    private void showDeletePopup(View v) {
        // The popup and its delete button are built on first use and reused for later long
        // presses.
        if (deletePopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_delete, null);
            deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
            deleteButton.setOnClickListener(this);

            deletePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            deletePopup.setOutsideTouchable(true);
            // A background drawable is set together with outside touch, so a tap outside the popup
            // can dismiss it.
            deletePopup.setBackgroundDrawable(new BitmapDrawable());
        }

        // The button's size is 0 before it has been measured, so a dimension resource is used
        // instead.
        int height = deleteButton.getHeight() == 0 ? ResUtil.getDimensionPx(2131034240) : deleteButton.getHeight();
        int width = deleteButton.getWidth() == 0 ? ResUtil.getDimensionPx(2131034240) : deleteButton.getWidth();
        // The x offset centres the popup over the cell. The y offset moves it up from below the
        // cell so it straddles the cell's top edge. For example, a 200x120 cell and a 60x60 button
        // give x = 70 and y = -120 - 30 = -150.
        deletePopup.showAsDropDown(v, (v.getWidth() - width) / 2,
                -v.getHeight() - height / 2);
    }

    @Override
    public int handleError(RequestType type, int code, String msg, int requestCode) {

        return super.handleError(type, code, msg, requestCode);
    }

    @Override
    public void onSuccess(RequestType type, BaseRes response, int requestCode) {
        if (RequestType.GET_HQ == type) {
            final QuoteResponse res = (QuoteResponse) response;

            // A missing or empty quote list leaves the adapter's previous quotes in place.
            if (res != null && res.records != null && res.records.size() > 0) {
                historyAdapter.setStockQuotes(res.records);
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTick(int tag) {
        switch (tag) {
            case 0:
                requestQuotes();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
            case R.id.search_view:
                startActivity(new Intent(getActivity(), StockSearchActivity.class));
                break;
            case R.id.iv_delete:
                // selectedPosition comes from the last long press. The entry is removed, the
                // history saved, and the grid rebuilt from the store.
                if (deletePopup != null && selectedPosition != -1) {
                    deletePopup.dismiss();
                    historyStore.removeStock(selectedPosition);
                    App.getInstance().saveSearchHistory();
                    refreshHistory();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_strategy, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // stocks is the list last given to the adapter in refreshHistory, so the grid position
        // indexes it directly.
        final Stock stock = stocks.get(position);
        final Intent intent = new Intent(getActivity(), StrategyHqActivity.class);
        intent.putExtra("com.renvevan.stock.extra.STOCK", stock);

        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no item click follows it.
        selectedPosition = position;
        showDeletePopup(view);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            refreshHistory();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshHistory();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        product = App.getInstance().getSelectedRecord();

        initViews(view);
        bindListeners(view);

        scheduleTask(3, 0);
    }
}
