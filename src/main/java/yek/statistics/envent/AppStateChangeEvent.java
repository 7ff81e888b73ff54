/*
 * A statistics event for the app moving between background and foreground or failing, with the
 * state byte as its parameter.
 */
package yek.statistics.envent;

import yek.statistics.Constant;
import yek.statistics.Event;

public class AppStateChangeEvent extends Event<Byte>{
	/**
	 * Values meant for setState, which is the only way the state is set.
	 */
	public final static Byte App_Exception = 0;
	public final static Byte App_RunBackground = 1;
	public final static Byte App_RunForeground = 2;
	private Byte state;
	public AppStateChangeEvent(short pageId) {
		super(pageId);
	}

	@Override
	public Short getId() {
		return Constant.AppStateChangeEventId;
	}

	@Override
	public Byte getParam() {
		return state;
	}

	public void setState(Byte state) {
		this.state = state;
	}

}
