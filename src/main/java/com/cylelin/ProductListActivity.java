/*
 * Shows a product list, found either by keyword or by category, brand, filter attributes, city and
 * stock, in a one-column ListView or a grid, and loads it from a server twelve items per page.
 * doSelf reads the launch extras and starts the first request. download and searchDownload run on
 * an executor, store the parsed page in fields and post a message to handler, which on the UI
 * thread calls init to append the page and bind or refresh an adapter. Each of six sort orders,
 * chosen by nowStatus, keeps its own cached list and next page number, and allProductList is
 * refilled from the chosen cache for display. Scroll listeners ask for the next page when the last
 * row shows; their flags stay false until handler gets a message, so further scrolling during a
 * download starts no second request.
 */
package com.cylelin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylelin.adapter.ProductListAdapter;
import com.cylelin.adapter.ProductNineListAdapter;
import com.cylelin.bean.Product;
import com.cylelin.bean.ProductGroup;
import com.cylelin.json.ProductListParse;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ProductListActivity extends BaseActivity {

	/**
	 * Message code posted when a keyword search reports zero records; handler then opens
	 * SearchResultActivity with the hot words and closes this screen.
	 */
	protected static final int HOTWORD = 111114;

	/**
	 * Sort code placed in CombinationPara for category requests: clicks set 1 for sales, 5 and 6
	 * for the two price orders, 4 for rating and 8 for newest, and 0 is sent until one is clicked.
	 */
	private int sortNum = 0; 
	/**
	 * Sort value sent as the "sort" parameter of keyword searches: clicks set "0", "5", "4", "2"
	 * and "6" for sales, price ascending, price descending, rating and newest, and the empty
	 * string is sent before any click.
	 */
	private String keyWordSortNum = "";
	TextView choosebutton, back;
	private ListView oneList;
	private GridView nineList;
	private ProductListAdapter productListAdapter;
	private ProductNineListAdapter productNineListAdapter;

	TextView list_city;
	TextView list_stock;

	ViewGroup selected;
	TextView saleClick;
	View priceClick;
	TextView commentClick;
	TextView dateClick;
	ImageView lits_arrow;
	ImageView onetonine;
	ImageView ninetoone;
	ProgressBar progress;
	
	TextView titleContent;
	TextView titleContent1;

	private ProductListParse prodcutListParse;
	private ProductGroup productGroup;
	private View footer;

	String title;
	String topTitle;
	
	/**
	 * Each id falls back to "0" in doSelf when its extra is missing or empty, and download joins
	 * them into CombinationPara.
	 */
	String cateid = "0"; // 品类ID
	String brandid = "0"; // 品牌ID
	String readmode = "0"; // 读取模式
	String chooseids = "0"; // 筛选属性
	String cityid = "0";
	String cityName;
	String instock = "0"; //是否有货
	private String keyword = ""; //搜索关键词
	
	ArrayList<String> hotwords;
	
	/**
	 * pageCount, recordcount and curPage are overwritten from every response; when curPage equals
	 * pageCount the list is complete and the footer is removed.
	 */
	private int pageCount; //一共多少页
	private int recordcount; //总记录数
	private int curPage; //当前页号
	/**
	 * Index of the last visible row, firstVisibleItem + visibleItemCount - 1, kept separately for
	 * the list and the grid.
	 */
	int lastoneItem;
	int lastnineItem;
	private ArrayList<Product> productList;
	/**
	 * The display list passed to both adapter constructors; setAllProductList refills this same
	 * object rather than replacing it.
	 */
	private ArrayList<Product> allProductList = new ArrayList<Product>();
	private ArrayList<Product> defaultProductList = new ArrayList<Product>(); // 综合（默认）
	private ArrayList<Product> saleProductList = new ArrayList<Product>(); // 销量
	private ArrayList<Product> priceUpProductList = new ArrayList<Product>(); // 价格（由低到高）
	private ArrayList<Product> priceDownProductList = new ArrayList<Product>(); // 价格（由高到低）
	private ArrayList<Product> commentProductList = new ArrayList<Product>(); // 好评
	private ArrayList<Product> dateProductList = new ArrayList<Product>(); // 最新
	
	/**
	 * 0默认 1销量 2价格由低到高 3价格由高到低 4好评 5最新
	 */
	private int nowStatus = 0; 
	/**
	 * Next page to request for each sort order. Each starts at 1, is advanced by init after a
	 * non-empty page and is reset by initPageNum, so a value of 1 means that sort has no loaded
	 * page yet, which the sort clicks use to decide whether to download.
	 */
	private int defaultPageNum = 1;
	private int salePageNum = 1;
	private int priceUpPageNum = 1;
	private int priceDownPageNum = 1;
	private int commentPageNum = 1;
	private int datePageNum = 1;

	/**
	 * True while all stock is shown; the next click on list_stock switches to in-stock only and
	 * sets instock to "1".
	 */
	boolean clickStock = true;
	/**
	 * True means the next price click selects ascending price (status 2); each click flips it.
	 */
	boolean priceClickFlag = true;

	/**
	 * Current x offset in pixels of the sort highlight bar, used as the start of the next
	 * animation.
	 */
	int selectedOffset = 0;
	boolean isOneList = true;
	/**
	 * False while a request is pending for the one-column list, so onScroll does not start
	 * another; handler sets it back to true.
	 */
	boolean isListRefresh = true;
	boolean isNineListRefresh = true;
	boolean isSearch = false;
	/**
	 * True until the first sort click, which makes the highlight bar visible and moves it without
	 * animation.
	 */
	boolean isshow = true;
	
	boolean flag = true;
	boolean isFirstListPage = true;	// 是否首先进入的是商品列表

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.productlist);
	}

	@Override
	protected void initSelfView() {
		// doSelf and listener use these views, so this lookup has to run before them.
		choosebutton = (TextView) findViewById(R.id.choosebutton);
		choosebutton.setOnClickListener(this);

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);

		oneList = (ListView) findViewById(R.id.oneList);
		nineList = (GridView) findViewById(R.id.nineList);

		// Inflated without a parent and added to or removed from oneList as the loading row, only
		// while more than one page exists.
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		list_city = (TextView) findViewById(R.id.list_city);
		list_city.setOnClickListener(this);
		list_stock = (TextView) findViewById(R.id.list_stock);
		list_stock.setOnClickListener(this);
		selected = (ViewGroup) findViewById(R.id.selected);
		saleClick = (TextView) findViewById(R.id.saleClick);
		saleClick.setOnClickListener(this);
		priceClick = findViewById(R.id.priceClick);
		priceClick.setOnClickListener(this);
		commentClick = (TextView) findViewById(R.id.commentClick);
		commentClick.setOnClickListener(this);
		dateClick = (TextView) findViewById(R.id.dateClick);
		dateClick.setOnClickListener(this);
		onetonine = (ImageView) findViewById(R.id.onetonine);
		onetonine.setOnClickListener(this);
		ninetoone = (ImageView) findViewById(R.id.ninetoone);
		ninetoone.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		
		
		titleContent = (TextView) findViewById(R.id.titleContent);
		titleContent1 = (TextView) findViewById(R.id.titleContent1);
		lits_arrow = (ImageView) findViewById(R.id.lits_arrow);

	}

	/**
	 * 清空当前排序对应的商品列表集合
	 */
	private void initProductList() {
		// Clears only the cache of the current sort; the view-mode switches call it together with
		// initPageNum so that sort reloads from page 1.
		switch (nowStatus) {
		case 0:
			defaultProductList.clear();
			break;
		case 1:
			saleProductList.clear();
			break;
		case 2:
			priceUpProductList.clear();
			break;
		case 3:
			priceDownProductList.clear();
			break;
		case 4:
			commentProductList.clear();
			break;
		case 5:
			dateProductList.clear();
			break;
		}
	}
	
	/**
	 * 获取相应的商品列表集合
	 */
	private ArrayList<Product> getProductList() {
		// An unknown status yields a fresh empty list, so callers get an empty display rather than
		// null.
		ArrayList<Product> tmpList = null;
		switch (nowStatus) {
		case 0:
			tmpList = defaultProductList;
			break;
		case 1:
			tmpList = saleProductList;
			break;
		case 2:
			tmpList = priceUpProductList;
			break;
		case 3:
			tmpList = priceDownProductList;
			break;
		case 4:
			tmpList = commentProductList;
			break;
		case 5:
			tmpList = dateProductList;
			break;
		default:
			tmpList = new ArrayList<Product>();
			break;
		}
		return tmpList;
	}

	/**
	 * 向相应的商品列表集合赋值
	 */
	private void setProductList(ArrayList<Product> tmpLists, int nowStatus) {
		// The parameter shadows the field, so a page lands in the cache of the sort it was
		// requested for, even if the user changed sort while it downloaded.
		switch (nowStatus) {
		case 0:
			for (int i = 0; i < tmpLists.size(); i++) {
				defaultProductList.add(tmpLists.get(i));
			}
			break;
		case 1:
			for (int i = 0; i < tmpLists.size(); i++) {
				saleProductList.add(tmpLists.get(i));
			}
			break;
		case 2:
			for (int i = 0; i < tmpLists.size(); i++) {
				priceUpProductList.add(tmpLists.get(i));
			}
			break;
		case 3:
			for (int i = 0; i < tmpLists.size(); i++) {
				priceDownProductList.add(tmpLists.get(i));
			}
			break;
		case 4:
			for (int i = 0; i < tmpLists.size(); i++) {
				commentProductList.add(tmpLists.get(i));
			}
			break;
		case 5:
			for (int i = 0; i < tmpLists.size(); i++) {
				dateProductList.add(tmpLists.get(i));
			}
			break;
		}
	}

	/**
	 * 将相应的商品列表集合复制到 allProductList
	 */
	private void setAllProductList() {
		// Refilling in place keeps adapters bound to this object current; after switching from 24
		// default items to a sales cache of 12, the list holds those 12.
		allProductList.clear();
		ArrayList<Product> tmpLists = getProductList();
		for (int i = 0; i < tmpLists.size(); i++) {
			allProductList.add(tmpLists.get(i));
		}
	}

	/**
	 * 获取相应的商品列表页码
	 */
	private int getPageNum() {
		// Returns 1 for a status outside 0 to 5.
		int tmpNum = 1;
		switch (nowStatus) {
		case 0:
			tmpNum = defaultPageNum;
			break;
		case 1:
			tmpNum = salePageNum;
			break;
		case 2:
			tmpNum = priceUpPageNum;
			break;
		case 3:
			tmpNum = priceDownPageNum;
			break;
		case 4:
			tmpNum = commentPageNum;
			break;
		case 5:
			tmpNum = datePageNum;
			break;
		}
		return tmpNum;
	}

	/**
	 * 相应的商品列表页码叠加（所取页的排序）
	 */
	private void setPageNumAdd(int nowStatus) {
		// Uses the status passed with the finished request, not the current field, matching
		// setProductList.
		switch (nowStatus) {
		case 0:
			defaultPageNum ++;
			break;
		case 1:
			salePageNum ++;
			break;
		case 2:
			priceUpPageNum ++;
			break;
		case 3:
			priceDownPageNum ++;
			break;
		case 4:
			commentPageNum ++;
			break;
		case 5:
			datePageNum ++;
			break;
		}
	}
	
	/**
	 * 初始化相应的商品列表页码
	 */
	private void initPageNum() {
		switch (nowStatus) {
		case 0:
			defaultPageNum = 1;
			break;
		case 1:
			salePageNum = 1;
			break;
		case 2:
			priceUpPageNum = 1;
			break;
		case 3:
			priceDownPageNum = 1;
			break;
		case 4:
			commentPageNum = 1;
			break;
		case 5:
			datePageNum = 1;
			break;
		}
	}
	
	@Override
	protected void doSelf() {
		// Missing or empty ids become "0", a missing keyword becomes "", and only a non-empty
		// keyword turns on search mode.
		if (extras != null) {
			chooseids = extras.getString("propertyid");
			if(chooseids == null || "".equals(chooseids)) {
				chooseids = "0";
			}
			brandid = extras.getString("brandid");
			if(brandid == null || "".equals(brandid)) {
				brandid = "0";
			}
			cateid = extras.getString("cateid");
			if(cateid == null || "".equals(cateid)) {
				cateid = "0";
			}
			keyword = extras.getString("keyword");
			if(keyword == null) {
				keyword = "";
			}
			title = extras.getString("title");
			if(keyword != null && !"".equals(keyword)) {
				isSearch = true;
			}
			isFirstListPage = extras.getBoolean("isFirstListPage", true);
		}
		
		if(isSearch) {
			EventHelp.eventDirect(this, keyword, "com.cylelin.searchProductListActivity");
			
			// Titles longer than five characters are cut: "abcdefg" shows as "abcde...".
			if(keyword.length() > 5) {
				topTitle = keyword.substring(0,5)+"...";
			}else {
				topTitle = keyword;
			}
			titleContent.setText(topTitle);
			
			// Search mode hides the filter button by zero width and hides city and stock, which
			// searchDownload does not send.
			choosebutton.getLayoutParams().width = 0;
			list_city.setVisibility(View.GONE);
			list_stock.setVisibility(View.GONE);
			dialog();
			searchDownload(getPageNum(), keyWordSortNum, nowStatus);
		}else {
			EventHelp.eventDirect(this, "", "com.cylelin.categoryProductListActivity");
			
			//判断之前有没有存储城市名称
			cityid = CXShare.getInstance(this).getInstockCityId();
			if("".equals(cityid)) {
				cityid = CXShare.getInstance(this).getCityId();
			}else {
				cityName = CXShare.getInstance(this).getInstockCityName();
				list_city.setText(cityName);
			}
			
			if(title.length() > 5) {
				topTitle = title.substring(0,5)+"...";
			}else {
				topTitle = title;
			}
			titleContent.setText(topTitle);
			
			dialog();
			// First request for the default sort, page 1.
			download(getPageNum(), sortNum, nowStatus);
		}
		listener();
	}
	

	private void listener() {
		oneList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Both listeners stay attached; isOneList lets only the visible view load more
				// pages.
				if(isOneList){
					ListView listview = (ListView) view;
					if (productList != null) {
						// With rows 5 to 8 visible, firstVisibleItem 5 and visibleItemCount 4 give
						// lastoneItem 8.
						lastoneItem = firstVisibleItem + visibleItemCount - 1;
						Log.i("productdownload", "firstVisibleItem"
								+ firstVisibleItem + "==" + visibleItemCount);
						if (lastoneItem > 0) {
							// Zero pages, or the current page being the last, means nothing more
							// to load, so the footer goes and no request is made.
							if (pageCount == 0 || curPage == pageCount) {
								listview.removeFooterView(footer);
								return;
							}
							// The footer counts in totalItemCount: with 12 products plus footer,
							// first 9 and 4 visible gives 13 == 13, the bottom. The flag drops
							// before the request so later scroll events wait for handler.
							if (firstVisibleItem + visibleItemCount == totalItemCount && isListRefresh) {
								isListRefresh = false;
								if(isSearch) {
									searchDownload(getPageNum(), keyWordSortNum, nowStatus);
								}else {
									Log.i("productdownload", "scroll download");
									download(getPageNum(), sortNum, nowStatus);
								}
							}
						}
					}
				}
			}
		});
		oneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a network the detail screen is not opened and an alert is shown instead.
				if (!Tools.isAccessNetwork(ProductListActivity.this)) {
					errorContent = "您现在没有网络连接";
					alertDialog(false);
				} else if(footer != view){
					Intent intent = getDefaultIntent(true);
					if(extras == null) {
						extras = new Bundle();
					}
					// position indexes allProductList; itemcode and cityid are written into the
					// launch bundle, which is then forwarded together with the other launch
					// extras.
					extras.putString("itemcode", allProductList.get(position).getProductCode());
					extras.putString("cityid", cityid);
					intent.setClass(ProductListActivity.this, ProductDetailActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
				}
			}
		});
		// 九宫格大图模式--监听事件
		nineList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(!isOneList){
					if (productList != null) {
						lastnineItem = firstVisibleItem + visibleItemCount - 1;
						if (lastnineItem > 0) {
							if (pageCount == 0 || curPage == pageCount) {
								progress.setVisibility(View.GONE);
					    		return;
							}
							if (firstVisibleItem + visibleItemCount == totalItemCount && isNineListRefresh) {
								isNineListRefresh = false;
								// The progress bar appears only when more than one page exists.
								if(pageCount != 0 && pageCount != 1) {
									progress.setVisibility(View.VISIBLE);
								}
								if(isSearch) {
									searchDownload(getPageNum(), keyWordSortNum, nowStatus);
								}else {
									download(getPageNum(), sortNum, nowStatus);
								}
							}
						}
					}
				}
			}
		});
		// 九宫格大图模式--监听事件
		nineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!Tools.isAccessNetwork(ProductListActivity.this)) {
					errorContent = "您现在没有网络连接";
					alertDialog(false);
				} else {
					Intent intent = getDefaultIntent(true);
					if(extras == null) {
						extras = new Bundle();
					}
					extras.putString("itemcode", allProductList.get(position).getProductCode());
					extras.putString("cityid", cityid);
					intent.setClass(ProductListActivity.this, ProductDetailActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Applies a downloaded page. Called only on the UI thread from the SUCCEED message. An empty page
	 * just re-arms both scroll triggers. Otherwise it appends to the sort's cache, rebuilds
	 * allProductList, binds or refreshes the adapter, and then moves the page number forward.
	 */
	protected void init(int nowStatus) {
		if(productList.size() == 0) {
			isListRefresh = true;
			isNineListRefresh = true;
		}else {
			titleContent1.setVisibility(View.VISIBLE);
	    	titleContent1.setText("(" + recordcount + ")");
			setProductList(productList, nowStatus);
			setAllProductList(); 
			// Page number 1 means this is the first page for the sort, so a new adapter is built;
			// the footer is added only when there is more than one page.
			if (getPageNum() == 1) {
				if (isOneList) {
					productListAdapter = new ProductListAdapter(this, allProductList, oneList);
					if (pageCount != 0 && pageCount != 1) {
						oneList.addFooterView(footer);
					}
					oneList.setAdapter(productListAdapter);
				} else {
					productNineListAdapter = new ProductNineListAdapter(this, allProductList, nineList);
					nineList.setAdapter(productNineListAdapter);
				}
			} else {
				if (isOneList) {
					// Puts the footer back if it was removed earlier and this page is not the
					// last.
					if (getPageNum() != pageCount && oneList.getFooterViewsCount() == 0) {
						oneList.addFooterView(footer);
					}
					if (productListAdapter != null) {
						productListAdapter.notifyDataSetChanged();
					} else {
						productListAdapter = new ProductListAdapter(this, allProductList,
								oneList);
						if (pageCount != 0 && pageCount != 1) {
							oneList.addFooterView(footer);
						}
						oneList.setAdapter(productListAdapter);
					}
					// 加载全部后 删除尾部加载条
					if (curPage == pageCount) {
						oneList.removeFooterView(footer);
					}
				} else {
					if (productNineListAdapter != null) {
						productNineListAdapter.notifyDataSetChanged();
					} else {
						productNineListAdapter = new ProductNineListAdapter(this, allProductList, nineList);
						nineList.setAdapter(productNineListAdapter);
					}
				}
			}
			progress.setVisibility(View.GONE);
			// Advancing after the adapter update makes the next scroll request ask for the
			// following page.
			setPageNumAdd(nowStatus);
			isListRefresh = true;
			isNineListRefresh = true;
		}
	}

	/**
	 * 下载数据
	 */
	private void download(final int pageNum, final int sortNum, final int nowStatus) {
		Tools.getExecutorService().execute(new Runnable() {
			@Override
			public synchronized void run() {
				Log.i("productList", "download======nowStatus:"+nowStatus);
				ArrayList<BasicNameValuePair> postdates = null;
				// Fields join with hyphens: cateid 12, brand 0, sort 1, readmode 0, page 2,
				// attributes 0, city 3, instock 1 give "12-0-1-0-2-0-3-1".
				String CombinationPara = cateid+"-"+brandid+"-"+sortNum+"-"+readmode+"-"+pageNum+"-"+chooseids+"-"+cityid+"-"+instock;
				postdates = Tools.getPostData(ProductListActivity.this);
				postdates.add(new BasicNameValuePair("method", "products.getlist"));
				postdates.add(new BasicNameValuePair("CombinationPara", CombinationPara));
				postdates.add(new BasicNameValuePair("pagesize", "12"));
				prodcutListParse = new ProductListParse();
				// A return value other than 1 posts ERROR; a parsed status other than 200 posts
				// FAILURE.
				int value = Tools.requestToParse(ProductListActivity.this, null, postdates,
						prodcutListParse, false,null);
				// Set before branching so alertDialog shows the server description unless a later
				// branch replaces it.
				errorContent = prodcutListParse.getDescription();
				if (value == 1) {
					if (prodcutListParse.getStatusCode() == 200) {
						productGroup = prodcutListParse.productGroup;
						pageCount = productGroup.getPagecount();
						curPage = productGroup.getCurpage();
						recordcount = productGroup.getRecordcount();
						// A result with no products is routed to NOPRODCUT instead of SUCCEED, so
						// init never receives an empty page from this path and the page counter
						// does not advance.
						productList = productGroup.getProductList();
						if (productList != null && productList.size() > 0) {
							// obj carries the status captured when the request began, so init
							// appends to that sort's cache.
							handler.sendMessage(handler.obtainMessage(
									SUCCEED, nowStatus));
						} else {
							// Requests coming from the filter screen get their own empty-result
							// message, which handler keeps.
							if(extras != null && "filter".equals(extras.getString("from"))) {
								errorContent = "筛选内容为空";
							}
							handler.sendMessage(handler.obtainMessage(
									NOPRODCUT));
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

	/**
	 * 搜索下载商品列表
	 */
	private void searchDownload(final int pageNum, final String sortNum, final int nowStatus) {
		Tools.getExecutorService().execute(new Runnable() {
			@Override
			public synchronized void run() {
				ArrayList<BasicNameValuePair> postdates = null;
				postdates = Tools.getPostData(ProductListActivity.this);
				postdates.add(new BasicNameValuePair("method", "Product.getlistfromkeyword"));
				// Search pages use PageIndex and PageSize instead of CombinationPara, so city,
				// stock, category and filter do not apply here.
				postdates.add(new BasicNameValuePair("KeyWord", keyword));
				postdates.add(new BasicNameValuePair("PageIndex", pageNum+""));
				postdates.add(new BasicNameValuePair("PageSize", "12"));
				postdates.add(new BasicNameValuePair("sort", sortNum));
				prodcutListParse = new ProductListParse();
				int value = Tools.requestToParse(ProductListActivity.this, null, postdates,
						prodcutListParse, false, null);
				errorContent = prodcutListParse.getDescription();
				if (value == 1) {
					if (prodcutListParse.getStatusCode() == 200) {
						productGroup = prodcutListParse.productGroup;
						pageCount = productGroup.getPagecount();
						curPage = productGroup.getCurpage();
						// The search total comes from the parser itself, not from productGroup as
						// in download.
						recordcount = prodcutListParse.recordcount;
						productList = productGroup.getProductList();
						// Zero records sends the user to the hot-word screen instead of showing an
						// empty list.
						if(recordcount == 0) {
							hotwords = prodcutListParse.hotwords;
							handler.sendMessage(handler.obtainMessage(HOTWORD));
						}else {
							if (productList != null && productList.size() > 0) {
								handler.sendMessage(handler.obtainMessage(
										SUCCEED, nowStatus));
							} else {
								handler.sendMessage(handler.obtainMessage(
										NOPRODCUT));
							}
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
	
	protected static final int NOPRODCUT = 111113;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While dialogState is false the message is dropped entirely, so the refresh flags are
			// not reset either.
			if (!dialogState)
				return;
			// Every message ends a request, so the scroll listeners may ask for a page again.
			isListRefresh = true;
			isNineListRefresh = true;
			if(msg.what == HOTWORD) {
				if(extras == null) {
					extras = new Bundle();
				}
				extras.putStringArrayList("hotWords", hotwords);
				Intent intent = getDefaultIntent(true);
				intent.putExtras(extras);
				// Brings an existing SearchResultActivity to the front instead of stacking a new
				// one, and this screen then finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(ProductListActivity.this, SearchResultActivity.class);
				startActivity(intent);
				finish();
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			}else if (msg.what == SUCCEED) {
				Log.i("productdownload", "success");
				// obj is the boxed status from the request.
				init((Integer)msg.obj);
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			} else if (msg.what == FAILURE) {
				// Redisplays the current sort's cache, hides the count and the footer, then shows
				// the error.
				setAllProductList();
				titleContent1.setVisibility(View.GONE);
				if (oneList.getFooterViewsCount() > 0) {
					oneList.removeFooterView(footer);
				}
				Log.i("productdownload", "Failure");
				alertDialog(false);
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			} else if (msg.what == NOPRODCUT) {
				// Shows the count and rebinds the current adapter before telling the user nothing
				// matched.
				setAllProductList();
				titleContent1.setVisibility(View.VISIBLE);
		    	titleContent1.setText("(" + recordcount + ")");
				if (isOneList) {
					oneList.setAdapter(productListAdapter);
				} else {
					nineList.setAdapter(productNineListAdapter);
				}
				Log.i("productdownload", "NOPRODCUT");
				// Keeps the filter-specific message set in download; other requests get the
				// generic one.
				if (extras == null || !"filter".equals(extras.getString("from"))) {
					errorContent = "当前没有符合条件的商品";
				}
				alertDialog(false);
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			} else if (msg.what == UPDATE) {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			} else if (msg.what == ERROR) {
				setAllProductList();
				titleContent1.setVisibility(View.GONE);
				if (isOneList) {
					oneList.setAdapter(productListAdapter);
				} else {
					nineList.setAdapter(productNineListAdapter);
				}
				if (oneList.getFooterViewsCount() > 0) {
					oneList.removeFooterView(footer);
				}
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			}
		}
	};

	@Override
	protected void onClickClient(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			// Result 666666 asks the caller to close as well; onActivityResult passes the same
			// code on for request 555555.
			setResult(666666);
			finish();
			break;
		case R.id.choosebutton:
			if (oneList.getFooterViewsCount() > 0) {
				oneList.removeFooterView(footer);
			}
			intent = getDefaultIntent(true);
			// Passes the category id and title so the filter screen filters within this category.
			extras.putString("cateid", cateid);
			extras.putString("catename", title);
			
			intent.putExtras(extras);
			intent.setClass(this, FilterActivity.class);
			startActivityForResult(intent, 0x6f);
			
			// Unless this was the first list page, this screen closes once the filter screen
			// opens.
			if(!isFirstListPage) {
				finish();
			}
			
			break;
		case R.id.ninetoone:
			/** 事件统计 **/
			EventHelp.eventClick(this, "列表0", "ViewChange");
			isOneList = true;
			nineList.setVisibility(View.INVISIBLE);
			oneList.setVisibility(View.VISIBLE);
			ninetoone.setVisibility(View.GONE);
			onetonine.setVisibility(View.VISIBLE);
			// Items already shown are reused; with none, the current sort's page and cache are
			// reset and downloaded again.
			if (allProductList != null && allProductList.size() > 0) {
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(this, allProductList, oneList);
					if (pageCount != 0 && pageCount != 1) {
						oneList.addFooterView(footer);
					}
					oneList.setAdapter(productListAdapter);
				} else {
					productListAdapter.notifyDataSetChanged();
				}
			} else {
				initPageNum(); //数据加载已空，页码重置
				initProductList();
				dialog();
				download(getPageNum(), sortNum, nowStatus);
			}
			// Registers the listeners again, replacing the earlier ones on both views.
			listener();
			break;
		case R.id.onetonine:
			/** 事件统计 **/
			EventHelp.eventClick(this, "宫格1", "ViewChange");
			isOneList = false;
			oneList.setVisibility(View.INVISIBLE);
			nineList.setVisibility(View.VISIBLE);
			onetonine.setVisibility(View.GONE);
			ninetoone.setVisibility(View.VISIBLE);
			if (allProductList != null && allProductList.size() > 0) {
				if (productNineListAdapter == null) {
					productNineListAdapter = new ProductNineListAdapter(this, allProductList, nineList);
					nineList.setAdapter(productNineListAdapter);
				} else {
					productNineListAdapter.notifyDataSetChanged();
				}
			} else {
				initPageNum(); //数据加载已空，页码重置
				initProductList();
				dialog();
				download(getPageNum(), sortNum, nowStatus);
			}
			listener();
			break;
		// 销量
		case R.id.saleClick:
			nowStatus = 1; //销量
			/** 事件统计 **/
			EventHelp.eventClick(this, "销量", "SequenceChange");
			if(isshow) {
				selected.setVisibility(View.VISIBLE);
				isshow = false;
				doTranslateAnimationSpead(selectedOffset, 0);
				selectedOffset = 0;
			}else {
				doTranslateAnimation(selectedOffset, 0);
				selectedOffset = 0;
			}
			
			// Shows the sales cache at once; a download starts only when it is empty or has no
			// page loaded yet, so returning to a loaded sort reuses its items.
			setAllProductList();
			if (allProductList.size() <= 0 || getPageNum() == 1) {
				if (oneList.getFooterViewsCount() > 0) {
					oneList.removeFooterView(footer);
				}
				if(isSearch) {
					keyWordSortNum = "0";
					dialog();
					initPageNum(); //数据加载已空，页码重置
					searchDownload(getPageNum(), keyWordSortNum, nowStatus);
				}else {
					sortNum = 1;
					dialog();
					initPageNum(); //数据加载已空，页码重置
					download(getPageNum(), sortNum, nowStatus);
				}
			}
			// Rebinding the adapter makes the view show the refilled allProductList from its top.
			if (isOneList) {
				oneList.setAdapter(productListAdapter);
			} else {
				nineList.setAdapter(productNineListAdapter);
			}
			break;
		// 价格
		case R.id.priceClick:
			if(isshow) {
				selected.setVisibility(View.VISIBLE);
				isshow = false;
				// The highlight bar offsets are 0, 80, 160 and 240 dp multiplied by density. At
				// density 1.5 the price offset is 120 px. selectedOffset keeps the current offset as the
				// start of the next animation.
				doTranslateAnimationSpead(selectedOffset, (int) (dm.density * 80.0F));
				selectedOffset = (int) (dm.density * 80.0F);
			}else {
				doTranslateAnimation(selectedOffset, (int) (dm.density * 80.0F));
				selectedOffset = (int) (dm.density * 80.0F);
			}
			
			// Alternates between ascending and descending price, swapping the arrow image each
			// time.
			if (priceClickFlag) {
				/** 事件统计 **/
				EventHelp.eventClick(this, "价格低高", "SequenceChange");
				nowStatus = 2; //价格由低到高
				lits_arrow.setBackgroundResource(R.drawable.listarrow);
				priceClickFlag = false;
				setAllProductList();
				if (allProductList.size() <= 0 || getPageNum() == 1) {
					if (oneList.getFooterViewsCount() > 0) {
						oneList.removeFooterView(footer);
					}
					if(isSearch) {
						keyWordSortNum = "5";
						dialog();
						initPageNum(); //数据加载已空，页码重置
						searchDownload(getPageNum(), keyWordSortNum, nowStatus);
					}else {
						sortNum = 5;
						dialog();
						initPageNum(); //数据加载已空，页码重置
						download(getPageNum(), sortNum, nowStatus);
					}
				}
			} else {
				/** 事件统计 **/
				EventHelp.eventClick(this, "价格高低", "SequenceChange");
				nowStatus = 3; //价格由高到低
				lits_arrow.setBackgroundResource(R.drawable.listarrow1);
				priceClickFlag = true;
				setAllProductList();
				if (allProductList.size() <= 0 || getPageNum() == 1) {
					if (oneList.getFooterViewsCount() > 0) {
						oneList.removeFooterView(footer);
					}
					if(isSearch) {
						keyWordSortNum = "4";
						dialog();
						initPageNum(); //数据加载已空，页码重置
						searchDownload(getPageNum(), keyWordSortNum, nowStatus);
					}else {
						sortNum = 6;
						dialog();
						initPageNum(); //数据加载已空，页码重置
						download(getPageNum(), sortNum, nowStatus);
					}
				}
			}
			if (isOneList) {
				oneList.setAdapter(productListAdapter);
			} else {
				nineList.setAdapter(productNineListAdapter);
			}
			break;
		// 好评
		case R.id.commentClick:
			/** 事件统计 **/
			EventHelp.eventClick(this, "好评", "SequenceChange");
			
			nowStatus = 4; //好评
			if(isshow) {
				selected.setVisibility(View.VISIBLE);
				isshow = false;
				doTranslateAnimationSpead(selectedOffset, (int) (dm.density * 160.0F));
				selectedOffset = (int) (dm.density * 160.0F);
			}else {
				doTranslateAnimation(selectedOffset, (int) (dm.density * 160.0F));
				selectedOffset = (int) (dm.density * 160.0F);
			}
			setAllProductList();
			// Same reuse-or-download rule as the sales click, here for the rating cache.
			if (allProductList.size() <= 0 || getPageNum() == 1) {
				if (oneList.getFooterViewsCount() > 0) {
					oneList.removeFooterView(footer);
				}
				if(isSearch) {
					keyWordSortNum = "2";
					dialog();
					initPageNum(); //数据加载已空，页码重置
					searchDownload(getPageNum(), keyWordSortNum, nowStatus);
				}else {
					sortNum = 4;
					dialog();
					initPageNum(); //数据加载已空，页码重置
					download(getPageNum(), sortNum, nowStatus);
				}
			}
			if (isOneList) {
				oneList.setAdapter(productListAdapter);
			} else {
				nineList.setAdapter(productNineListAdapter);
			}
			break;
		// 最新
		case R.id.dateClick:
			/** 事件统计 **/
			EventHelp.eventClick(this, "最新", "SequenceChange");
			
			nowStatus = 5; //最新
			if(isshow) {
				selected.setVisibility(View.VISIBLE);
				isshow = false;
				doTranslateAnimationSpead(selectedOffset, (int) (dm.density * 240.0F));
				selectedOffset = (int) (dm.density * 240.0F);
			}else {
				doTranslateAnimation(selectedOffset, (int) (dm.density * 240.0F));
				selectedOffset = (int) (dm.density * 240.0F);
			}
			
			setAllProductList();
			// Same reuse-or-download rule for the newest cache.
			if (allProductList.size() <= 0 || getPageNum() == 1) {
				if (oneList.getFooterViewsCount() > 0) {
					oneList.removeFooterView(footer);
				}
				if(isSearch) {
					keyWordSortNum = "6";
					dialog();
					initPageNum(); //数据加载已空，页码重置
					searchDownload(getPageNum(), keyWordSortNum, nowStatus);
				}else {
					sortNum = 8;
					dialog();
					initPageNum(); //数据加载已空，页码重置
					download(getPageNum(), sortNum, nowStatus);
				}
			}
			if (isOneList) {
				oneList.setAdapter(productListAdapter);
			} else {
				nineList.setAdapter(productNineListAdapter);
			}
			break;
		case R.id.list_city:
			intent = getDefaultIntent(true);
			intent.setClass(this, MoreCityActivity.class);
			// Opens the city picker with flag 1; onActivityResult handles its answer under request
			// code 111111.
			intent.putExtra("flag", 1);
			startActivityForResult(intent, 111111);
			break;
		case R.id.list_stock:
			if (oneList.getFooterViewsCount() > 0) {
				oneList.removeFooterView(footer);
			}
			// Blocks scroll requests until handler answers the stock request.
			isListRefresh = false;
			if (clickStock) {
				clickStock = false;
				list_stock.setText("显示全部");
				instock = "1";
				// Changing stock clears all six caches, since every cached page was loaded with
				// the old instock value, and resets the current sort's page number.
				initPageNum(); //数据加载已空，页码重置
				defaultProductList.clear();
				saleProductList.clear();
				priceUpProductList.clear();
				priceDownProductList.clear();
				commentProductList.clear();
				dateProductList.clear();
				dialog();
				download(getPageNum(), sortNum, nowStatus);
			} else {
				clickStock = true;
				list_stock.setText("仅显示现货");
				instock = "0";
				initPageNum(); //数据加载已空，页码重置
				defaultProductList.clear();
				saleProductList.clear();
				priceUpProductList.clear();
				priceDownProductList.clear();
				commentProductList.clear();
				dateProductList.clear();
				dialog();
				download(getPageNum(), sortNum, nowStatus);
			}
			break;
		}
	}


	/**
	 * Slides the highlight bar over 400 ms, speeding up; setFillAfter keeps it at the end
	 * position.
	 */
	public void doTranslateAnimation(int beforX, int afterX) {
		TranslateAnimation anim = new TranslateAnimation(
				beforX +0f, afterX + 0f, 0f, 0f);
		anim.setDuration(400);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		selected.startAnimation(anim);
	}
	
	/**
	 * Zero duration moves the bar at once, used when it is first shown.
	 */
	public void doTranslateAnimationSpead(int beforX, int afterX) {
		TranslateAnimation anim = new TranslateAnimation(
				beforX +0f, afterX + 0f, 0f, 0f);
		anim.setDuration(0);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		selected.startAnimation(anim);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 555555:
			if(resultCode == 666666) {
				setResult(666666);
				finish();
			}
			break;
		case 111111:
			// The picker answers with result code 0 and an intent holding cityId and cityName.
			if (resultCode == 0 && data != null) {
				cityid = data.getStringExtra("cityId");
				cityName = data.getStringExtra("cityName");
				// The city is saved and shown only when a name came back.
				if(!"".equals(cityName)) {
					CXShare.getInstance(this).saveInstockCity(cityid, cityName);
					list_city.setText(cityName);
				}
				// Every sort was loaded for the old city, so all caches, the display list and the
				// current page number are reset before reloading.
				initPageNum(); //数据加载已空，页码重置
				allProductList.clear();
				defaultProductList.clear();
				saleProductList.clear();
				priceUpProductList.clear();
				priceDownProductList.clear();
				commentProductList.clear();
				dateProductList.clear();
				if (oneList.getFooterViewsCount() > 0) {
					oneList.removeFooterView(footer);
				}
				if (isOneList) {
					if (productListAdapter != null) {
						productListAdapter.notifyDataSetChanged();
					}
				} else {
					if (productNineListAdapter != null) {
						productNineListAdapter.notifyDataSetChanged();
					}
				}
				isListRefresh = false;
				dialog();
				Log.i("productdownload", "shopcar===city");
				download(getPageNum(), sortNum, nowStatus);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		// Records this screen as the previous one under a search or category id, depending on how
		// it was opened.
		if (isSearch) {
			EventHelp.setPreviousActivitytId(this, "com.cylelin.searchProductListActivity");
		} else {
			EventHelp.setPreviousActivitytId(this, "com.cylelin.categoryProductListActivity");
		}
		super.onPause();
	}

	@Override
	public void refresh(Object... param) {
		// Only the adapter of the visible mode is notified before the base refresh runs.
		if (isOneList) {
			if (productListAdapter != null) {
				productListAdapter.notifyDataSetChanged();
			}
		} else {
			if (productNineListAdapter != null) {
				productNineListAdapter.notifyDataSetChanged();
			}
		}
		super.refresh(param);
	}
}
