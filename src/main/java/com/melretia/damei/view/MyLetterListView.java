/*
 * A vertical bar of index letters that the user touches or drags along to jump within a list. Each
 * letter owns an equal band of the view's height. onTouchEvent turns the touch height into a band
 * index, highlights that letter and reports it to the listener. Lifting or cancelling the touch
 * clears the highlight and calls onTouchingLetterEnd.
 */
package com.melretia.damei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引
 */
public class MyLetterListView extends View {

	// The same keys CommonUtils.chineseToPinYin gives a city name.
	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter, or -1 while no finger is down.
	 */
	private int choose = -1;
	/**
	 * True while pressed, so onDraw paints a translucent backdrop behind the letters.
	 */
	private boolean showBkg = false;
	private Paint paint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(0x40000000);
		}
		// Each letter gets an equal band: 27 letters on a 540-pixel view give bands 20 pixels
		// tall.
		float singleHeight = (float) getHeight() / letters.length;
		paint.setAntiAlias(true);
		// Text fills 80% of a band but stops at 12sp, so a tall bar doesn't draw huge letters.
		paint.setTextSize(Math.min(singleHeight * 0.8f,
				12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? 0xff3cb1c3 : 0xff666666);
			float xPos = getWidth() / 2f - paint.measureText(letters[i]) / 2f;
			// The baseline sits half of band height plus text size below the band's top, roughly
			// centring the glyph: for a band of 20 and text of 16 at i = 0, y = (20 + 16) / 2 =
			// 18.
			float yPos = singleHeight * i + (singleHeight + paint.getTextSize()) / 2f;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float y = event.getY();
		// Maps touch height to a band with the same maths as drawing: y = 250 on a 540-pixel view
		// gives 250 / 540 * 27 = 12.5, cast to 12, the letter M.
		final int c = (int) (y / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// falls through: a press reports its letter as a move does
		case MotionEvent.ACTION_MOVE:
			// An index outside 0 to 26, from dragging past either end, is ignored. The listener is
			// called only when the band changes, so dragging within one letter reports it once.
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(
							letters[c], y, event.getX());
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterEnd();
			}
			invalidate();
			break;
		default:
			break;
		}
		// Always consumes the event, so the bar keeps getting MOVE and UP for the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		/**
		 * y and x are the touch position within this view.
		 */
		void onTouchingLetterChanged(String s, float y, float x);

		void onTouchingLetterEnd();
	}
}
