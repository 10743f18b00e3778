/*
 * Binds a list of Collect records to a ListView. Each row is an index_collect_item layout: its
 * title view comes from getTitle and its subtitle view from getPretitle. The list is held by
 * reference, so changes made to it show up only after notifyDataSetChanged.
 */
package com.valvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavan.db.bean.Collect;
import com.valvavan.ecloudnewspaper.R;

import java.util.List;

/**
 * 收藏列表：每行显示收藏版面的标题和副标题
 */
public class CollectListAdapter extends BaseAdapter{
	
	private Context _context;
	private List<Collect> _list;
	
	public CollectListAdapter(Context context, List<Collect> list) {
		super();
		_context = context;
		_list = list;
	}
	
	/**
	 * Only swaps the backing list; the ListView redraws after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setList(List<Collect> list){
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
		// The row position is used as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Collect collect = _list.get(position);
		// Reuses a recycled row when the ListView passes one and inflates only when none is given.
		if(convertView == null){
			convertView = LayoutInflater.from(_context).inflate(R.layout.index_collect_item, null);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.collect_item_title);
		titleView.setText(collect.getTitle());
		TextView subtitleView = (TextView) convertView.findViewById(R.id.collect_item_subtitle);
		subtitleView.setText(collect.getPretitle());
		return convertView;
	}

}
