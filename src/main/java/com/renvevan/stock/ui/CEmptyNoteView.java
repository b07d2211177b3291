/*
 * An empty-state view showing a description and an optional action button. When refresh is
 * enabled, it also offers pull-to-refresh. onTouchEvent records where a touch starts and passes
 * moves and releases to handleTouchAction, which steps a state machine: 3 rest, 1 pulling, 0 ready
 * to release, 2 refreshing. updateHeaderView redraws the arrow, spinner and tip for the current
 * state. Releasing in state 0 calls the refresh listener, and state 2 lasts until reset is called;
 * without a listener, the view resets at once.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevan.stock.R;

import unnamed.ResUtil;
import unnamed.StyleAttrs;

public class CEmptyNoteView extends LinearLayout implements View.OnClickListener {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	private View contentView;
	private Animation reverseAnim;
	private Animation rotateAnim;
	private TextView btnTextView;
	private View headContainer;
	private ProgressBar progressBar;
	private ImageView arrowImageView;
	private TextView srcTextView;
	private TextView tipsTextView;
	private boolean refreshEnable = false;
	private boolean needRotate;
	private int startY;
	private boolean isTouching;
	private OnClickListener clickListener;
	private OnRefreshListener onRefreshListener;
	// 0: 松开刷新, 1: 下拉刷新, 2: 刷新中, 3: 初始状态
	private int state = 3;
	private int pullThreshold;

	public CEmptyNoteView(Context context) {
		this(context, null);
	}

	public CEmptyNoteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CEmptyNoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleAttrs.Attr.CEmptyNoteView);
		// Index 0 is the description and index 1 the button text. An attribute that is not set
		// yields null, which hides the button and leaves the layout's description text in place.
		String srcText = typedArray.getString(0);
		String btnText = typedArray.getString(1);
		typedArray.recycle();
		View view = inflate(context, R.layout.empty_note_view, this);

		contentView = view.findViewById(R.id.container_content);

		srcTextView = (TextView) view.findViewById(R.id.tv_none_des);
		btnTextView = (TextView) view.findViewById(R.id.tv_next_step);
		headContainer = view.findViewById(R.id.container_head);
		arrowImageView = (ImageView) headContainer.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headContainer.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headContainer.findViewById(R.id.head_tipsTextView);
		setSrcText(srcText);
		setBtnText(btnText);

		rotateAnim = AnimationUtils.loadAnimation(context, R.anim.listview_rotate);
		reverseAnim = AnimationUtils.loadAnimation(context, R.anim.listview_reverse);

		// Pull distance in pixels. Drag is divided by 3, so the finger must travel three times
		// this value to reach state 0.
		pullThreshold = ResUtil.getDimensionPx(R.dimen.margin_xhdpi_50);
	}

	private void handleTouchAction(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			int y = (int) event.getY();
			if (state != 2 && isTouching) {
				// The checks run in sequence, so one large first move can go from 3 to 1 and on to
				// 0 within the same event.
				if (state == 3 && y - startY > 0) {
					state = 1;
					updateHeaderView();
				}
				if (state == 1) {
					// Integer division of the drag. With threshold 100 and startY 200: y=500 gives
					// 300/3=100, so state 0; y=450 gives 83, so back to 1; y=190 gives -10, so
					// rest.
					if ((y - startY) / 3 >= pullThreshold) {
						state = 0;
						needRotate = true;
						updateHeaderView();
					} else if ((y - startY) <= 0) {
						state = 3;
						updateHeaderView();
					}
				}

				if (state == 0) {
					if ((y - startY) / 3 < pullThreshold && y - startY > 0) {
						state = 1;
						updateHeaderView();
					} else if ((y - startY) <= 0) {
						state = 3;
						updateHeaderView();
					}
				}
				if (state == 0 || state == 1) {
					headContainer.setVisibility(View.VISIBLE);
					// The content moves down by the damped drag, while the header sits
					// pullThreshold above that. At the threshold, the header's offset reaches 0.
					int translationY = (y - startY) / 3;
					headContainer.setTranslationY(translationY - pullThreshold);
					contentView.setTranslationY(translationY);

				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			// State 1 is tested before state 0, so a drop from 1 to 3 does not also trigger a
			// refresh. Releasing in state 2 or 3 changes nothing.
			if (state == 1) {
				state = 3;
				updateHeaderView();
			}
			if (state == 0) {
				state = 2;
				updateHeaderView();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				} else {
					reset();
				}
			}
			break;
		}
	}

	private void updateHeaderView() {
		switch (state) {
		case 0:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			// Flips the arrow. needRotate was set by the caller, so returning to state 1 plays the
			// reverse flip.
			arrowImageView.startAnimation(rotateAnim);

			tipsTextView.setText(getResources().getString(R.string.loosen_refresh));

			break;
		case 1:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);

			tipsTextView.setText(getResources().getString(R.string.drop_down_refresh));

			// The reverse flip plays only after the pull has passed state 0. onTouchEvent clears
			// the flag on release.
			if (needRotate) {
				needRotate = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnim);
			}
			break;
		case 2:
			// Translations are zeroed so the header and content rest at their layout positions
			// while the spinner shows.
			headContainer.setTranslationY(0);
			contentView.setTranslationY(0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);

			tipsTextView.setText(getResources().getString(R.string.refreshing));

			break;
		case 3:
			// Back at rest, the content drops any translation left by the drag.
			contentView.setTranslationY(0);
			headContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.list_arrow);
			tipsTextView.setText(getResources().getString(R.string.drop_down_refresh));
			break;
		}
	}

	/**
	 * Returns the view to rest. The refresh listener's owner calls this when its refresh finishes,
	 * since nothing else leaves state 2.
	 */
	public void reset() {
		state = 3;
		updateHeaderView();
	}

	@Override
	public void onClick(View view) {

		if (this.clickListener != null) {
			this.clickListener.onClick(view);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A start point is also taken on the first move, so a gesture whose DOWN never reached
			// this method still has one.
			if (!isTouching) {
				this.startY = ((int) event.getY());
				this.isTouching = true;
			}
			if (refreshEnable) {
				handleTouchAction(event);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (!isTouching) {
				this.startY = ((int) event.getY());
				this.isTouching = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (refreshEnable) {
				handleTouchAction(event);
			}
			this.isTouching = false;
			// Touch tracking ends on release, so the next gesture records a fresh startY.
			this.needRotate = false;
			break;
		}

		super.onTouchEvent(event);
		// Always consumes the event, so this view keeps receiving the gesture's moves and the
		// final release.
		return true;
	}

	public void setBtnText(String btnText) {

		// Null hides the button; otherwise the button forwards taps to the listener given to
		// setOnClickListener.
		if (btnText != null) {
			btnTextView.setText(btnText);
			btnTextView.setOnClickListener(this);
			btnTextView.setVisibility(View.VISIBLE);
		} else {
			btnTextView.setVisibility(View.GONE);
		}

	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		onRefreshListener = refreshListener;
	}

	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setSrcText(String src) {
		// Null keeps whatever text the description already shows.
		if (src != null) {
			srcTextView.setText(src);
		}
	}

}
