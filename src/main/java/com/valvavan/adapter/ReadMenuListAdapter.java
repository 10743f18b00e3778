/*
 * Builds rows for a reading menu, each with a title and a bordered thumbnail for a LayoutDetail.
 * If the local image file exists, it is decoded right away. Otherwise a thread downloads it and
 * posts the bitmap back through a Handler. No bitmaps are cached, so every getView decodes or
 * downloads again.
 */
package com.valvavan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavan.bean.LayoutDetail;
import com.valvavan.custom.BorderImageView;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.File.FileUtil;

import java.io.File;
import java.util.List;

public class ReadMenuListAdapter extends BaseAdapter{
	
	private List<LayoutDetail> _list;
	/**
	 * Created with the adapter, so the thumbnail update runs on that thread rather than on the
	 * download thread.
	 */
	private Handler handler = new Handler();
	
	public ReadMenuListAdapter(Context _context, List<LayoutDetail> list) {
		super();
		_list = list;
	}
	
	public void setList(List<LayoutDetail> list){
		_list = list;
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
		final LayoutDetail layoutDetail = _list.get(position);
		// A new row is inflated on each call, and convertView is not reused.
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_menulist_item, null);
		TextView titleView = (TextView) convertView.findViewById(R.id.menulist_title);
		titleView.setText(layoutDetail.getTitle());
		// The path checked for existence comes from FileUtil.getImgUrlStr, while the download
		// below writes to the SD image folder under the MD5 of the image URL.
		String imgUrlStr = FileUtil.getImgUrlStr(layoutDetail);
		
		final BorderImageView menuImgView = (BorderImageView) convertView.findViewById(R.id.menulist_img);
		menuImgView.setImageResource(R.drawable.l1_mainpage_paper_default);
		final String imgNameMd5 = FileUtil.fileNameMd5(layoutDetail.getImg());
		
		if (new File(imgUrlStr).exists()) {
			// The decode runs on the calling thread, and its result is set even when it is null.
			Bitmap bitmap = BitmapFactory.decodeFile(imgUrlStr);
			menuImgView.setImageBitmap(bitmap);
		}else {
			// A failed download or decode gives a null bitmap; it is not set, so the default image stays.
			new Thread(new Runnable() {
				public void run() {
					FileUtil.downloadFile2SD(layoutDetail.getImg(), FileUtil.sdCardPathImgStr + imgNameMd5,
							FileUtil.WRITE_NOREPLACE);

					final Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.sdCardPathImgStr + imgNameMd5);
					handler.post(new Runnable() {
						public void run() {
							if (bitmap != null) {
								menuImgView.setImageBitmap(bitmap);
							}
						}
					});

				}
			}).start();
		}
		
		return convertView;
	}

}
