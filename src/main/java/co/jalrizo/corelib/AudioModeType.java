/*
 * Names four audio modes; the constants carry no data or behaviour of their own.
 */
package co.jalrizo.corelib;

enum AudioModeType {
	INCALL,
	COMMUNICATION,
	NORMAL,
	RINGING
}
