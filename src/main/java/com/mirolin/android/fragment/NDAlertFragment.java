/*
 * Shows a two-button alert dialog whose title, message and button labels are set through setters
 * before it is shown, because onCreateDialog reads them only when it builds the dialog. An empty
 * title or message is left out. The optional listener hears button presses as indices and receives
 * the dialog once it is showing.
 */
package com.mirolin.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class NDAlertFragment extends DialogFragment {
	
	public interface OnAlertShowedListener {
		void clickedButtonAtIndex(int nIndex);
		void onAlertShowed(AlertDialog dialog);
	}
	
	private CharSequence mTitle = "";
	private CharSequence mMessage = "";
	private CharSequence mSure = "确认";
	private CharSequence mCancel = "取消";
	
	private OnAlertShowedListener mClickListener = null;
	
	public NDAlertFragment() {
		
	}
	 
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (mTitle.length() > 0) {
			builder.setTitle(mTitle);
		}
		if (mMessage.length() > 0) {
			builder.setMessage(mMessage);
		}
		// The positive button reports index 1 and the negative button index 0 through
		// alertButtonClick.
		builder.setPositiveButton(mSure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertButtonClick(1);
			}
		});
		
		builder.setNegativeButton(mCancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertButtonClick(0);
			}
		});
		
		final AlertDialog alertDialog = builder.create();
		// The listener receives the built dialog only once it is showing, and only if a listener
		// was set before then.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				if (mClickListener != null) {
					mClickListener.onAlertShowed(alertDialog);
				}
			}
		});
		
		return alertDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 界面重建后，文字和调用方的回调都已不在：不再显示这个对话框
			setShowsDialog(false);
			dismiss();
		}
	}
	
	public void setAlertClickListener(OnAlertShowedListener listenr){
		mClickListener = listenr;
	}
	
	private void alertButtonClick(int nIndex) {
		// The dialog is dismissed before the listener runs; with no listener set, a click only
		// closes it.
		dismiss();
		if (mClickListener != null) {
			mClickListener.clickedButtonAtIndex(nIndex);
		}
	}
	
	public void setTitle(CharSequence title) {
		mTitle = title;
	}
	
	public void setMessage(CharSequence msg) {
		mMessage = msg;
	}
	
	public void setButtonSure(CharSequence sure) {
		mSure = sure;
	}
	
	public void setButtonCancel(CharSequence cancel) {
		mCancel = cancel;
	}
}
