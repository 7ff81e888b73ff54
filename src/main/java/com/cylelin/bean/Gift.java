package com.cylelin.bean;

/**
 * A gift that comes with a product.
 */
public class Gift {
	/**赠品名称*/
	private String name;
	/**赠品编号*/
	private String itemcode;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * The gift's product code is kept as text, like the other product codes.
	 */
	public String getItemcode() {
		return itemcode;
	}
	public void setItemcode(String itemcode) {
		this.itemcode = itemcode;
	}
}
