/*
 * Requests one financial-data JSON for the stock id in the fragment arguments once the view is
 * created, and passes the reply to the finance view.
 */
package com.mirolin.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.view.financeView;

import org.json.JSONObject;

public class StockFinanceFragment extends BaseFragment {

	private financeView mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stockfinance, container,
				false);

		return view;
	}

	/**
	 * view创建成功后的操作
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mView = (financeView) view.findViewById(R.id.financeView);

		String stockId = getArguments().getString(getString(R.string.key_stockId));

		String url = App.url + "&33555&&0&&0&&0&&" + stockId + "&";
		// No tag is given, and responseResult sends every reply to the finance view whatever its
		// tag.
		super.requestJson(url);
	}

	/**
	 * 获得json,更新控件
	 */
	@Override
	public void responseResult(JSONObject result, String urlTag) {
		mView.upData(result);
	}
}
