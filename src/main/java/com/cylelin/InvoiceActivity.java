/*
 * Lets the user edit an invoice title that arrives in the launching intent's extras under
 * "invoice". While the user types, it shows a running count against a 20-character limit. On save
 * it rejects a blank title or the title "个人", and otherwise returns the text to the caller. doSelf
 * uses invoicetext and showNumber, which initSelfView assigns, so those lookups must happen first.
 */
package com.cylelin;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 发票抬头
 */
public class InvoiceActivity extends BaseActivity {

	EditText invoicetext;

	ImageView select1, select2;

	View invoiceItem1, invoiceItem2;

	String invoice;

	TextView back, save;
	
	TextView showNumber;
	
	@Override
	protected void doSelf() {
		invoice = extras.getString("invoice");
		// A missing extra becomes an empty string, so the field starts empty rather than receiving
		// null.
		if (invoice == null) {
			invoice = "";
		}
		invoicetext.setText(invoice);
		
		invoicetext.addTextChangedListener(new TextWatcher() {
			 private CharSequence temp;//监听前的文本
			 int num=0;//记录文本数量
			 private boolean isEdit=true;//是否重置了EditText的内容
			 
			 @Override
			 public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				if(!isEdit){
				 
				//再次得到光标位置
				Editable etext = invoicetext.getText();
				int pos = etext.length();
				Selection.setSelection(etext, pos);//EditText的定位
				}
				num=temp.length();//重新记录文本长度
			 } 
			 
			 @Override
			 public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
				// Before each change the cursor is moved to the end and the text is kept in temp;
				// afterTextChanged checks its length against the 20 limit.
				Editable etext = invoicetext.getText();
				int pos = etext.length();
				Selection.setSelection(etext, pos);//EditText的定位
				temp=s;
			 }
			 
			 @Override
			 public void afterTextChanged(Editable s) { 
				 // Over 20 characters, the final character is deleted and the text written back.
				 // isEdit is cleared so that the onTextChanged fired by that setText moves the
				 // cursor to the end again, e.g. a 21-character text is cut back to 20.
				 if (temp.length() > 20) { // 限制输入数量。大于则使其失败
					isEdit=false;
					s.delete(temp.length()-1, temp.length());
					invoicetext.setText(s);
    			} 
				// The counter shows num, the length recorded in onTextChanged, out of 20.
				showNumber.setText(num+"/20");
  		    } 
		});
	
	}

	@Override
	protected void initSelfView() {
		invoicetext = (EditText) findViewById(R.id.invoicetext);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		showNumber=(TextView)findViewById(R.id.showNumber);
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.invoice);
	}

	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.save:
			invoice = invoicetext.getText().toString();
			// Blank or whitespace-only titles are rejected; the break keeps the activity open
			// behind the alert.
			if ("".equals(invoice.trim())) {
				errorContent = "请填写发票抬头";
				alertDialog(false);
				break;
			}
			if ("个人".equals(invoice.trim())) {
				errorContent = "发票抬头不能为\"个人\"";
				alertDialog(false);
				break;
			}
			// The title goes back on this activity's own intent under "invoice", the same key
			// doSelf reads, with result code 222223.
			Intent data = getIntent();
			data.putExtra("invoice", invoice);
			// 返回发票抬头给调用方
			setResult(222223, data);
			this.finish();
			break;
		}

	}
}
