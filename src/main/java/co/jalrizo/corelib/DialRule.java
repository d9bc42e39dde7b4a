/*
 * Plain serializable record of a dial number, match prefix, SIP domain and trunk.
 */
package co.jalrizo.corelib;

import java.io.Serializable;

public class DialRule implements Serializable {
	public String dialNumber;
	String matchPrefix;
	String sipDomain;
	String trunkName;

	DialRule() {}
}
