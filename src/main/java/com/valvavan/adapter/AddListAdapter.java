/*
 * Builds the rows of a paper list where each row has a title, an optional letter header and a
 * toggle button for choosing the paper. getView reads each paper's stamp key and the one in the
 * row before it, and shows the header only where the first letter changes. Choices are kept as
 * stamp keys in _selectedList, which each button tap changes in place. A list given through
 * setSelectedList is shared, so the caller sees the taps.
 */
package com.valvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavan.bean.PaperInfo;
import com.valvavan.ecloudnewspaper.R;

import java.util.ArrayList;
import java.util.List;

public class AddListAdapter extends BaseAdapter{
	
	private List<PaperInfo> _list;
	/**
	 * Stamp keys of the chosen papers; it starts empty, and each key is added once per tap-on and
	 * removed on tap-off.
	 */
	private List<String> _selectedList;

	public AddListAdapter(Context _context, List<PaperInfo> list) {
		super();
		_list = list;
		_selectedList = new ArrayList<String>();
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so the button taps write straight into
	 * it.
	 */
	public void setSelectedList(List<String> selectedList){
		_selectedList = selectedList;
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
		// Every call inflates a new row and ignores convertView, so no state from an earlier row
		// carries over.
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_add_item, null);
		TextView titleView = (TextView) convertView.findViewById(R.id.add_item_title);
		View sepView = (View) convertView.findViewById(R.id.add_item_sep);
		final ImageView btnView = (ImageView) convertView.findViewById(R.id.add_item_btn);
		TextView charView = (TextView) convertView.findViewById(R.id.add_item_char);
		
		// A space stands in for "no previous row", so the first row shows its header unless its
		// stamp key starts with a space. For example, keys "beijing" then "Baoding" both give 'B'
		// after the upper-casing below, so the second row hides its header.
		char preItemUpperCase = ' ';
		if(position - 1 >= 0){
			String preItemStampKey = _list.get(position - 1).getStampkey();
			preItemUpperCase = preItemStampKey.charAt(0);
		}
		char itemUpperCase = _list.get(position).getStampkey().charAt(0);
		
		preItemUpperCase = Character.toUpperCase(preItemUpperCase);
		itemUpperCase = Character.toUpperCase(itemUpperCase);
		
		titleView.setText(_list.get(position).getTitle());
		if(itemUpperCase != preItemUpperCase){
			charView.setVisibility(View.VISIBLE);
			sepView.setVisibility(View.VISIBLE);
			charView.setText(String.valueOf(itemUpperCase));
		}else{
			charView.setVisibility(View.GONE);
			sepView.setVisibility(View.GONE);
		}
		// Only the added image is set here; rows not in the selected list keep the layout's own
		// image, and a tap adds the row's stamp key or takes it out again.
		if(_selectedList.contains(_list.get(position).getStampkey())){
			btnView.setImageResource(R.drawable.l2_but_addpaper_added);
		}
		
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// remove returns true only when the key was in the list, so one call both checks
				// and undoes a choice.
				if(_selectedList.remove(_list.get(position).getStampkey())){
					btnView.setImageResource(R.drawable.l2_but_addpaper_notadd);
				}else{
					_selectedList.add(_list.get(position).getStampkey());
					btnView.setImageResource(R.drawable.l2_but_addpaper_added);
				}
			}
		});
		
		return convertView;
	}

}
