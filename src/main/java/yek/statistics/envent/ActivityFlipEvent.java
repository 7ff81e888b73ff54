/*
 * Builds the statistics event for a page flip, whose parameter is the activity id and whose
 * serialized form adds, after the base bytes, the whole seconds since the previous flip and an
 * extra string.
 */
package yek.statistics.envent;

import org.apache.http.util.ByteArrayBuffer;

import yek.statistics.Constant;
import yek.statistics.Event;

public class ActivityFlipEvent extends Event<Short>{
	private Short activityId;
	private String extendParam;
	private int time;
	/**
	 * Static, so it is shared by every instance: each constructor call measures from the previous
	 * construction, and the first one leaves time at its default of 0.
	 */
	private static Long preFlipTime = null;
	
	public ActivityFlipEvent(short pageId) {
		super(pageId);
		long now = System.currentTimeMillis();
		// seconds elapsed since the previous flip event
		if(preFlipTime != null){
			time = (int) ((now-preFlipTime)/1000);
			// Integer division truncates: a previous flip at 10000 ms and now at 12500 ms gives 2;
			// a negative gap from a clock moved backwards becomes 0.
			time=time>0?time:0;
		}
		preFlipTime = now;
	}

	@Override
	public Short getId() {
		return Constant.ActivityFlipEventId;
	}

	@Override
	public Short getParam() {
		return activityId;
	}

	public void setActivityId(Short activityId) {
		this.activityId = activityId;
	}

	public void setExtendParam(String extendParam) {
		this.extendParam = extendParam;
	}

	@Override
	protected void makeEventByte(ByteArrayBuffer buffer) {
		super.makeEventByte(buffer);
		appendInt(buffer, time);
		// A null extra parameter is written as an empty string.
		appendString(buffer,extendParam == null ? "":extendParam);
	}

}
