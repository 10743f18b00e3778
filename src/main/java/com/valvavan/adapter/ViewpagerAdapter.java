/*
 * Presents a fixed list of views as an endless ViewPager. The page object is the Integer position
 * itself, and _positions records which page each view is on now. instantiateItem and
 * setPrimaryItem both go through showAt, which moves the view to its new page. destroyItem and
 * isViewFromObject check _positions, so a stale page can neither remove nor claim a view that has
 * moved on.
 */
package com.valvavan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

/**
 * 无限循环的 ViewPager 适配器：第 p 页显示第 p % size 个视图。
 * 只有两个视图时，左右两个相邻页要的是同一个视图，一个视图只能放在一处，
 * 所以记下每个视图当前所在的页：页对象就是页位置，视图只属于它当前所在的页，
 * 移走后旧页的 destroyItem 不再把它拿掉，当前页缺了视图时在 setPrimaryItem 中补回。
 */
public class ViewpagerAdapter extends PagerAdapter{
	
	private List<? extends View> _views;
	/** 每个视图当前所在的页位置，-1 为不在页中 */
	private int[] _positions;
	
	public ViewpagerAdapter(Context context, List<? extends View> views) {
		super();
		_views = views;
		// -1 marks every view as not yet on any page.
		_positions = new int[views.size()];
		Arrays.fill(_positions, -1);
	}

	@Override
	public int getCount() {
		// The count is effectively unbounded, and every method maps a page to a view with position
		// % size; for example, with 3 views, page 7 shows view 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		showAt(container, position);
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int index = position % _views.size();
		// 视图已移到别的页时留着
		if(_positions[index] == position){
			container.removeView(_views.get(index));
			_positions[index] = -1;
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if(_positions[position % _views.size()] != position){
			showAt(container, position);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		int position = (Integer) object;
		int index = position % _views.size();
		return _views.get(index) == view && _positions[index] == position;
	}
	
	/** 把视图从原来的父视图、原来的页上取下，放到 position 页 */
	private void showAt(ViewGroup container, int position){
		int index = position % _views.size();
		View view = _views.get(index);
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent != null){
			parent.removeView(view);
		}
		container.addView(view);
		_positions[index] = position;
	}

}
