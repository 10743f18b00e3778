/*
 * Shows the pages of one newspaper issue in a ring of reused WebViews inside a ViewPager. The page
 * list comes from one of three sources, chosen by the intent's read type: 0 fetches it over the
 * network as JSON, 1 parses JSON stored with a downloaded paper, and 2 builds it from the collect
 * table. onCreate queues setup tasks on a single-thread executor, and each task posts its UI work
 * to the main handler, so views, WebViews, buttons and then data are set up in that order. The
 * data task loads the current page and its neighbours into the WebView slots and attaches them to
 * the ViewPager. Each swipe then moves the current slot and page index and reloads the slot that
 * has fallen off the far end. A side menu, issue date picker, collect toggle, share dialog and
 * orientation lock work on the current page, and onDestroy raises a flag that pending tasks check
 * before touching views.
 */
package com.valvavan.aty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvavan.adapter.ReadMenuListAdapter;
import com.valvavan.adapter.ShareListAdapter;
import com.valvavan.adapter.ViewpagerAdapter;
import com.valvavan.adapter.WarmListAdapter;
import com.valvavan.app.SysApplication;
import com.valvavan.bean.LayoutDetail;
import com.valvavan.bean.LayoutList;
import com.valvavan.bean.PaperInfo;
import com.valvavan.bean.WqList;
import com.valvavan.custom.NewPaperWebView;
import com.valvavan.custom.ViewPagerForWebView;
import com.valvavan.custom.wheel.ArrayWheelAdapter;
import com.valvavan.custom.wheel.WheelView;
import com.valvavan.db.CollectDao;
import com.valvavan.db.LayoutDownloadDao;
import com.valvavan.db.PaperDownloadDao;
import com.valvavan.db.bean.Collect;
import com.valvavan.db.bean.LayoutDownload;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.json.JsonUrlParams;
import com.valvavan.json.JsonUtil;
import com.valvavan.log.SysLog;
import com.valvavan.util.CommUtil;
import com.valvavan.util.CommViewUtil;
import com.valvavan.util.File.FileUtil;
import com.valvavan.util.MD5;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 阅读报纸页面  new
 */
public class NewReadPaperAty extends Activity implements WeiboActionListener, View.OnClickListener {
	/**
	 * Created while the activity is being constructed, on the main thread, so every Runnable
	 * posted to it runs there; the background tasks use it to reach views.
	 */
	private final Handler handler = new Handler();

	/** 应用上下文 */
	private Context _context;

	/** 页面状态标识：是否销毁、期数是否切换、是否收藏、菜单是否显示/加载、工具条是否测量完成、是否锁定方向 */
	private boolean _destroyFlag = false, _journalsChangeFlag = false, _collectFlag = false, _menushowFlag = false, _menuloadFlag = false, _readTopbarFlag = false, _readFootbarFlag = false, _lockFlag = true;

	/** 当前阅读报纸在列表中的位置，阅读报纸预加载下标 */
	private int _curPaperIndex = 0, _curWebViewLoadIndex = 1, _readFootbarViewHeight = 0, _readTopbarViewHeight = 0, _dateViewHeight = 0, _webviewHeight, _webviewNum = 3, _screenWidth, _screenHeight, _layoutTotalNum = 0;

	/** 阅读状况类型（当前、离线...）， 分享类型 */
	private int _readPaperType = 0, _shareType = 0;

	/** 当前阅读版面详情， 期刊报纸信息， 期刊报纸列表， 期数列表, 下载报纸信息, 期刊时间*/
	private LayoutDetail _curLayoutDetail;
	/**
	 * Set only for read type 0; its stamp key keys the network requests, and its keyid and keytype
	 * key the download table lookup in DownloadTmpZipRunnable.
	 */
	private PaperInfo _paperInfo;
	/**
	 * Starts as an empty LayoutList from initParams, so pullOpt can read its title before data
	 * arrives; it is replaced by the fetched or parsed list.
	 */
	private LayoutList _layoutList;
	/**
	 * Pages in reading order. A one-page source gets its page added twice so the ring has two
	 * slots to swipe between, and _layoutTotalNum == 1 then makes the menu list only the first
	 * copy.
	 */
	private List<LayoutDetail> _layoutDetailList;
	private WqList _wqList;
	/**
	 * Set only for read type 1; its stored JSON is the page list source.
	 */
	private PaperDownload _paperDownload;
	/**
	 * _curJournals is the eight-character issue date last accepted by setDateView and sent as
	 * "qk"; _wqArray stays null until GetWqListRunnable gets a non-empty list.
	 */
	private String _curJournals, _wqArray[];

	/** webview对应的版面下标数组，webview加载进度数组，webview类型数组，webview内容宽度数组 */
	private int _webviewLayoutIndex[], _paperWebViewProgress[], _paperWebViewType[];
	/**
	 * All four per-slot arrays are indexed by WebView slot and sized once in initParams. A layout
	 * index of -1 means the slot has no page, type is 0 loading, 1 finished or 2 error, and
	 * content width is the page's scrollWidth reported by script.
	 */
	private float _webViewContentWidth[];

	/** 可见版面数组 */
	private NewPaperWebView _paperWebViews[];

	/** 工具条按钮 */
	private ImageView _lockView, _brightnessView, _shareView, _collectView;
	private ImageView _nextView, _preView, _pullView, _backView;

	/** 日期, 标题, 加载进度 */
	private RelativeLayout _dateLayout, _preloadLayout;
	private TextView _titleView, _dateYearView, _dateMonthView, _dateDayView;
	/**
	 * Shows the load progress of the current slot only; other slots record theirs in
	 * _paperWebViewProgress until they become current.
	 */
	private ProgressBar _loadProgress;
	/**
	 * Null whenever no loading dialog exists; the synchronized show and dismiss methods keep that
	 * true across threads.
	 */
	private Dialog _loadingDialog = null;

	/** popupwindow */
	private PopupWindow _datePopupWindow;

	/** 主体界面 */
	private LinearLayout _mainLayout, _rightLayout;

	/** 左侧菜单 */
	private ReadMenuListAdapter _menuListAdapter;
	private ListView _menuListView;

	/** 分享对话框 */
	private Dialog _shareDialog;

	/** 分享按钮 */
	private ImageView _shareBtn;

	/** 分享内容输入框 */
	private EditText _shareText;

	/** 收藏dao */
	private Dao<Collect, Integer> _collectDao = CollectDao.getDao();

	/** viewpager控件及适配器 */
	private ViewPagerForWebView _viewPager;
	private ViewpagerAdapter _viewpagerAdapter;

	/**
	 * downloadExec runs zip downloads and cache clearing one at a time. loadWebViewExec is
	 * replaced in initParams by a pool of _webviewNum threads. Because executorService has one
	 * thread and each init task posts to the handler, the UI parts also run in submission order.
	 */
	private ExecutorService downloadExec = Executors.newFixedThreadPool(1), loadWebViewExec = Executors.newFixedThreadPool(1), executorService = Executors.newFixedThreadPool(1);	// executorService 按提交顺序执行，按钮和视图先于数据初始化

	/**
	 * 页面初始化
	 * 
	 * @param savedInstanceState 保存的状态
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommViewUtil.initWindows(this);
		setContentView(R.layout.readnew);
		_context = this.getBaseContext();
		AbstractWeibo.initSDK(_context);
		// Shown before any setup; it is dismissed when the current slot finishes loading or the
		// data source fails.
		showLoadingDialog("");
		// Must run before initView, which picks its data task from _readPaperType and queues
		// Runnables that index the slot arrays created here.
		initParams();
		initView();
	}

	/** 初始化参数 */
	@SuppressLint("InlinedApi")
	public void initParams() {
		// Locks to whatever orientation the activity opened in, matching _lockFlag's initial
		// locked state; the sensor variants still allow a 180-degree flip.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// SCREEN_ORIENTATION_SENSOR_PORTRAIT exists only from API 9, so older systems get
			// plain portrait.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// 获取屏幕参数
		int[] screenParams = CommViewUtil.initScreenParams(this);
		// 1000 is the fallback handed to CommUtil.getIntVal for each screen dimension.
		_screenWidth = CommUtil.getIntVal(screenParams[0], 1000);
		_screenHeight = CommUtil.getIntVal(screenParams[1], 1000);
		// The intent must carry a "read_bundle" extra; every field below comes from it.
		Bundle bundle = this.getIntent().getBundleExtra("read_bundle");
		_readPaperType = bundle.getInt("readpapertype");
		_webviewNum = CommUtil.getIntVal(bundle.getInt("webviewnum"), 3);
		// Bundle.getInt returns 0 for a missing key, and zero slots would leave every array empty,
		// so 0 becomes 3.
		if (_webviewNum == 0) {
			_webviewNum = 3;
		}
		if (_readPaperType == 0) {
			_paperInfo = (PaperInfo) bundle.getSerializable("paperinfo");
			// Only the network source shows the 100dp date header, and pullOpt subtracts this
			// height from the menu list; the other types keep 0.
			_dateViewHeight = CommViewUtil.dip2px(_context, 100);
		} else if (_readPaperType == 1) {
			_paperDownload = (PaperDownload) bundle.getSerializable("paperdownload");
		} else if (_readPaperType == 2) {
			// For collected pages the reader opens at the index chosen in the caller's list, which
			// GetCollectListRunnable must order the same way.
			_curPaperIndex = bundle.getInt("index");
		}
		// One thread per slot lets all slot loads queue at once; each load only posts to the
		// handler, so the WebViews are still touched on the main thread.
		loadWebViewExec = Executors.newFixedThreadPool(_webviewNum);
		_paperWebViewType = new int[_webviewNum];
		_paperWebViewProgress = new int[_webviewNum];
		_webviewLayoutIndex = new int[_webviewNum];
		_webViewContentWidth = new float[_webviewNum];
		_paperWebViews = new NewPaperWebView[_webviewNum];
		for (int index = 0; index < _paperWebViews.length; index++) {
			_paperWebViews[index] = new NewPaperWebView(_context);
			_paperWebViews[index].setScreenWidth(_screenWidth);
			// -1 keeps paperWebViewsLoad from matching an empty slot to page 0.
			_webviewLayoutIndex[index] = -1;
			_webViewContentWidth[index] = 0;
		}
		_layoutList = new LayoutList();
	}

	/** 初始化按钮 */
	public void initBtn() {
		// Runs on the main thread through InitBtnRunnable, after the WebViews are set up and
		// before the data task posts.
		_backView = (ImageView) findViewById(R.id.read_back);
		_backView.setOnClickListener(this);
		_titleView = (TextView) findViewById(R.id.read_title);
		_lockView = (ImageView) findViewById(R.id.read_lock);
		_lockView.setOnClickListener(this);
		_brightnessView = (ImageView) findViewById(R.id.read_brightness);
		_brightnessView.setOnClickListener(this);
		_preView = (ImageView) findViewById(R.id.read_forwardbtn);
		_preView.setOnClickListener(this);
		_shareView = (ImageView) findViewById(R.id.read_sharebtn);
		_shareView.setOnClickListener(this);
		_collectView = (ImageView) findViewById(R.id.read_collectbtn);
		_collectView.setOnClickListener(this);
		_nextView = (ImageView) findViewById(R.id.read_backwardbtn);
		_nextView.setOnClickListener(this);
		_pullView = (ImageView) findViewById(R.id.read_pull);
		_pullView.setOnClickListener(this);
	}

	/** 初始化界面 */
	public void initView() {
		_mainLayout = (LinearLayout) findViewById(R.id.read_main);
		_rightLayout = (LinearLayout) findViewById(R.id.read_main_right);
		_viewPager = (ViewPagerForWebView) findViewById(R.id.read_viewpager);
		_preloadLayout = (RelativeLayout) findViewById(R.id.read_preloadlayout);
		_dateLayout = (RelativeLayout) findViewById(R.id.read_date);
		_dateYearView = (TextView) findViewById(R.id.read_date_year);
		_dateMonthView = (TextView) findViewById(R.id.read_date_month);
		_dateDayView = (TextView) findViewById(R.id.read_date_day);
		_loadProgress = (ProgressBar) findViewById(R.id.read_loadprogress);
		executorService.submit(new InitViewRunnable());
		executorService.submit(new InitWebViewRunnable());
		executorService.submit(new InitBtnRunnable());
		if (_readPaperType == 0) {
			executorService.submit(new DownloadLayoutDetailRunnable());
		} else if (_readPaperType == 1) {
			executorService.submit(new GetDownloadLayoutDetailRunnable());
		} else if (_readPaperType == 2) {
			executorService.submit(new GetCollectListRunnable());
		}
		if (_readPaperType == 0) {
			executorService.submit(new GetWqListRunnable());
		}
	}

	/** 更新参数 */
	public void updateParams() {
		// 获取屏幕参数
		int[] screenParams = CommViewUtil.initScreenParams(this);
		_screenWidth = CommUtil.getIntVal(screenParams[0], 1000);
		_screenHeight = CommUtil.getIntVal(screenParams[1], 1000);
	}

	/** 更新界面 */
	public void updateView() {
		// Recomputes the WebView area from the new screen height before the per-slot views are
		// updated.
		updateMainLayout();
		for (int index = 0; index < _paperWebViews.length; index++) {
			_paperWebViews[index].setScreenWidth(_screenWidth);
			// A new JavaScriptInterface resets that slot's content width to 0 until its next page
			// finishes and reports again.
			_paperWebViews[index].addJavascriptInterface(new JavaScriptInterface(index), "HTMLOUT");
		}
		if (_menuListView != null) {
			// Menu height here subtracts a fixed 100dp for the date header.
			int listViewHeight = _webviewHeight - CommViewUtil.dip2px(_context, 100);
			LinearLayout.LayoutParams listviewParams = new LinearLayout.LayoutParams(CommViewUtil.FillParent, listViewHeight);
			_menuListView.setLayoutParams(listviewParams);
		}
	}

	/** 设置主体布局 */
	public void updateMainLayout() {
		// Example: screen height 1280, top bar 96, foot bar 110 and 1dp = 2px gives 1280 - 96 -
		// 110 - 2 = 1072, placed with a top margin of 98.
		_webviewHeight = _screenHeight - _readTopbarViewHeight - _readFootbarViewHeight - CommViewUtil.dip2px(_context, 1);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommViewUtil.FillParent, _webviewHeight);
		layoutParams.setMargins(0, _readTopbarViewHeight + CommViewUtil.dip2px(_context, 1), 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		_mainLayout.setLayoutParams(layoutParams);
	}

	/** 初始化webivew */
	public void initWebView() {
		// Each slot gets a touch listener and script interface carrying its own index, so their
		// callbacks write only that slot's array entries.
		for (int index = 0; index < _paperWebViews.length; index++) {
			CommViewUtil.webviewSetting(_paperWebViews[index]);
			_paperWebViews[index].setOnTouchMoveListener(new TouchMoveListener(index));
			_paperWebViews[index].addJavascriptInterface(new JavaScriptInterface(index), "HTMLOUT");
			setWebViewClient(index);
			_paperWebViewType[index] = 0;
			_paperWebViewProgress[index] = 0;
		}
	}

	/** 设置webview的client和onprogressChange */
	public void setWebViewClient(final int index) {
		_paperWebViews[index].setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {
				// A new load makes the slot count as loading again, which keeps the navigation
				// methods from hiding the dialog too early.
				_paperWebViewType[index] = 0;
				_paperWebViewProgress[index] = 0;
				super.onPageStarted(view, urlStr, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				// Every link is consumed by returning true: non-tel links open in WebSiteAty, and
				// tel links are not loaded in the WebView either.
				if (!urlStr.startsWith("tel"))// 电话不作处理
				{
					Intent intent = new Intent(_context, WebSiteAty.class);
					Bundle bundle = new Bundle();
					bundle.putString("urlstr", urlStr);
					intent.putExtra("website_bundle", bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String urlStr) {
				super.onPageFinished(view, urlStr);
				// Asks the page for its html scrollWidth through the HTMLOUT interface; that width
				// feeds the swipe hand-off checks in onPageSelected and TouchMoveListener.
				view.loadUrl("javascript:window.HTMLOUT.getContentWidth" + "(document.getElementsByTagName('html')[0].scrollWidth);");
				_paperWebViewType[index] = 1;
				// Only the slot on screen may close the dialog; neighbours that load in the
				// background must not.
				if (_curWebViewLoadIndex == index) {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Error counts as done: the navigation methods treat type 2 like 1 and hide the
				// progress bar at once.
				_paperWebViewType[index] = 2;
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
			}
		});
		_paperWebViews[index].setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, final int newProgress) {
				// Every slot stores its progress, so switching to a slot can show how far it has
				// already got.
				_paperWebViewProgress[index] = newProgress;
				if (_curWebViewLoadIndex == index) {
					// The extra thread only posts back to the handler; the progress bar itself is
					// updated on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									_loadProgress.setProgress(newProgress);
									// At 100 the current slot is done, so the dialog and bar go
									// away even if onPageFinished has not yet fired.
									if (newProgress == 100) {
										dismissLoadingDialog();
										_loadProgress.setVisibility(View.GONE);
									}
								}
							});
						}
					}).start();
				}
			}
		});
	}

	/** 隐藏加载对话框 */
	public synchronized boolean dismissLoadingDialog() {
		// Returns whether a dialog was open; clearing the field makes the next showLoadingDialog
		// build a fresh one. It is synchronized because worker threads also call it when data
		// fails.
		boolean flag = false;
		if (_loadingDialog != null) {
			flag = true;
			_loadingDialog.dismiss();
			_loadingDialog = null;
		}
		return flag;
	}

	/** 隐藏日期选择对话框 */
	public synchronized boolean dismissDatePopupWindow() {
		// The return value lets the date header click act as a toggle: true means a picker was
		// just closed and no new one should open.
		boolean flag = false;
		if (_datePopupWindow != null && _datePopupWindow.isShowing()) {
			flag = true;
			_datePopupWindow.dismiss();
			_datePopupWindow = null;
		}
		return flag;
	}

	/**
	 * 显示日期选择对话框
	 * 
	 * @param view 视图
	 */
	public void showDatePopupWindow(View view) {
		_datePopupWindow = new PopupWindow(view);
		_datePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		_datePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not focusable, so touches still reach the activity, where onTouchEvent closes it.
		_datePopupWindow.setFocusable(false);
		_datePopupWindow.showAsDropDown(_dateLayout);
	}

	/**
	 * 显示加载进度框
	 * 
	 * @param contentStr 提示消息
	 */
	public synchronized void showLoadingDialog(String contentStr) {
		// An empty message, or one CommUtil.getStrVal turns into "", falls back to the default
		// loading text.
		if ("".equals(CommUtil.getStrVal(contentStr))) {
			contentStr = getResources().getString(R.string.loadingdialog_str1);
		}
		// An existing dialog is reused and only re-shown, so repeated calls do not stack dialogs.
		if (_loadingDialog == null) {
			_loadingDialog = CommViewUtil.getLoadingDialog(this, contentStr);
			_loadingDialog.show();
		} else if (!_loadingDialog.isShowing()) {
			_loadingDialog.show();
		}
	}

	/** 显示前一webview内容 */
	public void showPreWebview() {
		// getUrlStrFlag has already moved _curPaperIndex back one page; false means the list is
		// empty or the page URL did not change, and nothing else happens.
		if (getUrlStrFlag(-1, false)) {
			showLoadingDialog("");
			// tmpInt is the slot just behind the current one, which becomes current; ttmpInt is
			// two behind, which in the ring is the slot farthest ahead and is reused for the new
			// previous page.
			int tmpInt = _curWebViewLoadIndex - 1;
			if (tmpInt < 0) {
				tmpInt = tmpInt + _webviewNum;
			}
			int ttmpInt = _curWebViewLoadIndex - 2;
			if (ttmpInt < 0) {
				ttmpInt = ttmpInt + _webviewNum;
			}
			if (_curWebViewLoadIndex == 0) {
				_curWebViewLoadIndex = _webviewNum - 1;
			} else {
				_curWebViewLoadIndex--;
			}
			_loadProgress.setProgress(_paperWebViewProgress[_curWebViewLoadIndex]);
			_loadProgress.setVisibility(View.VISIBLE);
			// Only when there are more pages than slots does a slot need new content; with 2 pages
			// in 2 slots each page already has its own slot. Example with 3 slots and current slot
			// 1 holding page k: slot 0 (k-1) becomes current, and slot 2 is reloaded with page
			// k-2, the page before slot 0's.
			if (ttmpInt >= 0 && _layoutDetailList.size() > _webviewNum) {
				int tttmpInt = getPaperIndex(false, _webviewLayoutIndex[tmpInt]);
				int tmpindex = getWebViewIndex(ttmpInt);
				_paperWebViewType[tmpindex] = 0;
				_paperWebViewProgress[tmpindex] = 0;
				loadWebViewExec.execute(new LoadWebViewRunnable(ttmpInt, tttmpInt));
			}
			layoutLoadThen();
			if (_menuListView != null) {
				_menuListView.setSelection(_curPaperIndex);
			}
			// If the new current slot already finished or failed, the dialog opened above is
			// closed right away, because no load callback for it will follow.
			if (_paperWebViewType[_curWebViewLoadIndex] == 1 || _paperWebViewType[_curWebViewLoadIndex] == 2) {
				_loadProgress.setProgress(100);
				_loadProgress.setVisibility(View.GONE);
				dismissLoadingDialog();
			}
		}
	}

	/** 显示后一webview内容 */
	public void showNextWebview() {
		// Mirror of showPreWebview: _curPaperIndex has already moved forward one page.
		if (getUrlStrFlag(1, false)) {
			showLoadingDialog("");
			// tmpInt, the slot behind the current one, is the farthest behind once the current
			// slot moves forward, so it is reused; ttmpInt, two behind, is the slot farthest
			// ahead.
			int tmpInt = _curWebViewLoadIndex - 1;
			if (tmpInt < 0) {
				tmpInt = tmpInt + _webviewNum;
			}
			int ttmpInt = _curWebViewLoadIndex - 2;
			if (ttmpInt < 0) {
				ttmpInt = ttmpInt + _webviewNum;
			}
			if (_curWebViewLoadIndex == _webviewNum - 1) {
				_curWebViewLoadIndex = 0;
			} else {
				_curWebViewLoadIndex++;
			}
			_loadProgress.setProgress(_paperWebViewProgress[_curWebViewLoadIndex]);
			_loadProgress.setVisibility(View.VISIBLE);
			// Example with 3 slots and current slot 1 holding page k: slot 2 (k+1) becomes
			// current, and slot 0 is reloaded with the page after slot 2's farthest-ahead page,
			// k+2, so it sits ahead of slot 2 in the ring.
			if (ttmpInt >= 0 && _layoutDetailList.size() > _webviewNum) {
				int tttmpInt = getPaperIndex(true, _webviewLayoutIndex[ttmpInt]);
				int tmpindex = getWebViewIndex(tmpInt);
				_paperWebViewType[tmpindex] = 0;
				_paperWebViewProgress[tmpindex] = 0;
				loadWebViewExec.execute(new LoadWebViewRunnable(tmpInt, tttmpInt));
			}
			layoutLoadThen();
			if (_menuListView != null) {
				_menuListView.setSelection(_curPaperIndex);
			}
			if (_paperWebViewType[_curWebViewLoadIndex] == 1 || _paperWebViewType[_curWebViewLoadIndex] == 2) {
				_loadProgress.setProgress(100);
				_loadProgress.setVisibility(View.GONE);
				dismissLoadingDialog();
			}
		}
	}

	/** 获取当前的绑定url地址 */
	public boolean getUrlStrFlag(int index, boolean menuChooseFlag) {
		// With menuChooseFlag false, index is a step of -1 or 1 that wraps around the list; with
		// true, it is an absolute page index.
		boolean changeFlag = true;
		if (_layoutDetailList != null && _layoutDetailList.size() > 0) {
			if (!menuChooseFlag) {
				if (index == -1) {
					if (_curPaperIndex > 0) {
						_curPaperIndex--;
					} else {
						_curPaperIndex = _layoutDetailList.size() - 1;
					}
				} else if (index == 1) {
					if (_curPaperIndex < _layoutDetailList.size() - 1) {
						_curPaperIndex++;
					} else {
						_curPaperIndex = 0;
					}
				}
			} else {
				_curPaperIndex = index;
			}
			// Same URL counts as no change. This covers the duplicated single page: stepping moves
			// _curPaperIndex but returns false, so nothing reloads.
			if (_curLayoutDetail != null && _curLayoutDetail.getUrl().equals(_layoutDetailList.get(_curPaperIndex).getUrl())) {
				changeFlag = false;
			} else {
				_curLayoutDetail = _layoutDetailList.get(_curPaperIndex);
			}
		} else {
			changeFlag = false;
		}

		return changeFlag;
	}

	/**
	 * 加载各webview内容
	 * 
	 * @param selectIndex 阅读内容的下标
	 */
	public int paperWebViewsLoad(int selectIndex) {
		// Tries to reuse a slot that already holds the selected page; otherwise slot 0 loads it.
		// Then _webviewNum - 2 following pages go into the slots after it and the previous page
		// into the slot before it, and the chosen slot is returned.
		_loadProgress.setVisibility(View.VISIBLE);
		int curShowIndex = -1;
		for (int i = 0; i < _webviewLayoutIndex.length; i++) {
			int layoutIndex = _webviewLayoutIndex[i];
			if (layoutIndex == selectIndex) {
				curShowIndex = i;
				break;
			}
		}
		int prePaperIndex = -1;
		if (selectIndex > 0) {
			prePaperIndex = selectIndex - 1;
		} else if (_layoutDetailList.size() > 1) {
			prePaperIndex = _layoutDetailList.size() - 1;
		}
		// Example with 3 slots, 5 pages, select 0 and no match: slot 0 loads page 0, slot 1 loads
		// page 1, and slot getWebViewIndex(-1) = 2 loads page 4; the method returns 0.
		if (curShowIndex == -1) {
			curShowIndex = 0;
			_curWebViewLoadIndex = curShowIndex;
			_paperWebViewType[curShowIndex] = 0;
			_paperWebViewProgress[curShowIndex] = 0;
			loadWebViewExec.execute(new LoadWebViewRunnable(curShowIndex, selectIndex));
		} else {
			_curWebViewLoadIndex = curShowIndex;
		}
		int tmpPaperIndex = selectIndex;
		// i + curShowIndex reaches at most 2 * _webviewNum - 3, inside the single wrap
		// getWebViewIndex handles.
		for (int i = 1; i < _webviewNum - 1; i++) {
			tmpPaperIndex = getPaperIndex(true, tmpPaperIndex);
			_paperWebViewType[getWebViewIndex(i + curShowIndex)] = 0;
			_paperWebViewProgress[getWebViewIndex(i + curShowIndex)] = 0;
			loadWebViewExec.execute(new LoadWebViewRunnable(i + curShowIndex, tmpPaperIndex));
		}
		if (prePaperIndex >= 0) {
			_paperWebViewType[getWebViewIndex(curShowIndex - 1)] = 0;
			_paperWebViewProgress[getWebViewIndex(curShowIndex - 1)] = 0;
			loadWebViewExec.execute(new LoadWebViewRunnable(curShowIndex - 1, prePaperIndex));
		}
		return curShowIndex;
	}

	/** 设置viewpager适配器, 同时监听滑动事件 */
	public void webviewAddToViewPager(int showIndex) {
		// Starting at _webviewNum * 100 leaves many positions to swipe back through, and position
		// % slot count maps each ViewPager position onto a slot.
		final List<NewPaperWebView> views = new ArrayList<NewPaperWebView>();
		for (int i = 0; i < _webviewNum; i++) {
			views.add(_paperWebViews[i]);
		}
		_viewpagerAdapter = new ViewpagerAdapter(_context, views);
		_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				_curViewPagerPosition = position;
				_viewPager.setTouchIntercept(false);
				int num = views.size();
				int newPosition = position % num;
				// The page-index difference tells the swipe direction. 1, or a wrap such as 4 to 0
				// (-4), means forward; -1, or 0 to 4 (4), means back. After a menu jump the
				// selected slot already holds the current page, so no step is taken.
				if (_webviewLayoutIndex[newPosition] != _webviewLayoutIndex[_curWebViewLoadIndex]) {
					int distance = _webviewLayoutIndex[newPosition] - _webviewLayoutIndex[_curWebViewLoadIndex];
					if (distance == 1 || distance < -1) {
						showNextWebview();
					}
					if (distance == -1 || distance > 1) {
						showPreWebview();
					}
				}
				NewPaperWebView webview = views.get(newPosition);
				// If the scaled content is no more than 5px wider than the view, the page cannot
				// scroll sideways, so the ViewPager takes the swipe directly.
				if (_webViewContentWidth[newPosition] * webview.getScale() - webview.getWidth() < 5) {
					_viewPager.setTouchIntercept(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Once a fling settles, the ViewPager gives touch back to the WebView;
				// TouchMoveListener decides again on the next move.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					_viewPager.setTouchIntercept(false);
				}
			}
		});
		_viewPager.setAdapter(_viewpagerAdapter);
		_viewPager.setCurrentItem(showIndex);
	}

	/** viewpager当前位置 */
	int _curViewPagerPosition = 0;

	/** 供页面脚本回传内容宽度 */
	class JavaScriptInterface {
		int _index;

		/**
		 * Constructing it clears the slot's stored width, so a stale width is not used before the
		 * new page reports.
		 */
		public JavaScriptInterface(int index) {
			_index = index;
			_webViewContentWidth[_index] = 0;
		}

		/**
		 * Called from the script injected in onPageFinished with the scrollWidth as text; a
		 * non-numeric value makes parseFloat throw.
		 */
		public void getContentWidth(String value) {
			if (value != null) {
				_webViewContentWidth[_index] = Float.parseFloat(value);
			}
		}
	}

	/**
	 * 获取webview下标
	 * 
	 * @param index 当前下标
	 * @return 下标位置
	 */
	public int getWebViewIndex(int index) {
		// Wraps by one period only, so it is valid for -_webviewNum to 2 * _webviewNum - 1.
		// Example with 3 slots: -1 becomes 2, and 4 becomes 1.
		if (index < 0) {
			index = index + _webviewNum;
		} else if (index >= _webviewNum) {
			index = index - _webviewNum;
		}
		return index;
	}

	/** 加载webview线程 */
	class LoadWebViewRunnable implements Runnable {
		int _index = 0, _paperIndex = 0;

		/**
		 * The slot's page is recorded here on the caller's thread, so navigation code sees the
		 * assignment at once, before the queued load runs.
		 */
		public LoadWebViewRunnable(int index, int paperIndex) {
			_index = index;
			_paperIndex = paperIndex;
			_index = getWebViewIndex(_index);
			_webviewLayoutIndex[_index] = _paperIndex;
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// WebViews are used only on the main thread. After onDestroy the load is
					// skipped, and the page is read from _layoutDetailList when the post runs.
					if (_paperWebViews[_index] != null && !_destroyFlag) {
						_paperWebViews[_index].clearView();
						_paperWebViews[_index].loadUrl(FileUtil.getUrlStr(_layoutDetailList.get(_paperIndex)));
					}
				}
			});
		}
	}

	/**
	 * 获取paper下标
	 * 
	 * @param nextFlag 后一位标识
	 * @param curIndex 当前下标
	 * @return 下标位置
	 */
	public int getPaperIndex(boolean nextFlag, int curIndex) {
		// Steps one page with wraparound. Example with 5 pages: next of 4 is 0, and previous of 0
		// is 4.
		int newIndex;
		if (nextFlag) {
			if (curIndex < _layoutDetailList.size() - 1) {
				newIndex = curIndex + 1;
			} else {
				newIndex = 0;
			}
		} else {
			if (curIndex > 0) {
				newIndex = curIndex - 1;
			} else {
				newIndex = _layoutDetailList.size() - 1;
			}
		}
		return newIndex;
	}

	/** 初始化按钮线程 */
	class InitBtnRunnable implements Runnable {
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					initBtn();
				}
			});
		}
	}

	/** 初始化资源信息线程 */
	class InitViewRunnable implements Runnable {
		int readFootbarViewHeight = 0, readTopbarViewHeight = 0;

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					final RelativeLayout readFootHeightView = (RelativeLayout) findViewById(R.id.read_footheight);
					// A global layout listener fires on every layout pass; isFirst keeps only the
					// first measured height of each bar.
					readFootHeightView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						boolean isFirst = true;

						public void onGlobalLayout() {
							if (isFirst) {
								isFirst = false;
								_readFootbarViewHeight = readFootHeightView.getMeasuredHeight();
								_readFootbarFlag = true;
								// Each bar sets its flag and calls initMainLayout, which acts only
								// when both heights are in, whichever listener fires last.
								initMainLayout();
							}
						}
					});
					final RelativeLayout readTopHeightView = (RelativeLayout) findViewById(R.id.read_topheight);
					readTopHeightView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						boolean isFirst = true;

						public void onGlobalLayout() {
							if (isFirst) {
								isFirst = false;
								_readTopbarViewHeight = readTopHeightView.getMeasuredHeight();
								_readTopbarFlag = true;
								initMainLayout();
							}
						}
					});
				}
			});
		}
	}

	/** 初始化webview线程 */
	class InitWebViewRunnable implements Runnable {
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					initWebView();
				}
			});
		}
	}

	/** 判断当前版面是否已收藏 */
	public void layoutCollectJudge() {
		// Looks up a collect row by the current page's keyid and keytype to pick the icon; any
		// exception is only printed, and the icon is left as it was.
		try {
			_collectFlag = false;
			Dao<Collect, Integer> dao = CollectDao.getDao();
			HashMap<String, Object> tmpHm = new HashMap<String, Object>();
			tmpHm.put("keyid", _curLayoutDetail.getKeyid());
			tmpHm.put("keytype", _curLayoutDetail.getKeytype());
			List<Collect> tmpList = dao.queryForFieldValues(tmpHm);
			if (tmpList != null && tmpList.size() > 0) {
				_collectFlag = true;
			}
			if (_collectFlag) {
				_collectView.setImageResource(R.drawable.l2_but_read_collect02);
			} else {
				_collectView.setImageResource(R.drawable.l2_but_read_collect01);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 版面加载后更新标题和收藏状态 */
	public void layoutLoadThen() {
		// Called after every page change, so the title and collect icon follow the current page.
		layoutTitleInit();
		layoutCollectJudge();
	}

	/** 标题位置布局 */
	public void layoutTitleInit() {
		// The title is centred between side clusters assumed equal on both sides. Example: screen
		// 720, lock 60, brightness 60, 15dp = 30 gives 720 - 2 * 150 = 420.
		int layoutWidth = _screenWidth - 2 * (_lockView.getMeasuredWidth() + _brightnessView.getMeasuredWidth() + CommViewUtil.dip2px(_context, 15));
		int layoutHeight = _lockView.getMeasuredHeight();
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		_titleView.setLayoutParams(titleParams);
		_titleView.setWidth(layoutWidth);
		_titleView.setHeight(layoutHeight);
		_titleView.setText(_curLayoutDetail.getTitle());
	}

	/**
	 * 设置日期View
	 * 
	 * @param str 日期字符串
	 */
	public void setDateView(final String str) {
		// Only the network source has issue dates; other lengths than eight characters are ignored
		// and _curJournals keeps its value.
		if (_readPaperType == 0) {
			final String tmpStr = str;
			if (tmpStr.length() == 8) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// parseInt strips leading zeros: "20130105" shows day 5, month 1 and year
						// 2013.
						_dateDayView.setText(String.valueOf(Integer.parseInt(tmpStr.substring(6, tmpStr.length()))));
						_dateMonthView.setText(String.valueOf(Integer.parseInt(tmpStr.substring(4, 6))) + "月");
						_dateYearView.setText(String.valueOf(Integer.parseInt(tmpStr.substring(0, 4))) + "年");
					}
				});
				// Set at once, not in the post, so a DownloadLayoutDetailRunnable started right
				// after this call already sends the new issue.
				_curJournals = str;
			}
		}
	}

	/** 分享当前版面 */
	public void shareOpt() {
		getShareDialog();
	}

	/** 收藏或取消收藏当前版面 */
	public void collectOpt() {
		try {
			HashMap<String, Object> tmpHm = new HashMap<String, Object>();
			tmpHm.put("keyid", _curLayoutDetail.getKeyid());
			tmpHm.put("keytype", _curLayoutDetail.getKeytype());
			// The existing row is found on the calling thread; the delete thread later removes
			// only the first match by id.
			final List<Collect> tmpList = _collectDao.queryForFieldValues(tmpHm);
			if (_collectFlag) {
				// Icon and toast change at once, before the database write on its own thread
				// finishes.
				_collectView.setImageResource(R.drawable.l2_but_read_collect01);
				Toast.makeText(_context, "取消收藏", Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					public void run() {
						if (tmpList != null && tmpList.size() > 0) {
							try {
								_collectDao.deleteById(tmpList.get(0).getId());
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			} else {
				_collectView.setImageResource(R.drawable.l2_but_read_collect02);
				Toast.makeText(_context, "收藏成功", Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					public void run() {
						Collect collect = new Collect();
						collect.setKeyid(_curLayoutDetail.getKeyid());
						collect.setKeytype(_curLayoutDetail.getKeytype());
						if (_readPaperType == 0) {
							// Pre-title is the paper title plus issue, for example "<title>
							// 20130105期"; collected pages keep their stored pre-title.
							collect.setPretitle(_paperInfo.getTitle() + " " + _layoutList.getTitle() + "期");
						} else if (_readPaperType == 1) {
							collect.setPretitle(_paperDownload.getTitle() + " " + _paperDownload.getJournals() + "期");
						} else if (_readPaperType == 2) {
							collect.setPretitle(_curLayoutDetail.getPretitle());
						}
						collect.setTitle(_curLayoutDetail.getTitle());
						collect.setImg(_curLayoutDetail.getImg());
						collect.setMd5(_curLayoutDetail.getMd5());
						collect.setUrl(_curLayoutDetail.getUrl());
						collect.setZip(_curLayoutDetail.getZip());
						collect.setType(0);
						collect.setIntime(System.currentTimeMillis());
						try {
							_collectDao.createIfNotExists(collect);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			// The flag flips whatever the database thread later reports.
			_collectFlag = !_collectFlag ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 展开或收起版面菜单 */
	public void pullOpt() {
		// The menu panel is 150dp wide and toggles between a 0 and a -150dp left margin.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommViewUtil.dip2px(_context, 150), CommViewUtil.FillParent);
		if (_menushowFlag) {
			layoutParams.setMargins(0, 0, 0, 0);
			_rightLayout.setLayoutParams(layoutParams);
			_pullView.setImageResource(R.drawable.l2_but_read_arrow_01);
		} else {
			layoutParams.setMargins(-CommViewUtil.dip2px(_context, 150), 0, 0, 0);
			_rightLayout.setLayoutParams(layoutParams);
			_pullView.setImageResource(R.drawable.l2_but_read_arrow_02);
			// The menu list is built only the first time the -150dp state is entered; later
			// toggles just move the panel.
			if (!_menuloadFlag) {
				setDateView(_layoutList.getTitle());
				_menuListView = (ListView) findViewById(R.id.read_menu_list);
				// _dateViewHeight is 0 for offline and collected reading, so the list takes the
				// full WebView height there.
				int listViewHeight = _webviewHeight - _dateViewHeight;
				LinearLayout.LayoutParams listviewParams = new LinearLayout.LayoutParams(CommViewUtil.FillParent, listViewHeight);
				_menuListView.setLayoutParams(listviewParams);
				if (_layoutDetailList != null && _layoutDetailList.size() > 0) {
					List<LayoutDetail> tmpList = _layoutDetailList;
					if (_layoutTotalNum == 1) {
						tmpList = tmpList.subList(0, 1);
					}
					_menuListAdapter = new ReadMenuListAdapter(_context, tmpList);
					_menuListView.setAdapter(_menuListAdapter);
					_menuListView.setSelection(_curPaperIndex);
					_menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							_curPaperIndex = position;
							// An absolute jump. The ViewPager is set to slot + _webviewNum * 100,
							// whose remainder is the chosen slot, so onPageSelected finds the
							// current page and takes no extra step.
							if (getUrlStrFlag(position, true)) {
								showLoadingDialog("");
								int num = paperWebViewsLoad(_curPaperIndex) + _webviewNum * 100;
								_viewPager.setCurrentItem(num);
								if (_paperWebViewType[_curWebViewLoadIndex] == 1 || _paperWebViewType[_curWebViewLoadIndex] == 2) {
									_loadProgress.setProgress(100);
									_loadProgress.setVisibility(View.GONE);
									dismissLoadingDialog();
								}
								layoutLoadThen();
							}
							layoutParams.setMargins(0, 0, 0, 0);
							_rightLayout.setLayoutParams(layoutParams);
							_pullView.setImageResource(R.drawable.l2_but_read_arrow_01);
						}
					});
				} else {
					WarmListAdapter warmListAdapter = new WarmListAdapter(getResources().getString(R.string.dataerror));
					_menuListView.setAdapter(warmListAdapter);
				}
				if (_readPaperType != 0) {
					_dateLayout.setVisibility(View.GONE);
				} else {
					_dateLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (_wqArray == null) {	// 往期列表未取到(网络失败或尚未加载完)
								Toast.makeText(_context, R.string.dataerror, Toast.LENGTH_SHORT).show();
							} else if (!dismissDatePopupWindow()) {
								View dateChooseView = LayoutInflater.from(_context).inflate(R.layout.read_datechoose, null);
								final WheelView wqdateView = (WheelView) dateChooseView.findViewById(R.id.read_wqdate);
								wqdateView.setVisibleItems(3);
								wqdateView.setAdapter(new ArrayWheelAdapter<String>(_wqArray));
								ImageView dateSureView = (ImageView) dateChooseView.findViewById(R.id.read_date_sure);
								dateSureView.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										String chooseDate = _wqArray[wqdateView.getCurrentItem()];
										dismissDatePopupWindow();
										// Picking the issue already shown does nothing. Otherwise
										// _journalsChangeFlag stops the zip download loop, and a
										// fresh list request for the new issue starts.
										if (chooseDate != null && !chooseDate.equals(_layoutList.getTitle())) {
											setDateView(chooseDate);
											_journalsChangeFlag = true;
											showLoadingDialog("");
											new Thread(new DownloadLayoutDetailRunnable()).start();
										}
									}
								});
								showDatePopupWindow(dateChooseView);
							}
						}
					});
				}
				_menuloadFlag = !_menuloadFlag;
			}
		}
		_menushowFlag = !_menushowFlag ? true : false;
	}

	/** 锁定或解锁屏幕方向 */
	@SuppressLint("InlinedApi")
	public void lockOpt() {
		// _lockFlag true means locked: the first branch frees rotation to the sensor, and the
		// second re-locks to whatever orientation is current.
		if (_lockFlag) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			_lockView.setImageResource(R.drawable.l2_but_read_unlock);
		} else {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			_lockView.setImageResource(R.drawable.l2_but_read_lock);
		}
		_lockFlag = _lockFlag ? false : true;
	}

	/** 取得预加载webview */
	public WebView createPreloadWebView() {
		// A zero-size WebView placed in _preloadLayout; each call clears what that layout held
		// before.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
		final WebView webview = new WebView(_context);
		CommViewUtil.webviewSetting(webview);
		webview.setLayoutParams(params);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String urlStr) {
				super.onPageFinished(view, urlStr);
				int index = getCurPreloadIndex();
				if (index >= 0) {
					String url = FileUtil.getUrlStr(_layoutDetailList.get(index));
					createPreloadWebView().loadUrl(url);
					view.setVisibility(View.GONE);
					ViewGroup parent = (ViewGroup) view.getParent();
					parent.removeView(view);
					view.clearView();
					view.destroy();
				}
			}
		});
		_preloadLayout.removeAllViews();
		_preloadLayout.addView(webview);
		return webview;
	}

	/** 获取当前预加载的下标 */
	public synchronized int getCurPreloadIndex() {
		// Counts up from 0 and parks at -1 once past the end. Example with 3 pages: successive
		// calls return 1, 2, -1, -1.
		if (_curPreloadIndex >= 0) {
			_curPreloadIndex++;
			if (_curPreloadIndex >= _layoutDetailList.size()) {
				_curPreloadIndex = -1;
			}
		}
		return _curPreloadIndex;
	}

	/** 预加载webview下标 */
	private int _curPreloadIndex = 0;

	/** 预加载 */
	class PreloadWebViewRunnable implements Runnable {
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					createPreloadWebView().loadUrl(FileUtil.getUrlStr(_layoutDetailList.get(0)));
				}
			});
		}
	}

	/** 获取往期期数集合 */
	class GetWqListRunnable implements Runnable {
		public void run() {
			// Shares the static request map with other users of JsonUrlParams; on failure or an
			// empty list _wqArray stays null, which the date header click checks for.
			JsonUrlParams.wqListHm.put("key", _paperInfo.getStampkey());
			_wqList = JsonUtil.getWqListJsonData(JsonUrlParams.wqListHm, JsonUrlParams.JSON_GET, false);
			if (_wqList != null && _wqList.getList().size() > 0) {
				_wqArray = new String[_wqList.getList().size()];
				for (int i = 0; i < _wqList.getList().size(); i++) {
					_wqArray[i] = _wqList.getList().get(i).getQk();
				}
			}
		}
	}

	/** 获取现阶段可下载期刊版面列表 */
	class DownloadLayoutDetailRunnable implements Runnable {
		public void run() {
			// Runs on executorService the first time and on a new thread after each issue change
			// from the date picker.
			JsonUrlParams.layoutListHm.put("key", _paperInfo.getStampkey());
			if (_curJournals != null && !"".equals(_curJournals)) {
				JsonUrlParams.layoutListHm.put("qk", _curJournals);
			}
			_layoutList = JsonUtil.getLayoutListJsonData(JsonUrlParams.layoutListHm, JsonUrlParams.JSON_GET, true);
			// 期数只用于这一次请求, 不留给之后打开的其他报纸
			JsonUrlParams.layoutListHm.remove("qk");
			// An empty list is set first, so the failure branch leaves readers with a list of size
			// 0 rather than the previous issue's pages.
			_layoutDetailList = new ArrayList<LayoutDetail>();
			if (_layoutList != null && _layoutList.getList().size() > 0) {
				_layoutDetailList = _layoutList.getList();
				// 每期重新计: 上一期只有一版的记号和减少了的webview数不留给这一期
				_layoutTotalNum = 0;
				_webviewNum = _paperWebViews.length;
				if (_layoutDetailList != null && _layoutDetailList.size() == 1) {
					_layoutTotalNum = _layoutDetailList.size();
					_layoutDetailList.add(_layoutDetailList.get(0));
				}
				if (_layoutDetailList != null && _layoutDetailList.size() > 0) {
					// There are never more webviews in use than layouts. _webviewNum may shrink
					// here, but the arrays keep their original length, which each issue starts from.
					if (_layoutDetailList.size() < _webviewNum) {
						_webviewNum = _layoutDetailList.size();
					}
					// Slot and ViewPager work must happen on the main thread; the post starts at
					// page 0 of the new issue and then queues the zip download.
					handler.post(new Runnable() {
						public void run() {
							if (_destroyFlag) {	// 页面已关闭, 线程池已结束
								return;
							}
							_curPaperIndex = 0;
							_curLayoutDetail = _layoutDetailList.get(_curPaperIndex);
							// 换期后各webview里的还是上一期的版面, 全部重新加载
							Arrays.fill(_webviewLayoutIndex, -1);
							paperWebViewsLoad(_curPaperIndex);
							webviewAddToViewPager(_webviewNum * 100);
							layoutLoadThen();
							if (_menuListView != null && _menuListAdapter != null) {
								List<LayoutDetail> tmpList = _layoutDetailList;
								if (_layoutTotalNum == 1) {
									tmpList = tmpList.subList(0, 1);
								}
								_menuListAdapter.setList(tmpList);
								_menuListAdapter.notifyDataSetChanged();
								_menuListView.setSelection(_curPaperIndex);
							}
							downloadExec.execute(new DownloadTmpZipRunnable());
						}
					});
				}
			} else {
				CommViewUtil.netFalseToast(_context);
				dismissLoadingDialog();
			}
		}
	}

	/** 下载报纸版面zip包相关运行 */
	class DownloadTmpZipRunnable implements Runnable {
		public void run() {
			try {
				// Cleared at start, so only an issue change made after this task begins can stop
				// the loop.
				_journalsChangeFlag = false;
				boolean checkFlag = false, downloadFinishFlag = false;
				Dao<PaperDownload, Integer> dao = PaperDownloadDao.getDao();
				Dao<LayoutDownload, Integer> layoutDownloadDao = LayoutDownloadDao.getDao();
				HashMap<String, Object> tmpHm = new HashMap<String, Object>();
				tmpHm.put("keyid", _paperInfo.getKeyid());
				tmpHm.put("keytype", _paperInfo.getKeytype());
				tmpHm.put("stampkey", _paperInfo.getStampkey());
				tmpHm.put("md5", _layoutList.getMd5());
				tmpHm.put("journals", _layoutList.getTitle());
				// Looks for a download record for this paper and issue md5. Status 4 means fully
				// downloaded and nothing is fetched; status 1 or 2 means another download is
				// running, which is checked after each zip.
				List<PaperDownload> tmpList = dao.queryForFieldValues(tmpHm);
				String keyMd5 = "";
				PaperDownload paperDownload = null;
				if (tmpList != null && tmpList.size() > 0) {
					paperDownload = tmpList.get(0);
					// keyMd5 is the key that other downloads use in SysApplication._downloadFlagHt
					// for this paper and issue.
					keyMd5 = MD5.getMd5((paperDownload.getTitle() + paperDownload.getStampkey() + paperDownload.getJournals()).getBytes());
					if (paperDownload.getStatus() == PaperDownload.DOWNLOADSTATUS4) {
						downloadFinishFlag = true;
					} else if (paperDownload.getStatus() == PaperDownload.DOWNLOADSTATUS1 || paperDownload.getStatus() == PaperDownload.DOWNLOADSTATUS2) {
						checkFlag = true;
					}
				}
				if (!downloadFinishFlag) {
					for (LayoutDetail layoutDetail : _layoutDetailList) {
						if (paperDownload != null) {
							// 已下载且md5一致的版面跳过
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("keyid", layoutDetail.getKeyid());
							map.put("keytype", layoutDetail.getKeytype());
							List<LayoutDownload> ttmpList = layoutDownloadDao.queryForFieldValues(map);
							if (ttmpList != null && ttmpList.size() > 0 && CommUtil.getStrVal(ttmpList.get(0).getMd5()).equals(layoutDetail.getMd5())) {
								continue;
							}
						}
						// Stops between zips when the page closes or the issue changes; a zip
						// already started is not interrupted.
						if (_destroyFlag || _journalsChangeFlag) {
							break;
						}
						String zipUrl = layoutDetail.getZip();
						String zipNameMd5 = FileUtil.fileNameMd5(zipUrl);
						FileUtil.downloadZip(zipUrl, zipNameMd5, FileUtil.sdCardPathZipTmpStr, FileUtil.WRITE_NOREPLACE);
						// When the other download marks itself finished, this temporary download
						// stops early.
						if (checkFlag && SysApplication._downloadFlagHt.get(keyMd5).intValue() == PaperDownload.DOWNLOADSTATUS4) {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 获取离线阅读版面列表 */
	class GetDownloadLayoutDetailRunnable implements Runnable {
		public void run() {
			// The stored JSON has the same shape as the network LayoutList, so the same page
			// fields are available offline.
			_layoutList = new Gson().fromJson(_paperDownload.getIfdatastr(), new TypeToken<LayoutList>() {
			}.getType());
			_layoutDetailList = _layoutList.getList();
			if (_layoutDetailList != null && _layoutDetailList.size() > 0) {
				if (_layoutDetailList != null && _layoutDetailList.size() == 1) {
					_layoutTotalNum = _layoutDetailList.size();
					_layoutDetailList.add(_layoutDetailList.get(0));
				}
				if (_layoutDetailList.size() < _webviewNum) {
					_webviewNum = _layoutDetailList.size();
				}
				handler.post(new Runnable() {
					public void run() {
						if (_destroyFlag) {	// 页面已关闭, 线程池已结束
							return;
						}
						// _curPaperIndex is still 0 here, because the offline source never sets it
						// from the bundle.
						_curLayoutDetail = _layoutDetailList.get(_curPaperIndex);
						paperWebViewsLoad(_curPaperIndex);
						webviewAddToViewPager(_webviewNum * 100);
						layoutLoadThen();
						if (_menuListView != null && _menuListAdapter != null) {
							List<LayoutDetail> tmpList = _layoutDetailList;
							if (_layoutTotalNum == 1) {
								tmpList = tmpList.subList(0, 1);
							}
							_menuListAdapter.setList(tmpList);
							_menuListAdapter.notifyDataSetChanged();
							_menuListView.setSelection(_curPaperIndex);
						}
					}
				});
			} else {
				CommViewUtil.handlerToast(_context, getResources().getString(R.string.dataerror));
				dismissLoadingDialog();
			}
		}
	}

	/** 获取收藏列表 */
	class GetCollectListRunnable implements Runnable {
		public void run() {
			try {
				_collectDao.queryForAll();
				// Newest first, since orderBy with false sorts intime descending; the index from
				// the bundle is applied to this order.
				List<Collect> collectList = _collectDao.queryBuilder().orderBy("intime", false).query();
				_layoutDetailList = CommUtil.collectList2LayoutDetailList(collectList);
				if (_layoutDetailList != null && _layoutDetailList.size() > 0) {
					if (_layoutDetailList != null && _layoutDetailList.size() == 1) {
						_layoutTotalNum = _layoutDetailList.size();
						_layoutDetailList.add(_layoutDetailList.get(0));
					}
					if (_layoutDetailList.size() < _webviewNum) {
						_webviewNum = _layoutDetailList.size();
					}
					handler.post(new Runnable() {
						public void run() {
							if (_destroyFlag) {	// 页面已关闭, 线程池已结束
								return;
							}
							_curLayoutDetail = _layoutDetailList.get(_curPaperIndex);
							paperWebViewsLoad(_curPaperIndex);
							webviewAddToViewPager(_webviewNum * 100);
							layoutLoadThen();
							if (_menuListView != null && _menuListAdapter != null) {
								List<LayoutDetail> tmpList = _layoutDetailList;
								if (_layoutTotalNum == 1) {
									tmpList = tmpList.subList(0, 1);
								}
								_menuListAdapter.setList(tmpList);
								_menuListAdapter.notifyDataSetChanged();
								_menuListView.setSelection(_curPaperIndex);
							}
						}
					});
				} else {
					CommViewUtil.handlerToast(_context, getResources().getString(R.string.dataerror));
					dismissLoadingDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 清除缓存 */
	class ClearZipTmpRunnable implements Runnable {
		public void run() {
			// Removes everything under the temporary zip folder. Queued on downloadExec, it runs
			// only after a running zip task ends, which that task does after its current zip once
			// _destroyFlag is set.
			FileUtil.deleteAllSonFiles(new File(FileUtil.sdCardPathZipTmpStr));
		}
	}

	/** 摧毁所有webView */
	class DestroyWebView implements Runnable {
		public void run() {
			// WebViews must be destroyed on the main thread, so the work is posted; it runs after
			// onDestroy returns.
			handler.post(new Runnable() {
				public void run() {
					for (NewPaperWebView webview : _paperWebViews) {
						if (webview != null) {
							webview.setVisibility(View.GONE);
							webview.stopLoading();
							webview.removeAllViews();
							webview.destroy();
						}
					}
				}
			});
		}
	}

	/** 页面被摧毁时执行动作 */
	public void onDestroy() {
		// Set first so that posted loads and data posts still queued see it and skip their view
		// work.
		_destroyFlag = true;
		if (_readPaperType == 0) {
			downloadExec.execute(new ClearZipTmpRunnable());
		}
		// Pending slot loads are dropped; they would only post to a closing page.
		loadWebViewExec.shutdownNow();
		// 其余线程池做完已排队的任务(如清除缓存)后结束, 线程不再留着
		executorService.shutdown();
		downloadExec.shutdown();
		new Thread(new DestroyWebView()).start();
		super.onDestroy();
	}

	/** 资源初始化后主体布局初始化 */
	public synchronized void initMainLayout() {
		// Runs the layout once: both flags are cleared afterwards, and the bar listeners only
		// report their first layout.
		if (_readTopbarFlag && _readFootbarFlag) {
			updateMainLayout();
			_readTopbarFlag = false;
			_readFootbarFlag = false;
		}
	}

	/** 触屏关闭日期选择框 */
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only by touches that no child view consumed, such as outside the WebView area.
		if (_datePopupWindow != null && _datePopupWindow.isShowing()) {
			_datePopupWindow.dismiss();
			_datePopupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	/** webview滑动时判断是否交由viewpager翻页 */
	class TouchMoveListener implements NewPaperWebView.OnTouchMoveListener {
		int _index = 0;

		public TouchMoveListener(int index) {
			_index = index;
		}

		public void moveWebview() {
			// distance1 is how far the content can still scroll right (scaled content width minus
			// width plus scrollX), and distance2 how far it has scrolled from the left. Example:
			// width 1000, scale 1.5, view 720, scrollX 770 gives 1500 - 1490 = 10, so the
			// ViewPager takes over.
			float distance1 = _webViewContentWidth[_index] * (_paperWebViews[_index].getScale()) - (_paperWebViews[_index].getWidth() + _paperWebViews[_index].getScrollX());
			float distance2 = _paperWebViews[_index].getScrollX();
			// A content width not yet reported (0) makes distance1 negative, so the ViewPager also
			// takes swipes on a page still loading.
			if (distance2 <= 10 || distance1 <= 10) {
				_viewPager.setTouchIntercept(true);
			} else {
				_viewPager.setTouchIntercept(false);
			}
		}
	}

	// 分享失败回调
	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		SysLog.v(t.getMessage());
		// Share callbacks may arrive off the main thread, so the toast is posted to the handler.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(_context, "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 分享成功回调
	@Override
	public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
		SysLog.v(weibo.getName() + " onComplete: " + action);
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(_context, "分享成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 取消分享回调
	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		SysLog.v(weibo.getName() + " onCancel: " + action);
	}

	/** 工具条按钮点击事件 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_back:
			finish();
			break;
		case R.id.read_lock:
			lockOpt();
			break;
		case R.id.read_brightness:
			CommViewUtil.brightNessChange(this);
			break;
		case R.id.read_pull:
			pullOpt();
			break;
		case R.id.read_forwardbtn:
			// The arrow buttons only move the ViewPager one position; onPageSelected then does the
			// page stepping as for a swipe.
			_curViewPagerPosition--;
			_viewPager.setCurrentItem(_curViewPagerPosition);
			break;
		case R.id.read_sharebtn:
			shareOpt();
			break;
		case R.id.read_collectbtn:
			collectOpt();
			break;
		case R.id.read_backwardbtn:
			_curViewPagerPosition++;
			_viewPager.setCurrentItem(_curViewPagerPosition);
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog starts with the platform list; picking a row swaps in an editable detail view,
	 * and the cancel button goes back to the list before a second press closes the dialog.
	 */
	public void getShareDialog() {
		_shareDialog = new Dialog(this, R.style.sys_dialog);
		final LayoutInflater inflater = LayoutInflater.from(this);
		View dialogLayout = inflater.inflate(R.layout.read_share_dialog, null);
		final RelativeLayout dialogContent = (RelativeLayout) dialogLayout.findViewById(R.id.share_content);
		dialogContent.removeAllViews();
		final ImageView cancelbtnView = (ImageView) dialogLayout.findViewById(R.id.share_cancelbtn);
		cancelbtnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_shareDialog.dismiss();
				_shareDialog = null;
			}
		});
		_shareBtn = (ImageView) dialogLayout.findViewById(R.id.share_sharebtn);
		_shareBtn.setOnClickListener(new WeiboShareListener());
		final View dialogList = inflater.inflate(R.layout.read_share_dialog_list, null);
		dialogContent.addView(dialogList);
		ListView shareList = (ListView) dialogList.findViewById(R.id.share_list);
		TypedArray shareImgs = getResources().obtainTypedArray(R.array.shareimg);
		String[] shareNames = getResources().getStringArray(R.array.sharename);
		String[] shareType = getResources().getStringArray(R.array.sharetype);
		// Only as many rows as the shortest of the three resource arrays. Example: 5 images, 6
		// names and 5 types give 5 rows.
		int shareItemLen = shareImgs.length() > shareNames.length ? shareNames.length : shareImgs.length();
		shareItemLen = shareItemLen > shareType.length ? shareType.length : shareItemLen;
		List<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();
		for (int i = 0; i < shareItemLen; i++) {
			Hashtable<String, Object> ht = new Hashtable<String, Object>();
			ht.put("img", shareImgs.getResourceId(i, 0));
			ht.put("name", shareNames[i]);
			ht.put("type", shareType[i]);
			list.add(ht);
		}
		shareImgs.recycle();
		ShareListAdapter adapter = new ShareListAdapter(list);
		shareList.setAdapter(adapter);
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				View dialogDetail = inflater.inflate(R.layout.read_share_dialog_detail, null);
				RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(CommViewUtil.FillParent, CommViewUtil.FillParent);
				int marginInt = CommViewUtil.dip2px(_context, 5);
				detailParams.setMargins(marginInt, marginInt, marginInt, marginInt);
				dialogDetail.setLayoutParams(detailParams);
				_shareBtn.setVisibility(View.VISIBLE);
				_shareText = (EditText) dialogDetail.findViewById(R.id.share_detail_text);
				String weiboStr = getResources().getString(R.string.weibo_str);
				StringBuilder shareTextSb = new StringBuilder();
				if (_readPaperType == 0) {
					shareTextSb.append(_paperInfo.getTitle());
					shareTextSb.append(" ").append(_layoutList.getTitle()).append("期");
				} else if (_readPaperType == 1) {
					shareTextSb.append(_paperDownload.getTitle());
					shareTextSb.append(" ").append(_layoutList.getTitle()).append("期");
				} else if (_readPaperType == 2) {
					shareTextSb.append(_curLayoutDetail.getPretitle());
				}
				shareTextSb.append(" ").append(_curLayoutDetail.getTitle());
				shareTextSb.append(" ").append(weiboStr);
				_shareText.setText(shareTextSb.toString());
				ImageView shareImg = (ImageView) dialogDetail.findViewById(R.id.share_detail_img);
				String imgUrlStr = FileUtil.getImgUrlStr(_curLayoutDetail);
				if (new File(imgUrlStr).exists()) {
					shareImg.setImageBitmap(BitmapFactory.decodeFile(imgUrlStr));
				} else {
					shareImg.setImageResource(R.drawable.l1_mainpage_paper_default);
				}
				// The share target comes from the clicked row view's tag, with 0 as the fallback,
				// which makes WeiboShareListener do nothing.
				_shareType = CommUtil.getIntVal(itemView.getTag(), 0);
				// The cancel button is rewired: from the detail view it returns to the list, then
				// restores its closing behaviour.
				cancelbtnView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogContent.removeAllViews();
						dialogContent.addView(dialogList);
						cancelbtnView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								_shareDialog.dismiss();
								_shareDialog = null;
							}
						});
					}
				});
				dialogContent.removeAllViews();
				dialogContent.addView(dialogDetail);
			}
		});
		_shareDialog.setCanceledOnTouchOutside(false);
		_shareDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(CommViewUtil.FillParent, CommViewUtil.FillParent));
		_shareDialog.show();
	}

	/** 分享点击监听 */
	class WeiboShareListener implements View.OnClickListener {

		public void onClick(View v) {
			String weiboName = "";
			// Share types 1 to 5 map to the platform names AbstractWeibo.getWeibo expects; any
			// other value does nothing.
			switch (_shareType) {
			case 1:
				weiboName = "SinaWeibo";
				break;
			case 2:
				weiboName = "TencentWeibo";
				break;
			case 3:
				weiboName = "NetEaseMicroBlog";
				break;
			case 4:
				weiboName = "Email";
				break;
			case 5:
				weiboName = "ShortMessage";
				break;
			default:
				break;
			}
			if (!"".equals(weiboName)) {
				String imgUrlStr = FileUtil.getImgUrlStr(_curLayoutDetail);
				AbstractWeibo weibo = AbstractWeibo.getWeibo(_context, weiboName);
				weibo.setWeiboActionListener(NewReadPaperAty.this);
				AbstractWeibo.ShareParams sp = new AbstractWeibo.ShareParams();
				// The page URL is appended after the user's edited text, so it is sent even if the
				// user deletes it from the box.
				sp.text = _shareText.getText().toString() + " " + _curLayoutDetail.getUrl();
				sp.imagePath = imgUrlStr;
				weibo.share(sp);
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Relayout happens only while unlocked; when locked, the requested orientation does not
		// change, so the current layout stays valid.
		if (!_lockFlag) {
			updateParams();
			updateView();
			layoutTitleInit();
		}
	}
}
