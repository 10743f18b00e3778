/*
 * Drives the app's main screen: a gallery of the user's selected papers in the centre, a weather
 * readout, ad web views, and a 300dp right-hand panel that slides in for adding papers, managing
 * downloads, browsing favourites or changing settings. onCreate sizes the layout from the screen,
 * then four jobs on a five-thread pool fetch the weather, the paper lists, version info
 * (VersionInfoRunnable) and ads, and each posts its view work back through the shared Handler.
 * Paper selections, downloads, favourites and user settings live in ORMLite tables. Download state
 * is also shared with other code through SysApplication hashtables keyed by an MD5 of title,
 * stampkey and journals. Orientation changes recompute sizes and swap between two gallery widgets,
 * but only once the first paper load has finished.
 */
package com.valvavan.aty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.valvavan.adapter.CollectListAdapter;
import com.valvavan.adapter.DownloadAddListAdapter;
import com.valvavan.adapter.DownloadListAdapter;
import com.valvavan.adapter.DownloadOptListAdapter;
import com.valvavan.adapter.GalleryFlowAdapter;
import com.valvavan.adapter.GalleryFlowCardsAdapter;
import com.valvavan.adapter.WarmListAdapter;
import com.valvavan.app.SysApplication;
import com.valvavan.bean.Advertisementlist;
import com.valvavan.bean.PaperInfo;
import com.valvavan.bean.PaperList;
import com.valvavan.bean.VersionInfo;
import com.valvavan.bean.WeatherInfo;
import com.valvavan.bean.view.DownloadListViewItem;
import com.valvavan.custom.GalleryFlow;
import com.valvavan.custom.GalleryFlowCards;
import com.valvavan.db.CollectDao;
import com.valvavan.db.PaperDownloadDao;
import com.valvavan.db.SelectPaperDao;
import com.valvavan.db.UserSettingDao;
import com.valvavan.db.bean.Collect;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.db.bean.SelectPaper;
import com.valvavan.db.bean.UserSetting;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.json.JsonUrlParams;
import com.valvavan.json.JsonUtil;
import com.valvavan.log.SysLog;
import com.valvavan.service.NetWorkCheckService;
import com.valvavan.thread.DelDownloadPaperRunnable;
import com.valvavan.thread.VersionInfoRunnable;
import com.valvavan.util.CommThreadUtil;
import com.valvavan.util.CommUtil;
import com.valvavan.util.CommViewUtil;
import com.valvavan.util.File.FileUtil;
import com.valvavan.util.MD5;
import com.valvavan.util.net.NetUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles the clicks on its six header and toolbar views through onClick, and receives weibo
 * authorization results through the WeiboActionListener callbacks.
 */
@SuppressLint("NewApi")
public class IndexAty extends Activity implements OnClickListener, WeiboActionListener{
	/**
	 * Base context taken in onCreate and used for inflating, toasts, intents and dp conversion;
	 * dialogs that need an activity window are given IndexAty.this instead.
	 */
	private Context _context;
	
	/**
	 * Created while the activity is constructed, so it posts to the main thread; every background
	 * job routes its view updates through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Location client for the weather lookup; recreated on each initParams call, started only when
	 * the location setting is not "false", and stopped after the first fix and again in finishOpt.
	 */
	public LocationClient _locationClient;
	
	/**
	 * Pixel size of the screen from CommViewUtil.initScreenParams, with 1000 passed to getIntVal
	 * as the fallback; the layout sizes below derive from these two values.
	 */
	private int _screenWidth;
	private int _screenHeight;
	private int _topLayoutHeight;
	private int _bottomLayoutHeight;
	private int _erweimaLayoutHeight;
	/**
	 * Screen width minus 60dp and 170dp; updateAdView uses it as the width of the first ad layout,
	 * which it also indents by 60dp.
	 */
	private int _ad1Width;
	
	private RelativeLayout _indexLeftLayout;
	private RelativeLayout _indexRightLayout;
	private RelativeLayout _galleryLayout;
	private int _galleryLayoutWidth;
	private int _galleryLayoutHeight;
	/**
	 * Gaps around the gallery: half the width gap becomes each side margin, and the height gap is
	 * added below the top bar.
	 */
	private int _galleryLayoutWidthDistance;
	private int _galleryLayoutHeightDistance;
	private ImageButton _refreshView;
	private ImageView _logoView;
	private ImageButton _addBtn;
	private ImageButton _downloadBtn;
	private ImageButton _collectBtn;
	private ImageButton _settingBtn;
	
	private Dialog _loadingDialog;
	private Dialog _downloadOptDialog;
	/**
	 * True while the account form is in login mode and false in register mode; the two form
	 * buttons read and flip it, and rebuilding the logged-out form resets it to true.
	 */
	private boolean _dlflag = true;
	
	private WebView _ad1View;
	private WebView _ad2View;
	
	//当前屏幕方向
	private int _orientation;
	
	private PaperList _paperList;
	/**
	 * Every paper from the full list keyed by stampkey; rebuilt by paperListOpt and read by the
	 * gallery click to turn a selection row back into a PaperInfo.
	 */
	private HashMap<String,PaperInfo> _paperInfoHm;
	private PaperList _recommendList;
	/**
	 * The full paper list sorted by stampkey ignoring case; the add panel shows it and
	 * paperListSearch filters it.
	 */
	private List<PaperInfo> _addList;
	
	/**
	 * Set on the main thread once PaperListRunnable has delivered its first result, and cleared by
	 * refreshBtnClick; onConfigurationChanged relayouts only while it is true, because the gallery
	 * code reads _selectList.
	 */
	private boolean _loadingEnd = false;
	
	private GalleryFlow _galleryFlow;
	private GalleryFlowAdapter _galleryFlowAdapter;
	private GalleryFlowCards _galleryFlowCards;
	private GalleryFlowCardsAdapter _galleryFlowCardsAdapter;
	/**
	 * Selected papers with type 0 rows first (see getSelectPaper); _selectedStampkeyList mirrors
	 * their stampkeys for the contains checks in the add list.
	 */
	private List<SelectPaper> _selectList;
	private List<String> _selectedStampkeyList;
	/**
	 * Adapter position of the gallery, not a list index: listeners reduce it modulo the list size.
	 * 0 means unset, and updateGalleryView then starts at size * 1000; e.g. 4 papers give 4000,
	 * and 4000 % 4 = 0 selects the first paper.
	 */
	private int _curGalleryPosition;
	
	/**
	 * Whether the left layout is slid aside to reveal the right panel, and the id of the toolbar
	 * button that filled it (0 when closed); rightLayoutJudge keeps both in step.
	 */
	private boolean _rightLayoutShowFlag = false;
	private int _curRightShowBtnId = 0;
	private AddListAdapter _addlistAdapter;
	private DownloadAddListAdapter _downloadAddListAdapter;
	private DownloadListAdapter _downloadListAdapter;
	private CollectListAdapter _collectListAdapter;
	/**
	 * One flag per _selectList entry marking papers picked for download; reallocated all false by
	 * setSelectPaperFlag each time the add-download view is built, so its indices follow
	 * _selectList order.
	 */
	private boolean[] _downloadAddItemsFlag;
	private List<PaperDownload> _downloadList;
	private List<Collect> _collectList;
	private RelativeLayout _dlRelative;
	private LinearLayout _setLinear;
	/**
	 * Byte total of cached images older than today, written by the counting thread in settingIndex
	 * and read by its label callback and by the clear-cache click.
	 */
	private long  _hcsize;
	
	/**
	 * Kept as fields so onComplete, which runs once authorization finishes, can switch the
	 * matching icon on.
	 */
	private ImageView _sinaSettingView;
	private ImageView _tencentSettingView;
	private ImageView _neteaseSettingView;
	
	private Advertisementlist _adlist;
	
	//添加数据库操作
	private Dao<PaperDownload,Integer> _paperDownloadDao = PaperDownloadDao.getDao();
	private Dao<UserSetting, Integer> _userSettingDao = UserSettingDao.getDao();
	
	/**
	 * Runs the startup, refresh and onStart jobs on at most five threads; onDestroy shuts it down,
	 * so queued jobs still run but no new ones are accepted.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	
	/**
	 * Time of the last back press that only showed the exit hint; see onKeyDown.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Orientation is captured before the layout is built so the later gallery code can pick
		// its style.
		_orientation = this.getResources().getConfiguration().orientation;
		
		CommViewUtil.initWindows(this);
		
		setContentView(R.layout.index);
		
		_context = this.getBaseContext();
		
		//初始化sdk
		AbstractWeibo.initSDK(_context);
		
		// The loading dialog stays up until PaperListRunnable finishes and dismisses it on the
		// main thread.
		showLoadingDialog("");
		
		// initParams must run before initView, which sizes its layouts from the values computed
		// here.
		initParams();
		
		initView();
	}
	
	public void initParams(){
		
		//获取屏幕高和宽
		int[] screenParams = CommViewUtil.initScreenParams(this);
		_screenWidth = CommUtil.getIntVal(screenParams[0], 1000);
		_screenHeight = CommUtil.getIntVal(screenParams[1], 1000);
		
		_topLayoutHeight = CommViewUtil.dip2px(_context, 50);
		
		// Bottom bar height scales with screen width as width / 2048 * 220, rounded; e.g. a 1280
		// px wide screen gives 0.625 * 220 = 137.5, rounded to 138 px.
		_bottomLayoutHeight = (int) Math.round(1.0 * _screenWidth / 2048 * 220);
		_erweimaLayoutHeight = CommViewUtil.dip2px(_context, 40);
		_ad1Width = (_screenWidth - CommViewUtil.dip2px(_context, 60) - CommViewUtil.dip2px(_context, 170));
		
		_galleryLayoutWidthDistance = CommViewUtil.dip2px(_context, 100);
		_galleryLayoutWidth = _screenWidth - _galleryLayoutWidthDistance;
		_galleryLayoutHeightDistance = CommViewUtil.dip2px(_context, 10);
		
		// The gallery gets what remains of the screen height after the top bar, bottom bar, the
		// 40dp _erweimaLayoutHeight and the 10dp gap; e.g. 800 px high with 75, 138, 60 and 15 px
		// taken leaves 512 px.
		_galleryLayoutHeight = _screenHeight - _topLayoutHeight - _bottomLayoutHeight - _erweimaLayoutHeight - _galleryLayoutHeightDistance;
		
		//百度sdk 获取位置信息
		_locationClient = new LocationClient(getApplicationContext());
	}
	
	public void initView() {
		
		_indexLeftLayout = (RelativeLayout) findViewById(R.id.index_left_layout);
		// The left layout is sized to the whole screen, so sliding it left by 300dp uncovers the
		// right-aligned panel rather than squeezing it.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(_screenWidth,_screenHeight);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		_indexLeftLayout.setLayoutParams(p);
		
		_indexRightLayout = (RelativeLayout) findViewById(R.id.index_right_layout);
		p = new RelativeLayout.LayoutParams(CommViewUtil.dip2px(_context, 300),_screenHeight);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		_indexRightLayout.setLayoutParams(p);
		_indexRightLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		// Emptying the panel and clearing both flags, together with new left params carrying no
		// margin, puts the panel state back to closed; this matters when refreshBtnClick reruns
		// initView.
		_indexRightLayout.removeAllViews();
		_rightLayoutShowFlag = false;
		_curRightShowBtnId = 0;
		
		_galleryLayout = (RelativeLayout) findViewById(R.id.index_gallery_layout);
		p = new RelativeLayout.LayoutParams(_galleryLayoutWidth,_galleryLayoutHeight);
		p.setMargins(_galleryLayoutWidthDistance/2, (_topLayoutHeight + _galleryLayoutHeightDistance), _galleryLayoutWidthDistance/2, 0);
		_galleryLayout.setLayoutParams(p);
		
		_ad1View = (WebView) findViewById(R.id.index_ad1);
		// Background colour 0 is fully transparent; both ad views load without cache and without
		// zoom controls.
		_ad1View.setBackgroundColor(0);
		CommViewUtil.webviewSetting(_ad1View);
		_ad1View.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		_ad1View.getSettings().setBuiltInZoomControls(false);
		_ad2View = (WebView) findViewById(R.id.index_ad2);
		_ad2View.setBackgroundColor(0);
		CommViewUtil.webviewSetting(_ad2View);
		_ad2View.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		_ad2View.getSettings().setBuiltInZoomControls(false);
		
		initBtn();
		
		//初始化显示天气信息
		executorService.execute(new WeatherInfoRunnable());
		
		//初始化当前种子用户列表
		executorService.execute(new PaperListRunnable());
		
		//检查版本
		executorService.execute(new VersionInfoRunnable(this));
		
		//初始化广告
		executorService.execute(new AdvertisementlistRunnable());
		
	}
	
	public void initBtn(){
		// Each of these views routes to this activity's onClick, which switches on the view id.
		_refreshView = (ImageButton) findViewById(R.id.index_refresh);
		_refreshView.setOnClickListener(this);
		_logoView = (ImageView) findViewById(R.id.index_logo);
		_logoView.setOnClickListener(this);
		
		_addBtn = (ImageButton) findViewById(R.id.index_add);
		_addBtn.setOnClickListener(this);
		_downloadBtn = (ImageButton) findViewById(R.id.index_download);
		_downloadBtn.setOnClickListener(this);
		_collectBtn = (ImageButton) findViewById(R.id.index_collect);
		_collectBtn.setOnClickListener(this);
		_settingBtn = (ImageButton) findViewById(R.id.index_setting);
		_settingBtn.setOnClickListener(this);
	}
	
	/**
	 * 刷新视图
	 */
	public void updateView(){
		
		// Reapplies the three layout sizes after initParams recomputed them for a new orientation;
		// the left layout keeps its -300dp margin while the panel is open so it stays slid aside.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(_screenWidth,_screenHeight);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		if(_rightLayoutShowFlag){
			p.setMargins(-CommViewUtil.dip2px(_context, 300), 0, 0, 0);
		}else{
			p.setMargins(0, 0, 0, 0);
		}
		
		_indexLeftLayout.setLayoutParams(p);
		
		p = new RelativeLayout.LayoutParams(CommViewUtil.dip2px(_context, 300),_screenHeight);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		_indexRightLayout.setLayoutParams(p);
		
		p = new RelativeLayout.LayoutParams(_galleryLayoutWidth,_galleryLayoutHeight);
		p.setMargins(_galleryLayoutWidthDistance/2, (_topLayoutHeight + _galleryLayoutHeightDistance), _galleryLayoutWidthDistance/2, 0);
		_galleryLayout.setLayoutParams(p);
		
		// Ads are laid out before the gallery; updateGalleryView reads _selectList, which is why
		// onConfigurationChanged waits for _loadingEnd.
		updateAdView();
		updateGalleryView();
	}
	
	/**
	 * 更新当前选中种子用户列表
	 */
	public synchronized void updateGalleryView(){
		
		// Synchronized on this activity like updateAdView and the loading-dialog methods. Re-reads
		// the orientation, then shows GalleryFlow in landscape and GalleryFlowCards in portrait;
		// each widget is created once and afterwards only has its visibility toggled and position
		// restored, so after switching back and forth both sit in _galleryLayout.
		_orientation = this.getResources().getConfiguration().orientation;
		
		// When no position is recorded yet the gallery starts deep in the adapter range; with an
		// empty list this stays 0.
		if(_curGalleryPosition == 0){
			_curGalleryPosition = _selectList.size() * 1000;
		}
		
		// Publishes the gallery height in the application-wide status table for code outside this
		// class.
		SysApplication._appStatusHt.put("gallerylayoutheight", _galleryLayoutHeight);
		
		RelativeLayout.LayoutParams gallayParams = new RelativeLayout.LayoutParams(_galleryLayoutWidth,_galleryLayoutHeight);
		gallayParams.setMargins(_galleryLayoutWidthDistance/2, (_topLayoutHeight + _galleryLayoutHeightDistance), _galleryLayoutWidthDistance/2, 0);
		_galleryLayout.setLayoutParams(gallayParams);
		
		if(_orientation == Configuration.ORIENTATION_LANDSCAPE){
			_galleryLayout.setBackgroundResource(R.drawable.l1_mainpage_background_glass02);
			if(_galleryFlowCards != null){
				_galleryFlowCards.setVisibility(LinearLayout.GONE);
			}
			//初始化Gallery样式
			
			if(_galleryFlow == null){
				// The landscape flow is 50dp narrower than the gallery layout and centred in it.
				gallayParams = new RelativeLayout.LayoutParams(_galleryLayoutWidth - CommViewUtil.dip2px(_context, 50),_galleryLayoutHeight);
				gallayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				_galleryFlowAdapter = new GalleryFlowAdapter(_context,_selectList);
				
				_galleryFlow = new GalleryFlow(_context);
				
				_galleryFlow.setLayoutParams(gallayParams);
				
				if(_galleryFlowAdapter != null){
					_galleryFlow.setAdapter(_galleryFlowAdapter);
					_galleryFlow.setSelection(_curGalleryPosition);
					_galleryFlow.setOnItemClickListener(new galleryItemClickListener());
					_galleryFlow.setOnItemSelectedListener(new galleryItemSelectedListener());
				}
				
				_galleryLayout.addView(_galleryFlow);
			}else{
				_galleryFlow.setVisibility(Gallery.VISIBLE);
				_galleryFlow.setSelection(_curGalleryPosition);
			}
		}else if(_orientation == Configuration.ORIENTATION_PORTRAIT){
			
			_galleryLayout.setBackgroundColor(0);
			
			if(_galleryFlow != null){
				_galleryFlow.setVisibility(Gallery.GONE);
			}
			
			//初始化Gallery样式
			if(_galleryFlowCards == null){
				
				// Portrait cards use a strip twice the gallery width, pulled past the right edge
				// by a negative margin of round((2W - H - 20dp) / 2); e.g. W 700, H 900 and 20dp
				// at 30 px give (1400 - 900 - 30) / 2 = 235, so the margin is -235 px.
				int galleryWidth = _galleryLayoutWidth * 2;
				int marginRight = (int)Math.round((galleryWidth - _galleryLayoutHeight - CommViewUtil.dip2px(_context, 20)) * 1.0 / 2);
				
				gallayParams = new RelativeLayout.LayoutParams(galleryWidth,_galleryLayoutHeight);
				gallayParams.setMargins(0, 0, -marginRight, 0);
				
				_galleryFlowCardsAdapter = new GalleryFlowCardsAdapter(_context,_selectList);
				_galleryFlowCards = new GalleryFlowCards(_context);
				
				_galleryFlowCards.setSpacing(CommViewUtil.dip2px(_context, 2));
				_galleryFlowCards.setLayoutParams(gallayParams);
				
				if(_galleryFlowCardsAdapter != null){
					_galleryFlowCards.setAdapter(_galleryFlowCardsAdapter);
					_galleryFlowCards.setSelection(_curGalleryPosition);
					_galleryFlowCards.setOnItemClickListener(new galleryItemClickListener());
					_galleryFlowCards.setOnItemSelectedListener(new galleryItemSelectedListener());
				}
				
				_galleryLayout.addView(_galleryFlowCards);
			}else{
				_galleryFlowCards.setVisibility(Gallery.VISIBLE);
				_galleryFlowCards.setSelection(_curGalleryPosition);
			}
		}
	}
	
	/**
	 * 更新广告部分
	 */
	public synchronized void updateAdView(){
		// Sizes the first ad holder to _ad1Width by the top bar height less 20dp, offset 60dp left
		// and 20dp down, and gives the bottom bar the height from initParams, placed below the
		// index_erweima_layout view; then reloads the first ad view.
		RelativeLayout ad1Layout = (RelativeLayout)findViewById(R.id.index_ad1_layout);
		RelativeLayout.LayoutParams ad1Layoutp = new RelativeLayout.LayoutParams(
				_ad1Width,_topLayoutHeight - CommViewUtil.dip2px(_context, 20));
		ad1Layoutp.setMargins(CommViewUtil.dip2px(_context, 60),CommViewUtil.dip2px(_context, 20), 0, 0);
		ad1Layoutp.addRule(RelativeLayout.CENTER_VERTICAL);
		ad1Layout.setLayoutParams(ad1Layoutp);
		
		RelativeLayout _indexBottom = (RelativeLayout)findViewById(R.id.index_bottom);
		RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(CommViewUtil.FillParent, _bottomLayoutHeight);
		bp.addRule(RelativeLayout.BELOW, R.id.index_erweima_layout);
		_indexBottom.setLayoutParams(bp);
		
		// The URL is loaded by AdvertisementlistRunnable; this only clears cache, history and
		// drawn content and reloads whatever the view already holds.
		_ad1View.clearCache(true);
		_ad1View.clearHistory();
		_ad1View.clearView();
		_ad1View.reload();
	}
	
	/**
	 * 关闭加载框
	 */
	public synchronized boolean dismissLoadingDialog(){
		// Returns true only if a dialog existed; the field is nulled so the next showLoadingDialog
		// builds a new one with its own text.
		boolean flag = false;
		
		if(_loadingDialog != null){
			flag = true;
			_loadingDialog.dismiss();
			_loadingDialog = null;
		}
		
		return flag;
	}
	
	/**
	 * 创建并展示加载框
	 */
	public synchronized void showLoadingDialog(String contentStr){
		
		// A message that CommUtil.getStrVal turns into an empty string falls back to the default
		// loading text. An existing dialog is reused as is, so a different message passed while
		// one is alive is not shown.
		if("".equals(CommUtil.getStrVal(contentStr))){
			contentStr = this.getResources().getString(R.string.loadingdialog_str1);
		}
		
		if(_loadingDialog == null){
			_loadingDialog = CommViewUtil.getLoadingDialog(this,contentStr);
			_loadingDialog.show();
		}else{
			if(!_loadingDialog.isShowing()){
				_loadingDialog.show();
			}
		}
	}
	
	/**
	 * 推荐列表保存数据 
	 */
	@SuppressWarnings("unchecked")
	public void recommendInDb(){
		
		// Replaces the recommended selections: every row of type 0 is deleted, then each
		// recommended paper is inserted as type 0. Nothing is touched when the fetch returned null
		// or an empty list, so earlier recommendations survive a failed fetch; database errors are
		// printed and swallowed.
		if(_recommendList != null && _recommendList.getList().size() > 0){
			
			try {
				Dao<SelectPaper,Integer> selectPaperDao = SelectPaperDao.getDao();
				DeleteBuilder<SelectPaper,Integer> selectPaperDeleteBuilder = selectPaperDao.deleteBuilder();
				
				selectPaperDeleteBuilder.where().eq("type", 0);
				
				selectPaperDeleteBuilder.delete();
				
				SelectPaper selectPaper = new SelectPaper();
				for(PaperInfo paperInfo : _recommendList.getList()){
					selectPaper = new SelectPaper();
					selectPaper.setKeyid(paperInfo.getKeyid());
					selectPaper.setKeytype(paperInfo.getKeytype());
					selectPaper.setStampkey(paperInfo.getStampkey());
					selectPaper.setTitle(paperInfo.getTitle());
					selectPaper.setImg(paperInfo.getImg());
					selectPaper.setType(0);
					
					selectPaperDao.createIfNotExists(selectPaper);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 对种子用户列表进行排序,存入map
	 */
	@SuppressWarnings("unchecked")
	public void paperListOpt(List<PaperInfo> list){
		// The map is reset on every call; _addList and the selection table are touched only when
		// the fetched list has entries.
		_paperInfoHm = new HashMap<String,PaperInfo>();
		
		if(_paperList != null && _paperList.getList() != null && _paperList.getList().size() > 0){
			
			_addList = new ArrayList<PaperInfo>();
			
			PaperInfo paperInfo;
			// Sorts a copy of the stampkeys ignoring case and rebuilds the list from the map, e.g.
			// keys "b", "A", "c" come out as A, b, c. Duplicate stampkeys keep both slots, but
			// both then hold whichever entry was put last.
			String [] tmpArr = new String[list.size()];
			for(int i = 0 ; i < list.size() ; i++){
				paperInfo = list.get(i);
				tmpArr[i] = paperInfo.getStampkey();
				
				_paperInfoHm.put(paperInfo.getStampkey(), paperInfo);
			}
			
			Arrays.sort(tmpArr,String.CASE_INSENSITIVE_ORDER);
			
			for(String tmpStr : tmpArr){
				_addList.add(_paperInfoHm.get(tmpStr));
			}
			
			try {
				Dao<SelectPaper,Integer> selectPaperDao = SelectPaperDao.getDao();
				List<SelectPaper> tmpList = selectPaperDao.queryForAll();
				
				// Reconciles stored selections with the fresh list: rows whose stampkey is no
				// longer offered are deleted, and the rest get keyid, keytype, title, img and
				// journals refreshed from the server data.
				for(SelectPaper tmpObj : tmpList){
					paperInfo = _paperInfoHm.get(tmpObj.getStampkey());
					if(_paperInfoHm.get(tmpObj.getStampkey()) == null){
						//删除
						selectPaperDao.deleteById(tmpObj.getId());
					}else{
						UpdateBuilder<SelectPaper,Integer> selectPaperUpdateBuilder = selectPaperDao.updateBuilder();
						selectPaperUpdateBuilder.updateColumnValue("keyid", paperInfo.getKeyid());
						selectPaperUpdateBuilder.updateColumnValue("keytype", paperInfo.getKeytype());
						selectPaperUpdateBuilder.updateColumnValue("title", paperInfo.getTitle());
						selectPaperUpdateBuilder.updateColumnValue("img", paperInfo.getImg());
						selectPaperUpdateBuilder.updateColumnValue("journals", paperInfo.getQk());
						
						selectPaperUpdateBuilder.where().idEq(tmpObj.getId());
						selectPaperUpdateBuilder.update();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 关键字搜索添加种子
	 */
	public List<PaperInfo> paperListSearch(String searchKey){
		// Case-sensitive substring match on stampkey or title, kept in _addList order. A null or
		// empty key returns _addList itself rather than a copy.
		List<PaperInfo> searchList = new ArrayList<PaperInfo>();
		
		if(searchKey != null && !"".equals(searchKey)){
			for(PaperInfo paperInfo : _addList){
				if(paperInfo.getStampkey().indexOf(searchKey) > -1 || paperInfo.getTitle().indexOf(searchKey) > -1){
					searchList.add(paperInfo);
				}
			}
		}else{
			searchList = _addList;
		}
		
		return searchList;
	}
	
	/**
	 * 表示选中下载项
	 */
	public void setSelectPaperFlag(){
		// Length follows _selectList at this moment; downloadAddItemClickListener and the dl
		// button index it by list position.
		_downloadAddItemsFlag = new boolean[_selectList.size()];
		for(int i = 0 ; i < _selectList.size() ; i++){
			_downloadAddItemsFlag[i] = false;
		}
	}
	
	/**
	 * 开始下载
	 */
	public void startDownload(SelectPaper selectPaper){
		
		// Starts a download only if no PaperDownload row matches the selection's keyid, keytype,
		// journals and stampkey; an existing row, whatever its status, leaves things untouched. A
		// new row starts with status DOWNLOADSTATUS1, progress "0" and the current time as intime,
		// which orders the download list newest first.
		try {
			//如果数据库中不存在，则开始新下载
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("keyid", selectPaper.getKeyid());
			map.put("keytype", selectPaper.getKeytype());
			map.put("journals", selectPaper.getJournals());
			map.put("stampkey", selectPaper.getStampkey());
			
			List<PaperDownload> list = _paperDownloadDao.queryForFieldValues(map);
			//设置下载中状态回调信息
			if(list.size()==0){
				PaperDownload paperDownload = new PaperDownload();
				paperDownload.setKeyid(selectPaper.getKeyid());
				paperDownload.setKeytype(selectPaper.getKeytype());
				paperDownload.setStampkey(selectPaper.getStampkey());
				paperDownload.setTitle(selectPaper.getTitle());
				paperDownload.setJournals(selectPaper.getJournals());
				paperDownload.setStatus(PaperDownload.DOWNLOADSTATUS1);
				paperDownload.setProgress("0");
				paperDownload.setIntime(System.currentTimeMillis());
				
				paperDownload = _paperDownloadDao.createIfNotExists(paperDownload);
				
				//下载关键标注
				String keyMd5 = MD5.getMd5((paperDownload.getTitle()+paperDownload.getStampkey()+paperDownload.getJournals()).getBytes());
				
				// The key is the MD5 of title + stampkey + journals, the same formula used by the
				// long-click menu and the options dialog; progress is seeded at "0" before the
				// download runnable starts.
				SysApplication._downloadProgressHt.put(keyMd5, "0");
			
				CommThreadUtil.startDownloadRunnable(keyMd5,selectPaper,paperDownload);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当前选中种子用户列表
	 */
	public void getSelectPaper(){
		// Loads all selections ordered by type ascending, so type 0 rows come before the type 1
		// rows added by the user, and rebuilds the stampkey list from them. If the query fails
		// both keep their old values.
		try {
			Dao<SelectPaper,Integer> selectPaperDao = SelectPaperDao.getDao();
			
			QueryBuilder<SelectPaper,Integer> queryBuilder = selectPaperDao.queryBuilder();
			_selectList = queryBuilder.orderBy("type", true).query();
			
			_selectedStampkeyList = new ArrayList<String>();
			for(SelectPaper tmp : _selectList){
				_selectedStampkeyList.add(tmp.getStampkey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置种子名称
	 */
	public void setSelectPaperName(int position){
		// Shows the title for a gallery position folded into the list with modulo, and remembers
		// the raw position so later relayouts restore it.
		SelectPaper selectPaper = _selectList.get(position % _selectList.size());
		
		TextView paperTitleView = (TextView) findViewById(R.id.index_papertitle);
		
		paperTitleView.setText(selectPaper.getTitle());
		
		_curGalleryPosition = position;
	}
	
	/**
	 * 初始化天气的值
	 */
	public void setWeatherInfo(){

		// Performs the weather request and the icon download on the calling thread, and the
		// callers here run it on background threads; the view update is posted to the main thread
		// and skipped when the city name is empty. The request uses whatever longitude and
		// latitude are in the shared weatherHm map at that moment.
		WeatherInfo weatherInfo = JsonUtil.getWeatherJsonData(JsonUrlParams.weatherHm,JsonUrlParams.JSON_GET);
		
		if(weatherInfo != null){
			final Bitmap iconbm = FileUtil.downloadImgForBitmap(weatherInfo.getIcon());
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(!"".equals(CommUtil.getStrVal(weatherInfo.getCityname()))){
						TextView cityView = (TextView) findViewById(R.id.index_weather_city);
						TextView wdView = (TextView) findViewById(R.id.index_weather_wd);
						ImageView iconView = (ImageView) findViewById(R.id.index_weather_img);
						
						cityView.setText(weatherInfo.getCityname());
						wdView.setText(weatherInfo.getLow() + "°" + "/" + weatherInfo.getHigh() + "°");
						iconView.setImageBitmap(iconbm);
					}
				}
			});
		}
	}
	
	/**
	 * Only a back key-down is handled here; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit: a press after a longer gap shows a hint and
			// records the time. E.g. presses at 0 ms and 1500 ms exit, while presses at 0 ms and
			// 2500 ms only show the hint twice.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Cleanup runs before finish, and the process is then ended with System.exit(0).
				finishOpt();
				finish();
				System.exit(0);
			}
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Shutdown work shared by the back-key exit and onDestroy: stops the weibo SDK and the
	 * location client, raises the global exit flag, marks unfinished downloads in the database,
	 * stops NetWorkCheckService and clears the web view cache on the pool.
	 */
	public void finishOpt(){
		AbstractWeibo.stopSDK(this);
		CommUtil.APP_EXITFLAG = true;
		_locationClient.stop();
		try {
			UpdateBuilder<PaperDownload,Integer> ub = _paperDownloadDao.updateBuilder();
			ub.updateColumnValue(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS3);
			// Rows in status 1 or 2 become status 3 in a single UPDATE; errors are printed and the
			// remaining shutdown steps still run.
			ub.where().eq(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS1).or().eq(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS2);
			ub.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		_context.stopService(new Intent (_context,NetWorkCheckService.class));
		executorService.execute(new ClearWebViewCacheRunnable());
	}
	
	/**
	 * Opens the reader for the tapped gallery item: position modulo the list size picks the
	 * selection, and its stampkey looks up the PaperInfo from the full list, sent with
	 * readpapertype 0.
	 */
	class galleryItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			
			SelectPaper selectPaper = _selectList.get(position % _selectList.size());
			PaperInfo paperInfo = _paperInfoHm.get(selectPaper.getStampkey());
			
			Intent intent = new Intent(_context,NewReadPaperAty.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("paperinfo", paperInfo);
			bundle.putInt("readpapertype", 0);
			bundle.putInt("webviewnum", 3);
			
			intent.putExtra("read_bundle", bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	/**
	 * Keeps the title text and _curGalleryPosition in step with the gallery's selection.
	 */
	class galleryItemSelectedListener implements OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			setSelectPaperName(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
	
	/**
	 * Toggles a paper for batch download in the add-download list. A paper that already has a
	 * PaperDownload row with the same stampkey and journals cannot be picked: its check mark is
	 * hidden and its title greyed. Otherwise the check mark's visibility is the toggle, and the
	 * matching _downloadAddItemsFlag entry follows it.
	 */
	class downloadAddItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ImageView chooseView = (ImageView) view.findViewById(R.id.download_add_item_choose);
			TextView titleView = (TextView) view.findViewById(R.id.download_add_item_title);
			
			//获取paperdownload
			HashMap<String,Object> hm = new HashMap<String,Object>();
			hm.put("stampkey", _selectList.get(position).getStampkey());
			hm.put("journals", _selectList.get(position).getJournals());
			
			boolean isDownloadFlag = false;
			
			try {
				List<PaperDownload> tmpList = _paperDownloadDao.queryForFieldValues(hm);
				if(tmpList != null && tmpList.size() > 0){
					isDownloadFlag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(isDownloadFlag){
				chooseView.setVisibility(ImageView.GONE);
				titleView.setTextColor(getResources().getColor(R.color.dark_gray));
			}else{
				//设置选中
				if(chooseView.getVisibility() == ImageView.GONE){
					chooseView.setVisibility(ImageView.VISIBLE);
					
					_downloadAddItemsFlag[position] = true;
				}else{
					chooseView.setVisibility(ImageView.GONE);
					
					_downloadAddItemsFlag[position] = false;
				}
			}
		}	
	}
	
	/**
	 * Re-reads the tapped download by id so the status is current rather than the one loaded with
	 * the list; only status 4 opens the reader with readpapertype 1, any other status shows a
	 * toast.
	 */
	class downloadItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				PaperDownload tmp = _downloadList.get(position);
				PaperDownload paperDownload = _paperDownloadDao.queryForId(tmp.getId());
				
				if(paperDownload.getStatus() == PaperDownload.DOWNLOADSTATUS4){
					Intent intent = new Intent(_context,NewReadPaperAty.class);
					Bundle bundle = new Bundle();
					bundle.putInt("readpapertype", 1);
					bundle.putInt("webviewnum", 3);
					
					bundle.putSerializable("paperdownload", paperDownload);
					intent.putExtra("read_bundle", bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else{
					Toast.makeText(_context, "下载未完成", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Builds the options for a long-pressed download from its live status in
	 * SysApplication._downloadFlagHt, not from the database: status 1 or 2 offers the
	 * downloadstatus2 entry and delete, status 3 offers downloadstatus1 and delete, anything else,
	 * including a missing entry read as -1, offers delete only. Each entry carries its title and,
	 * as "type", the resource id in string form.
	 */
	class downloadItemLongClickListener implements OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final PaperDownload paperDownload = _downloadList.get(position);
			final String keyMd5 = MD5.getMd5((paperDownload.getTitle()+paperDownload.getStampkey()+paperDownload.getJournals()).getBytes());
			
			List<Hashtable<String,String>> list = new ArrayList<Hashtable<String,String>>();
			Hashtable<String,String> status1Ht = new Hashtable<String,String>();
			status1Ht.put("title", IndexAty.this.getResources().getString(R.string.downloadstatus1));
			status1Ht.put("type",String.valueOf(R.string.downloadstatus1));
			
			Hashtable<String,String> status2Ht = new Hashtable<String,String>();
			status2Ht.put("title", IndexAty.this.getResources().getString(R.string.downloadstatus2));
			status2Ht.put("type",String.valueOf(R.string.downloadstatus2));
			
			Hashtable<String,String> deleteHt = new Hashtable<String,String>();
			deleteHt.put("title", IndexAty.this.getResources().getString(R.string.delete));
			deleteHt.put("type",String.valueOf(R.string.delete));
			
			int status = CommUtil.getIntVal(SysApplication._downloadFlagHt.get(keyMd5),-1);
			if(status == PaperDownload.DOWNLOADSTATUS1 || status == PaperDownload.DOWNLOADSTATUS2){
				list.add(status2Ht);
				list.add(deleteHt);
			}else if(status == PaperDownload.DOWNLOADSTATUS3){
				list.add(status1Ht);
				list.add(deleteHt);
			}else if(status == PaperDownload.DOWNLOADSTATUS4){
				list.add(deleteHt);
			}else{
				list.add(deleteHt);
			}
			
			getDownloadOptDialog(list,position);
			
			return true;
		}
		
	}
	
	/**
	 * Adapter for the add panel: each row shows a paper's title, a letter header and a button
	 * whose image marks already-selected papers; setList swaps the backing list, as the search box
	 * does.
	 */
	class AddListAdapter  extends BaseAdapter{
		List<PaperInfo> _list;
		
		/**
		 * The context argument is not kept; rows inflate from the parent's context.
		 */
		public AddListAdapter(Context _context,List<PaperInfo> list) {
			this._list = list;
		}
		
		public void setList(List<PaperInfo> list){
			this._list = list;
		}
		
		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			return _list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PaperInfo paperInfo = _list.get(position);
			
			// A new row is inflated on every call and convertView is not reused, so the button
			// image always starts from the layout default.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_add_item, null);
			TextView titleView = (TextView) view.findViewById(R.id.add_item_title);
			View sepView = view.findViewById(R.id.add_item_sep);
			ImageButton btnView = (ImageButton) view.findViewById(R.id.add_item_btn);
			TextView charView = (TextView) view.findViewById(R.id.add_item_char);
			
			// A header letter appears when this row's stampkey starts with a different letter than
			// the previous row's, compared upper-cased; the first row compares against a space.
			// E.g. "apple", "Avocado", "banana" show A, nothing, B.
			char previewChar = ' ';
			int idx = position - 1;
			
			if(idx >= 0){
				previewChar = _list.get(idx).getStampkey().charAt(0);
			}
			
			final char currentChar = paperInfo.getStampkey().charAt(0);
			previewChar = Character.toUpperCase(previewChar);
			final char newCurrentChar = Character.toUpperCase(currentChar);
			
			titleView.setText(paperInfo.getTitle());
			
			if(newCurrentChar != previewChar){
				charView.setVisibility(TextView.VISIBLE);
				sepView.setVisibility(View.VISIBLE);
				charView.setText(String.valueOf(newCurrentChar));
			}else{
				charView.setVisibility(TextView.GONE);
				sepView.setVisibility(View.GONE);
			}
			
			// Selected papers get the added image; the others keep the layout's image since the
			// row is freshly inflated.
			if(_selectedStampkeyList != null 
					&& _selectedStampkeyList.size() > 0 
					&& _selectedStampkeyList.contains(paperInfo.getStampkey())){
				btnView.setImageResource(R.drawable.l2_but_addpaper_added);
			}
			
			btnView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The button toggles membership in the selection table. A stored row of type 0
					// blocks removal with a toast; a paper with no row, or with a type 1 row, is
					// removed if its stampkey is in the selected list and added as type 1
					// otherwise. getSelectPaper reloads both lists after either change.
					try {
						Dao<SelectPaper,Integer> selectPaperDao = SelectPaperDao.getDao();
						boolean delFlag = true;
						String toastStr = "不可删除";
						HashMap<String,Object> tmpMap = new HashMap<String,Object>();
						tmpMap.put("stampkey", paperInfo.getStampkey());
						List<SelectPaper> tmpList = selectPaperDao.queryForFieldValues(tmpMap);
						
						if(tmpList != null && tmpList.size() > 0){
							if(tmpList.get(0).getType() == 0){
								delFlag = false;
							}else{
								delFlag = true;
							}
						}
						
						if(delFlag){
							if(_selectedStampkeyList != null 
									&& _selectedStampkeyList.size() > 0 
									&& _selectedStampkeyList.contains(paperInfo.getStampkey())){
								toastStr = "取消成功";
								Toast.makeText(_context, toastStr, Toast.LENGTH_SHORT).show();
								
								btnView.setImageResource(R.drawable.l2_but_addpaper_notadd);
								
								// Deleting by stampkey removes every selection row for that paper.
								DeleteBuilder<SelectPaper,Integer>  deleteBuilder = selectPaperDao.deleteBuilder();
								deleteBuilder.where().eq("stampkey", paperInfo.getStampkey());
								
								deleteBuilder.delete();
								
								getSelectPaper();
								
							}else{
								btnView.setImageResource(R.drawable.l2_but_addpaper_added);
								
								SelectPaper selectPaper = new SelectPaper();
								selectPaper.setKeyid(paperInfo.getKeyid());
								selectPaper.setKeytype(paperInfo.getKeytype());
								selectPaper.setStampkey(paperInfo.getStampkey());
								selectPaper.setTitle(paperInfo.getTitle());
								selectPaper.setImg(paperInfo.getImg());
								selectPaper.setType(1);
								selectPaper.setJournals(paperInfo.getQk());
								
								selectPaperDao.createIfNotExists(selectPaper);
								
								getSelectPaper();
							}
							
							// After a change the galleries jump to size * 1000 - 1, which modulo
							// the size is the last item; e.g. 3 selections give 2999, and 2999 % 3
							// = 2. An empty selection gives -1, clamped to 0.
							_curGalleryPosition = _selectList.size() * 1000 - 1;
							
							if(_curGalleryPosition < 0){
								_curGalleryPosition = 0;
							}
							
							// Both adapters get the new list, but only the visible widget has its
							// position moved; the hidden one takes _curGalleryPosition when
							// updateGalleryView shows it again.
							if(_galleryFlowAdapter != null){
								_galleryFlowAdapter.setNewList(_selectList);
								_galleryFlowAdapter.notifyDataSetChanged();
								
								if(_galleryFlow != null && _galleryFlow.getVisibility() == Gallery.VISIBLE){
									_galleryFlow.setSelection(_curGalleryPosition);
								}
							}
							
							if(_galleryFlowCardsAdapter != null){
								_galleryFlowCardsAdapter.setNewList(_selectList);
								_galleryFlowCardsAdapter.notifyDataSetChanged();
								
								if(_galleryFlowCards != null && _galleryFlowCards.getVisibility() == Gallery.VISIBLE){
									_galleryFlowCards.setSelection(_curGalleryPosition);
								}
							}
						}else{
							Toast.makeText(_context, toastStr, Toast.LENGTH_SHORT).show();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			return view;
		}
		
	}
	
	/**
	 * 刷新按钮处理事件
	 */
	public void refreshBtnClick(){
		// Full reload: shows the loading dialog, drops both gallery widgets and adapters so
		// updateGalleryView recreates them, recomputes sizes and reruns initView, which closes the
		// right panel and resubmits the four startup jobs. Then stores the current time as
		// lastmodifytime, both in the settings table and in memory, for AutoRefreshRunnable to
		// compare against.
		_loadingEnd = false;
		
		showLoadingDialog("");
		_galleryLayout.removeAllViews();
		_galleryFlow = null;
		_galleryFlowCards = null;
		_galleryFlowAdapter = null;
		_galleryFlowCardsAdapter = null;
		initParams();
		initView();
		
		try {
			UserSetting userSetting = new UserSetting();
			userSetting.setKey("lastmodifytime");
			
			// Delete-then-create keeps a single lastmodifytime row.
			DeleteBuilder<UserSetting,Integer> deleteBuilder = _userSettingDao.deleteBuilder();
			deleteBuilder.where().eq(UserSetting.KEY, "lastmodifytime");
			deleteBuilder.delete();
			
			String value = String.valueOf(System.currentTimeMillis());
			userSetting.setValue(value);
			_userSettingDao.create(userSetting);
			
			SysApplication._userSettingHt.put("lastmodifytime", value);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decides whether the caller should fill the right panel and runs the slide. Open with the
	 * same button: slides the left layout back 300dp, resets the state and returns false. Open
	 * with another button: no animation, records the new button and returns true. Closed: slides
	 * left 300dp and returns true. In every case the download view flag is cleared, and
	 * downloadView sets it again when rebuilt.
	 */
	public boolean rightLayoutJudge(int btnid){
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(_screenWidth, _screenHeight);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		boolean flag = true;
		
		if(_rightLayoutShowFlag == true){
			if(_curRightShowBtnId == btnid){
				// A TranslateAnimation only moves the drawing, so on end the real margin is
				// applied and the animation cleared; the panel contents are removed only after the
				// slide back finishes.
				TranslateAnimation  leftAnim = new TranslateAnimation(
						0 , CommViewUtil.dip2px(_context, 300), 
						0, 0);
				
				LinearInterpolator linearInterpolator = new LinearInterpolator();
				leftAnim.setInterpolator(linearInterpolator);
				leftAnim.setDuration(500);
				leftAnim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						p.setMargins(0,0,0,0);
						_indexLeftLayout.setLayoutParams(p);
						_indexLeftLayout.clearAnimation();
						
						_indexRightLayout.removeAllViews();
					}
				});
				_indexLeftLayout.startAnimation(leftAnim);
				
				flag = false;
				
				// State is reset at once rather than when the animation ends, so a quick next tap
				// already sees the panel as closed.
				_rightLayoutShowFlag = false;
				_curRightShowBtnId = 0;
			}
		}else{
			TranslateAnimation  leftAnim = new TranslateAnimation(
					0 , -CommViewUtil.dip2px(_context, 300), 
					0, 0);
			LinearInterpolator linearInterpolator = new LinearInterpolator();
			leftAnim.setInterpolator(linearInterpolator);
			leftAnim.setDuration(500);
			leftAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					p.setMargins(-CommViewUtil.dip2px(_context, 300), 0, 0, 0);
					_indexLeftLayout.setLayoutParams(p);
					_indexLeftLayout.clearAnimation();
				}
			});
			_indexLeftLayout.startAnimation(leftAnim);
		}
		
		if(flag == true){
			_rightLayoutShowFlag = true;
			_curRightShowBtnId = btnid;
			
			// Opening switches the panel background from the transparent colour set in initView to
			// white.
			_indexRightLayout.setBackgroundColor(getResources().getColor(R.color.white));
		}
		
		SysApplication._downloadViewFlag = false;
		
		return flag;
	}
	
	/**
	 * Clears the highlight from all four toolbar buttons; each click handler calls this before
	 * rightLayoutJudge, so only a button that opens the panel is highlighted again.
	 */
	public void btnsBackgroundReset(){
		_addBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		_downloadBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		_collectBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		_settingBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
	}
	
	public void btnsBackgroundSet(View view){
		// API 12 and newer get imgbtn_bg, older versions imgbtn_bg_old.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1){
			view.setBackgroundResource(R.drawable.imgbtn_bg);
		}else{
			view.setBackgroundResource(R.drawable.imgbtn_bg_old);
		}
	}
	
	/**
	 * Fills the panel with the full paper list when rightLayoutJudge says to open. With no papers
	 * loaded it shows WarmListAdapter with the network-error string instead, and the search box
	 * then gets no listener.
	 */
	public void addBtnClick(){
		btnsBackgroundReset();
		
		if(rightLayoutJudge(_addBtn.getId())){
			btnsBackgroundSet(_addBtn);
			
			View addView = LayoutInflater.from(_context).inflate(R.layout.index_add,null);
			
			View titleLayout = addView.findViewById(R.id.index_add_title_layout);
			// The list height is the panel's measured height less the title's, set explicitly on
			// the list.
			int listViewHeight = _indexRightLayout.getMeasuredHeight() - titleLayout.getMeasuredHeight();
			ListView addListView = (ListView) addView.findViewById(R.id.index_add_list);
			LinearLayout.LayoutParams addListViewLayoutParams = new LinearLayout.LayoutParams(CommViewUtil.FillParent,listViewHeight);
			addListView.setLayoutParams(addListViewLayoutParams);
			
			if(_addList != null && _addList.size() > 0){
				_addlistAdapter = new AddListAdapter(_context,_addList);
				addListView.setAdapter(_addlistAdapter);
				// Tapping a row opens the reader with readpapertype 0 and the PaperInfo at that
				// position in whatever list the adapter currently holds, filtered or not.
				addListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						Intent intent = new Intent(_context,NewReadPaperAty.class);
						Bundle bundle = new Bundle();
						bundle.putInt("readpapertype", 0);
						bundle.putInt("webviewnum", 3);
						
						bundle.putSerializable("paperinfo", (PaperInfo) parent.getItemAtPosition(position));
						intent.putExtra("read_bundle", bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				
				EditText searchView = (EditText) addView.findViewById(R.id.index_add_search);
				// Returning false leaves long-press handling to the EditText's default behaviour.
				searchView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				searchView.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					// Every edit refilters from scratch with the whole text and re-sets the
					// adapter to apply it; clearing the text restores the full list.
					@Override
					public void afterTextChanged(Editable s) {
						
						String keyWord = searchView.getText().toString();
						List<PaperInfo> searchList = paperListSearch(keyWord);
						
						_addlistAdapter.setList(searchList);
						addListView.setAdapter(_addlistAdapter);
					}
				});
			}else{
				//网络没有正常获取数据,显示提示信息
				addListView.setAdapter(new WarmListAdapter(getResources().getString(R.string.neterror)));
			}
			
			_indexRightLayout.removeAllViews();
			_indexRightLayout.addView(addView);
		}
	}
	
	/**
	 * The download panel holds a container, _dlRelative, whose single child swaps between the
	 * download list and the add-download picker.
	 */
	public void downloadBtnClick(){
		btnsBackgroundReset();
		
		if(rightLayoutJudge(_downloadBtn.getId())){
			btnsBackgroundSet(_downloadBtn);
			View settingView = LayoutInflater.from(_context).inflate(R.layout.index_dl,null);
			
			_dlRelative = (RelativeLayout)settingView.findViewById(R.id.index_dl);
			_dlRelative.removeAllViews();
			_dlRelative.addView(downloadView());
			
			_indexRightLayout.removeAllViews();
			_indexRightLayout.addView(settingView);
		}
	}
	
	/**
	 * 下载主页
	 * @return
	 */
	public View downloadView(){
		
		// Marks the download list as on screen in SysApplication._downloadViewFlag, loads all
		// downloads newest first by intime, and starts an empty view-item table shared by the
		// adapter and the options dialog through keyMd5. If the query fails the previous
		// _downloadList is kept.
		SysApplication._downloadViewFlag = true;
		
		try {
			_downloadList = _paperDownloadDao.queryBuilder().orderBy("intime", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		View downloadView = LayoutInflater.from(_context).inflate(R.layout.index_download, null);
		View titleLayout = downloadView.findViewById(R.id.index_download_layout);
		int listViewHeight = _indexRightLayout.getMeasuredHeight() - titleLayout.getMeasuredHeight();
		ListView downloadListView = (ListView) downloadView.findViewById(R.id.index_download_list);
		LinearLayout.LayoutParams downloadListViewLayoutParams = new LinearLayout.LayoutParams(CommViewUtil.FillParent,listViewHeight);
		
		downloadListView.setLayoutParams(downloadListViewLayoutParams);
		
		SysApplication._downloadListViewItemHt = new Hashtable<String, DownloadListViewItem>();
		
		_downloadListAdapter = new DownloadListAdapter(_context,_downloadList);
		downloadListView.setAdapter(_downloadListAdapter);
		downloadListView.setOnItemClickListener(new downloadItemClickListener());
		downloadListView.setOnItemLongClickListener(new downloadItemLongClickListener());
		
		ImageView addView = (ImageView) downloadView.findViewById(R.id.index_download_add);
		// The add icon swaps the container to the picker built by downloadAddView.
		addView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_dlRelative.removeAllViews();
				_dlRelative.addView(downloadAddView());
			}
		});
		return downloadView;
	}
	
	//添加下载页面
	public View downloadAddView(){
		
		// The picker shows _selectList with one fresh all-false flag per entry and clears the
		// download view flag while it is on screen. The dl button calls startDownload for each
		// flagged selection, which skips papers already in the download table, then returns to the
		// list; back returns without starting anything.
		SysApplication._downloadViewFlag = false;
		
		View downloadAddView = LayoutInflater.from(_context).inflate(R.layout.index_download_add,null);
		
		View titleLayout = downloadAddView.findViewById(R.id.index_download_add_layout);
		int listViewHeight = _indexRightLayout.getMeasuredHeight() - titleLayout.getMeasuredHeight();
		ListView downloadAddListView = (ListView)downloadAddView.findViewById(R.id.index_download_add_list);
		LinearLayout.LayoutParams addListViewLayoutParams = new LinearLayout.LayoutParams(CommViewUtil.FillParent,listViewHeight);
		
		downloadAddListView.setLayoutParams(addListViewLayoutParams);
		
		setSelectPaperFlag();
		
		_downloadAddListAdapter = new DownloadAddListAdapter(_context, _selectList,_downloadAddItemsFlag);
		downloadAddListView.setAdapter(_downloadAddListAdapter);
		ImageView dlView = (ImageView) downloadAddView.findViewById(R.id.index_download_add_dl);
		dlView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				for(int i = 0 ; i < _selectList.size(); i++){
					if(_downloadAddItemsFlag[i]){
						startDownload(_selectList.get(i));
					}
				}
				
				_dlRelative.removeAllViews();
				_dlRelative.addView(downloadView());
			}
		});
		downloadAddListView.setOnItemClickListener(new downloadAddItemClickListener());
		
		ImageView backView = (ImageView) downloadAddView.findViewById(R.id.index_download_add_back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_dlRelative.removeAllViews();
				_dlRelative.addView(downloadView());
			}
		});
		
		return downloadAddView;
	}
	
	/**
	 * Loads favourites newest first; if the query fails the list stays empty. A tap opens the
	 * reader with readpapertype 2 and only the row index, and a long press asks through
	 * CommViewUtil.setDelDialog before deleting by id and reloading the list.
	 */
	public void collectBtnClick(){
		btnsBackgroundReset();
		
		if(rightLayoutJudge(_collectBtn.getId())){
			btnsBackgroundSet(_collectBtn);
			
			_collectList = new ArrayList<Collect>();
			Dao<Collect,Integer> collectDao = CollectDao.getDao();
			
			try {
				_collectList = collectDao.queryBuilder().orderBy("intime", false).query();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			_collectListAdapter = new CollectListAdapter(_context,_collectList);
			
			View collectView = LayoutInflater.from(_context).inflate(R.layout.index_collect,null);
			ListView collectListView = (ListView) collectView.findViewById(R.id.index_collect_list);
			collectListView.setAdapter(_collectListAdapter);
			collectListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					
					Intent intent = new Intent(_context,NewReadPaperAty.class);
					Bundle bundle = new Bundle();
					bundle.putInt("readpapertype", 2);
					bundle.putInt("webviewnum", 3);
					
					bundle.putInt("index", position);
					intent.putExtra("read_bundle", bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			collectListView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					final Collect collect = _collectList.get(position);
					CommViewUtil.setDelDialog(IndexAty.this,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								collectDao.deleteById(collect.getId());
								_collectList = collectDao.queryBuilder().orderBy("intime", false).query();
								_collectListAdapter.setList(_collectList);
								_collectListAdapter.notifyDataSetChanged();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					});
					return true;
				}
			});
			
			_indexRightLayout.removeAllViews();
			_indexRightLayout.addView(collectView);
		}
	}
	
	/**
	 * Re-reads the favourites only when the collect panel is the one open; onStart calls this, so
	 * the list is reloaded each time the activity starts again.
	 */
	public void collectListReload(){
		if(_rightLayoutShowFlag && _curRightShowBtnId == _collectBtn.getId()){
			Dao<Collect,Integer> collectDao = CollectDao.getDao();
			try {
				_collectList = collectDao.queryBuilder().orderBy("intime", false).query();
			} catch (Exception e) {
				e.printStackTrace();
			}
			_collectListAdapter.setList(_collectList);
			_collectListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Settings panel: _setLinear holds one settings page at a time, which the page builders below
	 * swap in and out.
	 */
	public void settingBtnClick(){
		btnsBackgroundReset();
		
		if(rightLayoutJudge(_settingBtn.getId())){
			btnsBackgroundSet(_settingBtn);
			
			View settingView = LayoutInflater.from(_context).inflate(R.layout.index_setting,null);
			
			_setLinear = (LinearLayout) settingView.findViewById(R.id.index_set);
			_setLinear.removeAllViews();
			_setLinear.addView(settingIndex());
			
			_indexRightLayout.removeAllViews();
			_indexRightLayout.addView(settingView);
		}
	}
	
	/**
	 * 设置主页面
	 * @return
	 */
	public View settingIndex(){
		
		// Builds the main settings page: the account, weibo binding, rating, feedback and about
		// rows each replace the page, the location switch is stored at once, and the cache row
		// shows and clears old images.
		View settingIndexView = LayoutInflater.from(_context).inflate(R.layout.index_setting_index, null);
		//我的账户
		RelativeLayout wdzhLayout = (RelativeLayout) settingIndexView.findViewById(R.id.setting_wdzh);
		//微博绑定
		RelativeLayout wbbdLayout = (RelativeLayout) settingIndexView.findViewById(R.id.setting_wbbd);
		//评分
		RelativeLayout pfLayout = (RelativeLayout) settingIndexView.findViewById(R.id.setting_pf);
		//意见反馈
		RelativeLayout yjfkLayout = (RelativeLayout) settingIndexView.findViewById(R.id.setting_yjfk);
		//清除缓存
		RelativeLayout qchcLayout = (RelativeLayout) settingIndexView.findViewById(R.id.setting_qchc);
		//关于我们
		RelativeLayout gywmLayout = (RelativeLayout) settingIndexView.findViewById(R.id.setting_gywm);
		/**
		 * 绑定点击事件
		 */
		wdzhLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page swap is posted to the handler, so it runs after the current click has
				// returned.
				handler.post(new Runnable() {
					@Override
					public void run() {
						_setLinear.removeAllViews();
						_setLinear.addView(settingWdzh());
					}
				});
			}
		});
		wbbdLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						_setLinear.removeAllViews();
						_setLinear.addView(settingWbbd());
					}
				});
			}
		});
		//定位服务
		final ImageView dwfwChooseView = (ImageView) settingIndexView.findViewById(R.id.setting_dwfw_choose);
		
		// Location is on unless the stored flag is exactly "false"; a missing setting counts as
		// on.
		if("false".equals(CommUtil.getStrVal(SysApplication._userSettingHt.get("positionserviceflag")))){
			dwfwChooseView.setImageResource(R.drawable.l2_but_setting_off);
		}else{
			dwfwChooseView.setImageResource(R.drawable.l2_but_setting_on);
		}
		
		dwfwChooseView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Flips the in-memory flag and the icon, then replaces the stored row: all
				// positionserviceflag rows are deleted before createOrUpdate writes the new one.
				// The value is read on the next run of WeatherInfoRunnable.
				UserSetting userSetting = new UserSetting();
				userSetting.setKey("positionserviceflag");
				
				if("false".equals(CommUtil.getStrVal(SysApplication._userSettingHt.get("positionserviceflag")))){
					dwfwChooseView.setImageResource(R.drawable.l2_but_setting_on);
					userSetting.setValue("true");
					
					SysApplication._userSettingHt.put("positionserviceflag", "true");
				}else{
					dwfwChooseView.setImageResource(R.drawable.l2_but_setting_off);
					userSetting.setValue("false");
					
					SysApplication._userSettingHt.put("positionserviceflag", "false");
				}
				
				try {
					DeleteBuilder<UserSetting,Integer> deleteBuilder = _userSettingDao.deleteBuilder();
					deleteBuilder.where().eq(UserSetting.KEY, "positionserviceflag");
					deleteBuilder.delete();
					_userSettingDao.createOrUpdate(userSetting);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		pfLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						_setLinear.removeAllViews();
						_setLinear.addView(settingPf());
					}
				});
			}
		});
		yjfkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						_setLinear.removeAllViews();
						_setLinear.addView(settingYjfk());
					}
				});
			}
		});
		
		final TextView qchcText = (TextView) settingIndexView.findViewById(R.id.setting_qchc_text);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Counts, on its own thread, the bytes of readable files in the image directory
				// last modified before today's start; Calendar.set with five fields leaves seconds
				// and milliseconds at their current values. The label is written on the main
				// thread, and not at all when the directory is missing.
				_hcsize = 0L;
				Calendar ca = Calendar.getInstance();
				ca.set(ca.get(Calendar.YEAR),ca.get(Calendar.MONTH),ca.get(Calendar.DAY_OF_MONTH),0,0);
				final long tmpLong = ca.getTimeInMillis();
				File imgFile = new File(FileUtil.sdCardPathImgStr);
				
				if(imgFile.isDirectory()){
					for(File tmpFile : imgFile.listFiles()){
						if(tmpFile.canRead() && tmpFile.lastModified() < tmpLong){
							_hcsize += tmpFile.length();
						}
					}
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Below 1024 bytes shows 0K, below 1 MB whole kilobytes, otherwise
							// whole megabytes; e.g. 5000 bytes shows 4K, and 3,500,000 bytes gives
							// 3417 K, shown as 3M.
							if(_hcsize >= 1024 && _hcsize < 1024 * 1024){
								qchcText.setText(_hcsize / 1024 + "K");
							}else if(_hcsize >= 1024 * 1024){
								qchcText.setText(_hcsize / 1024 / 1024 + "M");
							}else{
								qchcText.setText("0K");
							}
						}
					});
				}
			}
		}).start();
		
		qchcLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing runs only when the last count was above zero, and deletes the same set
				// the count covered, readable files older than today's start, on the main thread;
				// it then clears the web view cache too.
				if(_hcsize > 0){
					
					Calendar ca = Calendar.getInstance();
					ca.set(ca.get(Calendar.YEAR),ca.get(Calendar.MONTH),ca.get(Calendar.DAY_OF_MONTH),0,0);
					
					File imgFile = new File(FileUtil.sdCardPathImgStr);
					final long tmpLong = ca.getTimeInMillis();
					
					if(imgFile.isDirectory()){
						
						showLoadingDialog(getResources().getString(R.string.loadingdialog_str3));
						
						for(File tmpFile : imgFile.listFiles()){
							if(tmpFile.canRead() && tmpFile.lastModified() < tmpLong){
								tmpFile.delete();
							}
						}
						
						qchcText.setText("0K");
						dismissLoadingDialog();
						
						//清楚webviewcache
						CommViewUtil.clearWebViewCache(_context);
						
						Toast.makeText(_context, "清除成功", Toast.LENGTH_SHORT).show();
						
					}
				}
			}
		});
		
		gywmLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_setLinear.removeAllViews();
				_setLinear.addView(settingGywm());
			}
		});
		
		return settingIndexView;
	}
	
	/**
	 * 设置我的账户
	 * @return
	 */
	public View settingWdzh(){
		// Shows the account page for the stored username. The in-memory username is set to empty
		// first so it stays empty when no row exists, and hm, first the query filter, also carries
		// the row id that logout deletes by.
		String username = "";
		final HashMap<String,Object> hm = new HashMap<String,Object>();
		
		try {
			hm.put("key", "username");
			SysApplication._userSettingHt.put("username", username);
			List<UserSetting> list = _userSettingDao.queryForFieldValues(hm);
			if(list != null && list.size() > 0){
				username = list.get(0).getValue();
				SysApplication._userSettingHt.put("username", username);
				hm.put("username", username);
				hm.put("id", list.get(0).getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		View settingWdzhView = LayoutInflater.from(_context).inflate(R.layout.index_setting_wdzh, null);
		ImageView backView = (ImageView) settingWdzhView.findViewById(R.id.setting_wdzh_back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						_setLinear.removeAllViews();
						_setLinear.addView(settingIndex());
					}
				});
			}
		});
		/**
		 * 登陆注册
		 */
		final RelativeLayout layout1 = (RelativeLayout) settingWdzhView.findViewById(R.id.setting_wdzh_layout1);
		/**
		 * 已经登陆
		 */
		final RelativeLayout layout2 = (RelativeLayout) settingWdzhView.findViewById(R.id.setting_wdzh_layout2);
		
		// Logged in: the welcome line and the logout button; logout deletes the username row and
		// rebuilds this page, which then shows the login form.
		if(!"".equals(username)){
			layout1.setVisibility(RelativeLayout.GONE);
			layout2.setVisibility(RelativeLayout.VISIBLE);
			
			TextView usernameView = (TextView) settingWdzhView.findViewById(R.id.setting_wdzh_loginusername);
			usernameView.setText("欢迎:" + username);
			
			Button zxBtn = (Button) settingWdzhView.findViewById(R.id.setting_wdzh_loginzx);
			
			//注销
			zxBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(IndexAty.this);
					builder.setMessage("确认注销？");
					builder.setTitle("提示");
					
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								_userSettingDao.deleteById((Integer)hm.get("id"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							_setLinear.removeAllViews();
							_setLinear.addView(settingWdzh());
						}
					});
					
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.create().show();
				}
			});
		}else{
			layout1.setVisibility(RelativeLayout.VISIBLE);
			layout2.setVisibility(RelativeLayout.GONE);
			//新表单是登录的样子，状态随之回到登录
			_dlflag = true;
			final EditText zhEditText = (EditText) settingWdzhView.findViewById(R.id.setting_wdzh_zhedit);
			final EditText mmEditText = (EditText) settingWdzhView.findViewById(R.id.setting_wdzh_mmedit);
			final EditText qrmmEditText = (EditText) settingWdzhView.findViewById(R.id.setting_wdzh_qrmmedit);
			final Button dlBtn = (Button) settingWdzhView.findViewById(R.id.setting_wdzh_dlbtn);
			final Button zcBtn = (Button) settingWdzhView.findViewById(R.id.setting_wdzh_zcbtn);
			
			// In login mode the button posts the trimmed username and password through the shared
			// loginHm map and accepts only the exact response "true", storing the username and
			// rebuilding the page; in register mode it only switches back to login mode and clears
			// the fields.
			dlBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(_dlflag){
						String zhStr = CommUtil.getStrVal(zhEditText.getText().toString()).trim();
						String mmStr = CommUtil.getStrVal(mmEditText.getText().toString()).trim();
						
						JsonUrlParams.loginHm.put("username", zhStr);
						JsonUrlParams.loginHm.put("password", mmStr);
						
						String jsonStr = NetUtil.getHtmlHttpPost(JsonUrlParams.urlPrefix, JsonUrlParams.loginHm);
						
						if("true".equals(jsonStr)){
							try {
								UserSetting userSetting = new UserSetting();
								userSetting.setKey("username");
								userSetting.setValue(zhStr);
								_userSettingDao.createIfNotExists(userSetting);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							_setLinear.removeAllViews();
							_setLinear.addView(settingWdzh());
						}else{
							Toast.makeText(_context, "登录失败", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						// _dlflag is false in this branch, so this sets it to true.
						_dlflag = (!_dlflag) ? true : false;
						zhEditText.setText("");
						mmEditText.setText("");
						qrmmEditText.setText("");
						qrmmEditText.setVisibility(EditText.GONE);
						dlBtn.setBackgroundResource(R.drawable.l3_but_setting_myaccount_blue);
						zcBtn.setBackgroundResource(R.drawable.l3_but_setting_myaccount_gray);
					}
				}
			});
			
			// Mirror of the login button: in login mode it switches to register mode and shows the
			// confirm field; in register mode it needs a non-empty password equal to its
			// confirmation, posts through registerHm and accepts "true" or "success".
			zcBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!_dlflag){
						String zhStr = CommUtil.getStrVal(zhEditText.getText().toString()).trim();
						String mmStr = CommUtil.getStrVal(mmEditText.getText().toString()).trim();
						String qrmmStr = CommUtil.getStrVal(qrmmEditText.getText().toString()).trim();
						
						
						if(mmStr != null && !"".equals(mmStr) && mmStr.equals(qrmmStr)){
							JsonUrlParams.registerHm.put("username", zhStr);
							JsonUrlParams.registerHm.put("password", mmStr);
							
							String jsonStr = NetUtil.getHtmlHttpPost(JsonUrlParams.urlPrefix, JsonUrlParams.registerHm);
						
							if("true".equals(jsonStr) || "success".equals(jsonStr)){
								try {
									UserSetting userSetting = new UserSetting();
									userSetting.setKey("username");
									userSetting.setValue(zhStr);
									_userSettingDao.createIfNotExists(userSetting);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								_setLinear.removeAllViews();
								_setLinear.addView(settingWdzh());
							}else{
								Toast.makeText(_context, "注册失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(_context, "密码不一致", Toast.LENGTH_SHORT).show();
							mmEditText.setText("");
							qrmmEditText.setText("");
						}
					}else{
						_dlflag = (!_dlflag);
						zhEditText.setText("");
						mmEditText.setText("");
						qrmmEditText.setText("");
						qrmmEditText.setVisibility(EditText.VISIBLE);
						dlBtn.setBackgroundResource(R.drawable.l3_but_setting_myaccount_gray);
						zcBtn.setBackgroundResource(R.drawable.l3_but_setting_myaccount_blue);
					}
				}
			});
		}
		return settingWdzhView;
	}
	
	/**
	 * 设置微博绑定
	 * @return
	 */
	public View settingWbbd(){
		// Shows one switch per weibo platform, lit when its stored authorization is valid, with
		// this activity as the action listener for all three. Tapping a lit switch removes the
		// account and turns it off at once; tapping an unlit one starts authorization, and
		// onComplete lights it later.
		View settingWbbdView = LayoutInflater.from(_context).inflate(R.layout.index_setting_wbbd, null);
		
		ImageView backView = (ImageView) settingWbbdView.findViewById(R.id.setting_wbbd_back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						_setLinear.removeAllViews();
						_setLinear.addView(settingIndex());
					}
				});
			}
		});
		//新浪微博
		_sinaSettingView  = (ImageView) settingWbbdView.findViewById(R.id.setting_wbbd_sina);
		
		final AbstractWeibo sianWeibo = AbstractWeibo.getWeibo(_context, "SinaWeibo");
		sianWeibo.setWeiboActionListener(this);
		
		if(sianWeibo.isValid()){
			_sinaSettingView.setImageResource(R.drawable.l2_but_setting_on);
		}
		
		_sinaSettingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(sianWeibo.isValid()){
					sianWeibo.removeAccount();
					
					_sinaSettingView.setImageResource(R.drawable.l2_but_setting_off);
				}else{
					sianWeibo.authorize();
				}
			}
		});
		
		//腾讯微博
		_tencentSettingView  = (ImageView) settingWbbdView.findViewById(R.id.setting_wbbd_tencent);
		
		final AbstractWeibo tencentWeibo = AbstractWeibo.getWeibo(_context, "TencentWeibo");
		tencentWeibo.setWeiboActionListener(this);
		
		if(tencentWeibo.isValid()){
			_tencentSettingView.setImageResource(R.drawable.l2_but_setting_on);
		}
		
		_tencentSettingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(tencentWeibo.isValid()){
					tencentWeibo.removeAccount();
					
					_tencentSettingView.setImageResource(R.drawable.l2_but_setting_off);
				}else{
					tencentWeibo.authorize();
				}
			}
		});
		
		//网易微博
		_neteaseSettingView  = (ImageView) settingWbbdView.findViewById(R.id.setting_wbbd_netease);
		
		final AbstractWeibo neteaseWeibo = AbstractWeibo.getWeibo(_context, "NetEaseMicroBlog");
		neteaseWeibo.setWeiboActionListener(this);
		
		if(neteaseWeibo.isValid()){
			_neteaseSettingView.setImageResource(R.drawable.l2_but_setting_on);
		}
		
		_neteaseSettingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(neteaseWeibo.isValid()){
					neteaseWeibo.removeAccount();
					
					_neteaseSettingView.setImageResource(R.drawable.l2_but_setting_off);
				}else{
					neteaseWeibo.authorize();
				}
			}
		});
		
		return settingWbbdView;
	}
	
	/**
	 * 评分
	 * @return
	 */
	public View settingPf(){
		// The submit button only shows a toast; nothing is stored or sent.
		View settingPfView = LayoutInflater.from(_context).inflate(R.layout.index_setting_pf, null);
		
		ImageView backView = (ImageView) settingPfView.findViewById(R.id.setting_pf_back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						_setLinear.removeAllViews();
						_setLinear.addView(settingIndex());
					}
				});
			}
		});
		
		Button submitBtn = (Button) settingPfView.findViewById(R.id.setting_pf_tjbtn);
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Toast.makeText(_context, "谢谢您的评价", Toast.LENGTH_SHORT).show();
				
			}
		});
		
		return settingPfView;
	}
	
	/**
	 * 意见反馈
	 * @return
	 */
	public View settingYjfk(){
		// Feedback page: non-blank text is posted through the shared opinionHm with the in-memory
		// username, which may be empty. An empty server response counts as a network failure and
		// keeps the page; any other response returns to the main settings page.
		View settingYjfkView = LayoutInflater.from(_context).inflate(R.layout.index_setting_yjfk, null);
		ImageView backView = (ImageView) settingYjfkView.findViewById(R.id.setting_yjfk_back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						_setLinear.removeAllViews();
						_setLinear.addView(settingIndex());
					}
				});
			}
		});
		final EditText editText = (EditText) settingYjfkView.findViewById(R.id.setting_yjfk_text);
		Button submitBtn = (Button) settingYjfkView.findViewById(R.id.setting_yjfk_tjbtn);
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String textStr = editText.getText().toString();
				if(!"".equals(CommUtil.getStrVal(textStr).trim())){
					JsonUrlParams.opinionHm.put("content", textStr);
					JsonUrlParams.opinionHm.put("opiniontor",CommUtil.getStrVal(SysApplication._userSettingHt.get("username")));
					
					if("".equals(NetUtil.getHtmlHttpPost(JsonUrlParams.urlPrefix, JsonUrlParams.opinionHm))){
						CommViewUtil.netFalseToast(_context);
						return;
					}
					Toast.makeText(_context, "提交成功", Toast.LENGTH_SHORT).show();
					_setLinear.removeAllViews();
					_setLinear.addView(settingIndex());
				}else{
					Toast.makeText(_context, "请输入意见", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return settingYjfkView;
	}
	
	/**
	 * 关于我们
	 * @return
	 */
	public View settingGywm(){
		// About page with an update check on a new thread: a version flag of "false" means a newer
		// build, which is downloaded into the APK folder under the MD5 name of its URL. The file
		// is kept only if isSignedLikeThisApp accepts it, and then an install prompt is posted.
		View settingGywmView = LayoutInflater.from(_context).inflate(R.layout.index_setting_gywm, null);
		ImageView backView = (ImageView) settingGywmView.findViewById(R.id.setting_gywm_back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						_setLinear.removeAllViews();
						_setLinear.addView(settingIndex());
					}
				});
			}
		});
		
		ImageButton jcgxView = (ImageButton) settingGywmView.findViewById(R.id.setting_gywm_check);
		jcgxView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDialog(getResources().getString(R.string.loadingdialog_str2));
				new Thread(new Runnable() {
					@Override
					public void run() {
						VersionInfo versionInfo = JsonUtil.getVersionInfoJsonData(JsonUrlParams.versioninfoHm,JsonUrlParams.JSON_GET);
						
						if(versionInfo != null){
							//当为false时通知更新
							if("false".equals(CommUtil.getStrVal(versionInfo.getFlag()))){
								String url = versionInfo.getUrl();
								
								String nameMd5 = FileUtil.fileNameMd5(url);
								FileUtil.downloadFile2SD(url, FileUtil.sdCardPathApkStr + nameMd5,FileUtil.WRITE_NOREPLACE);
								
								final File updateFile = new File(FileUtil.sdCardPathApkStr + nameMd5);
								// Only a file that exists and passes the signature check reaches
								// the prompt; a failed or mismatched download ends with just the
								// loading dialog closed.
								if(updateFile.exists() && !isSignedLikeThisApp(updateFile)){
									updateFile.delete();
								}
								if(updateFile.exists()){
									handler.post(new Runnable() {
										@Override
										public void run() {
											dismissLoadingDialog();
											AlertDialog.Builder builder = new AlertDialog.Builder(IndexAty.this);
											builder.setMessage("发现新版本，建议立即更新使用。");
											builder.setTitle("版本升级");
											builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													
													dialog.dismiss();
													
													startActivity(CommViewUtil.installAPK(updateFile));
												}
											});
											builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											
											builder.create().show();
										}
									});
								}
							}else{
								handler.post(new Runnable() {
									@Override
									public void run() {
										dismissLoadingDialog();
										Toast.makeText(_context, "已是最新版本", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						// Reached on every path, including a null version result, so the loading
						// dialog is closed even when no callback was posted.
						dismissLoadingDialog();
					}
				}).start();
			}
		});
		
		return settingGywmView;
	}
	
	/**
	 * True only when the archive parses, carries at least one signature, declares this app's
	 * package name, and has a signature set equal to the installed app's; comparing sets ignores
	 * order. Any exception yields false.
	 */
	private boolean isSignedLikeThisApp(File apkFile){
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo selfInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| selfInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(selfInfo.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 下载操作对话框
	 */
	public void getDownloadOptDialog(List<Hashtable<String,String>> list,int position){
		// Shows the options popup for one download. The chosen entry is matched against the status
		// read from _downloadFlagHt at click time: the downloadstatus2 entry with status 1 or 2
		// stops it, the downloadstatus1 entry with status 3 restarts it, and delete works from any
		// status.
		final PaperDownload paperDownload = _downloadList.get(position);
		final String keyMd5 = MD5.getMd5((paperDownload.getTitle()+paperDownload.getStampkey()+paperDownload.getJournals()).getBytes());
		
		_downloadOptDialog = new Dialog(this,R.style.sys_dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.downloadopt_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.downloadopt_layout);
		
		ImageView closeView = (ImageView) v.findViewById(R.id.downloadopt_close);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_downloadOptDialog.dismiss();
				_downloadOptDialog = null;
			}
		});
		
		ListView listView = (ListView) v.findViewById(R.id.downloadopt_list);
		DownloadOptListAdapter adapter = new DownloadOptListAdapter(list);
		listView.setAdapter(adapter);
		
		_downloadOptDialog.setContentView(layout, new LinearLayout.LayoutParams(CommViewUtil.FillParent, CommViewUtil.FillParent));
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The row's tag is read as a string and compared with the resource ids stored as
				// "type" by the long-click menu.
				String type = CommUtil.getStrVal(v.getTag());
				_downloadOptDialog.dismiss();
				
				DownloadListViewItem viewObj = SysApplication._downloadListViewItemHt.get(keyMd5);
				
				int status = CommUtil.getIntVal(SysApplication._downloadFlagHt.get(keyMd5),-1);
				
				// Stopping: the row's label changes at once, then a thread sets the keyMd5 entry
				// in _downloadingFlagHt to false and removes it, records status 3 in
				// _downloadFlagHt and writes status 3 to the row.
				if(status == PaperDownload.DOWNLOADSTATUS1 || status == PaperDownload.DOWNLOADSTATUS2){
					if(CommUtil.getStrVal(R.string.downloadstatus2).equals(type)){
						if(viewObj != null){
							viewObj.getStatusTextView().setText(getResources().getString(R.string.downloadstatus4));
						}
						
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
			
									UpdateBuilder<PaperDownload,Integer> pdUpdateBuilder = _paperDownloadDao.updateBuilder();
									SysApplication._downloadingFlagHt.put(keyMd5, false);
									SysApplication._downloadingFlagHt.remove(keyMd5);
									SysApplication._downloadFlagHt.put(keyMd5, PaperDownload.DOWNLOADSTATUS3);
									
									pdUpdateBuilder.updateColumnValue(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS3);
									pdUpdateBuilder.where().idEq((paperDownload.getId()));
									pdUpdateBuilder.update();
			
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						
					}
				}else if(status == PaperDownload.DOWNLOADSTATUS3){
					if(CommUtil.getStrVal(R.string.downloadstatus1).equals(type)){
						if(viewObj != null){
							viewObj.getStatusTextView().setText(getResources().getString(R.string.downloadstatus3));
						}
						
						// Restarting: status 1 is written to the row first, then the download
						// runnable starts with no SelectPaper, only the stored row.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									UpdateBuilder<PaperDownload,Integer> pdUpdateBuilder = _paperDownloadDao.updateBuilder();
									
									pdUpdateBuilder.updateColumnValue(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS1);
									pdUpdateBuilder.where().idEq((paperDownload.getId()));
									pdUpdateBuilder.update();
									
									CommThreadUtil.startDownloadRunnable(keyMd5,null,paperDownload);
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						
					}
				}
				
				// Delete clears the status and progress entries for the key, removes the row,
				// reloads the list and resets the view-item table before notifying the adapter;
				// the view flag is off during this and on again after. Files are removed on a
				// separate thread by DelDownloadPaperRunnable.
				if(CommUtil.getStrVal(R.string.delete).equals(type)){
					try {
						SysApplication._downloadViewFlag = false;
						SysApplication._downloadFlagHt.remove(keyMd5);
						SysApplication._downloadProgressHt.remove(keyMd5);
						
						_paperDownloadDao.deleteById(paperDownload.getId());
						
						_downloadList = _paperDownloadDao.queryBuilder().orderBy("intime", false).query();
						_downloadListAdapter.setList(_downloadList);
						SysApplication._downloadListViewItemHt = new Hashtable<String, DownloadListViewItem>();
						_downloadListAdapter.notifyDataSetChanged();
						SysApplication._downloadViewFlag = true;
						
						new Thread(new DelDownloadPaperRunnable(paperDownload)).start();
						
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		_downloadOptDialog.show();
	}
	
	/**
	 * Cancelled and failed authorizations leave the switches as they are.
	 */
	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
	}

	/**
	 * The icon change is posted to the main thread; the weibo name picks which of the three
	 * switches to light.
	 */
	@Override
	public void onComplete(AbstractWeibo weibo, int action,
			HashMap<String, Object> res) {
		
		final String weiboName = weibo.getName();
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				if("SinaWeibo".equals(weiboName)){
					_sinaSettingView.setImageResource(R.drawable.l2_but_setting_on);
				}else if("TencentWeibo".equals(weiboName)){
					_tencentSettingView.setImageResource(R.drawable.l2_but_setting_on);
				}else if("NetEaseMicroBlog".equals(weiboName)){
					_neteaseSettingView.setImageResource(R.drawable.l2_but_setting_on);
				}
			}
		});
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
	}

	/**
	 * First startup job: fetches recommendations and stores them as type 0 selections, fetches the
	 * full list and reconciles the selection table with it, then loads the selections. On the main
	 * thread it builds the gallery, or shows the network toast when nothing is selected, then
	 * closes the loading dialog and sets _loadingEnd.
	 */
	class PaperListRunnable implements Runnable{
		@Override
		public void run() {
			_recommendList = JsonUtil.getPaperListJsonData(JsonUrlParams.recommendListHm, JsonUrlParams.JSON_GET, true);
			recommendInDb();
			
			_paperList = JsonUtil.getPaperListJsonData(JsonUrlParams.paperListHm,JsonUrlParams.JSON_GET,true);
			
			paperListOpt(_paperList.getList());
			
			// Selections are read only after recommendInDb and paperListOpt have written them, so
			// the gallery shows the reconciled set.
			getSelectPaper();
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(_selectList != null && _selectList.size() > 0){
						//再次更新
						updateGalleryView();
					}else{
						//toast 提示网络错误
						CommViewUtil.netFalseToast(_context);
					}
					
					dismissLoadingDialog();
					
					_loadingEnd = true;
				}
			});
		}
	}
	
	class WeatherInfoRunnable implements Runnable{
		@Override
		public void run() {
			// With location allowed, the client is started and asked for one fix, and LocationLis
			// fetches the weather when it arrives; otherwise coordinates left in weatherHm by an
			// earlier fix are removed and the weather is fetched at once on this pool thread.
			if(!"false".equals(CommUtil.getStrVal(SysApplication._userSettingHt.get("positionserviceflag")))){
				_locationClient.start();
				_locationClient.registerLocationListener(new LocationLis());
				_locationClient.setLocOption(CommViewUtil.getLocationOption());
				_locationClient.requestLocation();
			}else{
				//定位服务已关，不带上次定位的经纬度
				JsonUrlParams.weatherHm.remove("longitude");
				JsonUrlParams.weatherHm.remove("latitude");
				setWeatherInfo();
			}
		}
	}
	
	/**
	 *	开始定位程序 
	 */
	class LocationLis implements BDLocationListener{

		/**
		 * Stores the fix in weatherHm when present; a null fix still triggers the fetch, which
		 * then uses whatever coordinates weatherHm already holds. The fetch runs on a new thread,
		 * and the client stops after this first result.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location != null){
				JsonUrlParams.weatherHm.put("longitude", String.valueOf(location.getLongitude()));
				JsonUrlParams.weatherHm.put("latitude", String.valueOf(location.getLatitude()));
			}
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					setWeatherInfo();
				}
			}).start();
			
			_locationClient.stop();
		}
	
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Runs on every start, including the first after onCreate: reloads an open favourites panel
	 * and queues the day-change check.
	 */
	@Override
	public void onStart() {
		collectListReload();
		
		//跨天自动刷新
		executorService.execute(new AutoRefreshRunnable());
		
		super.onStart();
	}
	
	/**
	 * finishOpt runs here as well, then the pool stops taking new work.
	 */
	@Override
	public void onDestroy() {
		SysLog.v("onDestroy");
		finishOpt();
		executorService.shutdown();
		super.onDestroy();
	}
	
	/**
	 * Relayouts only after the first paper load has finished; before that _selectList may still be
	 * null.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		_orientation = this.getResources().getConfiguration().orientation;
		super.onConfigurationChanged(newConfig);
		
		if(_loadingEnd){
			initParams();
			updateView();
		}
	}

	/**
	 * Dispatches by view id: the logo opens WebSiteAty in a new task, refresh reloads everything,
	 * and the four toolbar buttons open or close their panels.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.index_logo:
			Intent intent = new Intent(_context,WebSiteAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.index_refresh:
			refreshBtnClick();
			break;
		case R.id.index_add:
			addBtnClick();
			break;
		case R.id.index_download:
			downloadBtnClick();
			break;
		case R.id.index_collect:
			collectBtnClick();
			break;
		case R.id.index_setting:
			settingBtnClick();
			break;
		}
		
	}
	
	/**
	 * Clears the web view cache on a pool thread, as submitted by finishOpt.
	 */
	class ClearWebViewCacheRunnable implements Runnable{
		
		@Override
		public void run() {
			CommViewUtil.clearWebViewCache(_context);
		}
		
	}
	
	/**
	 * Refreshes when the stored lastmodifytime is earlier than the start of today; e.g. a value
	 * from yesterday evening triggers refreshBtnClick on the main thread, one from this morning
	 * does not. Nothing happens when no refresh has ever been recorded.
	 */
	class AutoRefreshRunnable implements Runnable{
		@Override
		public void run() {
			String lastModifyTime = CommUtil.getStrVal(SysApplication._userSettingHt.get("lastmodifytime"));
			if (!"".equals(lastModifyTime)) {
				Calendar ca = Calendar.getInstance();
				ca.set(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),ca.get(Calendar.DAY_OF_MONTH), 0, 0);
				final long tmpLong = ca.getTimeInMillis();
				if (Long.parseLong(lastModifyTime) < tmpLong) {
					//界面刷新须在主线程执行
					handler.post(new Runnable() {
						@Override
						public void run() {
							refreshBtnClick();
						}
					});
				}
			}
		}	
	}
	
	/**
	 * Posts the ad layout first, then fetches the ad list and its image on the pool thread; on the
	 * main thread the image is shown if it downloaded, and the two web views load the text and
	 * small-image ad URLs.
	 */
	class AdvertisementlistRunnable implements Runnable{
		@Override
		public void run() {
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateAdView();
				}
			});
			
			_adlist = JsonUtil.getAdvertisementlistJsonData(JsonUrlParams.adHm, JsonUrlParams.JSON_GET);
			if(_adlist != null){
				
				final Bitmap iconbm = FileUtil.downloadImgForBitmap(_adlist.getErweima());
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(iconbm != null){
							ImageView _erwmView = (ImageView) findViewById(R.id.index_erweima);
							_erwmView.setImageBitmap(iconbm);
						}
						
						_ad1View.loadUrl(_adlist.getTexthtml());
						_ad2View.loadUrl(_adlist.getSmallimgad());
					}
				});
			}
		}
	}
}
