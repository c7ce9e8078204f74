/*
 * Shows a swipeable guide of nine images while reusing only four page containers, and keeps an
 * NDIndicator in step with the selected page. setImages builds the containers, installs the
 * adapter and links page changes to the indicator. The adapter assigns each page's image when the
 * page is instantiated.
 */
package com.mirolin.android.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirolin.android.R;
import com.mirolin.android.view.NDIndicator;
import com.mirolin.android.view.NDViewPager;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends BaseActivity {

	private NDViewPager mPager = null;
    /**
     * Number of reusable containers; pages map onto them by position modulo this value.
     */
    private final int PagerCount = 4;
    private Integer[] mImgIds;
    private NDIndicator indicator;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		
		// 标题信息
		TextView mid_title = (TextView) findViewById(R.id.mid_title);
		mid_title.setText(R.string.about_userguide);

		ImageButton left_back = (ImageButton) findViewById(R.id.left_back);
		left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		
		setImages();
	}
	
	private void setImages() {
		mPager = (NDViewPager) findViewById(R.id.aViewPager);
		// Nine entries, so the adapter reports nine pages and the indicator counts nine positions.
		mImgIds = new Integer[]{
		        R.drawable.manual_1,
		        R.drawable.manual_2,
		        R.drawable.manual_3,
		        R.drawable.manual_4,
		        R.drawable.manual_5,
		        R.drawable.manual_6,
		        R.drawable.manual_7,
		        R.drawable.manual_8,
		        R.drawable.manual_9
		};
		
		List<LinearLayout> views = new ArrayList<LinearLayout>();
		for(int i=0; i<PagerCount; i++) {
			views.add(addImageView());
		}
		
		mPager.setAdapter(new UserGuideAdapter(views));
		
		indicator = (NDIndicator) findViewById(R.id.ivIndicator);
		indicator.setPageCount(mImgIds.length);
		indicator.setCurrentPage(0);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				indicator.setCurrentPage(index);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private LinearLayout addImageView() {
		LinearLayout ll = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(layoutParams);
		
		ImageView iv = new ImageView(this);
		// Each image fills the width and the height minus pixel(100).
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(get_Width(), get_Height() - (int) pixel(100));
		iv.setLayoutParams(layoutParams2);
		ll.addView(iv);
		
		return ll;
	}
	
	
	public class UserGuideAdapter extends PagerAdapter {
		private List<LinearLayout> mViews;
		
		public UserGuideAdapter(List<LinearLayout> views) {
			mViews = views;
		}
		
		@Override
		public int getCount() {
			return mImgIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same container that instantiateItem used for this position, e.g.
			// position 6 maps to container 2.
			LinearLayout v = mViews.get(position%PagerCount);
			container.removeView(v);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Position 5 reuses container 1 and gets image manual_6; the image is set on every
			// instantiation because one container serves several positions.
			LinearLayout ll = mViews.get(position%PagerCount);
			ImageView img = (ImageView) ll.getChildAt(0);
			img.setImageResource(mImgIds[position]);
			container.addView(ll);
			return ll;
		}
	}
}
