/*
 * Shows three swipeable instruction images with a slider indicator that follows the selected page;
 * only the last page reacts to a click. When the origin value is 2, which is also the default if
 * the extra is missing, that click records the current version name and moves on to
 * ProductActivity. If a user id above zero is signed in and the lock is enabled, it first goes
 * through LockPatternActivity in unlock mode. The unlock result returns under request code 1.
 */
package com.renvevan.stock.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.ui.CSliderView;

import unnamed.NoOpPageListener;
import unnamed.ViewArrayPagerAdapter;

public class LoadingUPdateActivity extends SuperActivity implements View.OnClickListener {

	private CSliderView sliderView;

	private int fromActivity;

	private int[] instructionImages = new int[] {
	R.drawable.instruction1,
			R.drawable.instruction2,
			R.drawable.instruction3 };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onClick uses for the unlock screen. RESULT_OK marks the
		// session logged in and opens ProductActivity; any other result only closes this screen.
		if (1 == requestCode) {
			if (RESULT_OK == resultCode) {
				userSession.setLoggedIn(true);
				Intent intent = new Intent(this, ProductActivity.class);
				intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
				startActivity(intent);
			}
			finish();
		}
	}

	// Click on the last instruction page: continue, through the lock pattern if one is enabled
	@Override
	public void onClick(View view) {
		// Any other origin value makes the click do nothing.
		if (fromActivity == 2) {
			appStore.setLastInstructedVersion(App.getInstance().getVersionName());
			Intent intent = new Intent();
			if (userSession.getUid() > 0 && userSession.getLockPrefs().isLockEnabled()) {
				intent.setClass(this, LockPatternActivity.class);
				intent.putExtra("com.renvevan.stock.extra.TYPE", LockPatternActivity.TYPE_UNLOCK);
				startActivityForResult(intent, 1);
			} else {
				intent.setClass(this, ProductActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_update);
		// A missing extra defaults to 2, which enables the click path in onClick.
		fromActivity = getIntent().getIntExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Keeps the slider indicator in step with the page the user swipes to.
		pager.setOnPageChangeListener(new PageSelectedListener());
		sliderView = (CSliderView) findViewById(R.id.slider_view);

		View[] views = new View[instructionImages.length];
		for (int i = 0; i < instructionImages.length; i++) {
			View v = new View(this);
			v.setBackgroundResource(instructionImages[i]);
			// Only the last page gets the click listener, so continuing requires reaching the
			// final image.
			if (i == instructionImages.length - 1) {
				v.setOnClickListener(this);
			}
			views[i] = v;
		}
		pager.setAdapter(new ViewArrayPagerAdapter(views));
	}

	class PageSelectedListener extends NoOpPageListener {
		private PageSelectedListener() {}

		@Override
		public void onPageSelected(int position) {
			sliderView.setSelect(position);
		}
	}
}
