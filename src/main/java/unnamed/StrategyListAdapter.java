/*
 * Lists the user's strategies. Each row has a header with tips1 and the investor's name and
 * account. It also shows the stock and sub-type icon, profit, share amount, user profit coloured
 * by sign, stop-profit and stop-loss percentages, and buy and sell prices. createItemView records
 * each row's position in its holder. One shared click listener reads that position and opens
 * SettlementDetailActivity with the item's id and p_type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.settlement.SettlementDetailActivity;

public class StrategyListAdapter extends BaseListAdapter<ProductMyAllListRes.ProductMyAllListItem> {
    static class StrategyViewHolder {
        /**
         * Rewritten on every bind so that clickListener resolves the row's current item.
         */
        public int position;

        /**
         * The top spacing view is hidden for the first row only.
         */
        public View container;

        public TextView titleLeft;
        public TextView titleRight;

        public TextView stockName;
        public ImageView subTypeIcon;
        public TextView profit;
        public TextView stockAmount;
        public TextView userProfitValue;
        public TextView gainStopValue;
        public TextView buyPriceValue;
        public TextView lossStopValue;
        public TextView sellPriceValue;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is the row view, and its tag is the holder set in createItemView.
            StrategyViewHolder holder = (StrategyViewHolder) v.getTag();
            int position = holder.position;

            // Guards against the list having shrunk since the row was bound.
            if (position < getCount()) {
                ProductMyAllListRes.ProductMyAllListItem item = getItems().get(position);

                Intent intent = new Intent(activity, SettlementDetailActivity.class);
                intent.putExtra("com.renvevan.stock.extra.ID", item.id);
                intent.putExtra("com.renvevan.stock.extra.TYPE", item.p_type);
                activity.startActivity(intent);
            }
        }
    };

    public StrategyListAdapter(Context activity) {
        super(activity);
    }

    private void bindItem(StrategyViewHolder holder,
                          ProductMyAllListRes.ProductMyAllListItem item) {
        holder.titleLeft.setText(item.tips1);

        // The investor name and account fill the two placeholders of the
        // user_strategy_investor_account string.
        String rightText = ResUtil.formatString(R.string.user_strategy_investor_account,
                item.invester_name, item.invest_account);
        holder.titleRight.setText(rightText);

        holder.stockName.setText(item.stock_name);

        // sub_type 0 and 5 pick an icon. Any other value sets resource 0, which clears an icon
        // left over from a recycled row.
        if (item.sub_type == 0) {
            holder.subTypeIcon.setImageResource(R.drawable.icon_t1);
        } else if (item.sub_type == 5) {
            holder.subTypeIcon.setImageResource(R.drawable.icon_t5);
        } else {
            holder.subTypeIcon.setImageResource(0);
        }

        holder.profit.setText(NumberFormatter.formatTwoDecimals(item.profit));

        holder.stockAmount.setText(NumberFormatter.formatStockAmount(item.amount));

        // Only user profit is coloured by sign; the plain profit keeps its layout colour.
        holder.userProfitValue.setTextColor(ResUtil.colorForChange(item.user_profit));
        holder.userProfitValue.setText(NumberFormatter.formatTwoDecimals(item.user_profit));

        // Both stop points go through formatIntegerPercent.
        holder.gainStopValue.setText(NumberFormatter.formatIntegerPercent(item.stop_profit_point));
        holder.lossStopValue.setText(NumberFormatter.formatIntegerPercent(item.stop_loss_point));

        // Buy and sell prices are shown with two decimals each.
        holder.buyPriceValue.setText(NumberFormatter.formatTwoDecimals(item.buy_price));
        holder.sellPriceValue.setText(NumberFormatter.formatTwoDecimals(item.sell_price));
    }

    @Override
    public View createItemView(int position, View itemView, ViewGroup parent) {
        StrategyViewHolder holder;

        if (itemView == null) {
            itemView = activity.getLayoutInflater()
                    .inflate(R.layout.list_item_strategy, parent, false);

            holder = new StrategyViewHolder();

            holder.container = itemView.findViewById(R.id.view_top_title_space);
            holder.titleLeft = itemView.findViewById(R.id.tv_title_left);
            holder.titleRight = itemView.findViewById(R.id.tv_title_right);
            holder.stockName = itemView.findViewById(R.id.tv_stock_name);
            holder.subTypeIcon = itemView.findViewById(R.id.iv_sub_type);
            holder.profit = itemView.findViewById(R.id.tv_profit);
            holder.stockAmount = itemView.findViewById(R.id.tv_stock_amount_value);
            holder.userProfitValue = itemView.findViewById(R.id.tv_user_profit_value);
            holder.gainStopValue = itemView.findViewById(R.id.tv_gain_stop_value);
            holder.buyPriceValue = itemView.findViewById(R.id.tv_buy_price_value);
            holder.lossStopValue = itemView.findViewById(R.id.tv_loss_stop_value);
            holder.sellPriceValue = itemView.findViewById(R.id.tv_sell_price_value);

            itemView.setTag(holder);
        } else {
            holder = (StrategyViewHolder) itemView.getTag();
        }

        // The position is stored before binding so a click always maps to the item drawn in this
        // row.
        holder.position = position;
        holder.container.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        ProductMyAllListRes.ProductMyAllListItem item = getItems().get(position);
        bindItem(holder, item);

        // The same shared listener instance is attached on every bind.
        itemView.setOnClickListener(clickListener);

        return itemView;
    }
}
