/*
 * Abstract FragmentActivity base that holds the pager, its fragment adapter and its page indicator
 * for subclasses to wire up.
 */
package com.quadeto.malproff.userguide;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.util.Random;

public abstract class BaseActivity extends FragmentActivity {
	private static final Random RANDOM = new Random();

	TestFragmentAdapter mAdapter;

	ViewPager mPager;

	PageIndicator mIndicator;
}
