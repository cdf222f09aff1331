package com.garnero.dida.ui.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * 获取此适配器将显示的项目数
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * 获取指定在wheel视图位置正确显示视图
	 * @param index the item index
	 * @param convertView space to recycle
	 *
	 * @param parent the parent view that receives the created view
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取此adapter中没有可用数据的项目视图 item
	 * @param convertView space to recycle
	 *
	 * @param parent the parent view that receives the created view
	 * @return the empty item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册数据集观察者
	 * @param observer the object that gets notified when the data set changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销以前注册的数据集观察者
	 * @param observer the observer to remove
     */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
