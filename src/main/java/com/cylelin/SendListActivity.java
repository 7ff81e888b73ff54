/*
 * Lets the user pick either a delivery time or a self-pickup point from a Deliver object passed in
 * the extras, and returns the choice to the caller. doSelf copies the option names into string
 * arrays for the dialogs. Each choice is returned on the activity's own launch intent with a
 * distinct result code (222222 for a delivery time, 222223 for a pickup point), and the activity
 * then finishes. The previously chosen index arrives in the extras and preselects the matching
 * dialog entry.
 */
package com.cylelin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylelin.bean.Deliver;
import com.cylelin.bean.DeliverTime;
import com.cylelin.bean.Fetch;

import java.util.ArrayList;

public class SendListActivity extends BaseActivity {
	TextView back;
	View fetchView,diliverView;	
	Deliver deliver;
	DeliverTime deliverTime;
	Fetch fetch;
	ArrayList<Fetch> fetchList;
	ArrayList<DeliverTime> deliverTimeList;
	String[] fetchNames,dilivertimeNames;
	/**
	 * A value of -1 leaves no entry checked in the single-choice dialog; it is also the fallback
	 * when the caller sends no index.
	 */
	int lastdelivernum = -1,lastfetchnum = -1;
	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		this.setContentView(R.layout.sendlist);
	}

	@Override
	protected void doSelf() {
		if(extras!=null){
			deliver = (Deliver)extras.getSerializable("diliver");
			lastdelivernum = extras.getInt("lastdelivernum",-1);
			lastfetchnum = extras.getInt("lastfetchnum",-1);
			// A single DeliverTime and a single Fetch are reused; the picked entry's name and id
			// are copied into them before they go into the result.
			deliverTime = new DeliverTime();		
			deliverTimeList = deliver.getDeliverTimeList();
			// Names are indexed the same as their lists, so a dialog position also indexes
			// deliverTimeList or fetchList. For example, position 1 selects the second list entry.
			dilivertimeNames = new String[deliverTimeList.size()];
			for (int i = 0; i < deliverTimeList.size(); i++) {
				dilivertimeNames[i] = deliverTimeList.get(i).getName();
			}
			fetch = new Fetch();
			fetchList = deliver.getFetchList();
			fetchNames = new String[fetchList.size()];
			for (int i = 0; i < fetchList.size(); i++) {
				fetchNames[i] = fetchList.get(i).getName();
			}
		}
	}

	@Override
	protected void initSelfView() {
		diliverView = findViewById(R.id.diliver);
		diliverView.setOnClickListener(this);
		fetchView = findViewById(R.id.fetch);
		fetchView.setOnClickListener(this);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.diliver:
			// dialogState comes from BaseActivity; when it is false, the tap opens nothing.
			if (dialogState) {
				adb = new AlertDialog.Builder(SendListActivity.this);
				adb.setTitle("请选择送货日期");
				adb.setSingleChoiceItems(dilivertimeNames, lastdelivernum,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int pos) {
								deliverTime.setName(deliverTimeList.get(pos).getName());
								deliverTime.setId(deliverTimeList.get(pos).getId());
								lastdelivernum = pos;
								// The result reuses the intent that started this activity, so its
								// original extras go back along with the new choice.
								Intent intent2 = getIntent();
								intent2.putExtra("deliverTime", deliverTime);
								intent2.putExtra("lastdelivernum", lastdelivernum);
								setResult(222222, intent2);
								finish();
							}
						});				
				adb.setNegativeButton("取消", null);
				adb.show();	
			}
			break;
		case R.id.fetch:
			// An empty pickup list shows an error dialog instead of a picker with no entries.
			if(fetchList.size()==0){
				errorContent = "目前自提点不可选，请选择物流配送";
				alertDialog(false);	
			}else if(dialogState){				
				adb = new AlertDialog.Builder(SendListActivity.this);
				adb.setTitle("请选择自提点");
				adb.setSingleChoiceItems(fetchNames, lastfetchnum,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int pos) {
								fetch.setName(fetchList.get(pos).getName());
								fetch.setId(fetchList.get(pos).getId());
								lastfetchnum = pos;
								Intent intent2 = getIntent();
								intent2.putExtra("fetch", fetch);
								intent2.putExtra("lastfetchnum", lastfetchnum);
								setResult(222223, intent2);
								finish();
							}
						});				
				adb.setNegativeButton("取消", null);
				adb.show();							
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
