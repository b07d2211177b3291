package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.WebActivity;

import java.util.List;

/**
 * The adapter class for message list.
 */
public class MessageListAdapter extends BaseListAdapter<MsgListRes.MsgListItem> {
	public static class MessageViewHolder {
		public TextView titleText;
		public TextView timeText;
	}

	public MessageListAdapter(Context context) {
		this(context, null);
	}

	public MessageListAdapter(Context context, List<MsgListRes.MsgListItem> items) {
		super(context, items);
	}

	/**
	 * Binds the time text view.
	 * 
	 * @param timeTextView
	 *            The view to bind.
	 * @param time
	 *            Time to show.
	 * @param isRead
	 *            If the message has been read.
	 */
	private void bindTime(TextView timeTextView, long time, boolean isRead) {
		timeTextView.setText(TimeFormatter.formatFullDate(time));
		// Read messages use text_color_info for both time and title. Unread ones use
		// text_color_sub for the time and text_color_title for the title.
		if (isRead) {
			timeTextView.setTextColor(ResUtil.getColor(R.color.text_color_info));
		} else {
			timeTextView.setTextColor(ResUtil.getColor(R.color.text_color_sub));
		}
	}

	/**
	 * Binds the title text view.
	 * 
	 * @param titleTextView
	 *            The view to bind.
	 * @param title
	 *            Title to show.
	 * @param isRead
	 *            If the message has been read.
	 */
	private void bindTitle(TextView titleTextView, String title, boolean isRead) {
		titleTextView.setText(title);
		if (isRead) {
			titleTextView.setTextColor(ResUtil.getColor(R.color.text_color_info));
		} else {
			titleTextView.setTextColor(ResUtil.getColor(R.color.text_color_title));
		}
	}

	/**
	 * Binds the given message item to the view holder.
	 * 
	 * @param viewHolder
	 *            The view holder to bind to.
	 * @param messageItem
	 *            Data to bind.
	 */
	private void bindItem(MessageViewHolder viewHolder,
			MsgListRes.MsgListItem messageItem) {
		if (messageItem != null) {
			// read_status 0 binds as unread and 1 as read. Any other value binds nothing, so a
			// recycled row keeps its previous text and colors.
			switch (messageItem.read_status) {
			case 0:
				bindTime(viewHolder.timeText, messageItem.create_time, false);
				bindTitle(viewHolder.titleText, messageItem.message_title,
						false);
				break;
			case 1:
				bindTime(viewHolder.timeText, messageItem.create_time, true);
				bindTitle(viewHolder.titleText, messageItem.message_title, true);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public View createItemView(final int position, View convertView,
			ViewGroup container) {
		MessageViewHolder viewHolder = null;
		View itemView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater
					.inflate(R.layout.msg_item, container, false);

			viewHolder = new MessageViewHolder();
			viewHolder.titleText = (TextView) itemView
					.findViewById(R.id.tv_msg_title);
			viewHolder.timeText = (TextView) itemView
					.findViewById(R.id.tv_msg_time);
		} else {
			viewHolder = (MessageViewHolder) itemView.getTag();
		}

		if (getItems() != null && getItems().size() > 0) {
			MsgListRes.MsgListItem messageItem = getItems().get(position);
			bindItem(viewHolder, messageItem);
		} else {
			// A null or empty list binds null, which leaves the views unchanged.
			bindItem(viewHolder, null);
		}

		// Set on every call to capture this row's position. The list is read again at click time,
		// so the item opened is whatever sits at that position then.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getItems() == null || getItems().size() == 0) {
					return;
				}

				MsgListRes.MsgListItem messageItem = getItems().get(position);
				long messageId = messageItem.msg_id;
				openWebPage(ResUtil.getString(R.string.title_letter_detail),
						UrlFactory.newBuilder(RequestType.LETTER_DETAIL)
								.appendParam("msgId",
										Long.toString(messageId)).build());

				// The flag is changed only on the in-memory item. No notify follows, so the row
				// shows read colors at its next bind.
				if (messageItem.read_status == 0) {
					messageItem.read_status = 1;
				}
			}
		});
		itemView.setTag(viewHolder);

		return itemView;
	}

	/**
	 * Opens a web page to show a message.
	 * 
	 * @param title
	 *            Title to show.
	 * @param url
	 *            URL to open.
	 */
	private void openWebPage(String title, String url) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("com.renvevan.stock.extra.TITLE", title);
		intent.putExtra("com.renvevan.stock.extra.URL", url);

		activity.startActivity(intent);
	}
}
