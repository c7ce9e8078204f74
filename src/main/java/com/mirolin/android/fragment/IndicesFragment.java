/*
 * Lists market indices with price, percent change and a signal column. onViewCreated sizes the
 * header columns, attaches a MarketAdapter and sends one request through refresh; the inherited
 * requestJson delivers the JSON to responseResult, which passes it to the adapter's setData to
 * rebuild every row. Tapping a row opens IndicesDetailActivity with the id and name read back from
 * that row's own text views. Error responses are ignored, so a failed request leaves the previous
 * rows in place.
 */
package com.mirolin.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.activity.IndicesDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大盘指数
 */
public class IndicesFragment extends BaseFragment {

    /**
     * Created in onViewCreated before refresh sends the first request, so the first response finds
     * an adapter to fill.
     */
    private MarketAdapter mAadapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_indices, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvFirst = (TextView) view.findViewById(R.id.tvFirst);
        tvFirst.setText(R.string.istock_title_title);
        TextView tvSecond = (TextView) view.findViewById(R.id.tvSecond);
        tvSecond.setText(R.string.istock_title_price);
        tvSecond.setGravity(Gravity.RIGHT);
        TextView tvThird = (TextView) view.findViewById(R.id.tvThird);
        tvThird.setText(R.string.istock_title_rate);
        TextView tvFour = (TextView) view.findViewById(R.id.tvFour);
        tvFour.setText(R.string.istock_title_celue);
        // Header widths are fractions of get_Width() (0.22+0.21+0.27+0.24 = 0.94 of it); getView
        // sets the row cells to 0.22, 0.21, 0.28 and 0.21.
        tvFirst.setWidth((int) (get_Width() * 0.22F));
        tvSecond.setWidth((int) (get_Width() * 0.21F));
        tvThird.setWidth((int) (get_Width() * 0.27F));
        tvFour.setWidth((int) (get_Width() * 0.24F));
        ListView listView = (ListView) view.findViewById(R.id.listViewStock);

        mAadapter = new MarketAdapter(getActivity());
        listView.setAdapter(mAadapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The id and name come from the tapped row's views rather than the adapter list,
                // so they are whatever getView last wrote into that row.
                TextView tvID = (TextView) view.findViewById(R.id.tvID);
                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

                App.activity_stock_tab = 0;
                Intent intent = new Intent(getActivity(),
                        IndicesDetailActivity.class);
                Bundle pBundle = new Bundle();
                // Both extras use keys from string resources, so the receiving activity has to
                // read the same resource keys.
                pBundle.putString(getString(R.string.key_stockId), tvID
                        .getText().toString());
                pBundle.putString(getString(R.string.key_stockName), tvTitle
                        .getText().toString());
                intent.putExtras(pBundle);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
            }
        });

        showLoadingView(view, R.id.loadingView);
        refresh();

    }

    @Override
    public void refresh() {
        // The whole list comes from this one fixed query appended to the shared base URL; there is
        // no paging.
        String url = App.url
                 + "&33689&&1&&0&&6&&16777217&33953433&16777516&33953437&33953438&16777232&";
        requestJson(url);
    }

    @Override
    public void responseResult(JSONObject response, String tag) {
        // Every response, whatever its tag, replaces the whole list.
        mAadapter.setData(response);

    }

    @Override
    public void errorResponseResult(String response, String tag) {
    }

    public class MarketAdapter extends BaseAdapter {
        private ArrayList<MarketItem> mList;
        private Context mContext;

        public MarketAdapter(Context cxt) {
            mContext = cxt;
            mList = new ArrayList<MarketItem>();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public MarketItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setData(JSONObject json) {
            // If the response has no "Stockdata" array, optJSONArray returns null and the loop
            // throws; an empty array gives an empty list.
            JSONArray itemsList = json.optJSONArray("Stockdata");
            MarketItem item;
            // Cleared first, so each response replaces rows instead of appending to them.
            mList.clear();
            for (int i = 0; i < itemsList.length(); i++) {
                JSONObject jsItem = itemsList.optJSONObject(i);
                item = new MarketItem();
                // A missing or non-numeric field makes valueOf throw NumberFormatException, which
                // ends the rebuild partway after the list has already been cleared.
                item.id = Integer.valueOf(jsItem.optString("StockId")
                        .trim());
                item.code = jsItem.optString("CCode")
                        .trim();

                item.title = jsItem.optString("CName")
                        .trim();
                item.price = Float.valueOf(jsItem.optString("NewPrice")
                        .trim());

                // rate holds the previous close only until the percentage step below overwrites
                // it.
                item.rate = Float.valueOf(jsItem
                        .optString("LastClose").trim());

                item.status = Integer.valueOf(jsItem.optString("BStype")
                        .trim());

                item.time = Long.valueOf(jsItem
                        .optString("time").trim());
                //统一百分比显示
                if(item.rate > 0){
                    // Percent change from the previous close: price 3150 and close 3000 give
                    // (3150/3000 - 1) * 100 = 5.0, shown as "5.00%". When the close is 0 or
                    // negative, rate keeps that raw close value.
                    item.rate = ((item.price / item.rate) - 1) * 100;
                }
                
                // Divided by 1000 only after the percentage has been computed from the undivided
                // value; 3150 becomes 3.15.
                item.price = item.price/1000;
                
                mList.add(item);
            }

            notifyDataSetChanged();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            parent.setBackgroundColor(Color.BLACK);
            MarketItem item = getItem(position);
            // A fresh holder is built on each call but kept only when a new row is inflated;
            // recycled rows use the holder stored in their tag.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listview_market, null);
                vh.tvID = (TextView) convertView.findViewById(R.id.tvID);
                vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                vh.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                vh.tvRate = (TextView) convertView.findViewById(R.id.tvRate);
                vh.tvStatus = (TextView) convertView
                        .findViewById(R.id.tvStatus);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tvTitle.setWidth((int) (get_Width() * 0.22F));
            vh.tvPrice.setWidth((int) (get_Width() * 0.21F));
            vh.tvRate.setWidth((int) (get_Width() * 0.28F));
            vh.tvStatus.setWidth((int) (get_Width() * 0.21F));
            // Rate and status colours are reset to white first because recycled rows still carry
            // the colours of the item they showed before; a rate of exactly 0 stays white.
            vh.tvRate.setTextColor(getResources().getColor(R.color.NDWhite));
            vh.tvStatus.setTextColor(getResources().getColor(R.color.NDWhite));

            vh.tvID.setText(String.valueOf(item.id));
            vh.tvTitle.setText(item.title);
            vh.tvPrice.setText(String.format("%.2f", item.price));
            vh.tvRate.setText(String.format("%.2f%%", item.rate));
            // Non-VIP users see "*". For VIP users, status 0 shows "-", 1 and 4 show 多 in red, 2
            // and 3 show 空 in green; the 预 prefix appears only for status 1 or 3 when
            // App.isHalfOfTwo(item.time) is true.
            if(App.vip){
                switch (item.status) {
                case 0:
                    vh.tvStatus.setText("-");
                    break;
                case 1:
                case 4:
                    if (App.isHalfOfTwo(item.time) && item.status == 1)
                        vh.tvStatus.setText("预多");
                    else
                        vh.tvStatus.setText("多");
                    vh.tvStatus.setTextColor(getResources().getColor(R.color.NDRed));
                    break;
                case 2:
                case 3:
                    if (App.isHalfOfTwo(item.time) && item.status == 3)
                        vh.tvStatus.setText("预空");
                    else
                        vh.tvStatus.setText("空");
                    vh.tvStatus.setTextColor(getResources().getColor(R.color.NDGreen));
                    break;
                }
            }else{
                vh.tvStatus.setText("*");
            }
            
            if(item.rate > 0){
                vh.tvRate.setTextColor(getResources().getColor(R.color.NDRed));
            }else if(item.rate<0){
                vh.tvRate.setTextColor(getResources().getColor(R.color.NDGreen));
            }

            return convertView;
        }

        /**
         * One parsed row; after setData, price has been divided by 1000 and rate is a percentage.
         */
        private class MarketItem {
            int id;
            String code;
            long time;
            String title;
            int status;
            float price;
            float rate;
        }

        /**
         * Caches the row's text views in the row's tag so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView tvID;
            TextView tvTitle;
            TextView tvPrice;
            TextView tvRate;
            TextView tvStatus;
        }
    }

}
