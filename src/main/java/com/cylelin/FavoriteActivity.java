/*
 * Shows the user's favorites list page by page and lets the user delete items one at a time.
 * doSelf reads the user id, wires the list listeners and asks for the first page on a background
 * executor. The worker threads post result codes to handler, which changes favorites and the views
 * on the main thread. init() adds or removes the footer, creates or refreshes the adapter and
 * advances pageIndex, while isListRefresh keeps the scroll listener from asking for a second page
 * before the first one is done. The edit button turns on a mode where each row shows a toggle, and
 * a row's delete button appears only while its toggle, kept in flagMap by item code, is on.
 */
package com.cylelin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.bean.Favorite;
import com.cylelin.json.FavoriteParse;
import com.cylelin.others.yLogicProcess;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FavoriteActivity extends BaseActivity {

	private ListView favoriteLV;
	private FavoriteAdapter favoriteAdapter;
	/**
	 * Keyed by item code; true means that row's delete button is shown in edit mode. getView fills
	 * in missing keys as false, and the map is cleared each time edit mode is switched on or off.
	 */
	private HashMap<String, Boolean> flagMap = new HashMap<String, Boolean>();//flagMap用于保存所有商品状态
	private TextView edit;
	private TextView myAccount;
	private FavoriteParse favoriteParse;
	CXShare cxShare ;
	Intent intent;
	/**
	 * onClickClient always sets or clears this together with flag. getView reads isEdit to choose
	 * which row buttons to show, and the item-click listener reads flag.
	 */
	private boolean isEdit;// isEdit标识是否为编辑状态
	private boolean flag;// 标识是否处于编辑状态 true时不响应列表项点击
	/**
	 * Starts false, so no scroll can ask for a page before the first download has finished. init()
	 * and both failure branches set it back to true.
	 */
	private boolean isListRefresh = false;;// 标识 ListView 是否能加载下一页 true表示能
	/**
	 * Counts the pages loaded so far, and the request asks for pageIndex + 1. For example, after
	 * page 1 arrives pageIndex is 1 and the next scroll asks for page 2. Only init() increments
	 * it, so a failed page is asked for again with the same number.
	 */
	int pageIndex;
	private View footer;// 底部
	private Context context;
	private List<Favorite> favorites = new ArrayList<Favorite>();
	private ArrayList<BasicNameValuePair> postData;
	private ArrayList<BasicNameValuePair> postData1;
	private String userId;
	/**
	 * Result codes posted by delete()'s worker. DELSUCCEED carries the deleted Favorite in
	 * msg.obj.
	 */
	protected static final int DELSUCCEED = 190;
	protected static final int DELERROR = 191;
	/**
	 * Created with no Looper argument, so handleMessage runs on the thread that built the
	 * activity. The worker threads reach favorites and the views only by posting messages here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// SUCCEED means a non-empty page was appended. FAILURE means the server answered but with no
			// items or a status other than 200. ERROR means the request itself failed.
			if (msg.what == SUCCEED) {
				// The page is appended before init(), so the adapter that init() creates or
				// refreshes already sees the new rows.
				favorites.addAll(favoriteParse.favorites);
				init();
			} else if (msg.what == FAILURE) {
				// pageIndex was not advanced, so reopening the gate lets the next scroll at the
				// bottom ask for the same page again.
				isListRefresh = true;
				alertDialog(false);
				if (waitDialog!=null) {
					waitDialog.cancel();
				}
			} else if (msg.what == ERROR) {
				isListRefresh = true;
				alertDialog(true);
				if (waitDialog!=null) {
					waitDialog.cancel();
				}
			}else if (msg.what == FavoriteActivity.DELSUCCEED) {
				// remove(Object) drops the first element equal to the Favorite that delete() sent.
				// If that Favorite is no longer in the list, nothing changes.
				favorites.remove(msg.obj);
				if (favorites.size()<=0) {
					edit.setText("编辑");
				}
				
				if(waitDialog!=null){
					waitDialog.cancel();
				}
				favoriteAdapter.notifyDataSetChanged();
			}else if (msg.what == FavoriteActivity.DELERROR) {
				if(waitDialog!=null){
					waitDialog.cancel();
				}
				favoriteAdapter.notifyDataSetChanged();
				alertDialog(false);
			}
		}

	};

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}
	@Override
	protected void doSelf() {
		// cxShare is only assigned in initSelfView, so this call needs initSelfView to have run
		// already.
		userId = cxShare.getUserId();
		dialog();
		listener();
		download();// 下载
	}

	@Override
	protected void initSelfView() {
		context = this;
		favoriteLV = (ListView) findViewById(R.id.favoriteLV);
		edit = (TextView) findViewById(R.id.edit);
		edit.setOnClickListener(this);
		myAccount = (TextView) findViewById(R.id.myAccount);
		myAccount.setOnClickListener(this);
		cxShare = CXShare.getInstance(context);
		// Inflated only once, so addFooterView, removeFooterView and the footer check in the
		// item-click listener all use the same instance.
		footer = getLayoutInflater().inflate(R.layout.footer, null);
	}
	
	@Override
	protected void loadXML() {
		setContentView(R.layout.favorite);
	}


	private void listener() {
		// 滚动事件 用于上拉刷新
		favoriteLV.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (favorites != null) {
					// Index of the last visible row. When firstVisibleItem is 0 and
					// visibleItemCount is 1 this gives 0, so a list showing one row at the top
					// never triggers loading.
					int lastoneItem = firstVisibleItem + visibleItemCount - 1;
					if (lastoneItem > 0) {
						// 总页数
						if (favoriteParse.pageCount != 0) {
							// 判断当前页是不是等于总页数
							if (favoriteParse.currentPage != favoriteParse.pageCount) {
								// 滑动到最底部是执行
								if (firstVisibleItem + visibleItemCount == totalItemCount) {
									// This gate makes sure only one page request is made per load.
									// It is set back to true when the page arrives, is empty or
									// fails, so after a failure the next scroll asks again.
									if (isListRefresh) {
										isListRefresh = false;
										download();
									}
								}
							}
						}
					}
				}
			}
		});
		favoriteLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 不做处理：1、是为了过滤“显示更多”按钮的监听 2、是为了编辑状态不执行监听
				if (footer == arg1 || flag) {
				} else {
					Log.i("coo8", arg2+"");
					intent = getDefaultIntent(true);
					intent.setClass(FavoriteActivity.this,
							ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					// No header views are added, and the footer was filtered out above, so the
					// click position indexes favorites directly.
					bundle.putString("itemcode", favorites.get(arg2)
							.getItemcode());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}
	
	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.myAccount:
			finish();
			break;
		case R.id.edit:
			// The size is checked before the label, so when the list is empty the tip dialog shows
			// whatever the label says.
			if (favorites != null && favorites.size() != 0) {
				if ("编辑".equals(edit.getText())) {
					flag = true;
					isEdit = true;
					// Clearing the map drops every row's toggle, so each change of mode starts
					// with all delete buttons hidden. getView then refills the keys as false.
					flagMap.clear();
					edit.setText("完成");
					favoriteLV.setSelector(R.color.nothing);
					favoriteAdapter.notifyDataSetChanged();
				} else {
					flag = false;
					isEdit = false;
					flagMap.clear();
					edit.setText("编辑");
					favoriteLV.setSelector(R.anim.productlist_nomal);
					favoriteAdapter.notifyDataSetChanged();
				}
			} else {
				AlertDialog.Builder addFav = new AlertDialog.Builder(this);
				addFav.setTitle("温馨提示")
						.setMessage("收藏夹内没有商品可供编辑")
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										
									}
								});
				addFav.show();
			}
			break;

		}
	}

	class FavoriteAdapter extends BaseAdapter {
		Favorite favorite;
		yLogicProcess logicProcess = yLogicProcess.getInstanceofLogic();

		public FavoriteAdapter() {
		}

		@Override
		public int getCount() {
			return favorites.size();
		}

		@Override
		public Object getItem(int position) {
			return favorites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Runs over the whole list on every getView call. This way the flagMap.get below never
			// unboxes a null for any item that has been loaded, including items from newly
			// appended pages.
			for (Favorite favorite : favorites) {
				if (!flagMap.containsKey(favorite.getItemcode())) {
					flagMap.put(favorite.getItemcode(), false);
				}
			}
			final String itemCode = favorites.get(position).getItemcode();
			System.out.println(flagMap
					+ "wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
			final boolean itemFlag = flagMap.get(itemCode);
			favorite = favorites.get(position);
			FavoriteHolder favoriteHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.favorite_list_item, null);
				favoriteHolder = new FavoriteHolder();
				favoriteHolder.name = (TextView) convertView
						.findViewById(R.id.name_value);
				favoriteHolder.price = (TextView) convertView
						.findViewById(R.id.price_value);
				favoriteHolder.editBtn = (Button) convertView
						.findViewById(R.id.editone_button);
				favoriteHolder.delBtn = (Button) convertView
						.findViewById(R.id.delone_button);
				convertView.setTag(favoriteHolder);
			} else {
				favoriteHolder = (FavoriteHolder) convertView.getTag();
			}
			ImageView product_image = (ImageView) convertView
					.findViewById(R.id.product_image);

			// Rows are recycled, so the item code goes on the button's tag. The listener reads the
			// tag when clicked instead of relying on which row first created the view.
			favoriteHolder.editBtn.setTag(itemCode);
			favoriteHolder.editBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String itemCodeString = (String) v.getTag();
					// Flips this row's toggle and redraws the list. getView then shows or hides
					// the delete button and switches the toggle's background.
					if (flagMap.get(itemCodeString)) {
						flagMap.put(itemCodeString, false);
					} else {
						flagMap.put(itemCodeString, true);
					}
					favoriteAdapter.notifyDataSetChanged();
				}
			});

			// A new listener is set on every getView, so the captured position always belongs to
			// the row shown right now. favorites.get(position) is only read when the user confirms
			// the delete.
			favoriteHolder.delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("coo8", position + "");
					AlertDialog.Builder addFav = new AlertDialog.Builder(
							FavoriteActivity.this);
					addFav.setTitle("温馨提示")
							.setMessage("确定删除此商品吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											delete(favorites.get(position));
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
					addFav.show();
				}
			});

			// Three cases. Outside edit mode both buttons are hidden. In edit mode the toggle is
			// always visible, and the delete button shows only when that item's flag is true.
			if (isEdit) {
				favoriteHolder.editBtn.setVisibility(View.VISIBLE);
				if (itemFlag) {
					favoriteHolder.delBtn.setVisibility(View.VISIBLE);
					favoriteHolder.editBtn
							.setBackgroundResource(R.drawable.shopcar_edit_selected);
				} else {
					favoriteHolder.delBtn.setVisibility(View.GONE);
					favoriteHolder.editBtn
							.setBackgroundResource(R.drawable.shopcar_edit_normal);

				}
			} else {
				favoriteHolder.editBtn.setVisibility(View.GONE);
				favoriteHolder.delBtn.setVisibility(View.GONE);
			}
			favoriteHolder.name.setText(favorite.getName());
			favoriteHolder.price.setText("￥" + favorite.getPrice());
			logicProcess.setImageView((BaseActivity) context, product_image,
					favorite.getImgUrl(), R.drawable.favorite);
			return convertView;
		}

	}

	static class FavoriteHolder {
		TextView name;
		TextView price;
		Button editBtn;
		Button delBtn;
	}

	public void init() {
		// The footer is added only after the first page, and only when more pages exist. For
		// example, with pageCount 3 it is added at currentPage 1 and removed at currentPage 3.
		if (favoriteParse.currentPage == 1) {
			if (favoriteParse.currentPage < favoriteParse.pageCount) {
				favoriteLV.addFooterView(footer);
			}
		}
		// A list with a single page never gets a footer, so there is nothing to remove in that
		// case.
		if (favoriteParse.pageCount > 1) {
			if (favoriteParse.currentPage == favoriteParse.pageCount) {
				if (favoriteLV.getFooterViewsCount() > 0) {
					favoriteLV.removeFooterView(footer);
				}
			}
		}

		// The adapter is created on the first page. Later pages were already appended to favorites
		// by the handler, so only a refresh is needed.
		if (favoriteAdapter == null) {
			favoriteAdapter = new FavoriteAdapter();
			favoriteLV.setAdapter(favoriteAdapter);
		} else {
			favoriteAdapter.notifyDataSetChanged();
		}
		if (waitDialog!=null) {
			waitDialog.cancel();
		}
		
		isListRefresh = true;
		// Advanced only here, that is, only after a non-empty page has been appended.
		pageIndex++;
	}

	private void download() {
		if (!Tools.isAccessNetwork(context)) {// 判断网络
			negative();
			errorContent = "您现在没有网络连接";
			alertDialog(false);
		} else {
			Tools.getExecutorService().execute(new Runnable() {

				@Override
				public void run() {
					String url = "";
					postData = Tools.getPostData(FavoriteActivity.this);
					postData.add(new BasicNameValuePair("method",
							"customer.getfavlist"));
					postData.add(new BasicNameValuePair("userid", userId));
					// The page size is fixed at 10 items per request.
					postData.add(new BasicNameValuePair("pageSize", "10"));
					postData.add(new BasicNameValuePair("pageIndex", Integer
							.toString(pageIndex + 1)));// 请求页码 加1
					// favoriteParse is replaced on every page request; a delete has its own parser.
					// The scroll listener and init() read pageCount and currentPage from the latest
					// page.
					favoriteParse = new FavoriteParse();
					int responseValue = Tools.requestToParse(context, url,
							postData, favoriteParse, false, null); // 往服务器请求数据
					// Set on the worker thread before any message is posted, so the alertDialog
					// call in handler can use this description.
					errorContent = favoriteParse.getDescription();// 得到错误描述
					// A non-1 response goes to ERROR. A response of 1 with a status other than
					// 200, or with an empty page, goes to FAILURE. Only a non-empty 200 page goes
					// to SUCCEED.
					if (responseValue == 1) {
						if (favoriteParse.getStatusCode() == 200) {
							if (favoriteParse.favorites != null
									&& favoriteParse.favorites.size() > 0) {
								handler.sendMessage(handler.obtainMessage(SUCCEED));
							} else {
								Log.i("thread", "no");
								handler.sendMessage(handler.obtainMessage(FAILURE));
							}
						} else {
							handler.sendMessage(handler.obtainMessage(FAILURE));
						}

					} else {
						handler.sendMessage(handler.obtainMessage(ERROR));
					}

				}
			});
		}
	}

	private void delete(final Favorite fav) {
		// The wait dialog is shown before the network check. On the no-network path it is closed
		// again before alertDialog(false).
		if(waitDialog == null){
			dialog();
		}else if(!waitDialog.isShowing()){
			waitDialog.show();
		}
		if (!Tools.isAccessNetwork(context)) {// 判断网络
			negative();
			errorContent = "您现在没有网络连接";
			alertDialog(false);
		} else {
			Tools.getExecutorService().execute(new Runnable() {

				@Override
				public void run() {
					String url = "";
					postData1 = Tools.getPostData(FavoriteActivity.this);
					postData1.add(new BasicNameValuePair("method",
							"customer.delfav"));
					postData1.add(new BasicNameValuePair("userid", userId));
					postData1.add(new BasicNameValuePair("productcode", fav
							.getItemcode()));
					FavoriteParse deleteParse = new FavoriteParse();
					int responseValue = Tools.requestToParse(context, url,
							postData1, deleteParse, false, null); // 往服务器请求数据
					errorContent = deleteParse.getDescription();// 得到错误描述
					if (responseValue == 1) {
						if (deleteParse.getStatusCode() == 200) {
							// The handler removes the item by object, not by index, so it does not
							// matter if earlier rows shifted while the request was running.
							handler.sendMessage(handler.obtainMessage(DELSUCCEED, fav));
						} else {
							handler.sendMessage(handler.obtainMessage(DELERROR));
						}

					} else {
						handler.sendMessage(handler.obtainMessage(DELERROR));
					}

				}
			});
		}
	}
	@Override
	protected void onStart() {
		EventHelp.eventDirect(this, "");
		super.onStart();
	}
	
	@Override
	protected void onPause() {
	    try {
            // Any exception from the event helper is ignored, so super.onPause is still reached.
            // Android requires that call in an activity's onPause.
            EventHelp.setPreviousActivitytId(this);
        } catch (Exception e) {
        }
	    super.onPause();
	}
	
	@Override
	public void refresh(Object... param) {
		if (favoriteAdapter != null) {
			favoriteAdapter.notifyDataSetChanged();
		}
		super.refresh(param);
	}
	

}
