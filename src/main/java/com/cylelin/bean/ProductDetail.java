/*
 * Collects what the product detail page shows: name, price, promotion text, code, points, score,
 * image lists, gifts, selectable SKU properties and a property detail. Category id, stock, item
 * type and the two page URLs can be set but have no getter here. Lists and objects are stored and
 * returned by reference and stay null until set.
 */
package com.cylelin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Product detail page data.
 */
public class ProductDetail {
	/**分类ID*/
	private String cateid;
	/**商品名称*/
	private String name;
	/**价格*/
	private String price;
	/**库存*/
	private String instock;
	/**促销语*/
	private String promotionword;
	/**商品编号*/
	private String itemcode;
	/**积分*/
	private String point;
	/**评分*/
	private double score;
	/**商品类型*/
	private String itemtype;
	/**小图*/
	private ArrayList<String> smallUrlList;
	/**大图*/
	private ArrayList<String> bigUrlList;
	/**赠品*/
	private List<Gift> gifts;
	/**促销信息*/
	private String promotion;
	/**商品介绍地址*/
	private String goodsurl;
	/**规格地址*/
	private String versionurl;
	/**可选属性*/
	private List<SkuProperty> skuPropertyList;
	/**属性详情*/
	private PropertyDetail propertyDetail;
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setInstock(String instock) {
		this.instock = instock;
	}
	public String getPromotionword() {
		return promotionword;
	}
	public void setPromotionword(String promotionword) {
		this.promotionword = promotionword;
	}
	public String getItemcode() {
		return itemcode;
	}
	public void setItemcode(String itemcode) {
		this.itemcode = itemcode;
	}
	/**
	 * Points are kept as text.
	 */
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	/**
	 * The score is a double and is not limited to any range here.
	 */
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public void setItemtype(String itemtype) {
		this.itemtype = itemtype;
	}
	/**
	 * The small and large image lists are set separately, and nothing checks that they have the
	 * same length or order. Code that pairs small image i with big image i must check both sizes.
	 */
	public ArrayList<String> getSmallUrlList() {
		return smallUrlList;
	}
	public void setSmallUrlList(ArrayList<String> smallUrlList) {
		this.smallUrlList = smallUrlList;
	}
	public ArrayList<String> getBigUrlList() {
		return bigUrlList;
	}
	public void setBigUrlList(ArrayList<String> bigUrlList) {
		this.bigUrlList = bigUrlList;
	}
	/**
	 * gifts is null when none were set, which differs from an empty list, so callers must check
	 * for both.
	 */
	public List<Gift> getGifts() {
		return gifts;
	}
	public void setGifts(List<Gift> gifts) {
		this.gifts = gifts;
	}
	public String getPromotion() {
		return promotion;
	}
	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}
	public void setGoodsurl(String goodsurl) {
		this.goodsurl = goodsurl;
	}
	public void setVersionurl(String versionurl) {
		this.versionurl = versionurl;
	}
	/**
	 * The selectable property list may be null until set.
	 */
	public List<SkuProperty> getSkuPropertyList() {
		return skuPropertyList;
	}
	public void setSkuPropertyList(List<SkuProperty> skuPropertyList) {
		this.skuPropertyList = skuPropertyList;
	}
	public PropertyDetail getPropertyDetail() {
		return propertyDetail;
	}
	public void setPropertyDetail(PropertyDetail propertyDetail) {
		this.propertyDetail = propertyDetail;
	}
}
