/*
 * Feeds the download-option dialog from maps keyed "title" and "type". getView shows the title and
 * stores the type string as the row's tag, so a click handler can read the chosen option from the
 * clicked view itself.
 */
package com.valvavan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavan.ecloudnewspaper.R;

import java.util.Hashtable;
import java.util.List;

/**
 * 下载操作对话框列表：每行显示 "title"，行的 tag 为 "type"，点击时由 IndexAty 读回
 */
public class DownloadOptListAdapter extends BaseAdapter{
	
	private List<Hashtable<String,String>> _list;
	
	public DownloadOptListAdapter(List<Hashtable<String,String>> list) {
		super();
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
		Hashtable<String,String> ht = _list.get(position);
		if(convertView == null){
			// Inflates from the parent's context, because the adapter keeps no Context of its own.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloadopt_dialog_item, null);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.downloadopt_dialog_item_title);
		titleView.setText(ht.get("title"));
		// The tag is set on every bind, recycled rows included, so a reused row never keeps the
		// type of an earlier row.
		convertView.setTag(ht.get("type"));
		return convertView;
	}

}
