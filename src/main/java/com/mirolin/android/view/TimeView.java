/*
 * Draws an intraday price chart with a header, a price panel and a volume panel, and lets the user
 * pick a minute by touch. upData fills the day summary and the per-minute tick list from JSON,
 * then requests a redraw. Each onDraw lays out the rectangles in start(), derives the pixel scales
 * from the current data, and paints background and axes, then the price area and volume bars, then
 * the cursor, then the header text. Touch events move mSelectedIndex, which the cursor and header
 * read on the next draw.
 */
package com.mirolin.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mirolin.android.App;
import com.mirolin.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeView extends NDFatherView {
	/**
	 * Day summary from upData; last is the reference price placed on the chart's centre line and
	 * used for every change and percentage shown.
	 */
	private Stock today = new Stock();
	/**
	 * One chart minute; price is already divided by 1000, while volume and amount hold that
	 * minute's increase rather than running totals.
	 */
	private class Tick {
		float price;
		float volume;
		float amount;
		float avgPrice;
	}

	private class Stock {
		float amount;
		float close;
		float high;
		float last;
		float low;
		float open;
		float volume;
	}

	/**
	 * Ticks in chart order; index j is drawn at box2.left + j * mPixelWidth.
	 */
	private ArrayList<Tick> data;
	/**
	 * Largest per-minute volume, so the tallest volume bar reaches box3.top.
	 */
	private float maxVolume;
	/**
	 * Stays true from ACTION_DOWN until any ACTION_MOVE, so a plain tap can be told apart from a
	 * drag.
	 */
	private boolean isNotTouchMoved;
	/**
	 * Tick shown by the cursor and header; set to the last tick after each upData, and -1 when
	 * there are no ticks, which the drawing methods treat as nothing selected.
	 */
	private int mSelectedIndex;
	/**
	 * Width kept free on the right; start() subtracts it from the right edge of both chart panels.
	 */
	public int mRightPartWidth = 0;

	private Rect box, box1, box2, box3;
	private float volumePixel;
	private int width;
	private int height;

	/**
	 * Chooses the short 30-pixel header and the single-row header text instead of the 80-pixel,
	 * two-block layout.
	 */
	public boolean bHorizontal = false;

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		data = new ArrayList<Tick>();
		mPaint.setAntiAlias(true);
		mLeft = (int) pixel(40);
		mSelectedIndex = 0;
		box = new Rect(); //整个区域
		box1 = new Rect(); //顶部文字
		box2 = new Rect(); //图区域1
		box3 = new Rect(); //图区域2
	}

	public TimeView(Context context) {
		this(context, null);
	}

	/**
	 * Axis labels drawn under the grid columns; draw_back reads hor + 1 entries, so this must hold
	 * five.
	 */
	String[] times = { "9:30", "10:30", "11:30", "14:00", "15:00" };

	@Override
	protected void onDraw(Canvas canvas) {

		// 分配区域大小
		this.start();

		// 计算最大值及像素转换系数
		float high = 0;
		// The scale is symmetric around today.last: twice the larger deviation fills the panel.
		// For last 10, high 10.5, low 9.8 the range is 1.0, so a 200-pixel panel gives 200 pixels
		// per price unit.
		if(Math.abs(today.high-today.last)>Math.abs(today.last-today.low)) {
			high = 2 * Math.abs(today.high - today.last);
		}else {
			high = 2 * Math.abs(today.last - today.low); //最大：中线向上/下最大数值
		}

		// 242 minute slots across the panel, as in the comment; the 1f fallbacks avoid dividing by
		// zero when prices never move or no volume exists.
		mPixelWidth 	= box2.width() / 242.0f; //单位分钟数：240+2
		if (high > 0)   mPixelHeight = box2.height() / high;
		else            mPixelHeight = 1f;
		if (maxVolume > 0)   volumePixel = box3.height() / maxVolume;
		else 							 volumePixel = 1f;

		
		// 画界面
		// 绘制背景
		draw_back(canvas);

		// 绘制【分时线】【分时成交量线】
		draw_line(canvas); //折线/交易量：分时成交数量画线

		// 绘制【分标游标】
		draw_cursor(canvas);

		// 绘制【均价/涨跌说明】
		if(bHorizontal)
			draw_text_Horizontal(canvas); //横屏-均价、涨跌
		else
			draw_text(canvas);
	}

	private class style{ 
		static final int background	= 0xff000000;
		static final int back_text_area = 0xff181818;
		static final int gray 	 	= 0xff999999;
		static final int line_box 	= 0xff999999;
		static final int green = 0xff009933;
	}

	// 背景、网格与坐标文字
	protected void draw_back(Canvas canvas) {
		mPaint.setColor(style.background);
		mPaint.setStyle(Style.FILL);
		canvas.drawRect(box, mPaint); // 背景

		mPaint.setColor(style.back_text_area);
		canvas.drawRect(box1, mPaint);// 文字区域

		mPaint.setStrokeWidth(pixel(0.6f));
		mPaint.setColor(getResources().getColor(R.color.NDTableGray));
		mPaint.setStyle(Style.STROKE);
		mPath.reset();
		mPath.moveTo(box1.left, box1.bottom);
		mPath.lineTo(box1.right, box1.bottom);
		canvas.drawPath(mPath, mPaint);// 添加底线

		mPaint.setColor(style.line_box);
		mPaint.setStrokeWidth(1f);
		mPaint.setStyle(Style.STROKE);
		canvas.drawRect(box2, mPaint); // 画box框

		mPaint.setStyle(Style.STROKE);
		canvas.drawRect(box3, mPaint); // 画box框

		mPaint.setColor(getResources().getColor(R.color.NDGray));
		mPath.reset();
		mPath.moveTo(box3.left, box3.centerY());
		mPath.lineTo(box3.right, box3.centerY());
		canvas.drawPath(mPath, mPaint);

		// 绘制分时图的水平线和竖直线
		int hor = 4, ver = 4; // 需要绘制的网格水平数,垂直数
		float stpx = (float) box2.width() / hor; // 间隔距离
		float stpy = (float) box2.height() / ver;

		float x1 = box2.left;
		float y1 = box2.top;

		// Three inner lines each way split box2 into a 4 x 4 grid; the vertical lines are repeated
		// in box3 so the volume bars line up with the price columns.
		for (int i = 1; i < ver; i++) {
			y1 += stpy;
			mPath.moveTo(box2.left + 1, y1);
			mPath.lineTo(box2.right - 1, y1); // 画横线

			x1 += stpx;
			mPath.moveTo(x1, box2.top + 1);
			mPath.lineTo(x1, box2.bottom - 1); // 画竖线
			mPath.moveTo(x1, box3.top + 1);
			mPath.lineTo(x1, box3.bottom - 1); // 画竖线
		}

		canvas.drawPath(mPath, mPaint);

		// ---------------------------------------------------------

		mPaint.setTextSize(pixel(10));
		mPaint.setTextAlign(Paint.Align.RIGHT);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getResources().getColor(R.color.NDWhite));
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
		// Font top is negative and bottom positive, so this offset shifts a baseline to centre the
		// text vertically on y.
		int offset = -(fontMetrics.bottom + fontMetrics.top) / 2;

		String vol_text = "手";
		String format = "%.0f";
		float vol = maxVolume;
		
		// Large volumes change the unit label and show the value divided by 10000 with two
		// decimals; a max of 25000 gives labels 2.50 and 1.25.
		if (maxVolume >= 10000) {
			vol_text = "万手";
			vol = maxVolume / 10000.0f;
			format = "%.2f";
		}

		canvas.drawText(vol_text, box3.left - pixel(2), box3.bottom - pixel(3), mPaint);
		canvas.drawText(String.format(format, vol / 2.0f), box3.left - pixel(2), box3.centerY() + offset, mPaint);
		canvas.drawText(String.format(format, vol), box3.left - pixel(2), box3.top + offset * 2, mPaint);

		// 横向数字:纵轴：价格 与 百分比
		float diff = Math.max(Math.abs(today.high - today.last), Math.abs(today.low - today.last));
		// Fraction of the reference price that the top row represents; 0.1 is used when last is
		// zero or below.
		float rate;
		if (today.last > 0)	rate = diff / today.last;
		else 				rate = 0.1f;

		float x = mLeft / 2.0f;
		float y = box2.top + offset;
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		//最高价；最低价；中间价 
		for (int i = 0; i <= ver; i++) {
			// Row values top to bottom: i=0 adds diff, i=1 adds diff/2, i=2 is last, i=3 subtracts
			// diff/(1+1) and i=4 subtracts diff/(1+0). These match the quarter grid because diff
			// spans half the panel height.
			float price = today.last;
			if (i < ver / 2) {
				mPaint.setColor(getResources().getColor(R.color.NDRed));
				price += diff / (i + 1);
				canvas.drawText(String.format("%.2f%%", rate / (i + 1) * 100), x, y + offset * 3.6f, mPaint); //百分比
			} else if (i > ver / 2) {
				mPaint.setColor(DrawColor.sfGreen);
				price -= diff / (1 + i % 2);
				canvas.drawText(String.format("-%.2f%%", rate / (1 + i % 2) * 100), x, y - offset * 3.6f, mPaint); 
			} else {
				mPaint.setColor(getResources().getColor(R.color.NDWhite));
			}
			canvas.drawText(App.num2str(price), x, y, mPaint);
			y += stpy;
		}

		//画时间文字
		x = box2.left;
		y = box2.bottom + pixel(10) + offset;
		mPaint.setColor(getResources().getColor(R.color.NDWhite));

		// The first label is left-aligned and the last right-aligned so both stay inside box2; the
		// middle ones centre on their grid lines.
		for (int i = 0; i <= hor; i++) {
			if (i == 0) 		mPaint.setTextAlign(Paint.Align.LEFT);
			else if (i == hor) 	mPaint.setTextAlign(Paint.Align.RIGHT);
			else 				mPaint.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(times[i], x, y, mPaint);
			x += stpx;
		}
	}

	// 绘制分时线和成交量
	protected void draw_line(Canvas canvas) {		
    mPaint.setColor(Color.argb(0x7b, 0x38, 0x41, 0x4a)); // Stroke:线透明度 RGB
	mPaint.setStyle(Style.FILL);
	mPaint.setStrokeWidth(pixel(0.1f)); // 线粗
	mPath.reset();

	//分时交易区间：填充
	float x = box2.left;
    // Each tick after the first adds a closed quad from the previous point to the current one and
    // down to box2.bottom, giving the shaded area under the price line.
    float y = 0; //y坐标：价格轴
    float y_ = 0; //上一点的y坐标
    boolean start = false;
    for (int j = 0; j < data.size(); j++) {
    	Tick entry = data.get(j);
		
		// Price equal to today.last lands on the centre line; higher prices move up. With the
		// scale example above, 10.5 gives top + 100 - 100, exactly box2.top.
		y =  box2.top + box2.height() * 0.5f + (today.last - entry.price) * mPixelHeight;
	
		if (start) {
			float px = x + mPixelWidth;
			mPath.moveTo(x,  y_);
			mPath.lineTo(px, y);
			mPath.lineTo(px, box2.bottom);
			mPath.lineTo(x, box2.bottom);
			x = px;
		} else {
			start = true;
		}
		y_ = y;
	}
	canvas.drawPath(mPath, mPaint);

	//分时价格线
	mPaint.setColor(DrawColor.sfBlueTime);
	mPaint.setStyle(Style.STROKE);
	mPaint.setStrokeWidth(pixel(1f));
	mPath.reset();

	x = box2.left;
	start = false;
	// Unlike the fill loop, x advances for every tick, so point j sits at box2.left + j *
	// mPixelWidth, matching the cursor and touch mapping.
	for (int j = 0; j < data.size(); j++) {
		Tick entry = data.get(j);

		y =  box2.top + box2.height() * 0.5f + (today.last - entry.price) * mPixelHeight;

		if (start) {
			mPath.lineTo(x, y);
		} else {
			mPath.moveTo(x, y);
			start = true;
		}
		x += mPixelWidth;
	}

	canvas.drawPath(mPath, mPaint);

	mPaint.setStrokeWidth(pixel(0.8f));
	mPath.reset();

	//分时成交量
	x = box2.left;
	// One vertical stroke per tick from the bottom of box3, of height volume times volumePixel.
	for (int j = 0; j < data.size(); j++) {
		Tick entry = data.get(j);
		y =  box3.bottom - entry.volume * volumePixel;
		mPath.moveTo(x, y);
		mPath.lineTo(x, box3.bottom);
		x += mPixelWidth;
	}
		
	canvas.drawPath(mPath, mPaint);
	}

	//分标游标
	protected void draw_cursor(Canvas canvas) {
		int index = mSelectedIndex;
		// Skips the cursor entirely when nothing is selected, including when the list is empty and
		// the index is -1.
		if (index >= 0 && index <= data.size() - 1) {
			Tick entry = data.get(index);

			float x = box2.left + mPixelWidth * index; //交汇处
			float y = box2.top + box2.height() * 0.5f + (today.last - entry.price) * mPixelHeight;

			mPaint.setStyle(Style.STROKE);
			mPaint.setColor(style.gray);
			mPaint.setStrokeWidth(pixel(0.5f));
			mPath.reset();
			mPath.moveTo(x, box2.top); // 游标x：价格图
			mPath.lineTo(x, box2.bottom);
			mPath.moveTo(x, box3.top); // 游标x：量图
			mPath.lineTo(x, box3.bottom);
			mPath.moveTo(box2.left, y);// 游标y
			mPath.lineTo(box2.right, y);
			canvas.drawPath(mPath, mPaint);

			mPaint.setStyle(Style.FILL);
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setTextSize(pixel(12.6f));
			String time = "";

			// Left half counts minutes from 9:30 (index 29 gives 9:59, 30 gives 10:00); right half
			// counts from 13:00 with index - 1, so index 121 gives 13:00 and 241 gives 15:00.
			if (x < box2.centerX()) {
				int min = index + 30;
				time = (9 + min / 60) + ":" + (min % 60 < 10 ? "0" : "") + min % 60;
			} else {
				int min = index - 1;
				time = (11 + min / 60) + ":" + (min % 60 < 10 ? "0" : "") + min % 60;
			}

			float y2 = box2.top - pixel(8);
			mPaint.setColor(getResources().getColor(R.color.NDWhite));
			canvas.drawText(time, box2.left, y2, mPaint);
			mPaint.setColor(getResources().getColor(R.color.NDGray));
			canvas.drawText("量: ", box2.left + box2.width() * 0.25f, y2, mPaint);
			canvas.drawText("额: ", box2.left + box2.width() * 0.25f + box2.width() * 0.35f, y2, mPaint);
			mPaint.setColor(getResources().getColor(R.color.NDWhite));
			canvas.drawText(formatVolume(entry.volume) + "手", box2.left + box2.width() * 0.25f + mPaint.measureText("量: "), y2, mPaint);
			canvas.drawText(formatAmount(entry.amount), box2.left + box2.width() * 0.25f + mPaint.measureText("量: ") + box2.width() * 0.35f, y2,mPaint);
		}
	}

	protected void draw_text(Canvas canvas) {
		float x = pixel(120) / 2f; // 前部分：当前最新价格
		float y = pixel(32);
		mPaint.setStyle(Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(pixel(24));
		// Selected price is red above the reference, gray when equal and green below; the second
		// line shows the difference and percent against today.last.
		if (mSelectedIndex >= 0 && mSelectedIndex < data.size()) {
			Tick entry = data.get(mSelectedIndex);
			mPaint.setColor(entry.price > today.last ? getResources().getColor(R.color.NDRed) : entry.price == today.last ? style.gray : style.green);
			canvas.drawText(App.num2str(entry.price), x, y, mPaint);

			String text = (entry.price > today.last ? "+" : "") + App.num2str(entry.price - today.last);
			text += "　" + (entry.price > today.last ? "+" : "") + App.num2str((entry.price / today.last - 1) * 100) + "%";
		
			//现价格及涨跌
			mPaint.setTextSize(pixel(12.6f));
			canvas.drawText(text, x, y + pixel(25), mPaint);
		} else {
			canvas.drawText("--", x, y, mPaint);
			
			mPaint.setTextSize(pixel(12.6f));
			canvas.drawText("--" + "  " + "--", x, y + pixel(25), mPaint);
		}

		//再区域：今开、昨收、最高，交易量/额
		mPaint.setTextAlign(Paint.Align.LEFT);
		x = pixel(125);
		float x2 = x + pixel(96);
		float y3 = pixel(20);

		mPaint.setColor(getResources().getColor(R.color.NDGray)); //前2栏：文字
		canvas.drawText("今开: ", x, y3, mPaint); //起始点
		canvas.drawText("昨收: ", x2, y3, mPaint);

		y3 += pixel(22);
		canvas.drawText("最高: ", x, y3, mPaint);
		canvas.drawText("总量: ", x2, y3, mPaint);

		y3 += pixel(22);
		canvas.drawText("最低: ", x, y3, mPaint);
		canvas.drawText("总额: ", x2, y3, mPaint);

		//数值起始点
		y3 = pixel(20);
		float w = mPaint.measureText("今开: ");

		mPaint.setColor(getResources().getColor(R.color.NDWhite));
		// An open price of zero or less is taken as no data, and every value slot shows
		// placeholders.
		if (today.open > 0) {
			canvas.drawText(App.num2str(today.open), x + w, y3, mPaint);
			canvas.drawText(App.num2str(today.last), x2 + w, y3, mPaint);

			y3 += pixel(22);
			canvas.drawText(App.num2str(today.high), x + w, y3, mPaint);
			canvas.drawText(formatVolume(today.volume) + "手", x2 + w, y3, mPaint);

			y3 += pixel(22);
			canvas.drawText(App.num2str(today.low), x + w, y3, mPaint);
			canvas.drawText(formatAmount(today.amount), x2 + w, y3, mPaint);
		} else {
			canvas.drawText("--", x + w, y3, mPaint);
			canvas.drawText("--", x2 + w, y3, mPaint);

			y3 += pixel(22);
			canvas.drawText("--", x + w, y3, mPaint);
			canvas.drawText("--", x2 + w, y3, mPaint);

			y3 += pixel(22);
			canvas.drawText("--", x + w, y3, mPaint);
			canvas.drawText("--", x2 + w, y3, mPaint);
		}

		// Restores the small text size that draw_back sets at the start of the next frame.
		mPaint.setTextSize(pixel(10));
	}

	// 绘制均价和涨跌幅
	protected void draw_text_Horizontal(Canvas canvas) {
		// Same colour rule and values as draw_text, but price and change sit on one row, the
		// change placed after the measured width of the price text plus a gap.
		float x = pixel(80); //当前价
		float y = pixel(20);
		mPaint.setStyle(Style.FILL);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(pixel(16));

		// 是在曲线内-画
		if (mSelectedIndex >= 0 && mSelectedIndex < data.size()) {
			Tick entry = data.get(mSelectedIndex);
			mPaint.setColor(entry.price > today.last ? getResources().getColor(R.color.NDRed) : entry.price == today.last ? style.gray : style.green);
			String text = App.num2str(entry.price);
			//现价格，涨跌百分比
			canvas.drawText(text, x, y, mPaint);
			text = (entry.price > today.last ? "+" : "") + App.num2str(entry.price - today.last);
			text += " " + (entry.price > today.last ? "+" : "") + App.num2str((entry.price / today.last - 1) * 100) + "%";

			canvas.drawText(text, x + pixel(10) + mPaint.measureText(App.num2str(entry.price)), y, mPaint);

		} else {
			canvas.drawText("--", x, y, mPaint);
			canvas.drawText("--" + "  " + "--", x + pixel(10), y, mPaint);
		}
	}

	@SuppressLint("HandlerLeak")
	protected void start() {
		// Must run before any scale is computed, since onDraw reads box2 and box3 sizes right
		// after it.
		width = this.getWidth();
		height = this.getHeight();
		box.set(0, 0, width, height);
		if (bHorizontal)
			box1.set(0, 0, width, (int) pixel(30));
		else
			box1.set(0, 0, width, (int) pixel(80));
		// About a third of the space below the header goes to the volume panel; box2 ends gap plus
		// 10 pixels above the bottom, and box3 starts 20 pixels below box2.
		int gap = (height - box1.height()) / 3;
		box2.set(mLeft, box1.bottom + (int) pixel(25), width - (int) pixel(5) - mRightPartWidth, height - gap - (int) pixel(10));
		box3.set(mLeft, box2.bottom + (int) pixel(20), width - (int) pixel(5) - mRightPartWidth, height);
	}

	public void upData(JSONObject obj) {
		
		// Price fields are divided by 1000 while volume and amount are used as is. Text that is
		// not a number makes Float.valueOf throw NumberFormatException, stopping the update before
		// the tick list is cleared.
		today.last 		= Float.valueOf(obj.optString("LastClose").trim()) / 1000;
		today.open 		= Float.valueOf(obj.optString("Open").trim()) / 1000;
		today.low 		= Float.valueOf(obj.optString("Min").trim()) / 1000;
		today.high 		= Float.valueOf(obj.optString("Max").trim()) / 1000;
		today.volume 	= Float.valueOf(obj.optString("Volume").trim());
		today.amount 	= Float.valueOf(obj.optString("Amount").trim());

		// Old ticks and the volume maximum are dropped even when the object has no TickData,
		// leaving an empty chart.
		data.clear();
		maxVolume = 0;
		if (obj.has("TickData")) {
			JSONArray json = obj.optJSONArray("TickData");
			float vol = 0f, vol2 = 0f;
			float amount = 0f, amount2 = 0f;
			float volDelta = 0f, amountDelta = 0f;
			for (int i = 0; i < json.length(); i++) {
				Tick entry = new Tick();
				JSONObject item = json.optJSONObject(i); //某分钟

				entry.price 	= Float.valueOf(item.optString("lNewPrice").trim()) / 1000; //价格+成交量(总量)
				vol 			= Float.valueOf(item.optString("lVolume").trim());
				amount 			= Float.valueOf(item.optString("lAmount").trim());
				volDelta = amountDelta = 0f; // 无成交的分钟为 0
				// Volume and amount arrive as running totals, so a minute's share is the rise
				// since the last higher total; totals 100, 100, 150 give 100, 0, 50, and amount
				// uses the same pair of totals.
				if (vol > vol2) {
					volDelta = vol - vol2; 	//正常返回，总量叠加，需减去部分
					amountDelta = amount - amount2;

					vol2 	 = vol;
					amount2  = amount;
				}
				entry.volume = volDelta;
				entry.amount = amountDelta;
				entry.avgPrice = Float.valueOf(item.optString("lAvgPrice").trim()); //新均价
				// The first tick always sets the maximum, then only larger volumes replace it.
				if (i == 0 || entry.volume > maxVolume)  maxVolume = entry.volume; //最大交易量
				this.data.add(entry);
			}
		}

		// With no ticks this becomes -1, so the cursor is hidden and the header shows
		// placeholders.
		mSelectedIndex 	= data.size() - 1;
		// postInvalidate, unlike invalidate, can be called off the UI thread.
		this.postInvalidate();
	}
// Touch
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches in the header, below the price panel or right of it are not handled, so they
		// reach other views.
		if (event.getY() < box1.bottom || event.getY() > box2.bottom || event.getX() > box2.right) {
			return false;
		}

		int action = event.getAction() & MotionEvent.ACTION_MASK; // 根据动作来执行代码
		// Inverse of the drawing x = mLeft + index * mPixelWidth; box2.left equals mLeft, and
		// mPixelWidth comes from the last onDraw.
		mSelectedIndex = (int) ((event.getX() - mLeft) / mPixelWidth); // 计算选择的index
		if (mSelectedIndex < 0) {
			mSelectedIndex = 0;
		} else if (mSelectedIndex >= data.size()) {
			mSelectedIndex = data.size() - 1;
		}

		boolean needUpdate = true;
		// Any action other than down or move, such as lifting the finger, is handled as the end of
		// the gesture.
		if (action == MotionEvent.ACTION_DOWN) { // 触摸屏幕时刻	
			isNotTouchMoved = true;
		} else if (action == MotionEvent.ACTION_MOVE) { // 触摸并移动时刻
			isNotTouchMoved = false;
			mTouchEventListener.onTouched(true); // 展示详情
		} else { //松手时
			
			// A tap without movement puts the cursor back on the last tick instead of the touched
			// minute.
			if (isNotTouchMoved) {//显示最后一条信息
				mSelectedIndex = data.size() - 1;
			}
			mTouchEventListener.onTouched(false); //删除详情值
			needUpdate = false;
		}

		// Redraws even on release, so a reset to the last tick shows up; returning false on
		// release still leaves earlier events handled.
		postInvalidate();
		return needUpdate;
	}

}
