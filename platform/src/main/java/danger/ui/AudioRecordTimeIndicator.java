/*
 * Draws an elapsed time as HH:MM:SS from digit bitmaps in the system resources. setTime splits
 * milliseconds into six digits and invalidates; paint places them left to right with fixed
 * advances for digits and colons.
 */
package danger.ui;

import danger.app.ResourceDatabase;

/** Draws a time string HH:MM:SS
  * based on the integer property set to the view
  * @see #setTime
  */
public class AudioRecordTimeIndicator extends View {
	/**
	 * Index of the colon bitmap in the Numbers array, after the ten digit bitmaps that
	 * bitmapForInteger uses.
	 */
	private static final int COLON_INDEX = 10;
	private Bitmap[] mChar;
	private static final int kDigitWidth = 12;
	private static final int kColonWidth = 10;
	private int mHour0, mHour1, mMinute0, mMinute1, mSecond0, mSecond1;

	public void onDecoded() {
		ResourceDatabase db = ResourceDatabase.getSystemResources();
		mChar = db.getBitmapArray(R.bitmaps.Numbers);
	}
	/**
	* @param milliseconds amount of time elapsed, in milliseconds.
	*/
	public final void setTime(int milliseconds) {
		int t = milliseconds / 1000;
		int s = t % 60;
		t = (t - s)/60;
		int m = t % 60;
		t = (t - m)/60;
		// Hours also wrap at 60, and only two digits are kept. For example, 3,725,000 ms gives
		// t=3725, s=5, m=2, h=1, shown as 01:02:05.
		int h = t % 60;
		mHour0 = h % 10;
		mHour1 = (h - mHour0)/10;
		mMinute0 = m % 10;
		mMinute1 = (m - mMinute0)/10;
		mSecond0 = s % 10;
		mSecond1 = (s - mSecond0)/10;
		invalidate();
	}

	public void paint(Pen pen) {
		Rect r = getBounds();
		int top = r.top + 4;
		int left = r.left;

		pen.drawBitmap(left, top, bitmapForInteger(mHour1));
		left += kDigitWidth;
		pen.drawBitmap(left, top, bitmapForInteger(mHour0));
		left += kDigitWidth;
		// Colons are drawn 2 pixels right of and below the digit row and advance 10 pixels instead
		// of 12.
		pen.drawBitmap(left+2, top+2, mChar[COLON_INDEX]);
		left += kColonWidth;
		pen.drawBitmap(left, top, bitmapForInteger(mMinute1));
		left += kDigitWidth;
		pen.drawBitmap(left, top, bitmapForInteger(mMinute0));
		left += kDigitWidth;
		pen.drawBitmap(left+2, top+2, mChar[COLON_INDEX]);
		left += kColonWidth;
		pen.drawBitmap(left, top, bitmapForInteger(mSecond1));
		left += kDigitWidth;
		pen.drawBitmap(left, top, bitmapForInteger(mSecond0));
	}

	private final Bitmap bitmapForInteger(int k) {
		return mChar[k%10];
	}

// constructor
	public AudioRecordTimeIndicator() {
		setWidth(96);
	}
}
