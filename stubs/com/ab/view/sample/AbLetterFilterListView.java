package com.ab.view.sample;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * Small working replacement of AndBase's AbLetterFilterListView: a FrameLayout whose first child (from XML)
 * is a ListView; it adds a letter bar at its right edge, and touching a letter jumps the list to that
 * section through the list adapter's SectionIndexer.
 */
public class AbLetterFilterListView extends FrameLayout {

	/** Letters shown when the adapter gives no sections; their section is the letter's char code. */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };

	private ListView mListView;

	public AbLetterFilterListView(Context context) {
		super(context);
	}

	public AbLetterFilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mListView = (ListView) getChildAt(0);
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				24, getResources().getDisplayMetrics());
		addView(new LetterBar(getContext()), new FrameLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	/** The adapter's sections when it has some, else A–Z and #. */
	private Object[] getLetters() {
		SectionIndexer indexer = getIndexer();
		Object[] sections = indexer == null ? null : indexer.getSections();
		return sections != null && sections.length > 0 ? sections : LETTERS;
	}

	/** Scrolls the list to the first row of the letter at this index of the bar. */
	private void jumpTo(int index) {
		SectionIndexer indexer = getIndexer();
		if (indexer == null) {
			return;
		}
		Object[] letters = getLetters();
		int section = letters == LETTERS ? LETTERS[index].charAt(0) : index;
		int position = indexer.getPositionForSection(section);
		if (position >= 0) {
			mListView.setSelection(position + mListView.getHeaderViewsCount());
		}
	}

	/** The letter bar: one letter a row, evenly spread over its height. */
	private class LetterBar extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		LetterBar(Context context) {
			super(context);
			paint.setColor(Color.DKGRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					12, getResources().getDisplayMetrics()));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Object[] letters = getLetters();
			float rowHeight = (float) getHeight() / letters.length;
			for (int i = 0; i < letters.length; i++) {
				String text = String.valueOf(letters[i]);
				canvas.drawText(text.isEmpty() ? text : text.substring(0, 1),
						getWidth() / 2f, rowHeight * (i + 1) - rowHeight / 4, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int count = getLetters().length;
			int index = (int) (event.getY() / getHeight() * count);
			index = Math.max(0, Math.min(count - 1, index));
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setBackgroundColor(0x33000000);
				jumpTo(index);
				return true;
			case MotionEvent.ACTION_MOVE:
				jumpTo(index);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundColor(Color.TRANSPARENT);
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
}
