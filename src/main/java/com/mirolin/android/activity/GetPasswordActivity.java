/*
 * Runs a two-step password reset against the account service and hands the new credentials back to
 * the screen that opened it. Step one sends the typed username and phone number to the getpassword
 * action, and a reply carrying "result" hides the first panel and shows the second. Step two sends
 * the same two values plus the texted code and the new password to the same action. On success it
 * puts username and password into the launching intent and finishes with RESULT_OK. Both requests
 * go through App.getJson, whose Handler reads the reply text from the "html" entry of the message
 * data.
 */
package com.mirolin.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mirolin.android.App;
import com.mirolin.android.R;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetPasswordActivity extends Activity {

	/**
	 * The intent that started this screen, reused as the result intent so the caller receives the
	 * username and new password.
	 */
	Intent intent;
	private String url;
	private EditText etUsername, etCell, etCode, etPassword;
	private LinearLayout llStep1, llStep2;
	private Button bSend, bSave;
	private String username, cell, code, password;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpassword);

		intent = this.getIntent();

		llStep1 = (LinearLayout) findViewById(R.id.llStep1);
		llStep2 = (LinearLayout) findViewById(R.id.llStep2);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etCell = (EditText) findViewById(R.id.etCell);
		etCode = (EditText) findViewById(R.id.etCode);
		etPassword = (EditText) findViewById(R.id.etNewpass);
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Prefills the phone field with the number the telephony service reports; the user can
		// still edit it before sending.
		etCell.setText(phoneMgr.getLine1Number());

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
				// Same slide-right exit as the back key in onKeyDown, so both ways out look alike.
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		
		bSend = (Button) findViewById(R.id.bSend);
		bSend.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("HandlerLeak")
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty, so it is caught by the
				// checks below.
				username = etUsername.getText().toString().trim();
				cell = etCell.getText().toString().trim();

				if (username.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入用户账号", Toast.LENGTH_LONG).show();
				} else if (cell.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_LONG).show();
				} else {
					// Each value is URL-encoded so characters such as '&' cannot split the query,
					// e.g. "a&b" is sent as "a%26b".
					url = App.api + "account.html?ac=getpassword&username="+ encodeParam(username) + "&cell=" + encodeParam(cell);
					App.getJson(getApplicationContext(),url, new Handler() {
						public void handleMessage(Message msg) {
							String result = msg.getData().getString("html");
							// A null or empty reply is dropped without any message to the user.
							if (result != null && result.length() > 0) {
								JSONObject json;
								try {
									json = new JSONObject(result);
									// Keys are tested in this order and only the first match acts;
									// a reply with none of them leaves the screen as it is.
									if(json.has("wrong_username")) {
										Toast.makeText(getApplicationContext(), "错误的用户名格式", Toast.LENGTH_LONG).show();
									} else if(json.has("wrong_cell")) {
										Toast.makeText(getApplicationContext(), "错误的手机号码格式", Toast.LENGTH_LONG).show();
									} else if(json.has("no_username")) {
										Toast.makeText(getApplicationContext(), "没有这个用户账号", Toast.LENGTH_LONG).show();
									} else if(json.has("no_cell")) {
										Toast.makeText(getApplicationContext(), "此用户注册的手机号不正确", Toast.LENGTH_LONG).show();
									} else if(json.has("result")) {
										Toast.makeText(getApplicationContext(), "验证短信已发送，请耐心稍后。", Toast.LENGTH_LONG).show();
										
										// After the code is sent the send button is disabled and
										// step one is hidden, so step two is the only way forward.
										bSend.setEnabled(false);
										llStep1.setVisibility(View.GONE);
										llStep2.setVisibility(View.VISIBLE);
										etCode.setFocusable(true);
									}
												
								} catch (Exception e) {
								}
							}
						}
					});
				}
			}
		});

		bSave = (Button) findViewById(R.id.bSave);
		bSave.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("HandlerLeak")
			public void onClick(View v) {
				// All four fields are read again because step two also sends username and phone,
				// which stay in the now hidden step-one fields.
				username = etUsername.getText().toString().trim();
				cell = etCell.getText().toString().trim();
				code = etCode.getText().toString().trim();
				password = etPassword.getText().toString().trim();

				if (username.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入用户账号", Toast.LENGTH_LONG).show();
				} else if (cell.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_LONG).show();
				} else if (code.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG).show();
				} else if (password.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_LONG).show();
				} else {
					// Same endpoint and action as step one, with code and password added, each
					// encoded the same way.
					url = App.api+ "account.html?ac=getpassword&username="+ encodeParam(username) + "&cell=" + encodeParam(cell) + "&code=" + encodeParam(code) + "&password=" + encodeParam(password);
					App.getJson(getApplicationContext(),url, new Handler() {
						public void handleMessage(Message msg) {
							String result = msg.getData().getString("html");
							if (result != null && result.length() > 0) {
								JSONObject json;
								try {
									json = new JSONObject(result);
									if(json.has("wrong_password")) {
										Toast.makeText(getApplicationContext(), "错误的密码格式", Toast.LENGTH_LONG).show();
									} else if(json.has("no_username")) {
										Toast.makeText(getApplicationContext(), "没有这个用户账号", Toast.LENGTH_LONG).show();
									} else if(json.has("no_code")) {
										Toast.makeText(getApplicationContext(), "验证码验证不通过", Toast.LENGTH_LONG).show();
									} else if(json.has("result")) {
										Toast.makeText(getApplicationContext(), "修改密码成功，请登录", Toast.LENGTH_LONG).show();
										// The caller gets the values under the keys "username" and
										// "password" on the RESULT_OK intent.
										Bundle bundle = new Bundle();
										bundle.putString("username", username);
										bundle.putString("password", password);
										intent.putExtras(bundle);
										setResult(RESULT_OK, intent);
										finish();
										overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
									}

								} catch (Exception e) {
								}
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Form-encodes with UTF-8, so a space becomes '+'; Java must support UTF-8, so the checked
	 * exception is only wrapped as an unchecked one.
	 */
	static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Back finishes with the slide animation and still passes the key to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
}
