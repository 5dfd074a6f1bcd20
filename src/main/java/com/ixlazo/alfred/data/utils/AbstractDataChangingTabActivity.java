/*
 * Holds one data value of type T for its tabs and pushes changes to registered consumers. The
 * value starts from getDataInstance in onCreate, and the set and notify methods call each consumer
 * in registration order.
 */
package com.ixlazo.alfred.data.utils;

import android.app.TabActivity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractDataChangingTabActivity<T> extends TabActivity implements TabDataPublisher<T> {
	public List<TabDataConsumer<T>> dataRegisters = new ArrayList<TabDataConsumer<T>>();
	public T data = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = getDataInstance();
	}
	@Override
	public void registerOnTabDataChanged(TabDataConsumer<T> listener) {
		dataRegisters.add(listener);
	}

	@Override
	public void unRegisterOnTabDataChanged(
			TabDataConsumer<T> listener) {
		dataRegisters.remove(listener);
	}
	
	@Override
	protected void onDestroy() {
		dataRegisters.clear();
		super.onDestroy();
	}
	@Override
	public T getData() {
		return data;
	}

	@Override
	public void setData(T data , boolean isPage) {
		// Paging appends only when both values are collections. A 10-item list given a 5-item page
		// holds 15, and consumers receive just the 5 new items; otherwise the value is replaced
		// and consumers receive it whole.
		if (isPage && data instanceof Collection && this.data instanceof Collection){
			((Collection)this.data).addAll((Collection)data);
		}else{
			this.data = data;
		}
		
		for (TabDataConsumer<T> curReg : dataRegisters) {
			curReg.onDataChanged(isPage?data:this.data  ,isPage);
		}
		
		
	}
	@Override
	public void notifyOutOfData() {
		for (TabDataConsumer<T> curReg : dataRegisters) {
			curReg.onOutOfData();
		}
	}
	@Override
	public void notifyUpdatingData(boolean isPage) {
		for (TabDataConsumer<T> curReg : dataRegisters) {
			curReg.onStartUpdating(isPage);
		}		
	}
	
	public abstract T getDataInstance();
	
	
	
}
