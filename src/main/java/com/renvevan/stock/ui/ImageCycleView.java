/*
 * Shows one ad in a single ImageView and cycles through the records. setData shows the first
 * record and, when there are two or more, posts the runnable, which moves to the next record and
 * posts itself again every CYCLE_MILLIS. The listener loads each image; a placeholder is set first
 * so the previous ad does not stay visible while the next one loads. Detaching stops the cycle,
 * and only another setData starts it again.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvevan.stock.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdListRes;

/** The ad banner: shows one ad at a time and moves on every few seconds; a click reports the ad. */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_MILLIS = 4000;

    public interface ImageCycleListener {
        void onItemClick(AdListRes.AdRecord data, int position, View imageView);

        void loadImage(String url, ImageView imageView);
    }

    private final ImageView imageView;
    private List<AdListRes.AdRecord> records = new ArrayList<AdListRes.AdRecord>();
    private ImageCycleListener listener;
    /**
     * Index of the record on screen; show keeps it below records.size().
     */
    private int position;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show(position + 1);
            // Posting itself again keeps the cycle going until removeCallbacks stops it.
            postDelayed(this, CYCLE_MILLIS);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setId(R.id.iv_cycle_image);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list, position stays 0, and this check stops a click from reading
                // a record that does not exist.
                if (listener != null && position < records.size()) {
                    listener.onItemClick(records.get(position), position, imageView);
                }
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<AdListRes.AdRecord> records, ImageCycleListener listener) {
        // Keeps the caller's list by reference; records must not be null.
        this.records = records;
        this.listener = listener;
        // Cancels any cycle already running; without this, a second setData would run two cycles
        // and change ads twice as often.
        removeCallbacks(next);
        show(0);
        if (records.size() > 1) {
            postDelayed(next, CYCLE_MILLIS);
        }
    }

    private void show(int index) {
        if (records.isEmpty()) {
            return;
        }
        // Wraps past the end, so with 3 records an index of 3 shows record 0.
        position = index % records.size();
        imageView.setImageResource(R.drawable.ad_placeholder);
        if (listener != null) {
            listener.loadImage(records.get(position).pic, imageView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(next);
    }
}
