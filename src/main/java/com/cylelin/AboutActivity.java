/*
 * Shows the about layout and wires a back text view whose tap asks the shared activity manager to
 * remove this screen.
 */
package com.cylelin;

import android.view.View;
import android.widget.TextView;

import com.cylelin.others.MyActivityManager;

public class AboutActivity extends BaseActivity {

	private TextView back;

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void doSelf() {
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.about);
	}

	@Override
	protected void initSelfView() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	protected void onClickClient(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Closing is handed to the shared manager rather than calling finish directly.
			MyActivityManager.getActivityManage().removeActivity(this);
			break;
		}
	}
}
