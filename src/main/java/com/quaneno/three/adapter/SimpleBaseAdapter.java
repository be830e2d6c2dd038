/*
 * Base list adapter that serves rows from a List it holds by reference. getCount and getItem read
 * that list directly, and refreshDatas swaps in a new one. Subclasses write getView, using the
 * shared layoutInflater.
 */
package com.quaneno.three.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，数据来自datas
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> datas;
	protected LayoutInflater layoutInflater;

	public SimpleBaseAdapter(Context context, List<T> datas) {
		this.context = context;
		this.datas = datas;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so after refreshDatas the same id can name a different item.
		return position;
	}

	/** 更新数据并刷新列表 */
	public void refreshDatas(List<T> datas) {
		this.datas = datas;
		// Swapping the field alone would not redraw anything; this call makes the attached list
		// view ask getCount and getView again.
		notifyDataSetChanged();
	}
}
