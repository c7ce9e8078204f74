/*
 * Draws a black stock-detail panel with two parts: a block of eight labelled statistics, and an
 * eleven-row order book made of five sell levels, a divider and five buy levels. upData stores two
 * parts of a JSON payload and requests a redraw. onDraw then renders from those fields, showing
 * "--" placeholders while they are null. Drawing reuses the inherited mPaint and mPath, switching
 * color, style and alignment per item. The layout is scaled to the view height minus topHeight.
 */
package com.mirolin.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;

import com.mirolin.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**分时图详解*/
public class TimeDetailView extends NDFatherView {
	private JSONObject mTopMsg = null;
	private JSONArray mBottomMsg = null;
	/**
	 * Pixels subtracted from the view height before both sections are sized; with height 500 and
	 * topHeight 100, the top block gets 156 and the order book gets 232.
	 */
	public float topHeight;

	public TimeDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeDetailView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//背景
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Style.FILL);
		// The divider in drawFiveMsg only appends moveTo/lineTo segments, so without this reset,
		// lines from earlier frames would pile up in the path.
		mPath.reset();
		canvas.drawRect(0, 0, getWidth(), getBottom(), mPaint);
		mPaint.setTextSize(pixel(11.6f));
		float h = getHeight();
		h -= topHeight;
		drawTopMsg(canvas, h*0.39f);
		drawFiveMsg(canvas, h*0.58f);
	}

	//顶部内容
	private void drawTopMsg(Canvas c, float height){
		// The eight rows split the given height evenly; the first baseline sits at pixel(15), and
		// each later row is ph lower.
		float ph = height/8;
		float px, py;
		mPaint.setTextAlign(Align.LEFT);
		mPaint.setColor(getResources().getColor(R.color.NDGray));
		px = pixel(1);  py = pixel(15);
		String[] stocks = {"换手率: ","振  幅: ", "内  盘: ", "外  盘: ", "流通股: ", "流通值: ", "市盈率: ", "市净率: "};
		for(int i=0;i<stocks.length;i++, py+=ph){
			c.drawText(stocks[i], px, py, mPaint);
		}
		// Values are right-aligned at the right edge, on the same baselines as the labels drawn
		// above.
		px = getWidth()-pixel(1); py = pixel(15);
		mPaint.setTextAlign(Align.RIGHT);
		mPaint.setColor(getResources().getColor(R.color.NDWhite));
		if (mTopMsg == null) {
			for (int i = 0; i < stocks.length; i++) {
				c.drawText("--", px, py, mPaint);
				py += ph;
			}
		}
		else {
			final int circulatingShares = mTopMsg.optInt("LTP");
			final float volume = (float)mTopMsg.optDouble("Volume"); //成交量
			// Turnover is Volume divided by LTP, printed with a percent sign; an LTP of zero or
			// less prints 0.00% instead of dividing.
			c.drawText(String.format("%.2f%%",circulatingShares > 0 ? volume / circulatingShares : 0), px, py, mPaint);
			final int maxPrice = mTopMsg.optInt("lMaxPrice");// 最高价
			final int minPrice = mTopMsg.optInt("lMinPrice");// 最低价
			final int yesterdayPrice= mTopMsg.optInt("lastClose");// 昨收价
			py += ph;
			// Amplitude is (high - low) * 100 / previous close; for example, 10500 and 9800 over
			// 10000 gives 700 * 100 / 10000 = 7.00%.
			c.drawText(String.format("%.2f%%", yesterdayPrice > 0 ? (maxPrice-minPrice) * 100f /yesterdayPrice : 0), px, py, mPaint);
			final int inPrice = mTopMsg.optInt("lInside");// 内盘
			py += ph;
			c.drawText(String.format("%d",inPrice), px, py, mPaint);
			final int outPrice = mTopMsg.optInt("lOutside");// 外盘
			py += ph;
			c.drawText(String.format("%d",outPrice), px, py, mPaint);
			py += ph;
			// LTP is scaled by 10000 before formatAmount renders it.
			c.drawText(formatAmount(circulatingShares * 10000f), px, py, mPaint);
			final int lNewPrice = mTopMsg.optInt("lNewPrice");// 现在价
			py += ph;
			// LTP / 100 * lNewPrice * 1000, so the product reflects the current price as well as
			// the share count.
			c.drawText(formatAmount(circulatingShares / 100f * lNewPrice * 1000f), px, py, mPaint);
			int shiYing = mTopMsg.optInt("ShiYing");// 市盈
			py += ph;
			// Prices and ratios arrive as integers scaled by 1000, so 15250 prints as 15.25.
			c.drawText(String.format("%.2f", shiYing/1000f), px, py, mPaint);
			int shiJing = mTopMsg.optInt("ShiJing");// 市净
			py += ph;
			c.drawText(String.format("%.2f", shiJing/1000f), px, py, mPaint);
		}
	}

	//五档信息
	private void drawFiveMsg(Canvas c, float height){
		// Eleven rows spaced height/11 apart; the first baseline is at 46% of the available
		// height.
		float ph = height/11, py;
		final float y = (getHeight()-topHeight)*0.46f;
		int index=0, count=0;
		py = y;
		if (mBottomMsg == null) {
			// Rows 0 to 4 show sell 5 down to sell 1, row 5 is the divider, and rows 6 to 10 show
			// buy 1 to buy 5.
			for(;index <= 10; index++,py+=ph){
				String sell, stockPrice, sellcount;
				if(index < 5){
					sell = String.format("卖%d", 5-index);//买卖
					stockPrice = "--";
					sellcount = "--";
				}
				else if(index > 5){
					sell = String.format("买%d", index-5);//买卖
					stockPrice = "--";
					sellcount = "--";
				}
				else{
					stockPrice = sellcount = sell = "";
					c.save();
					mPaint.setStyle(Style.STROKE);
					// The divider is drawn pixel(5) above the middle baseline, inset pixel(16) on
					// both sides; stroke style applies only here, and fill is restored for the
					// text that follows.
					mPath.moveTo(pixel(16), py-pixel(5));
					mPath.lineTo(getWidth()-pixel(16), py-pixel(5));
					c.drawPath(mPath, mPaint);
					c.restore();
					mPaint.setStyle(Style.FILL);
				}
				//买卖
				float px = pixel(1);
				mPaint.setTextAlign(Align.LEFT);
				mPaint.setColor(getResources().getColor(R.color.NDGray));
				c.drawText(sell, px, py, mPaint);
				//价格
				px = getWidth()/2f-pixel(2);
				mPaint.setTextAlign(Align.CENTER);
				mPaint.setColor(getResources().getColor(R.color.NDWhite));
				c.drawText(stockPrice, px, py, mPaint);
				//手
				px = getWidth();
				mPaint.setTextAlign(Align.RIGHT);
				c.drawText(sellcount, px, py, mPaint);
			}
		} else {
			// The previous close is the reference for coloring each level price.
			int yesterdayPrice = mTopMsg.optInt("lastClose");
			for(;index<=10;index++,py+=ph){
				final String sell, stockPrice, sellcount;
				final int priceVal;
				if(index < 5){
					sell = String.format("卖%d", 5-index);//买卖
					// BuySell5 element 0 holds the best level, so sell row 0 (sell 5) reads
					// element 4, while buy row 6 (buy 1) reads element 0.
					JSONObject sumObject = mBottomMsg.optJSONObject(4 - index);
					priceVal = sumObject.optInt("lSellPrice");
					stockPrice = String.format("%.2f", priceVal/1000f);
					count = sumObject.optInt("lSellVolume");
					sellcount = formatVolume(count);
				}
				else if(index > 5){
					sell = String.format("买%d", index-5);//买卖
					JSONObject sumObject = mBottomMsg.optJSONObject(index-6);
					priceVal = sumObject.optInt("lBuyPrice");
					stockPrice = String.format("%.2f", priceVal/1000f);
					count = sumObject.optInt("lBuyVolume");
					sellcount = formatVolume(count);
				}
				else{
					sell = stockPrice = sellcount = "";
					priceVal = 0;
					c.save();
					mPaint.setStyle(Style.STROKE);
					mPath.moveTo(pixel(16), py-pixel(5));
					mPath.lineTo(getWidth()-pixel(16), py-pixel(5));
					c.drawPath(mPath, mPaint);
					c.restore();
					mPaint.setStyle(Style.FILL);
				}
				//买卖
				float px = pixel(1);
				mPaint.setTextAlign(Align.LEFT);
				mPaint.setColor(getResources().getColor(R.color.NDGray));
				c.drawText(sell, px, py, mPaint);
				//价格
				px = getWidth()/2f-pixel(2);
				mPaint.setTextAlign(Align.CENTER);
				// Red marks prices above the previous close, green marks prices below, and white
				// marks equal prices; the divider row has empty text, so its color has no visible
				// effect.
				if (priceVal > yesterdayPrice) {
					mPaint.setColor(getResources().getColor(R.color.NDRed));
				} else if (priceVal < yesterdayPrice) {
					mPaint.setColor(getResources().getColor(R.color.NDGreen));
				} else {
					mPaint.setColor(getResources().getColor(R.color.NDWhite));
				}
				c.drawText(stockPrice, px, py, mPaint);
				//手
				px = getWidth();
				mPaint.setTextAlign(Align.RIGHT);
				mPaint.setColor(getResources().getColor(R.color.NDWhite));
				c.drawText(sellcount, px, py, mPaint);
			}
		}
	}

	/**
	 * Both fields are replaced on every call, and a missing key leaves a field null, which brings
	 * back the placeholders. postInvalidate allows the call from a non-UI thread.
	 */
	public void upData(JSONObject data){
		mTopMsg = data.optJSONObject("OtherData");
		mBottomMsg = data.optJSONArray("BuySell5");
		//刷新
		this.postInvalidate();
	}
}
