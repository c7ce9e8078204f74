/*
 * Changes the signed-in user's password. The submit button checks that the current and new
 * passwords are non-empty and that the new one matches the repeat. It then sends
 * account.html?ac=password on App.api with App.username and both passwords, through App.getJson.
 * The Handler reads the reply from the message's "html" entry and shows a toast for each known
 * key. It closes the screen only on "result".
 */
package com.mirolin.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolin.android.App;
import com.mirolin.android.R;

import org.json.JSONObject;

public class PasswordActivity extends Activity {
	private String url;
	private EditText etPassword, etNewpassword, etRepassword;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);

		TextView mid_title = (TextView) findViewById(R.id.mid_title);
		mid_title.setText(getResources().getString(R.string.title_password));

		etPassword = (EditText) findViewById(R.id.etPassword);
		etNewpassword = (EditText) findViewById(R.id.etNewpassword);
		etRepassword = (EditText) findViewById(R.id.etRepassword);

		ImageButton left_back = (ImageButton) findViewById(R.id.left_back);
		left_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) {
				// Trimmed, so spaces around a password are not sent and an entry of only spaces
				// counts as empty.
				String password = etPassword.getText().toString().trim();
				String newpassword = etNewpassword.getText().toString().trim();
				String repassword = etRepassword.getText().toString().trim();

				Context context = getApplicationContext();
				// The checks run in order and stop at the first failure. The repeat field is only
				// compared, since a repeat that matches a non-empty new password cannot be empty.
				if (password.equals("")) {
					Toast.makeText(context, "请输入当前密码", Toast.LENGTH_LONG).show();
					return;
				} else if (newpassword.equals("")) {
					Toast.makeText(context, "请输入新的密码", Toast.LENGTH_LONG).show();
					return;
				} else if (!newpassword.equals(repassword)) {
					Toast.makeText(context, "两次密码不一到致", Toast.LENGTH_LONG).show();
					return;
				}

				// Unlike the login and phone requests, this one is built on App.api; both
				// passwords go through GetPasswordActivity.encodeParam.
				url = App.api + "account.html?ac=password&username=" + App.username + "&password=" + GetPasswordActivity.encodeParam(password)
						+ "&newpassword=" + GetPasswordActivity.encodeParam(newpassword);

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Bundle data = msg.getData();
						String html = data.getString("html");
						// A null or empty reply shows the connection-error toast without any
						// parsing.
						if (html == null || html.length() <= 0) {
							Toast.makeText(getApplicationContext(), "连接错误，请重试", Toast.LENGTH_LONG).show();
							return;
						}

						try {
							JSONObject jsonObj = new JSONObject(html);
							// "wrong_password" is about the current password, and
							// "wrong_newpassword" means the server rejected the new one's format.
							// A reply with none of the three keys shows nothing and keeps the
							// screen open.
							if (jsonObj.has("wrong_password")) {
								Toast.makeText(getApplicationContext(), "当前密码错误", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("wrong_newpassword")) {
								Toast.makeText(getApplicationContext(), "新的密码格式错误", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("result")) {
								Toast.makeText(getApplicationContext(), "修改密码操作成功", Toast.LENGTH_LONG).show();
								finish();
								overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
							}
						} catch (Exception e) {
							// Catches a reply that is not valid JSON.
							Toast.makeText(getApplicationContext(), "连接错误，请重试", Toast.LENGTH_LONG).show();
						}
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
