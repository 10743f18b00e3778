/*
 * Lists papers that can be added to the download list, one title and one check mark per row. For
 * each row it asks the PaperDownload table whether a record with the same stamp key and journals
 * exists. A downloaded paper gets a grey title and no mark. Otherwise the mark follows the
 * caller's flag array at the same position. The list and the array can be swapped through the two
 * setters.
 */
package com.valvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavan.db.PaperDownloadDao;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.db.bean.SelectPaper;
import com.valvavan.ecloudnewspaper.R;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;

public class DownloadAddListAdapter extends BaseAdapter{
	
	List<SelectPaper> _list;
	/**
	 * Check flags indexed by list position, owned by the caller. The array may be shorter than the
	 * list, and getView treats a missing entry as unchecked.
	 */
	boolean[] _downloadAddItemsFlag;
	Context _context;
	Dao<PaperDownload, Integer> _paperDownloadDao;
	
	/**
	 * Holds the two child views so that a recycled row skips findViewById; it is stored as the
	 * row's tag.
	 */
	class ViewHolder
	{
		TextView titleView;
		ImageView chooseView;
	}
	
	public DownloadAddListAdapter(Context context, List<SelectPaper> list, boolean[] downloadAddItemsFlag){
		super();
		_context = context;
		_list = list;
		_downloadAddItemsFlag = downloadAddItemsFlag;
		_paperDownloadDao = PaperDownloadDao.getDao();
	}
	
	public void setList(List<SelectPaper> list){
		_list = list;
	}
	
	public void setDownloadAddItemsFlag(boolean[] downloadAddItemsFlag){
		_downloadAddItemsFlag = downloadAddItemsFlag;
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
		
		// A recycled row brings its holder back through the tag, and a new row is inflated and
		// tagged. Because of this reuse, every visual state below is set again on each call.
		ViewHolder viewHolder = new ViewHolder();
		if(convertView != null)
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		else
		{
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_download_add_item, null);
		TextView titleView = (TextView) convertView.findViewById(R.id.download_add_item_title);
		ImageView chooseView = (ImageView) convertView.findViewById(R.id.download_add_item_choose);

		viewHolder.titleView = titleView;
		viewHolder.chooseView = chooseView;

		convertView.setTag(viewHolder);
		}

		SelectPaper selectPaper = _list.get(position);
		
		viewHolder.titleView.setText(selectPaper.getTitle());
		
		boolean isDownloadFlag = false;
		// The two keys match the column names queried below, so a paper counts as downloaded only
		// when both stamp key and journals match a stored record.
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("stampkey", selectPaper.getStampkey());
		hm.put("journals", selectPaper.getJournals());
		
		try
		{
			List<PaperDownload> tmpList = _paperDownloadDao.queryForFieldValues(hm);
			if(tmpList != null && tmpList.size() > 0)
			{
				isDownloadFlag = true;
			}
		}catch(Exception e)
		{
			// When the query fails, the trace is printed and the row is shown as not downloaded.
			e.printStackTrace();
		}
		
		viewHolder.titleView.setTextColor(_context.getResources().getColor(R.color.black));
		if(isDownloadFlag)
		{
			viewHolder.chooseView.setVisibility(View.GONE);
			// Dimmed only for a downloaded paper; every row starts black above.
			viewHolder.titleView.setTextColor(_context.getResources().getColor(R.color.dark_gray));
		}
		else if(_downloadAddItemsFlag.length > position && _downloadAddItemsFlag[position])
		{
			viewHolder.chooseView.setVisibility(View.VISIBLE);
		}
		else
		{
		viewHolder.chooseView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
