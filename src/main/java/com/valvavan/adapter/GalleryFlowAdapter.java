/*
 * Supplies cover images for a looping Gallery. Each virtual position is mapped onto the paper
 * list, and the cover is loaded in up to three steps: the in-memory bitmap table, then the image
 * file on the SD card, then a background download. A downloaded bitmap is posted back to the view
 * through a Handler. getScale gives a size factor that halves with each step of offset.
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
import com.valvavan.util.CommViewUtil;
import com.valvavan.util.File.FileUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

/**
 * Cover gallery that loops: it reports Integer.MAX_VALUE items (none while the list is empty)
 * and maps each position onto the list by modulo.
 */
public class GalleryFlowAdapter extends BaseAdapter{
	
	private Context _context;
	private List<SelectPaper> _list;
	/**
	 * Created with the adapter, so its posts run on the thread that built the adapter, which is
	 * where the view is updated.
	 */
	final Handler _handler = new Handler();
	
	/**
	 * Decoded covers keyed by the MD5 file name of the image URL. This file only ever adds to it,
	 * so a cover is decoded from the SD card or downloaded once for the adapter's lifetime.
	 */
	private Hashtable<String, Bitmap> bitmapHt;
	
	public GalleryFlowAdapter(Context context, List<SelectPaper> list){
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
		
		// Every call makes a new ImageView, and the default cover shows until a bitmap is set.
		ImageView imageView = new ImageView(_context);
		
		int gallerylayoutheight = CommUtil.getIntVal(SysApplication._appStatusHt.get("gallerylayoutheight"), 400);
		// The height falls back to 400 when no gallery height is stored, and the width keeps a 4:9
		// ratio. For example, if 5dp comes to 10px, the height is 390 and the width is
		// round(173.3) = 173.
		int imageViewHeight = gallerylayoutheight - CommViewUtil.dip2px(_context, 5);
		int imageViewWidth = (int)Math.round(imageViewHeight * 1.0 / 9 * 4);
		imageView.setLayoutParams(new Gallery.LayoutParams(imageViewWidth, imageViewHeight));
		imageView.setImageResource(R.drawable.l1_mainpage_paper_default);
		
		final String imgUrlStr = selectPaper.getImg();
		final String imgNameMd5 = FileUtil.fileNameMd5(imgUrlStr);
		Bitmap tmpBitmap = bitmapHt.get(imgNameMd5);
		if(tmpBitmap != null){
			imageView.setImageBitmap(tmpBitmap);
		}else{
			final ImageView innerImageView = imageView;
			// The cover was saved earlier, so it is decoded here on the calling thread and cached.
			// A file that cannot be decoded leaves the default image in place.
			if(new File(FileUtil.sdCardPathImgStr + imgNameMd5).exists()){
				Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.sdCardPathImgStr + imgNameMd5);
				if(bitmap != null){
					imageView.setImageBitmap(bitmap);
					bitmapHt.put(imgNameMd5, bitmap);
				}
			}else{
				// The download and decode run off the calling thread. Only the final
				// setImageBitmap is posted through the handler, and nothing is set if decoding
				// fails.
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
	 * For example, offset 0 gives 1, offset ±1 gives 0.5, and offset ±3 gives 0.125. focused does
	 * not change the result.
	 */
	public float getScale(boolean focused, int offset) {
		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	}

}
