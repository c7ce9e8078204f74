/*
 * Draws a bar chart of four scored categories from one JSON object, and lets a tap near the
 * chart's baseline swap the legend strip for a note about the tapped category. Each onDraw
 * rebuilds the boxes and unit sizes from the current view size, then paints the background, the
 * bars (only once upData has supplied data) and the text, all with the shared inherited paint. The
 * width is split into 13 units and the chart height into 100 score units, and onTouchEvent maps
 * taps onto the same unit columns.
 */
package com.mirolin.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mirolin.android.R;

import org.json.JSONObject;

public class financeView extends NDFatherView {

	/**
	 * Stays null until upData runs, and while it is null draw_bar is skipped.
	 */
	private JSONObject mJsonDic = null;
	private Rect box;
	private Rect box1;
	private Rect box2;
	private int mSelected = 0;
	/**
	 * When true, draw_text shows the note for mSelected in place of the legend.
	 */
	private boolean mSwitch = false;
	private String[] textMsg = {
			"评价公司营业获利能力，综合评价毛利率、净利率、总资产收益率、净资产收益率等财务指标。",
			"评价公司偿还债务能力，综合评价流动比率、资产负债率、经营现金流负债比等财务指标。",
			"评价公司业绩增长能力，综合评价主营业务收入增长率，净利润增长率等财务指标。",
			"评价公司股价低估程度，综合评价市盈率、市净率、托宾Q等估值指标，得分越高越被低估。"
	};

	public financeView(Context context) {
		super(context);
	}

	public financeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		setRect();
		draw_back(canvas);
		if (mJsonDic != null) {
			draw_bar(canvas);
		}
		draw_text(canvas);
	}

	private void setRect() {
		mRight = getWidth();
		mBottom = getHeight();
		// Eight one-unit bars, a one-unit gap before each pair and one after the last make 13
		// units, so a view 260 wide gives bars 20 wide.
		mPixelWidth = mRight / 13.0f;
		box = new Rect(0, 0, mRight, mBottom);
		box1 = new Rect(0, 0, mRight, (int) pixel(80));
		box2 = new Rect(0, box1.bottom + (int) pixel(50), mRight,
				mBottom - (int) pixel(30));
		// A score of 100 stops pixel(10) below the top of box2, which leaves room for its value
		// label.
		mPixelHeight = (box2.height() - pixel(10)) / 100.0f;
	}

	protected void draw_back(Canvas canvas) {
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(box, mPaint);
		mPaint.setColor(getResources().getColor(R.color.NDBackground));
		canvas.drawRect(box1, mPaint);
		mPaint.setStrokeWidth(pixel(0.6f));
		mPaint.setColor(getResources().getColor(R.color.NDTableGray));
		mPaint.setStyle(Paint.Style.STROKE);
		mPath.moveTo(box1.left, box1.bottom);
		mPath.lineTo(box1.right, box1.bottom);
		mPath.moveTo(box2.left, box2.bottom + pixel(0.6f));
		mPath.lineTo(box2.right, box2.bottom + pixel(0.6f));
		canvas.drawPath(mPath, mPaint);
	}

	protected void draw_bar(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(pixel(18));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(getResources().getColor(R.color.NDWhite));
		canvas.drawText(mJsonDic.optString("GenreName"), box1.width() / 2, box1
				.height() / 1.8f, mPaint);

		// Stock score bars alternate with the industry average bars (gray)
		int[] colorArray = {0xff009fe0, DrawColor.sfGray,
				0xffffaa36, DrawColor.sfGray,
				0xff2fa72b, DrawColor.sfGray,
				0xff9664b4, DrawColor.sfGray };
		JSONObject jsonObj = mJsonDic.optJSONObject("DataItem");
		// Raw integers are divided by 1000, so 75000 becomes a score of 75.0, and a missing key
		// gives 0.
		float[] dataArray = { jsonObj.optInt("lPayoff") / 1000.0f,
				jsonObj.optInt("lGenrePayoff") / 1000.0f,
				jsonObj.optInt("lRepay") / 1000.0f,
				jsonObj.optInt("lGenreRepay") / 1000.0f,
				jsonObj.optInt("lPullulation") / 1000.0f,
				jsonObj.optInt("lGenrePullulation") / 1000.0f,
				jsonObj.optInt("lInvest") / 1000.0f,
				jsonObj.optInt("lGenreInvest") / 1000.0f};

		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(pixel(15));
		RectF rcRange = new RectF(0, 0, 0, box2.bottom);
		// Even i opens a pair after a one-unit gap and odd i sits flush against it, so with unit w
		// the bars span w–2w, 2w–3w, 4w–5w, 5w–6w and so on up to 11w–12w.
		for (int i = 0; i < 8; i++) {
			rcRange.left = rcRange.right;
			if (i % 2 == 0) {
				rcRange.left += mPixelWidth;
				rcRange.right += mPixelWidth * 2;
			} else {
				rcRange.right += mPixelWidth;
			}
			rcRange.top = box2.bottom - dataArray[i] * mPixelHeight;
			mPaint.setColor(colorArray[i]);
			canvas.drawRect(rcRange, mPaint);
			canvas.drawText(String.format("%.0f", dataArray[i]), rcRange.left
					+ pixel(1), rcRange.top - pixel(5), mPaint);
		}
	}

	private void draw_text(Canvas canvas) {
		String[] textArray = { "盈利能力", "偿债能力", "成长能力", "估值水平" };
		int[] colorArray = { 0xff009fe0, 0xffffaa36,
				0xff2fa72b, 0xff9664b4 };
		mPaint.setTextSize(pixel(14));
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Labels are centred at 2, 5, 8 and 11 units, the middle of each bar pair.
		float posX = mPixelWidth * 2.0f;
		float posY = box2.bottom + pixel(20);
		for (int i = 0; i < 4; i++) {
			mPaint.setColor(colorArray[i]);
			canvas.drawText(textArray[i], posX, posY, mPaint);
			posX += mPixelWidth * 3;
		}
		if (mSwitch) {
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(pixel(14));
			textPaint.setColor(colorArray[mSelected]);
			textPaint.setTextAlign(Paint.Align.LEFT);
			// The note wraps to the view width less pixel(10), and the canvas translate puts its
			// origin pixel(5) in and pixel(5) below the header strip.
			@SuppressWarnings("deprecation")
			StaticLayout textLayout = new StaticLayout(textMsg[mSelected], textPaint,
					mRight - (int)pixel(10), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
			posY = box1.bottom + pixel(5);
			canvas.translate(pixel(5), posY);
			textLayout.draw(canvas);
		} else {
			float cellWidth = pixel(4);
			float posX1 = pixel(5);
			posY = box1.bottom + pixel(5);
			float posY1 = box1.bottom + pixel(21);
			// These offsets add up in turn, so the strip tops fall 5, 12, 9 and 5 units below box1
			// and every strip ends at 21.
			float[] arrayNum = {pixel(0), pixel(7), pixel(-3), pixel(-4)};
			mPaint.setStyle(Paint.Style.FILL);
			float posX2 = posX1 + cellWidth;
			for (int i=0; i<4; i++) {
				mPaint.setColor(colorArray[i]);
				posY += arrayNum[i];
				canvas.drawRect(posX1, posY, posX2, posY1,mPaint);
				posX1 = posX2;
				posX2 += cellWidth;
			}
			mPaint.setColor(getResources().getColor(R.color.NDGray));
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setTextSize(pixel(11.2f));
			posX = posX1 + cellWidth;
			posY += pixel(13);
			canvas.drawText("个股评分", posX, posY, mPaint);
			float width = posX + (mPaint.measureText("个股评分") + cellWidth * 2);
			float width1 = width + pixel(16);
			// The gray square uses the same 5 to 21 band as the strips, because the baseline sits
			// 18 units down and 13 is taken back off it.
			canvas.drawRect(width, posY - pixel(13), width1, posY1, mPaint);
			width = width1 + cellWidth;
			canvas.drawText("行业均值",
					width, posY, mPaint);
			width1 = width + (mPaint.measureText("行业均值") + cellWidth * 2);
			mPaint.setTextSize(pixel(13f));
			canvas.drawText("个股评分高于行业均值为佳", width1, posY, mPaint);
		}
	}

	public void upData(JSONObject json) {
		mJsonDic = json;
		// postInvalidate allows this call from a thread other than the UI thread, and the new data
		// shows on the next draw.
		postInvalidate();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		int iAction = event.getAction() & MotionEvent.ACTION_MASK;
		if (iAction == MotionEvent.ACTION_DOWN) {
			float tagX = event.getX(), tagY = event.getY();
			// Only a down inside the band from pixel(50) above the chart baseline downward is
			// handled, and other downs return false so the rest of that gesture is not delivered.
			if (tagY > box2.bottom - pixel(50)) {
				// Map the tapped column to one of the four categories
				int intX;
				// The boundaries at 4, 7 and 10 units fall in the gaps between bar pairs, so a tap
				// at 5 units picks category 1.
				if (tagX < mPixelWidth * 4) {
					intX = 0;
				} else if (tagX < mPixelWidth * 7) {
					intX = 1;
				} else if (tagX < mPixelWidth * 10) {
					intX = 2;
				} else {
					intX = 3;
				}
				// A different category always opens its note, and tapping the same one again
				// toggles between the note and the legend.
				if (intX != mSelected) {
					mSwitch = true;
				} else {
					mSwitch = !mSwitch;
				}
				mSelected = intX;
				postInvalidate();
			} else {
				return false;
			}
		}
		return true;
	}
}
