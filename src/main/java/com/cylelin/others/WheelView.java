package com.cylelin.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 滚轮选择器：拖动、快速滑动后停在最近的一项，当前项改变时通知监听者
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	/** 拖动的像素偏移，正数表示向下 */
	private int scrollingOffset = 0;
	private int lastScrollY;
	private boolean touching;
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// Row height is 36dp: at density 2 that is 72 px, with 18dp text of 36 px.
		itemHeight = (int) (36 * density);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or snap in progress, so the finger takes over.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is old minus new position, so it is negated and dragging down gives a
				// positive offset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts at 0, and computeScroll passes only the change since
				// lastScrollY to doScroll.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter starts with no drag offset.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** 设为当前项；项改变时通知监听者 */
	public void setCurrentItem(int index) {
		// An index out of range or equal to the current one is ignored, so listeners hear only
		// real changes. With no adapter every index is out of range.
		if (index < 0 || index >= getCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void doScroll(int delta) {
		int count = getCount();
		// With no items there is nothing to scroll.
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Each full row of offset steps the item the other way. With currentItem 5, offset 80 and
		// itemHeight 36, pos is 5-2=3, clamped to 0..count-1.
		int pos = Math.max(0, Math.min(count - 1, currentItem - scrollingOffset / itemHeight));
		// Keeps the remainder: 80-(5-3)*36 = 8 px. Integer division truncates toward zero, so -80
		// gives pos 7 and -8 px.
		scrollingOffset -= (currentItem - pos) * itemHeight;
		// 两端不能再越过
		if (pos == 0 && scrollingOffset > 0 || pos == count - 1 && scrollingOffset < 0) {
			scrollingOffset = 0;
		}
		setCurrentItem(pos);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// touching stays true until UP or CANCEL, which stops computeScroll from snapping in the
		// middle of a drag.
		touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		gestureDetector.onTouchEvent(event);
		invalidate();
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			invalidate();
		} else if (!touching && scrollingOffset != 0) {
			// 停在最近的一项
			int delta = -scrollingOffset;
			// Snap to the nearer row. With itemHeight 36, offset 10 goes back to 0, while offset
			// 20 moves by 16 to 36, which doScroll turns into one item step.
			if (Math.abs(scrollingOffset) > itemHeight / 2) {
				delta += scrollingOffset > 0 ? itemHeight : -itemHeight;
			}
			// startScroll also begins at 0, so lastScrollY must restart at 0.
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, delta, 300);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the longest text length times the text size; one row height is added as
		// padding.
		int width = adapter == null ? 0 : (int) (adapter.getMaximumLength() * paint.getTextSize());
		setMeasuredDimension(resolveSize(width + itemHeight, widthMeasureSpec),
				resolveSize(visibleItems * itemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		paint.setColor(0xFFDDE8F5);
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		// Baseline shift that centres the text vertically on a row.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// One extra row is drawn on each side, so rows sliding in under the offset are already
		// painted.
		int half = visibleItems / 2 + 1;
		for (int i = Math.max(0, currentItem - half); i <= Math.min(getCount() - 1, currentItem + half); i++) {
			paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(i), getWidth() / 2,
					centerY + (i - currentItem) * itemHeight + scrollingOffset + baseline, paint);
		}
	}
}
