package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.sell.SellDetailActivity;
import com.renvevan.stock.activity.settlement.SettlementDetailActivity;

public class TodoOrderListAdapter extends BaseListAdapter<TodoOrdersRes.TodoOrder> {
    /**
     * Set through setOrderList. While it is null no row finds a record, and every figure stays at
     * default_value.
     */
    private OrderList orderList;

    /**
     * Resolved once here instead of on every bind.
     */
    private int textColorDark;
    private int textColorGray;
    private int textColorOrange;
    private int textColorLight;

    private Typeface dinTypeface;

    class TodoOrderViewHolder {
        public TextView timeTip;
        public TextView limitTimeTip;
        public TextView stockName;
        public ImageView subTypeIcon;
        public TextView currentPrice;
        public TextView profit;
        public TextView amount;
        public TextView fund;
        public TextView stopLoss;
        public TextView profitRate;
    }

    public TodoOrderListAdapter(Context activity) {
        super(activity);

        textColorDark = ResUtil.getColor(R.color.color_222222);
        textColorGray = ResUtil.getColor(R.color.color_8b8b8b);
        textColorOrange = ResUtil.getColor(R.color.color_ff7e00);
        textColorLight = ResUtil.getColor(R.color.color_cccccc);

        dinTypeface = Typeface.createFromAsset(activity.getAssets(), "DIN-Medium.otf");
    }

    /**
     * Linear scan returning the first record with a matching id. A null list or null records gives
     * null. Binding n rows scans the records n times.
     */
    private OrderList.OrderRecord findRecordById(int id) {
        if (orderList == null || orderList.records == null)
            return null;

        for (OrderList.OrderRecord record : orderList.records) {
            if (record.id == id)
                return record;
        }

        return null;
    }

    @Override
    public View createItemView(final int position, View itemView, ViewGroup parent) {
        TodoOrderViewHolder holder;

        if (itemView == null) {
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.list_item_todo_order, parent, false);

            holder = new TodoOrderViewHolder();
            holder.timeTip = (TextView) itemView.findViewById(R.id.tv_sell_item_time_tip);
            holder.limitTimeTip = (TextView) itemView.findViewById(R.id.tv_sell_item_limate_time_tip);
            holder.stockName = (TextView) itemView.findViewById(R.id.tv_sell_item_stock_name);
            holder.subTypeIcon = (ImageView) itemView.findViewById(R.id.img_sub_type);
            holder.currentPrice = (TextView) itemView.findViewById(R.id.tv_sell_item_current_price);
            holder.profit = (TextView) itemView.findViewById(R.id.tv_sell_item_profit);
            holder.amount = (TextView) itemView.findViewById(R.id.tv_sell_item_amount);
            holder.fund = (TextView) itemView.findViewById(R.id.tv_sell_item_fund);
            holder.stopLoss = (TextView) itemView.findViewById(R.id.tv_sell_item_stop_loss);
            holder.profitRate = (TextView) itemView.findViewById(R.id.tv_sell_item_profit_rate);

            itemView.setTag(holder);
        } else {
            holder = (TodoOrderViewHolder) itemView.getTag();
        }

        // Applied on every bind, so recycled and fresh rows use the same font.
        holder.currentPrice.setTypeface(dinTypeface);
        holder.profit.setTypeface(dinTypeface);
        holder.profitRate.setTypeface(dinTypeface);

        final TodoOrdersRes.TodoOrder order = getItems().get(position);

        // Placeholders and the light colour, kept unless a matching record in a handled state
        // overwrites them.
        String currentPrice = ResUtil.getString(R.string.default_value);
        String stopLoss = ResUtil.getString(R.string.default_value);
        String profit = ResUtil.getString(R.string.default_value);
        String profitRate = ResUtil.getString(R.string.default_value);

        int currentPriceColor = textColorLight;
        int stopLossColor = textColorLight;
        int profitColor = textColorLight;
        int profitRateColor = textColorLight;

        if (order != null) {
            holder.timeTip.setText(order.tips1);
            holder.limitTimeTip.setText(order.tips2);
            // The tip colour is set only when tips2 is non-empty; an empty tips2 keeps the colour
            // from the row's previous bind. tipscolor "1" maps to orange, "3" to dark, and
            // anything else to gray.
            if (!order.tips2.isEmpty()) {
                if (order.tipscolor.equals("1")) {
                    holder.limitTimeTip.setTextColor(textColorOrange);
                } else if (order.tipscolor.equals("3")) {
                    holder.limitTimeTip.setTextColor(textColorDark);
                } else {
                    holder.limitTimeTip.setTextColor(textColorGray);
                }
            }

            holder.stockName.setText(order.stock_name);

            // sub_type 0 and 5 set an icon; other values leave the image as it was.
            if (order.sub_type == 0) {
                holder.subTypeIcon.setImageResource(R.drawable.icon_t1);
            } else if (order.sub_type == 5) {
                holder.subTypeIcon.setImageResource(R.drawable.icon_t5);
            }

            String amount = NumberFormatter.formatAmount(order.amount);
            holder.amount.setText(amount);

            // For example, a fund of 30000 becomes 3.0, is formatted as an integer, and gets the
            // ten_thousand_money suffix.
            String fund = NumberFormatter.formatInteger(order.fund / 10000.0f)
                    + ResUtil.getString(R.string.ten_thousand_money);
            holder.fund.setText(fund);

            OrderList.OrderRecord record = findRecordById(order.id);

            if (record != null) {
                // For a record in state 200 to 499, the buy average is shown with the
                // sell_buy_today suffix. Profit and rate share one colour chosen by the profit's
                // sign.
                if (record.state >= 200 && record.state < 500) {
                    currentPriceColor = textColorDark;
                    currentPrice = NumberFormatter.formatTwoDecimals(record.cur_price);

                    stopLossColor = textColorGray;
                    stopLoss = NumberFormatter.formatTwoDecimals(record.buy_deal_price_avg)
                            + ResUtil.getString(R.string.sell_buy_today);

                    profitRateColor = ResUtil.colorForChange(record.profit);
                    profitColor = profitRateColor;

                    profit = NumberFormatter.formatTwoDecimals(record.profit);
                    profitRate = NumberFormatter.formatPercent(record.profit_rate);
                } else if (record.state == 502) {
                    currentPriceColor = textColorDark;
                    currentPrice = NumberFormatter.formatTwoDecimals(record.cur_price);

                    stopLossColor = textColorGray;
                    stopLoss = NumberFormatter.formatTwoDecimals(record.sell_deal_price_avg)
                            + ResUtil.getString(R.string.sell_sell_show);

                    profitColor = ResUtil.colorForChange(record.profit);

                    profit = NumberFormatter.formatTwoDecimals(record.profit);
                    profitRateColor = textColorGray;

                    if (record.profit >= 0) {
                        profitRate = ResUtil.getString(R.string.sell_profit_gain);
                    } else {
                        profitRate = ResUtil.getString(R.string.sell_profit_loss);
                    }
                }
            }

            // Visibility depends on the order's state, not the record's, so a hidden view still
            // receives text below.
            if (order.state == 0 || order.state == 111) {
                holder.currentPrice.setVisibility(View.GONE);
                holder.profit.setVisibility(View.GONE);
                holder.stopLoss.setVisibility(View.GONE);
                holder.profitRate.setVisibility(View.GONE);
            } else {
                holder.currentPrice.setVisibility(View.VISIBLE);
                holder.profit.setVisibility(View.VISIBLE);
                holder.stopLoss.setVisibility(View.VISIBLE);
                holder.profitRate.setVisibility(View.VISIBLE);
            }
        }

        // Every path reaches these writes, so each recycled row gets all four texts and colours
        // reset.
        holder.currentPrice.setText(currentPrice);
        holder.currentPrice.setTextColor(currentPriceColor);

        holder.stopLoss.setText(stopLoss);
        holder.stopLoss.setTextColor(stopLossColor);

        holder.profit.setText(profit);
        holder.profit.setTextColor(profitColor);

        holder.profitRate.setText(profitRate);
        holder.profitRate.setTextColor(profitRateColor);

        // A new listener is attached per bind. It captures this row's order and looks its record
        // up again at click time, so it uses the latest OrderList.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order != null) {
                    OrderList.OrderRecord record = findRecordById(order.id);

                    if (record != null) {
                        Intent intent = new Intent();

                        // Records below state 200, or no record at all, make the click do nothing.
                        if (record.state >= 200) {
                            if (record.state >= 200 && record.state < 500) {
                                intent.setClass(activity, SellDetailActivity.class);
                            } else {
                                intent.setClass(activity, SettlementDetailActivity.class);
                            }

                            intent.putExtra("com.renvevan.stock.extra.ID", order.id);
                            intent.putExtra("com.renvevan.stock.extra.TYPE", order.p_type);

                            activity.startActivity(intent);
                        }
                    }
                }
            }
        });

        return itemView;
    }

    /**
     * Replaces the record source and redraws, so every visible row re-runs findRecordById.
     */
    public void setOrderList(OrderList orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }
}
