/*
 * Inflates the findpassword layout and returns false from hasNoToolBar; its setup, self and click
 * hooks do nothing.
 */
package com.cylelin;

import android.view.View;

public class FindPasswordActivity extends BaseActivity
{

	@Override
	protected void doSelf()
	{

	}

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
		setContentView(R.layout.findpassword);

	}

	@Override
	protected void onClickClient(View view)
	{

	}

}
