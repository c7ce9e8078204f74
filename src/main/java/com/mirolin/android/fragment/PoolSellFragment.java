/*
 * Loads pages of pool data as JSON and hands them to the inherited adapter, using one of two
 * request formats depending on mPoolType. refresh re-requests everything counted in nLoadCount;
 * loadingMore, wired to the list's load-more callback in onViewCreated, grows nLoadPage and
 * nLoadCount by 20 and requests more. The tag given to requestJson decides whether the adapter
 * appends or replaces.
 */
package com.mirolin.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.view.LoadListView;

import org.json.JSONObject;

public class PoolSellFragment extends BSPoolFragment implements LoadListView.OnLoadMoreListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bspool, container,false);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLoadListView.setLoadMoreListener(this);
	}
	/**
	 * 刷新
	 */
	@Override
	public void refresh(){
		String url="";
		if(mPoolType==BSPoolType.BS_POOL_DAY){
			// The day pool asks for nLoadCount rows starting at 0, so a refresh reloads every row
			// fetched so far.
			url=App.url+"&34566&&1&&"+0+"&&"+nLoadCount+"&&";
		}else{
			url=App.urlHost+":6201/data&4353&2&"+nLoadCount;
		}
		super.requestJson(url,"false");
	}
    
    /**
     * 获得json,更新控件
     */
    @Override
    public void responseResult(JSONObject result,String urlTag){
    	if(mPoolType==BSPoolType.BS_POOL_DAY){
    		nLoadTotal=result.optInt("Total");
    	}else{
    		nLoadTotal=result.optInt("total");
    	}
    	boolean bAddData=false;
    	// Only an exact "true" appends. Any other tag replaces the adapter's data.
    	if(urlTag.compareTo("true")==0)bAddData=true;
    	mAdapter.setData(result, 2,bAddData);
    }
    /**
     * 加载更多
     */
	@Override
	public void loadingMore() {
		// For example, with nLoadCount 40 and nLoadTotal 45, one more request runs and the count
		// becomes 60. The next call then hides the footer.
		if(nLoadCount < nLoadTotal){
			String url="";
			nLoadPage++;
			if(mPoolType==BSPoolType.BS_POOL_DAY){
				url=App.url+"&34566&&1&&"+nLoadPage+"&&20&&";
				super.requestJson(url,"true");
				nLoadCount += 20;
			}else{
				// The count is raised before the URL is built. The whole enlarged range is fetched
				// under the "false" tag and replaces the list.
				nLoadCount += 20;
				url=App.urlHost+":6201/data&4353&2&"+nLoadCount;
				super.requestJson(url,"false");
			}
		}else{
			mLoadListView.setFooterVisible(View.GONE);
		}
	}
}
