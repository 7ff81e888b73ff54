/*
 * A statistics event for a user operation, with the operation id as its parameter and an extra
 * string appended after the base event bytes.
 */
package yek.statistics.envent;

import org.apache.http.util.ByteArrayBuffer;

import yek.statistics.Constant;
import yek.statistics.Event;

public class UserActionEvent extends Event<Short>{
	private Short operateId;
	private String extendParam;
	public UserActionEvent(short pageId) {
		super(pageId);
	}

	@Override
	public Short getId() {
		return Constant.UserActionEventId;
	}

	@Override
	public Short getParam() {
		return operateId;
	}

	public void setOperateId(Short operateId) {
		this.operateId = operateId;
	}

	public void setExtendParam(String extendParam) {
		this.extendParam = extendParam;
	}

	@Override
	protected void makeEventByte(ByteArrayBuffer buffer) {
		super.makeEventByte(buffer);
		// A null extra parameter is serialized as an empty string.
		appendString(buffer, extendParam == null ? "" : extendParam);
	}
}
