/*
 * Holds process-wide mutable static state (service endpoints, the selected stock and user, screen
 * size) and static helpers for the rest of the app. The helpers format Unix-second timestamps and
 * numbers, pad stock codes, check trading hours, and check storage and connectivity. They also
 * fetch a URL on a worker thread and post the body to a Handler, and reduce Chinese text to pinyin
 * initials. The statics are not synchronized. The Context overload of getJson checks the network
 * first, then delegates to the overload that starts the thread.
 */
package com.mirolin.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class App extends Application {

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	// 系统参数
	public static String www = "http://www.stockdata.example/api/"; 
	public static String api = "http://api.stockdata.example/";
	public static String urlHost = "http://ndr.stockdata.example";
	public static boolean vip = false;
	public static int version = 1;
	public static String vername = "";
	public static String stock = "上证指数";
	/**
	 * stockid2sn keeps only the low 24 bits: 16777217 is 2^24 + 1, so it maps to 1 and then to
	 * "000001".
	 */
	public static int stockid = 16777217;
	public static int manager = 0;
	public static int duetime = 0;
	
	public static boolean istockUpdated = false;
	
	// 设置
	public static String tel = "400-000-0000";
	public static String ver = "http://www.stockdata.example/data/apk/version-android.html";
	
	// 用户
	public static String autouser = "";
	public static String username = "";
	public static boolean cellsure = false;
	public static String policy_fund_code = "";

	// 存储
	public static String path = "";
	
	// 服务
	public static String log = "http://www.stockdata.example/account/login";
	public static String url = "http://data.stockdata.example:5156/getdata=";
	public static String out = "http://api5.stockdata.example:7000/atget=?";
	
	public class Color {
		public static final int cyan = 0xff00eeee;
		public static final int blue = 0xff0099ee;
		public static final int red = 0xffff0000;
		public static final int green = 0xff009933;
		public static final int gray = 0xffbbbbbb;
	}
	
	public static int activity_stock_tab;
	
	public static int width = 0;
	public static int height = 0;
	
	private static int padding = 10;
	
	public static int get_width(){
		// Removes padding from both sides; before width is assigned it returns 0 - 20 = -20.
		return (width - 2*padding);
	}
		
	@SuppressLint("SimpleDateFormat")
	public static String timestr(int timestamp) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
		// The timestamp is in seconds and is widened to long before the multiply, so the
		// millisecond value cannot overflow int; formatting uses the default time zone.
		String datetime = sDateFormat.format(new Date(Long.valueOf(timestamp)* 1000));
		return datetime;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String timestamp2ymd(int timestamp) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String datetime = sDateFormat.format(new Date(Long.valueOf(timestamp)* 1000));
		return datetime;
	}
	
	public static String num2str(float value, int len) {
		// The float widens exactly to double, so new BigDecimal rounds the exact binary value
		// rather than the decimal the caller typed.
		BigDecimal bd = (new BigDecimal(value)).setScale(len, BigDecimal.ROUND_HALF_UP);
	    return String.valueOf(bd);
	}
	
	public static String num2str(float value) {
		return num2str(value, 2);
	}
	
	public static String num2str(double value, int len) {
		// Rounds the exact binary value, so 2.675 (stored slightly below 2.675) becomes "2.67" at
		// scale 2.
		BigDecimal bd = (new BigDecimal(value)).setScale(len, BigDecimal.ROUND_HALF_UP);
	    return String.valueOf(bd);
	}
	
	public static String num2str(double value) {
		return num2str(value, 2);
	}
	
	public static String stockzero(String stock) {
		String snstr = stock;
		// Left-pads with zeros to six characters; longer codes are returned unchanged, so "1"
		// gives "000001".
		while (snstr.length() < 6)
			snstr = "0" + snstr;
		return snstr;
	}
	
	public static String stockid2sn(int stockid) {
		// The remainder is a double, and scale 0 turns it into a plain integer string before
		// padding.
		String snstr = num2str(stockid % Math.pow(2, 24), 0);
		return stockzero(snstr);
	}
	
	public static boolean isMarketOpening() {
		Date now = new Date();
		// Uses device local time; getDay gives 0 for Sunday and 6 for Saturday.
		int wd = now.getDay();
		int hour = now.getHours();
		int minute = now.getMinutes();
		if ((wd == 0) || (wd == 6)) 
			return false;
		if ((hour == 9) && (minute < 30))
			return false;
		if ((hour == 11) && (minute > 30))
			return false;
		// Open on weekdays from 09:30 to 11:30 inclusive and 13:00 to 14:59; hour 12 is excluded
		// outright.
		return ((hour >= 9) && (hour < 15) && (hour != 12)) ? true : false;
	}
	
	public static boolean isHalfOfTwo(long timestamp) {
		Date now = new Date();
		Date d = new Date(timestamp*1000);
		// 判断是否是当天
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String s1 = f.format(now);
		String s2 = f.format(d);
		// Only timestamps on the current local calendar day can qualify.
		if (!s1.equals(s2)) return false;
		// 判断是否在 09:26:00 与 14:30:00 之间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
		String datetime = sDateFormat.format(d);
		// Plain string comparison works because HH:mm:ss is fixed-width and zero-padded; both
		// bounds are exclusive.
		return ((datetime.compareTo("09:26:00") > 0) && (datetime.compareTo("14:30:00") < 0)) ? true : false;
	}
	
	public static boolean checksdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static int checknet(Context context) {
		int result = 0;
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return result;
		} else {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isAvailable()) {
				// Returns 0 with no usable network, 1 for any non-WIFI type, and 2 for WIFI.
				result = "WIFI".equals(ni.getTypeName()) ? 2 : 1;
			}
		}
		return result;
	}	
	
	public static void getJson(Context context, String url, Handler handler) {
		// With no network the handler never receives a message, unlike the failure path of the
		// overload below.
		if (checknet(context) == 0) {
			Toast.makeText(context, "请检查网络，并在联网后重试",
					Toast.LENGTH_LONG).show();
			return;
		} else getJson(url, handler);
	}
	
	public static void getJson(final String url, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				HttpGet httpRequest = new HttpGet(url);
				try {
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
					// A non-200 status also leaves the bundle without "html"; the reply is
					// delivered on the handler's own looper thread.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity(), "UTF-8");
						data.putString("html", strResult);
					}
				} catch (Exception e) {
				}
				// 失败时也回复，不带 "html"
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	@SuppressLint("DefaultLocale")
	public static String spell(String theString) {
		//主要初始化汉语拼音对象 
		HanyuPinyinOutputFormat format=new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE); //输出大写字母
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 不带四声
		format.setVCharType(HanyuPinyinVCharType.WITH_V);   // 特殊拼音时如lve 标记ü 用v表示 
		char[] charArr = theString.trim().toCharArray();
		String pinyinStr="";
		try {
			for(int i=0;i<charArr.length;i++)
			{
				// Only characters in 4E00–9FA5 are converted, to the first letter of their first
				// reading; lowercase letters, digits and punctuation are dropped.
				if(Character.toString(charArr[i]).matches("[\\u4E00-\\u9FA5]+"))
				{
					// If no reading exists the array is null and temp[0] throws; the catch then
					// returns the initials built so far.
					String[] temp=PinyinHelper.toHanyuPinyinStringArray(charArr[i], format);
					pinyinStr += temp[0].substring(0, 1);                    
				} else if (charArr[i]>='A' && charArr[i]<='Z') {
					pinyinStr += Character.toString(charArr[i]);
					// Lowercases everything accumulated so far, so "中A国" becomes "Z", then "ZA",
					// then "za", then "zaG".
					pinyinStr = pinyinStr.toLowerCase();
				}
			}
		} catch (Exception e) {
			return pinyinStr;
		}
		return pinyinStr;
	}
	
	private static long KeyBackTime = 0;
}
