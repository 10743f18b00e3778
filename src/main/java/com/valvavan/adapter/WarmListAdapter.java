/*
 * Shows a single warning line as a one-row list, in red, centred horizontally, at 20sp.
 */
package com.valvavan.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavan.ecloudnewspaper.R;

public class WarmListAdapter extends BaseAdapter{
	
	String _warmStr = "";
	
	public WarmListAdapter(String warmStr){
		_warmStr = warmStr;
	}

	@Override
	public int getCount() {
		// There is one row whatever the text, including an empty string.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return _warmStr;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView warmText = new TextView(parent.getContext());
        // A new TextView is made per call, and its 10 px top padding is in raw pixels, not dp.
        warmText.setPadding(0, 10, 0, 0);
		warmText.setText(_warmStr);
		warmText.setTextSize(20.0f); //SP
		warmText.setTextColor(parent.getContext().getResources().getColor(R.color.red));
		warmText.setGravity(Gravity.CENTER_HORIZONTAL);
		
		return warmText;
	}
	
	
	
}
