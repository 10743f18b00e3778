/*
 * Groups references to the views of one download list row, so code that fills or updates the row
 * can reach them through a single object. It only stores what it is given: no views are created or
 * looked up here.
 */
package com.valvavan.bean.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下载listview item bean对象
 * */
public class DownloadListViewItem {
	/**
	 * Every field starts null, and each getter returns null until its setter has been called;
	 * nothing checks that the views belong to convertView.
	 */
	private View convertView;
	private ImageView delView;
	private TextView titleView;
	private TextView progresstextView;
	private ProgressBar progressBar;
	private ImageButton optView;
	private TextView statusTextView;
	
	public View getConvertView() {
		return convertView;
	}
	public void setConvertView(View convertView) {
		this.convertView = convertView;
	}
	public ImageView getDelView() {
		return delView;
	}
	public void setDelView(ImageView delView) {
		this.delView = delView;
	}
	public TextView getTitleView() {
		return titleView;
	}
	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}
	public TextView getProgresstextView() {
		return progresstextView;
	}
	public void setProgresstextView(TextView progresstextView) {
		this.progresstextView = progresstextView;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public ImageButton getOptView() {
		return optView;
	}
	public void setOptView(ImageButton optView) {
		this.optView = optView;
	}
	public TextView getStatusTextView() {
		return statusTextView;
	}
	public void setStatusTextView(TextView statusTextView) {
		this.statusTextView = statusTextView;
	}

}
