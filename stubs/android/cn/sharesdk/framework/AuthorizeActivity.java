/*
 * Stand-in for the weibo SDK's authorization page. It shows a title bar (TitleLayout) and one
 * button that grants. The app customises the page through the AuthorizeAdapter subclass named in
 * the manifest, on this activity's entry:
 *   <meta-data android:name="AuthorizeAdapter" android:value="com.valvavan.adapter.WeiboShareAdapter"/>
 * Granting makes the platform valid and reports onComplete(weibo, 1, null); leaving without
 * granting reports onCancel(weibo, 1).
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AuthorizeActivity extends Activity {

	/** Intent 中平台名的键 */
	static final String EXTRA_WEIBO_NAME = "weiboname";
	/** manifest 中本页 meta-data 的名字，值为 AuthorizeAdapter 子类的类名 */
	static final String META_AUTHORIZE_ADAPTER = "AuthorizeAdapter";

	private AbstractWeibo _weibo;
	private AuthorizeAdapter _adapter;
	/** 已报告授权或取消 */
	private boolean _reported;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String weiboName = getIntent().getStringExtra(EXTRA_WEIBO_NAME);
		_weibo = AbstractWeibo.getWeibo(this, weiboName);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		TitleLayout titleLayout = new TitleLayout(this);
		TextView titleView = new TextView(this);
		titleView.setText(weiboName);
		titleLayout.addView(titleView);
		root.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Button grantBtn = new Button(this);
		grantBtn.setText("授权");
		grantBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_reported = true;
				_weibo.authorizeComplete();
				finish();
			}
		});
		root.addView(grantBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			String adapterName = info.metaData.getString(META_AUTHORIZE_ADAPTER);
			_adapter = (AuthorizeAdapter) Class.forName(adapterName).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		_adapter.init(this, weiboName, titleLayout);
		_adapter.onCreate();
		if (_adapter.isPopUpAnimationDisabled()) {
			overridePendingTransition(0, 0);
		}

		setContentView(root);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (_adapter.onKeyEvent(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 返回即关闭授权页（也就是未授权离开） */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		if (!_reported) {
			_reported = true;
			_weibo.authorizeCancel();
		}
		super.finish();
		if (_adapter.isPopUpAnimationDisabled()) {
			overridePendingTransition(0, 0);
		}
	}
}
