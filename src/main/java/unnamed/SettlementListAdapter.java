/*
 * Lists settlement orders, showing each order's creation time, state name, stock, sub-type icon,
 * share count and fund in units of ten thousand. Profit figures appear only for certain order
 * states. createItemView stores the row's position in the holder before binding. One shared click
 * listener reads that position from the view's tag and opens SettlementDetailActivity with the
 * order's id and p_type.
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

public class SettlementListAdapter extends BaseListAdapter<SettlementOrdersRes.SettlementOrder> {
    /**
     * Holds the cached views for a row plus the position last bound to it, which clickListener
     * reads.
     */
    static class SettlementViewHolder {
        public int position;
        public View container;
        public TextView createTime;
        public TextView stateName;
        public TextView button;

        public TextView stockName;
        public ImageView subTypeIcon;
        public TextView stockNum;
        public TextView stockValue;

        public TextView profit;
        public TextView userProfit;
        public TextView profitGainOrLoss;
    }

    /**
     * A single instance is shared by every row. v is the row view, and its tag is that row's
     * holder.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettlementViewHolder holder = (SettlementViewHolder) v.getTag();
            int position = holder.position;

            // Checked against the current count because the list may have shrunk between binding
            // and the click.
            if (position < getCount()) {
                SettlementOrdersRes.SettlementOrder order
                        = getItems().get(position);

                Intent intent = new Intent(activity, SettlementDetailActivity.class);
                intent.putExtra("com.renvevan.stock.extra.ID", order.id);
                intent.putExtra("com.renvevan.stock.extra.TYPE", order.p_type);
                activity.startActivity(intent);
            }
        }
    };

    public SettlementListAdapter(Context activity) {
        super(activity);
    }

    private void bindItem(SettlementViewHolder holder, SettlementOrdersRes.SettlementOrder order) {
        // The display pattern comes from a string resource, so the date layout follows the app's
        // locale resources.
        String createTime = TimeFormatter.formatWithPattern(order.create_time,
                activity.getString(R.string.settlement_list_create_time_format));
        holder.createTime.setText(createTime);

        holder.stateName.setVisibility(View.VISIBLE);
        holder.stateName.setText(order.state_name);

        holder.stockName.setText(order.stock_name);

        // sub_type 0 and 5 pick an icon. Any other value sets resource 0, which clears the image
        // so a recycled row does not keep a stale icon.
        if (order.sub_type == 0) {
            holder.subTypeIcon.setImageResource(R.drawable.icon_t1);
        } else if (order.sub_type == 5) {
            holder.subTypeIcon.setImageResource(R.drawable.icon_t5);
        } else {
            holder.subTypeIcon.setImageResource(0);
        }

        holder.stockNum.setText(NumberFormatter.formatStockAmount(order.amount));
        // For example, a fund of 250000 becomes 25.0, is formatted as an integer, and gets the
        // ten_thousand_money suffix.
        String fund = NumberFormatter.formatInteger(order.fund / 10000.0f)
                + ResUtil.getString(R.string.ten_thousand_money);
        holder.stockValue.setText(fund);

        int defaultColor = ResUtil.getColor(R.color.color_8b8b8b);
        // Only states 4, 5 and 8 show real profit numbers. Every other state shows default_value
        // in color_8b8b8b. profitGainOrLoss has no colour set in either branch.
        if (order.state == 4 || order.state == 5 || order.state == 8) {
            holder.profit.setText(NumberFormatter.formatTwoDecimals(order.profit));
            holder.profit.setTextColor(ResUtil.getColor(R.color.color_222222));

            holder.userProfit.setText(NumberFormatter.formatTwoDecimals(order.user_profit));
            holder.userProfit.setTextColor(ResUtil.colorForChange(order.user_profit));

            // A zero user profit counts as a gain.
            if (order.user_profit >= 0) {
                holder.profitGainOrLoss.setText(R.string.settlement_list_profit_gain);
            } else {
                holder.profitGainOrLoss.setText(R.string.settlement_list_profit_loss);
            }
        } else {
            holder.profit.setText(R.string.default_value);
            holder.profit.setTextColor(defaultColor);

            holder.userProfit.setText(R.string.default_value);
            holder.userProfit.setTextColor(defaultColor);

            holder.profitGainOrLoss.setText(R.string.default_value);
        }
    }

    @Override
    public View createItemView(int position, View itemView, ViewGroup parent) {
        SettlementViewHolder holder;

        if (itemView == null) {
            itemView = activity.getLayoutInflater()
                    .inflate(R.layout.list_item_settlement, parent, false);

            holder = new SettlementViewHolder();

            holder.container = itemView.findViewById(R.id.container_seperate);

            holder.createTime = (TextView) itemView.findViewById(R.id.tv_create);
            holder.stateName = (TextView) itemView.findViewById(R.id.tv_detail);

            holder.button = (TextView) itemView.findViewById(R.id.tv_button);

            holder.stockName = (TextView) itemView.findViewById(R.id.tv_stock_name);
            holder.subTypeIcon = (ImageView) itemView.findViewById(R.id.iv_sub_type);
            holder.stockNum = (TextView) itemView.findViewById(R.id.tv_stock_num);
            holder.stockValue = (TextView) itemView.findViewById(R.id.tv_stock_value);

            holder.profit = (TextView) itemView.findViewById(R.id.tv_profit);
            holder.userProfit = (TextView) itemView.findViewById(R.id.tv_user_profit);
            holder.profitGainOrLoss = (TextView) itemView.findViewById(R.id.tv_profit_gain_or_loss);

            itemView.setTag(holder);
        } else {
            holder = (SettlementViewHolder) itemView.getTag();
        }

        holder.position = position;
        // The separator above the row is hidden for the first row only.
        holder.container.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        SettlementOrdersRes.SettlementOrder order = getItems().get(position);
        bindItem(holder, order);

        itemView.setOnClickListener(clickListener);

        return itemView;
    }
}
