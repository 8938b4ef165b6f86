package com.web.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that is pulled down at its top to refresh. The "Pull to refresh" / "Release to
 * refresh" / "Loading..." strip is drawn above the rows, which are drawn shifted down by its
 * height; it is not a header view, so adapter positions, headers and footers added by the
 * callers, item clicks and scroll listeners are those of a plain ListView.
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshableListView listView);
	}

	private OnRefreshListener onRefreshListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Height of the strip while refreshing; a pull this far (after resistance) triggers it. */
	private final int stripHeight;
	/** A smaller move is a tap's jitter, not a pull. */
	private final int touchSlop;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float startY;
	private int pull = 0;

	public RefreshableListView(Context context) {
		this(context, null);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		stripHeight = (int) (50 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextSize(15 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void completeRefreshing() {
		refreshing = false;
		pull = 0;
		invalidate();
	}

	/** The first row is shown whole at the top (an empty list counts as at the top). */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private int shift() {
		return refreshing ? stripHeight : pull;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While refreshing the rows are drawn lower by the strip's height: touches follow them.
		int shift = refreshing ? stripHeight : 0;
		ev.offsetLocation(0, -shift);
		boolean handled = super.dispatchTouchEvent(ev);
		ev.offsetLocation(0, shift);
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A row's child may take the down event; the pull is measured from it all the same.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing)
			return super.onTouchEvent(ev);
		// The down event was seen by onInterceptTouchEvent, which every down passes through.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, so the strip follows with some resistance.
			int distance = (int) (ev.getY() - startY) / 2;
			if (!pulling && ev.getY() - startY > touchSlop && atTop()) {
				pulling = true;
				// The list stops tracking this gesture, so releasing it clicks no row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (pulling) {
				pull = Math.max(distance, 0);
				invalidate();
				return true;
			}
			if (!atTop())
				startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				// Released while the strip says "Release to refresh".
				boolean release = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
						&& pull >= stripHeight;
				pull = 0;
				invalidate();
				if (release && onRefreshListener != null) {
					refreshing = true;
					onRefreshListener.onRefresh(this);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int shift = shift();
		if (shift <= 0) {
			super.dispatchDraw(canvas);
			return;
		}
		String text = refreshing ? "Loading..."
				: pull >= stripHeight ? "Release to refresh" : "Pull to refresh";
		paint.setColor(Color.rgb(0xE9, 0xE9, 0xE9));
		canvas.drawRect(0, 0, getWidth(), shift, paint);
		paint.setColor(Color.DKGRAY);
		canvas.drawText(text, getWidth() / 2f,
				shift - (stripHeight - paint.getTextSize()) / 2, paint);
		canvas.save();
		canvas.translate(0, shift);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
