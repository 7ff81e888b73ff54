/*
 * Shows the treaty layout with the toolbar enabled and closes when its back button is tapped;
 * doSelf has no work.
 */
package com.cylelin;

import android.view.View;
import android.widget.Button;

public class TreatyActivity extends BaseActivity {

	/**
	 * 返回按钮
	 */
	private Button backButton;
	
	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		this.setContentView(R.layout.treaty);
	}

	@Override
	protected void initSelfView() {
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void doSelf() {

	}

	@Override
	protected void onClickClient(View v) {
		// The comparison is by identity with the button bound in initSelfView, so only that view
		// finishes the screen.
		if ( v == backButton) {
			finish();
		}

	}

}
