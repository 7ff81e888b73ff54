/*
 * Every BaseActivity hook here is empty: it sets no content view and returns false from
 * hasNoToolBar.
 */
package com.cylelin;

import android.view.View;

public class GoodMethodActivity extends BaseActivity
{

	@Override
	protected void initSelfView()
	{
	}

	@Override
	protected boolean hasNoToolBar()
	{
		return false;
	}

	@Override
	protected void loadXML()
	{
	}

	@Override
	protected void doSelf()
	{
	}

	@Override
	protected void onClickClient(View v)
	{
	}

}
