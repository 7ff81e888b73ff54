/*
 * Lets the user edit an order remark passed in the "orderremark" extra, capped at 50 characters
 * with a running count. Saving returns the text to the caller with result code 222224. A blank or
 * whitespace-only remark is refused with an alert instead.
 */
package com.cylelin;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class OrderRemarkActivity extends BaseActivity{
	EditText et;
	String orderremark;
	TextView back,save;
	TextView showNumber;
	@Override
	protected void doSelf() {
		// A missing extra starts the field empty.
		orderremark=extras.getString("orderremark");
		if(orderremark==null){
			orderremark="";
		}
		et.setText(orderremark);
		et.addTextChangedListener(new TextWatcher(){
			private CharSequence temp; //定义一个CharSequence类型的变量用来接收s的值 
			int num =0;
			/** 本次输入结束的位置 */
			private int end;
			// Turned false at the first trim and not reset, so from then on every text change
			// moves the cursor to the end.
			private  boolean isEdit=true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(!isEdit){    
					Editable etext = et.getText();
					int pos=etext.length();
					Selection.setSelection(etext, pos);   
				}
				num=temp.length();			
				end=start+count;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				Editable etext = et.getText();
				int pos=etext.length();
				Selection.setSelection(etext, pos);   
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Over 50 characters, the characters just typed past the limit are deleted and the
				// text is set again, which fires the watcher once more.
				if(temp.length()>50){
					isEdit=false;
					// Example: with 5 characters pasted at position 48 and temp 53 long, end is 53
					// and index is 53-3 = 50, so positions 50 to 53 are removed.
					int index=end-(temp.length()-50);
					s.delete(index, end); // 删除多余输入的字
					et.setText(s);	
				}			
				showNumber.setText(num +"/50"); //设置textView显示已输入字数
			}	
		});
		
	}

	@Override
	protected void initSelfView() {
		et = (EditText) findViewById(R.id.ordertext);
		back=(TextView)findViewById(R.id.back);
		back.setOnClickListener(this);
		save=(TextView)findViewById(R.id.save);
		save.setOnClickListener(this);
		showNumber=(TextView)findViewById(R.id.showNumber);
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.orderremark);

	}

	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			Intent intent=getIntent();
			orderremark=et.getText().toString();
			// Saving writes the text into the intent that started this screen before finishing;
			// whitespace-only text counts as empty.
			if(!"".equals(orderremark.trim())){
				intent.putExtra("orderremark",orderremark);
				setResult(222224, intent);
				finish();				
			}else{
				errorContent = "请填写备注信息";
				alertDialog(false);
			}				
			break;
		default:
			break;
		}

	}
	
	

}
