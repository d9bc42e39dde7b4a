package co.jalrizo.corelib;

public class ProfileEvent extends EventRecord {
	
	private int profile;
	
	ProfileEvent(EventId p, int profile){
		super(p);
		this.profile = profile;
	}
	
	@Override
	public final int getCount(){
		return profile;
	}
}
