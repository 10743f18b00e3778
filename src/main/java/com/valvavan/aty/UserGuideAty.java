/*
 * Shows the user guide as three full-size pictures in a ScrollViewGroup, with a PageControlView
 * bound to it. When the group reports a scroll past the last page, it moves to BootCoverAty and
 * finishes. Meanwhile a background thread saves the userguide setting as "true", which StartAty
 * checks on later launches to skip this screen.
 */
package com.valvavan.aty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.valvavan.custom.PageControlView;
import com.valvavan.custom.ScrollViewGroup;
import com.valvavan.db.UserSettingDao;
import com.valvavan.db.bean.UserSetting;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.CommViewUtil;
import com.j256.ormlite.dao.Dao;

public class UserGuideAty extends Activity {

	ScrollViewGroup _scrollViewGroup;
	PageControlView _pageControlView;

	Context _context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommViewUtil.initWindows(this);
		setContentView(R.layout.userguide);

		_context = getBaseContext();
		_scrollViewGroup = (ScrollViewGroup) findViewById(R.id.userguide_scrollview);
		_pageControlView = (PageControlView) findViewById(R.id.userguide_pagecontrol);

		ImageView imageView1 = new ImageView(this);
		imageView1.setImageResource(R.drawable.help_1);
		// FIT_XY stretches each picture to the page size without keeping its aspect ratio.
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		_scrollViewGroup.addView(imageView1);
		ImageView imageView2 = new ImageView(this);
		imageView2.setImageResource(R.drawable.help_2);
		imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		_scrollViewGroup.addView(imageView2);

		ImageView imageView3 = new ImageView(this);
		imageView3.setImageResource(R.drawable.help_3);
		imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
		_scrollViewGroup.addView(imageView3);

		// The guide starts on the first of the three pages.
		_scrollViewGroup.setCurrentScreenIndex(0);
		_scrollViewGroup.setOnScrollLastListener(new ScrollViewGroup.OnScrollLastListener() {

			@Override
			public void onScrollLast() {
				Intent intent = new Intent(_context, BootCoverAty.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);

				// overridePendingTransition exists only from API level 5 (ECLAIR), hence the
				// version check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
					overridePendingTransition(R.anim.slide_left,
							R.anim.slide_right);
				}

				// 销毁当前panel
				UserGuideAty.this.finish();
			}
		});

		_pageControlView.bindScrollViewGroup(_scrollViewGroup);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 更新用户引导设置
				try {
					Dao<UserSetting, Integer> _userSettingDao = UserSettingDao
							.getDao();
					UserSetting userSetting = new UserSetting();
					userSetting.setKey("userguide");
					userSetting.setName("用户引导页面是否查看");
					userSetting.setValue("true");

					// This runs off the UI thread, so the row may not be written yet when
					// onScrollLast fires. If it fails, the error is only logged, and with no row
					// StartAty shows the guide again on the next launch.
					_userSettingDao.createIfNotExists(userSetting);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
