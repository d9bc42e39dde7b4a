package co.jalrizo.corelib;

/**
 * 
 * @ingroup event
 */
public class BaseEvent 
{
	/**
	 * The constructor does not set this, so it holds the default 0 until assigned.
	 */
	private int count;
	private EventId eventId;

	/**
	 * Constructor
	 * 
	 * @param id The id for the core lib event being created
	 */
	BaseEvent(final EventId id) 
	{
		this.eventId = id;		
	}

	/**
	 * Get the count of this event
	 * 
	 * @return Returns the count for the event
	 */
	public int getCount() 
	{
		return count;
	}

	/**
	 * Get the id of this event
	 * 
	 * @return Return the id for the event
	 */
	public final EventId getEventId() 
	{
		return eventId;
	}
}
