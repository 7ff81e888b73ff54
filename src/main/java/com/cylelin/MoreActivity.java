/*
 * Menu of information screens plus a service phone line. Each row click comes through
 * onClickClient, which either opens the dialer or sets the target class on one shared intent and
 * starts it.
 */
package com.cylelin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 更多：关于、质量保证、验货须知、上门服务、客服电话
 */
public class MoreActivity extends BaseActivity {

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.more);
	}

	@Override
	protected void initSelfView() {
		findViewById(R.id.servicesPhone).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.quality).setOnClickListener(this);
		findViewById(R.id.examineGoods).setOnClickListener(this);
		findViewById(R.id.visit).setOnClickListener(this);
	}

	/**
	 * Nothing is loaded for this screen.
	 */
	@Override
	protected void doSelf() {
	}

	@Override
	protected void onClickClient(View v) {
		Intent intent = getDefaultIntent(true);
		switch (v.getId()) {
		case R.id.servicesPhone:
			// ACTION_DIAL only puts the number into the dialer without calling it; the return
			// skips the shared startActivity below.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_phone))));
			return;
		case R.id.about:
			intent.setClass(this, AboutActivity.class);
			break;
		case R.id.quality:
			intent.setClass(this, MoreQualityActivity.class);
			break;
		case R.id.examineGoods:
			intent.setClass(this, MoreExamineGoodsActivity.class);
			break;
		case R.id.visit:
			intent.setClass(this, MoreVisitActivity.class);
			break;
		}
		startActivity(intent);
	}
}
