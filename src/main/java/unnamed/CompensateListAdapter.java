/*
 * Renders compensation records as list rows. createItemView inflates or reuses a row, keeps its
 * views in a holder stored as the row's tag, and shows or hides the title view by position.
 * bindItem then fills in prices, the profit figure and the state. Rows in state 0 show an action
 * button whose click goes to the listener set through setOnItemActionListener, and tapping the
 * agreement number opens a web page for the item's p_id.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;

/**
 * List adapter of compensate items.
 */
public class CompensateListAdapter extends
		BaseListAdapter<PublicAmendmentsRes.PublicAmendmentsItem> {

	public interface OnItemActionListener {
		void onItemAction(PublicAmendmentsRes.PublicAmendmentsItem item);
	}
	/**
	 * Null until setOnItemActionListener is called; action clicks do nothing while it is null.
	 */
	private OnItemActionListener listener;

	public CompensateListAdapter(SuperActivity activity) {
		super(activity);
	}

	static class CompensateViewHolder {
		public View titleView;
		public TextView correctTimeText;
		public TextView stockNameText;
		public ImageView subTypeIcon;
		public TextView agreementNoText;
		public TextView buyPriceText;
		public TextView sellPriceText;
		public TextView compensateText;
		public TextView stateText;
		public TextView actionButton;

		private CompensateViewHolder() {
		}
	}

	private void bindItem(CompensateViewHolder holder, final PublicAmendmentsRes.PublicAmendmentsItem item) {
		if (item != null) {
			holder.correctTimeText
					.setText(activity.getString(R.string.user_compensate_correct_time,
							TimeFormatter.formatMonthDayTime(item.create_time)));
			holder.stockNameText.setText(item.stock_name);
			// sub_type 0 and 5 get their own icons; any other value sets resource 0, clearing an
			// icon left over from a recycled row.
			if (item.sub_type == 0) {
				holder.subTypeIcon.setImageResource(R.drawable.icon_t1);
			} else if (item.sub_type == 5) {
				holder.subTypeIcon.setImageResource(R.drawable.icon_t5);
			} else {
				holder.subTypeIcon.setImageResource(0);
			}
			holder.agreementNoText.setText(activity.getString(
					R.string.user_dissent_agreement_no, item.pno));
			holder.agreementNoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, WebActivity.class);
					intent.putExtra(
							"com.renvevan.stock.extra.TITLE",
							activity
									.getString(R.string.sell_detail_agreement_title));
					intent.putExtra(
							"com.renvevan.stock.extra.URL",
							UrlFactory
									.newBuilder(RequestType.AGREEMENT_DETAIL)
									.appendParam("cid", item.p_id).build());
					activity.startActivity(intent);
				}
			});
			
			// Compensate buy/sell prices.
			String buyPrice = NumberFormatter
					.formatTwoDecimals(item.buy_deal_price);
			// A positive change price fills the two-value template with both the deal price and
			// the changed price; zero or negative shows the deal price alone.
			if (item.buy_change_price > 0d) {
				holder.buyPriceText.setText(activity.getString(
						R.string.user_compensate_correct2, buyPrice,
						NumberFormatter
								.formatTwoDecimals(item.buy_change_price)));
			} else {
				holder.buyPriceText.setText(activity.getString(
						R.string.user_compensate_correct1, buyPrice));
			}
			String sellPrice = NumberFormatter
					.formatTwoDecimals(item.sell_deal_price);
			if (item.sell_change_price > 0d) {
				holder.sellPriceText.setText(activity.getString(
						R.string.user_compensate_correct2, sellPrice,
						NumberFormatter
								.formatTwoDecimals(item.sell_change_price)));
			} else {
				holder.sellPriceText.setText(activity.getString(
						R.string.user_compensate_correct1, sellPrice));
			}

			// By default delta_profit is shown as is, in the gain colour. States 0, 1 and 4 negate
			// it and use the loss colour, so delta_profit 12.5 in state 1 is formatted from -12.5.
			double compensateProfit = item.delta_profit;
			int compensateColor = ResUtil.getColor(R.color.gain_color);
			// Visibilities are reset on every bind because a recycled row may still carry the
			// previous item's layout; only state 0 swaps the state text for the action button.
			holder.stateText.setVisibility(View.VISIBLE);
			holder.actionButton.setVisibility(View.GONE);
			holder.stateText.setText(item.state_name);
			if (item.state == 0 || item.state == 1 || item.state == 4) {
				compensateProfit = -item.delta_profit;
				compensateColor = ResUtil.getColor(R.color.loss_color);
				if (item.state == 0) {
					holder.stateText.setVisibility(View.GONE);
					holder.actionButton.setVisibility(View.VISIBLE);
					// The listener captures this item, so it is set again on every bind of a
					// state-0 row.
					holder.actionButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onItemAction(item);
							}
						}		
					});
				}
			}
			holder.compensateText
					.setText(NumberFormatter.formatTwoDecimals(compensateProfit));
			holder.compensateText.setTextColor(compensateColor);
		}
	}

	@Override
	public View createItemView(int position, View convertView,
			ViewGroup container) {
		View itemView;
		CompensateViewHolder holder;
		if (convertView == null) {
			itemView = LayoutInflater.from(activity).inflate(
					R.layout.list_item_user_compensate, container, false);
			holder = new CompensateViewHolder();
			holder.titleView = itemView.findViewById(R.id.view_dissent_title);
			holder.correctTimeText = (TextView) itemView
					.findViewById(R.id.tv_correct_time);
			holder.stockNameText = (TextView) itemView
					.findViewById(R.id.tv_stock_name);
			holder.subTypeIcon = (ImageView) itemView.findViewById(R.id.iv_stock_sub_type);
			holder.agreementNoText = (TextView) itemView
					.findViewById(R.id.tv_agreement_no);
			holder.buyPriceText = (TextView) itemView
					.findViewById(R.id.tv_buy_price_correct);
			holder.sellPriceText = (TextView) itemView
					.findViewById(R.id.tv_sell_price_correct);
			holder.compensateText = (TextView) itemView
					.findViewById(R.id.tv_compensate_money);
			holder.stateText = (TextView) itemView.findViewById(R.id.tv_state);
			holder.actionButton = (TextView) itemView.findViewById(R.id.tv_btn_state);
		} else {
			itemView = convertView;
			holder = (CompensateViewHolder) itemView.getTag();
		}

		// The title view is hidden on the first row and shown on every other row.
		if (position == 0) {
			holder.titleView.setVisibility(View.GONE);
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
		}
		// A null or empty list skips binding, so the row's views keep what they showed before.
		if (getItems() != null && getItems().size() > 0) {
			bindItem(holder, getItems().get(position));
		}
		// The tag is set on every call, including for reused rows; the reuse branch relies on it
		// to get the holder back.
		itemView.setTag(holder);
		return itemView;
	}
	
	public void setOnItemActionListener(OnItemActionListener listener) {
		this.listener = listener;
	}
}
