package com.cylelin.bean;

/**
 * A product question with its answer.
 */
public class Question {
	/**用户名*/
	private String userName;
	/**时间*/
	private String time;
	/**问题*/
	private String ask;
	/**回答*/
	private String answer;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAsk() {
		return ask;
	}
	public void setAsk(String ask) {
		this.ask = ask;
	}
	/**
	 * The answer is null until set, and this class gives no default for an unanswered question.
	 */
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
