package com.cylelin.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylelin.DealCentreActivity;
import com.cylelin.bean.ShopCarBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户、所选城市、库存城市和购物车，存于SharedPreferences "publicfile"
 */
public class CXShare {
	private static CXShare instance;
	private final Context context;
	private final SharedPreferences share;

	private CXShare(Context context) {
		this.context = context;
		share = context.getSharedPreferences("publicfile", Context.MODE_PRIVATE);
	}

	public static synchronized CXShare getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Only the application context is held, never an Activity. A different application context
		// rebuilds the instance.
		if (instance == null || instance.context != app) {
			instance = new CXShare(app);
		}
		return instance;
	}

	public void saveLogin(String userId, String name) {
		// commit writes synchronously and returns once the values are stored.
		share.edit().putString("userid", userId).putString("username", name).commit();
	}

	public boolean isLogin() {
		// Logged in means a non-empty user id. clearLogin removes it, so the "" default comes
		// back.
		return getUserId().length() != 0;
	}

	public String getUserId() {
		return share.getString("userid", "");
	}

	public String getUserName() {
		return share.getString("username", "");
	}

	public void clearLogin() {
		share.edit().remove("userid").remove("username").commit();
	}

	public void saveCity(String id, String name) {
		share.edit().putString("cityid", id).putString("cityname", name).commit();
	}

	public String getCityId() {
		return share.getString("cityid", "");
	}

	public String getCityName() {
		return share.getString("cityname", "");
	}

	public void saveInstockCity(String id, String name) {
		share.edit().putString("instockcityid", id).putString("instockcityname", name).commit();
	}

	public String getInstockCityId() {
		return share.getString("instockcityid", "");
	}

	public String getInstockCityName() {
		return share.getString("instockcityname", "");
	}

	/** 购物车JSON文本，空车为"[]" */
	public String getShopCarData() {
		return share.getString("shopcar", "[]");
	}

	public void upDataShopCar(String data) {
		share.edit().putString("shopcar", data).commit();
	}

	/** 只存主商品，赠品由服务器计算 */
	public void upDataShopCar(ShopCarBean bean) {
		// A null bean or an empty result stores "[]", so readers can always parse an array.
		String value = bean == null ? "" : DealCentreActivity.getShopcartdata(bean);
		upDataShopCar(value.length() == 0 ? "[]" : value);
	}

	/**
	 * 加入购物车：已有该商品则加数量，并记下来源id
	 */
	public void addShopCar(String itemcode, int count, String fromId) {
		try {
			JSONArray car = new JSONArray(getShopCarData());
			JSONObject found = null;
			// If the same code appears twice, the last match is the one updated.
			for (int i = 0; i < car.length(); i++) {
				if (itemcode.equals(car.getJSONObject(i).optString("itemId"))) {
					found = car.getJSONObject(i);
				}
			}
			if (found == null) {
				// A new line is a main product: type "1", with the product as its own main item.
				car.put(new JSONObject(item("1", itemcode, count, itemcode)));
			} else {
				// Adding 2 to a line holding 3 stores 5. If itemcount is missing, getInt throws
				// and the cart is left unchanged.
				found.put("itemcount", found.getInt("itemcount") + count);
			}
			// Cart and source id go in one commit, so they are stored together.
			share.edit().putString("shopcar", car.toString()).putString("from" + itemcode, fromId).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void clearShopCar() {
		upDataShopCar("[]");
	}

	/** 购物车中的商品条数 */
	public int getShopCarSize() {
		try {
			// Counts lines, not units: two of one product plus one of another gives 2. Unparsable
			// data gives 0.
			return new JSONArray(getShopCarData()).length();
		} catch (JSONException e) {
			return 0;
		}
	}

	/** 加入购物车时记下的来源id，未知时为"0" */
	public String getProductFromId(String itemcode) {
		return share.getString("from" + itemcode, "0");
	}

	private static String item(String type, String maincode, int count, String code) {
		// Builds the line with the keys itemtype, refmainitemid, itemcount and itemId, which
		// addShopCar looks up.
		return "{\"itemtype\":" + type + ",\"refmainitemid\":" + maincode + ",\"itemcount\":" + count
				+ ",\"itemId\":" + code + "}";
	}
}
