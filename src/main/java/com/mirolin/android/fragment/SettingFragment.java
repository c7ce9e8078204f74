package com.mirolin.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.SQLiter;
import com.mirolin.android.Updater;
import com.mirolin.android.activity.CopyrightActivity;
import com.mirolin.android.activity.LoginActivity;
import com.mirolin.android.activity.PasswordActivity;
import com.mirolin.android.activity.ProfileActivity;
import com.mirolin.android.activity.SoftwareOverview;
import com.mirolin.android.activity.UserGuideActivity;

import java.util.ArrayList;

public class SettingFragment extends BaseFragment {

	private View fragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_setting, container,false);
		return fragmentView;
	}

	/**
	 * view创建成功后的操作
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		((TextView) view.findViewById(R.id.mid_title)).setText(getResources()
				.getString(R.string.title_setting));

		((ImageButton) view.findViewById(R.id.left_back))
				.setVisibility(View.GONE);
		
		RelativeLayout rlHeaderBack = (RelativeLayout) view.findViewById(R.id.rlHeaderBack);
        // The header and the layout both take the screen width minus 60 pixel units.
        rlHeaderBack.getLayoutParams().width=(int)(get_Width()-pixel(60));
        LinearLayout Llayout = (LinearLayout) view.findViewById(R.id.Llayout);
        Llayout.getLayoutParams().width=(int)(get_Width()-pixel(60));
		
		SettingAdapter adapter=new SettingAdapter(getActivity());
		// The order of these calls fixes the row positions that the click switch uses. Headers sit
		// at positions 0 and 4, so inserting or moving a row means updating the case numbers.
		adapter.newline(0, 0, "账户");
		adapter.newline(1, 2, "我的资料",App.username);
		adapter.newline(1, 1, "密码安全");
		adapter.newline(1, 0, "退出登录");
		adapter.newline(0, 0, "关于");
		adapter.newline(1, 1, getString(R.string.about_copytitle));
		adapter.newline(1, 1, getString(R.string.about_overview));
		adapter.newline(1, 1, getString(R.string.about_userguide));
		adapter.newline(1, 2, "在线更新",App.vername);
		
		ListView listView = (ListView) view.findViewById(R.id.lvSetting);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> av, View v, int i, long id) {
				// Positions 0 and 4 are header rows and fall to default, so tapping a header does
				// nothing.
				switch(i){
				case 1:	//个人信息
					profile();
					break;
				case 2://密码安全
					password();
					break;
				case 3://退出登录
					logout();
					break;
				case 5://版权信息
					goCopyright();
					break;
				case 6://软件概览
					goSoftwareOverview();
					break;
				case 7://用户指南
					goUserGuide();
					break;
				case 8://在线更新
					update();
					break;
				default:
					break;
				}
			}
		});
	}
	private void profile(){
		Intent intent=new Intent(getActivity(),ProfileActivity.class);
		startActivityForResult(intent,0);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	private void password(){
		Intent intent=new Intent(getActivity(),PasswordActivity.class);
		startActivityForResult(intent,0);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	private void goCopyright(){
		Intent intent=new Intent(getActivity(),CopyrightActivity.class);
		startActivityForResult(intent,0);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	private void goSoftwareOverview(){
		Intent intent=new Intent(getActivity(),SoftwareOverview.class);
		startActivityForResult(intent,0);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	private void goUserGuide(){
		Intent intent=new Intent(getActivity(),UserGuideActivity.class);
		startActivityForResult(intent,0);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	private void update(){
		// The true argument is passed straight to Updater.update.
		Updater u = new Updater(getActivity());
		u.update(true);
	}
	
	/**
	 * 退出登录
	 */
	private void logout(){
		NDAlertFragment alertFragment = new NDAlertFragment();
		alertFragment.setMessage("是否退出登录？");
		alertFragment.setButtonSure("退出");
		alertFragment.setAlertClickListener(new NDAlertFragment.OnAlertShowedListener() {
			
			@Override
			public void onAlertShowed(AlertDialog dialog) {
				// The positive button is recolored once the dialog is shown.
				Button sureButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				sureButton.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
			}
			
			@Override
			public void clickedButtonAtIndex(int nIndex) {
				// Only button index 1, the confirm button, starts the logout request. Any other
				// index just closes the dialog.
				if(nIndex==1){
					// 请求退出登录
					String url = App.www + "logout.html?username="
							+ App.username;

					App.getJson(getActivity().getApplicationContext(), url,
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									Bundle data = msg.getData();
									String html = data.getString("html");
									// A null or empty reply stops here, leaving the stored
									// password and the current screen untouched.
									if (html == null || html.length() <= 0) {
										return;
									}
									new SQLiter(getActivity()).del_config("password");

									// 打开登录界面
									Intent i = new Intent(getActivity(),
											LoginActivity.class);
									startActivity(i);
									// The hosting activity is finished after login starts, so back
									// does not return to settings.
									getActivity().finish();
									getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
								}
							});
				}
			}
		});
		alertFragment.show(getChildFragmentManager(), "alert");
	}
	public View getFragmentView(){
		return fragmentView;
	}
	/**
	 * Holds the setting rows in insertion order. Each row carries a title, optional info text, a
	 * header flag and a next mode.
	 */
	private class SettingAdapter extends BaseAdapter{

		private class Obj{
			/**
			 * Mode 1 shows the arrow and mode 2 shows the info text. Any other value shows
			 * neither.
			 */
			int next;//下一步操作0.无、1:进入、2:显示信息
			String title;
			String info;
			boolean divider;
		}
		private ArrayList<Obj> list;
		private Context context;
		public SettingAdapter(Context context){
			this.context=context;
			list=new ArrayList<Obj>(); 
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Obj getItem(int i) {
			return list.get(i);
		}

		/**
		 * Two-argument form that stores empty info text.
		 */
		public void newline(int divider,int next,String title){
			newline(divider, next, title, "");
		}
		public void newline(int divider,int next,String title,String info){
			Obj temp = new Obj();
			// A divider value of 0 marks a header row. Any other value marks a normal entry.
			temp.divider=(divider==0?true:false);
			temp.next=next;
			temp.title=title;temp.info=info;
			list.add(temp);
			// Each added row notifies the list right away, so rows may be added after the adapter
			// is attached.
			this.notifyDataSetChanged();
		}

		private class Item {
			TextView tvTitle;
			ImageView ivArrow;
			TextView tvContent;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			Item item=new Item();
			if(null==convertView){
				convertView=LayoutInflater.from(context).inflate(R.layout.listview_setting, null);
				item.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle);
				item.ivArrow=(ImageView)convertView.findViewById(R.id.ivArrow);
				item.tvContent=(TextView)convertView.findViewById(R.id.tvContent);
				convertView.setTag(item);
			}else{
				// Recycled views reuse the holder stored in their tag, so the new Item made above
				// goes unused.
				item=(Item)convertView.getTag();
			}
			Obj temp=getItem(i);
			item.tvTitle.setText(temp.title);
			// Header rows get a dark background and cyan text. Normal rows reset both, because
			// recycled views may carry header styling.
			if(temp.divider){
				item.tvTitle.setBackgroundColor(0xff181818);
				item.tvTitle.setTextColor(0xff00ffff);
			}else{
				item.tvTitle.setBackgroundColor(0);
				item.tvTitle.setTextColor(App.Color.gray);
			}
			if(temp.next==1){
				item.ivArrow.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the arrow's space, so rows stay aligned.
				item.ivArrow.setVisibility(View.INVISIBLE);
			}
			if(temp.next==2){
				item.tvContent.setText(temp.info);
				item.tvContent.setVisibility(View.VISIBLE);
			}else{
				item.tvContent.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position.
			return position;
		}
	}
}
