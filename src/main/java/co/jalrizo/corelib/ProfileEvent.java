/*
 * Event tagged with the profile number it concerns, which getProfileId returns.
 */
package co.jalrizo.corelib;

public class ProfileEvent extends BaseEvent {
	
	private int profile;
	
	ProfileEvent(EventId p, int profile){
		super(p);
		this.profile = profile;
	}
	
	public final int getProfileId(){
		return profile;
	}
}
