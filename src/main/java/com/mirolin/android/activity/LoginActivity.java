/*
 * Signs a user in by sending the typed account, the password and the phone's device id to the
 * server, then acting on the JSON reply. onCreate fills the account field from the stored
 * "username" config. It also wires a password-help dialog that can open the dialer, and wires the
 * login button. A login click checks the input, builds the request URL and hands it, with a
 * Handler, to App.getJson. The Handler reads the reply from the message's "html" entry and shows a
 * toast for each known error key. On success it fills the App globals, can store the credentials,
 * and opens the next screen.
 */
package com.mirolin.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.SQLiter;
import com.mirolin.android.fragment.NDAlertFragment;
import com.mirolin.android.fragment.NDAlertFragment.OnAlertShowedListener;

import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity {
	private TelephonyManager TM;
	private TextView etUsername, etPassword;
	private CheckBox cbKeep;
	/**
	 * Set on each login click and read later by the reply Handler, so they hold the values of the
	 * most recent click.
	 */
	private String username, password, url;
	/**
	 * Copied from the checkbox when login is tapped; it decides whether the Handler writes the
	 * credentials through SQLiter.
	 */
	private boolean keep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		TM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		etUsername = (TextView) findViewById(R.id.etUsername);
		etPassword = (TextView) findViewById(R.id.etPassword);
		TextView tvGetpassword = (TextView) findViewById(R.id.tvGetpassword);
		cbKeep = (CheckBox) findViewById(R.id.cbKeep);

		// 读取用户名，如果存在则设定帐号
		SQLiter db = new SQLiter(this);
		// A non-empty stored account is shown in the field, so a returning user only has to type
		// the password.
		username = db.get_config("username");
		if (!username.equals("")) {
			etUsername.setText(username);
		}

		// The help link does not reset anything; it shows the service number and lets the user
		// call it.
		tvGetpassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NDAlertFragment phone = new NDAlertFragment();
				phone.setMessage("请联系您的客户经理或拨打示例客服热线");
				phone.setButtonSure(getResources().getString(R.string.phone_number));
				// onAlertShowed styles the positive button only after the dialog is shown, since
				// its Button can only be fetched from the live AlertDialog.
				phone.setAlertClickListener(new OnAlertShowedListener() {

					@Override
					public void onAlertShowed(AlertDialog dialog) {
						Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						button.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
						button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
					}

					@Override
					public void clickedButtonAtIndex(int index) {
						// Only index 1 opens the dialer with the number from phone_number;
						// ACTION_DIAL fills in the number but does not place the call.
						if (index == 1) {
							// 拨打电话快捷键
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
									+ getResources().getString(R.string.phone_number)));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);// 启动拨号界面
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}
					}
				});
				phone.show(getSupportFragmentManager(), "alert");
			}
		});

		Button bsLogin = (Button) findViewById(R.id.bsLogin);
		bsLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are trimmed, so input made only of spaces counts as empty and is
				// rejected below.
				username = etUsername.getText().toString().trim();
				password = etPassword.getText().toString().trim();
				keep = cbKeep.isChecked();
				Context context = getApplicationContext();

				if (username.equals("")) {
					Toast.makeText(context, "请输入您的账号", Toast.LENGTH_LONG).show();
					return;
				} else if (password.equals("")) {
					Toast.makeText(context, "请输入您的密码", Toast.LENGTH_LONG).show();
					return;
				}

				// The account and password go through GetPasswordActivity.encodeParam before they
				// are added as query values; type=3 and the device id are sent with every login.
				url = App.www + "login.html?type=3&username=" + GetPasswordActivity.encodeParam(username) + "&password=" + GetPasswordActivity.encodeParam(password) + "&device="
						+ TM.getDeviceId();

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bundle data = msg.getData();
						String html = data.getString("html");
						// A null or empty reply counts as a connection failure and is caught
						// before any JSON parsing.
						if (html == null || html.length() <= 0) {
							Toast.makeText(getApplicationContext(), "连接错误，请重试", Toast.LENGTH_LONG).show();
							return;
						}

						try {
							JSONObject jsonObj = new JSONObject(html);
							// The error keys are tested in this order and before "username", so a
							// reply that carries both an error key and "username" is shown as that
							// error.
							if (jsonObj.has("wrong_username")) {
								Toast.makeText(getApplicationContext(), "这个账号还未注册", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("wrong_password")) {
								Toast.makeText(getApplicationContext(), "错误的用户密码", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("locked_username")) {
								Toast.makeText(getApplicationContext(), "此账号已被锁定", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("wrong_device")) {
								Toast.makeText(getApplicationContext(), "一个账号不能同时登录多台设备", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("forbid_user")) {
								Toast.makeText(getApplicationContext(), "此账号没有手机登录权限", Toast.LENGTH_LONG).show();
							} else if (jsonObj.has("username")) {
								// cellsure, timenow and both due times must be present and
								// numeric; a missing key or a non-number throws, which ends in the
								// connection-error toast below. pclogged is optional and defaults
								// to "0".
								Integer cellsure = Integer.valueOf(jsonObj.getString("cellsure").trim());
								String username = jsonObj.getString("username").trim();
								Integer t_now = Integer.valueOf(jsonObj.getString("timenow").trim());
								Integer t_mobile = Integer.valueOf(jsonObj.getString("duetime_mobile")
										.trim());
								Integer t_manager = Integer.valueOf(jsonObj.getString("duetime_manager")
										.trim());
								Integer exemption = Integer.valueOf(jsonObj.optString("pclogged", "0"));

								// A blank account from the server, or the literal text "null",
								// stops here without a message and leaves the App globals
								// unchanged.
								if (username.equals("") || username.equals("null")) {
									return;
								}
								// 更新全局变量
								App.username = username; // 帐号

								// Each due time counts only if it is later than the server's
								// timenow. For example, timenow 1000 and duetime_mobile 1500 give
								// vip true and duetime 1500, while duetime_mobile 900 gives vip
								// false and duetime 0.
								App.vip = (t_mobile > t_now) ? true : false; // VIP权限
								App.duetime = (t_mobile > t_now) ? t_mobile : 0; // VIP过期时间
								App.manager = (t_manager > t_now) ? t_manager : 0; // 管理者过期时间
								App.cellsure = (cellsure == 1) ? true : false; // 手机号码绑定
								App.autouser = ""; // 自动跟单帐号

								// Stores the account as the server returned it, the password as
								// typed, and timenow as the last login time.
								if (keep) {
									// 保存帐号密码
									SQLiter db = new SQLiter(LoginActivity.this);
									db.set_config("username", username);
									db.set_config("password", password);
									db.set_config("last_login_time", String.valueOf(t_now));
								}

								Intent intent = null;
								if (exemption % 100 / 10 > 0) {
									intent = new Intent(LoginActivity.this, SideSlipMenuActivity.class);
								} else {
									intent = new Intent(LoginActivity.this, CopyrightActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt(getString(R.string.key_Exemption), exemption);
									intent.putExtras(bundle);
								}

								startActivityForResult(intent, 0);
								// This screen finishes right after starting the next one, so Back
								// cannot return to the login form.
								finish();
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							} else {
								// Any other reply without "username" or one of the error keys
								// above ends here.
								Toast.makeText(getApplicationContext(), "用户名或密码错误，请重新输入", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// Catches both JSON errors and number-format errors from reading the
							// success fields.
							Toast.makeText(getApplicationContext(), "连接错误，请重试", Toast.LENGTH_LONG).show();
						}
					}
				};

				App.getJson(getApplicationContext(), url, handler);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a launched screen returns RESULT_OK, its "username" and "password" extras are
		// copied into the input fields.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			etUsername.setText(bundle.getString("username"));
			etPassword.setText(bundle.getString("password"));
		}
	}

}
