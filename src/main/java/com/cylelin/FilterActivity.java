/*
 * Lets the user narrow a product list by the filter conditions of one category, then opens
 * ProductListActivity with the chosen ids. doSelf starts a background request, and the worker
 * thread stores the parsed groups in filterGroupList before posting a code to handler. Handler
 * calls init on SUCCEED to inflate one gallery per group, and alerts on any other code. Each
 * gallery selection writes into shared fields (brandid, cateid, or a slot of conditions), and OK
 * reads those fields to build the intent. Reset clears the galleries and runs init again on the
 * same group lists.
 */
package com.cylelin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.cylelin.adapter.FilterAdapter;
import com.cylelin.bean.FilterGroup;
import com.cylelin.bean.ItemGroup;
import com.cylelin.json.FilterParse;
import com.cylelin.others.MyActivityManager;
import com.cylelin.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FilterActivity extends BaseActivity implements AdapterView.OnItemSelectedListener
{
	/**
	 * Holds one inflated gallery row per group with options; reset empties it before init rebuilds
	 * it.
	 */
	private ViewGroup chooseLayout;

	private FilterAdapter filterAdapter;

	/**
	 * Written by the worker thread in download and read on the main thread only after handler
	 * receives SUCCEED.
	 */
	private ArrayList<FilterGroup> filterGroupList;

	private List<ItemGroup> itemGroupList;

	private List<ItemGroup> itemGroupList_;

	private FilterParse filterParse;

	// No condition
	protected static final int NOFILTER = 0;

	TextView ok;

	String cateid;

	/**
	 * False on the first build, so the leading id "0" entry is added to each group once. Reset
	 * sets it to true, so later builds reuse the already extended lists instead of adding the
	 * entry again.
	 */
	boolean isReset = false;

	TextView back;

	String condition;

	TextView reset;

	String brandid;

	String catename = "";

	String brandname = "";

	String propertyname = "";

	String conditionname;

	/**
	 * One slot per group, indexed by gallery tag; only groups keyed "propertyid" fill their slot.
	 */
	String[] conditions;

	String[] conditionnames;

	String propertyid;

	@Override
	protected void doSelf()
	{
		cateid = extras.getString("cateid");
		catename = extras.getString("catename");
		// The wait dialog is opened before the request starts; every handler branch dismisses it.
		dialog();
		download();
	}

	protected void init()
	{

		// Nothing to show until download has filled the list; conditions stays null, and OK then
		// sends no properties.
		if (filterGroupList == null || filterGroupList.size() == 0)
		{
			return;
		}
		// Sized by the group count rather than by the galleries actually shown, so index i always
		// matches the tag set below. A reset reallocates these arrays, which drops earlier
		// property picks, while brandid and cateid keep their last values.
		conditions = new String[filterGroupList.size()];
		conditionnames = new String[filterGroupList.size()];
		for (int i = 0; i < filterGroupList.size(); i++)
		{

			FilterGroup filterGroup = filterGroupList.get(i);

			// Load the list gallery
			View galleryView = getLayoutInflater().inflate(R.layout.filtergallery, null);

			TextView titleText = (TextView) galleryView.findViewById(R.id.titleText); // Find the TextView title

			TextView selectText = (TextView) galleryView.findViewById(R.id.selectText); // Find the TextView option

			titleText.setText(filterGroup.getTitle()); // Title

			selectText.setText("全部");
			if (!isReset)
			{
				itemGroupList = new ArrayList<ItemGroup>();
				// This local shadows the field of the same name. The copy built here puts the id
				// "0" entry at position 0, followed by the server options.
				ArrayList<ItemGroup> itemGroupList_ = (ArrayList<ItemGroup>) filterGroup.getGroupList(); // option
				if (itemGroupList_ == null || itemGroupList_.size() == 0)
				{
					// A group without options gets no gallery, so its slot stays null and OK skips
					// it.
					continue;
				}
				ItemGroup itemGroup = new ItemGroup();
				itemGroup.setId("0");
				itemGroup.setName("全部");
				itemGroupList.add(itemGroup);
				for (int j = 0; j < itemGroupList_.size(); j++)
				{
					itemGroupList.add(itemGroupList_.get(j));
				}
				filterGroup.setGroupList(itemGroupList);
			}
			else
			{
				itemGroupList = (ArrayList<ItemGroup>) filterGroup.getGroupList();
				if (itemGroupList == null || itemGroupList.size() == 0)
				{
					continue;
				}
			}

			Gallery choosegallery = (Gallery) galleryView.findViewById(R.id.choosegallery); // get gallery

			// onItemSelected reads this tag back to find the group and the conditions slot.
			choosegallery.setTag(i);

			choosegallery.setOnItemSelectedListener(this); // Add the listener

			// Populate data
			filterAdapter = new FilterAdapter(this, itemGroupList, choosegallery);

			choosegallery.setAdapter(filterAdapter);

			chooseLayout.addView(galleryView);
		}
	}

	private void download()
	{
		Tools.getExecutorService().execute(new Runnable()
		{
			public void run()
			{
				ArrayList<BasicNameValuePair> param = Tools.getPostData(FilterActivity.this);
				param.add(new BasicNameValuePair("method", "products.category.getconditions"));
				param.add(new BasicNameValuePair("cateid", cateid));
				filterParse = new FilterParse();
				int result = Tools.requestToParse(FilterActivity.this, null, param, filterParse, false, null);

				// Set before the result check so that the failure alert can show the parser's
				// description.
				errorContent = filterParse.getDescription();
				// 1: request and parse succeeded
				if (result == 1)
				{
					if (filterParse.getStatusCode() == 200)
					{
						filterGroupList = filterParse.filterGroupList;
						if (filterGroupList == null || filterGroupList.size() == 0)
						{
							// Code 0, like the other negative codes, ends the wait with an alert.
							handler.sendMessage(handler.obtainMessage(NOFILTER));
							return;
						}
						else
						{
							handler.sendMessage(handler.obtainMessage(SUCCEED));
						}
					}
					else
					{
						// The request worked, but the parsed status code was not 200.
						handler.sendMessage(handler.obtainMessage(FAILURE));
					}
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(ERROR));
				}
			}
		});
	}

	protected void initSelfView()
	{
		chooseLayout = (ViewGroup) findViewById(R.id.chooseLayout);

		ok = (TextView) findViewById(R.id.ok);
		ok.setOnClickListener(this);

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);

		reset = (TextView) findViewById(R.id.reset);
		reset.setOnClickListener(this);

	}

	@Override
	protected boolean hasNoToolBar()
	{
		return false;
	}

	@Override
	protected void loadXML()
	{
		setContentView(R.layout.filter);

	}

	@Override
	protected void onClickClient(View v)
	{
		switch (v.getId())
		{
		case R.id.reset:
			isReset = true;
			chooseLayout.removeAllViews();
			init();
			break;
		case R.id.ok:

			// Joins every picked property id except null, "0" and empty ones. For example,
			// conditions [null, "12", "0", "7"] gives propertyid "12,7", and the matching names
			// are joined the same way.
			for (int i = 0; conditions != null && i < conditions.length; i++)
			{
				if (conditions[i] != null && !"0".equals(conditions[i]) && !"".equals(conditions[i]))
				{
					if (propertyid == null || "".equals(propertyid))
					{
						propertyid = conditions[i];
						propertyname = conditionnames[i];
					}
					else
					{
						propertyid = propertyid + "," + conditions[i];
						propertyname = propertyname + "," + conditionnames[i];
					}
				}
			}

			if (catename == null || "".equals(catename))
			{
				catename = "分类";
			}
			if (brandname == null || "".equals(brandname))
			{
				brandname = "品牌";
			}
			if (propertyname == null || "".equals(propertyname))
			{
				propertyname = "属性";
			}
			if (extras == null)
			{
				extras = new Bundle();
			}

			// Only ids go into extras; brandid stays null unless a brand group was picked.
			extras.putString("brandid", brandid);
			extras.putString("cateid", cateid);
			extras.putString("propertyid", propertyid);
			extras.putString("from", "filter");
			extras.putBoolean("isFirstListPage", false);
			Intent intent = getDefaultIntent(true);
			intent.setClass(FilterActivity.this, ProductListActivity.class);
			intent.putExtras(extras);
			startActivity(intent);

			// The filter screen is removed after the list screen starts, so it does not stay
			// behind the results.
			MyActivityManager.getActivityManage().removeActivity(FilterActivity.this);
			break;
		case R.id.back:
			MyActivityManager.getActivityManage().removeActivity(FilterActivity.this);
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages that arrive while dialogState is false are dropped, and init is not run.
			if (dialogState)
			{
				switch (msg.what)
				{
				case SUCCEED: // conditions loaded
					init();
					if (waitDialog != null)
					{
						waitDialog.dismiss();
					}
					break;
				default: // no conditions, or the request failed
					if (waitDialog != null)
					{
						waitDialog.dismiss();
					}
					alertDialog(false);
					break;
				}
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The gallery's parent is searched for the selectText label that was inflated in the same
		// row.
		View parentView = (View) parent.getParent();
		FilterAdapter adapter = (FilterAdapter) parent.getAdapter();
		Integer i = (Integer) parent.getTag();

		FilterGroup filterGroup = filterGroupList.get(i);
		List<ItemGroup> filterItemList = filterGroup.getGroupList();
		// Position indexes the extended list, so position 0 is always the id "0" entry.
		ItemGroup itemGroup = filterItemList.get(position);
		TextView selectText = (TextView) parentView.findViewById(R.id.selectText);
		selectText.setText(itemGroup.getName());
		adapter.setSelected(position);
		condition = itemGroup.getId();
		conditionname = itemGroup.getName();

		// The group key decides which field takes the pick. Brand and category replace a single
		// value, while properties fill the slot for this group.
		if ("brandid".equals(filterGroup.getKey()))
		{
			brandid = itemGroup.getId();
			brandname = itemGroup.getName();
		}
		if ("cateid".equals(filterGroup.getKey()))
		{
			cateid = itemGroup.getId();
			catename = itemGroup.getName();
		}
		if ("propertyid".equals(filterGroup.getKey()))
		{
			conditions[i] = condition;
			// For example, title "Color" and option "Red" store "Color:Red".
			conditionnames[i] = filterGroup.getTitle() + ":" + conditionname;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}

}
