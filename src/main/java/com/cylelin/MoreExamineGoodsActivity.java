/*
 * The back TextView is the only control wired up. initSelfView makes the activity its click
 * listener, and onClickClient passes the activity to MyActivityManager's removeActivity rather
 * than calling finish itself. Any other click id reaches the default case and is ignored.
 */
package com.cylelin;

import android.view.View;
import android.widget.TextView;

import com.cylelin.others.MyActivityManager;

/**
 * Static page that shows the more_examine_goods layout with the toolbar.
 */
public class MoreExamineGoodsActivity extends BaseActivity{
	
	private TextView back;
	
	@Override
	protected void doSelf() {
		
	}

	@Override
	protected void initSelfView() {
		back = (TextView) this.findViewById(R.id.back);
		back.setOnClickListener(this);
		
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		this.setContentView(R.layout.more_examine_goods);
	}

	@Override
	protected void onClickClient(View view) {
		switch (view.getId()) {
		case R.id.back:
			MyActivityManager.getActivityManage().removeActivity(this);
			break;

		default:
			break;
		}

	}

}
