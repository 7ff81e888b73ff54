/*
 * Lets a user submit a question about one product. doSelf takes the item code from the extras and
 * the user id from CXShare. Commit checks the typed text and, if it is valid, shows the wait
 * dialog and calls ask(). ask() posts the request on an executor thread and reports back only
 * through handler message codes. The handler then shows the result dialog and closes the wait
 * dialog. errorContent is written by the worker thread and read when the alert is shown.
 */
package com.cylelin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylelin.json.QuestionAddParse;
import com.cylelin.others.MyActivityManager;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class QuestenAddActivity extends BaseActivity {

	private Context context;
	private TextView back,commit;
	private EditText question;
	private String userId,itemcode;
	/**
	 * Rebuilt from Tools.getPostData on each submit, so parameters from an earlier attempt are not
	 * carried over.
	 */
	private ArrayList<BasicNameValuePair> postData;
	
	/**
	 * A fresh parser is created for each request; the worker thread reads its status and
	 * description right after the call.
	 */
	private QuestionAddParse questionAddParse;

	CXShare cxShare;
	protected boolean hasNoToolBar() {
		return false;
	}
	@Override
	protected void loadXML() {
		setContentView(R.layout.question_add);
	}
	
	@Override
	protected void initSelfView() {
		context=this;
		back=(TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		commit=(TextView) findViewById(R.id.commit);
		commit.setOnClickListener(this);
		question=(EditText) findViewById(R.id.question);
		cxShare=CXShare.getInstance(context);
	}
	@Override
	protected void doSelf() {
		// Without extras, itemcode stays null and is sent that way in the post data.
		if(extras!=null){
			itemcode=extras.getString("itemCode");
		}
		if(itemcode!=null&&!"".equals(itemcode)){
			
		}
		userId=cxShare.getUserId();
		if(userId!=null&&!"".equals(userId)){
			
		}
	}
	Intent intent;
	@Override
	protected void onClickClient(View view) {
		switch(view.getId()){
		case R.id.back:
			MyActivityManager.getActivityManage().removeActivity(this);
			break;
		case R.id.commit:
			// An empty question gets only an informational dialog; its button listener does
			// nothing beyond the default dismissal.
			if(question.getText()==null||"".equals(question.getText().toString())){
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle("温馨提示").setMessage("问题不能为空！").setPositiveButton("知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						});
				builder1.show();
			}else{
				// String length counts UTF-16 chars, so exactly 200 passes and 201 is rejected.
				if(question.getText().toString().length()>200){
					AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
					builder1.setTitle("温馨提示").setMessage("问题字数不能大于200").setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							});
					builder1.show();
				}else{
					// dialog() runs before ask(); ask() cancels waitDialog when offline, and
					// otherwise the handler cancels it once a result arrives.
					dialog();
					ask();
				}
			}
		}
	}
	
	/**
	 * Overrides the base class's negative hook so that choosing it closes this screen.
	 */
	@Override
	public void negative() {
		finish();
	}
	/**
	 * Runs the post off the UI thread. Each result reaches the UI thread only as a message code:
	 * SUCCEED means success with a description, FAILURE means a server or empty reply, ERROR means a
	 * request failure.
	 */
	private void ask(){
		// When there is no network, no thread is started; the wait dialog is closed and a
		// no-connection message is shown instead.
		if(!Tools.isAccessNetwork(context)){
			if(waitDialog!=null){
				waitDialog.cancel();
			}
			errorContent="您现在没有网络连接";
			alertDialog(false);
		}else{
			Tools.getExecutorService().execute(new Runnable() {
				
				@Override
				public void run() {
					String url = "";
					postData = Tools.getPostData(QuestenAddActivity.this);
					postData.add(new BasicNameValuePair("method", "products.addproductconsultation"));
					postData.add(new BasicNameValuePair("Itemcode",itemcode));
					postData.add(new BasicNameValuePair("question", question.getText().toString()));
					postData.add(new BasicNameValuePair("userid", userId));
					questionAddParse = new QuestionAddParse();
					int responseValue=Tools.requestToParse(context, url, postData, questionAddParse, false, null);
					
					// Set before any branch is taken, so the server's description is the text
					// prepared for the dialog on success as well as on failure.
					errorContent=questionAddParse.getDescription();
					// Only a return value of 1 leads to the status check; any other value is
					// reported as ERROR.
					if (responseValue==1) {
						if (questionAddParse.getStatusCode() == 200) {
							if (questionAddParse.getDescription() != null
									&& !questionAddParse.getDescription().equals("")) {
								// SUCCEED needs status 200 and a non-empty description; a 200
								// reply with a null or empty description is reported as FAILURE.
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
	/**
	 * Created when the activity is constructed, so handleMessage runs on that thread's looper and
	 * can touch dialogs safely.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// SUCCEED and FAILURE both call alertDialog(false); only ERROR passes true.
			if (msg.what == SUCCEED) {
				//数据加载完毕
				alertDialog(false);
				if(waitDialog!=null){
					waitDialog.cancel();
				}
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
	
}
