/*
 * Builds the home screen as a FragmentTabHost with two tabs. Each tab pairs an icon, a title and a
 * page fragment class taken from the same index of three parallel arrays. initView sets up the
 * host against the child fragment manager with realtabcontent as the page container, then adds one
 * tab per icon. The host creates the page fragments itself from their classes.
 */
package com.mirolin.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mirolin.android.R;

public class MainFragment extends BaseFragment {

	/** 选项卡控件 */
	private FragmentTabHost mTabHost;
	
	/** 定义数组来存放按钮图片 */
	private int mImageViewArray[] = {R.drawable.tab_main_selector_4,
			R.drawable.tab_main_selector_2,
	};

	/** 定义数组来存放按钮文字 */
	private int mTextViewArray[] = {R.string.title_home, R.string.title_istock};

	/** 定义数组来存放Fragment界面 */
	@SuppressWarnings("rawtypes")
	private Class mFragmentArray[] = {NDMarketFragment.class, IstockFragment.class};
	
	private LayoutInflater mLayoutInflater;
	private View fragmentView;
	
	public MainFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_main, container, false);
		return fragmentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initView(view);
    }
	
	private void initView(View view) {
		mLayoutInflater = LayoutInflater.from(getActivity());
		
		//实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		
		// The loop count comes from the icon array, so the title and fragment arrays must be at
		// least as long.
		int size = mImageViewArray.length;
		// Each tab's icon is sized to half the screen width and 50 pixel() units high, so the two
		// tabs fill one row.
		int nWidth = (int) (get_Width() / 2.0f);
		int nHeight = (int) pixel(50);
		for(int i = 0; i < size; i ++)
		{
			//为每一个Tab按钮设置图标和内容
			View tabItemView = getTabItemView(i, mImageViewArray, nWidth, nHeight);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + i).setIndicator(tabItemView);
			//添加Tab按钮
			mTabHost.addTab(tabSpec, mFragmentArray[i], null);
		}
	}
	
	/**
	 * 给Tab按钮设置图标
	 */
	private View getTabItemView(int index, int imageViewArray[], int nWidth, int nHeight) {
		View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.ivItem);
		imageView.setImageDrawable(getResources().getDrawable(imageViewArray[index]));
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.width = nWidth;
		layoutParams.height = nHeight;
		imageView.setLayoutParams(layoutParams);
		((TextView) view.findViewById(R.id.item_text)).setText(mTextViewArray[index]);
		
		return view;
	}

	/**
	 * Returns the root view built in onCreateView, or null before it has run.
	 */
	public View getFragmentView() {
		return fragmentView;
	}
}
