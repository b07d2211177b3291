/*
 * Renders dissent records as list rows. createItemView inflates a row and caches its views in a
 * holder tag once, reuses that holder for recycled rows, and shows or hides the title view by
 * position. bindItem then writes the stock name, sub-type icon, coloured state, deal and agreement
 * prices and the correction status texts. Tapping the agreement number opens WebActivity with the
 * agreement detail URL built from p_id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.WebActivity;

/**
 * List adapter of dissent items.
 */
public class DissentListAdapter extends
		BaseListAdapter<PublicMyDissentRes.PublicMyDissentItem> {

	/**
	 * The context must be a SuperActivity, because the base constructor casts it.
	 */
	public DissentListAdapter(Context context) {
		super(context);
	}

	static class DissentViewHolder {
		public View titleView;
		public TextView stockNameText;
		public ImageView subTypeIcon;
		public TextView stateText;
		public TextView agreementNoText;
		public TextView buyPriceText;
		public TextView buyAgreementPriceText;
		public TextView sellPriceText;
		public TextView sellAgreementPriceText;
		public TextView correctBuyPriceText;
		public TextView correctSellPriceText;

		private DissentViewHolder() {
		}
	}

	private void bindItem(DissentViewHolder holder, final PublicMyDissentRes.PublicMyDissentItem item) {
		if (item != null) {
			holder.stockNameText.setText(item.stock_name);
			// sub_type 0 and 5 pick their icons; any other value sets resource 0, clearing an icon
			// left by a recycled row.
			if (item.sub_type == 0) {
				holder.subTypeIcon.setImageResource(R.drawable.icon_t1);
			} else if (item.sub_type == 5) {
				holder.subTypeIcon.setImageResource(R.drawable.icon_t5);
			} else {
				holder.subTypeIcon.setImageResource(0);
			}
			holder.stateText.setText(item.state_name);
			// The state text uses color_cccccc by default; only state 1 switches it to
			// color_ff7e00.
			int stateColor = activity.getResources().getColor(
					R.color.color_cccccc);
			if (item.state == 1) {
				stateColor = activity.getResources().getColor(
						R.color.color_ff7e00);
			}
			holder.stateText.setTextColor(stateColor);

			holder.agreementNoText.setText(activity.getString(
					R.string.user_dissent_agreement_no, item.pno));
			holder.agreementNoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is built when tapped, from the item captured at bind time, so each
					// row opens its own agreement.
					Intent intent = new Intent(activity, WebActivity.class);
					intent.putExtra("com.renvevan.stock.extra.TITLE",
							activity.getString(R.string.sell_detail_agreement_title));
					intent.putExtra("com.renvevan.stock.extra.URL",
							UrlFactory.newBuilder(RequestType.AGREEMENT_DETAIL)
									.appendParam("cid", item.p_id).build());
					activity.startActivity(intent);
				}
			});

			// Deal prices.
			holder.buyPriceText
					.setText(activity.getString(R.string.user_dissent_buy_price,
							NumberFormatter.formatTwoDecimals(item.buy_deal_price)));
			holder.sellPriceText
					.setText(activity.getString(R.string.user_dissent_sell_price,
							NumberFormatter.formatTwoDecimals(item.sell_deal_price)));

			// Agreement prices.
			String defaultPrice =activity.getString(R.string.default_value);
			// A zero or negative agreement price shows the default_value string instead of a
			// number. For example, buy_price 0 gives the placeholder, while 10.5 is shown in
			// two-decimal form.
			String buyAgreementPrice = item.buy_price > 0 ? NumberFormatter
					.formatTwoDecimals(item.buy_price) : defaultPrice;
			holder.buyAgreementPriceText.setText(activity.getString(R.string.user_dissent_agreement_price,
							buyAgreementPrice));
			String sellAgreementPrice = item.sell_price > 0 ? NumberFormatter
					.formatTwoDecimals(item.sell_price) : defaultPrice;
			holder.sellAgreementPriceText.setText(activity.getString(R.string.user_dissent_agreement_price,
				sellAgreementPrice));

			// Correct status.
			holder.correctBuyPriceText
					.setText(ResUtil.formatText(item.buy_state_name));
			holder.correctSellPriceText
					.setText(ResUtil.formatText(item.sell_state_name));
		}
	}

	@Override
	public View createItemView(int position, View convertView,
			ViewGroup container) {
		View itemView;
		DissentViewHolder holder;
		// Views are looked up and the holder is tagged only when a row is first inflated; a
		// recycled row gets its holder back from the tag.
		if (convertView == null) {
			itemView = LayoutInflater.from(activity).inflate(
					R.layout.list_item_user_dissent, container, false);
			holder = new DissentViewHolder();
			holder.titleView = itemView.findViewById(R.id.view_dissent_title);
			holder.stockNameText = (TextView) itemView
					.findViewById(R.id.tv_stock_name);
			holder.subTypeIcon = (ImageView) itemView.findViewById(R.id.iv_stock_sub_type);
			holder.stateText = (TextView) itemView.findViewById(R.id.tv_state);
			holder.agreementNoText = (TextView) itemView
					.findViewById(R.id.tv_agreement_no);
			holder.buyPriceText = (TextView) itemView
					.findViewById(R.id.tv_buy_price);
			holder.buyAgreementPriceText = (TextView) itemView
					.findViewById(R.id.tv_buy_agreement_price);
			holder.sellPriceText = (TextView) itemView
					.findViewById(R.id.tv_sell_price);
			holder.sellAgreementPriceText = (TextView) itemView
					.findViewById(R.id.tv_sell_agreement_price);
			holder.correctBuyPriceText = (TextView) itemView
					.findViewById(R.id.tv_correct_buy_price);
			holder.correctSellPriceText = (TextView) itemView
					.findViewById(R.id.tv_correct_sell_price);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (DissentViewHolder) itemView.getTag();
		}

		// The first row hides the title view; every later row shows it.
		if (position == 0) {
			holder.titleView.setVisibility(View.GONE);
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
		}

		// With a null or empty list nothing is bound and the row keeps whatever it showed.
		// Indexing assumes position falls within the list.
		if (getItems() != null && getItems().size() > 0) {
			bindItem(holder, getItems().get(position));
		}
		return itemView;
	}
}
