// Stand-in for the MenuDrawer library (net.simonvt.widget), written for this project from the app's
// callers; it is not that library.
package net.simonvt.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A sliding menu drawer wrapped around an activity's window. The drawer holds a menu container and
 * a content container; the window's former root goes into the content container, so later
 * Activity.setContentView calls still land in android.R.id.content inside the drawer, and a second
 * drawer attached to the same window wraps the first one. Opening shows the menu and shifts the
 * content aside. State changes are made at once, without animation timing.
 */
public class MenuDrawer extends ViewGroup {

	public static final int STATE_CLOSED = 0;
	public static final int STATE_CLOSING = 1;
	public static final int STATE_DRAGGING = 2;
	public static final int STATE_OPENING = 4;
	public static final int STATE_OPEN = 8;

	public static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_BEZEL = 1;
	public static final int TOUCH_MODE_FULLSCREEN = 2;

	/** Share of the drawer's width the open menu takes. */
	private static final float MENU_WIDTH_RATIO = 0.8f;
	/** Width of the edge strip a drag must start in with TOUCH_MODE_BEZEL while closed. */
	private static final int BEZEL_DP = 24;

	public enum Type {
		BEHIND
	}

	public interface OnDrawerStateChangeListener {
		void onDrawerStateChange(int oldState, int newState);

		void onDrawerSlide(float openRatio, int offsetPixels);
	}

	private final Activity activity;
	private final Position position;
	private final FrameLayout menuContainer;
	private final FrameLayout contentContainer;
	private final int touchSlop;
	private final int bezelSize;

	private OnDrawerStateChangeListener listener;
	private int state = STATE_CLOSED;
	private int touchMode = TOUCH_MODE_BEZEL;
	private int slideDrawable;
	private int menuSize;
	private float openRatio;

	private boolean tracking;
	private boolean dragging;
	private float downX, downY;
	private float startRatio;

	public static MenuDrawer attach(Activity activity, Type type, Position position) {
		MenuDrawer drawer = new MenuDrawer(activity, position);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			View root = decor.getChildAt(i);
			if (root.findViewById(android.R.id.content) != null) {
				decor.removeViewAt(i);
				drawer.contentContainer.addView(root, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				decor.addView(drawer, i, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				break;
			}
		}
		return drawer;
	}

	private MenuDrawer(Activity activity, Position position) {
		super(activity);
		this.activity = activity;
		this.position = position;
		menuContainer = new FrameLayout(activity);
		menuContainer.setVisibility(View.INVISIBLE);
		contentContainer = new FrameLayout(activity);
		addView(menuContainer);
		addView(contentContainer);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		bezelSize = (int) (BEZEL_DP * activity.getResources().getDisplayMetrics().density);
	}

	public void setContentView(int layoutResId) {
		activity.setContentView(layoutResId);
	}

	public void setMenuView(int layoutResId) {
		menuContainer.removeAllViews();
		LayoutInflater.from(activity).inflate(layoutResId, menuContainer, true);
	}

	public void setTouchMode(int mode) {
		touchMode = mode;
	}

	/**
	 * The stand-in has no action bar indicator, so the drawable is only kept.
	 */
	public void setSlideDrawable(int drawableResId) {
		slideDrawable = drawableResId;
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		this.listener = listener;
	}

	public int getDrawerState() {
		return state;
	}

	public void closeMenu() {
		close(true);
	}

	public void toggleMenu(boolean animate) {
		if (state == STATE_OPEN || state == STATE_OPENING)
			close(animate);
		else
			open(animate);
	}

	private void open(boolean animate) {
		if (animate)
			setState(STATE_OPENING);
		setRatio(1f);
		setState(STATE_OPEN);
	}

	private void close(boolean animate) {
		if (state == STATE_CLOSED)
			return;
		if (animate)
			setState(STATE_CLOSING);
		setRatio(0f);
		setState(STATE_CLOSED);
	}

	private void setState(int newState) {
		if (newState == state)
			return;
		int oldState = state;
		state = newState;
		if (listener != null)
			listener.onDrawerStateChange(oldState, newState);
	}

	private void setRatio(float ratio) {
		openRatio = ratio;
		int offset = applyOffset();
		if (listener != null)
			listener.onDrawerSlide(ratio, offset);
	}

	/** Shifts the content by the open ratio; START moves it right, RIGHT moves it left. */
	private int applyOffset() {
		int offset = Math.round(openRatio * menuSize);
		if (position == Position.RIGHT)
			offset = -offset;
		contentContainer.setTranslationX(offset);
		menuContainer.setVisibility(openRatio > 0f ? View.VISIBLE : View.INVISIBLE);
		return offset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		menuSize = (int) (width * MENU_WIDTH_RATIO);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		contentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
		menuContainer.measure(MeasureSpec.makeMeasureSpec(menuSize, MeasureSpec.EXACTLY), exactHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		contentContainer.layout(0, 0, width, height);
		if (position == Position.RIGHT)
			menuContainer.layout(width - menuSize, 0, width, height);
		else
			menuContainer.layout(0, 0, menuSize, height);
		applyOffset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTracking(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkDragStart(ev);
		default:
			tracking = false;
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTracking(ev);
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (checkDragStart(ev)) {
				float sign = position == Position.RIGHT ? -1f : 1f;
				float ratio = startRatio + (ev.getX() - downX) * sign / Math.max(menuSize, 1);
				setRatio(Math.max(0f, Math.min(1f, ratio)));
			}
			return tracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// Settles on the nearer end.
				if (openRatio >= 0.5f) {
					setRatio(1f);
					setState(STATE_OPEN);
				} else {
					setRatio(0f);
					setState(STATE_CLOSED);
				}
			}
			dragging = false;
			tracking = false;
			return true;
		}
		return tracking;
	}

	private void startTracking(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		startRatio = openRatio;
		dragging = false;
		if (touchMode == TOUCH_MODE_NONE)
			tracking = false;
		else if (touchMode == TOUCH_MODE_BEZEL && openRatio == 0f)
			tracking = position == Position.RIGHT ? downX >= getWidth() - bezelSize : downX <= bezelSize;
		else
			tracking = true;
	}

	/**
	 * A drag starts on a mainly horizontal move past the touch slop, towards opening while the
	 * menu is not fully open or towards closing while it is not closed.
	 */
	private boolean checkDragStart(MotionEvent ev) {
		if (dragging)
			return true;
		if (!tracking)
			return false;
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy))
			return false;
		float towardsOpen = position == Position.RIGHT ? -dx : dx;
		if ((towardsOpen > 0 && openRatio < 1f) || (towardsOpen < 0 && openRatio > 0f)) {
			dragging = true;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			setState(STATE_DRAGGING);
			return true;
		}
		return false;
	}
}
