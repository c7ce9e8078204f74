/*
 * Checks for a newer app build, then downloads and installs it. update fetches App.ver as JSON
 * through App.getJson, reads version and url, and offers a dialog when version exceeds
 * App.version. download shows a progress dialog and starts a thread running donwloadRunnable. That
 * thread streams the file to App.path/mirolin.apk and posts DOWN_UPDATE and DOWN_OVER to mHandler,
 * which updates the bar and calls install. The fields progress, intercept, newAPKFile and filename
 * are shared between the UI thread and the download thread.
 */
package com.mirolin.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class Updater {
	private Thread downLoadThread;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	private ProgressBar mProgress;
	private Dialog downloadDialog;

	private int newVersion = 0;
	private String newAPKFile = "";

	private String filepath;
	private String filename;
	private int progress;
	private Context mContext;
	/**
	 * The dialog's cancel button sets this, and the loop checks it after each chunk; download
	 * resets it to false before starting a new thread.
	 */
	private boolean intercept = false;

	private Runnable donwloadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(newAPKFile);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(filepath);
				if (!file.exists()) {
					file.mkdir();
				}

				File apkFile = new File(filename);
				FileOutputStream fos = new FileOutputStream(apkFile);

				int count = 0;
				byte buff[] = new byte[1024];

				// copy until the stream ends or the user cancels
				do {
					int numread = is.read(buff);
					count += numread;
					// Percentage of bytes read so far; for a 2048-byte file, after the first
					// 1024-byte read it is (1024/2048)*100 = 50.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at end of stream, and DOWN_OVER then triggers install; when
					// the loop ends through intercept instead, DOWN_OVER is never sent and nothing
					// is installed.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buff, 0, numread);
				} while (!intercept);

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Bound to the Looper of the thread that builds the Updater, so progress and install touch
	 * views there rather than on the download thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progress();
				break;
			case DOWN_OVER:
				install();
				break;
			default:
				break;
			}
		}
	};

	public Updater(Context context) {
		mContext = context;
	}

	@SuppressLint("HandlerLeak")
	public void update(boolean alert) {

		// App.getJson delivers the body as a string under the "html" key; an empty or missing body
		// returns silently, even when alert is true.
		App.getJson(App.ver, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String html = msg.getData().getString("html");
				if (html == null || html.length() <= 0) {
					return;
				}
				try {
					JSONObject json = new JSONObject(html);
					// version arrives as a string and is parsed to an int; a non-numeric value or
					// a missing key falls into the catch below.
					newVersion = Integer.parseInt(json.getString("version"));
					newAPKFile = json.getString("url");
					if (newVersion > App.version) {
						new AlertDialog.Builder(mContext).setTitle("\n检测到新的版本，是否现在更新\n").setIcon(android.R.drawable.ic_menu_help)
								.setPositiveButton("更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										download();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
					} else {
						// alert separates a check the user asked for, which reports that no update
						// exists, from a silent check that shows nothing.
						if (alert) {
							new AlertDialog.Builder(mContext).setTitle("暂无新版本，谢谢您的关注！").setPositiveButton("确定", null).show();
						}
					}
				} catch (Exception e) {
					if (alert) {
						new AlertDialog.Builder(mContext).setTitle("检查更新失败，请稍后重试").setPositiveButton("确定", null).show();
					}
				}
			}
		});
	}

	public void download() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.pbDownload);

		AlertDialog.Builder bu = new AlertDialog.Builder(mContext);
		bu.setTitle("正在更新");
		bu.setView(view);
		// This button only hides the dialog; the thread keeps writing, and install still runs when
		// the stream ends.
		bu.setPositiveButton("后台运行", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		bu.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				intercept = true;
			}
		});
		downloadDialog = bu.create();
		downloadDialog.show();
		intercept = false; // 取消后可重新下载

		filepath = App.path;
		// Every download writes to this same name and overwrites the previous file.
		filename = filepath + "/mirolin.apk";
		downLoadThread = new Thread(donwloadRunnable);
		downLoadThread.start();
	}

	private void progress() {
		mProgress.setProgress(progress);
	}

	private void install() {
		downloadDialog.dismiss();
		File apkfile = new File(filename);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
