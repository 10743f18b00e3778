/*
 * Shows newspaper articles in a small ring of WebViews inside a ViewFlipper. The article list
 * comes from the network (type 0), from a stored download record (type 1) or from the local
 * collection table (type 2). onCreate reads the intent bundle in initParams, then initView queues
 * view setup and one data loader on a single-thread executor; each loader posts to the main-thread
 * handler, which fills the ring through paperWebViewsLoad and refreshes the title and collect
 * icon. Paging with the buttons or the WebViews' own callbacks moves _curPaperIndex and
 * _curWebViewLoadIndex together and reloads only the slot that falls out of reach, while
 * _paperWebViewType tracks each slot's load state for the progress dialog. A right-side menu, a
 * back-issue date picker, collect toggling, weibo sharing and a background zip prefetch all work
 * on the same shared state, and onDestroy raises a flag before stopping the pools.
 */
package com.valvavan.aty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvavan.adapter.ReadMenuListAdapter;
import com.valvavan.adapter.WarmListAdapter;
import com.valvavan.app.SysApplication;
import com.valvavan.bean.LayoutDetail;
import com.valvavan.bean.LayoutList;
import com.valvavan.bean.PaperInfo;
import com.valvavan.bean.WqList;
import com.valvavan.custom.PaperWebView;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 阅读报纸页面
 * 
 */
public class ReadPaperAty extends Activity implements WeiboActionListener, OnClickListener {

	/**
	 * Created with the activity on the main thread, so every Runnable posted to it from the
	 * executors runs on the UI thread; all view and WebView changes made from worker code go
	 * through it.
	 */
	private final Handler handler = new Handler();

	private Context _context;							// 全局Context
	private RelativeLayout _readContainer;				// 阅读页面容器
	private LinearLayout _mainLayout;					// 阅读主页面布局
	private ViewFlipper _viewFlipper;					// Webview View容器
	private RelativeLayout _dateLayout;					// 菜单页面日期布局
	private TextView _dateYearView;						// 菜单页面日期 年
	private TextView _dateMonthView;					// 菜单页面日期 月
	private TextView _dateDayView;						// 菜单页面日期 日
	private PopupWindow _datePopupWindow;				// 日期选择PopupWindow
	private ProgressDialog progressDialog;				// 进度条Dialog

	private LinearLayout _rightLayout;					// 显示右边菜单页面布局
	private ListView _menuListView;						// 菜单页面 ListView
	private ReadMenuListAdapter _menuListAdapter;		// 菜单页面 Adapter

	/**
	 * Set first in onDestroy; posted loader results return early on it, and DownloadTmpZipRunnable
	 * leaves its loop when it sees it.
	 */
	private boolean _destroyFlag = false;				// 是否退出标识
	/**
	 * Set when a different back issue is picked in the date popup, so that a running zip prefetch
	 * for the old issue breaks out; DownloadTmpZipRunnable clears it when it starts.
	 */
	private boolean _journalsChangeFlag = false;		// 日期是否改变标识
	/**
	 * Mirrors whether the current article has a Collect row; layoutCollectJudge sets it from the
	 * database and collectOpt flips it after each toggle.
	 */
	private boolean _collectFlag = false;				// 收藏标识
	private boolean _menushowFlag = false;				// 右边菜单页面显示标识
	/**
	 * Becomes true on the first menu opening and is never cleared, so the menu list, its adapter
	 * and the date click handler are built only once.
	 */
	private boolean _menuloadFlag = false;				// 右边菜单页面组件是否加载过
	/**
	 * Together with the next flag, lets initMainLayout wait until both bar heights have been
	 * measured, whichever arrives last.
	 */
	private boolean _readTopbarFlag = false;			// 阅读页面顶部栏是否初始化标识
	private boolean _readFootbarFlag = false;			// 阅读页面指示栏是否初始化标识
	/**
	 * initParams overwrites this default from the current configuration, and lockOpt toggles it.
	 */
	private boolean _landscapeFlag = true;				// 屏幕方向为水平标识

	private TextView _titleView;				        // 阅读页面标题
	private ImageView _lockView;						// 锁屏按钮
	private ImageView _brightnessView;					// 亮度按钮
	private ImageView _pullView;						// 下拉按钮
	private ImageView _preView;						// 前一页按钮
	private ImageView _shareView;						// 分享按钮
	private ImageView _collectView;						// 收藏按钮
	private ImageView _nextView;					// 后一页按钮
	private ImageView _backView;						// 返回按钮

	/**
	 * Single worker, so the ClearZipTmpRunnable queued in onDestroy runs only after any running
	 * prefetch has finished.
	 */
	private ExecutorService downloadExec = Executors.newFixedThreadPool(1);		// 下载与清理线程池
	/**
	 * Replaced in initParams by a pool with one thread per WebView slot.
	 */
	private ExecutorService loadWebViewExec = Executors.newFixedThreadPool(2);	// webview加载线程池
	private ExecutorService executorService = Executors.newFixedThreadPool(1);	// 线程池：按提交顺序执行，按钮和视图先于数据初始化

	/**
	 * Per slot: 0 loading or not yet loaded, 1 page finished, 2 load error; set by the
	 * WebViewClient callbacks and reset to 0 before each reload.
	 */
	private int[] _paperWebViewType;					// PaperWebViews中对应的webview加载状态
	/**
	 * Per slot, the _layoutDetailList index it holds, or -1 when unassigned; written on the main
	 * thread when a load is posted, and read to find a reusable slot or the neighbour to extend
	 * from.
	 */
	private int[] _webviewLayoutIndex;					// PaperWebViews中对应的_layoutDetailList的索引
	/**
	 * Slot index of the article being shown; it moves in step with the flipper, whose children
	 * webviewAddToViewFlipper adds in slot order.
	 */
	private int _curWebViewLoadIndex = 1;				// 当前加载webview索引
	private int _readFootbarViewHeight = 0;				// 阅读页面下方指示栏高度
	private int _readTopbarViewHeight = 0;				// 阅读页面顶部栏高度
	/**
	 * Derived in updateMainLayout from the screen height minus both bars and a 1dp divider; it
	 * also bounds the menu list height.
	 */
	private int _webviewHeight;							// webview高度
	private int _screenWidth;							// 屏幕宽度
	private int _screenHeight;							// 屏幕高度
	private int _sharePopupWindowWidth = 0;				// 分享PopupWindow 宽度
	private int _sharePopupWindowHeight = 0;			// 分享PopupWindow 高度
	/**
	 * Stays 0 except for type 0, where the date header is visible; pullOpt subtracts it from the
	 * list height.
	 */
	private int _dateViewHeight = 0;					// 菜单页面日期View 高度
	/**
	 * The loaders lower it to the article count when there are fewer articles, and it is used as
	 * the ring modulus, while _paperWebViews keeps its original length.
	 */
	private int _webviewNum = 3;						// webview数目,默认3个
	private int _readPaperType = 0;						// 当前阅读类型标识，默认是0,直接读报，1下载读报，2收藏

	private PopupWindow _sharePopupWindow;				// 分享PopupWindow
	private ImageView _shareBtn;						// 分享PopupWindow上的分享按钮
	private EditText _shareText;						// 分享PopupWindow上分享报道的文字描述框
	private PopupWindow _shareNavPopupWindow;			// 选择哪种微博分享的 PopupWindow

	/**
	 * Shared by collectOpt and GetCollectListRunnable; layoutCollectJudge fetches its own Dao
	 * through the same factory.
	 */
	private Dao<Collect, Integer> _collectDao = CollectDao.getDao();	// 收藏条目Dao 访问类

	private PaperInfo _paperInfo;						// 当前选中的报刊
	private LayoutList _layoutList;						// 总的合集列表
	private List<LayoutDetail> _layoutDetailList;		// 报道列表
	private LayoutDetail _curLayoutDetail;				// 当前阅读报道
	private PaperDownload _paperDownload;				// 下载报刊
	private PaperWebView[] _paperWebViews;				// webview数组
	/**
	 * Wraps in both directions at the list ends; see getUrlStrFlag and getPaperIndex.
	 */
	private int _curPaperIndex = 0;						// 当前阅读报道在_layoutDetailList中索引
	/**
	 * Sent as the qk request parameter for the issue; only setDateView sets it, and only with an
	 * eight-character value.
	 */
	private String _curJournals;						// 当前阅读期数

	private WqList _wqList;								// 往期合集
	/**
	 * Stays null until GetWqListRunnable succeeds; the date click handler shows an error toast
	 * while it is null.
	 */
	private String[] _wqArray;							// 往期合集权属期数数组


	/**
	 * Order matters: the spinner is shown before any loader can dismiss it, and initParams must
	 * run before initView, because initView picks its loader from _readPaperType and relies on the
	 * slot arrays initParams sizes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommViewUtil.initWindows(this);
		setContentView(R.layout.read);
		_context = getBaseContext();
		// The share SDK is initialized here, before any share listener can ask it for a platform
		// object.
		AbstractWeibo.initSDK(_context);
		showProgressDialog("正在加载...");
		initParams();
		initView();
	}

	/**
	 * 初始化全局参数
	 */
	@SuppressLint("InlinedApi")
	public void initParams() {
		// The current orientation is locked (the sensor variant where the API level allows it), so
		// the screen keeps this orientation until lockOpt switches it.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			_landscapeFlag = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			_landscapeFlag = false;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		int[] screenParams = CommViewUtil.initScreenParams(this);
		// Each dimension falls back to the value 1000 passed to CommUtil.getIntVal.
		_screenWidth = CommUtil.getIntVal(screenParams[0], 1000);
		_screenHeight = CommUtil.getIntVal(screenParams[1], 1000);
		// 从intent取值
		Bundle tmpBun = getIntent().getBundleExtra("read_bundle");
		_readPaperType = tmpBun.getInt("readpapertype");
		// A missing webviewnum reads as 0 from the bundle, and 0 is replaced by the default 3.
		_webviewNum = CommUtil.getIntVal(tmpBun.getInt("webviewnum"), 3);
		if(_webviewNum == 0) {
			_webviewNum = 3;	
		}
		if(_readPaperType == 0) {
			_paperInfo = (PaperInfo)tmpBun.getSerializable("paperinfo");
			// Only the online type shows the date header in the menu, so only it reserves the
			// header's 100dp height.
			_dateViewHeight = CommViewUtil.dip2px(_context, 100);
		}else if(_readPaperType == 1) {
			_paperDownload = (PaperDownload)tmpBun.getSerializable("paperdownload");
		}else if(_readPaperType == 2) {
			// For the collection, the starting article is a position in the newest-first
			// collection list.
			_curPaperIndex = tmpBun.getInt("index");
		}
		// 设置线程池容量
		loadWebViewExec = Executors.newFixedThreadPool(_webviewNum);
		_paperWebViewType = new int[_webviewNum];
		_webviewLayoutIndex = new int[_webviewNum];
		_paperWebViews = new PaperWebView[_webviewNum];
		for (int i = 0; i < _paperWebViews.length; i++) {
			_paperWebViews[i] = new PaperWebView(_context);
			_paperWebViews[i].setScreenWidth(_screenWidth);
			// -1 marks a slot that holds no article yet, so paperWebViewsLoad cannot match it.
			_webviewLayoutIndex[i] = -1;
		}
		// The share popup is sized from the shorter screen side minus 80dp, and its height is
		// seven eighths of that width. For example, a 720px short side at 1dp=2px gives
		// 720-160=560px wide and 490px high, which fits in either orientation.
		if(_screenWidth < _screenHeight) {
			_sharePopupWindowWidth = _screenWidth - CommViewUtil.dip2px(_context, 80);
		}else {
			_sharePopupWindowWidth = _screenHeight - CommViewUtil.dip2px(_context, 80);
		}
		_sharePopupWindowHeight = (int)Math.round(_sharePopupWindowWidth * 1.0 / 8.0 * 7.0);
		// An empty object until a loader replaces it, so _layoutList is not null before data has
		// arrived.
		_layoutList = new LayoutList();
	}

	// 初始化按钮
	public void initBtn() {
		// Runs on the main thread through InitBtnRunnable, ahead of any loader result, because
		// layoutLoadThen writes to _titleView and _collectView.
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

	// 初始化View
	public void initView() {
		_readContainer = (RelativeLayout) findViewById(R.id.read);
		_mainLayout = (LinearLayout) findViewById(R.id.read_main);
		_rightLayout = (LinearLayout) findViewById(R.id.read_main_right);
		_viewFlipper = (ViewFlipper) findViewById(R.id.read_viewflipper);
		_dateLayout = (RelativeLayout) findViewById(R.id.read_date);
		_dateYearView = (TextView) findViewById(R.id.read_date_year);
		_dateMonthView = (TextView) findViewById(R.id.read_date_month);
		_dateDayView = (TextView) findViewById(R.id.read_date_day);
		// executorService has one thread, so these tasks run in order. The first three only post
		// to the handler, which puts the bar listeners, WebView clients and buttons on the main
		// queue before any loader posts its result.
		executorService.submit(new InitViewRunnable());
		executorService.submit(new InitWebViewRunnable());
		executorService.submit(new InitBtnRunnable());
		// The loader for the reading type runs next; back issues are fetched only for online
		// reading, and only after the first issue has been loaded.
		if (_readPaperType == 0) {
			executorService.submit(new DownloadLayoutDetailRunnable());
		} else if(_readPaperType == 1){
			executorService.submit(new GetDownloadLayoutDetailRunnable());
		} else if(_readPaperType == 2){
			executorService.submit(new GetCollectListRunnable());
		}
		if(_readPaperType == 0) {
			executorService.submit(new GetWqListRunnable());
		}
	}

	// 更新全局参数
	public void updateParams() {
		// Re-reads the screen size after lockOpt has requested a new orientation; updateView then
		// rebuilds the sizes from it.
		int[] screenParams = CommViewUtil.initScreenParams(this);
		_screenWidth = CommUtil.getIntVal(screenParams[0], 1000);
		_screenHeight = CommUtil.getIntVal(screenParams[1], 1000);
	}

	// 更新All View
	public void updateView() {
		// Resizes the reading area, passes the new width to each WebView, resizes the menu list if
		// it exists, and closes the share chooser if it is open.
		updateMainLayout();
		for(int i=0; i<_paperWebViews.length; i++) {
			_paperWebViews[i].setScreenWidth(_screenWidth);
		}
		if (_menuListView != null) {
			int listViewHeight = _webviewHeight - CommViewUtil.dip2px(_context, 100);
			LinearLayout.LayoutParams listviewParams = new LinearLayout.LayoutParams(
				CommViewUtil.FillParent, listViewHeight);
			_menuListView.setLayoutParams(listviewParams); 
		}
		if(_shareNavPopupWindow != null && _shareNavPopupWindow.isShowing()) {
			dismissShareNavPopupWindow();
		}
	}

	// 更新阅读页面View
	public void updateMainLayout() {
		// Example: screen height 1280px, top bar 96px, foot bar 80px and 1dp=2px give
		// 1280-96-80-2=1102px; the top margin is 96+2=98px, so the area starts just below the top
		// bar.
		_webviewHeight = _screenHeight - _readTopbarViewHeight - _readFootbarViewHeight 
			- CommViewUtil.dip2px(_context, 1);
		RelativeLayout.LayoutParams layoutParams = 
			new RelativeLayout.LayoutParams(CommViewUtil.FillParent, _webviewHeight);
		layoutParams.setMargins(0, _readTopbarViewHeight + CommViewUtil.dip2px(_context, 1), 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		_mainLayout.setLayoutParams(layoutParams);
	}

	// 初始化webview
	public void initWebView() {
		// Each slot starts in state 0 with its client and action listener attached; this runs on
		// the main thread before any loader calls paperWebViewsLoad.
		for (int i = 0; i < _paperWebViews.length; i++) {
			CommViewUtil.webviewSetting(_paperWebViews[i]);
			// 设置Webview滑动到尽头移动到上一篇或下一篇
			_paperWebViews[i].setOnWebviewActionListener(new WebviewActionListener());
			setWebViewClient(i);
			_paperWebViewType[i] = 0;
		}
	}

	/**
	 * 设置WebViewClient
	 * @param index
	 */
	public void setWebViewClient(final int index) {
		// Each client captures its slot index, so its callbacks update only that slot's entry in
		// _paperWebViewType.
		_paperWebViews[index].setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				_paperWebViewType[index] = 0;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String urlStr) {
				// Every link is handled here: links not starting with tel open in WebSiteAty, tel
				// links are swallowed, and returning true keeps the article WebView on its page.
				if(!urlStr.startsWith("tel")){
					Intent intent = new Intent();
					intent.setClass(_context, WebSiteAty.class);
					Bundle bun = new Bundle();
					bun.putString("urlstr", urlStr);
					intent.putExtra("website_bundle", bun);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String urlStr) {
				_paperWebViewType[index] = 1;
				// The spinner belongs to the shown slot, so only that slot's completion dismisses
				// it; neighbour slots finish quietly.
				if (_curWebViewLoadIndex == index) {
					dismissProgressDialog();
				}
				super.onPageFinished(view, urlStr);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// An error counts as finished for the spinner, so a failed page does not leave the
				// dialog up.
				_paperWebViewType[index] = 2;
				if (_curWebViewLoadIndex == index) {
					dismissProgressDialog();
				}
			}
			
			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
			}
		});
	}

	/**
	 * 显示进度条 
	 */
	public void showProgressDialog(String contentStr) {
		// Creates the dialog once and reuses it. A call while it is showing does nothing, and the
		// message is only set on creation, so a new text takes effect only after
		// dismissProgressDialog has nulled the dialog.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(R.string.loadingdialog_str1);
			progressDialog.setMessage(contentStr);
			progressDialog.show();
			// The width is fixed to 240dp after show(), each time the dialog is shown.
			progressDialog.getWindow().setLayout(CommViewUtil.dip2px(_context, 240), LayoutParams.WRAP_CONTENT);
		}else {
			if(!progressDialog.isShowing()) { 
				progressDialog.show();
				progressDialog.getWindow().setLayout(CommViewUtil.dip2px(_context, 240), LayoutParams.WRAP_CONTENT);
			}
		}
	}

	/**
	 * 取消显示进度条 
	 */
	public boolean dismissProgressDialog() {
		// Also called from worker threads, so the dismissal is posted to the main thread; the
		// return value only says a dialog existed at call time, not that it has been closed.
		boolean flag = false;
		if (progressDialog != null) {
			flag = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 先前的一次关闭可能已经执行过
					if (progressDialog != null) {
						progressDialog.dismiss();
						// Nulling it lets the next showProgressDialog build a fresh dialog with
						// its new message.
						progressDialog = null;
					}
				}
			});
		}
		return flag;
	}
	
	/**
	 * 初始化 _sharePopupWindow 
	 */
	public void initSharePopupWindow(View view) {
		// Shown centered over the reading container; it is focusable so the EditText can take
		// input, and pan mode keeps it visible above the keyboard.
		_sharePopupWindow = new PopupWindow(view);
		_sharePopupWindow.setWidth(_sharePopupWindowWidth);
		_sharePopupWindow.setHeight(_sharePopupWindowHeight);
		_sharePopupWindow.setFocusable(true);
		_sharePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		_sharePopupWindow.showAtLocation(this._readContainer, Gravity.CENTER, 0, 0);
	}

	/**
	 * 初始化 选择哪种微博分享的 PopupWindow 
	 */
	public void initShareNavPopupWindow(View view) {
		// Not focusable, so touches outside still reach the activity; the negative y offset of
		// 80dp plus the foot bar height places it above the share button instead of below it.
		_shareNavPopupWindow = new PopupWindow(view);
		_shareNavPopupWindow.setWidth(CommViewUtil.dip2px(_context, 220));
		_shareNavPopupWindow.setHeight(CommViewUtil.dip2px(_context, 80));
		_shareNavPopupWindow.setFocusable(false);
		_shareNavPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.l2_read_share_background));
		_shareNavPopupWindow.showAsDropDown(this._shareView, 0, -CommViewUtil.dip2px(_context, 80) - _readFootbarViewHeight);
		_shareNavPopupWindow.update();
	}
	
	/**
	 * 取消显示  _sharePopupWindow
	 */
	public boolean dismissSharePopupWindow() {
		// Both dismiss helpers return whether a popup existed; shareOpt and WeiboShareListener use
		// this as a toggle, where true means the click only closed the popup.
		boolean flag = false;
		if(_sharePopupWindow != null) {
			flag =true;
			_sharePopupWindow.dismiss();
			_sharePopupWindow = null;
		}
		return flag;
	}

	/**
	 * 取消显示  _shareNavPopupWindow
	 */
	public boolean dismissShareNavPopupWindow() {
		boolean flag = false;
		if(_shareNavPopupWindow != null) {
			flag =true;
			_shareNavPopupWindow.dismiss();
			_shareNavPopupWindow = null;
		}
		return flag;
	}

	/**
	 * 显示上一个报道 
	 */
	public void showPreWebview() {
		// Slots are reloaded only when the previous article's URL differs from the current one;
		// the flipper animation below runs either way.
		if (getUrlStrFlag(-1, false)) {
			showProgressDialog("正在加载...");
			// Example with 3 slots and slot 1 showing article 5 (slot 0 holds 4, slot 2 holds 6):
			// tmpInt=0 and ttmpInt=2, the shown slot becomes 0, and slot 2 is reloaded with the
			// article before slot 0's article 4, which is 3, so the new previous neighbour is
			// ready.
			int tmpInt = _curWebViewLoadIndex - 1;
			if(tmpInt < 0) {
				tmpInt += _webviewNum;
			}
			int ttmpInt = _curWebViewLoadIndex - 2;
			if(ttmpInt < 0) {
				ttmpInt += _webviewNum;
			}
			if (_curWebViewLoadIndex == 0) {
				_curWebViewLoadIndex = _webviewNum - 1;
			} else {
				_curWebViewLoadIndex--;
			}
			// Only a list longer than the ring needs a slot reloaded.
			if (ttmpInt >= 0 && _layoutDetailList.size() > _webviewNum) {
				int tttmpInt = getPaperIndex(false, _webviewLayoutIndex[tmpInt]);
				int tmpindex = getWebViewIndex(ttmpInt);
				// Marking the reloaded slot 0 means a later move onto it keeps the spinner up
				// until its own page finishes.
				_paperWebViewType[tmpindex] = 0;
				loadWebViewExec.execute(new LoadWebViewRunnable(ttmpInt, tttmpInt));
			}
			// The title and collect icon follow _curLayoutDetail, which getUrlStrFlag has just
			// updated.
			layoutLoadThen();
			if(_menuListView != null) {
				_menuListView.setSelection(_curPaperIndex);
			}
			// If the newly shown slot has already finished or failed, no page event will come to
			// close the spinner, so it is closed here.
			if(_paperWebViewType[_curWebViewLoadIndex]==1||_paperWebViewType[_curWebViewLoadIndex]==2) {
				dismissProgressDialog();
			}
		}
		showPreFlipperView();
	}

	/**
	 * 显示下一个报道 
	 */
	public void showNextWebview() {
		if (getUrlStrFlag(1, false)) {
			showProgressDialog("正在加载...");
			// Example with 3 slots and slot 0 showing article 4 (slot 1 holds 5, slot 2 holds 3):
			// tmpInt=2 and ttmpInt=1, the shown slot becomes 1, and slot 2 is reloaded with the
			// article after slot 1's article 5, which is 6, as the new next neighbour.
			int tmpInt = _curWebViewLoadIndex - 1;
			if(tmpInt < 0) {
				tmpInt += _webviewNum;
			}
			int ttmpInt = _curWebViewLoadIndex - 2;
			if(ttmpInt < 0) {
				ttmpInt += _webviewNum;
			}
			if (_curWebViewLoadIndex == _webviewNum - 1) {
				_curWebViewLoadIndex = 0;
			} else {
				_curWebViewLoadIndex++;
			}
			if (ttmpInt >= 0 && _layoutDetailList.size() > _webviewNum) {
				int tttmpInt = getPaperIndex(true, _webviewLayoutIndex[ttmpInt]);
				int tmpindex = getWebViewIndex(tmpInt);
				_paperWebViewType[tmpindex] = 0;
				loadWebViewExec.execute(new LoadWebViewRunnable(tmpInt, tttmpInt));
			}
			layoutLoadThen();
			if(_menuListView != null) {
				_menuListView.setSelection(_curPaperIndex);
			}
			if(_paperWebViewType[_curWebViewLoadIndex]==1||_paperWebViewType[_curWebViewLoadIndex]==2) {
				dismissProgressDialog();
			}
		}
		showNextFlipperView();
	}
	
	/**
	 * 显示左边动画 
	 */
	private void showPreFlipperView() {
		// Going back slides the children right and going forward slides them left; the flipper
		// wraps at its ends just as the slot index does.
		_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(_context, R.anim.right_in));
		_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(_context, R.anim.right_out));
		_viewFlipper.showPrevious();
	}
	
	/**
	 * 显示右边动画 
	 */
	private void showNextFlipperView() {
		_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(_context, R.anim.left_in));
		_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(_context, R.anim.left_out));
		_viewFlipper.showNext();
	}

	/**
	 * 若向webview添加新urlStr，记录变化
	 * @param index 
	 * @param menuChooseFlag 是否是因为菜单选择改变的urlStr
	 */
	public boolean getUrlStrFlag(int index, boolean menuChooseFlag) {
		// Moves _curPaperIndex one step with wraparound (index -1 or 1), or jumps to index when
		// menuChooseFlag is set, then reports whether that article's URL differs from
		// _curLayoutDetail and, if so, makes it current. Example: with 5 articles, index 0 and
		// step -1 give 4. The index moves even when false is returned; an empty or missing list
		// returns false and changes nothing.
		boolean changeFlag = true;
		if(_layoutDetailList != null && _layoutDetailList.size() > 0) {
			if (!menuChooseFlag) {
				if (index == -1) {
					if (_curPaperIndex > 0) {
						_curPaperIndex--;
					} else {
						_curPaperIndex = _layoutDetailList.size()-1;
					}
				} else if (index == 1) {
					if (_curPaperIndex < _layoutDetailList.size()-1) {
						_curPaperIndex++;
					} else {
						_curPaperIndex = 0;
					}
				}
			} else {
				_curPaperIndex = index;
			}
			if (_curLayoutDetail!=null && _curLayoutDetail.getUrl().equals(_layoutDetailList.get(_curPaperIndex).getUrl())) {
				changeFlag = false;
			} else {
				_curLayoutDetail = this._layoutDetailList.get(_curPaperIndex);
			}
		}else {
			changeFlag = false;
		}
		return changeFlag;
	}

	/**
	 * 当选中报道改变时，加载各WebView的url
	 * @param selectIndex
	 * @return 返回当前阅读报道在_paperWebViews中的索引
	 */
	public int paperWebViewsLoad(int selectIndex) {
		// Reuses a slot that already holds selectIndex, otherwise loads it into slot 0, then fills
		// the following _webviewNum-2 slots with the next articles and the slot before with the
		// previous one. Example with 3 slots, 10 articles and article 0 not yet loaded: slot 0
		// gets 0, slot 1 gets 1, slot 2 gets 9, and 0 is returned for the flipper.
		int i, curShowIndex = -1;
		for(i=0; i<this._webviewLayoutIndex.length; i++){
			int layoutIndex = this._webviewLayoutIndex[i];
			if(layoutIndex == selectIndex){
				curShowIndex = i;
				break;
			}
		}
		int prePaperIndex;
		if(selectIndex > 0) {
			prePaperIndex = selectIndex-1;
		}else {
			prePaperIndex = _layoutDetailList.size()-1;
		}
		if(curShowIndex == -1) {
			curShowIndex = 0;
			_curWebViewLoadIndex = curShowIndex;
			_paperWebViewType[curShowIndex] = 0;
			loadWebViewExec.execute(new LoadWebViewRunnable(curShowIndex, selectIndex));
		}else {
			_curWebViewLoadIndex = curShowIndex;
		}
		int tmpPaperIndex = selectIndex;
		for(i=1; i<_webviewNum-1; i++) {
			tmpPaperIndex = getPaperIndex(true, tmpPaperIndex);
			_paperWebViewType[this.getWebViewIndex(i+curShowIndex)] = 0;
			// Slot numbers past the end are passed on as they are; LoadWebViewRunnable folds them
			// back with getWebViewIndex.
			loadWebViewExec.execute(new LoadWebViewRunnable(i+curShowIndex, tmpPaperIndex));
		}
		_paperWebViewType[this.getWebViewIndex(curShowIndex-1)] = 0;
		// curShowIndex-1 can be -1, which getWebViewIndex turns into the last slot.
		loadWebViewExec.execute(new LoadWebViewRunnable(curShowIndex-1, prePaperIndex));
		return curShowIndex;
	}

	/**
	 * 将_paperWebViews中的元素添加到_viewFlipper 
	 */
	public void webviewAddToViewFlipper() {
		// Only the first _webviewNum WebViews are added, so when there are fewer articles than
		// WebViews the spare ones stay outside the flipper and out of the ring.
		for(int i=0; i<_webviewNum; i++) {
			_viewFlipper.addView(_paperWebViews[i], i);
		}
	}

	/**
	 * 获得WebView数组合法的索引值
	 * @param index
	 * @return 
	 */
	public int getWebViewIndex(int index) {
		// Folds one period only, so inputs must lie from -_webviewNum up to 2*_webviewNum-1; with
		// 3 slots, -1 gives 2 and 4 gives 1.
		if(index < 0) {
			index = index + _webviewNum;
		}else if(index >= _webviewNum) {
			index = index - _webviewNum;
		}
		return index;
	}

	/**
	 * 获得_layoutDetailList中合法的索引值
	 * @param nextFlag
	 * @param curIndex
	 * @return
	 */
	public int getPaperIndex(boolean nextFlag, int curIndex) {
		// Example with 10 articles: next of 9 is 0, previous of 0 is 9, previous of 4 is 3.
		int newIndex;
		if(nextFlag == true) {
			if(curIndex < _layoutDetailList.size()-1) {
				newIndex = curIndex + 1;
			}else{
				newIndex = 0;
			}
		}else {
			if(curIndex > 0) {
				newIndex = curIndex - 1;
			}else {
				newIndex = _layoutDetailList.size() - 1;
			}
		}
		return newIndex;
	}

	/**
	 * 判断当前报道是否是已收藏 
	 */
	public void layoutCollectJudge() {
		// Matches on keyid and keytype only, the same pair collectOpt uses; on any exception the
		// flag stays false and the icon keeps whatever it showed before.
		try {
			_collectFlag = false;
			Dao<Collect, Integer> dao = CollectDao.getDao();
			HashMap<String, Object> tmpHm = new HashMap<String, Object>();
			tmpHm.put("keyid", _curLayoutDetail.getKeyid());
			tmpHm.put("keytype", _curLayoutDetail.getKeytype());
			List<Collect> tmpList = dao.queryForFieldValues(tmpHm);
			if(tmpList!=null && tmpList.size()>0) {
				_collectFlag = true;
			}
			if(_collectFlag) {
				_collectView.setImageResource(R.drawable.l2_but_read_collect02);
			}else {
				_collectView.setImageResource(R.drawable.l2_but_read_collect01);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * webview加载完成之后的处理工作 
	 */
	public void layoutLoadThen() {
		// Runs on the main thread after _curLayoutDetail changes, and must come after initBtn; the
		// collect check queries the database on this thread.
		this._titleView.setText(this._curLayoutDetail.getTitle());
		// 判断当前报道是否是已收藏
		layoutCollectJudge();
	}
	
	/**
	 * 设置日期View
	 * @param str
	 */
	public void setDateView(String str) {
		// Only the online type has a date header. An eight-character value is split into four year
		// digits, two month digits and two day digits, each parsed to int so that leading zeros
		// drop (month digits 05 show as 5). The texts are set on the main thread, while
		// _curJournals is set at once for the next DownloadLayoutDetailRunnable; other lengths
		// change nothing.
		if(_readPaperType == 0){
			final String tmpStr = str;
			if(tmpStr.length() == 8) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						_dateDayView.setText(String.valueOf(Integer.parseInt(tmpStr.substring(6, tmpStr.length()))));
						_dateMonthView.setText(String.valueOf(Integer.parseInt(tmpStr.substring(4, 6))) + "月");
						_dateYearView.setText(String.valueOf(Integer.parseInt(tmpStr.substring(0, 4))) + "年");
					}
				});
				_curJournals = str;
			}
		}
	}

	/**
	 * 分享操作 
	 */
	public void shareOpt() {
		// Acts as a toggle: if the platform chooser was open, the click only closes it. Otherwise
		// the chooser is shown and the share form is built but not shown; the form opens when a
		// platform icon is tapped.
		if(!dismissShareNavPopupWindow()) {
			View shareNavView = LayoutInflater.from(_context).inflate(R.layout.read_sharenav, null);
			initShareNavPopupWindow(shareNavView);
			View shareView = LayoutInflater.from(_context).inflate(R.layout.read_share, null);
			ImageView cancelBtn = (ImageView)shareView.findViewById(R.id.share_cancelbtn);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissSharePopupWindow();
				}
			});
			this._shareBtn = (ImageView)shareView.findViewById(R.id.share_sharebtn);
			this._shareText = (EditText)shareView.findViewById(R.id.share_text);
			// Returning false leaves the long click to the EditText's default handling.
			this._shareText.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			// With a 560px popup and 1dp=2px, the text box is 336px wide and the image
			// 224-20=204px wide, and both are 490-80=410px high.
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				(int) Math.round(this._sharePopupWindowWidth * 1.0 / 5.0 * 3.0), 
				_sharePopupWindowHeight - CommViewUtil.dip2px(_context, 40));
			this._shareText.setLayoutParams(textParams);
			ImageView shareImg = (ImageView)shareView.findViewById(R.id.share_img);
			int imgLayoutHeight = this._sharePopupWindowHeight - CommViewUtil.dip2px(_context, 40);
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				(int) Math.round(this._sharePopupWindowWidth * 1.0 / 5.0 * 2.0) - CommViewUtil.dip2px(_context, 10), 
				imgLayoutHeight);
			shareImg.setLayoutParams(imgParams);
			shareImg.setScaleType(ImageView.ScaleType.FIT_START);
			String weiboStr = getResources().getString(R.string.weibo_str);
			StringBuilder shareTextSb = new StringBuilder();
			// For the online and downloaded types the prefix names the paper and the issue, while
			// collected items use their stored prefix; the article title and a string resource
			// follow.
			if(_readPaperType == 0) {
				shareTextSb.append(_paperInfo.getTitle());
				shareTextSb.append(" ").append(_layoutList.getTitle()).append("期");
			}else if(_readPaperType == 1) {
				shareTextSb.append(_paperDownload.getTitle());
				shareTextSb.append(" ").append(_layoutList.getTitle()).append("期");
			}else if(_readPaperType == 2){
				shareTextSb.append(_curLayoutDetail.getPretitle());
			}
			shareTextSb.append(" ").append(_curLayoutDetail.getTitle());
			shareTextSb.append(" ").append(weiboStr);
			this._shareText.setText(shareTextSb.toString());
			// The share image is the article's local image file when that file exists; its path is
			// passed to the share request even when the default drawable is shown instead.
			String imgUrlStr = FileUtil.getImgUrlStr(_curLayoutDetail);
			if(new File(imgUrlStr).exists()) {
				shareImg.setImageBitmap(BitmapFactory.decodeFile(imgUrlStr));
			}else {
				shareImg.setImageResource(R.drawable.l1_mainpage_paper_default);
			}
			// Each platform icon gets its own listener, all bound to the same share form view and
			// image path.
			ImageView sinaShareView = (ImageView)shareNavView.findViewById(R.id.read_sharenav_sina);
			sinaShareView.setOnClickListener(new WeiboShareListener(shareView, "SinaWeibo", imgUrlStr));
			ImageView tencentShareView = (ImageView)shareNavView.findViewById(R.id.read_sharenav_tencent);
			tencentShareView.setOnClickListener(new WeiboShareListener(shareView, "TencentWeibo", imgUrlStr));
			ImageView neteaseShareView = (ImageView)shareNavView.findViewById(R.id.read_sharenav_netease);
			neteaseShareView.setOnClickListener(new WeiboShareListener(shareView, "NetEaseMicroBlog", imgUrlStr));
		}
	}
	
	/**
	 * 收藏操作
	 */
	public void collectOpt() {
		// The matching rows are fetched on the main thread. The icon and toast then switch at once
		// according to _collectFlag, while the delete or insert runs on a new thread. _collectFlag
		// flips last, so a failed query leaves both the icon and the flag unchanged.
		try {
			HashMap<String, Object> tmpHm = new HashMap<String, Object>();
			tmpHm.put("keyid", this._curLayoutDetail.getKeyid());
			tmpHm.put("keytype", this._curLayoutDetail.getKeytype());
			final List<Collect> tmpList = _collectDao.queryForFieldValues(tmpHm);
			if (_collectFlag) {
				_collectView.setImageResource(R.drawable.l2_but_read_collect01);
				Toast.makeText(_context, "取消收藏", Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (tmpList != null && tmpList.size() > 0) {
							try {
								// Only the first matching row is deleted.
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
					@Override
					public void run() {
						Collect collect = new Collect();
						collect.setKeyid(_curLayoutDetail.getKeyid());
						collect.setKeytype(_curLayoutDetail.getKeytype());
						if (_readPaperType == 0) {
							// The prefix is built from the paper and issue titles for the reading
							// type; collected items already carry their own prefix.
							collect.setPretitle(_paperInfo.getTitle() + " " + _layoutList.getTitle() + "期");
						} else if (_readPaperType == 1) {
							collect.setPretitle(_paperDownload.getTitle() + " " + _paperDownload.getJournals() + "期");
						}else if (_readPaperType == 2) {
							collect.setPretitle(_curLayoutDetail.getPretitle());
						}
						collect.setTitle(_curLayoutDetail.getTitle());
						collect.setImg(_curLayoutDetail.getImg());
						collect.setMd5(_curLayoutDetail.getMd5());
						collect.setUrl(_curLayoutDetail.getUrl());
						collect.setZip(_curLayoutDetail.getZip());
						collect.setType(0);
						// GetCollectListRunnable orders the collection by intime, newest first.
						collect.setIntime(System.currentTimeMillis());
						try {
							_collectDao.createIfNotExists(collect);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			_collectFlag = _collectFlag ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下拉操作
	 */
	public void pullOpt() {
		// Toggles the right menu between a 0 and a -150dp left margin on a 150dp-wide panel and
		// swaps the arrow icon; the list, its click handler and the date picker are built on the
		// first opening only.
		LinearLayout.LayoutParams layoutParams = 
			new LinearLayout.LayoutParams(CommViewUtil.dip2px(_context, 150), CommViewUtil.FillParent);
		if (_menushowFlag) {
			layoutParams.setMargins(0, 0, 0, 0);
			_rightLayout.setLayoutParams(layoutParams);
			_pullView.setImageResource(R.drawable.l2_but_read_arrow_01);
		} else {
			layoutParams.setMargins(-CommViewUtil.dip2px(_context, 150), 0, 0, 0);
			_rightLayout.setLayoutParams(layoutParams);
			_pullView.setImageResource(R.drawable.l2_but_read_arrow_02);
			if (!_menuloadFlag) {
				// Fills the date header from the current issue title; for other types setDateView
				// ignores it.
				this.setDateView(_layoutList.getTitle());
				_menuListView = (ListView) findViewById(R.id.read_menu_list);
				// The height is the reading area minus the date header, which is 0 for the types
				// where the header is hidden.
				int listViewHeight =_webviewHeight - _dateViewHeight;
				LinearLayout.LayoutParams listviewParams = new LinearLayout.LayoutParams(
					CommViewUtil.FillParent, listViewHeight);
				_menuListView.setLayoutParams(listviewParams);
				
				if (_layoutDetailList != null && _layoutDetailList.size() > 0) {
					_menuListAdapter = new ReadMenuListAdapter(_context, _layoutDetailList);
					_menuListView.setAdapter(_menuListAdapter);
					_menuListView.setSelection(_curPaperIndex);
					_menuListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// A menu pick jumps straight to that position: paperWebViewsLoad
							// reuses the slot holding it, or loads it into slot 0 and refreshes
							// its neighbours, and the flipper shows the returned slot.
							_curPaperIndex = position;
							if (getUrlStrFlag(position, true)) {
								showProgressDialog("正在加载...");
								_viewFlipper.setDisplayedChild(
									paperWebViewsLoad(_curPaperIndex));
								if(_paperWebViewType[_curWebViewLoadIndex] == 1||
										_paperWebViewType[_curWebViewLoadIndex] == 2) {
									dismissProgressDialog();
								}
								layoutLoadThen();
							}
						}
					});
				}else {
					// With no articles, the list gets a WarmListAdapter with the data error text
					// instead.
					WarmListAdapter warmListAdapter = 
						new WarmListAdapter(getResources().getString(R.string.dataerror));
					_menuListView.setAdapter(warmListAdapter);
				}
				
				if (_readPaperType != 0) {
					_dateLayout.setVisibility(View.GONE);
				} else {
					_dateLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The header click toggles the date picker, so a second click closes
							// it.
							if (_datePopupWindow != null) {
								_datePopupWindow.dismiss();
								_datePopupWindow = null;
							} else if (_wqArray == null) {	// 往期列表未取到(网络失败或尚未加载完)
								Toast.makeText(_context, R.string.dataerror, Toast.LENGTH_SHORT).show();
							} else {
								View dateChooseView = LayoutInflater.from(_context).inflate(R.layout.read_datechoose, null);
								final WheelView wqdateView = (WheelView) dateChooseView.findViewById(R.id.read_wqdate);
								// The wheel shows three back issues at a time from _wqArray.
								wqdateView.setVisibleItems(3);
								wqdateView.setAdapter(new ArrayWheelAdapter<String>(_wqArray));
								ImageView dateSureView = (ImageView) dateChooseView.findViewById(R.id.read_date_sure);
								dateSureView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String chooseDate = _wqArray[wqdateView.getCurrentItem()];
										if (_datePopupWindow != null) {
											_datePopupWindow.dismiss();
											_datePopupWindow = null;
										}
										// Picking the issue already shown does nothing. A
										// different one updates the header and _curJournals, stops
										// any running prefetch through _journalsChangeFlag, and
										// reloads on a new thread rather than the executor.
										if (chooseDate != null && !chooseDate.equals(_layoutList.getTitle())) {
												setDateView(chooseDate);
												_journalsChangeFlag = true;
												showProgressDialog("正在加载...");
												(new Thread(new DownloadLayoutDetailRunnable())).start();
										}
									}
								});
								_datePopupWindow = new PopupWindow(dateChooseView);
								_datePopupWindow.setWidth(
										LayoutParams.WRAP_CONTENT);
								_datePopupWindow.setHeight(
										LayoutParams.WRAP_CONTENT);
								// Not focusable, so touches outside reach onTouchEvent, which
								// closes it.
								_datePopupWindow.setFocusable(false);
								_datePopupWindow.showAsDropDown(_dateLayout);
							}
						}
					});
				}
				// Only reached while the flag is false, so this sets it to true for good and the
				// build above never repeats.
				_menuloadFlag = _menuloadFlag ? false : true;
			}
		}
		// Flipped on every call, so opening and closing alternate.
		_menushowFlag = _menushowFlag ? false : true;
	}
	
	/**
	 * 锁屏操作
	 */
	public void lockOpt() {
		// Switches between fixed portrait and fixed landscape, dropping the sensor variants chosen
		// in initParams, and then resizes the views from the re-read screen size.
		if (_landscapeFlag) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			_landscapeFlag = false;
		} else if(!_landscapeFlag) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			_landscapeFlag = true;
		}
		updateParams();
		updateView();
	}
	
	/**
	 * 初始化阅读页面的view
	 */
	public synchronized void initMainLayout() {
		// Called from both bar listeners. Whichever height arrives second triggers the layout, and
		// the flags are cleared so that it runs once per pair of heights.
		if(_readTopbarFlag && _readFootbarFlag) {
			updateMainLayout();
			_readTopbarFlag = false;
			_readFootbarFlag = false;
		}
	}
	
	@Override
	public void onDestroy() {
		// The flag is raised first so that posted loader results return early and the prefetch
		// loop breaks. The cleanup is queued on the single download thread before shutdown, so it
		// runs after any prefetch still working; shutdown lets queued tasks finish.
		_destroyFlag = true;
		downloadExec.execute(new ClearZipTmpRunnable());
		// 线程池做完已排队的任务后结束, 线程不再留着
		executorService.shutdown();
		loadWebViewExec.shutdown();
		downloadExec.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close the date picker, which is not focusable and does
		// not close on its own.
		if(_datePopupWindow != null && _datePopupWindow.isShowing()) {
			_datePopupWindow.dismiss();
			_datePopupWindow = null;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		// Share callbacks post their toasts through handler, so each Toast is created on the main
		// thread whatever thread reports the result.
		SysLog.v(t.getMessage());
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context, "分享失败", Toast.LENGTH_SHORT).show();
			}		
		});
	}

	@Override
	public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
		SysLog.v(weibo.getName() + " onComplete: " + action);
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context, "分享成功", Toast.LENGTH_SHORT).show();
			}		
		});
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		// Cancelling only logs; no toast is shown.
		SysLog.v(weibo.getName() + " onCancel: " + action);
	}
	
	/**
	 * 分享监听类
	 */
	class WeiboShareListener implements OnClickListener {
		/**
		 * Holds the share form view, the platform name for AbstractWeibo.getWeibo, and the image
		 * path passed as imagePath.
		 */
		View _view;
		String _weiboName = "";
		String _imgUrlStr = "";
		public WeiboShareListener(View view, String weiboName, String imgUrlStr) {
			this._view = view;
			this._weiboName = weiboName;
			this._imgUrlStr = imgUrlStr;
		}
		@Override
		public void onClick(View v) {
			// The chooser always closes here; the share form then toggles, opening only when it
			// was not already open.
			dismissShareNavPopupWindow();
			if(!dismissSharePopupWindow()) {
				initSharePopupWindow(_view);
				// The share button listener is set each time the form opens, so the button posts
				// to the platform whose icon opened the form.
				_shareBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is read when share is tapped, so an edited text is posted, and the article URL is appended to it.
						final String textStr = CommUtil.getStrVal(_shareText.getText().toString())  + _curLayoutDetail.getUrl();
						AbstractWeibo weibo = AbstractWeibo.getWeibo(_context, _weiboName);
						// This activity receives onComplete, onError and onCancel for the share.
						weibo.setWeiboActionListener(ReadPaperAty.this);
						AbstractWeibo.ShareParams sp = new AbstractWeibo.ShareParams();
						sp.text = textStr;
						sp.imagePath = _imgUrlStr;
						weibo.share(sp);
					}
				});
			}
		}
	}
	
	/**
	 * 处理按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// read_forwardbtn goes to the previous article and read_backwardbtn to the next, matching
		// _preView and _nextView in initBtn.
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
			showPreWebview();
			break;
		case R.id.read_sharebtn:
			shareOpt();
			break;
		case R.id.read_collectbtn:
			collectOpt();
			break;
		case R.id.read_backwardbtn:
			showNextWebview();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化View的线程
	 */
	class InitViewRunnable implements Runnable {
		int readFootbarViewHeight = 0;
		int readTopbarViewHeight = 0;
		@Override
		public void run() {
			// The listeners are attached on the main thread; each reads its bar's measured height
			// on the first global layout and hands it to initMainLayout.
			handler.post(new Runnable() {
				@Override
				public void run() {
					final RelativeLayout readFootHeightView = (RelativeLayout) findViewById(R.id.read_footheight);
					readFootHeightView.getViewTreeObserver().addOnGlobalLayoutListener(
							new OnGlobalLayoutListener() {
						// One-shot flag: the listener stays registered, so later layouts,
						// including those after lockOpt, do not re-measure the bar.
						boolean isFirst = true;
						@Override
						public void onGlobalLayout() {
							if (isFirst) {
								isFirst = false;
								_readFootbarViewHeight = readFootHeightView.getMeasuredHeight();
								_readFootbarFlag = true;
								initMainLayout();
							}
						}
					});
					final RelativeLayout readTopHeightView = (RelativeLayout) findViewById(R.id.read_topheight);
					readTopHeightView.getViewTreeObserver().addOnGlobalLayoutListener(
							new OnGlobalLayoutListener() {
						boolean isFirst = true;
						@Override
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

	/**
	 * 初始化按钮的线程
	 */
	class InitBtnRunnable implements Runnable {
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The executor thread only posts; the button lookups themselves happen on the
					// main thread.
					initBtn();
				}
			});
		}
	}
	
	/**
	 * 初始化webview的线程
	 */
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
	
	/**
	 * 更新_paperWebViews的线程
	 */
	class LoadWebViewRunnable implements Runnable {
		/**
		 * _index may arrive out of range and is folded in run. The load is posted because WebView
		 * must be used on the main thread, and _webviewLayoutIndex is updated in the same posted
		 * step, so lookups see the new article only once the post has run.
		 */
		int _index = 0, _paperIndex = 0;
		public LoadWebViewRunnable(int index, int paperIndex) {
			_index = index;
			_paperIndex = paperIndex;
		}
		@Override
		public void run() {
			_index = getWebViewIndex(_index);
			SysLog.v("_index : " + _index + " _paperIndex : " + _paperIndex + " " + _layoutDetailList.get(_paperIndex).getTitle());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// clearView blanks the old page so the slot does not keep showing the previous
					// article while the new one loads.
					_paperWebViews[_index].clearView();
					_paperWebViews[_index].loadUrl(FileUtil.getUrlStr(_layoutDetailList.get(_paperIndex)));
					_webviewLayoutIndex[_index] = _paperIndex;
				}
			});
		}
	}
		
	/**
	 * webview点击回退、前进监听类
	 */
	class WebviewActionListener implements PaperWebView.OnWebviewActionListener {
		@Override
		public void preWebview() {
			// Lets a WebView move to the previous or next article through the same path as the
			// buttons.
			showPreWebview();
		}
		@Override
		public void nextWebview() {
			showNextWebview();
		}
	}
	
	/**
	 * 加载合集Json数据线程
	 */
	class DownloadLayoutDetailRunnable implements Runnable {
		@Override
		public void run() {
			// The request parameters live in a shared static map, so "qk" is taken out again
			// right after this request and is not left for a paper opened later.
			JsonUrlParams.layoutListHm.put("key", _paperInfo.getStampkey());
			// A null or empty _curJournals sends no qk, so the request carries only the key.
			if(_curJournals != null && !"".equals(_curJournals)) {
				JsonUrlParams.layoutListHm.put("qk", _curJournals);
			}
			_layoutList = JsonUtil.getLayoutListJsonData(JsonUrlParams.layoutListHm, 
				JsonUrlParams.JSON_GET, true);
			JsonUrlParams.layoutListHm.remove("qk");
			// Starting from an empty list means a failed fetch leaves no stale articles for paging
			// and menu clicks to act on.
			_layoutDetailList = new ArrayList<LayoutDetail>();
			if(_layoutList != null && _layoutList.getList().size()>0) {
				_layoutDetailList = _layoutList.getList();
				if(_layoutDetailList!=null && _layoutDetailList.size()>0) {
					// 报道数少于webview数时，减少webview数 (每期从数组长度重新算)
					_webviewNum = _paperWebViews.length;
					if(_layoutDetailList.size()<_webviewNum) {
						_webviewNum = _layoutDetailList.size();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (_destroyFlag) {	// 页面已关闭, 线程池已结束
								return;
							}
							// Each issue load starts at its first article and rebuilds the flipper
							// from scratch.
							_curPaperIndex = 0;
							_curLayoutDetail = _layoutDetailList.get(_curPaperIndex);
							_viewFlipper.removeAllViews();
							// After a date change the slots still hold the old issue's items, so
							// all of them are loaded again.
							Arrays.fill(_webviewLayoutIndex, -1);
							paperWebViewsLoad(_curPaperIndex);
							webviewAddToViewFlipper();
							layoutLoadThen();
							if(_menuListView != null && _menuListAdapter != null) {
								_menuListAdapter.setList(_layoutDetailList);
								_menuListAdapter.notifyDataSetChanged();
								_menuListView.setSelection(_curPaperIndex);
							}
							// A zip prefetch is queued for every online issue load, including
							// loads after a date change.
							downloadExec.execute(new DownloadTmpZipRunnable());
						}
					});
				}
			}else {
				// On failure only a toast is shown and the spinner closed; the flipper keeps its
				// current views.
				CommViewUtil.netFalseToast(_context);
				dismissProgressDialog();
			}
		}
	}

	/**
	 * 加载本地下载过的报刊的合集Json数据 线程
	 */
	class GetDownloadLayoutDetailRunnable implements Runnable {
		@Override
		public void run() {
			// The issue list is rebuilt from the JSON string stored with the download record,
			// without a network request.
			_layoutList = new Gson().fromJson(
				_paperDownload.getIfdatastr(), new TypeToken<LayoutList>(){}.getType());	
			_layoutDetailList = _layoutList.getList();
			if(_layoutDetailList!=null && _layoutDetailList.size()>0) {
				// Lowered to the article count, as in the online loader.
				if(_layoutDetailList.size()<_webviewNum) {
					_webviewNum = _layoutDetailList.size();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (_destroyFlag) {	// 页面已关闭, 线程池已结束
							return;
						}
						// _curPaperIndex is still 0 for this type, so reading starts at the first
						// article.
						_curLayoutDetail = _layoutDetailList.get(_curPaperIndex);
						_viewFlipper.removeAllViews();
						paperWebViewsLoad(_curPaperIndex);
						webviewAddToViewFlipper();
						layoutLoadThen();
						if(_menuListView != null && _menuListAdapter != null) {
							_menuListAdapter.setList(_layoutDetailList);
							_menuListAdapter.notifyDataSetChanged();
							_menuListView.setSelection(_curPaperIndex);
						}
					}
				});
			}else {
				CommViewUtil.handlerToast(_context, 
					getResources().getString(R.string.dataerror));
				dismissProgressDialog();
			}
		}
	}

	/**
	 * 加载手机收藏列表 线程
	 */
	class GetCollectListRunnable implements Runnable {
		@Override
		public void run() {
			try {
				List<Collect> collectList = null;
				_collectDao.queryForAll();
				// The list is sorted by intime descending, so the newest collected article comes
				// first, and the index from the intent selects the starting entry in that order.
				collectList = _collectDao.queryBuilder()
					.orderBy("intime", false).query();
				_layoutDetailList = CommUtil.collectList2LayoutDetailList(collectList);
				if(_layoutDetailList!=null && _layoutDetailList.size()>0) {
					if(_layoutDetailList.size()<_webviewNum) {
						_webviewNum = _layoutDetailList.size();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (_destroyFlag) {	// 页面已关闭, 线程池已结束
								return;
							}
							_curLayoutDetail = _layoutDetailList.get(_curPaperIndex);
							_viewFlipper.removeAllViews();
							paperWebViewsLoad(_curPaperIndex);
							webviewAddToViewFlipper();
							layoutLoadThen();
							if(_menuListView != null && _menuListAdapter != null) {
								_menuListAdapter.setList(_layoutDetailList);
								_menuListAdapter.notifyDataSetChanged();
								_menuListView.setSelection(_curPaperIndex);
							}
						}
					});
				}else {
					CommViewUtil.handlerToast(_context, 
						getResources().getString(R.string.dataerror));
					dismissProgressDialog();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 清空FileUtil.sdCardPathZipTmpStr目录文件 线程
	 */
	class ClearZipTmpRunnable implements Runnable {
		@Override
		public void run() {
			// 删除FileUtil.sdCardPathZipTmpStr目录下文件
			FileUtil.deleteAllSonFiles(new File(FileUtil.sdCardPathZipTmpStr));
		}
	}
	

	/**
	 * 后台下载zip文件至FileUtil.sdCardPathZipTmpStr目录的线程
	 */
	class DownloadTmpZipRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Clearing the flag first means a date change made before this run started does
				// not stop it; only a change during the loop does, which ends the previous issue's
				// prefetch once a new issue is picked.
				_journalsChangeFlag = false;
				boolean checkFlag = false, downloadFinishFlag = false;
				Dao<PaperDownload, Integer> dao = PaperDownloadDao.getDao();
				Dao<LayoutDownload, Integer> layoutDao = LayoutDownloadDao.getDao();
				HashMap<String, Object> tmpHm = new HashMap<String, Object>();
				// The download record must match the paper, the issue md5 and the issue title;
				// only the first match is used.
				tmpHm.put("keyid", _paperInfo.getKeyid());
				tmpHm.put("keytype", _paperInfo.getKeytype());
				tmpHm.put("stampkey", _paperInfo.getStampkey());
				tmpHm.put("md5", _layoutList.getMd5());
				tmpHm.put("journals", _layoutList.getTitle());
				List<PaperDownload> tmpList = dao.queryForFieldValues(tmpHm);
				String keyMd5 = "";
				PaperDownload paperDownload = null;
				if (tmpList != null && tmpList.size() > 0) {
					paperDownload = tmpList.get(0);
					// keyMd5 is the key into SysApplication._downloadFlagHt for this issue's
					// status.
					keyMd5 = MD5.getMd5((paperDownload.getTitle()
							+ paperDownload.getStampkey() + paperDownload.getJournals()).getBytes());
					// A record in DOWNLOADSTATUS4 means no prefetch at all; DOWNLOADSTATUS1 or
					// DOWNLOADSTATUS2 makes the loop check the shared status table after every
					// zip.
					if (paperDownload.getStatus() == PaperDownload.DOWNLOADSTATUS4) {
						downloadFinishFlag = true;
					} else if (paperDownload.getStatus() == PaperDownload.DOWNLOADSTATUS1
							|| paperDownload.getStatus() == PaperDownload.DOWNLOADSTATUS2) {
						checkFlag = true;
					}
				}
				if (!downloadFinishFlag) {
					for (LayoutDetail layoutDetail : _layoutDetailList) {
						// An article is skipped only when a download record exists and its stored
						// LayoutDownload md5 equals the article's current md5.
						if (paperDownload != null) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("keyid", layoutDetail.getKeyid());
							map.put("keytype", layoutDetail.getKeytype());
							List<LayoutDownload> ttmpList = layoutDao
									.queryForFieldValues(map);
							if (ttmpList != null && ttmpList.size() > 0
									&& CommUtil.getStrVal(ttmpList.get(0).getMd5()).equals(layoutDetail.getMd5())) {
								continue;
							}
						}
						// Checked before each download, so closing the page or changing the date
						// stops at the next article, not in the middle of a file.
						if (_destroyFlag || _journalsChangeFlag)
							break;
						String zipUrl = layoutDetail.getZip();
						String zipNameMd5 = FileUtil.fileNameMd5(zipUrl);
						// The zip's file name is derived from its URL by FileUtil.fileNameMd5, and
						// WRITE_NOREPLACE is the write mode passed to FileUtil.downloadZip.
						FileUtil.downloadZip(zipUrl, zipNameMd5,
								FileUtil.sdCardPathZipTmpStr, FileUtil.WRITE_NOREPLACE);
						// Prefetching stops once the shared table reports DOWNLOADSTATUS4 for this
						// issue.
						if (checkFlag
								&& SysApplication._downloadFlagHt.get(keyMd5).intValue() == PaperDownload.DOWNLOADSTATUS4) {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从服务器获取Json数据 往期报刊权属期数线程
	 */
	class GetWqListRunnable implements Runnable {
		@Override
		public void run() {
			// As with the issue request, the key is written into a shared static map before the
			// request.
			JsonUrlParams.wqListHm.put("key", _paperInfo.getStampkey());
			_wqList = JsonUtil.getWqListJsonData(JsonUrlParams.wqListHm,
					JsonUrlParams.JSON_GET, false);
			if (_wqList != null && _wqList.getList().size() > 0) {
				// _wqArray is assigned only on success and keeps the order of the returned list;
				// on failure it stays null.
				_wqArray = new String[_wqList.getList().size()];
				for (int i = 0; i < _wqList.getList().size(); i++) {
					_wqArray[i] = _wqList.getList().get(i).getQk();
				}
			}
		}
	}
}
