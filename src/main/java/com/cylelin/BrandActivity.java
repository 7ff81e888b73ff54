/*
 * Shows brands as a picture grid. doSelf and positive both show a dialog and call download, which
 * asks the server for the brand list on a worker thread and posts SUCCEED, FAILURE or ERROR to
 * handler. handler is created with the activity, so it handles these messages on the main thread.
 * It stores the parsed list in brands and only then builds the adapter, so the adapter and the
 * item click listener read a brands list that is already set. Tapping a brand opens
 * ProductListActivity with that brand's id and name, and the category button finishes this screen.
 */
package com.cylelin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cylelin.bean.Brand;
import com.cylelin.json.BrandParse;
import com.cylelin.others.yLogicProcess;
import com.cylelin.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 品牌墙，从分类页进入
 */
public class BrandActivity extends BaseActivity {
	private GridView brandGV;
	private BrandAdapter brandAdapter;
	private BrandParse brandParse;
	private List<Brand> brands;

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.brand);
	}

	@Override
	protected void initSelfView() {
		findViewById(R.id.categoryTV).setOnClickListener(this);
		brandGV = (GridView) findViewById(R.id.brandGV);
		brandGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = getDefaultIntent(true);
				intent.setClass(BrandActivity.this, ProductListActivity.class);
				// position indexes brands, which is filled before the adapter exists, so the grid
				// only has items once brands is set.
				intent.putExtra("brandid", brands.get(position).getId());
				intent.putExtra("title", brands.get(position).getName());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void doSelf() {
		dialog();
		download();
	}

	@Override
	protected void onClickClient(View v) {
		if (v.getId() == R.id.categoryTV) {
			// 回到分类
			finish();
		}
	}

	@Override
	protected void positive() {
		super.positive();
		dialog();
		download();
	}

	private void download() {
		Tools.getExecutorService().execute(new Runnable() {
			public void run() {
				ArrayList<BasicNameValuePair> postData = Tools.getPostData(BrandActivity.this);
				postData.add(new BasicNameValuePair("method", "products.getbrandlist"));
				brandParse = new BrandParse();
				int responseValue = Tools.requestToParse(BrandActivity.this, null, postData, brandParse, false, null);
				// errorContent is set on the worker thread before the message is sent, so the
				// alert shown by handler can carry the server's description.
				errorContent = brandParse.getDescription();
				// A return value other than 1 counts as ERROR. Status 200 with at least one brand
				// is SUCCEED. Anything else, including an empty list, is FAILURE.
				if (responseValue != 1) {
					handler.sendEmptyMessage(ERROR);
				} else if (brandParse.getStatusCode() == 200 && brandParse.brands != null
						&& brandParse.brands.size() > 0) {
					handler.sendEmptyMessage(SUCCEED);
				} else {
					handler.sendEmptyMessage(FAILURE);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// negative is called for every result before the switch, ahead of showing data or an
			// alert.
			negative();
			switch (msg.what) {
			case SUCCEED:
				// brands must be assigned before the adapter is created, because getCount reads
				// brands.size().
				brands = brandParse.brands;
				brandAdapter = new BrandAdapter();
				brandGV.setAdapter(brandAdapter);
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

	@Override
	public void refresh(Object... param) {
		// brandAdapter stays null until the first successful load, so a refresh before then only
		// reaches the base class.
		if (brandAdapter != null)
			brandAdapter.notifyDataSetChanged();
		super.refresh(param);
	}

	class BrandAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused; only its image is set again for the new position.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.brand_item, parent, false);
			ImageView brandImg = (ImageView) convertView.findViewById(R.id.brandImg);
			yLogicProcess.getInstanceofLogic().setImageView(BrandActivity.this, brandImg,
					brands.get(position).getUrl(), R.drawable.pic100);
			return convertView;
		}
	}
}
