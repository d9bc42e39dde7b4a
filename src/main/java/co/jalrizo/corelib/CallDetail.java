package co.jalrizo.corelib;

import java.io.Serializable;
import java.util.Date;

/**
 * One finished call, as kept in the call history.
 */
public class CallDetail implements Serializable {

	static final long serialVersionUID = 5309458233541926740L;

	/** name */
	String a;
	/** number */
	String b;
	/** account */
	String c;
	/** direction */
	CallType e;
	/** start */
	Date f;
	/** end */
	Date g;
	/** profile id */
	int h;
	/** state */
	String i;
	/** remote address */
	String k;
	/** call to ourselves */
	boolean m;
	/** contact id */
	long q;
}
