/*
 * Callbacks a tab receives as the shared data loads, changes or runs out.
 */
package com.ixlazo.alfred.data.utils;

public interface TabDataConsumer<T> {
	   public void onDataChanged(T data ,boolean isPage);
	   public void onStartUpdating(boolean isPage);
	   public void onOutOfData();
	   public void changeData(T data);
}
