/*
 * Single-method callback for refreshing a user interface with any arguments.
 */
package com.cylelin.others;

//接口进行刷新用户界面处理
public interface yRefresh {
	public void refresh(Object... obj);
}
