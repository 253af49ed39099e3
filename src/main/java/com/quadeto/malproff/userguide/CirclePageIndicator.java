/*
 * Draws page dots for a ViewPager. setViewPager makes this view the pager's page listener.
 * Selections update mCurrentPage and redraw the row, and every page event is also passed on to
 * mListener. getCount drives both measuring and drawing. With no pager or adapter it is 0, so the
 * view draws nothing and measures one pixel plus padding wide and one circle tall.
 */
package com.quadeto.malproff.userguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of the bound ViewPager, with the current page's circle filled.
 * Page events are passed on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	/**
	 * This is the outside listener, kept separately because setViewPager puts this view in the
	 * pager's listener slot.
	 */
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final float mRadius;
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4dp. For example, density 2 gives 8px, with a stroke one third of that,
		// about 2.67px.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(Color.GRAY);
		mPaintStroke.setStrokeWidth(mRadius / 3);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.DKGRAY);
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centres are three radii apart, which leaves a gap of one radius between circles. For
		// example, width 200, 3 pages and radius 8 give step 24, and the first centre at (200 -
		// 2*24)/2 = 76.
		float step = mRadius * 3;
		float left = (getWidth() - (count - 1) * step) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			if (i == mCurrentPage) {
				canvas.drawCircle(cx, cy, mRadius, mPaintFill);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Each circle takes its diameter and each gap takes one radius. With radius 8 and 3 pages
		// that is 48 + 16 = 64, plus padding, plus 1 so the int cast does not cut the row short.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(count - 1, 0) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth() + 1);
		// resolveSize lets an exact or at-most size from the parent override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces the pager's earlier listener, so outside code has to register through
		// setOnPageChangeListener to keep receiving events.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must have been called first, because mViewPager is null until then.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The page count may have changed, so the size is measured again and the row is redrawn.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
