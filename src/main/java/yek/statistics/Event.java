/*
 * Serializes a statistics event into a length-prefixed binary record. A subclass supplies a
 * category id and one parameter, and the owning package stamps the event time through
 * setEventTime. toByte then writes a 4-byte length followed by the body that makeEventByte builds
 * from the id, source page id, time string and parameter.
 */
package yek.statistics;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;

import yek.util.LittleEndianUtil;

public abstract class Event<T> {

	/**
	 * Holds the epoch seconds set by Statistics, either adjusted to server time or local; it stays
	 * null until setEventTime is called.
	 */
	private Long eventTime;
	
	private Short sourcePageId;
	
	public Event(short sourcePageId){
		this.sourcePageId=sourcePageId;
	}
	
	Long getEventTime(){
		return eventTime;
	}
	
	void setEventTime(Long eventTime){
		this.eventTime=eventTime;
	}
	
	public final Short getSourcePageId(){
		return sourcePageId;
	}
	
	public abstract Short getId();
	
	public abstract T getParam();
	
	final byte[] toByte(){
		// 150 is only the starting capacity; ByteArrayBuffer grows as bytes are appended.
		ByteArrayBuffer buffer=new ByteArrayBuffer(150);
		toByte(buffer);
		return buffer.toByteArray();
	}
	
	// Writes the event as a 4-byte little-endian length followed by the event body
	final void toByte(ByteArrayBuffer buffer){
		ByteArrayBuffer body=new ByteArrayBuffer(50);
		makeEventByte(body);
		// The body is built in its own buffer first so its exact length is known before the prefix
		// is written.
		int eventLength=body.length();
		buffer.append(LittleEndianUtil.intToByte(eventLength), 0, 4);
		buffer.append(body.buffer(), 0, eventLength);
	}
	
	public static final void appendShort(ByteArrayBuffer buffer,short s){
		buffer.append(LittleEndianUtil.shortToByte(s), 0, 2);
	}

	public static final void appendInt(ByteArrayBuffer buffer,int i){
		buffer.append(LittleEndianUtil.intToByte(i), 0, 4);
	}

	public static final void appendLong(ByteArrayBuffer buffer,long l){
		buffer.append(LittleEndianUtil.longToByte(l), 0, 8);
	}

	/**
	 * Writes a 2-byte byte count, then the UTF-8 bytes; for example "ab" takes 4 bytes: a count of
	 * 2 and its two bytes.
	 */
	public static final void appendString(ByteArrayBuffer buffer,String str){
		try {
			byte[] b=str.getBytes("utf-8");
			appendShort(buffer, (short) b.length);
			buffer.append(b, 0, b.length);
		} catch (UnsupportedEncodingException e) {}
	}
	
	@SuppressWarnings("unchecked")
	protected void makeEventByte(ByteArrayBuffer buffer){
		if(getId()==null||getParam()==null||getSourcePageId()==null)
			throw new RuntimeException("行为统计事件分类Id 、事件发生源页面Id、事件第一参数 不能为空："+this);
		appendShort(buffer, getId());
		appendShort(buffer, getSourcePageId());
		// The time goes out as text, so 1234 is written as a count of 4 followed by the characters
		// 1234.
		appendString(buffer,String.valueOf(getEventTime()));
		T obj=getParam();
		if(obj instanceof Byte){
			byte b=(Byte)obj;
			buffer.append(b);
		}else if(obj instanceof Short){
			appendShort(buffer, (Short) obj);
		}else if(obj instanceof Integer){
			appendInt(buffer, (Integer) obj);
		}else if(obj instanceof Long){
			appendLong(buffer, (Long) obj);
		}else if(obj instanceof String){
			appendString(buffer, (String) obj);
		}
	}
}
