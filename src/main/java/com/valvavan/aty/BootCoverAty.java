/*
 * Shows a splash screen that flips through saved boot covers and then opens IndexAty. initParams
 * reads the covers from the BootCover table and starts BootCoverRunnable, which fetches the
 * current list, replaces the table and downloads the images so they appear on the next launch.
 * initView builds one page per saved cover, or a single built-in picture when there are none. The
 * button, a left fling and a five-second timer thread all leave through the synchronized
 * startIndexAty, guarded by jumpFlag.
 */
package com.valvavan.aty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valvavan.bean.BootCoverDetail;
import com.valvavan.db.BootCoverDao;
import com.valvavan.db.bean.BootCover;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.json.JsonUrlParams;
import com.valvavan.json.JsonUtil;
import com.valvavan.util.CommViewUtil;
import com.valvavan.util.File.FileUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class BootCoverAty extends Activity implements GestureDetector.OnGestureListener {

	private Dao<BootCover, Integer> _dao;
	private List<BootCover> _bootcoverList;

	private ViewFlipper _viewFlipper;
	private Button _button;

	Context _context;
	private GestureDetector _detector;

	/**
	 * Set once the jump to IndexAty has started or the activity is destroyed. It is read and
	 * written only inside synchronized methods of this activity.
	 */
	private boolean jumpFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommViewUtil.initWindows(this);
		setContentView(R.layout.bootcover);

		_context = getBaseContext();

		// 初始化参数
		initParams();

		// 初始化界面
		initView();
	}

	public void initParams() {
		_dao = BootCoverDao.getDao();
		try {
			// On SQLException the list stays null, and initView falls back to the default picture.
			_bootcoverList = _dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// 更新封面，下次启动时显示
		new Thread(new BootCoverRunnable()).start();
	}

	public void initView() {
		// onTouchEvent passes touches to this detector, which calls the OnGestureListener methods
		// below, such as onFling.
		_detector = new GestureDetector(this);
		_viewFlipper = (ViewFlipper) findViewById(R.id.bootcover_viewflipper);
		_button = (Button) findViewById(R.id.bootcover_btn);
		_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(_context,
				R.anim.up_in));
		_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(_context,
				R.anim.up_out));
		_viewFlipper.setAutoStart(true);
		// Each cover stays 5000 ms before the up_in and up_out animations bring in the next.
		_viewFlipper.setFlipInterval(5000);
		_viewFlipper.startFlipping();
		// 有已保存的封面时显示它们，否则显示默认图片
		if (_bootcoverList != null && _bootcoverList.size() > 0) {
			int count = _bootcoverList.size();
			View[] view = new View[count];
			ImageView[] imageView = new ImageView[count];
			TextView[] textView = new TextView[count];
			for (int index = 0; index < count; index++) {
				view[index] = LayoutInflater.from(_context).inflate(
						R.layout.bootcover_item, null);
				imageView[index] = (ImageView) view[index]
						.findViewById(R.id.boocover_item_img);
				String imgUrlStr = _bootcoverList.get(index).getImg();
				String imgNameMd5 = FileUtil.fileNameMd5(imgUrlStr);
				// The file name is the MD5 of the image URL, the same path BootCoverRunnable
				// writes to, so both refer to one file per URL. This call runs on the UI thread.
				FileUtil.downloadFile2SD(imgUrlStr,
						FileUtil.sdCardPathImgStr + imgNameMd5,
						FileUtil.WRITE_NOREPLACE);
				// decodeFile returns null when the file is missing or cannot be decoded, which
				// leaves the ImageView empty.
				Bitmap bitmap = BitmapFactory
						.decodeFile(FileUtil.sdCardPathImgStr + imgNameMd5);
				imageView[index].setImageBitmap(bitmap);
				textView[index] = (TextView) view[index]
						.findViewById(R.id.boocover_item_text);
				textView[index].setText(_bootcoverList.get(index).getTitle());
				// Titles are set but hidden, so only the images show.
				textView[index].setVisibility(View.GONE);
				_viewFlipper.addView(view[index]);
			}
		} else {
			View defaultView = LayoutInflater.from(_context).inflate(
					R.layout.bootcover_item, null);
			ImageView defaultImage = (ImageView) defaultView
					.findViewById(R.id.boocover_item_img);
			TextView defaultTitle = (TextView) defaultView
					.findViewById(R.id.boocover_item_text);
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.open_2);
			defaultImage.setImageBitmap(bitmap);
			defaultTitle.setText(R.string.app_name);
			defaultTitle.setVisibility(View.GONE);
			_viewFlipper.addView(defaultView);
		}
		_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIndexAty();
			}
		});

		// 5秒后跳转到首页
		new Thread(new Runnable() {

			@Override
			public void run() {

				// It waits on the anonymous Runnable's own monitor, which nothing notifies, so
				// this acts as a 5000 ms delay that an interrupt only cuts short.
				synchronized (this) {
					try {
						wait(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Runs from the background thread; jumpFlag inside the synchronized method makes
				// sure only the first of button, fling or timer starts IndexAty, and none does once
				// the screen is finishing (left with back) or destroyed (as when turned).
				startIndexAty();
			}
		}).start();

	}

	/**
	 * Synchronized with onDestroy, so the timer thread and the UI thread cannot both pass the
	 * jumpFlag check. Example: a button press at 2 s sets jumpFlag and finishes the activity, and
	 * the timer waking at 5 s then does nothing.
	 */
	synchronized void startIndexAty(){
		if(!jumpFlag && !isFinishing()){
			jumpFlag = true;
			Intent intent = new Intent(_context, IndexAty.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected synchronized void onDestroy() {
		// Blocks any later startIndexAty call, such as the timer thread waking after the activity
		// is gone.
		jumpFlag = true;
		super.onDestroy();
	}
	
	/**
	 * Refreshes the cover table in the background. Every exception is caught and only logged,
	 * which may leave the table partly rebuilt.
	 */
	class BootCoverRunnable implements Runnable {

		@Override
		public void run() {
			try {
				List<BootCoverDetail> list = JsonUtil.getBootCoverJsonData(
						JsonUrlParams.bootcoverHm, JsonUrlParams.JSON_GET);
				// Old rows are deleted only when at least one cover comes back, so a null or empty
				// result keeps the previous covers.
				if (list != null && list.size() > 0) {
					// 删除数据库中原有数据(bootcover)
					DeleteBuilder<BootCover, Integer> deleteBuilder = _dao
							.deleteBuilder();
					// Deletes every row whose id is above 0.
					deleteBuilder.where().gt("id", 0);
					deleteBuilder.delete();

					BootCover _bootcover = new BootCover();
					for (int i = 0; i < list.size(); i++) {
						// A new object is created for each item, so each row is built from its own
						// title and image URL.
						_bootcover = new BootCover();
						// 图片下载
						String imgUrlStr = list.get(i).getImg();
						String imgNameMd5 = FileUtil.fileNameMd5(imgUrlStr);
						FileUtil.downloadFile2SD(imgUrlStr,
								FileUtil.sdCardPathImgStr + imgNameMd5,
								FileUtil.WRITE_NOREPLACE);
						_bootcover.setImg(list.get(i).getImg());
						_bootcover.setTitle(list.get(i).getTitle());
						// 防止重复插入
						_dao.createIfNotExists(_bootcover);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * 处理滑屏的处理方法 e1是在屏幕上按下时所产生的事件 e2则是离开屏幕时所产生的事件 velocityX是水平方向上每秒移动的像素值
	 * velocityY是垂直方向上每秒移动的像素值
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A swipe counts only when the finger moves more than 120 pixels to the left; it sets
		// jumpFlag through startIndexAty, so the timer does not start IndexAty again.
		if (e1.getX() - e2.getX() > 120) {
			startIndexAty();
			// The transition is set even if startIndexAty did nothing because a jump had already
			// started.
			overridePendingTransition(R.anim.slide_left, R.anim.slide_right);

			finish();
		}
		// Returning false leaves the fling unconsumed, and onTouchEvent passes that result
		// straight back.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	// _detector是手势识别类的实例
	// (1)onDown():用户按住屏幕，系统就会调用此方法
	// (2)onSingleTapUP():客户快速地松开Touch
	// (3)onShowPress():需要客户现实某样东西时被调用
	// (4)onScroll():当拖动Touch的时候被调用
	// (5)onLongPress():当长长时间按住Touch不放时被调用
	// (6)onFling():用户做了一个扔的动作
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return _detector.onTouchEvent(event);
	}

}
