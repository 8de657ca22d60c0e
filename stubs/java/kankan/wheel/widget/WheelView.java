// Stand-in for the kankan android-wheel widget (not served by any registry): a vertical picker wheel drawing the adapter's item views around the current item; dragging moves the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Drawable centerDrawable;
	private boolean drawShadows = true;
	private int[] shadowColors = new int[] { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };

	// 当前项上下各 visibleItems/2+1 项的视图，竖排在一个不挂到窗口上的 LinearLayout 里
	private final LinearLayout itemsLayout;
	private int firstItem;
	private boolean itemsDirty = true;

	// 拖动中当前项偏离中心的距离，向下为正
	private int scrollingOffset;
	private float lastTouchY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidateWheel();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 超出范围的 index 取最近的一端；变化时通知监听 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped here, unlike the kankan wheel, which leaves a
		// non-cyclic wheel unchanged for them.
		index = Math.min(Math.max(index, 0), viewAdapter.getItemsCount() - 1);
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidateWheel();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateWheel();
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** 盖在中心项上的图（选中框） */
	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	/** 上下阴影的渐变色：外缘、中间、内缘 */
	public void setShadowColor(int start, int middle, int end) {
		shadowColors = new int[] { start, middle, end };
		invalidate();
	}

	private void invalidateWheel() {
		itemsDirty = true;
		invalidate();
	}

	private boolean hasItems() {
		return viewAdapter != null && viewAdapter.getItemsCount() > 0;
	}

	private void buildItems(int width) {
		if (itemsDirty) {
			itemsLayout.removeAllViews();
			int half = visibleItems / 2 + 1;
			firstItem = currentItem - half;
			for (int i = firstItem; i <= currentItem + half; i++) {
				View view = i >= 0 && i < viewAdapter.getItemsCount()
						? viewAdapter.getItem(i, null, itemsLayout) : viewAdapter.getEmptyItem(null, itemsLayout);
				itemsLayout.addView(view != null ? view : new View(getContext()),
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			itemsDirty = false;
		}
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	/** 以中心项的视图高度为行高 */
	private int getItemHeight() {
		View center = itemsLayout.getChildAt(currentItem - firstItem);
		if (center != null && center.getHeight() > 0) {
			return center.getHeight();
		}
		return Math.max(1, getHeight() / visibleItems);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (hasItems()) {
			buildItems(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : 0);
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
				width = resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec);
			}
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int center = getHeight() / 2;
		if (hasItems()) {
			buildItems(getWidth());
			int itemHeight = getItemHeight();
			int top = itemsLayout.getChildAt(currentItem - firstItem).getTop();
			canvas.save();
			canvas.translate(0, center - itemHeight / 2 - top + scrollingOffset);
			itemsLayout.draw(canvas);
			canvas.restore();
			if (centerDrawable != null) {
				centerDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
				centerDrawable.draw(canvas);
			}
		}
		if (drawShadows) {
			int shadowHeight = getHeight() / 3;
			GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
			topShadow.setBounds(0, 0, getWidth(), shadowHeight);
			topShadow.draw(canvas);
			GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
			bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !hasItems()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			doScroll((int) (event.getY() - lastTouchY));
			lastTouchY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后停在最近的一项上
			scrollingOffset = 0;
			invalidate();
			return true;
		}
		return false;
	}

	/** 向下拖 delta 像素；拖过半行就换到上（下）一项 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int offset = scrollingOffset + delta;
		int count = Math.round((float) offset / itemHeight);
		int pos = Math.min(Math.max(currentItem - count, 0), viewAdapter.getItemsCount() - 1);
		offset -= (currentItem - pos) * itemHeight;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		// 两端不再往外拖
		if (pos == 0 && offset > 0 || pos == viewAdapter.getItemsCount() - 1 && offset < 0) {
			offset = 0;
		}
		scrollingOffset = offset;
		invalidate();
	}
}
