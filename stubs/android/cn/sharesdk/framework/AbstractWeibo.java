/*
 * Stand-in for the weibo SDK's platform object (cn.sharesdk.framework.AbstractWeibo), a sign-in and
 * share service. One object per platform name; authorize() opens AuthorizeActivity, whose grant
 * is kept in SharedPreferences; share() keeps what it would post and reports it done.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class AbstractWeibo {

	/** 授权 */
	static final int ACTION_AUTHORIZING = 1;
	/** 分享 */
	static final int ACTION_SHARE = 9;

	private static final String PREFS_NAME = "weibo_authorize";

	private static Context _context;
	private static HashMap<String, AbstractWeibo> _weibos = new HashMap<String, AbstractWeibo>();

	private String _name;
	private WeiboActionListener _listener;
	/** 最近一次分享要发出的文字和图片路径 */
	String _text;
	String _imagePath;

	/** 分享内容 */
	public static class ShareParams {
		public String text;
		public String imagePath;
	}

	private AbstractWeibo(String name) {
		_name = name;
	}

	/** 记下应用的 Context，授权记录和授权页都要用 */
	public static void initSDK(Context context) {
		_context = context.getApplicationContext();
	}

	/** 丢掉各平台对象和它们的监听 */
	public static void stopSDK(Context context) {
		_weibos.clear();
	}

	/** 每个平台名只有一个对象 */
	public static AbstractWeibo getWeibo(Context context, String name) {
		AbstractWeibo weibo = _weibos.get(name);
		if (weibo == null) {
			weibo = new AbstractWeibo(name);
			_weibos.put(name, weibo);
		}
		return weibo;
	}

	public String getName() {
		return _name;
	}

	public WeiboActionListener getWeiboActionListener() {
		return _listener;
	}

	public void setWeiboActionListener(WeiboActionListener listener) {
		_listener = listener;
	}

	/** 是否已授权 */
	public boolean isValid() {
		return prefs().getBoolean(_name, false);
	}

	/** 解除授权 */
	public void removeAccount() {
		prefs().edit().remove(_name).commit();
	}

	/** 打开授权页 */
	public void authorize() {
		Intent intent = new Intent(_context, AuthorizeActivity.class);
		intent.putExtra(AuthorizeActivity.EXTRA_WEIBO_NAME, _name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}

	/** 记下要发出的文字和图片，报告分享完成 */
	public void share(ShareParams sp) {
		_text = sp.text;
		_imagePath = sp.imagePath;
		if (_listener != null) {
			_listener.onComplete(this, ACTION_SHARE, null);
		}
	}

	/** 授权页上点了授权 */
	void authorizeComplete() {
		prefs().edit().putBoolean(_name, true).commit();
		if (_listener != null) {
			_listener.onComplete(this, ACTION_AUTHORIZING, null);
		}
	}

	/** 未授权就离开了授权页 */
	void authorizeCancel() {
		if (_listener != null) {
			_listener.onCancel(this, ACTION_AUTHORIZING);
		}
	}

	private SharedPreferences prefs() {
		return _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
