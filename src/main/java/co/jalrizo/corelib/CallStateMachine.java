/*
 * Class holding only a private constant tag string, with no behavior.
 */
package co.jalrizo.corelib;

public class CallStateMachine {

	private static final String CSM_TAG = "CSM";
}
