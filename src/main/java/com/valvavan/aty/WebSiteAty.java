/*
 * Shows a web page in the app with close, back, forward and reload buttons. onCreate opens a
 * loading dialog, initParams picks the start URL from the intent, and initView wires the buttons
 * and loads the page into a PaperWebView placed in the ViewFlipper. The WebViewClient keeps every
 * link inside this view, and a finished or failed page closes the dialog; a finished page also
 * refreshes the arrow icons.
 */
package com.valvavan.aty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.valvavan.custom.PaperWebView;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.CommViewUtil;

/**
 * 网站
 * */
public class WebSiteAty extends Activity {
	private Context _context;
	private PaperWebView _webview;
	private ViewFlipper _viewFlipper;
	private ImageView _backView;
	private ImageView _refreshView;
	private ImageView _preView;
	private ImageView _nextView;
	
	/**
	 * Start URL, kept unless the intent carries a non-empty urlstr.
	 */
	private String websiteStr="http://www.site.example/";
	/**
	 * Null whenever no dialog is open, so at most one loading dialog exists at a time.
	 */
	private Dialog loadingDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommViewUtil.initWindows(this);
		setContentView(R.layout.website);
		_context = getBaseContext();
		// Shown before the first page loads and closed by the WebViewClient.
		showLoadingDialog("正在加载...");
		initParams();
		initView();
		
	}
	
	public void initParams(){
		Bundle bundle=getIntent().getBundleExtra("website_bundle");
		// A missing bundle, a missing urlstr or an empty urlstr all keep the default.
		if(bundle!=null && bundle.getString("urlstr")!=null && !"".equals(bundle.getString("urlstr"))){
			websiteStr=bundle.getString("urlstr");
		}
	}
	
	public void initView() {
		_backView = (ImageView) findViewById(R.id.website_back);
		_backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// onPageFinished greys this out when there is nothing to go back to.
		_preView = (ImageView) findViewById(R.id.website_forward);
		_preView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_webview.canGoBack()) {
					_webview.goBack();
				} 
			}
		});
		// Its icon is swapped in onPageFinished.
		_nextView = (ImageView) findViewById(R.id.website_backward);
		_nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_webview.canGoForward()) {
					_webview.goForward();
				}
			}
		});

		_refreshView = (ImageView) findViewById(R.id.website_refresh);
		_refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_webview.reload();
			}
		});
		_viewFlipper = (ViewFlipper) findViewById(R.id.website_viewflipper);
		_webview = new PaperWebView(_context);
		_viewFlipper.addView(_webview);
		CommViewUtil.webviewSetting(_webview);
		_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {
				super.onPageStarted(view, urlStr, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				// Every link is handled here and true is returned, so WebView never loads one on
				// its own: URLs starting with tel are dropped, and all others load in this view
				// under the loading dialog.
				if(!urlStr.startsWith("tel")){
					showLoadingDialog("正在加载...");
					_webview.loadUrl(urlStr);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String urlStr) {
				// Can run more than once per page; dismissLoadingDialog then just returns false
				// and does nothing.
				dismissLoadingDialog();
				if (_webview.canGoBack()) {
					_preView.setImageResource(R.drawable.l2_btn_web_forward);
				} else {
					_preView.setImageResource(R.drawable.l2_btn_web_forward_gray);
				}
				if (_webview.canGoForward()) {
					_nextView.setImageResource(R.drawable.l2_btn_web_backward);
				} else {
					_nextView.setImageResource(R.drawable.l2_btn_web_backward02);
				}
				super.onPageFinished(view, urlStr);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismissLoadingDialog();
			}
			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
			}
		});
		_webview.loadUrl(websiteStr);
	}

	
	/**
	 * True only if a dialog was open; nulling the field lets the next show build a fresh one.
	 */
	public synchronized boolean dismissLoadingDialog() {
		boolean flag = false;
		if (loadingDialog != null) {
			flag = true;
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		return flag;
	}

	/**
	 * An existing dialog is reshown as it is, so contentStr is ignored and the text from the first
	 * call stays.
	 */
	public synchronized void showLoadingDialog(String contentStr) {
		if (loadingDialog == null) {
			loadingDialog = CommViewUtil.getLoadingDialog(WebSiteAty.this, contentStr);
			loadingDialog.show();
		} else if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back steps through the page history while there is any and consumes the key; otherwise
		// the default handling runs, which for back closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && _webview.canGoBack()) {
			_webview.goBack();
			flag = true;
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
