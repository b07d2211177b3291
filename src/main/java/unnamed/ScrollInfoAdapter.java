/*
 * Renders a feed of trend items, each showing a nickname, a time, a star-level icon and a
 * description with one highlighted figure. The time drops the date when the item falls on the
 * adapter's current day, and setCurrentDate sets that day and redraws. Tapping a row opens
 * StrategyHqActivity, passing the app's selected product and the local stock found by the item's
 * stock code.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.strategy.StrategyHqActivity;

public class ScrollInfoAdapter extends BaseListAdapter<TrendRes.TrendItem> {
    /**
     * Holds a month-day string from TimeFormatter.formatMonthDay. It stays null until
     * setCurrentDate runs, and until then every row shows the full month, day and time.
     */
    private String currentDate;

    class ScrollInfoViewHolder {
        public TextView nickname;
        public ImageView levelIcon;
        public TextView time;
        public TextView desc;
    }

    public ScrollInfoAdapter(Context activity) {
        super(activity);
    }

    private void bindItem(ScrollInfoViewHolder holder, TrendRes.TrendItem item) {
        if (item != null) {
            holder.nickname.setText(item.nickname);

            // Items whose formatted month-day equals currentDate show only hour and minute; all
            // other items include the month and day.
            if (currentDate != null && currentDate.equals(TimeFormatter.formatMonthDay(item.start_time))) {
                holder.time.setText(TimeFormatter.formatHourMinute(item.start_time));
            } else {
                holder.time.setText(TimeFormatter.formatMonthDayTime(item.start_time));
            }

            // Visibility is reset first because recycled rows may have hidden the icon. Star
            // values 1 to 3 pick an icon, and any other value hides it.
            holder.levelIcon.setVisibility(View.VISIBLE);
            if (item.star == 1) {
                holder.levelIcon.setImageResource(R.drawable.index_tj1);
            } else if (item.star == 2) {
                holder.levelIcon.setImageResource(R.drawable.index_tj2);
            } else if (item.star == 3) {
                holder.levelIcon.setImageResource(R.drawable.index_tj3);
            } else {
                holder.levelIcon.setVisibility(View.GONE);
            }

            String typeLabel = ResUtil.getString(R.string.cooperation_scheme_type_1);
            // Only sub_type 5 gets its own label; every other value uses the type 1 label.
            if (item.sub_type == 5) {
                typeLabel = ResUtil.getString(R.string.cooperation_scheme_type_5);
            }

            if (item.state == 1) {
                // The fund is shown in units of ten thousand. For example, a fund of 50000 becomes
                // 5.0 before formatInteger.
                String amount = NumberFormatter.formatInteger(item.fund / 10000.0);

                String text = ResUtil.formatString(R.string.product_home_trend_strategy,
                            amount, item.stock_name, typeLabel);

                // The highlight runs from index 7 to 9 plus the amount length, so it relies on the
                // fixed prefix length of the product_home_trend_strategy text. An amount of "5"
                // highlights indices 7 to 10, and rewording that resource shifts the highlighted
                // span.
                holder.desc.setText(ResUtil.highlightText(text, 7, 9 + amount.length(),
                        ResUtil.getColor(R.color.color_0a82fa)));
            } else {
                String profit = NumberFormatter.formatTwoDecimals(item.profit);

                String text = ResUtil.formatString(R.string.product_home_trend_profit,
                        item.stock_name, typeLabel, profit);

                // Highlights the profit.length characters that end one character before the end of
                // the text. This assumes exactly one character follows the profit; for example, a
                // 20-character text with profit "12.34" highlights 14 to 19.
                holder.desc.setText(ResUtil.highlightText(text,
                        text.length() - profit.length() - 1, text.length() - 1,
                        ResUtil.getColor(R.color.color_f04646)));
            }
        }
    }

    @Override
    public View createItemView(final int position, View itemView, ViewGroup parent) {
        final ScrollInfoViewHolder holder;

        if (itemView == null) {
            itemView = activity.getLayoutInflater()
                    .inflate(R.layout.list_item_scroll_info, parent, false);

            holder = new ScrollInfoViewHolder();

            holder.nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            holder.levelIcon = (ImageView) itemView.findViewById(R.id.iv_level);
            holder.time = (TextView) itemView.findViewById(R.id.tv_time);
            holder.desc = (TextView) itemView.findViewById(R.id.tv_desc);

            itemView.setTag(holder);
        } else {
            holder = (ScrollInfoViewHolder) itemView.getTag();
        }

        TrendRes.TrendItem item = getItems().get(position);
        bindItem(holder, item);

        // A new listener is set on every bind. It re-reads the item by the captured position at
        // click time, so it opens whatever item sits at that position when tapped.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrendRes.TrendItem item = getItems().get(position);

                ProductListRes.ProductItem product = App.getInstance().getSelectedRecord();
                Stock stock = App.getStockManager().findStock(item.stock_code);

                Intent intent = new Intent();

                intent.putExtra("com.renvevan.stock.extra.PRODUCT", product);
                intent.putExtra("com.renvevan.stock.extra.STOCK", stock);
                intent.setClass(activity, StrategyHqActivity.class);

                // If StrategyHqActivity is already in the task, the activities above it are
                // cleared and that instance receives the intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                activity.startActivity(intent);
            }
        });

        return itemView;
    }

    /**
     * The time is in seconds, matching currentTimeMillis divided by 1000. Zero or a negative value
     * uses now, and the redraw makes each row re-run the same-day check.
     */
    public void setCurrentDate(long time) {
        long now = System.currentTimeMillis() / 1000;
        currentDate = TimeFormatter.formatMonthDay(time <= 0 ? now : time);

        notifyDataSetChanged();
    }
}
