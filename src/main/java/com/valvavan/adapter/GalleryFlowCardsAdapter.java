/*
 * Looping cover gallery for card-sized covers. Positions wrap by modulo over the paper list, and
 * Integer.MAX_VALUE is reported when the list is not empty. Covers come from an in-memory bitmap
 * table first, then from the SD card file named by the MD5 of the URL, and otherwise from a
 * background download. A downloaded bitmap is handed back through a Handler. getScale halves the
 * factor for each step away from the centre.
 */
package com.valvavan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valvavan.app.SysApplication;
import com.valvavan.db.bean.SelectPaper;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.CommUtil;
import com.valvavan.util.File.FileUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

public class GalleryFlowCardsAdapter extends BaseAdapter{
	
	private Context _context;
	private List<SelectPaper> _list;
	/**
	 * Posts from the download thread run on the thread that created the adapter.
	 */
	final Handler _handler = new Handler();
	
	/**
	 * Bitmaps keyed by the MD5 of the image URL. Entries are only ever added in this file, so each
	 * cover is decoded once.
	 */
	private Hashtable<String, Bitmap> bitmapHt;
	
	public GalleryFlowCardsAdapter(Context context, List<SelectPaper> list){
		_context = context;
		_list = list;
		bitmapHt = new Hashtable<String, Bitmap>();
	}
	
	public void setNewList(List<SelectPaper> list){
		_list = list;
	}

	@Override
	public int getCount() {
		return _list.size() > 0 ? Integer.MAX_VALUE : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//virtual position
		final int realPosition = position % _list.size(); 
		final SelectPaper selectPaper = _list.get(realPosition);
		
		ImageView imageView = new ImageView(_context);
		
		int gallerylayoutheight = CommUtil.getIntVal(SysApplication._appStatusHt.get("gallerylayoutheight"), 400);
		// Both sides come from the stored gallery height, which defaults to 400, giving a 3:4 box.
		// For example, 400 gives height round(133.3) = 133 and width 100.
		int imageViewHeight = (int)Math.round(gallerylayoutheight * 1.0 / 3);
		int imageViewWidth = (int)Math.round(gallerylayoutheight * 1.0 / 4);
		imageView.setLayoutParams(new Gallery.LayoutParams(imageViewWidth, imageViewHeight));
		imageView.setImageResource(R.drawable.l1_mainpage_paper_default);
		// FIT_XY stretches each cover to fill that box whatever the cover's own aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		final String imgUrlStr = selectPaper.getImg();
		final String imgNameMd5 = FileUtil.fileNameMd5(imgUrlStr);
		Bitmap tmpBitmap = bitmapHt.get(imgNameMd5);
		if(tmpBitmap != null){
			imageView.setImageBitmap(tmpBitmap);
		}else{
			final ImageView innerImageView = imageView;
			// A cover already on the SD card is decoded at once on the calling thread and cached.
			// A decode failure keeps the default image.
			if(new File(FileUtil.sdCardPathImgStr + imgNameMd5).exists()){
				Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.sdCardPathImgStr + imgNameMd5);
				if(bitmap != null){
					imageView.setImageBitmap(bitmap);
					bitmapHt.put(imgNameMd5, bitmap);
				}
			}else{
				// The worker downloads without replacing an existing file, decodes it, caches a
				// non-null bitmap, and posts only the view update back.
				new Thread(new Runnable() {
					public void run() {
						FileUtil.downloadFile2SD(imgUrlStr, FileUtil.sdCardPathImgStr + imgNameMd5, FileUtil.WRITE_NOREPLACE);
						final Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.sdCardPathImgStr + imgNameMd5);
						if(bitmap != null){
							bitmapHt.put(imgNameMd5, bitmap);
							_handler.post(new Runnable() {
								public void run() {
									innerImageView.setImageBitmap(bitmap);
								}
							});
						}
					}
				}).start();
			}
		}
		
		return imageView;
		
	}
	
	/**
	 * For example, offset 0 gives 1 and offset 2 gives 0.25. focused plays no part.
	 */
	public float getScale(boolean focused, int offset) {
		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	}

}
