/*
 * Confirms a submitted order by showing its id, amount and description from the launching extras,
 * and offers two ways on. Continue shopping selects index 1, brings IndexActivity forward and has
 * MyActivityManager clear the other activities. Show order opens OrderDetailActivity for this
 * order id and removes this screen through MyActivityManager.
 */
package com.cylelin;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylelin.others.MyActivityManager;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

public class OrderSubmitOkActivity extends BaseActivity {

	private TextView orderView;
	private TextView amountView;
	private TextView ordershowView;
	String orderid;
	String amount;
	String description;
	TextView continueshop;
	TextView showorder;

	@Override
	protected void doSelf() {
		System.out.println("ordersubmitokactivity");
		EventHelp.eventDirect(OrderSubmitOkActivity.this, "");
		// Without extras the three values stay null.
		if (null != extras) {
			description = extras.getString("description");
			orderid = extras.getString("orderid");
			amount = extras.getString("amount");
		}
		orderView.setText(orderid);
		amountView.setText("￥" + amount);
		ordershowView.setText(description);
	}

	@Override
	protected void initSelfView() {
		orderView = (TextView) findViewById(R.id.orderstyle_value);
		amountView = (TextView) findViewById(R.id.amout_value);
		ordershowView = (TextView) findViewById(R.id.ordershow);
		continueshop = (TextView) findViewById(R.id.continueshop);
		continueshop.setOnClickListener(this);
		showorder = (TextView) findViewById(R.id.showorder);
		showorder.setOnClickListener(this);
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.ordersubmintok);
	}
	@Override
	protected void onPause() {
		// Records this screen with EventHelp before pausing. Any exception is swallowed so that
		// super.onPause still runs, which Android requires.
		try {
			EventHelp.setPreviousActivitytId(OrderSubmitOkActivity.this);
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.continueshop:
			Tools.indexNum = 1;
			choIndexNum(Tools.indexNum);
			Intent intent = getDefaultIntent(true);
			// REORDER_TO_FRONT brings an existing IndexActivity in the task to the front instead
			// of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(OrderSubmitOkActivity.this, IndexActivity.class);
			startActivity(intent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne();
			break;
		case R.id.showorder:
			Intent intent1 = getDefaultIntent(true);
			intent1.setClass(this, OrderDetailActivity.class);
			intent1.putExtra("OrderId", orderid);
			startActivity(intent1);
			MyActivityManager.getActivityManage().removeActivity();
			break;
		}

	}

}
