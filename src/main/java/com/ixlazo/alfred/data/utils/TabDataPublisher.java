/*
 * Lets consumers subscribe to shared data, and pushes replacements, appended pages, loading starts
 * and end-of-data to them.
 */
package com.ixlazo.alfred.data.utils;

public interface TabDataPublisher<T>{
	   public void registerOnTabDataChanged(TabDataConsumer<T> listener);
	   public void unRegisterOnTabDataChanged(TabDataConsumer<T> listener);
	   public T getData();
	   public void setData(T data,boolean isPage);
	   public void notifyOutOfData();
	   public void notifyUpdatingData(boolean isPage);
}
