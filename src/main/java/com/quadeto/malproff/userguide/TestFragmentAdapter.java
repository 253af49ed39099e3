package com.quadeto.malproff.userguide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One guide page per title in UserGuideActivity.titleIds. A description or image missing for a
 * page, because its array is shorter, is 0.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return TestFragment.newInstance(idAt(UserGuideActivity.titleIds, position),
				idAt(UserGuideActivity.ImageIds, position), idAt(UserGuideActivity.descIds, position));
	}

	@Override
	public int getCount() {
		return UserGuideActivity.titleIds.length;
	}

	@Override
	public int getIconResId(int index) {
		return idAt(UserGuideActivity.ImageIds, index);
	}

	private static int idAt(int[] ids, int index) {
		return index < ids.length ? ids[index] : 0;
	}
}
