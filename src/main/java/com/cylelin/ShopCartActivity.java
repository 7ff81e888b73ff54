/*
 * Shows the shopping cart that CXShare keeps as stored text. requsetShopCar posts that text to the
 * server with method "shoppingcart.get", takes the parsed reply as the shown cart, fills the list
 * and footer from it, and writes the server's cart back into storage. Edit mode (editFlag) lets
 * the user change counts in place and delete rows, and flagMap marks which rows are selected; "完成"
 * saves the in-memory cart, while "返回" restores the stored text copied into oldData when editing
 * began. Almost every change ends by calling requsetShopCar again, so the server's reply always
 * replaces what is shown.
 */
package com.cylelin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelin.bean.ShopCarBean.ShopCarItem;
import com.cylelin.json.ShopCarParse;
import com.cylelin.others.yLogicProcess;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

/**
 * 购物车
 */
public class ShopCartActivity extends BaseActivity {

	/** 内容体 **/
	private RelativeLayout bodyLayout01;

	/**
	 * Holds the list and is made visible only after a successful reply that carries a cart;
	 * bodyLayout01 is shown instead for an empty cart or a failed request.
	 */
	private RelativeLayout bodyLayout02;

	/** 尾部商品个数和价格 **/
	private LinearLayout footLayout;

	/**
	 * Holds the item rows, with footLayout added as its last row in initSelfView.
	 */
	private ListView shopCarListView;

	/**
	 * Switches edit mode on and off, with its label flipping between "编辑" and "返回"; it stays
	 * hidden until a reply with a cart arrives.
	 */
	private Button editButton;

	/**
	 * Checkout button beside editButton, shown after a successful reply only when not editing.
	 */
	private Button goDealCentreButton;

	/**
	 * Shown only while editing, and saves the edited cart.
	 */
	private Button finishButton;

	/**
	 * Shown only while editing, and empties the whole cart after a confirmation.
	 */
	private Button clearButton;

	/**
	 * Leaves for IndexActivity without saving any edits.
	 */
	private Button guangguangButton;

	/**
	 * Footer button that goes to IndexActivity, asking first if editing.
	 */
	private Button goToShoppingButton;

	/**
	 * Footer checkout button, asking first if editing.
	 */
	private Button goToDealCentreButton;

	/**
	 * Together with the next three views, filled from the reply bean's weight, preamount,
	 * backmoney and amount strings.
	 */
	private TextView weightTextView;

	private TextView originalTextView;

	private TextView totalTextView;

	private TextView backmoneyTextView;

	/** 数据 **/
	/** 购物车 **/
	private ShopCarParse mShopCarParse;

	/**
	 * Created on the first successful reply and attached to the list; after that it is only
	 * notified.
	 */
	private ShopCarListAdapter adapter;

	/** 是否处于编辑状态 **/
	private boolean editFlag = false;

	/**
	 * Maps each item code to whether its row is selected in edit mode. Null means "rebuild on the
	 * next getView with every code false", so setting it to null is how each exit from edit mode
	 * resets all rows.
	 */
	private HashMap<String, Boolean> flagMap;

	/** 防止脏数据 **/
	private String oldData = "";

	@Override
	protected void loadXML() {
		setContentView(R.layout.shopcar);
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void initSelfView() {

		shopCarListView = (ListView) findViewById(R.id.shopcar_listview);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated without a parent and added before any adapter is set, which older
		// Android versions require for addFooterView.
		footLayout = (LinearLayout) inflater.inflate(R.layout.shopcarfooter, null);
		shopCarListView.addFooterView(footLayout);

		bodyLayout01 = (RelativeLayout) findViewById(R.id.bady01);
		bodyLayout02 = (RelativeLayout) findViewById(R.id.bady02);
		editButton = (Button) findViewById(R.id.edit_button);
		goDealCentreButton = (Button) findViewById(R.id.godealcentre_button);
		finishButton = (Button) findViewById(R.id.finish_button);
		clearButton = (Button) findViewById(R.id.clear_button);
		guangguangButton = (Button) findViewById(R.id.guangguang);

		// These views live in the inflated footer, so they are looked up there and not in the
		// activity layout.
		weightTextView = (TextView) footLayout.findViewById(R.id.weight_value);
		originalTextView = (TextView) footLayout.findViewById(R.id.original_value);
		backmoneyTextView = (TextView) footLayout.findViewById(R.id.backmoney_value);
		totalTextView = (TextView) footLayout.findViewById(R.id.total_value);

		goToDealCentreButton = (Button) footLayout.findViewById(R.id.gotodealcentre_button);
		goToShoppingButton = (Button) footLayout.findViewById(R.id.gotoshopping_button);

		/** 给控件设置引听器 **/
		editButton.setOnClickListener(this);
		// The activity is the listener for every button; onClickClient tells them apart by
		// comparing the view with each field.
		finishButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		goDealCentreButton.setOnClickListener(this);
		goToDealCentreButton.setOnClickListener(this);
		goToShoppingButton.setOnClickListener(this);
		guangguangButton.setOnClickListener(this);

	}

	@Override
	protected void doSelf() {

	}

	@Override
	public void refresh(Object... param) {

		// The adapter is null until the first successful reply.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		super.refresh(param);
	}

	@Override
	protected void onResume() {
		// Each return to the screen drops edit state, hides the header buttons and replaces the
		// parser, so nothing is shown until a new reply comes in.
		editFlag = false;
		flagMap = null;
		clearButton.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);
		goDealCentreButton.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		editButton.setText("编辑");
		mShopCarParse = new ShopCarParse();
		// mShopCarParse must be set first, since the empty-cart branch of requsetShopCar writes
		// into it.
		requsetShopCar();
		super.onStart();
		EventHelp.eventDirect(this, "");
		super.onResume();
	}

	@Override
	protected void onClickClient(View v) {
		if (v == editButton) {
			if (!editFlag) {
				editFlag = true;
				// Deleting a row writes storage at once, so this copy of the stored text is the
				// only way "返回" can undo deletes as well as count changes.
				oldData = CXShare.getInstance(ShopCartActivity.this).getShopCarData();
				editButton.setText("返回");
				finishButton.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.VISIBLE);
				goDealCentreButton.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else {
				// "返回" discards the edits: the copied text goes back into storage and the cart is
				// reloaded from it.
				editFlag = false;
				flagMap = null;
				editButton.setText("编辑");
				CXShare.getInstance(ShopCartActivity.this).upDataShopCar(oldData);
				requsetShopCar();
				finishButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
			}
		} else if (v == finishButton) {
			if (editFlag) {
				editFlag = false;
				flagMap = null;
				// Counts typed into rows were written straight into mShopCarParse's items, so
				// saving the bean keeps them; the reload then sends them to the server, and the
				// footer and subtotals are filled from its reply.
				CXShare.getInstance(ShopCartActivity.this).upDataShopCar(mShopCarParse.mShopCarBean);
				requsetShopCar();
				updateShopcarNum();
				finishButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
				editButton.setText("编辑");

			}
		} else if (v == clearButton) {
			if (editFlag) {
				// Clearing works only in edit mode and needs confirmation; on confirm, storage is
				// emptied and the reload shows whatever remains stored.
				AlertDialog alertDialog = new AlertDialog.Builder(ShopCartActivity.this).create();
				alertDialog.setTitle("温馨提示");
				alertDialog.setMessage("您是否要清空购物车");
				alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editFlag = false;
						CXShare.getInstance(ShopCartActivity.this).clearShopCar();
						requsetShopCar();

					}

				});

				// Cancel does nothing beyond closing the dialog.
				alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
			}
		} else if (v == guangguangButton) {
			// Edit state is dropped without writing storage; REORDER_TO_FRONT brings an existing
			// IndexActivity forward rather than stacking a new one.
			editFlag = false;
			flagMap = null;
			editButton.setText("编辑");
			Intent intent = getDefaultIntent(true);
			intent.setClass(ShopCartActivity.this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (v == goToShoppingButton) {
			if (editFlag) {
				// While editing, leaving asks first; confirming saves the in-memory cart with its
				// edits before going to IndexActivity.
				AlertDialog alertDialog = new AlertDialog.Builder(ShopCartActivity.this).create();
				alertDialog.setTitle("温馨提示");
				alertDialog.setMessage("您是否已编辑完成");
				alertDialog.setButton("去购物", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editFlag = false;
						flagMap = null;
						editButton.setText("编辑");
						CXShare.getInstance(ShopCartActivity.this).upDataShopCar(mShopCarParse.mShopCarBean);
						Intent intent = getDefaultIntent(true);
						intent.setClass(ShopCartActivity.this, IndexActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);

					}

				});

				alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
			} else {
				// Outside edit mode the stored cart already matches what is shown, so nothing is
				// saved.
				editFlag = false;
				flagMap = null;
				editButton.setText("编辑");
				Intent intent = getDefaultIntent(true);
				intent.setClass(ShopCartActivity.this, IndexActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}

		} else if (v == goToDealCentreButton) {
			// While editing, checkout asks first; confirming saves the edits, then opens
			// DealCentreActivity with the bean as "shopCarData" if logged in, or LoginActivity
			// with flag 1 if not.
			if (editFlag) {
				AlertDialog alertDialog = new AlertDialog.Builder(ShopCartActivity.this).create();
				alertDialog.setTitle("温馨提示");
				alertDialog.setMessage("您是否已编辑完成");
				alertDialog.setButton("去结算", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						editFlag = false;
						flagMap = null;

						editButton.setText("编辑");
						finishButton.setVisibility(View.GONE);
						clearButton.setVisibility(View.GONE);
						CXShare.getInstance(ShopCartActivity.this).upDataShopCar(mShopCarParse.mShopCarBean);
						if (CXShare.getInstance(ShopCartActivity.this).isLogin()) {
							Intent intent = getDefaultIntent(true);
							intent.setClass(ShopCartActivity.this, DealCentreActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("shopCarData", mShopCarParse.mShopCarBean);
							startActivity(intent);
						} else {
							Intent intent = getDefaultIntent(true);
							intent.setClass(ShopCartActivity.this, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("flag", 1);
							startActivity(intent);
						}
					}

				});

				alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
			} else {
				// Same login check as the confirmed path, but with nothing to save.
				editFlag = false;
				flagMap = null;
				editButton.setText("编辑");
				finishButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
				if (CXShare.getInstance(ShopCartActivity.this).isLogin()) {
					Intent intent = getDefaultIntent(true);
					intent.setClass(ShopCartActivity.this, DealCentreActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("shopCarData", mShopCarParse.mShopCarBean);
					startActivity(intent);
				} else {
					Intent intent = getDefaultIntent(true);
					intent.setClass(ShopCartActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			}

		} else if (v == goDealCentreButton) {
			// Header checkout takes the same path as the footer one outside edit mode.
			editFlag = false;
			flagMap = null;
			editButton.setText("编辑");
			finishButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			if (CXShare.getInstance(ShopCartActivity.this).isLogin()) {
				Intent intent = getDefaultIntent(true);
				intent.setClass(ShopCartActivity.this, DealCentreActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("shopCarData", mShopCarParse.mShopCarBean);
				startActivity(intent);
			} else {
				Intent intent = getDefaultIntent(true);
				intent.setClass(ShopCartActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		}

	}

	/**
	 * Makes one row per item in mShopCarParse's current bean, reading the field on every call, so
	 * replacing the parser and notifying redraws from the new reply.
	 */
	private class ShopCarListAdapter extends BaseAdapter {
		private class ViewHandler {
			Button editone_button;// 编辑按钮

			ImageView product_image;// 商品图片

			TextView name_value;// 商品名称

			TextView price_value;// 单价

			TextView xiaoji_value;// 小计

			EditText num_value;// 编辑商品的个数

			Button delone_button;// 删除按钮

			LinearLayout gift_layout;

			LinearLayout product_layout;// 商品的布局
		}

		/**
		 * Overwritten by every getView call, so any listener that needs a row's views must keep
		 * its own reference.
		 */
		private ViewHandler mViewHandler;

		@Override
		public int getCount() {
			// Counts zero rows when there is no parser, no bean or no item list.
			return mShopCarParse != null && mShopCarParse.mShopCarBean != null
					&& mShopCarParse.mShopCarBean.shopCarItems != null ? mShopCarParse.mShopCarBean.shopCarItems.size()
					: 0;
		}

		@Override
		public Object getItem(int arg0) {
			// Assumes a loaded bean; the list only asks for positions below getCount.
			return mShopCarParse.mShopCarBean.shopCarItems.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private RelativeLayout layout;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rebuilds the selection map from the current items with every code unselected; items
			// that share a code share one flag.
			if (flagMap == null) {
				flagMap = new HashMap<String, Boolean>();
				for (ShopCarItem shopCarItem : mShopCarParse.mShopCarBean.shopCarItems) {
					flagMap.put(shopCarItem.itemcode, false);
				}
			}
			String itemCode = mShopCarParse.mShopCarBean.shopCarItems.get(position).itemcode;
			boolean itemFlag = flagMap.get(itemCode);
			// A fresh row is inflated on every call and convertView is never reused, so the
			// listeners added below never pile up on a recycled EditText.
			convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.shopcarlistitem, parent, false);
			mViewHandler = new ViewHandler();
			mViewHandler.editone_button = (Button) convertView.findViewById(R.id.editone_button);// 编辑按钮

			mViewHandler.product_image = (ImageView) convertView.findViewById(R.id.product_image);// 商品图片

			mViewHandler.name_value = (TextView) convertView.findViewById(R.id.name_value);// 商品名称

			mViewHandler.price_value = (TextView) convertView.findViewById(R.id.price_value);// 单价

			mViewHandler.xiaoji_value = (TextView) convertView.findViewById(R.id.xiaoji_value);// 小计

			mViewHandler.num_value = (EditText) convertView.findViewById(R.id.num_value);// 编辑商品的个数

			mViewHandler.delone_button = (Button) convertView.findViewById(R.id.delone_button);// 删除按钮

			mViewHandler.gift_layout = (LinearLayout) convertView.findViewById(R.id.gift_layout);

			mViewHandler.product_layout = (LinearLayout) convertView.findViewById(R.id.product_layout);

			convertView.setTag(mViewHandler);

			// Tags carry the item object, or its code for the edit button, so each listener knows
			// its item without capturing the position.
			mViewHandler.num_value.setTag(mShopCarParse.mShopCarBean.shopCarItems.get(position));
			mViewHandler.editone_button.setTag(itemCode);
			mViewHandler.delone_button.setTag(mShopCarParse.mShopCarBean.shopCarItems.get(position));
			mViewHandler.product_layout.setTag(mShopCarParse.mShopCarBean.shopCarItems.get(position));

			// Three row states: not editing shows no controls and a read-only count; editing an
			// unselected row makes the count editable and hides delete; editing a selected row
			// shows delete and locks the count.
			if (editFlag) {

				mViewHandler.editone_button.setVisibility(View.VISIBLE);
				if (itemFlag) {
					mViewHandler.editone_button.setBackgroundResource(R.drawable.shopcar_edit_selected);
					mViewHandler.delone_button.setVisibility(View.VISIBLE);
					// Alpha 0 makes the count field's background fully transparent.
					mViewHandler.num_value.setBackgroundColor(0x00FFFFFF);
					mViewHandler.num_value.setFocusable(false);
					mViewHandler.num_value.setFocusableInTouchMode(false);
				} else {
					mViewHandler.editone_button.setBackgroundResource(R.drawable.shopcar_edit_normal);
					mViewHandler.delone_button.setVisibility(View.GONE);
					mViewHandler.num_value.setBackgroundResource(R.drawable.color_btn_bg);
					mViewHandler.num_value.setFocusable(true);
					mViewHandler.num_value.setFocusableInTouchMode(true);
				}

			} else {
				mViewHandler.editone_button.setVisibility(View.GONE);
				mViewHandler.delone_button.setVisibility(View.GONE);
				mViewHandler.num_value.setBackgroundColor(0x00FFFFFF);
				mViewHandler.num_value.setFocusable(false);
				mViewHandler.num_value.setFocusableInTouchMode(false);

			}

			yLogicProcess.getInstanceofLogic().setImageView(ShopCartActivity.this, mViewHandler.product_image,
					mShopCarParse.mShopCarBean.shopCarItems.get(position).imgurl, R.drawable.pic100);
			mViewHandler.name_value.setText(mShopCarParse.mShopCarBean.shopCarItems.get(position).name);
			mViewHandler.price_value.setText(mShopCarParse.mShopCarBean.shopCarItems.get(position).price);
			mViewHandler.xiaoji_value.setText(mShopCarParse.mShopCarBean.shopCarItems.get(position).totalprice);
			// The count is turned into text because setText with an int would be read as a
			// resource id.
			mViewHandler.num_value.setText(mShopCarParse.mShopCarBean.shopCarItems.get(position).count + "");

			mViewHandler.gift_layout.removeAllViews();
			// Each gift gets a giftitem row showing "name×count"; tapping one opens its product
			// page only if its itemtype is "6" and the cart is not being edited.
			if (mShopCarParse.mShopCarBean.shopCarItems != null
					&& mShopCarParse.mShopCarBean.shopCarItems.get(position).giftCarItems != null
					&& mShopCarParse.mShopCarBean.shopCarItems.get(position).giftCarItems.size() != 0) {
				mViewHandler.gift_layout.setVisibility(View.VISIBLE);
				for (ShopCarItem carItem : mShopCarParse.mShopCarBean.shopCarItems.get(position).giftCarItems) {
					layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.giftitem, parent, false);
					RelativeLayout reLayout = (RelativeLayout) layout.findViewById(R.id.gift_click);
					reLayout.setTag(carItem);
					TextView textView = (TextView) layout.findViewById(R.id.gift_value);

					textView.setText(carItem.name + "×" + carItem.count);
					reLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShopCarItem item = (ShopCarItem) v.getTag();
							if ("6".equals(item.itemtype)) {
								if (!editFlag) {
									Intent intent = getDefaultIntent(true);
									intent.setClass(ShopCartActivity.this, ProductDetailActivity.class);
									intent.putExtra("from", 1);
									intent.putExtra("itemcode", item.itemcode);
									startActivity(intent);
								}
							}
						}
					});
					mViewHandler.gift_layout.addView(layout);
				}
			} else {
				mViewHandler.gift_layout.setVisibility(View.GONE);
			}

			/** 编辑商品的个数输入监听器 **/
			mViewHandler.num_value.addTextChangedListener(new TextWatcher() {
				// Copies the row's EditText here, since mViewHandler is replaced by later getView
				// calls.
				private EditText text = mViewHandler.num_value;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					// Each setText below fires this watcher again, so the return stops the old
					// text from being stored and the re-entry stores the corrected value.
					// Examples: "150" becomes "50", "1000" becomes "000" then "0" then "1", "0"
					// becomes "1", and "007" becomes "7".
					if (s.length() != 0) {
						if (Integer.parseInt(s.toString()) > 99) {
							// Anything above 99 drops its first digit, so "999" becomes "99".
							String string = Integer.parseInt(s.toString().substring(1)) + "";
							text.setText(string);
							// 焦点设置在最后
							text.setSelection(string.length());
							return;
						} else if (Integer.parseInt(s.toString()) <= 0) {
							text.setText("1");
							text.setSelection(1);
							return;
						} else if (!s.toString().equals(Integer.parseInt(s.toString()) + "")) {
							text.setText(Integer.parseInt(s.toString()) + "");
							text.setSelection((Integer.parseInt(s.toString()) + "").length());
							return;
						}
					}
					// The tagged item is the same object held in mShopCarParse's list, so the new
					// count is what finish or checkout saves; subtotals only change after a
					// reload.
					ShopCarItem carItem = (ShopCarItem) text.getTag();
					if (s.length() != 0) {
						carItem.count = Integer.valueOf(s.toString());
					} else {
						// Empty text counts as 1 in memory while the field stays blank until it
						// loses focus.
						carItem.count = 1;
					}
				}
			});
			/** 编辑商品的个数失去焦点监听器 **/
			mViewHandler.num_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// A field left empty when focus moves away is set back to 1, both on screen
					// and on the item.
					EditText editText = (EditText) v;
					if (editText.getText() != null && editText.getText().toString().length() != 0) {

					} else {
						if (!hasFocus) {
							ShopCarItem shopCarItem = (ShopCarItem) v.getTag();
							shopCarItem.count = 1;
							editText.setText("1");
						}
					}
				}
			});
			// Toggles this row's selection and redraws every row to show or hide its delete
			// button.
			mViewHandler.editone_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String itemCodeString = (String) v.getTag();
					if (flagMap.get(itemCodeString)) {
						flagMap.put(itemCodeString, false);
					} else {
						flagMap.put(itemCodeString, true);
					}
					adapter.notifyDataSetChanged();
				}
			});
			// Removes the item from the in-memory list by object, saves the bean at once and
			// reloads.
			mViewHandler.delone_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopCarItem carItem = (ShopCarItem) v.getTag();
					mShopCarParse.mShopCarBean.shopCarItems.remove(carItem);

					CXShare.getInstance(ShopCartActivity.this).upDataShopCar(mShopCarParse.mShopCarBean);
					requsetShopCar();
				}
			});
			// Outside edit mode, tapping a row opens its product page with from=1 and the item's
			// code.
			mViewHandler.product_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!editFlag) {
						ShopCarItem carItem = (ShopCarItem) v.getTag();
						Intent intent = getDefaultIntent(true);
						intent.setClass(ShopCartActivity.this, ProductDetailActivity.class);
						intent.putExtra("from", 1);
						intent.putExtra("itemcode", carItem.itemcode);
						startActivity(intent);
					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Central refresh: it hides both bodies first, then either shows the empty state at once or
	 * fetches the cart in the background.
	 */
	private void requsetShopCar() {
		updateShopcarNum();
		bodyLayout01.setVisibility(View.GONE);
		bodyLayout02.setVisibility(View.GONE);
		// Only the exact stored text "[]" counts as empty; any other stored text is sent to the
		// server.
		if (CXShare.getInstance(this).getShopCarData().equals("[]")) {// 没有数据
			editFlag = false;
			mShopCarParse.mShopCarBean = null;
			flagMap = null;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			bodyLayout01.setVisibility(View.VISIBLE);
			bodyLayout02.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			goDealCentreButton.setVisibility(View.GONE);
			finishButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			editButton.setText("编辑");
		} else {
			// The request runs on Tools' executor; every view change is posted back with
			// runOnUiThread.
			Tools.getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					dialog();
					final ArrayList<BasicNameValuePair> postData = Tools.getPostData(ShopCartActivity.this);
					postData.add(new BasicNameValuePair("method", "shoppingcart.get"));
					// The request carries userid "0" and the stored cart text under
					// "shopcartdata".
					postData.add(new BasicNameValuePair("userid", "0"));
					postData.add(new BasicNameValuePair("shopcartdata", CXShare.getInstance(ShopCartActivity.this)
							.getShopCarData()));
					// The reply is parsed into a parser of its own, which replaces the shown one
					// on the UI thread, where the adapter reads it.
					final ShopCarParse parse = new ShopCarParse();
					int request = Tools.requestToParse(ShopCartActivity.this, null, postData, parse, false,
							null);
					// A result of 1 leads on to the reply's status; any other result shows
					// alertDialog(true). A status other than 200 shows the reply's description
					// through errorContent and alertDialog(false).
					if (request == 1) {
						if (parse.getStatusCode() == 200) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mShopCarParse = parse;
									// If the reply holds no cart, both bodies stay hidden as set
									// at the top.
									if (mShopCarParse.mShopCarBean != null) {
										bodyLayout01.setVisibility(View.GONE);
										bodyLayout02.setVisibility(View.VISIBLE);
										editButton.setVisibility(View.VISIBLE);
										// Reloads made during editing, such as after a delete,
										// keep the checkout button hidden.
										if (editFlag) {
											goDealCentreButton.setVisibility(View.GONE);
										} else {
											goDealCentreButton.setVisibility(View.VISIBLE);
										}
										if (adapter == null) {
											adapter = new ShopCarListAdapter();
											shopCarListView.setAdapter(adapter);
										} else {
											adapter.notifyDataSetChanged();
										}
										weightTextView.setText(mShopCarParse.mShopCarBean.weight);
										originalTextView.setText(mShopCarParse.mShopCarBean.preamount);
										backmoneyTextView.setText(mShopCarParse.mShopCarBean.backmoney);
										totalTextView.setText(mShopCarParse.mShopCarBean.amount);
										updateShopcarNum();
									}

								}
							});
							negative();
							// Storage is overwritten with the server's cart, so later reads of
							// getShopCarData and the next request use it.
							CXShare.getInstance(ShopCartActivity.this).upDataShopCar(parse.mShopCarBean);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									negative();
									bodyLayout01.setVisibility(View.VISIBLE);
									bodyLayout02.setVisibility(View.GONE);
									errorContent = parse.getDescription();
									alertDialog(false);
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								negative();
								bodyLayout01.setVisibility(View.VISIBLE);
								bodyLayout02.setVisibility(View.GONE);
								alertDialog(true);
							}
						});
					}
				}
			});
		}
	}

	@Override
	protected void positive() {
		// After the base handling, reloads the cart, the same as a fresh request.
		super.positive();
		requsetShopCar();
	}

	@Override
	protected void onPause() {
		// Any exception from setPreviousActivitytId is swallowed, so pausing always goes on.
		try {
			EventHelp.setPreviousActivitytId(this);
		} catch (Exception e) {
		}
		// Hidden while paused; onResume keeps it hidden until a reply brings a cart.
		editButton.setVisibility(View.GONE);
		super.onPause();
	}
}
