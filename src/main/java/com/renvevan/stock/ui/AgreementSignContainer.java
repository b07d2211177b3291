/*
 * A panel that lists agreements as checkboxes with a confirm button. The button is meant to be
 * enabled only while every box is checked. addAgreement inflates one checkbox per item and
 * attaches a holder that counts checks and opens the agreement's page when its label is tapped.
 * Confirming sends one sign request with all ids joined by commas, disables the button, and
 * notifies the listener two seconds later.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SignAgreementActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.NamedItem;
import unnamed.ResUtil;
import unnamed.SignRes;

public class AgreementSignContainer extends LinearLayout implements View.OnClickListener {

	public interface OnAgreementSignedListener {

		void onAgreementSigned();

	}

	class AgreementItemHolder implements View.OnClickListener, CCheckBox.OnCheckListener {

		NamedItem agreement;

		public AgreementItemHolder(NamedItem agreement) {
			super();
			this.agreement = agreement;
		}

		@Override
		public void onCheckedChanged(boolean isChecked) {
			if (isChecked) {
				checkedCount++;
			} else {
				checkedCount--;
			}
			updateConfirmButton();
		}
		
		@Override
        public void onClick(View v) {
			Intent i = new Intent(getContext(), SignAgreementActivity.class);
			i.putExtra("com.renvevan.stock.extra.UNSIGN_AGREEMENT", agreement);
			i.putExtra("com.renvevan.stock.extra.TYPE", 1);
			getContext().startActivity(i);
        }
	};

	private List<NamedItem> agreements = new ArrayList<NamedItem>();
	private int checkedCount;
	private LinearLayout container;
	private TextView confirmButton;
	private OnAgreementSignedListener signedListener;

	private Handler handler = new Handler();

	public AgreementSignContainer(Context context) {
		this(context, null);
	}

	public AgreementSignContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * The button state is not recomputed here, so it only reflects the new total on the next check
	 * change.
	 */
	public void addAgreement(NamedItem agreement) {
		agreements.add(agreement);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated against this view for layout params, but not attached to it. The checkbox is
		// added to the inner container instead.
		CCheckBox checkbox = (CCheckBox) inflater.inflate(R.layout.multi_agreement_dialog_item, this, false);
		AgreementItemHolder holder = new AgreementItemHolder(agreement);
		checkbox.setLabel(agreement.name, holder);
		checkbox.setCheckListener(holder);
		container.addView(checkbox);
	}

	private void initViews(Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.multi_agreement_dialog, this);
		container = (LinearLayout) contentView.findViewById(R.id.container);
		confirmButton = (TextView) contentView.findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Repeats the all-checked test, so a click while some boxes are unchecked sends nothing.
		if (checkedCount == agreements.size()) {
			SignRes.SignReq req = new SignRes.SignReq();
			List<String> ids = new ArrayList<String>();
			for (NamedItem item : agreements) {
				ids.add(item.id);
			}
			// All ids go in a single request as one comma-separated string, e.g. ids a, b, c
			// become "a,b,c".
			req.id = ResUtil.join(",", ids);
			// No result handler is passed, so the outcome of the request is not seen here.
			SignRes.requestSign(req, null);
			confirmButton.setTextColor(ResUtil.getColor(R.color.text_color_info));
			// Disabling blocks a second request until a box is unchecked and checked again, which
			// re-enables the button through updateConfirmButton.
			confirmButton.setEnabled(false);
			if (signedListener != null) {
				// 不等待服务器返回，延迟2000ms再回调该事件
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						signedListener.onAgreementSigned();

					}
				}, 2000L);
			}
		}
	}

	public void setOnAgreementSignedListener(OnAgreementSignedListener listener) {
		signedListener = listener;
	}

	private void updateConfirmButton() {
		// Enabled only when the count equals the list size. The same test guards the click.
		if (checkedCount == agreements.size()) {
			confirmButton.setTextColor(ResUtil.getColor(R.color.text_color_dialog_btn));
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setTextColor(ResUtil.getColor(R.color.text_color_info));
			confirmButton.setEnabled(false);
		}
	}

}
