/*
 * Every hook except hasNoToolBar is empty, so loadXML sets no layout; returning false there is the
 * class's only behaviour.
 */
package com.cylelin;

import android.view.View;

public class NineGridProductListActivity extends BaseActivity {

	@Override
	protected void doSelf() {
		
	}

	@Override
	protected void initSelfView() {
		
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		
	}

	@Override
	protected void onClickClient(View view) {

	}

	

}
