/*
 * Loads one special's product list from the server and shows it either as a list or as a grid, and
 * the user can switch between the two. doSelf reads the special id and title from the extras.
 * download() then runs the request on a pooled thread, stores the parsed items in specials and
 * posts a result code to handler, which binds or refreshes the adapter for the visible view on the
 * UI thread. Both adapters read the same specials list, and tapping an item in either view opens
 * the product detail screen with that item's code.
 */
package com.cylelin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.bean.Special;
import com.cylelin.json.SpecialParse;
import com.cylelin.others.yLogicProcess;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: SpecialActivity
 * @Description: 专题显示成列表与块状
 */
public class SpecialActivity extends BaseActivity{
	private Context context;
	private ListView specialLV;
	private GridView specialGV;
	private SpecialLVAdapter specialLVAdapter;
	private SpecialGVAdapter specialGVAdapter;
	/**
	 * Written by the download worker and read by both adapters and both click listeners; it stays
	 * null until the first successful response, and the adapters' getCount treats null as zero
	 * items.
	 */
	private List<Special> specials;
	private SpecialParse specialParse;
	/**
	 * Chooses which of the two views init() and refresh() update; it starts false, so the list
	 * view is filled first.
	 */
	private boolean isGrid;
	private TextView back,categoryContent1;
	ImageView ninetoone,onetonine;
	private ArrayList<BasicNameValuePair> postData;
	private String specialId;
	private String specialName = "专题列表";
	Intent intent;
	
	/**
	 * 点击事件接口
	 */
	@Override
	protected void onClickClient(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		// Switches to the list: hides the grid and swaps the toggle icons so only the opposite
		// toggle shows. init() then creates the list adapter on first use or refreshes it with the
		// current data.
		case R.id.ninetoone:
			specialGV.setVisibility(View.INVISIBLE);
			specialLV.setVisibility(View.VISIBLE);
			ninetoone.setVisibility(View.GONE);
			onetonine.setVisibility(View.VISIBLE);
			isGrid = false;
			init();
			break;
		// Mirror of the list case; the grid gets its adapter only the first time the user switches
		// to it.
		case R.id.onetonine:
			specialLV.setVisibility(View.INVISIBLE);
			specialGV.setVisibility(View.VISIBLE);
			onetonine.setVisibility(View.GONE);
			ninetoone.setVisibility(View.VISIBLE);
			isGrid = true;
			init();
			break;
		}
	}
	
	/**
	 * 初始化公共对象接口
	 */
	@Override
	protected void doSelf() {
		// extras may be absent; a missing or empty specialName falls back to the default title,
		// while specialId may stay null and is passed to the request as is.
		if(extras != null){
			specialId = extras.getString("specialId");
			specialName = extras.getString("specialName");
		}
		if(specialName==null || "".equals(specialName)){
			specialName = "专题列表";
		}
		categoryContent1.setText(specialName);
		// dialog() is called before the download starts; the item listeners are bound once, here,
		// and not on each retry through positive().
		dialog();
		download();
		listener();
	}
	
	/**
	 * 初始化view接口
	 */
	@Override
	protected void initSelfView() {
		context = this;
		specialLV = (ListView) findViewById(R.id.specialLV);
		onetonine = (ImageView) findViewById(R.id.onetonine);
		onetonine.setOnClickListener(this);
		ninetoone = (ImageView) findViewById(R.id.ninetoone);
		ninetoone.setOnClickListener(this);
		specialGV = (GridView) findViewById(R.id.specialGV);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		categoryContent1 = (TextView) findViewById(R.id.categoryContent1);
	}

	/**
	 * 判断是否使用标题栏接口
	 */
	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	/**
	 * 添加主布局接口
	 */
	@Override
	protected void loadXML() {
		setContentView(R.layout.special);
	}
	
	/**
	 * 绑事件
	 */
	private void listener(){
		// Both listeners index into specials by position, which matches because each adapter shows
		// specials in order and getItemId returns the position.
		specialLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = getDefaultIntent(true);
				intent.setClass(SpecialActivity.this,ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("itemcode", specials.get(position).getItemcode());	
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		specialGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = getDefaultIntent(true);
				intent.setClass(SpecialActivity.this,ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("itemcode", specials.get(position).getItemcode());	
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Binds the adapter of the visible view lazily: the first call for a mode creates and sets it,
	 * and later calls only notify it, since it reads specials directly. It then cancels waitDialog
	 * if present, so it also ends the loading state after a successful download.
	 */
	public void init(){
		if(isGrid){
			if(specialGVAdapter==null){
				specialGVAdapter = new SpecialGVAdapter();
				specialGV.setAdapter(specialGVAdapter);
			}else{
				specialGVAdapter.notifyDataSetChanged();
			}			
		}else{
			if(specialLVAdapter==null){
				specialLVAdapter = new SpecialLVAdapter();
				specialLV.setAdapter(specialLVAdapter);
			}else{
				specialLVAdapter.notifyDataSetChanged();
			}	
		}
		if(waitDialog!=null)waitDialog.cancel();
	}
	
	@Override
	protected void negative() {
		super.negative();
	}
	
	@Override
	protected void positive() {
		// Retry path: runs the base handling, then calls dialog() and download() again; the item
		// listeners are not rebound.
		super.positive();
		dialog();
		download();
	}
	
	/**
	 * 得到有关信息
	 */
	private void download(){
		// Without a network no request is made, and the alert shows the fixed no-connection text.
		if(!Tools.isAccessNetwork(context)){//检测网络连接是否可用
			errorContent = "您现在没有网络连接";
			alertDialog(false);
		}else{//网络连接可用	
			//线程池
			Tools.getExecutorService().execute(new Runnable(){			
				public void run() {
					String url = "";
					// Common parameters come from Tools.getPostData, with the method name and the
					// special id appended.
					postData = Tools.getPostData(SpecialActivity.this);
					postData.add(new BasicNameValuePair("method","getspeciallist"));
					postData.add(new BasicNameValuePair("Specialid", specialId));
					specialParse = new SpecialParse();
					int responseValue = Tools.requestToParse(context, url, postData, specialParse, false, null);
					// errorContent takes the parser's description before any check, so the FAILURE
					// and ERROR alerts show whatever the parser reported.
					errorContent = specialParse.getDescription();
					// A return value of 1 with status 200 and at least one item gives SUCCEED. A
					// return of 1 with status 200 but null or empty items, or a return of 1 with
					// any other status, gives FAILURE. Any other return value gives ERROR. For
					// example, 1 and 200 with zero specials posts FAILURE and leads to
					// alertDialog(false).
					if(responseValue==1){
						if(specialParse.getStatusCode()==200){
							specials = specialParse.specials;
							if(specials != null && specials.size()>0){
								handler.sendMessage(handler.obtainMessage(SUCCEED));
							}else{//没有数据
								Log.i("thread", "no");
								handler.sendMessage(handler.obtainMessage(FAILURE));
							}
						}else{//请求失败
							handler.sendMessage(handler.obtainMessage(FAILURE));
						}
					}else{//操作失败
						handler.sendMessage(handler.obtainMessage(ERROR));
					}
				}			
			});
		}
	}
	
	/**
	 * Created without a looper argument while the activity is being built on the main thread, so
	 * these messages run on the UI thread, where views may be touched. waitDialog is cancelled on
	 * every path; on SUCCEED this happens through init().
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == SUCCEED){
				init();
			}else if(msg.what == FAILURE){//没有数据
				alertDialog(false);
				if(waitDialog!=null)
					waitDialog.cancel();
			}else if(msg.what == ERROR){//操作失败
				alertDialog(true);
				if(waitDialog!=null)
					waitDialog.cancel();
			}
		};	
	};
	
	@Override
	public void refresh(Object... param) {
		// Only the adapter for the current mode is notified; the hidden view's adapter, if it
		// exists, is brought up to date when init() runs on the next switch.
		if(isGrid){
			if(specialGVAdapter!=null)specialGVAdapter.notifyDataSetChanged();
		}else{
			if(specialLVAdapter!=null)specialLVAdapter.notifyDataSetChanged();
		}
		super.refresh(param);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Records this screen through EventHelp when it leaves the foreground.
		EventHelp.setPreviousActivitytId(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports the screen to EventHelp under specialName.
		EventHelp.eventDirect(this, specialName);
	}

	/**
	 * 块状图适配器
	 */
	class SpecialGVAdapter extends BaseAdapter{
		HashMap<String, SoftReference<Bitmap>> imageCache;
		Special special;
		private yLogicProcess logicProcess = yLogicProcess.getInstanceofLogic();
		public SpecialGVAdapter() {
		}

		@Override
		public int getCount() {
			// 数据未加载完成时没有条目
			return specials == null ? 0 : specials.size();
		}

		@Override
		public Object getItem(int position) {
			return specials.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// special is a field reused on each call, so it holds the last item bound rather than
			// a per-row value.
			special = specials.get(position);
			SpecialGVHolder specialGVHolder = null;
			// Inflates the row and caches its name and price views only for new rows; recycled
			// rows reuse the tag. The image view is not in the holder, so it is looked up on every
			// call.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.special_gv_item, null);
				specialGVHolder = new SpecialGVHolder();
				specialGVHolder.name = (TextView) convertView.findViewById(R.id.productName);
				specialGVHolder.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(specialGVHolder);
			}else{
				specialGVHolder = (SpecialGVHolder)convertView.getTag();
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.clothesIcon);
			specialGVHolder.name.setText(special.getName());
			// The price is prefixed with the yuan sign, so a price of 99 shows as ￥99.
			specialGVHolder.price.setText("￥"+special.getPrice());
			// The image is set through the yLogicProcess instance, given the activity, the target
			// view, the item's image URL and R.drawable.favorite.
			logicProcess.setImageView((BaseActivity)context, img, special.getImgUrl(), R.drawable.favorite);
			return convertView;
		}
	}
	
	/**
	 * Holds the text views of one grid cell; it is static, so it keeps no reference to the
	 * activity.
	 */
	static class SpecialGVHolder{
		TextView name,price;
	}
	
	/**
	 * 列表适配器
	 */
	class SpecialLVAdapter extends BaseAdapter{
		Special special;
		private yLogicProcess logicProcess = yLogicProcess.getInstanceofLogic();
		public SpecialLVAdapter() {
		}

		@Override
		public int getCount() {
			// 数据未加载完成时没有条目
			return specials == null ? 0 : specials.size();
		}

		@Override
		public Object getItem(int position) {
			return specials.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same binding as the grid adapter, but with the list row layout and that layout's own
			// view ids.
			special = specials.get(position);
			SpecialLVHolder specialLVHolder = null;
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.special_item, null);
				specialLVHolder = new SpecialLVHolder();
				specialLVHolder.name = (TextView) convertView.findViewById(R.id.name);
				specialLVHolder.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(specialLVHolder);
			}else{
				specialLVHolder = (SpecialLVHolder)convertView.getTag();
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			specialLVHolder.name.setText(special.getName());
			specialLVHolder.price.setText("￥"+special.getPrice());
			logicProcess.setImageView((BaseActivity)context, img, special.getImgUrl(), R.drawable.favorite);
			return convertView;
		}
	}
	
	/**
	 * Row holder for the list layout, stored in each row's tag.
	 */
	static class SpecialLVHolder{
		TextView name,price;
	}
}
