/*
 * Shows a paged list of comments for the product code passed in the extras. download sends the
 * comment-list method, the product id, a page size of 10 and pageindex+1 on a shared executor,
 * then reports the outcome to the handler as SUCCEED, FAILURE or ERROR. On SUCCEED the page is
 * appended, and init advances pageindex, adds or removes the loading footer, refreshes the adapter
 * and re-arms isListRefresh. The scroll listener requests the next page when the last row is
 * visible and more pages remain. An alert's positive button retries the same page, and its
 * negative button finishes the screen.
 */
package com.cylelin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.bean.Comment;
import com.cylelin.json.CommentParse;
import com.cylelin.others.MyActivityManager;
import com.cylelin.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 评论
 */
public class CommentActivity extends BaseActivity {
	
	private ListView commentLV; // 评论列表
	private CommentLVAdapter commentLVAdapter; // 评论列表适配器
	Intent intent;
	private TextView back; // 后退
	private View footer; // listview 底部
	/**
	 * This stays false until a page has loaded and while a request is pending, so repeated
	 * onScroll calls at the bottom send only one request.
	 */
	private boolean isListRefresh;
	
	private Context context;
	private List<Comment> comments = new ArrayList<Comment>();
	private CommentParse commentParse;
	private ArrayList<BasicNameValuePair> postData; // 信息头
	/**
	 * Counts the pages loaded so far; each request asks for pageindex+1, and only a successful
	 * load increments it.
	 */
	private int pageindex = 0;
	private String itemCode = null;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// SUCCEED shows a loaded page, FAILURE shows the server's description with no retry, and
			// ERROR shows a request failure that can be retried.
			if (msg.what == SUCCEED) {
				// Comments are appended on the UI thread, where the adapter reads the same list.
				comments.addAll(commentParse.comments);
				init();
			} else if (msg.what == FAILURE) {
				alertDialog(false);
				if (waitDialog != null) {
					waitDialog.cancel();
				}
			} else if (msg.what == ERROR) {
				alertDialog(true);// 请求失败
				if (waitDialog != null) {
					waitDialog.cancel();
				}
			}
		}
	};
	
	/*
	 * 执行的方法
	 */
	@Override
	protected void doSelf() {
		if (extras != null) {
			itemCode = extras.getString("itemCode");
		}
		if (itemCode == null || "".equals(itemCode)) {
		}
		dialog();
		download();
		listener();
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	protected void initSelfView() {
		context = this;
		commentLV = (ListView) findViewById(R.id.commentLV); // 评论列表
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		footer=getLayoutInflater().inflate(R.layout.footer, null);
	}
	
	/**
	 * 不加载工具栏
	 */
	@Override
	protected boolean hasNoToolBar() {
		return false;
	}
	
	/**
	 * 加载布局文件
	 */
	@Override
	protected void loadXML() {
		setContentView(R.layout.comment_list);
	}
	
	/**
	 * 评论列表滚动
	 */
	private void listener(){
		commentLV.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(comments!=null){
					// Index of the last visible row; for example, first 0 with 1 visible gives 0,
					// and no load is triggered. totalItemCount includes the footer.
					int lastoneItem = firstVisibleItem+visibleItemCount -1;
					// A page_count of 0 means no page count is known yet; a current_page below
					// page_count means more pages remain.
					if(lastoneItem>0 
							&& commentParse.page_count!=0
							&& commentParse.current_page!=commentParse.page_count
							&& firstVisibleItem+visibleItemCount==totalItemCount){
						if(isListRefresh){
							isListRefresh=false;
							download();
						}
					}
				}
			}
		});
	}
	
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.back:
			MyActivityManager.getActivityManage().removeActivity(this);
			break;
		}
	}
	
	@Override
	protected void negative() {
		super.negative();
		finish();
	}
	
	@Override
	protected void positive() {
		super.positive();
		dialog();
		download();
	}
	
	/**
	 * 线程加载
	 */
	private void download() {
		// With no network the alert offers no retry, and no request is made.
		if (!Tools.isAccessNetwork(context)) {
			errorContent = "您现在没有网络连接";
			alertDialog(false);
			return;
		}
		Tools.getExecutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				String url = "";
				// postData is rebuilt for every request from the common fields plus the
				// comment-list parameters.
				postData = Tools.getPostData(CommentActivity.this);
				postData.add(new BasicNameValuePair("method",
						"products.getproductcommentlist"));// 商品评论API解析名
				
				postData.add(new BasicNameValuePair("productid",
						itemCode));
				
				postData.add(new BasicNameValuePair("pagesize",
						"10"));
				postData.add(new BasicNameValuePair("pageindex",
						Integer.toString(pageindex+1)));
				
				commentParse = new CommentParse();
				int responseValue = Tools.requestToParse(context, url, postData,
						commentParse, false, null);
				// errorContent is set before any message is sent, so the FAILURE and ERROR alerts
				// show the server's description.
				errorContent = commentParse.getDescription();
				// Any value other than 1 counts as a request failure and offers a retry. A non-200
				// status or an empty page counts as FAILURE, which leaves isListRefresh false and
				// stops further paging.
				if (responseValue == 1) {
					if (commentParse.getStatusCode() != 200) {
						handler.sendMessage(handler.obtainMessage(FAILURE));
					} else {
						if (commentParse.comments == null
								|| commentParse.comments.size() <= 0) {
							Log.i("thread", "no");
							handler.sendMessage(handler.obtainMessage(FAILURE));
						} else {
							// The handler adds the comments on the UI thread, where the list
							// reads them.
							handler.sendMessage(handler
									.obtainMessage(SUCCEED));
						}
					}
				} else {
					handler.sendMessage(handler
							.obtainMessage(ERROR));
				}
			}
		});
	}
	
	/**
	 * 初始化
	 */
	public void init() {
		pageindex++;
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
		}
		// With page_count 3, the footer is added after page 1 and removed after page 3; a single
		// page never gets a footer. It is added before the first setAdapter call, which older
		// ListView versions require.
		if(commentParse.current_page == 1 
				&& commentParse.current_page < commentParse.page_count){ // 如果下载完第一页以上时,加上线显示条.
			commentLV.addFooterView(footer);
		}
		if(commentParse.page_count > 1 
				&& commentParse.current_page == commentParse.page_count 
				&& commentLV.getFooterViewsCount()>0){  // 如果下载到最后一页赶走线
			commentLV.removeFooterView(footer);
		}
		if (commentLVAdapter == null) {  
			commentLVAdapter = new CommentLVAdapter();    //评论列表适配器
			commentLV.setAdapter(commentLVAdapter);
		} else {
			commentLVAdapter.notifyDataSetChanged();
		}
		// Re-arms scrolling so that the next page can be requested.
		isListRefresh = true;
	}
	
	class CommentLVAdapter extends BaseAdapter {
		
		Comment comment;
		ImageView harfImageView;
		ImageView fullImageView;
		ImageView noImageView;
		
		
		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Comment.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 去处评论信息
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			comment = comments.get(position);
			CommentLVHolder commentLVHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.comment_list_item, null);
				commentLVHolder = new CommentLVHolder();
				commentLVHolder.userNameValue = (TextView) convertView.findViewById(R.id.userNameValue);
				commentLVHolder.timeValue = (TextView) convertView.findViewById(R.id.timeValue);
				commentLVHolder.title = (TextView) convertView.findViewById(R.id.title);
				commentLVHolder.starValue = (ViewGroup) convertView.findViewById(R.id.starValue);
				commentLVHolder.contentValue = (TextView) convertView.findViewById(R.id.contentValue);
				convertView.setTag(commentLVHolder);
			}else {
				commentLVHolder = (CommentLVHolder) convertView.getTag();
			}
			
			commentLVHolder.userNameValue.setText(comment.getName());
			commentLVHolder.timeValue.setText(comment.getDate());
			commentLVHolder.title.setText(comment.getTitle());
			// Recycled rows still hold the previous item's stars, so they are cleared first.
			commentLVHolder.starValue.removeAllViews();
			// For 3.5 stars: the first loop runs i=0..2 for three full stars, 3.5%1 adds one half
			// star, and the last loop runs only i=0 for one empty star, five in all. For 4 there
			// are four full and one empty; for 0 there are five empty.
			double d = comment.getStar();
			int i;
			for (i = 0; i <= d-1; i++) {
				fullImageView = new ImageView(context);
				fullImageView.setPadding(0, 0,3, 0);
				fullImageView.setImageResource(R.drawable.full_star);
				commentLVHolder.starValue.addView(fullImageView);
			}
			if (d%1 > 0) {
				harfImageView = new ImageView(context);
				harfImageView.setPadding(0, 0,3, 0);
				harfImageView.setImageResource(R.drawable.half_star);
				commentLVHolder.starValue.addView(harfImageView);
			}
			
			for (i = 0; i <= (5-d-1); i++) {
				noImageView = new ImageView(context);
				noImageView.setPadding(0, 0,3, 0);
				noImageView.setImageResource(R.drawable.no_star);
				commentLVHolder.starValue.addView(noImageView);
			}
			commentLVHolder.contentValue.setText(comment.getContent());
			return convertView;
		}

	}
	static class CommentLVHolder {
		TextView userNameValue;
		TextView timeValue;
		TextView title;
		ViewGroup starValue;
		TextView contentValue;
	}
}
