/*
 * A generic statistics event whose parameter is an instruction code, with a free-form string
 * appended after the base event bytes.
 */
package yek.statistics.envent;

import org.apache.http.util.ByteArrayBuffer;

import yek.statistics.Constant;
import yek.statistics.Event;

public class ExtendEvent extends Event<Short>{
	private Short instruct;
	private String extendParam;
	
	public ExtendEvent(short pageId) {
		super(pageId);
	}

	@Override
	public Short getId() {
		return Constant.ExtendEventId;
	}

	@Override
	public Short getParam() {
		return instruct;
	}

	public void setExtendInstruct(Short instruct) {
		this.instruct = instruct;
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
