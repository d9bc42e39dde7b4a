/*
 * A fixed set of five call-kind constants, with no fields or behaviour.
 */
package co.jalrizo.corelib;

enum CallType {
	OUTGOING, INCOMING, MISSED, SECOND_OUTGOING, SECOND_INCOMING

}
