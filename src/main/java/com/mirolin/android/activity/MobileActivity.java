/*
 * Binds a mobile number to the signed-in account in two steps: first request a verification SMS,
 * then submit the code it carries. Step one (llStep1) sends cell.html?ac=send with App.username
 * and the number. On success it hides itself and shows step two (llStep2). Step two sends ac=save
 * with the number and the code. On success it sets App.cellsure, returns RESULT_OK to the caller
 * and closes. Each button disables itself while its request is pending. Both requests go through
 * App.getJson, with a Handler that reads the reply from the message's "html" entry.
 */
package com.mirolin.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mirolin.android.App;
import com.mirolin.android.R;

import org.json.JSONObject;

public class MobileActivity extends Activity {
	private String url, cell, code;
	private LinearLayout llStep1, llStep2;
	private EditText etCell, etCode;
	private ImageView ivBack;
	private Button bSend, bSave;
	/**
	 * The launching Intent, kept so it can be handed back through setResult after a successful
	 * save.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile);
		intent = getIntent();
		llStep1 = (LinearLayout) findViewById(R.id.llStep1);
		llStep2 = (LinearLayout) findViewById(R.id.llStep2);
		etCell = (EditText) findViewById(R.id.etCell);
		etCode = (EditText) findViewById(R.id.etCode);
		TelephonyManager TM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Prefills the number field with the line number reported by TelephonyManager; the user
		// can still edit it.
		etCell.setText(TM.getLine1Number());

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

		bSend = (Button) findViewById(R.id.bSend);
		bSend.setOnClickListener(new OnClickListener() {

			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) {
				// Disabled first so that repeated taps cannot send several SMS requests; each exit
				// path below turns it back on.
				bSend.setEnabled(false);
				cell = etCell.getText().toString().trim();

				if (cell.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_LONG).show();
					bSend.setEnabled(true);
					return;
				}

				// The number goes through GetPasswordActivity.encodeParam, while App.username is
				// appended as it is.
				url = App.www + "cell.html?ac=send&username=" + App.username + "&cell=" + GetPasswordActivity.encodeParam(cell);
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bundle data = msg.getData();
						try {
							String html = data.getString("html");
							// An empty reply only re-enables the button and shows no toast.
							if (html == null || html.length() <= 0) {
								bSend.setEnabled(true);
								return;
							}
							JSONObject jsonObj = new JSONObject(html);
							if (jsonObj.has("wrong_username")) {
								Toast.makeText(getApplicationContext(), "没有登录或登录超时", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("wrong_cell")) {
								Toast.makeText(getApplicationContext(), "错误的手机号码格式", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("existed_cell")) {
								Toast.makeText(getApplicationContext(), "这个手机号码已被使用", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("result")) {
								Toast.makeText(getApplicationContext(), "验证短信已发送，请耐心稍后。", Toast.LENGTH_LONG).show();
								bSend.setEnabled(false);
								llStep1.setVisibility(View.GONE);
								llStep2.setVisibility(View.VISIBLE);
								etCode.setFocusable(true);
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "连接错误，请重试", Toast.LENGTH_LONG).show();
						}
						// Reached after every reply that was parsed or failed, so the button ends
						// up enabled in each case, including after the success branch above.
						bSend.setEnabled(true);
					}
				};
				App.getJson(getApplicationContext(), url, handler);
			}
		});

		bSave = (Button) findViewById(R.id.bSave);
		bSave.setOnClickListener(new OnClickListener() {

			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) {
				// Same guard as the send button: it stays disabled until the request finishes.
				bSave.setEnabled(false);
				// The number is read from the field again, so an edit made after the SMS was sent
				// is the number that gets saved.
				cell = etCell.getText().toString().trim();
				code = etCode.getText().toString().trim();

				if (cell.equals("")) {
					Toast.makeText(getApplicationContext(), "错误的手机号码格式", Toast.LENGTH_LONG).show();
					bSave.setEnabled(true);
					return;
				} else if (code.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG).show();
					bSave.setEnabled(true);
					return;
				}

				url = App.www + "cell.html?ac=save&username=" + App.username + "&cell=" + GetPasswordActivity.encodeParam(cell) + "&code=" + GetPasswordActivity.encodeParam(code);
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bundle data = msg.getData();
						try {
							String html = data.getString("html");
							if (html == null || html.length() <= 0) {
								bSave.setEnabled(true);
								return;
							}
							JSONObject jsonObj = new JSONObject(html);
							// "wrong_code" is checked first, and only "result" marks the number as
							// bound.
							if (jsonObj.has("wrong_code")) {
								Toast.makeText(getApplicationContext(), "验证码验证不通过", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("result")) {
								App.cellsure = true;
								Toast.makeText(getApplicationContext(), "手机绑定成功", Toast.LENGTH_LONG).show();
								Bundle bundle = new Bundle();
								// The empty Bundle adds no extras; the caller sees RESULT_OK with
								// the original intent.
								intent.putExtras(bundle);
								MobileActivity.this.setResult(RESULT_OK, intent);
								MobileActivity.this.finish();
								overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "连接错误，请重试", Toast.LENGTH_LONG).show();
						}
						bSave.setEnabled(true);
					}
				};
				App.getJson(getApplicationContext(), url, handler);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the slide-right animation and still passes the event on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
