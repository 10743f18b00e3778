/*
 * Shows download rows with title, progress bar, percentage and status text. Each paper is keyed by
 * the MD5 of title, stamp key and journals joined together. That key finds its row view in
 * SysApplication._downloadListViewItemHt, and its status and progress in _downloadFlagHt and
 * _downloadProgressHt. Once one of those maps holds a value, it takes precedence over the database
 * record. So one paper keeps one view object and one live status across calls.
 */
package com.valvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvavan.app.SysApplication;
import com.valvavan.bean.view.DownloadListViewItem;
import com.valvavan.db.PaperDownloadDao;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.MD5;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class DownloadListAdapter extends BaseAdapter{

	/**
	 * The PaperDownload records being shown, replaced as a whole by setList.
	 */
	List<PaperDownload> _list;
	Dao<PaperDownload, Integer> _paperDownloadDao;

	
	public DownloadListAdapter(Context _context, List<PaperDownload> list) {
		super();
		_list = list;
		_paperDownloadDao = PaperDownloadDao.getDao();
		
	}
	
	public void setList(List<PaperDownload> list){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PaperDownload paperDownload = _list.get(position);
		// The key joins the three fields with no separator, and the same key is used for all three
		// SysApplication maps.
		String keyMd5 = MD5.getMd5((paperDownload.getTitle() + paperDownload.getStampkey() + paperDownload.getJournals()).getBytes());
		
		DownloadListViewItem dlListViewItem = SysApplication._downloadListViewItemHt.get(keyMd5);
		
		View view;
		TextView titleView;
		TextView progresstextView;
		ProgressBar progressBar;
		TextView statusTextView;
		
		// The first call for a key inflates the row and stores it with its child views in the
		// shared map. Later calls return that same view and ignore convertView.
		if(dlListViewItem == null){
			dlListViewItem = new DownloadListViewItem();
			
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_download_item, null);
			titleView = (TextView) view.findViewById(R.id.download_item_title);
			progresstextView = (TextView) view.findViewById(R.id.download_item_progresstext);
			progressBar = (ProgressBar) view.findViewById(R.id.download_item_progress);
			statusTextView = (TextView) view.findViewById(R.id.download_item_statustext);
			
			dlListViewItem.setConvertView(view);
			dlListViewItem.setTitleView(titleView);
			dlListViewItem.setProgresstextView(progresstextView);
			dlListViewItem.setProgressBar(progressBar);
			dlListViewItem.setStatusTextView(statusTextView);
			
			SysApplication._downloadListViewItemHt.put(keyMd5, dlListViewItem);
		}else{
			view = dlListViewItem.getConvertView();
			titleView = dlListViewItem.getTitleView();
			progresstextView = dlListViewItem.getProgresstextView();
			progressBar = dlListViewItem.getProgressBar();
			statusTextView = dlListViewItem.getStatusTextView();
		}
		
		// The maps are seeded from the record only when they have no entry and the record is not
		// in DOWNLOADSTATUS4, so a value already held in a map is never overwritten here.
		if(SysApplication._downloadFlagHt.get(keyMd5) == null && paperDownload.getStatus() != PaperDownload.DOWNLOADSTATUS4){
			SysApplication._downloadFlagHt.put(keyMd5, paperDownload.getStatus());
		}
		if(SysApplication._downloadProgressHt.get(keyMd5) == null && paperDownload.getStatus() != PaperDownload.DOWNLOADSTATUS4){
			SysApplication._downloadProgressHt.put(keyMd5, paperDownload.getProgress());
		}
		// For example, title "Daily" with journals "12" shows "Daily  12 期".
		titleView.setText(paperDownload.getTitle() + "  " + paperDownload.getJournals() + " 期");
		
		// The database status is used only when the shared map has no entry for this key.
		int tmpStatus = paperDownload.getStatus();
		if(SysApplication._downloadFlagHt.get(keyMd5) != null){
			tmpStatus = SysApplication._downloadFlagHt.get(keyMd5).intValue();
		}

		// DOWNLOADSTATUS1 and DOWNLOADSTATUS2 show the same downloadstatus3 text, and
		// DOWNLOADSTATUS3 shows downloadstatus4.
		if(tmpStatus == PaperDownload.DOWNLOADSTATUS1){
			statusTextView.setText(parent.getContext().getResources().getString(R.string.downloadstatus3));
		}else if(tmpStatus == PaperDownload.DOWNLOADSTATUS2){
			statusTextView.setText(parent.getContext().getResources().getString(R.string.downloadstatus3));
		}else if(tmpStatus == PaperDownload.DOWNLOADSTATUS3){
			statusTextView.setText(parent.getContext().getResources().getString(R.string.downloadstatus4));
		}
		if(tmpStatus == PaperDownload.DOWNLOADSTATUS4){
			progresstextView.setText("100%");
			progressBar.setProgress(100);
			statusTextView.setText(parent.getContext().getResources().getString(R.string.downloadstatus5));
		}else{
			// Makes sure both map entries exist before the two lines below read them.
			if(SysApplication._downloadProgressHt.get(keyMd5) == null){
				SysApplication._downloadProgressHt.put(keyMd5, paperDownload.getProgress());
			}
			if(SysApplication._downloadFlagHt.get(keyMd5) == null){
				SysApplication._downloadFlagHt.put(keyMd5, paperDownload.getStatus());
			}
			progresstextView.setText(SysApplication._downloadProgressHt.get(keyMd5) + "%");
			// The progress is stored as text; its number drives the bar and the same text plus "%"
			// is shown.
			progressBar.setProgress(Integer.parseInt(SysApplication._downloadProgressHt.get(keyMd5)));
		}
		
		return view;
	}
}
