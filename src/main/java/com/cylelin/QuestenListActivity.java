/*
 * Shows a product's consultation questions as a paged list of ten per page, and lets the user ask
 * a new one. doSelf shows the wait dialog and starts the first download(), which posts on an
 * executor thread and reports back through handler message codes. On SUCCEED the handler appends
 * the page to questions, and init() advances pageindex, adds or removes the loading footer, and
 * refreshes the adapter. The scroll listener asks for the next page when the last row comes into
 * view. isListRefresh is cleared before each of those fetches and set again in init(), so
 * scrolling starts at most one request at a time. The ask button sends users who are not logged in
 * to LoginActivity and retries afterwards; logged-in users go to QuestenAddActivity.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.bean.Question;
import com.cylelin.json.QuestionListParse;
import com.cylelin.others.MyActivityManager;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class QuestenListActivity extends BaseActivity {
	/**
	 * False until the first page is shown; cleared again while a scroll-triggered fetch is
	 * running.
	 */
	private boolean isListRefresh;//是否可以加载下一页
	private Context context;
	private TextView back,ask;
	private ListView questionLV;//问题列表
	/**
	 * Read by the adapter and appended to only inside the handler, so the list changes only on the
	 * UI thread.
	 */
	private List<Question> questions=new ArrayList<Question>();
	private String itemCode,productName;
	private QuestionLVAdapter questionLVAdapter;
	/**
	 * Number of pages already shown; each request asks for pageindex+1. For example, after the
	 * first page it is 1 and the next request sends "2".
	 */
	private int pageindex=0;
	/**
	 * Inflated once and reused, so addFooterView and removeFooterView always refer to the same
	 * view.
	 */
	private View footer;
	/**
	 * Replaced by each download; init() and the scroll listener read its current_page and
	 * page_count.
	 */
	private QuestionListParse questionListParse;
	private ArrayList<BasicNameValuePair> postData;
	CXShare cxShare;
	String userId;
	protected boolean hasNoToolBar() {
		return false;
	}
	@Override
	protected void loadXML() {
		setContentView(R.layout.question_list);
	}
	
	@Override
	protected void initSelfView() {
		questionLV=(ListView) findViewById(R.id.questionLV);
		back=(TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		ask=(TextView) findViewById(R.id.ask);
		ask.setOnClickListener(this);
		context=this;
		footer=getLayoutInflater().inflate(R.layout.footer, null);
		cxShare=CXShare.getInstance(context);
	}
	@Override
	protected void doSelf() {
		if(extras!=null){
			itemCode=extras.getString("itemCode");
			productName=extras.getString("productName");
		}
		if(itemCode!=null&&!"".equals(itemCode)){
			
		}
		// Read once here; onActivityResult reads it again after the login screen returns.
		userId=cxShare.getUserId();
		dialog();
		download();
		listener();
	}
	private void listener(){
		questionLV.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if(questions!=null){
					// Index of the last visible row; for example, firstVisibleItem 5 with 5 rows
					// visible gives 9.
					int lastoneItem = firstVisibleItem + visibleItemCount - 1;
					// Paging stops when the reply gave no page count (0) or when the last fetched
					// page is the final one.
					if (lastoneItem > 0&&questionListParse.page_count!=0&&questionListParse.current_page!=questionListParse.page_count) {
						// True once the last item is on screen; totalItemCount includes the footer
						// while it is attached.
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (isListRefresh) {
								// Cleared before downloading so that further onScroll calls during
								// the fetch do not start the same request again.
								isListRefresh = false;
								download();
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void onClickClient(View view) {
		switch (view.getId()) {
		case R.id.back:
			MyActivityManager.getActivityManage().removeActivity(this);
			break;
		case R.id.ask:
			ask();
			break;
		}
	}
	Intent intent;
	/**
	 * 我要提问 登录-->提问
	 */
	public void ask(){
		// With no stored user id, the user is offered a login. Request code 2 brings control back
		// to onActivityResult, which then retries ask().
		if(userId==null||"".equals(userId)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示").setMessage("请先登录才能提问").setPositiveButton("登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								intent = getDefaultIntent(true);
								intent.setClass(context, LoginActivity.class);
								intent.putExtra("flag", 0);
								startActivityForResult(intent,2);
							}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						});
			builder.show();
			if(waitDialog != null && waitDialog.isShowing()){
				waitDialog.cancel();
			}
		}else{
			intent = getDefaultIntent(true);
			intent.setClass(context, QuestenAddActivity.class);
			// Reuses the bundle this screen received so the item code and product name reach the
			// add screen; a new bundle is made if it was launched without one.
			if(extras==null){
				extras=new Bundle();
			}
			extras.putString("itemCode", itemCode);
			extras.putString("productName", productName);
			intent.putExtras(extras);
			startActivityForResult(intent, 3);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("coo8", requestCode+"   "+resultCode);
		// Only the login request (code 2) re-reads the user id and retries. Any other request
		// code, including 3 from the add screen, closes this list whatever the result code.
		if(requestCode == 2){
			userId=cxShare.getUserId();
			ask();
		}else{
			finish();
		}
		
	}
	
	//显示
	private void init(){
		// pageindex advances only here, after a successful page, so a failed request leaves the
		// same page to be requested again.
		pageindex++;
		
		if (waitDialog != null) {
			waitDialog.cancel();
		}
		// The footer appears when the first of several pages is shown. With page_count 3, it is
		// added at page 1 and removed at page 3.
		if(questionListParse.current_page==1&&questionListParse.current_page<questionListParse.page_count){
			questionLV.addFooterView(footer);
		}
		if(questionListParse.page_count>1&&questionListParse.current_page==questionListParse.page_count){
			if(questionLV.getFooterViewsCount()>0){
				questionLV.removeFooterView(footer);
			}
		}
		// The adapter is created on the first page; later pages only notify it, because it reads
		// the shared questions list directly.
		if (questionLVAdapter ==null) {
			questionLVAdapter= new QuestionLVAdapter();
			questionLV.setAdapter(questionLVAdapter);
		}else{
			questionLVAdapter.notifyDataSetChanged();
		}
		isListRefresh=true;
	}
	
	@Override
	protected void negative() {
		super.negative();
	}
	/**
	 * Overrides the positive hook to show the wait dialog and request the same page again, since
	 * pageindex did not advance on failure.
	 */
	@Override
	protected void positive() {
		super.positive();
		dialog();
		download();
	}
	
	//从服务器获取数据部分--------------------------------------->
	private void download() {
		if (!Tools.isAccessNetwork(context)) {
			//当网络不可用的时候弹出提示框
			negative();
			errorContent="您现在没有网络连接";
			alertDialog(false);
		} else {
			Tools.getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					String url = "";
					postData = Tools.getPostData(QuestenListActivity.this);
					postData.add(new BasicNameValuePair("method", "products.getproductconsultationlist"));
					postData.add(new BasicNameValuePair("Itemcode", itemCode));
					// Fixed page size of ten; the server's page_count and current_page follow from
					// it.
					postData.add(new BasicNameValuePair("displaycount", "10"));
					postData.add(new BasicNameValuePair("pageindex", Integer.toString(pageindex+1)));
					questionListParse = new QuestionListParse();
					int responseValue=Tools.requestToParse(context, url, postData, questionListParse, false, null);
					
					errorContent=questionListParse.getDescription();
					if (responseValue==1) {
						if (questionListParse.getStatusCode() == 200) {
							// An empty page counts as FAILURE, so nothing is appended and init()
							// does not run.
							if (questionListParse.questions!= null
									&& questionListParse.questions.size() > 0) {
								// The handler appends the page on the UI thread, where the
								// adapter reads the list.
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

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SUCCEED) {
				//数据加载完毕
				questions.addAll(questionListParse.questions);
				// Appending before init() lets notifyDataSetChanged, or the new adapter, see the
				// new rows.
				init();
			} else if (msg.what == FAILURE) {
				alertDialog(false);
				if(waitDialog!=null){
					waitDialog.cancel();
				}
				
			}else if(msg.what==ERROR){
				//网络异常
				alertDialog(true);
				if(waitDialog!=null){
					waitDialog.cancel();
				}
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	class QuestionLVAdapter extends BaseAdapter {
		Question question;

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions are used as ids, so ids are not stable across changes to the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionLVHolder questionLVHolder;
			question=questions.get(position);
			// Views are inflated only when nothing is recycled; the holder stored in the tag saves
			// repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView=getLayoutInflater().inflate(R.layout.question_list_item, null);
				questionLVHolder=new QuestionLVHolder();
				questionLVHolder.userNameValue=(TextView) convertView.findViewById(R.id.userNameValue);
				questionLVHolder.timeValue=(TextView) convertView.findViewById(R.id.timeValue);
				questionLVHolder.askValue=(TextView) convertView.findViewById(R.id.askValue);
				questionLVHolder.answerValue=(TextView) convertView.findViewById(R.id.answerValue);
				convertView.setTag(questionLVHolder);
			}else{
				questionLVHolder=(QuestionLVHolder) convertView.getTag();
			}
			
			questionLVHolder.userNameValue.setText(question.getUserName());
			questionLVHolder.timeValue.setText(question.getTime());
			questionLVHolder.askValue.setText(question.getAsk());
			questionLVHolder.answerValue.setText(question.getAnswer());
			
			return convertView;
		}
	}
	
	/**
	 * Static so holders keep no reference to the activity; it only caches the four TextViews of
	 * one row.
	 */
	static class QuestionLVHolder{
		TextView userNameValue;
		TextView timeValue;
		TextView askValue;
		TextView answerValue;
		
	}
}
