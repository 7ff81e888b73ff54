/*
 * Shows a list of hot search words passed in the launch extras; tapping a word opens
 * ProductListActivity with that word as its "keyword" extra. initSelfView finds the views and
 * wires the click listeners, and doSelf then reads the word list and either attaches the adapter
 * or hides the hot-words label. The list field is shared by doSelf, the item click listener and
 * the adapter.
 */
package com.cylelin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.tools.EventHelp;

import java.util.List;

public class SearchResultActivity extends BaseActivity {
	private TextView back ,hotWordsTV;
	private ListView searchLV;
	private List<String> hotWords;
	Intent intent;
	private SearchResultAdapter searchResultAdapter;


	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.search_result);
	}

	/**
	 * Uses searchLV and hotWordsTV, so it depends on initSelfView having assigned them first.
	 */
	@Override
	protected void doSelf() {
		EventHelp.eventDirect(this, "");
		if (extras != null) {
			hotWords = extras.getStringArrayList("hotWords");
		}
		// When the list is null or empty, no adapter is set, so the ListView stays empty and item
		// clicks cannot occur.
		if(hotWords!=null&&hotWords.size()>0){
			searchResultAdapter = new SearchResultAdapter();
			searchLV.setAdapter(searchResultAdapter);
		}else{
			hotWordsTV.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void initSelfView() {
		searchLV = (ListView) findViewById(R.id.searchLV);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		hotWordsTV=(TextView)findViewById(R.id.hotWords);
		searchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position maps straight into hotWords because the adapter shows that same
				// list in the same order.
				intent = getDefaultIntent(true);
				intent.setClass(SearchResultActivity.this,
						ProductListActivity.class);
				intent.putExtra("keyword", hotWords.get(position));
				startActivity(intent);
			}

		});

	}

	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Any exception from the tracking call is ignored, so super.onPause still runs.
		try {
			EventHelp.setPreviousActivitytId(this);
		} catch (Exception ex) {

		}
		super.onPause();
	}

	/**
	 * Backed directly by hotWords and only created when that list is non-empty, so getCount and
	 * getItem never see a null list.
	 */
	class SearchResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotWords.size();
		}

		@Override
		public Object getItem(int position) {
			return hotWords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResultHolder searchResultHolder;

			// Rows are inflated only when no recycled view is offered; the holder stored in the
			// tag saves repeating findViewById on reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.search_result_item, null);
				searchResultHolder = new SearchResultHolder();
				searchResultHolder.hotName = (TextView) convertView
						.findViewById(R.id.hotName);

				convertView.setTag(searchResultHolder);
			} else {
				searchResultHolder = (SearchResultHolder) convertView.getTag();
			}
			
			searchResultHolder.hotName.setText(hotWords.get(position));

			return convertView;
		}

	}
	
	static class SearchResultHolder{
		TextView hotName;
	}

}
