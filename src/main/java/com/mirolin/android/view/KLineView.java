/*
 * Draws a candlestick chart with volume bars and 5-, 10- and 20-record moving averages for a list
 * of records parsed from JSON. It lets the user pan, pinch-zoom and pick a record by touch.
 * upDataKline replaces the whole list, computes each record's previous close and averages, resets
 * the visible range and sets started; upDataNew and upDataIndustry only overwrite the last record.
 * Each onDraw lays out four rectangles in start(), then finds the visible range and the price and
 * volume scales from records rangFrom (inclusive) to rangTo (exclusive). It then draws background,
 * candles, cursor and header in that order, because later steps read the scales and mSelectedData
 * set by earlier ones.
 */
package com.mirolin.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mirolin.android.App;
import com.mirolin.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class KLineView extends NDFatherView {
	/**
	 * Fixed ARGB colors shared by all the drawing methods.
	 */
	private class style {
		static final int background = 0xff000000;
		static final int red = 0xffff0000;
		static final int green = 0xff009933;
		static final int line_box = 0xff999999;
		static final int gray = 0xff999999;
		static final int line_box_in = 0x66999999;
		static final int back_text_area = 0xff181818;
	}

	/**
	 * Copied from the view size in start() on every frame.
	 */
	private int width, height;
	/**
	 * isTouchMoved is cleared on ACTION_DOWN and set by any move; it decides whether releasing the
	 * finger snaps the cursor to the last visible record. isTwoTouch holds from a second pointer
	 * going down until one goes up, and turns moves into pinch zooming. mIsLongPress turns later
	 * moves into cursor moves instead of panning.
	 */
	private boolean isTouchMoved, isTwoTouch, mIsLongPress;
	/**
	 * Reassigned in draw_cursor every frame from the clamped index and then read by draw_text and
	 * draw_text_Horizontal, so those must run after draw_cursor.
	 */
	private KlineData mSelectedData;
	/**
	 * Index into mKlineArr that may lie outside the visible range; draw_cursor clamps only a copy
	 * of it.
	 */
	private int mSelectedIndex;
	/**
	 * Counts single-finger moves since ACTION_DOWN; once it passes 2, further moves pan or move
	 * the cursor.
	 */
	private int mTouchCount;
	private ArrayList<KlineData> mKlineArr;
	/**
	 * -1 marks "not yet set" and is restored at the start of each onDraw; high and low are price
	 * bounds, while max is the largest volume in the visible range.
	 */
	private float low = -1, high = -1, max = -1;// 报价3个参考价格
	/**
	 * Horizontal slot per record: box2 width divided by the visible count, e.g. 600 px over 50
	 * records gives 12 px.
	 */
	private float mPlotWidth;// 蜡烛宽度
	/**
	 * Pixels per unit of volume inside box3.
	 */
	private float volumePiexl = 0;
	/**
	 * Stays false until the first upDataKline, so onDraw draws nothing before data has arrived.
	 */
	private boolean started = false;// 是否开始画线
	/**
	 * rangFrom is inclusive and rangTo exclusive; rangTo equal to 0 tells onDraw to pick a default
	 * range.
	 */
	private int rangFrom, rangTo;// K线区间起点止点
	/**
	 * Last x of the first and second pointers, kept as the reference for the next move's
	 * displacement.
	 */
	private float pointX = 0, twoPointX = 0;// 触碰点x坐标
	/**
	 * bHorizontal selects the one-line header and a 30-unit header box instead of 80.
	 */
	public boolean bHorizontal = false;
	/**
	 * Values 1 to 4 make the horizontal header show month, day and time instead of the full date.
	 */
	public int nKStyle = 0;
	/**
	 * When true, the default range starts at the first record instead of ending at the last.
	 */
	public boolean mIsHistory = false;
	/**
	 * Selects the "count"/"values" JSON layout in upDataKline instead of "nSize"/"Data".
	 */
	public Boolean mIsHourK = false;
	/**
	 * box is the whole view, box1 the header, box2 the price chart and box3 the volume chart; all
	 * are sized in start().
	 */
	private Rect box, box1, box2, box3;

	public KLineView(Context context) {
		this(context, null);
	}

	public KLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mKlineArr = new ArrayList<KlineData>();
		mPaint.setAntiAlias(true);
		rangFrom = rangTo = 0;
		// Left margin for the axis labels; draw_back centers those labels at half this width.
		mLeft = (int) pixel(40);
		box = new Rect();
		box1 = new Rect();
		box2 = new Rect();
		box3 = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Every later step calls mKlineArr.get, so an empty list or data not yet loaded must stop
		// here.
		if (!started || mKlineArr.isEmpty())
			return;
		// Layout is recomputed each frame so that a change in view size takes effect.
		start();

		// 重置价格计数器
		high = low = max = -1;
		// 数据范围变化更新
		// 无范围时候默认显示近50个
		if (0 == rangTo) {
			// Default range: live data shows the last 50 records, so a list of 120 gives 70 to
			// 120. History data shows the first 50 with rangFrom left at 0. Lists of 50 or fewer
			// show everything.
			if (mKlineArr.size() > 0)
				rangTo = mKlineArr.size();
			if (!mIsHistory) { // 非历史的K线
				if (rangTo > 50)
					this.rangFrom = rangTo - 50;
			} else {
				if (rangTo > 50) // 历史K线
					rangTo = 50;
			}
		}

		// 计算CANDLE宽度, 使用像素，以便变焦
		if (rangTo > 0)
			mPlotWidth = (float) (1.0 * box2.width() / (rangTo - rangFrom));
		else
			mPlotWidth = pixel(10);
		// 遍历取的各个范围点
		for (int i = rangFrom; i < rangTo; i++) {
			// Visible records only, so the scales fit whatever range panning or zooming has left.
			KlineData kp = mKlineArr.get(i);
			// 更新价格参考点
			if (high == -1 || kp.high > high)
				high = kp.high;
			if (low == -1 || kp.low < low)
				low = kp.low;
			if (max == -1 || kp.volume > max)
				max = kp.volume;
		}
		// Pixels per price unit; e.g. box2 height 300 with high 12 and low 10 gives 150 px per
		// unit.
		mPixelHeight = box2.height() / (high > low ? high - low : 1); // 最高等于最低时不除以 0
		// Two pixels are held back so the tallest bar stays inside box3's border.
		volumePiexl = (box3.height() - 2) / max;
		// Order matters: draw_cursor sets mSelectedData, which the text methods read.
		draw_back(canvas);
		draw_candle(canvas);
		draw_cursor(canvas);
		if (bHorizontal)
			draw_text_Horizontal(canvas);
		else
			draw_text(canvas);
	}

	/**
	 * Paints the fills, the header separator, a quarter grid and the price, volume and date axis
	 * labels.
	 */
	protected void draw_back(Canvas canvas) {
		// 画背景
		mPaint.setColor(style.background);
		mPaint.setStyle(Style.FILL);
		canvas.drawRect(box, mPaint);
		mPaint.setColor(style.back_text_area);
		canvas.drawRect(box1, mPaint);
		mPaint.setStrokeWidth(pixel(0.6F));
		mPaint.setColor(getResources().getColor(R.color.NDTableGray));
		mPaint.setStyle(Style.STROKE);
		mPath.reset();
		mPath.moveTo(box1.left, box1.bottom);
		mPath.lineTo(box1.right, box1.bottom);
		canvas.drawPath(mPath, mPaint);

		// 画坐标轴
		mPaint.setColor(style.line_box);
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Style.STROKE);
		canvas.drawRect(box2, mPaint);
		mPaint.setStyle(Style.STROKE);
		canvas.drawRect(box3, mPaint);
		mPaint.setColor(style.line_box_in);
		mPath.reset();
		mPath.moveTo(box3.left, box3.centerY());
		mPath.lineTo(box3.right, box3.centerY());
		canvas.drawPath(mPath, mPaint);
		// 画网格线
		float cellX = (float) box2.width() / 4;
		float cellY = (float) box2.height() / 4;
		int i;
		float j;
		i = 1;
		for (j = box2.top; i < 4; i++) {
			j += cellY;
			mPath.moveTo(box2.left, j);
			mPath.lineTo(box2.right, j);
		}
		i = 1;
		for (j = box2.left; i < 4; i++) {
			j += cellX;
			mPath.moveTo(j, box2.top);
			mPath.lineTo(j, box2.bottom);
			mPath.moveTo(j, box3.top);
			mPath.lineTo(j, box3.bottom);
		}
		canvas.drawPath(mPath, mPaint);
		// 写刻度值
		mPaint.setTextSize(pixel(10));
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(getResources().getColor(R.color.NDWhite));
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
		// Offset that centers text vertically on a given y, half of the font's top-to-bottom span.
		int baseline = (fontMetrics.bottom + fontMetrics.top) / (-2);
		// 历史成交量 动态
		String strUnit = "手";
		String volumeFormat = "%.0f";
		// Volume unit scaling: a max of 2,500,000 becomes 250.00 with the ten-thousand unit;
		// values of 10000·10000 or more are divided twice. Below 10000 the value is printed as a
		// whole number.
		float maxLess = max;
		if (maxLess >= 10000) {
			strUnit = "万手";
			maxLess = maxLess / 10000;
			if (maxLess >= 10000) {
				strUnit = "亿手";
				maxLess = maxLess / 10000;
			}
			volumeFormat = "%.2f";
		}

		j = (float) mLeft / 2;
		canvas.drawText(strUnit, j, box3.bottom - pixel(3), mPaint);
		canvas.drawText(String.format(volumeFormat, maxLess / 2), j, box3.centerY() + baseline, mPaint);
		canvas.drawText(String.format(volumeFormat, maxLess), j, box3.top + baseline * 2, mPaint);

		// Five price labels from high down to low in quarter steps; high 12 and low 10 give 12.00,
		// 11.50, 11.00, 10.50, 10.00.
		float y = box2.top + baseline;
		float v = (high - low) / 4;
		float a = high;
		for (int k = 0; k <= 4; k++) {
			canvas.drawText(String.format("%.2f", a), j, y, mPaint);
			a -= v;
			y += cellY;
		}
		j = box2.left;
		for (int k = 0; k <= 4; k++) {
			// Five date labels at evenly spaced record offsets; with 50 visible records dx is
			// 12.25, so the offsets are 0, 12, 25, 37, 49. The outer labels are aligned left and
			// right so they stay inside the chart. Only year and month are printed.
			float dx = (float) (rangTo - rangFrom - 1) / 4;
			int x = Math.round(dx * k);
			long date = mKlineArr.get(rangFrom + x).date;
			if (0 == k) {
				mPaint.setTextAlign(Align.LEFT);
			} else if (4 == k) {
				mPaint.setTextAlign(Align.RIGHT);
			} else {
				mPaint.setTextAlign(Align.CENTER);
			}
			String d = DateFormat.format("yyyy-MM-dd", date).toString();
			cellY = pixel(12);
			canvas.drawText(d.substring(0, 7), j, box2.bottom + cellY, mPaint);
			j += cellX;
		}
	}

	/**
	 * Draws each visible record in its slot from box2.left. The body is pixel(2) narrower than the
	 * slot to leave a gap, and a volume bar is drawn under it. Moving averages are drawn last.
	 */
	protected void draw_candle(Canvas canvas) {
		mPaint.setTextSize(pixel(10));
		mPaint.setTextAlign(Align.CENTER);
		boolean rise;
		KlineData kp;
		float i = box2.left;
		for (int k = rangFrom; k < rangTo; k++) {
			kp = mKlineArr.get(k);

			// Only a strictly higher close counts as rising; an unchanged close gets the falling
			// color for its volume bar.
			rise = kp.close > kp.open;

			float left = i;
			float right = i + mPlotWidth - pixel(2);

			// Screen y grows downward, so price p maps to box2.top + (high - p) * mPixelHeight,
			// and the body top uses the larger of open and close.
			float top = box2.top + (high - (rise ? kp.close : kp.open)) * mPixelHeight;
			float bottom = top + Math.abs(kp.close - kp.open) * mPixelHeight;

			float x = i + (mPlotWidth - pixel(2)) / 2;
			// status picks the color: 1 is red with a marker below the low, 3 is green with a
			// marker at the high, 2 is green, 4 is red. Any other positive status keeps the
			// paint's previous color.
			if (App.vip && kp.status > 0) {
				if (kp.status == 1) {
					mPaint.setStyle(Style.FILL);
					mPaint.setColor(Color.RED);
					canvas.drawText("多", x, box2.top + (high - kp.low) * mPixelHeight + pixel(10), mPaint);
				} else if (kp.status == 2) {
					mPaint.setColor(style.green);
				} else if (kp.status == 3) {
					mPaint.setStyle(Style.FILL);
					mPaint.setColor(style.green);
					canvas.drawText("空", x, box2.top + (high - kp.high) * mPixelHeight, mPaint);
				} else if (kp.status == 4) {
					mPaint.setColor(Color.RED);
				}
				mPaint.setStyle(Style.STROKE);
				mPath.reset();
				mPath.moveTo(x, box2.top + (high - kp.high) * mPixelHeight);
				mPath.lineTo(x, box2.top + (high - kp.low) * mPixelHeight);
				canvas.drawPath(mPath, mPaint);
				mPaint.setStyle(Style.FILL);
				canvas.drawRect(left, top, right, bottom, mPaint);
				// A rising candle is drawn hollow by painting its interior, inset by pixel(1), in
				// the background color.
				if (kp.close > kp.open) {
					// 阳线
					mPaint.setColor(style.background);
					float num = pixel(1);
					canvas.drawRect(left + num, top + num, right - num, bottom - num, mPaint);
				} else {
					// A flat record whose high equals its low gets its body thickened by
					// pixel(0.25) on each side so it stays visible.
					if (kp.high == kp.low) {
						// 最高等于最低时稍加粗
						float num = pixel(0.25F);
						canvas.drawRect(left, top - num, right, bottom + num, mPaint);
					}
				}
			} else {
				// Green only when close is below open; equal or higher prices are red.
				if (kp.close < kp.open) {
					mPaint.setColor(getResources().getColor(R.color.NDGreen));
				} else {
					mPaint.setColor(getResources().getColor(R.color.NDRed));
				}
				mPaint.setStyle(Style.STROKE);
				mPath.reset();
				mPath.moveTo(x, box2.top + (high - kp.high) * mPixelHeight);
				mPath.lineTo(x, box2.top + (high - kp.low) * mPixelHeight);
				canvas.drawPath(mPath, mPaint);
				mPaint.setStyle(Style.FILL);
				canvas.drawRect(left, top, right, bottom, mPaint);
			}
			mPaint.setColor(rise ? style.red : style.green);
			// The bar reaches from its proportional top down to box3.bottom, so the record whose
			// volume equals max fills the full height.
			canvas.drawRect(left, box3.top + (max - kp.volume) * volumePiexl, right, box3.bottom, mPaint);
			i += mPlotWidth;
		}
		// 画均线
		draw_avgLine(canvas);
	}

	/**
	 * Each average gets its own color, and mPath is reset between them so each drawPath draws only
	 * its own line.
	 */
	protected void draw_avgLine(Canvas canvas) {
		// 画均线
		mPaint.setStyle(Style.STROKE);
		mPath.reset();
		mPaint.setColor(0xffcccc66);
		draw_avgLine(canvas, 5);
		mPath.reset();
		mPaint.setColor(0xffcc66cc);
		draw_avgLine(canvas, 10);
		mPath.reset();
		mPaint.setColor(0xff66cccc);
		draw_avgLine(canvas, 20);
	}

	/**
	 * Any gap other than 5, 10 or 20 leaves MA at 0 and draws nothing.
	 */
	protected void draw_avgLine(Canvas canvas, int gap) {
		float i = box2.left;
		// This local flag hides the field of the same name and only marks whether the line has
		// begun.
		boolean started = false;
		for (int k = rangFrom; k < rangTo; k++) {
			KlineData kp = mKlineArr.get(k);
			float MA = 0;
			if (gap == 5)
				MA = kp.MA5;
			else if (gap == 10)
				MA = kp.MA10;
			else if (gap == 20)
				MA = kp.MA20;

			// MA is 0 for the first 4, 9 or 19 records (see upDataKline), so those points are
			// skipped and the line begins at the first computed value.
			if (MA > 0) {
				if (started)
					mPath.lineTo(i, box2.bottom - (MA - low) * mPixelHeight);
				else {
					mPath.moveTo(i, box2.bottom - (MA - low) * mPixelHeight);
					started = true;
				}
			}
			i += mPlotWidth;
		}
		canvas.drawPath(mPath, mPaint);
	}

	/**
	 * Clamps the selection into the visible range, e.g. index 120 with range 30 to 80 becomes 79.
	 * It then draws a crosshair: a vertical line through both charts at 0.45 of the slot, and a
	 * horizontal line at the close price.
	 */
	protected void draw_cursor(Canvas canvas) {
		int is = mSelectedIndex;
		if (is < rangFrom)
			is = rangFrom;
		if (is > rangTo - 1)
			is = rangTo - 1;
		mSelectedData = mKlineArr.get(is);

		float x = box2.left + (is - rangFrom + 0.45f) * mPlotWidth;
		float y = box2.top + (high - mSelectedData.close) * mPixelHeight;
		mPath.reset();
		mPath.moveTo(x, box2.top);
		mPath.lineTo(x, box2.bottom);
		mPath.moveTo(x, box3.top);
		mPath.lineTo(x, box3.bottom);
		mPath.moveTo(box2.left, y);
		mPath.lineTo(box2.right, y);
		mPaint.setColor(style.gray);
		canvas.drawPath(mPath, mPaint);
		mPaint.setStyle(Style.FILL);
		mPaint.setTextSize(getResources().getDimension(R.dimen.view_font_degree));

		mPaint.setTextAlign(pointX > box2.centerX() ? Align.RIGHT : Align.LEFT);
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
		int baseline = (fontMetrics.bottom + fontMetrics.top) / (-2);
		mPaint.setTextAlign(Align.LEFT);
		// The close label goes below the horizontal line when that line is in the lower half of
		// box2, and above it otherwise, so the label stays inside the chart.
		canvas.drawText(String.valueOf(mSelectedData.close), box2.left + 2, y
				+ (y > box2.centerY() ? (baseline * 2 + 2) : -4), mPaint);
	}

	/**
	 * Draws the large close price, colored by comparison with the previous close, above its change
	 * and percent. For example, close 10.5 with last 10 gives +0.5 and (10.5/10-1)*100 = 5.
	 */
	protected void draw_text(Canvas canvas) {
		float x = pixel(120) / 2;
		float y1 = pixel(32);
		String change = "";
		mPaint.setStyle(Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setTextSize(pixel(24));
		mPaint.setColor(mSelectedData.close > mSelectedData.last ? style.red
				: mSelectedData.close == mSelectedData.last ? style.gray : style.green);
		canvas.drawText(App.num2str(mSelectedData.close), x, y1, mPaint);
		change = (mSelectedData.close > mSelectedData.last ? "+" : "")
				+ App.num2str(mSelectedData.close - mSelectedData.last);
		String Percentage = change + "　" + (mSelectedData.close > mSelectedData.last ? "+" : "")
				+ App.num2str((mSelectedData.close/mSelectedData.last-1)*100) + "%";
		mPaint.setTextSize(pixel(12.6F));
		canvas.drawText(Percentage, x, y1 + pixel(25), mPaint);

		// Two label columns in rows 22 apart. The values in both columns are shifted by the width
		// of the first label, because all six labels have the same length.
		mPaint.setTextAlign(Align.LEFT);
		x = pixel(125);
		float x2 = x + pixel(96);
		float y = pixel(20);
		mPaint.setColor(DrawColor.sfGray);
		canvas.drawText("今开: ", x, y, mPaint);
		canvas.drawText("昨收: ", x2, y, mPaint);
		y += pixel(22);
		canvas.drawText("最高: ", x, y, mPaint);
		canvas.drawText("总量: ", x2, y, mPaint);
		y += pixel(22);
		canvas.drawText("最低: ", x, y, mPaint);
		canvas.drawText("总额: ", x2, y, mPaint);

		y = pixel(20);
		x += mPaint.measureText("今开: ");
		x2 += mPaint.measureText("今开: ");
		mPaint.setColor(DrawColor.sfWhiteTitle);
		canvas.drawText(App.num2str(mSelectedData.open), x, y, mPaint);
		canvas.drawText(App.num2str(mSelectedData.last), x2, y, mPaint);
		y += pixel(22);
		canvas.drawText(App.num2str(mSelectedData.high), x, y, mPaint);
		canvas.drawText(formatVolume(mSelectedData.volume) + "手", x2, y, mPaint);
		y += pixel(22);
		canvas.drawText(App.num2str(mSelectedData.low), x, y, mPaint);
		canvas.drawText(formatAmount(mSelectedData.amount), x2, y, mPaint);

		mPaint.setTextSize(getResources().getDimension(R.dimen.view_font_degree));
		x = pixel(10);
		// Footer line below the header: the date, then MA5, MA10 and MA20, each placed after the
		// previous string's measured width plus pixel(10).
		y = box1.bottom + pixel(10);
		String datestr = DateFormat.format("yyyy-MM-dd", mSelectedData.date).toString();
		canvas.drawText(datestr, x, y, mPaint);
		mPaint.setTextAlign(Align.LEFT);
		mPaint.setColor(0xffcccc66);
		x += mPaint.measureText(datestr) + pixel(10);
		String ma5str = "MA5: " + App.num2str(mSelectedData.MA5);
		canvas.drawText(ma5str, x, y, mPaint);
		mPaint.setColor(0xffcc66cc);
		x += mPaint.measureText(ma5str) + pixel(10);
		String ma10str = "MA10: " + App.num2str(mSelectedData.MA10);
		canvas.drawText(ma10str, x, y, mPaint);
		mPaint.setColor(0xff66cccc);
		x += mPaint.measureText(ma10str) + pixel(10);
		String ma20str = "MA20: " + App.num2str(mSelectedData.MA20);
		canvas.drawText(ma20str, x, y, mPaint);
	}

	/**
	 * Compact header: close and change on one line, then a row of labels and values in columns one
	 * sixth of the view width apart, with the date in the first column.
	 */
	protected void draw_text_Horizontal(Canvas canvas) {
		float x = pixel(80);
		float y = pixel(20);
		String change = "";
		mPaint.setStyle(Style.FILL);
		mPaint.setTextAlign(Align.LEFT);
		mPaint.setTextSize(pixel(16));
		mPaint.setColor(mSelectedData.close > mSelectedData.last ? style.red
				: mSelectedData.close == mSelectedData.last ? style.gray : style.green);
		String Close = App.num2str(mSelectedData.close);
		canvas.drawText(Close, x, y, mPaint);
		change = (mSelectedData.close > mSelectedData.last ? "+" : "")
				+ App.num2str(mSelectedData.close - mSelectedData.last);
		String Percentage = change + "　" + (mSelectedData.close > mSelectedData.last ? "+" : "")
				+ App.num2str((mSelectedData.close/mSelectedData.last-1)*100) + "%";
		canvas.drawText(Percentage, x + mPaint.measureText(Close) + pixel(10), y, mPaint);

		mPaint.setTextSize(pixel(12));
		float width = getWidth() / 6;
		x = width;
		y = pixel(47);
		mPaint.setColor(DrawColor.sfGray);
		canvas.drawText("开: ", x, y, mPaint);
		x += width;
		canvas.drawText("高: ", x, y, mPaint);
		x += width;
		canvas.drawText("低: ", x, y, mPaint);
		x += width;
		canvas.drawText("收: ", x, y, mPaint);
		x += width;
		canvas.drawText("量: ", x, y, mPaint);

		x = pixel(5);
		y = pixel(47);
		mPaint.setColor(DrawColor.sfWhiteTitle);
		String datestr = "";
		// Styles 1 to 4 include the time of day; all other values show only the date.
		if (nKStyle > 0 && nKStyle < 5) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");
			datestr = sDateFormat.format(new Date(mSelectedData.date));
		} else {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			datestr = sDateFormat.format(new Date(mSelectedData.date));
		}
		canvas.drawText(datestr, x, y, mPaint);
		// Values start after one label glyph plus a gap, within each column.
		x = mPaint.measureText("开") + width + pixel(5);
		canvas.drawText(App.num2str(mSelectedData.open), x, y, mPaint);
		x += width;
		canvas.drawText(App.num2str(mSelectedData.high), x, y, mPaint);
		x += width;
		canvas.drawText(App.num2str(mSelectedData.low), x, y, mPaint);
		x += width;
		canvas.drawText(App.num2str(mSelectedData.close), x, y, mPaint);
		x += width;
		canvas.drawText(formatVolume(mSelectedData.volume) + "手", x, y, mPaint);
	}

	@SuppressLint("HandlerLeak")
	protected void start() {
		width = getWidth();
		height = getHeight();
		this.box.set(0, 0, width, height);
		if (bHorizontal)
			this.box1.set(0, 0, width, (int) pixel(30));
		else
			this.box1.set(0, 0, width, (int) pixel(80));
		this.box2.set(mLeft, this.box1.bottom + (int) pixel(25), width - (int) pixel(5),
				(int) (this.box1.bottom + ((height - pixel(20)) * 0.60)));

		this.box3.set(mLeft, this.box2.bottom + (int) pixel(20), width - (int) pixel(5), height);
	}

	/**
	 * 更新最新的K线数据
	 * 
	 * @param jsonObj
	 */
	public void upDataNew(JSONObject jsonObj) {
		// Overwrites the last record only when the list is non-empty, nSize is positive and the
		// first entry's open is above 0. Prices are divided by 1000, the amount becomes its
		// absolute value over 10000, and status keeps the low four bits. Averages and the previous
		// close are left as they were.
		KlineData kp = null;
		int nSize = jsonObj.optInt("nSize");
		JSONArray dataArray = jsonObj.optJSONArray("Data");
		if (mKlineArr.size() > 0 && nSize > 0) {
			JSONObject obj = dataArray.optJSONObject(0);
			// optString returns an empty string for a missing field, and Float.valueOf then throws
			// NumberFormatException; any fields already assigned keep their new values.
			float price = Float.valueOf(obj.optString("lOpenPrice").trim()) / 1000;
			if (price > 0) {
				kp = mKlineArr.get(mKlineArr.size() - 1);
				// 更新K线开盘价
				kp.open = price;
				kp.status =Integer.valueOf(obj.optString("lBuySellPoint").trim())%0x10;
				// 更新最低值
				price = Float.valueOf(obj.optString("lMinPrice").trim()) / 1000;
				kp.low = price;

				// 更新最高值
				price = Float.valueOf(obj.optString("lMaxPrice").trim()) / 1000;
				kp.high = price;

				// 更新收盘价
				price = Float.valueOf(obj.optString("lClosePrice").trim()) / 1000;
				kp.close = price;

				// 更新成交量
				price = Float.valueOf(obj.optString("lVolume").trim());
				kp.volume = price;

				// 更新成交额
				price = Math.abs(Float.valueOf(obj.optString("lAmount").trim())) / 10000;
				kp.amount = price;
				// A high of 0.1 or less marks the record as halted.
				kp.halt = kp.high > 0.100000 ? false : true;
				postInvalidate();
			}
		}
	}

	/**
	 * 更新完整的K线数据
	 * 
	 * @param jsonObj
	 */
	public void upDataKline(JSONObject jsonObj) {
		// Rebuilds the whole list and computes each record's previous close and three running
		// averages.
		int nSize = 0;
		JSONArray dataArray;
		if (mIsHourK) {
			nSize = jsonObj.optInt("count");
			dataArray = jsonObj.optJSONArray("values");
		} else {
			nSize = jsonObj.optInt("nSize");
			dataArray = jsonObj.optJSONArray("Data");
		}
		mKlineArr.clear();
		KlineData klineData = null;
		JSONObject obj;
		float m5 = 0, m10 = 0, m20 = 0;
		float last = 0;
		for (int i = 0; i < nSize; i++) {
			klineData = new KlineData();
			obj = dataArray.optJSONObject(i);
			if (mIsHourK) {
				klineData.date = obj.optLong("date") * 1000;
				klineData.status = obj.optInt("bssign");
				klineData.open = (float) obj.optDouble("open", 0);
				klineData.low = (float) obj.optDouble("low", 0);
				klineData.high = (float) obj.optDouble("high", 0);
				// The first record has no predecessor, so its own open serves as its previous
				// close; every later record takes the prior close.
				if (i == 0)
					last = klineData.open;
				klineData.last = last;
				last = klineData.close = (float) obj.optDouble("close", 0);
				klineData.volume = (float) obj.optDouble("volume", 0);
				klineData.amount = (float) obj.optDouble("amount", 0);
			} else {
				// 首先使用日期
				klineData.date = Long.valueOf(obj.optString("lDate").trim()) * 1000;
				klineData.status = Integer.valueOf(obj.optString("lBuySellPoint").trim()) % 0x10;
				// 使用开盘价
				klineData.open = Float.valueOf(obj.optString("lOpenPrice").trim()) / 1000;
				// 使用最低值
				klineData.low = Float.valueOf(obj.optString("lMinPrice").trim()) / 1000;
				// 使用最高值
				klineData.high = Float.valueOf(obj.optString("lMaxPrice").trim()) / 1000;
				if (i == 0)
					last = klineData.open;
				klineData.last = last;
				// 使用收盘价
				last = klineData.close = Float.valueOf(obj.optString("lClosePrice").trim()) / 1000;
				// 使用成交量
				klineData.volume = Float.valueOf(obj.optString("lVolume").trim());
				// 使用成交额
				klineData.amount = Math.abs(Float.valueOf(obj.optString("lAmount").trim())) / 10000;
			}
			// MA
			m5 += klineData.close;
			// Running window sums: each close is added, and the close that leaves the window is
			// subtracted. At i = 5, m5 first holds closes 0 to 5, and removing close 0 leaves the
			// five closes 1 to 5. The current record is not yet in the list, so get(i - 5) reads
			// an older record.
			m10 += klineData.close;
			m20 += klineData.close;
			if (i > 4) {
				m5 -= mKlineArr.get(i - 5).close;
			}
			if (i > 9) {
				m10 -= mKlineArr.get(i - 10).close;
			}
			if (i > 19) {
				m20 -= mKlineArr.get(i - 20).close;
			}
			// Averages stay 0 until the window is full; draw_avgLine skips 0.
			klineData.MA5 = (i < 4 ? 0 : m5 / 5);
			klineData.MA10 = (i < 9 ? 0 : m10 / 10);
			klineData.MA20 = (i < 19 ? 0 : m20 / 20);
			mKlineArr.add(klineData);
		}
		started = true;
		mSelectedIndex = mKlineArr.size() - 1;
		// The range reset makes the next onDraw choose the default window, and the selection moves
		// to the last record. With nSize 0, started is still set but no redraw is requested and
		// onDraw returns on the empty list.
		rangFrom = rangTo = 0;
		if (nSize > 0) {
			postInvalidate();
		}
	}

	/**
	 * 更新盘中最新的K线数据
	 * 
	 * @param jsonObj
	 */
	public void upDataIndustry(JSONObject jsonObj) {
		// Overwrites every price, volume, date and status field of the last record; its averages,
		// previous close and halt flag keep their values.
		JSONArray dataArray = jsonObj.optJSONArray("Data");
		JSONObject obj = dataArray.optJSONObject(0);
		if (mKlineArr.isEmpty()) {
			return; // 整段K线未到时没有可更新的一根
		}

		KlineData kp = mKlineArr.get(mKlineArr.size() - 1);

		// 首先使用日期
		kp.date = Long.valueOf(obj.optString("lDate").trim()) * 1000;
		kp.status = Integer.valueOf(obj.optString("lBuySellPoint").trim()) % 0x10;
		// 使用开盘价
		kp.open = Float.valueOf(obj.optString("lOpenPrice").trim()) / 1000;
		// 使用最低值
		kp.low = Float.valueOf(obj.optString("lMinPrice").trim()) / 1000;
		// 使用最高值
		kp.high = Float.valueOf(obj.optString("lMaxPrice").trim()) / 1000;
		// 使用收盘价
		kp.close = Float.valueOf(obj.optString("lClosePrice").trim()) / 1000;
		// 使用成交量
		kp.volume = Float.valueOf(obj.optString("lVolume").trim());
		// 使用成交额
		kp.amount = Math.abs(Float.valueOf(obj.optString("lAmount").trim())) / 10000;

		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches in the header are not consumed.
		if (event.getY() < box1.bottom)
			return false;
		int ea = event.getAction() & MotionEvent.ACTION_MASK;
		float len;
		float a, b;
		boolean bMove = true;
		int i = 0;
		switch (ea) {
		// A new gesture clears all gesture state and selects the record under the finger.
		case MotionEvent.ACTION_DOWN: // 表示第一点的触屏
			pointX = event.getX();
			mIsLongPress = false;
			mTouchCount = 0;
			isTouchMoved = false;
			isTwoTouch = false;
			setSelectedIndex(event.getX());
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 表示其它点按下的事件
			isTwoTouch = true;
			twoPointX = event.getX(1);
			break;
		case MotionEvent.ACTION_POINTER_UP: // 表示抬起第一点以外点
			isTwoTouch = false;
			break;
		// During a pinch, len becomes the left finger's displacement and a the right finger's,
		// decided by which pointer started further left. Displacements within pixel(5) are
		// ignored. Others are turned into records as ceil(|d| / mPlotWidth), e.g. 30 px over 12 px
		// slots gives 3.
		case MotionEvent.ACTION_MOVE:
			isTouchMoved = true;
			if (isTwoTouch) {
				a = event.getX(0);
				b = event.getX(1);
				// len为左侧手指的位移，a为右侧手指的位移
				if (pointX < twoPointX) {
					if (a < b) {
						len = a - pointX;
						a = b - twoPointX;
					} else {
						len = b - pointX;
						a = a - twoPointX;
					}
				} else {
					if (a > b) {
						len = b - twoPointX;
						a = a - pointX;
					} else {
						len = a - twoPointX;
						a = b - pointX;
					}
				}
				// 左侧手指调整起点
				if (Math.abs(len) > pixel(5)) {
					// The left finger moving right extends the range back toward 0. Moving left
					// trims the start, but only while more than 12 records stay visible.
					if (len > 0) {
						i = (int) Math.ceil(Math.abs(len) / mPlotWidth);
						if (rangFrom - i > 0)
							rangFrom -= i;
						else
							rangFrom = 0;
					} else {
						i = (int) Math.ceil(Math.abs(len) / mPlotWidth);
						if (rangFrom + i < rangTo - 12)
							rangFrom += i;
					}
				}
				// 右侧手指调整终点
				if (Math.abs(a) > pixel(5)) {
					// The right finger moving right trims the end while more than 12 records
					// remain; moving left extends it, up to the list size.
					if (a > 0) {
						i = (int) Math.ceil(Math.abs(a) / mPlotWidth);
						if (rangTo - i > rangFrom + 12)
							rangTo -= i;
					} else {
						i = (int) Math.ceil(Math.abs(a) / mPlotWidth);
						if (rangTo + i < mKlineArr.size())
							rangTo += i;
						else
							rangTo = mKlineArr.size();
					}
				}
				// References are updated on every move, so each move applies only its new
				// displacement.
				pointX = event.getX(0);
				twoPointX = event.getX(1);
			} else {
				// 移动超过2次，激发长按或者移动时间线
				if (mTouchCount > 2) {
					if (mIsLongPress) {
						setSelectedIndex(event.getX());
					} else if (event.getX() > mLeft) {
						int distance = 0;
						// Pan distance in records: more than one slot gives ceil(len / slot), at
						// least a third of a slot gives 1, less gives 0.
						len = Math.abs(event.getX() - pointX);
						if (len > mPlotWidth)
							distance = (int) Math.ceil(len / mPlotWidth);
						else if (len >= mPlotWidth / 3)
							distance = 1;

						// A finger moving right shifts both bounds toward earlier records; near 0
						// the window slides to start at 0 and keeps its width. A finger moving
						// left shifts toward later records, and the window is clamped to end at
						// the list size.
						if (event.getX() - pointX > 0) {
							// Kline右移
							if (rangFrom - distance > 0) {
								// 移动范围大于起点0点，移动
								rangFrom -= distance;
								rangTo -= distance;
							} else {
								// 移动范围小于范围0点，从0点开始
								rangTo -= rangFrom;
								rangFrom = 0;
							}
						} else {
							// Kline左移(有加速功能)
							if (rangTo + distance < mKlineArr.size()) {
								rangFrom += distance;
								rangTo += distance;
							} else {
								rangFrom += mKlineArr.size() - rangTo;
								rangTo = mKlineArr.size();
							}
						}
					}
				} else {
					mTouchCount++;
					// A long press starts when the third move lies within pixel(6) of the previous
					// move's x; pointX is updated on every move, so this compares consecutive
					// positions.
					if (mTouchCount > 2 && Math.abs(event.getX() - pointX) < pixel(6) && !mIsLongPress) {
						mIsLongPress = true;
					}
				}
				pointX = event.getX();
			}
			// The listener gets true for every move and false in the default branch.
			mTouchEventListener.onTouched(true);
			break;
		// Covers ACTION_UP, ACTION_CANCEL and every other unlisted action. A gesture with no moves
		// ends with the cursor on the last visible record, and these events return false.
		default:
			if (!isTouchMoved)
				mSelectedIndex = rangTo - 1;
			mTouchEventListener.onTouched(false);
			bMove = false;
			break;
		}
		// Every event that reaches the switch asks for a redraw, because range or selection may
		// have changed.
		postInvalidate();
		return bMove;
	}

	protected void setSelectedIndex(float x) {
		// Slot under x measured from mLeft, which is box2.left; e.g. x 100, mLeft 40 and a 12 px
		// slot give rangFrom + 5. The result is clamped into the visible range.
		mSelectedIndex = rangFrom + (int) ((x - mLeft) / mPlotWidth);
		if (mSelectedIndex < rangFrom)
			mSelectedIndex = rangFrom;
		else if (mSelectedIndex >= rangTo)
			mSelectedIndex = rangTo - 1;
	}

	public float getDistance(MotionEvent event) {
		// Straight-line distance between the first two pointers, or 0 unless exactly two pointers
		// are down.
		if (event.getPointerCount() == 2) {
			float x0 = event.getX(0);
			float y0 = event.getY(0);
			float x1 = event.getX(1);
			float y1 = event.getY(1);

			float xt = Math.abs(x0 - x1);
			float yt = Math.abs(y0 - y1);

			// 计算出两点之间的直线距离
			return (float) Math.sqrt(Math.pow(xt, 2) + Math.pow(yt, 2));
		} else {
			return 0;
		}
	}

	public float getCenterX(MotionEvent event) {
		float x0 = event.getX(0);
		float x1 = event.getX(1);
		// Midpoint x of pointers 0 and 1, so the event must carry at least two pointers.
		return (x0 + x1) / 2;
	}

	/**
	 * Prices are stored after scaling, and date is in milliseconds as Date and DateFormat expect.
	 * last is the previous record's close, MA values are 0 until their window is full, and status
	 * holds the low four bits of the source value.
	 */
	private class KlineData {
		float open;
		float high;
		float low;
		float close;
		float volume;
		float amount;
		long date;
		float MA5, MA10, MA20;
		float last;// 昨收
		boolean halt;
		int status;
	}
}
