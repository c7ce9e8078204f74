package com.mirolin.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.SQLiter;

import java.io.File;

import org.json.JSONObject;

public class StartActivity extends Activity {
	SQLiter sqliter;
	String username;
	String password;
	/**
	 * Used only to read the device id that is sent with the login request.
	 */
	TelephonyManager TM ;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		TM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		App.version = info.versionCode; // 版本号
		App.vername = info.versionName; // 版本名称
		App.path = Environment.getExternalStorageDirectory().getPath()+"/Naturedao"; // SD卡路径
		File f = new File(App.path);
		if(!f.exists()){
			f.mkdir();
		}
		
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		App.width = outSize.x;
		App.height = outSize.y;
		
		sqliter = new SQLiter(this);
		username = sqliter.get_config("username");
		password = sqliter.get_config("password");
		
		// Without stored credentials, or when App.checknet reports 0, no request is made.
		if(username.equals("") || password.equals("") || App.checknet(getApplicationContext())==0){
			Login();
			return;
		}
		// The Handler is created on the UI thread, so handleMessage runs there and can start
		// activities. The reply text arrives under the "html" key.
		App.getJson(App.www + "login.html?type=3&username=" + GetPasswordActivity.encodeParam(username)+ "&password=" + GetPasswordActivity.encodeParam(password)+"&device="+TM.getDeviceId(), new Handler() {
		  public void handleMessage(Message msg) {
		    Bundle data = msg.getData();
		    String jsonstr = data.getString("html");
		    if (jsonstr == null || jsonstr.length() <= 0) {
		    	Login(); // 连接失败时转到登录界面
			      return;
		    }
		    try {
		    	JSONObject json = new JSONObject(jsonstr);
					if(json.has("username")){
				    // A missing key makes getString throw, and a non-numeric value makes
				    // Integer.valueOf throw. Both are caught below and lead to Login(). pclogged
				    // alone falls back to "0".
				    Integer cellsure = Integer.valueOf(json.getString("cellsure").trim());
						String username = json.getString("username").trim();
						Integer timenow = Integer.valueOf(json.getString("timenow").trim());
						Integer duetime_mobile = Integer.valueOf(json.getString("duetime_mobile").trim());
						Integer duetime_manager = Integer.valueOf(json.getString("duetime_manager").trim());
						Integer pclogged = Integer.valueOf(json.optString("pclogged", "0"));
						Integer last_login_time = Integer.valueOf(sqliter.get_config("last_login_time"));
						// Example: with timenow 1000000 and last_login_time 100000 the gap is
						// 900000, which is greater than 864000, so the user must log in again.
						if (username.equals("") || username.equals("null") || timenow-last_login_time>864000 ) {
							Login();
						} else {
							App.username = username;
							App.vip = duetime_mobile>timenow ;
							// Expiry times that are not later than timenow are stored as 0.
							App.duetime = duetime_mobile>timenow ? duetime_mobile : 0 ;
							App.manager = duetime_manager>timenow ? duetime_manager : 0;
							App.cellsure = cellsure == 1 ;
							App.autouser = "";
							// Saving timenow means the next start measures the gap from this
							// successful login.
							sqliter.set_config("last_login_time", String.valueOf(timenow));
							Intent intent;
							if((pclogged%100/10)>0){ // pclogged 十位大于0时直接进入主界面
								intent = new Intent(StartActivity.this, SideSlipMenuActivity.class);
							}else{
								intent = new Intent(StartActivity.this, CopyrightActivity.class);
								Bundle bundle = new Bundle();	
								bundle.putInt(getString(R.string.key_Exemption), pclogged);
								intent.putExtras(bundle);
							}
							startActivityForResult(intent,0);
							// Finishing right away takes this screen off the back stack.
							StartActivity.this.finish();
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							
						}
					}else{
						Login();
					}
		    	}catch(Exception e){ Login(); }
		  }
		});
	}

	/**
	 * Each failure path ends here. The 2000 ms delay keeps the start screen visible before
	 * LoginActivity replaces it and this activity finishes.
	 */
	private void Login() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(StartActivity.this, LoginActivity.class);
				StartActivity.this.startActivity(intent);
				StartActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		}, 2000);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}

}
