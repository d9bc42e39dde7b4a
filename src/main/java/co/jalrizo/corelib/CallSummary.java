/*
 * Serializable container that exposes a public list of call detail records.
 */
package co.jalrizo.corelib;

import java.io.Serializable;
import java.util.ArrayList;

public class CallSummary implements Serializable {

	static final long serialVersionUID = -3726230178200297383L;
	/**
	 * Has no initializer, so it is null until assigned.
	 */
	public ArrayList<CallDetail> calls;

}
