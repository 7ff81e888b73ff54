/*
 * A statistics event recording how the app exited, with its state byte as the parameter.
 */
package yek.statistics.envent;

import yek.statistics.Constant;
import yek.statistics.Event;

public class AppExitEvent extends Event<Byte>{
	/**
	 * Values meant for setState; the parameter stays null until setState is called.
	 */
	public final static Byte App_Exception = 0;
	public final static Byte App_ExitNormal = 1;
	private Byte state;
	public AppExitEvent(short pageId) {
		super(pageId);
	}

	@Override
	public Short getId() {
		return Constant.AppExitEventId;
	}

	@Override
	public Byte getParam() {
		return state;
	}

	public void setState(Byte state) {
		this.state = state;
	}

}
