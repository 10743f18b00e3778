/*
 * Collects stateless static helpers for Android screens: window and WebView configuration, size
 * and unit conversion, ready-made dialogs and toasts, an install intent, cache clearing, location
 * options, and a brightness cycle. The only shared state is the constant BRIGHTNESS_LEVELS table.
 * Toasts are posted through a Handler on the main looper, so download threads can request them.
 * setDelDialog shows its dialog immediately, so it must be called on the UI thread.
 */
package com.valvavan.util;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClientOption;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.File.FileUtil;

/**
 * 界面相关的公用方法
 */
public class CommViewUtil {

	public static final int FillParent = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int WrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;

	/** 亮度调节的档位，依次循环 */
	private static final float[] BRIGHTNESS_LEVELS = { 0.25f, 0.5f, 0.75f, 1.0f };

	/**
	 * 无标题栏、全屏（在setContentView之前调用）
	 */
	public static void initWindows(Activity activity) {
		// Android throws an AndroidRuntimeException if a window feature is requested after content
		// has been added, which is why the call has to come before setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 屏幕宽高（像素）：{宽, 高}
	 */
	public static int[] initScreenParams(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// The metrics describe the current orientation, so width and height trade places after the
		// device rotates.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * dip转像素
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5 rather than 4.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * webview设置：支持js、缩放，页面适应宽度
	 */
	public static void webviewSetting(WebView webview) {
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// A wide viewport together with overview mode opens a page that declares a wider layout
		// zoomed out to fit the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * 加载框：旋转的图片和提示文字
	 */
	public static Dialog getLoadingDialog(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.loadingdialog_img);
		// The animation is set on the inflated view before the dialog exists and runs once the
		// view is drawn.
		imgView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		TextView tipView = (TextView) view.findViewById(R.id.loadingdialog_tip);
		tipView.setText(text);
		Dialog dialog = new Dialog(context, R.style.sys_dialog);
		dialog.setContentView(view);
		// The dialog is returned without being shown; the caller is responsible for showing and
		// dismissing it.
		return dialog;
	}

	/**
	 * 网络错误提示，任意线程可调用
	 */
	public static void netFalseToast(Context context) {
		handlerToast(context, context.getResources().getString(R.string.neterror));
	}

	/**
	 * 提示信息，任意线程可调用
	 */
	public static void handlerToast(final Context context, final String text) {
		// Toast.makeText needs a thread with a Looper, so the work is posted to the main looper.
		// Even a call from the UI thread therefore shows the toast later, after the current
		// main-thread work finishes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 删除确认框，确定时调用onYes
	 */
	public static void setDelDialog(Activity activity, DialogInterface.OnClickListener onYes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("删除");
		builder.setMessage("确定要删除吗？");
		// The caller's listener receives the dialog and DialogInterface.BUTTON_POSITIVE as which.
		builder.setPositiveButton("确定", onYes);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 安装apk的Intent
	 */
	public static Intent installAPK(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// The intent is only built and returned here; the caller has to start it.
		return intent;
	}

	/**
	 * 清除webview缓存
	 */
	public static void clearWebViewCache(Context context) {
		// Both directories are emptied but kept. sdCardPathWebViewCacheStr must already be set,
		// because new File with a null String throws NullPointerException.
		FileUtil.deleteAllSonFiles(context.getCacheDir());
		FileUtil.deleteAllSonFiles(new File(FileUtil.sdCardPathWebViewCacheStr));
	}

	/**
	 * 定位参数
	 */
	public static LocationClientOption getLocationOption() {
		// Each call builds a fresh option, so a caller can change it without affecting other
		// callers.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		return option;
	}

	/**
	 * 亮度循环调节：取下一档，最高档后回到最低档
	 */
	public static void brightNessChange(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Picks the first level above the current value by more than 0.01, and wraps to 0.25 when
		// none is. The default -1 (BRIGHTNESS_OVERRIDE_NONE) gives 0.25, 0.5 gives 0.75, and 1.0
		// finds nothing and wraps to 0.25. The margin means a value just below a level, such as
		// 0.4999, moves on to 0.75 instead of landing on 0.5 again with no visible change.
		float next = BRIGHTNESS_LEVELS[0];
		for (float level : BRIGHTNESS_LEVELS) {
			if (level > lp.screenBrightness + 0.01f) {
				next = level;
				break;
			}
		}
		lp.screenBrightness = next;
		// Changing lp alone does not affect the window; setAttributes is what applies the new
		// brightness.
		activity.getWindow().setAttributes(lp);
	}
}
