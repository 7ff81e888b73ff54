/*
 * Drives the home screen: a 3D focus gallery of specials, six brand tiles, a gallery of
 * recommended products and a search box. doSelf and positive show a dialog and call download,
 * which checks for a network, posts products.getindex on a worker thread and sends SUCCEED,
 * FAILURE or ERROR to handler. On SUCCEED, show stores the parsed IndexBean in indexBean and fills
 * all three areas from it. The click paths that read indexBean either check it for null or can
 * only fire after show has given the recommend gallery an adapter. Button and tile clicks come
 * through onClickClient, special taps through callBack, and product taps through the gallery's
 * item listener.
 */
package com.cylelin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelin.bean.IndexBean;
import com.cylelin.bean.IndexBean.IndexBland;
import com.cylelin.bean.IndexBean.IndexProduct;
import com.cylelin.json.IndexParse;
import com.cylelin.others.My3DGallery;
import com.cylelin.others.yLogicProcess;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 首页：专题轮播、品牌墙、推荐商品、搜索
 */
public class IndexActivity extends BaseActivity implements My3DGallery.My3DDalleryCallBack {
	private Button locationButton, loginButton, searchButton;
	private EditText searchEt;
	private My3DGallery focusGallery;
	private ImageView[] blandImageViews;
	private Gallery recommendGallery;
	private RecommendAdapter recommendAdapter;
	private IndexParse indexParse;
	private IndexBean indexBean;

	/**
	 * The extra is put into the intent before super.onCreate, so it is already there when the base
	 * class's onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 首页总是第1个导航
		getIntent().putExtra("indexNum", 1);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.index);
	}

	@Override
	protected void initSelfView() {
		isTopPage = true;
		locationButton = (Button) findViewById(R.id.locationButton);
		loginButton = (Button) findViewById(R.id.loginButton);
		searchButton = (Button) findViewById(R.id.search_button);
		searchEt = (EditText) findViewById(R.id.search_et);
		focusGallery = (My3DGallery) findViewById(R.id.focus_gallery);
		// The six tiles are in row order 11, 12, 13, 21, 22, 23, and tile i shows brand i of
		// indexBlands; onClickClient relies on the same order.
		blandImageViews = new ImageView[] { (ImageView) findViewById(R.id.bland_imageview_11),
				(ImageView) findViewById(R.id.bland_imageview_12), (ImageView) findViewById(R.id.bland_imageview_13),
				(ImageView) findViewById(R.id.bland_imageview_21), (ImageView) findViewById(R.id.bland_imageview_22),
				(ImageView) findViewById(R.id.bland_imageview_23) };
		recommendGallery = (Gallery) findViewById(R.id.recommendGallery);
		locationButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		findViewById(R.id.recommendGallery_left).setOnClickListener(this);
		findViewById(R.id.recommendGallery_right).setOnClickListener(this);
		for (ImageView iv : blandImageViews)
			iv.setOnClickListener(this);
		recommendGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes indexProducts, the same list RecommendAdapter draws from.
				String pid = indexBean.indexProducts.get(position).pid;
				EventHelp.eventClick(IndexActivity.this, pid, "IndexRecommend");
				Intent intent = getDefaultIntent(true);
				intent.setClass(IndexActivity.this, ProductDetailActivity.class);
				intent.putExtra("itemcode", pid);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void doSelf() {
		dialog();
		download();
	}

	/**
	 * Runs on every return to this screen, so a city chosen in CityActivity shows here without a
	 * reload.
	 */
	@Override
	protected void onResume() {
		// 从城市选择返回后刷新城市名
		locationButton.setText(CXShare.getInstance(this).getCityName());
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventHelp.eventDirect(this, "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventHelp.setPreviousActivitytId(this);
	}

	@Override
	protected void onClickClient(View v) {
		// One intent is made for every click; cases that start no activity just leave it unused.
		Intent intent = getDefaultIntent(true);
		switch (v.getId()) {
		case R.id.locationButton:
			intent.setClass(this, CityActivity.class);
			startActivity(intent);
			break;
		case R.id.loginButton:
			// Logged-in users go to their account page; others go to login with flag 2.
			if (CXShare.getInstance(this).isLogin()) {
				intent.setClass(this, AcountInfoActivity.class);
			} else {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("flag", 2);
			}
			startActivity(intent);
			break;
		case R.id.search_button:
			String keyword = searchEt.getText().toString().trim();
			// An empty or all-space keyword sets an alert text, shows it and opens nothing.
			if (keyword.length() == 0) {
				errorContent = "请输入搜索内容";
				alertDialog(false);
				break;
			}
			EventHelp.eventClick(this, keyword, "Search");
			intent.setClass(this, ProductListActivity.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
			break;
		case R.id.recommendGallery_left:
			// The arrows move the selection one step and stop at the ends: with 5 items, right
			// does nothing at position 4 and left does nothing at position 0.
			if (recommendGallery.getSelectedItemPosition() > 0)
				recommendGallery.setSelection(recommendGallery.getSelectedItemPosition() - 1, true);
			break;
		case R.id.recommendGallery_right:
			if (recommendGallery.getSelectedItemPosition() < recommendGallery.getCount() - 1)
				recommendGallery.setSelection(recommendGallery.getSelectedItemPosition() + 1, true);
			break;
		default:
			// 品牌墙
			for (int i = 0; indexBean != null && i < indexBean.indexBlands.size() && i < blandImageViews.length; i++) {
				if (v == blandImageViews[i]) {
					IndexBland bland = indexBean.indexBlands.get(i);
					intent.setClass(this, ProductListActivity.class);
					intent.putExtra("brandid", bland.blandid);
					intent.putExtra("title", bland.BrandName);
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * 专题轮播点击
	 */
	@Override
	public void callBack(int index) {
		// Returns without navigating before the first load or for an index outside indexSpecials.
		if (indexBean == null || index < 0 || index >= indexBean.indexSpecials.size())
			return;
		Intent intent = getDefaultIntent(true);
		intent.setClass(this, SpecialActivity.class);
		intent.putExtra("specialId", indexBean.indexSpecials.get(index).specialid);
		intent.putExtra("specialName", indexBean.indexSpecials.get(index).name);
		startActivity(intent);
	}

	@Override
	protected void positive() {
		super.positive();
		dialog();
		download();
	}

	private void download() {
		// Without a network no request starts, so no handler message will follow; negative is
		// therefore called here instead of in handler.
		if (!Tools.isAccessNetwork(this)) {
			errorContent = "您现在没有网络连接";
			alertDialog(false);
			negative();
			return;
		}
		Tools.getExecutorService().execute(new Runnable() {
			public void run() {
				ArrayList<BasicNameValuePair> postData = Tools.getPostData(IndexActivity.this);
				postData.add(new BasicNameValuePair("method", "products.getindex"));
				indexParse = new IndexParse();
				int responseValue = Tools.requestToParse(IndexActivity.this, null, postData, indexParse, false, null);
				// errorContent is taken from the parse before the message is sent, so a FAILURE or
				// ERROR alert can show the server's description.
				errorContent = indexParse.getDescription();
				if (responseValue != 1) {
					handler.sendEmptyMessage(ERROR);
				} else if (indexParse.getStatusCode() == 200 && indexParse.mIndexBean != null) {
					handler.sendEmptyMessage(SUCCEED);
				} else {
					handler.sendEmptyMessage(FAILURE);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// negative runs for every result before the switch.
			negative();
			switch (msg.what) {
			case SUCCEED:
				show(indexParse.mIndexBean);
				break;
			case FAILURE:
				alertDialog(false);
				break;
			case ERROR:
				alertDialog(true);
				break;
			}
		}
	};

	private void show(IndexBean bean) {
		// indexBean is set first because RecommendAdapter, callBack and the tile clicks all read
		// it rather than the parse result.
		indexBean = bean;
		ArrayList<String> urls = new ArrayList<String>();
		for (IndexBean.IndexSpecial special : bean.indexSpecials) {
			urls.add(special.image_url);
		}
		// Special URLs are added in list order, so gallery index i matches indexSpecials.get(i) in
		// callBack.
		focusGallery.setBitmaps(urls);
		yLogicProcess logic = yLogicProcess.getInstanceofLogic();
		// Tiles past the brand count are hidden; with 4 brands, the fifth and sixth tiles become
		// invisible.
		for (int i = 0; i < blandImageViews.length; i++) {
			if (i < bean.indexBlands.size()) {
				logic.setImageView(this, blandImageViews[i], bean.indexBlands.get(i).image_url, R.drawable.pic100);
			} else {
				blandImageViews[i].setVisibility(View.INVISIBLE);
			}
		}
		recommendAdapter = new RecommendAdapter();
		recommendGallery.setAdapter(recommendAdapter);
	}

	@Override
	public void refresh(Object... param) {
		// recommendAdapter is null until the first successful load, so a refresh before then only
		// reaches the base class.
		if (recommendAdapter != null)
			recommendAdapter.notifyDataSetChanged();
		super.refresh(param);
	}

	/**
	 * 推荐商品适配器
	 */
	class RecommendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return indexBean.indexProducts.size();
		}

		@Override
		public Object getItem(int position) {
			return indexBean.indexProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when given; name, price and image are all set again for the
			// new position.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.recommendgalleryitem, parent, false);
			IndexProduct product = indexBean.indexProducts.get(position);
			((TextView) convertView.findViewById(R.id.recommend_name)).setText(product.name);
			((TextView) convertView.findViewById(R.id.recommend_sale)).setText(product.price);
			yLogicProcess.getInstanceofLogic().setImageView(IndexActivity.this,
					(ImageView) convertView.findViewById(R.id.recommend_image), product.image_url, R.drawable.pic100);
			return convertView;
		}
	}
}
