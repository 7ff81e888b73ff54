/*
 * Holds one product review: text, date, author name, star rating and title.
 */
package com.cylelin.bean;

/**
 * A product review.
 */
public class Comment {
	/**内容*/
	private String content;
	/**日期*/
	private String date;
	/**用户名*/
	private String name;
	/**星级*/
	private double star;
	/**标题*/
	private String title;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * The date stays a string and is never parsed here.
	 */
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * The rating is a double, so half stars such as 4.5 can be kept; no range is enforced.
	 */
	public double getStar() {
		return star;
	}
	public void setStar(double star) {
		this.star = star;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
