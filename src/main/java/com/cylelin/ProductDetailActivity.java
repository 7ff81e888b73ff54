package com.cylelin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylelin.bean.Gift;
import com.cylelin.bean.ProductDetail;
import com.cylelin.bean.PropertyValue;
import com.cylelin.bean.SkuProperty;
import com.cylelin.json.FavoriteParse;
import com.cylelin.json.ProductDetailParse;
import com.cylelin.json.StockParse;
import com.cylelin.others.yLogicProcess;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 商品详情：图片、价格、规格、赠品、库存、加入购物车、收藏、评论、咨询、参数
 */
public class ProductDetailActivity extends BaseActivity {
	/**
	 * LOGIN is used only as a request code and FAVORITE only as a handler message, so their shared
	 * value 2 never meets.
	 */
	private static final int STOCK = 1, FAVORITE = 2, CITY = 111111, LOGIN = 2;
	private String itemcode, cityid, cityName;
	private String fromId;
	private ProductDetail productDetail;
	private ProductDetailParse detailParse;
	private StockParse stockParse;
	private FavoriteParse favoriteParse;
	private TextView productName, promotionword, price, itemCode, score, points, stockTitle, stockValue, salesPromotion;
	private LinearLayout sku, giftRL;
	private Gallery showImage;
	private Spinner numValue;
	private yLogicProcess logic = yLogicProcess.getInstanceofLogic();
	private BaseAdapter imageAdapter;
	private Dialog bigPicDialog;
	private int bigPicIndex;

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.product_detail);
	}

	@Override
	protected void initSelfView() {
		productName = (TextView) findViewById(R.id.productName);
		promotionword = (TextView) findViewById(R.id.promotionword);
		price = (TextView) findViewById(R.id.price1);
		itemCode = (TextView) findViewById(R.id.itemCode);
		score = (TextView) findViewById(R.id.productScore);
		points = (TextView) findViewById(R.id.points);
		stockTitle = (TextView) findViewById(R.id.stockTitle);
		stockValue = (TextView) findViewById(R.id.stockValue);
		sku = (LinearLayout) findViewById(R.id.sku);
		giftRL = (LinearLayout) findViewById(R.id.giftRL);
		salesPromotion = (TextView) findViewById(R.id.salesPromotion);
		showImage = (Gallery) findViewById(R.id.showImage);
		numValue = (Spinner) findViewById(R.id.numValue);
		numValue.setAdapter(ArrayAdapter.createFromResource(this, R.array.num,
				android.R.layout.simple_spinner_item));
		int[] clicks = { R.id.back, R.id.numStockLL, R.id.addShoppingCartBtn, R.id.addToFavorite,
				R.id.showProduct, R.id.commentBtn, R.id.questionBtn };
		for (int id : clicks)
			findViewById(id).setOnClickListener(this);
		showImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showBigPic(position);
			}
		});
	}

	@Override
	protected void doSelf() {
		itemcode = extras.getString("itemcode");
		cityid = extras.getString("cityid");
		// 来源：购物车传int 1，列表页可能传String "filter"
		Object from = extras.get("from");
		// Any non-Integer value, such as the String "filter", becomes "0".
		fromId = from instanceof Integer ? from.toString() : "0";
		CXShare share = CXShare.getInstance(this);
		// Falls back first to the saved stock city, then to the current city if that is empty too.
		if (cityid == null || "".equals(cityid))
			cityid = share.getInstockCityId();
		if ("".equals(cityid))
			cityid = share.getCityId();
		// The stock-city name is used only when the chosen id is that city; otherwise the current
		// city name is used.
		cityName = cityid.equals(share.getInstockCityId()) ? share.getInstockCityName() : share.getCityName();
		dialog();
		download();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventHelp.eventDirect(this, itemcode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventHelp.setPreviousActivitytId(this);
	}

	@Override
	protected void positive() {
		super.positive();
		dialog();
		download();
	}

	@Override
	protected void onClickClient(View v) {
		// Until details load, only back responds, because every other action reads productDetail.
		if (productDetail == null && v.getId() != R.id.back)
			return;
		Intent intent = getDefaultIntent(true);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.numStockLL:
			intent.setClass(this, MoreCityActivity.class);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, CITY);
			break;
		case R.id.addShoppingCartBtn:
			// Spinner entries come from R.array.num and must parse as integers.
			int count = Integer.parseInt(numValue.getSelectedItem().toString());
			CXShare.getInstance(this).addShopCar(productDetail.getItemcode(), count, fromId);
			EventHelp.eventClick(this, productDetail.getItemcode() + "|" + count, "AddToShopcar");
			updateShopcarNum();
			errorContent = "已加入购物车";
			alertDialog(false);
			break;
		case R.id.addToFavorite:
			if (CXShare.getInstance(this).isLogin()) {
				addFavorite();
			} else {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("flag", 0);
				startActivityForResult(intent, LOGIN);
			}
			break;
		case R.id.showProduct:
			intent.setClass(this, ProductPropertyActivity.class);
			intent.putExtra("propertyDetail", productDetail.getPropertyDetail());
			startActivity(intent);
			break;
		case R.id.commentBtn:
			intent.setClass(this, CommentActivity.class);
			intent.putExtra("itemCode", productDetail.getItemcode());
			startActivity(intent);
			break;
		case R.id.questionBtn:
			intent.setClass(this, QuestenListActivity.class);
			intent.putExtra("itemCode", productDetail.getItemcode());
			intent.putExtra("productName", productDetail.getName());
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A city result is accepted only with result code 0 and a data intent.
		if (requestCode == CITY && resultCode == 0 && data != null) {
			cityid = data.getStringExtra("cityId");
			cityName = data.getStringExtra("cityName");
			// An empty name leaves the saved stock city unchanged, but stock is still queried for
			// the returned id.
			if (!"".equals(cityName))
				CXShare.getInstance(this).saveInstockCity(cityid, cityName);
			dialog();
			stock();
		} else if (requestCode == LOGIN && CXShare.getInstance(this).isLogin()) {
			addFavorite();
		}
	}

	/**
	 * 详情与库存
	 */
	private void download() {
		Tools.getExecutorService().execute(new Runnable() {
			public void run() {
				ArrayList<BasicNameValuePair> postData = Tools.getPostData(ProductDetailActivity.this);
				postData.add(new BasicNameValuePair("method", "products.getproductdetail"));
				postData.add(new BasicNameValuePair("productid", itemcode));
				postData.add(new BasicNameValuePair("cityid", cityid));
				detailParse = new ProductDetailParse();
				int responseValue = Tools.requestToParse(ProductDetailActivity.this, null, postData, detailParse,
						false, null);
				errorContent = detailParse.getDescription();
				if (responseValue != 1) {
					handler.sendEmptyMessage(ERROR);
				} else if (detailParse.getStatusCode() == 200 && detailParse.productDetail != null) {
					handler.sendEmptyMessage(SUCCEED);
					// Stock is fetched only after the details succeed, and its result arrives as a
					// separate STOCK message.
					stock();
				} else {
					handler.sendEmptyMessage(FAILURE);
				}
			}
		});
	}

	private void stock() {
		Tools.getExecutorService().execute(new Runnable() {
			public void run() {
				ArrayList<BasicNameValuePair> postData = Tools.getPostData(ProductDetailActivity.this);
				postData.add(new BasicNameValuePair("method", "products.getstock"));
				postData.add(new BasicNameValuePair("productid", itemcode));
				postData.add(new BasicNameValuePair("cityid", cityid));
				stockParse = new StockParse();
				int responseValue = Tools.requestToParse(ProductDetailActivity.this, null, postData, stockParse,
						false, null);
				errorContent = stockParse.getDescription();
				// The stock status code is not checked; any completed request shows instock.
				handler.sendEmptyMessage(responseValue == 1 ? STOCK : ERROR);
			}
		});
	}

	private void addFavorite() {
		dialog();
		Tools.getExecutorService().execute(new Runnable() {
			public void run() {
				ArrayList<BasicNameValuePair> postData = Tools.getPostData(ProductDetailActivity.this);
				postData.add(new BasicNameValuePair("method", "customer.addfav"));
				postData.add(new BasicNameValuePair("userid", CXShare.getInstance(ProductDetailActivity.this)
						.getUserId()));
				postData.add(new BasicNameValuePair("productcode", productDetail.getItemcode()));
				favoriteParse = new FavoriteParse();
				int responseValue = Tools.requestToParse(ProductDetailActivity.this, null, postData,
						favoriteParse, false, null);
				errorContent = favoriteParse.getDescription();
				handler.sendEmptyMessage(responseValue == 1 ? FAVORITE : ERROR);
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			negative();
			switch (msg.what) {
			case SUCCEED:
				show(detailParse.productDetail);
				break;
			case STOCK:
				stockTitle.setText(cityName + "库存：");
				stockValue.setText(stockParse.instock);
				break;
			// FAVORITE falls through, so success and failure both show the server description as a
			// plain message.
			case FAVORITE:
			case FAILURE:
				alertDialog(false);
				break;
			case ERROR:
				alertDialog(true);
				break;
			}
		}
	};

	private void show(ProductDetail detail) {
		productDetail = detail;
		// Takes the code the server returned, so the spec buttons below compare against the
		// product actually shown.
		itemcode = detail.getItemcode();
		productName.setText(detail.getName());
		promotionword.setText(detail.getPromotionword());
		price.setText("￥" + detail.getPrice());
		itemCode.setText("商品编号：" + detail.getItemcode());
		score.setText("评分：" + detail.getScore());
		points.setText("积分：" + detail.getPoint());
		salesPromotion.setText(detail.getPromotion());
		salesPromotion.setVisibility(TextUtils.isEmpty(detail.getPromotion()) ? View.GONE : View.VISIBLE);
		imageAdapter = new BaseAdapter() {
			public int getCount() {
				return productDetail.getSmallUrlList().size();
			}

			public Object getItem(int position) {
				return productDetail.getSmallUrlList().get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView == null ? new ImageView(ProductDetailActivity.this) : (ImageView) convertView;
				// -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
				iv.setLayoutParams(new Gallery.LayoutParams(-2, -1));
				iv.setAdjustViewBounds(true);
				logic.setImageView(ProductDetailActivity.this, iv, productDetail.getSmallUrlList().get(position),
						R.drawable.pic100);
				return iv;
			}
		};
		showImage.setAdapter(imageAdapter);
		// 规格：点击载入该值对应商品
		sku.removeAllViews();
		for (SkuProperty skuProperty : detail.getSkuPropertyList()) {
			LinearLayout row = new LinearLayout(this);
			TextView name = new TextView(this);
			name.setText(skuProperty.getName());
			row.addView(name);
			for (final PropertyValue value : skuProperty.getPropertyValueList()) {
				Button b = new Button(this);
				b.setText(value.getName());
				// The button for the value already shown is disabled.
				b.setEnabled(!itemcode.equals(value.getPid()));
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Picking a value reloads details and stock for that product code.
						itemcode = value.getPid();
						dialog();
						download();
					}
				});
				row.addView(b);
			}
			sku.addView(row);
		}
		// 赠品：点击打开赠品详情
		giftRL.removeAllViews();
		for (final Gift gift : detail.getGifts()) {
			View row = getLayoutInflater().inflate(R.layout.gift_item, giftRL, false);
			((TextView) row.findViewById(R.id.giftContent)).setText(gift.getName());
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = getDefaultIntent(true);
					// Gifts open another detail screen on top of this one.
					intent.setClass(ProductDetailActivity.this, ProductDetailActivity.class);
					intent.putExtra("itemcode", gift.getItemcode());
					startActivity(intent);
				}
			});
			giftRL.addView(row);
		}
	}

	/**
	 * 大图浏览
	 */
	private void showBigPic(int position) {
		final ArrayList<String> urls = productDetail.getBigUrlList();
		if (urls.isEmpty())
			return;
		// Clamped because the big and small image lists may differ in length; with 3 big images,
		// position 4 opens index 2.
		bigPicIndex = Math.min(position, urls.size() - 1);
		bigPicDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		bigPicDialog.setContentView(R.layout.bigpicdisplay);
		final ImageView bigImg = (ImageView) bigPicDialog.findViewById(R.id.bigImg);
		final TextView point = (TextView) bigPicDialog.findViewById(R.id.point);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.cloDisplay) {
					bigPicDialog.dismiss();
					return;
				}
				if (v.getId() == R.id.left && bigPicIndex > 0)
					bigPicIndex--;
				else if (v.getId() == R.id.right && bigPicIndex < urls.size() - 1)
					bigPicIndex++;
				point.setText((bigPicIndex + 1) + "/" + urls.size());
				logic.setImageView(ProductDetailActivity.this, bigImg, urls.get(bigPicIndex), R.drawable.pic100);
			}
		};
		bigPicDialog.findViewById(R.id.left).setOnClickListener(listener);
		bigPicDialog.findViewById(R.id.right).setOnClickListener(listener);
		bigPicDialog.findViewById(R.id.cloDisplay).setOnClickListener(listener);
		// The point view matches none of the button ids, so this call only draws the first image
		// and its counter, e.g. "1/3".
		listener.onClick(point);
		bigPicDialog.show();
	}

	@Override
	public void refresh(Object... param) {
		// No image adapter exists until the first successful load.
		if (imageAdapter != null)
			imageAdapter.notifyDataSetChanged();
		super.refresh(param);
	}
}
