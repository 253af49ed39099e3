/*
 * Runs the user guide as a ViewPager fed by TestFragmentAdapter with a circle indicator, using
 * static arrays of title, description and image ids. Leaving the guide, either by scrolling while
 * on the last page or by tapping skip, clears the first-time flag in PreferenceData and finishes
 * the activity. ImageIds is rebuilt from the userguide_images resource array on every onCreate.
 */
package com.quadeto.malproff.userguide;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quadeto.malproff.R;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.log.Logger;

public class UserGuideActivity extends BaseActivity {
	protected static int[] ImageIds;
	/**
	 * titleIds has seven entries ending in 0, while descIds has six. TestFragment reads a
	 * description only when its title id is non-zero.
	 */
	protected static final int[] titleIds = new int[] { R.string.welcome_title, R.string.userguidepage2header, R.string.userguidepage3header, R.string.userguidepage4header, R.string.userguidepage5header, R.string.userguidepage6header, 0 };

	protected static final int[] descIds = new int[] { R.string.welcome_text, R.string.userguidepage2, R.string.userguidepage3, R.string.userguidepage4, R.string.userguidepage5, R.string.userguidepage6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_circles);
		TypedArray imgs = getResources().obtainTypedArray(R.array.userguide_images);
		ImageIds = new int[imgs.length()];
		// The loop starts at 1, so the first entry of the resource array is ignored and page 0
		// gets image id 0, which TestFragment hides.
		ImageIds[0] = 0;
		for (int i = 1; i < ImageIds.length; i++) {
			ImageIds[i] = imgs.getResourceId(i, 0);
		}
		Logger.info("malproffImage id lenght "+ImageIds.length);
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// The indicator receives the pager's events and forwards them here.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			private int currentPage;

			public void onPageScrollStateChanged(int state) {}

			public void onPageSelected(int position) {
				currentPage = position;
			}

			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				 int pageCount = mAdapter.getCount();
				 Logger.info("malproffpage count 1 "+(pageCount) );
		         // currentPage starts at 0 and is updated on selection, and any scroll event while
		         // on the last page ends the guide. For example, with 7 pages, the first scroll
		         // after page 6 is selected finishes the activity.
		         if ( currentPage == (pageCount-1) ) {
		        	 Logger.info("malproffpage count finish");
		        	 PreferenceData.setFirstTimeAccess(UserGuideActivity.this, false);
		        	 UserGuideActivity.this.finish();
		         }
			}
		});

		
		View tvSkip = findViewById(R.id.tvSkip);
		tvSkip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PreferenceData.setFirstTimeAccess(UserGuideActivity.this, false);
				UserGuideActivity.this.finish();
			}
		});
	}
}
