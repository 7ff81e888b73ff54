/*
 * A statistics event for an app start, with the run count as its parameter and the app version
 * appended after the base event bytes.
 */
package yek.statistics.envent;

import org.apache.http.util.ByteArrayBuffer;

import yek.statistics.Constant;
import yek.statistics.Event;

/**
 * 应用启动事件
 *
 */
public class AppStartEvent extends Event<Integer>{
	/**
	 * Returned by getParam and stays null until setRunNum is called.
	 */
	private Integer runNum;
	private String appVersion;
	
	
	public AppStartEvent(short pageId) {
		super(pageId);
	}

	@Override
	public Short getId() {
		return Constant.APPStartEventId;
	}

	@Override
	public Integer getParam() {
		return runNum;
	}

	public void setRunNum(Integer runNum) {
		this.runNum = runNum;
	}
	
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	@Override
	protected void makeEventByte(ByteArrayBuffer buffer) {
		super.makeEventByte(buffer);
		appendString(buffer,appVersion);
	}

}
