/*
 * Shows the disclaimer and picks its mode from the launching intent's extras. When the extras
 * carry the exemption key, the screen is a gate: agreeing opens the main side-slip screen, and
 * disagreeing or the back arrow just close it with a slide-right transition. Without the key, both
 * buttons are hidden and the page is read-only.
 */
package com.mirolin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirolin.android.R;

/**
 * 免责声明：登录后须同意方可进入；从设置进入时只读
 */
public class CopyrightActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright);
		((TextView) findViewById(R.id.mid_title)).setText(R.string.about_copytitle);

		View.OnClickListener leave = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		};
		((ImageButton) findViewById(R.id.left_back)).setOnClickListener(leave);

		Button btnAgree = (Button) findViewById(R.id.btnAgree);
		Button btnDisagree = (Button) findViewById(R.id.btnDisagree);
		Bundle bundle = getIntent().getExtras();
		// Only the key's presence counts, not its value. A bare intent has no extras at all, so
		// getExtras() is null and also falls into read-only.
		if (bundle == null || !bundle.containsKey(getString(R.string.key_Exemption))) {
			btnAgree.setVisibility(View.GONE);
			btnDisagree.setVisibility(View.GONE);
			return;
		}
		btnDisagree.setOnClickListener(leave);
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CopyrightActivity.this, SideSlipMenuActivity.class));
				// Finishing after the start keeps the disclaimer off the back stack, so Back from
				// the main screen does not return here.
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
	}
}
