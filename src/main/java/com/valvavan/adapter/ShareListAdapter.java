/*
 * Shows share targets in a list; each row is built from a Hashtable that holds "name", "img" and
 * "type". The name becomes the label and the img value the icon resource. The type is stored as
 * the row's tag, where whoever handles the click can read it.
 */
package com.valvavan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.CommUtil;

import java.util.Hashtable;
import java.util.List;

public class ShareListAdapter extends BaseAdapter{
	
	private List<Hashtable<String, Object>> _list;
	
	public ShareListAdapter(List<Hashtable<String, Object>> list) {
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
		
		Hashtable<String, Object> ht = _list.get(position);
		// A new row is inflated each time, so every row gets its own tag.
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_share_dialog_item, null);
		TextView textView = (TextView) convertView.findViewById(R.id.read_share_dialog_item_title);
		// String.valueOf turns a missing name into the text "null".
		textView.setText(String.valueOf(ht.get("name")));
		ImageView imgView = (ImageView) convertView.findViewById(R.id.read_share_dialog_item_img);
		// When "img" is missing, 0 is passed as the resource id.
		imgView.setImageResource(CommUtil.getIntVal(ht.get("img"), 0));
		// The tag is an Integer for the share type, with 0 when "type" is missing.
		convertView.setTag(CommUtil.getIntVal(ht.get("type"), 0));
		
		return convertView;
	}

}
