/*
 * Shows a drill-down list of product categories built from one flat list, in which each category
 * names its parent and "-1" marks the top level. On start it reads a cached JSON file on a worker
 * thread if one exists, and downloads otherwise. Workers report back only through the handler,
 * whose init() rebuilds the visible level on the UI thread. After cached data is shown, init()
 * starts one background download, whose result refreshes the list through LOCALUPDATE. The state
 * field counts depth: tapping a category with children descends, back (key or button) climbs one
 * level, and tapping a leaf opens ProductListActivity with its id and name.
 */
package com.cylelin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.bean.Category;
import com.cylelin.json.CategoryParse;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CategoryActivity extends BaseActivity {
	
	/**
	 * Depth of the level on screen, 1 being the top; it rises on descending and falls on back, and
	 * init() picks the title and buttons from it.
	 */
	public int state = 1;
	private TextView back;
	private TextView brand;
	private TextView categoryName;
	private ListView categoryLV;
	
	private ArrayList<BasicNameValuePair> postData;
	private CategoryParse categoryParse;
	/**
	 * categories holds the whole flat list as parsed; mCategories holds only the entries of the
	 * level now shown, and is what the adapter reads.
	 */
	private List<Category> categories;
	private List<Category> mCategories;
	private String name;

	private CategoryAdapter categoryAdapter;
	public static CategoryActivity instance;
	private Intent intent;
	private Context context;
	/**
	 * isDownLoad allows one background refresh after cached data is shown; init() clears it before
	 * downloading and the refresh failure paths set it again so a later init() can retry. isLocal
	 * becomes true once the cache parsed, and sends download() down the refresh path.
	 */
	private boolean isDownLoad = true;
	private boolean isLocal = false;
	/**
	 * Message codes for cache outcomes and the background refresh, handled beside the base class's
	 * SUCCEED, FAILURE and ERROR.
	 */
	protected static final int LOCALSUCCEED = 111113;
	protected static final int LOCALERROR = 111114;
	protected static final int LOCALUPDATE = 111115;
	File cachedir;
	// SUCCEED: download succeeded, FAILURE: server returned no data, ERROR: request failed
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SUCCEED) {
				
				init();
			} else if (msg.what == FAILURE) {
				isDownLoad = true;
				alertDialog(false);
				if (waitDialog != null) {
					waitDialog.cancel();
				}
			} else if (msg.what == ERROR) {
				isDownLoad = true;
				alertDialog(true);
				if (waitDialog != null) {
					waitDialog.cancel();
				}
			} else if (msg.what == LOCALSUCCEED) {
				isLocal = true;
				init();
			} else if (msg.what == LOCALERROR) {
				// A cache that can't be used is cleared from the cache directory and replaced by a
				// normal first download with isLocal false.
				isLocal = false;
				Tools.deleteAllFiles(cachedir);
				download();
			} else if (msg.what == LOCALUPDATE) {
				
				// The refreshed list is applied only at the top level, where init() rebuilds
				// mCategories from categories; deeper levels keep the old entries until the user
				// returns to the top.
				if (categoryAdapter != null && state == 1) {
					
					init();
				}
			}
		};
	};
	private File cachefile;

	@Override
	protected void doSelf() {
		cachedir = new File(getCacheDir(), "coo8/category");
		
		if (!cachedir.exists()) {
			cachedir.mkdirs();
		}
		cachefile = new File(cachedir, "categories.xml");
	
		// Both branches show the wait dialog first; it is cancelled in init() or in the FAILURE and
		// ERROR handlers.
		if (cachefile.exists()) {
			dialog();
			parseCache();
		} else {
			dialog();
			download();
		}
	}

	protected void onRestart(){
		super.onRestart();
		// Reloads only when no categories were obtained, such as after a failed first download.
		if(categories==null || categories.size()<=0){
			doSelf();
			System.out.println(12334455);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back climbs one level while below the top, using the same steps as backMethd();
		// at the top it falls through to the default handling.
		if(state>1  && keyCode == KeyEvent.KEYCODE_BACK) {
			state--;
				String id = mCategories.get(0).getParentId();
				String parentId="";
				for (int i = 0; i < categories.size(); i++) {
				    if(categories.get(i).getId().equals(id)){
						parentId = categories.get(i).getParentId();
						break;
					}
				}
				
				mCategories = new ArrayList<Category>();
				for (int i = 0; i < categories.size(); i++) {
					if (parentId.equals(categories.get(i).getParentId())) {
						mCategories.add(categories.get(i));
					}
				}
				init();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs off the UI thread and reports back only through handler messages. A cache that can't
	 * be read is handled like a broken one.
	 */
	private void parseCache() {
		Log.i("coo8", "parseCache");
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				try {
				
					InputStream is = cachefile.toURI().toURL().openStream();
					String json = Tools.stream2String(is);
					// categories is assigned on the worker thread before the message is posted, so
					// init() on the handler sees the parsed list; an empty list counts as a broken
					// cache.
					categoryParse = new CategoryParse();
					try {
						categoryParse.parseJson(json);
						categories = categoryParse.categories;
						if (categories != null && categories.size() > 0) {
							Log.i("thread", "ok");
							handler.sendMessage(handler
									.obtainMessage(LOCALSUCCEED));
						} else {
							Log.i("thread", "no");
							handler.sendMessage(handler
									.obtainMessage(LOCALERROR));
						}
					} catch (JSONException e) {
						handler.sendMessage(handler.obtainMessage(LOCALERROR));
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(LOCALERROR));
				}
			}
		});
	}

	@Override
	protected void initSelfView() {
		context = this;
		categoryLV = (ListView) findViewById(R.id.categoryLV);
		back = (TextView) findViewById(R.id.back);
		categoryName = (TextView) findViewById(R.id.categoryName);
		brand = (TextView)findViewById(R.id.brand);
		back.setOnClickListener(this);
		brand.setOnClickListener(this);
		listener();
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.category);
		instance = this;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (state == 1) {
				Log.i("coo8", state+"");
			} else {
				backMethd();
			}
			break;
		case R.id.brand:
			intent = getDefaultIntent(true);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, BrandActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Climbs one level: the parent id of the shown entries (taken from the first, so mCategories
	 * must not be empty) is looked up in the full list, and that category's own parent id selects
	 * the new level. Example: entries have parentId "7" and category "7" has parentId "-1", so the
	 * new list is every entry with parentId "-1". If no id matches, parentId stays empty and only
	 * entries whose parent id is empty are kept.
	 */
	public void backMethd() {
		state--;
		String id = mCategories.get(0).getParentId();
		String parentId="";
		for (int i = 0; i < categories.size(); i++) {
			if(categories.get(i).getId().equals(id)){
				parentId = categories.get(i).getParentId();
				break;
			}
		}
		
		mCategories = new ArrayList<Category>();
		for (int i = 0; i < categories.size(); i++) {
			if (parentId.equals(categories.get(i).getParentId())) {
				mCategories.add(categories.get(i));
			}
		}
		init();
	}

	private String parentName = "全部分类";
	private String currentName = "全部分类";
	public void listener() {
		categoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				String parenId = mCategories.get(position).getId();
				 
				
				// parentName and currentName hold the last two names tapped, sent as
				// "parent|child" to EventHelp here and again in onStart().
				parentName = currentName;
				currentName = mCategories.get(position).getName();
				System.out.println(parentName+"|"+currentName);
				EventHelp.eventDirect(CategoryActivity.this, parentName+"|"+currentName);
			
				String name = mCategories.get(position).getName();
				List<Category> tempCategories = new ArrayList<Category>();
				// Children are the entries whose parent id equals the tapped id; a null id matches
				// none, so that tap is handled as a leaf.
				for (int i = 0; i < categories.size(); i++) {
					if (parenId!=null && parenId.equals(categories.get(i).getParentId())) {
						tempCategories.add(categories.get(i));
					}
				}
				if (tempCategories.size() > 0) {
					CategoryActivity.this.name = name;
					state++;
					mCategories = new ArrayList<Category>();
					mCategories.addAll(tempCategories);
					init();
				} else {
					// A leaf opens the product list; extras comes from the base class and is
					// created only if still null, so keys put earlier stay unless overwritten.
					intent = getDefaultIntent(true);
					intent.setClass(CategoryActivity.this, ProductListActivity.class);
					if (extras == null) {
						extras = new Bundle();
					}
					
					extras.putString("cateid", mCategories.get(position).getId());
					extras.putString("title", mCategories.get(position).getName());
					intent.putExtras(extras);
					startActivity(intent);
				}
			}

		});
	}

	
	/**
	 * Runs on the UI thread once data is ready: it closes the wait dialog, refreshes the shown
	 * level and may start the background refresh.
	 */
	public void init() {
		Log.i("coo8", "init");

		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
		}

		// At the top level the list is rebuilt from categories on each call, keeping entries whose
		// parent id is "-1"; deeper levels keep whatever mCategories the caller set.
		if (state == 1) {
			name = "全部分类";
			back.setVisibility(View.GONE);
			brand.setVisibility(View.VISIBLE);
			mCategories = new ArrayList<Category>();
			for (int i = 0; i < categories.size(); i++) {
				if ("-1".equals(categories.get(i).getParentId())) {
					mCategories.add(categories.get(i));
				}
			}
			

		} else {
			back.setVisibility(View.VISIBLE);
			brand.setVisibility(View.GONE);
		
		}
		categoryName.setText(name);
		
		// The adapter is created once and afterwards only notified, since it reads mCategories
		// directly.
		if (categoryAdapter == null) {
			categoryAdapter = new CategoryAdapter();
			categoryLV.setAdapter(categoryAdapter);
		} else {
			categoryAdapter.notifyDataSetChanged();
		}

		// Starts at most one refresh per cached load: the cache parses, LOCALSUCCEED sets isLocal,
		// init() clears isDownLoad and downloads, and a later init() from LOCALUPDATE does not
		// download again.
		if (isDownLoad && isLocal) {
			isDownLoad = false;
			download();
		}
		
	}

	/**
	 * With isLocal set the network check is skipped and the refresh path only posts LOCALUPDATE on
	 * success, otherwise just setting isDownLoad; without it, exactly one of SUCCEED, FAILURE or
	 * ERROR is posted.
	 */
	private void download() {
		Log.i("coo8", "download");
		if ( isLocal || Tools.isAccessNetwork(context)) {
			Tools.getExecutorService().execute(new Runnable() {

				@Override
				public void run() {

					String url = "";
					postData = Tools.getPostData(CategoryActivity.this);
					postData.add(new BasicNameValuePair("method",
							"products.category.getcategory"));
					categoryParse = new CategoryParse();
					// requestToParse gets the parser and the cache file; only a return of 1 counts
					// as a completed request, after which the parser's status code must also be
					// 200.
					int responseValue = Tools.requestToParse(context, url, postData,
							categoryParse, true,cachefile);
					// The parser's description becomes the text shown by the error dialogs the
					// handler opens.
					errorContent = categoryParse.getDescription();
					if (isLocal) {
						if (responseValue == 1) {
							if (categoryParse.getStatusCode() == 200) {

								categories = categoryParse.categories;
								if (categories != null && categories.size() > 0) {
									handler.sendMessage(handler
											.obtainMessage(LOCALUPDATE));
								} else {
									isDownLoad = true;
								}

							} else {
								isDownLoad = true;
							}
						} else {
							isDownLoad = true;
						}
					} else {
						// A first load reports the outcome: SUCCEED when data arrived, FAILURE when the
						// server answered with no usable data, and ERROR when the request itself
						// failed.
						if (responseValue == 1) {
							if (categoryParse.getStatusCode() == 200) {

								categories = categoryParse.categories;
								if (categories != null && categories.size() > 0) {
									handler.sendMessage(handler
											.obtainMessage(SUCCEED));
								} else {
									Log.i("thread", "no");
									handler.sendMessage(handler
											.obtainMessage(FAILURE));
								}

							} else {
								handler.sendMessage(handler.obtainMessage(FAILURE));
							}
						} else {
							handler.sendMessage(handler.obtainMessage(ERROR));
						}
					}
				}
			});
		} else {
			// Without a network and without cache, the error dialog is shown straight away on the
			// calling thread.
			negative();
			errorContent = "您现在没有网络连接";
			alertDialog(false);
		}

	}

	/**
	 * Lists the current level from mCategories, reusing rows through CategoryHolder so a recycled
	 * view skips the lookup of its name view.
	 */
	class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryHolder categoryHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.category_item, null);
				categoryHolder = new CategoryHolder();
				categoryHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(categoryHolder);
			} else {
				categoryHolder = (CategoryHolder) convertView.getTag();
			}

			categoryHolder.name.setText(mCategories.get(position).getName());

			
			return convertView;
		}

	}

	static class CategoryHolder {
		TextView name;
	}
	
	/**
	 * Records this activity with EventHelp whenever it leaves the foreground.
	 */
	protected void onPause() { 
		super.onPause();
		System.out.println("onPause");
		EventHelp.setPreviousActivitytId(this);
		
	}
	
	/**
	 * Reports the last tapped pair each time the activity becomes visible, which before any tap is
	 * the root title twice.
	 */
	protected void onStart(){
		super.onStart();
		System.out.println(parentName+"|"+currentName);
		EventHelp.eventDirect(this, parentName+"|"+currentName);
		
	}
	
	
}
