/*
 * Shows a static overview page: a title bar whose back button closes the screen with a slide
 * animation, and one TextView filled with HTML that mixes text and images. Each image tag carries
 * a drawable resource id as its source. The ImageGetter parses that id back, loads the drawable
 * and sets its bounds, so single images are centred and images placed side by side fill the left
 * and right halves. The bounds depend on get_Width() and pixel() from BaseActivity.
 */
package com.mirolin.android.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirolin.android.R;

public class SoftwareOverview extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_software_overview);
		TextView mid_title =  (TextView)findViewById(R.id.mid_title);
		mid_title.setText(R.string.about_overview);
		ImageButton left_back =  (ImageButton)findViewById(R.id.left_back);
		left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slide transition is set right after finish() so that it applies to this
				// screen's exit.
				SoftwareOverview.this.finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);  
			}
		});
		setContent();
	}
	
	private void setContent(){
		TextView contentTitle = (TextView)this.findViewById(R.id.contentTitle);
		contentTitle.setPadding((int)pixel(10), (int)pixel(10), (int)pixel(10), (int)pixel(20));
		// Every img src below is a drawable id turned into decimal text by string concatenation.
		// The ImageGetter relies on this to get the id back with Integer.parseInt.
		String content_ = "<h3>软件优缺点整理</h3><br/>";
		String content = "<p>星河投资有限责任公司旗下的星河投资投顾咨询软件，旨在辅助用户了解股市行情、提供股"
				+ "票相关的各项指标进行市场分析、并通过既定策略给出合理的操作建议等，从而帮助用户控制风险，进行理性投资。</p><br/>";
		String content_2 = "<p>鉴于本软件以投顾咨询为主要目的，所以加强了对投资策略和投顾功能的研发，希望通过对证券市场大数据的"
				+ "有效分析和优质的智能策略，帮助投顾和用户获得更有价值的风险控制方法和更为理性的投资操作，故弱化了市面上免费软件提供的"
				+ "部分功能。</p><br/>";
		String strCont1 = "<h5>一、软件特色功能</h5><br/>";
		String strCont1_1 = "<p>1、<b>高效分析系统：</b>集中提供了多方面的股市投资建议和操作策略，包括但不限于对指数、行业、个股的基本面、多头"
				+ "空头趋势、仓位智能控制、价值评估等等分析，且简洁易用。</p><br/>";
		String strCont1_2 = "<p>2、<b>股道策略——智能多空趋势及策略选股系统：</b>实时跟踪并分析股市大数据，及时给"
				+ "出多头或空头趋势参考信号，并进行筛选，辅助用户"
				+ "抓住机会，降低风险。多空系统功能全面覆盖指数、"
				+ "行业、个股。</p><br/>";
		String strCont1_2_1 = "<p>1) <b>多空趋势系统</b><br/>行情策略、板块策略、及个股界面中可以直观快速的了解整个市场的多头趋势和空头趋势，" +
				"辅助用户把握投资机会点和风险点，合理调节仓位。盘中及时提醒指数、行业及个股的预多预空 ，当天14:30分最终确认多空趋势点，不再消失。</p><br/>";
		String strCont1_2_1_1 = "<p><b>大盘风险：</b>关注指数多空，明辨指数趋势，合理控制资金仓位。</p>"+"<img src=\"" + R.drawable.overview_1 + "\"/>"+"<br/>";
		String strCont1_2_1_2 = "<p><b>行业风险：</b>关注行业多空，做多做空行业个数比例一目了然。</p>"+"<img src=\"" + R.drawable.overview_2 + "\"/>"+"<br/>";
		String strCont1_2_1_3 = "<p><b>个股机会与风险：</b>抓涨避跌，把握波段操作。</p>"+"<img src=\"" + R.drawable.overview_3 + "\"/>"+"<br/>";
		// The two adjacent images overview_4 and overview_5 form a pair. The ImageGetter puts the
		// first on the left and the second on the right.
		String strCont1_2_2 = "<p>2) <b>智能策略选股</b><br/>股道策略中的“做多池”和“做空池”。根据智能策略自动筛选出当日可做多或做空的股票，帮助用户快速锁定投资标的、风险标的。</p>"+"<img src=\"" + R.drawable.overview_4 + "\"/>"+"<img src=\"" + R.drawable.overview_5 + "\"/>"+"<br/>";
		// Four images form two left/right pairs: overview_6 with overview_7, and overview_8 with
		// overview_9.
		String strCont1_3 = "<p>3、<b>自选股快速诊断：</b>智能为用户提供最及时、最新的自选股行情数据及分析，用户可查询股票的多空趋势、K线、分时、五档行情、成交明细、价值分析等实时信息，也可查看其历史大涨或大跌的区间统计，十分方便易用。</p>"+"<img src=\"" + R.drawable.overview_6 + "\"/>"+"<img src=\"" + R.drawable.overview_7 + "\"/>"+"<img src=\"" + R.drawable.overview_8 + "\"/>"+"<img src=\"" + R.drawable.overview_9 + "\"/>"+"<br/>";
		String strCont1_4 = "<p>4、<b>价值分析：</b>监控财务状况，对每个股票进行基本面分析并按价值分类，包括“成长型”、“价值型”、“平衡型”，用图形清晰表述个股在行业中的价值评分。筛选出财务状况较好的上市公司，帮助用户快速了解个股的长期投资价值。</p>"+"<img src=\"" + R.drawable.overview_10 + "\"/>"+"<br/>";
		String strCont2 = "<h5>二、软件弱点</h5><br/>";
		String strCont2_ = "<p>由于本软件为专业的投顾服务工具软件，主要做精准智能分析，而不是数据罗列。为了确保核心功能的高效和准确性，让投顾和用户能更便捷的使用并获得有价值的即时信息和智能策略分析，我们对部分功能做了删减。</p><br/>";
		String strCont2_2 = "<p>被删减的功能和数据在许多免费软件上即可获得，大部分功能对普通股民来说使用率非常低，因此并不会对投资者的正常使用和投资造成影响。</p><br/>";
		String strPs ="<p>股市有风险，入市须谨慎！</p>" ;
		String strContent = content_+content+content_2+strCont1+strCont1_1+strCont1_2+strCont1_2_1+strCont1_2_1_1+strCont1_2_1_2+strCont1_2_1_3+strCont1_2_2+strCont1_3+strCont1_4+strCont2+strCont2_+strCont2_2+strPs;
		contentTitle.setText(Html.fromHtml(strContent, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Only numeric sources appear in this HTML. Any other source would make parseInt
				// throw.
				int resId = Integer.parseInt(source);
				/* 取得对应的图片 */
				Drawable drawable = getResources().getDrawable(resId);
				// Height-to-width ratio, kept so that the scaled height below keeps the image's
				// proportions.
				float oldImgRate = (float)drawable.getIntrinsicHeight()*1.0f / (float)drawable.getIntrinsicWidth() ;
				// The usable width is get_Width() minus pixel(20), which allows for the TextView's
				// left and right padding of pixel(10) each.
				float maxw = get_Width()-pixel(20);
				float newImgW = (float)drawable.getIntrinsicWidth();
				float ml = 0 ;
				
				/* 按图片分组计算宽度和左边距：单图居中，并排的两图分左右 */
				if(resId==R.drawable.overview_1||resId ==R.drawable.overview_2||resId ==R.drawable.overview_10){
					// Single images are capped at half the width. With maxw 700 and an intrinsic
					// width of 500, newImgW is 350 and ml is (700-350)/2 = 175.
					newImgW = newImgW<maxw/2?newImgW:maxw/2;
					ml = (maxw-newImgW)/2 ;
				}else if(resId==R.drawable.overview_3){
					// overview_3 may take the full width and is still centred.
					newImgW = newImgW<maxw?newImgW:maxw;
					ml = (maxw-newImgW)/2 ;
				}else if(resId==R.drawable.overview_4||resId ==R.drawable.overview_6||resId ==R.drawable.overview_8){
					// Left member of a pair: each image is capped at half of maxw minus a pixel(6)
					// gap. With maxw 700 and a gap of 6, the cap is 347 and ml is (700-694-6)/2 =
					// 0.
					newImgW = newImgW<((maxw-pixel(6))/2)?newImgW:((maxw-pixel(6))/2);
					ml = (maxw-2*newImgW-pixel(6))/2;
				}else{
					newImgW = newImgW<((maxw-pixel(6))/2)?newImgW:((maxw-pixel(6))/2);
					ml = (maxw-2*newImgW-pixel(6))/2+pixel(6);
				}
				
				/* 设置图片大小 */
				drawable.setBounds((int)ml, 0, (int)(ml+newImgW), (int)(oldImgRate*newImgW));
				return drawable;
			}
		}, null));
	}
}
