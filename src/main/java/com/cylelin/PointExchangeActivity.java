/*
 * Shows the point exchange layout with only a back button. That button finishes the screen through
 * its own listener, so onClickClient and doSelf have nothing to do.
 */
package com.cylelin;

import android.view.View;
import android.widget.Button;

public class PointExchangeActivity extends BaseActivity {
	private Button backButton;
	@Override
	protected void doSelf() {
	}

	@Override
	protected void initSelfView() {
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
    });
	}
	
	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.pointexchange);
	}

	@Override
	protected void onClickClient(View v) {
		
	}
}
