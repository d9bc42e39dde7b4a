/*
 * Runs as a sticky foreground Android service that holds the calling engine's shared state. On
 * creation it loads preferences, favourites, recents and profiles from SettingsStore into the
 * SharedSettings singleton, then queues one app-start event per profile for a
 * BackgroundEngineHandler that runs on its own background HandlerThread. Other components reach it
 * through the binder; sendEvent, sendAppStart, sendProfileChanged, sendCommand and SendTimerMsg
 * all post into that handler's queue. It also owns audio routing, ringtone playback, wake and
 * Wi-Fi locks, and one notification id that the registration, trial, call-progress, missed-call
 * and voicemail notifications take over in turn.
 */
package co.jalrizo.corelib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class BackgroundEngine extends Service {
    /**
     * Returned from onBind for every binding request, so each bound client gets the same binder
     * wrapping this service instance.
     */
    private final IBinder binder = new BackgroundEngineBinder(this);
/**
 * Both controls are created in the constructor, before onCreate runs, so they exist even if a
 * later step in onCreate throws.
 */
CallControl callControl;
RegistrationControl registrationControl;
    private static final String SERVICE_TAG = "Service";
    /**
     * Message what codes that let eventHandler tell timer ticks from application events;
     * sendCommand sets neither.
     */
    static int timerWhat=199;
    static int appEventWhat = 198;
    /**
     * Set only through setHandler and returned by getHandler; this is not the background
     * eventHandler that the send methods post to.
     */
    private Handler handler = null;
    private CallScreen callScreen = null;
    private Dialler dialler = null;
private TopLevelAccounts topLevelAccounts = null;
    private AudioManager audioManager = null;
    private Vibrator vibrator = null;
    private Ringtone ringtone = null;
    /**
     * Replaced on every playRingtone call; stopRingtone releases it and sets it to null, so at
     * most one player is kept here at a time.
     */
    private MediaPlayer mediaPlayer = null;
    private BackgroundEngineHandler eventHandler;
    private Looper looper;
    private NetworkConnectivityListener networkListener;
    private NotificationCompat.Builder foregroundBuilder = null;
    private NotificationCompat.Builder trialBuilder;
    private NotificationCompat.Builder missedCallBuilder;
    private NotificationCompat.Builder callProgressBuilder;
    private NotificationCompat.Builder voicemailBuilder;
    private WifiManager.WifiLock wifiLock = null;
    private PowerManager.WakeLock wakeLock = null;
    private PowerManager powerManager = null;
    private  NotificationManager notificationManager;
    /**
     * One id is shared by every notification this service posts, so each new notify call replaces
     * whatever notification was showing, including the foreground one.
     */
    private static int NOTIFICATION_ID = 1234;
    private SettingsStore settingsStorage;

    /**
     * Runs before the service has a usable Context, so it only builds plain objects; the stop
     * receiver created here is registered later in onCreate.
     */
    public BackgroundEngine() {
        callControl = new CallControl(this);
        registrationControl = new RegistrationControl(this);
        this.stopReceiver = new BackgroundEngineReceiver(this);

		}

    // Gives the accounts a few seconds to unregister, then stops the service.
    static void stopWhenUnregistered(BackgroundEngine engine) {
        // Set only when the first stopSelf call succeeds; if sleep or stopSelf throws, the method
        // falls through to the polling loop below.
        boolean stopped = false;
        if (engine.registrationControl.areAllUnregistered()) {
            try {
                Thread.sleep(1000L);
                engine.stopSelf();
                stopped = true;
            } catch (Exception e) {

            }
        }
        if (stopped)
            return;
        try {
            // Polls at most four times (attempt 0 to 3), one second apart, and breaks early once
            // all accounts report unregistered. If they never do, it waits about four seconds and
            // stops anyway. The sleeps block the calling thread.
            for (int attempt = 0; attempt <= 3; attempt++) {
                Thread.sleep(1000L);
                if (engine.registrationControl.areAllUnregistered())
                    break;
            }
        } catch (Exception e) {

        }
        // Reached whether the loop ended early, ran out, or was interrupted, so the service is
        // always asked to stop.
        engine.stopSelf();
    }
	
    /**
     * Each save method opens the store for writing, copies one part of SharedSettings into it, and
     * closes it in finally. Any failure is swallowed, so a failed write leaves no trace for the
     * caller.
     */
    public final void saveUserPrefs() {
        try {
            settingsStorage.openWritableDatabase();
            SharedSettings settings = SharedSettings.getInstance();
            UserPrefsSettings prefs = settings.getUserPrefs();
            settingsStorage.savePreferences(prefs);
        } catch (Exception e) {

        } finally {
            settingsStorage.close();
        }
    }

    public final void saveFavorites() {
        try {
            settingsStorage.openWritableDatabase();
            SharedSettings settings = SharedSettings.getInstance();
            HashMap<Integer, ImageInfo> infos = settings.getFavorites();
            settingsStorage.saveFavorites(infos);
        } catch (Exception e) {

        } finally {
            settingsStorage.close();
        }
    }

    public final void saveProfiles() {
        try {
            settingsStorage.openWritableDatabase();
            SharedSettings settings = SharedSettings.getInstance();
            ArrayList<Profile> profiles = settings.getProfiles();
            settingsStorage.saveSip(profiles);
        } catch (Exception e) {

        } finally {
            settingsStorage.close();
        }
    }

    public final void saveRecents() {
        try {
            settingsStorage.openWritableDatabase();
            settingsStorage.saveRecents(SharedSettings.getInstance().getRecents());
        } catch (Exception e) {

        } finally {
            settingsStorage.close();
        }
    }

    /**
     * Writes the same user-preferences object that saveUserPrefs writes.
     */
    public final void saveAccountSettings() {
        try {
            settingsStorage.openWritableDatabase();
            SharedSettings settings = SharedSettings.getInstance();
            UserPrefsSettings prefs = settings.getUserPrefs();
            settingsStorage.savePreferences(prefs);
        } catch (Exception e) {

        } finally {
            settingsStorage.close();
        }
    }

    /**
     * Replaces the shared favourites only when the store returns a non-null map. The finally block
     * then forces the shared map into exactly 12 slots keyed 0 to 11. It does this even when
     * loading failed.
     */
    private void loadFavorites() {
        SharedSettings sharedSettings = SharedSettings.getInstance();
        try {
            settingsStorage.openReadableDatabase();
            HashMap<Integer, ImageInfo> infos = (HashMap<Integer, ImageInfo>) settingsStorage.loadFavorites();
            if (null != infos) {
                sharedSettings.setFavorites(infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HashMap<Integer, ImageInfo> infos = sharedSettings.getFavorites();

            // If the size is anything but 12, every entry is dropped and all 12 keys are set to
            // null. For example, a stored map with 5 entries becomes 12 empty slots and loses
            // those 5. A null map is left alone.
            if ((null != infos) && (infos.size() != 12)) {
                infos.clear();

                for (int i = 0; i < 12; ++i) {
                    infos.put(i, null);
                }
            }
            settingsStorage.close();
        }
    }
    
	public final Handler getHandler()
	{
		return handler;
	}

	public final void setCallScreen(CallScreen callScreen)
	{
		this.callScreen = callScreen;
	}
	public final CallScreen getCallScreen()
	{
		return callScreen;
	}

	public final void setDialler(Dialler dialer)
	{
		this.dialler = dialer;
	}
	public final Dialler getDialler()
	{
		return dialler;
	}

    public final void setTopLevelAccounts(TopLevelAccounts topLevelAccounts)
    {
        this.topLevelAccounts = topLevelAccounts;
    }
    public final TopLevelAccounts getTopLevelAccounts()
    {
        return topLevelAccounts;
    }

    public void SaveRules()
    {
    }
	
	public final void setHandler(Handler hand)
	{
		handler = hand;
	}

	
    /**
     * Posts the event tagged appEventWhat and returns at once; the event is handled later, in
     * posting order, on the background thread. It requires onCreate to have created eventHandler.
     */
    public final void sendEvent(ProfileEvent event)
    {
    	Message msg = eventHandler.obtainMessage();
    	
    	msg.obj = event;
    	msg.what = appEventWhat;
    	
    	eventHandler.sendMessage(msg);
    }

	public final void setSpeakerphone(boolean on)
	{
		// Uses the audioManager fetched in onCreate, so it must not be called before the service
		// is created.
		audioManager.setSpeakerphoneOn(on);
	}

    public final void playRingtone()
    {
        UserPrefsSettings settings = SharedSettings.getInstance().getUserPrefs();

        String ringtone = settings.ringtone;

        // A missing or empty preference falls back to the system default ringtone URI.
        if((ringtone == null) || ringtone.equals(""))
            ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();


            try {
                Uri notification = Uri.parse(ringtone);

                // Releases any previous player first, so repeated calls never leave two players
                // ringing.
                stopRingtone();
                mediaPlayer= new MediaPlayer();

                // With fewer than two entries in the call list the tone plays on the ring stream.
                // With two or more it plays on the voice-call stream, so it is heard through the
                // in-call audio path. For example, 2 entries select STREAM_VOICE_CALL.
                if (callControl.getCallInfos().size() < 2) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                } else {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }

                mediaPlayer.setDataSource(getApplicationContext(), notification);

                // Looping keeps the tone going until stopRingtone is called. A failure in parsing,
                // data source or prepare is swallowed and nothing plays.
                mediaPlayer.setLooping(true);

                mediaPlayer.prepare();
                mediaPlayer.start();

            } catch (Exception e) {

            }



    }
    public final void stopRingtone()
    {
        // Stops only a player that is playing, but always releases it and clears the field, so a
        // second call does nothing.
        if(mediaPlayer != null)
        {
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer= null;
       }
    }

     public void StartListeningNetwork()
    {
    	networkListener.startListening(this.getApplicationContext());
    } 
    
    public void StopListeningNetwork()
    {
    	networkListener.stopListening();
    }

    public void StopEngine()
    {
        // Stopping the service leads to onDestroy, which ends the whole process with System.exit.
        this.stopSelf();
    }
    
    public final void setAudioMode(AudioModeType mode)
    {
    	// Calls setMode only when the current mode differs from the one asked for. An enum value
    	// not matched by any branch leaves the mode unchanged.
    	int currentMode = audioManager.getMode();
    	
    	if(mode == AudioModeType.INCALL)
    	{
    		if(currentMode != AudioManager.MODE_IN_CALL)	
    			audioManager.setMode(AudioManager.MODE_IN_CALL);   
    	}
    	else if(mode == AudioModeType.COMMUNICATION)
    	{
    		if(currentMode != AudioManager.MODE_IN_COMMUNICATION)	
    			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    	}
    	else if(mode == AudioModeType.NORMAL)
    	{
    		if(currentMode != AudioManager.MODE_NORMAL)	
    			audioManager.setMode(AudioManager.MODE_NORMAL);
    	}
    	else if(mode == AudioModeType.RINGING)
    	{
    		if(currentMode != AudioManager.MODE_RINGTONE)	
    			audioManager.setMode(AudioManager.MODE_RINGTONE);
    	}
    }
 
	public final void applyAudioMode(String audioModeName)
	{
		UserPrefsSettings accountSettings = SharedSettings.getInstance().getUserPrefs();
		
		// AUTO_DETECT chooses a mode from Build.BRAND and the API level parsed from
		// Build.VERSION.SDK; the order of the checks matters. The brand is matched in either
		// capitalization. At API level 8 that brand gets setMode(4) directly, bypassing
		// setAudioMode. Below 11 that brand gets NORMAL. Every other device gets COMMUNICATION at
		// 11 or above and INCALL below. For example, another brand at level 10 gets INCALL, while
		// the matched brand at level 10 gets NORMAL.
		if(audioModeName.equals("AUTO_DETECT"))
		{
			int osVer = Integer.parseInt(android.os.Build.VERSION.SDK);
			

			if(((Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung")) && 8 == osVer))
			{
				AudioManager audioManager = this.GetAudioManager(); 
				audioManager.setMode(4);
				if(audioManager.getMode() != 4) 
				{
				}
			}
			else if((Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung")) && osVer < 11)
			{
				this.setAudioMode(AudioModeType.NORMAL);
			}
			else
			{
				if(osVer >= 11)
					this.setAudioMode(AudioModeType.COMMUNICATION);
				else
					this.setAudioMode(AudioModeType.INCALL);
			}
		}
		else if(audioModeName.equals("MODE_NORMAL"))
		{
			this.setAudioMode(AudioModeType.NORMAL);
		}
		else if(audioModeName.equals("MODE_IN_CALL"))
		{
			this.setAudioMode(AudioModeType.INCALL);
		}
		else if(audioModeName.equals("MODE_IN_COMMUNICATION"))
		{
			this.setAudioMode(AudioModeType.COMMUNICATION);
		}
	}
	


    /**
     * Queues the same AppStartEvent message that onCreate queues for each stored profile, tagged
     * appEventWhat.
     */
    public final void sendAppStart(int profileId)
    {
        Message msg = eventHandler.obtainMessage();

        msg.obj = new AppStartEvent(profileId);
        msg.what = appEventWhat;

        eventHandler.sendMessage(msg);
    } 
    
    public final void sendProfileChanged(int profId)
    {
    	Message msg = eventHandler.obtainMessage();

        msg.obj = new ProfileChangedEvent(profId);
        msg.what = appEventWhat;
        eventHandler.sendMessage(msg);
    }
    
    public final void registerAccount(int accountId)
    {
    	registrationControl.addProfileState(accountId);
    }
    
    public final void unregisterAccount(int accountId)
    {
    	registrationControl.sendReregister(accountId);
    }

    /**
     * Leaves what at the value obtainMessage supplies, so the message carries neither timerWhat
     * nor appEventWhat. The handler has only the event object to tell it apart.
     */
    public final void sendCommand(IntEvent event)
    {
    	Message msg = eventHandler.obtainMessage();
        msg.obj = event;
        eventHandler.sendMessage(msg);
    }
            
    public final CallControl getCallControl()
    {
    	return callControl;
    }

    public final RegistrationControl getRegistrationControl()
    {
    	return registrationControl;
    }
	public final NetworkConnectivityListener getNetworkListener()
    {
    	return networkListener;
    }
	
	public AudioManager GetAudioManager()
    {
    	return audioManager;
    }

    public final Vibrator getVibrator()
    {
    	return vibrator;
    }

    public void SendTimerMsg()
    {
    	// A bare tick tagged timerWhat, with no payload object.
    	Message statEvent  = eventHandler.obtainMessage();
    	statEvent.what = timerWhat;
    
    	eventHandler.sendMessage(statEvent);
    }
    
    public final void acquireWifiLock()
    {
        // A held lock is released and discarded, then a new high-performance lock is created and
        // acquired. An existing lock that is not held is reused as it is, even one created by
        // acquireWifiLockIfAwake.
        if(wifiLock != null)
        {
            if( wifiLock.isHeld() )
            {
                wifiLock.release();
                wifiLock = null;
            }
        }
        if(wifiLock == null)
        {
            WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "mylock1");
        }

        if( ! wifiLock.isHeld() )
            wifiLock.acquire();
    }

    public final void acquireWifiLockIfAwake()
    {
        if(wifiLock != null)
        {
            if( wifiLock.isHeld() )
            {
                wifiLock.release();
                wifiLock = null;
            }
        }
        UserPrefsSettings settings = SharedSettings.getInstance().getUserPrefs();

        // The held lock is released before this check, so with the awake preference off the method
        // ends with no Wi-Fi lock held.
        if( !settings.awake)
            return;

        if(wifiLock == null)
        {
            WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        }

        if( ! wifiLock.isHeld() )
            wifiLock.acquire();
    }
        

	public final void showRegistrationNotification()
     {




         try {
             SharedSettings settings = SharedSettings.getInstance();
             int localCount = settings.getProfiles().size();
             int notRegCount = 0;
             int regCount = 0;
             ArrayList<String> regAccounts = new ArrayList<String>();
             ArrayList<String> notRegAccounts = new ArrayList<String>();
             // Sorts each profile by the state in its display-state entry. Anything other than
             // REGISTERED counts as not registered.
             for(Profile profile: settings.getProfiles())
             {
                 AccountInfo info = settings.getDisplayState().get(profile.ProfileId);
                 if(info.state == AccountState.REGISTERED )
                 {
                     regAccounts.add(profile.AccountName);
                     ++regCount;
                 }
                 else
                 {
                     notRegAccounts.add(profile.AccountName);
                     ++notRegCount;
                 }
             }

             String tickerText = getString(R.string.not_registered);

             // Branch order decides the text. With 3 profiles, 1 registered and 2 not, the
             // regCount == 1 branch wins and names the registered account. With 4 profiles, 2 and
             // 2, only notRegCount > 1 matches. A single registered profile also takes the
             // regCount == 1 branch.
             if(localCount == 0)
             {
                 tickerText = getString(R.string.top_level_noaccounts_title);
                 foregroundBuilder.setTicker(tickerText);
                 foregroundBuilder.setSmallIcon(R.drawable.notiferror);
             }
             else if(notRegCount == 1)
             {
                 tickerText = notRegAccounts.get(0) + " " + getString(R.string.not_registered);
                 foregroundBuilder.setTicker(tickerText);
                 foregroundBuilder.setSmallIcon(R.drawable.notiferror);
             }
             else if(regCount == 1)
             {
                 tickerText = regAccounts.get(0) + " " + getString(R.string.registered);
                 foregroundBuilder.setTicker(tickerText);
                 foregroundBuilder.setSmallIcon(R.drawable.notifreg);
             }
             else if(regCount == localCount )
             {
                 tickerText = getString(R.string.all_accounts_registered);
                 foregroundBuilder.setTicker(tickerText);
                 foregroundBuilder.setSmallIcon(R.drawable.notifreg);
             }
             else if(notRegCount == localCount )
             {
                 tickerText = getString(R.string.all_accounts_notregistered);
                 foregroundBuilder.setTicker(tickerText);
                 foregroundBuilder.setSmallIcon(R.drawable.notiferror);
             }
             else if(notRegCount > 1 )
             {
                 tickerText = getString(R.string.multiple_notregistered);
                 foregroundBuilder.setTicker(tickerText);
                 foregroundBuilder.setSmallIcon(R.drawable.notiferror);
             }




            Intent launchIntent = new Intent(this, SessionTalkActivity.class);
            // Reuses an existing activity instance instead of stacking a new one when the
            // notification is tapped.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);

            CharSequence contentTitle = getString(R.string.app_name);;


             foregroundBuilder.setWhen(System.currentTimeMillis());
             foregroundBuilder.setContentText(tickerText);
             foregroundBuilder.setContentIntent(contentIntent);
             // Updates the foreground notification built in onCreate, under the shared id. Any
             // exception in this method leaves the shown notification unchanged.
             Notification notification = foregroundBuilder.getNotification();
             notificationManager.notify(NOTIFICATION_ID, notification);


         }catch(Exception err)
         {

         }

		
    }

    public final void showTrialNotification()
    {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=co.jalrizo.sessiontalk"));
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

            CharSequence from = getString(R.string.trial_message);

             // Relies on trialBuilder, which onCreate builds only when isSessionChatApp is true.
             // The tap opens the store listing through ACTION_VIEW, and posting replaces the
             // registration notification.
             trialBuilder.setTicker(from);
             trialBuilder.setContentIntent(contentIntent);
             trialBuilder.setWhen(System.currentTimeMillis());

             Notification notification = trialBuilder.getNotification();
            notificationManager.notify(NOTIFICATION_ID, notification);


    }

    public final void showCallProgressNotification()
    {
        Intent launchIntent = new Intent(this, SessionTalkActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);

        callProgressBuilder.setContentIntent(contentIntent);
        callProgressBuilder.setWhen(System.currentTimeMillis());

        // Takes over the shared notification id, so the registration status disappears until
        // showRegistrationNotification runs again.
        Notification notification = callProgressBuilder.getNotification();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public final void showMissedCalls(int nr)
    {
            String from;

        // The count is joined to the string with no separator. For example, nr 3 gives "3"
        // followed by the missed_calls text; nr 1 uses the singular string.
        if(nr == 1)
            from = nr + getString(R.string.missed_call);
        else
            from = nr + getString(R.string.missed_calls);


            missedCallBuilder.setTicker(from);
            missedCallBuilder.setContentText(from);
            missedCallBuilder.setWhen(System.currentTimeMillis());

            // opened when the user taps the missed call notification
            Intent intent;

            intent = new Intent(this, SessionTalkActivity.class);



        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        missedCallBuilder.setContentIntent(contentIntent);

        Notification notification;
        notification = missedCallBuilder.getNotification();
        notificationManager.notify(NOTIFICATION_ID, notification);
        return;
    }

    public void UpdateVoicemailNotif(String unreadMessages, String readMessages, String title)
    {
        CharSequence tickerText = getString(R.string.app_name);
        CharSequence from = getString(R.string.new_voicemail);
        CharSequence text = null;
        int nro = 0;
        int nru = 0;
        try
        {
            // An empty string counts as zero. Any parse failure resets both counts to zero, which
            // sends control to the registration notification below.
            if(!unreadMessages.equals("") || !readMessages.equals(""))
            {
                if(!readMessages.equals(""))
                {
                    if(!unreadMessages.equals(""))
                    {
                        nro = Integer.parseInt(unreadMessages);
                        nru = Integer.parseInt(readMessages);
                    }
                    else
                        nru = Integer.parseInt(readMessages);

                }
                else
                {
                    if(!unreadMessages.equals(""))
                    {
                        nro = Integer.parseInt(unreadMessages);
                    }
                }
            }
        }
        catch(Exception e)
        {
            nro = 0;
            nru = 0;
        }


        // With no unread count the voicemail notification is not shown and the registration status
        // is restored instead. For example, unread "" with read "5" gives nro 0.
        if(nro == 0)
        {
            showRegistrationNotification();
            return;
        }
        // For example, unread "2" and read "5" give two lines, new then old, separated by CRLF.
        // Unread "2" with read "" gives only the new-messages line.
        if( ( nro >0 ) && (nru > 0 ))
            text = unreadMessages + " " + getString(R.string.new_messages) + "\r\n" + readMessages + " " + getString(R.string.old_messages);
        else if( ( nro >0 ) && (nru == 0))
            text = unreadMessages + " " + getString(R.string.new_messages);

        voicemailBuilder.setTicker(from);
        voicemailBuilder.setContentTitle(title);
        voicemailBuilder.setContentText(text);
        voicemailBuilder.setWhen(System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SessionTalkActivity.class), 0);
        voicemailBuilder.setContentIntent(contentIntent);

        Notification notification = voicemailBuilder.getNotification();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

	/**
	 * Created in the constructor, registered in onCreate for the stop action, and unregistered and
	 * cleared in onDestroy.
	 */
	private BroadcastReceiver stopReceiver;
	@Override
    public IBinder onBind(Intent intent) {
       
        return binder;
    }
 
    /**
     * Implemented in native code through JNI; nothing in this class calls it.
     */
    public native void InitAndroidObjects();
    
    @Override 
    public void onCreate()
    {
      
        // Every step sits in one try block, so a failure part-way silently skips the rest.
        // engineRunning is set true only when all of it succeeds.
        try{


        // Preferences file named after the app string, used by onDestroy to reset the welcome
        // flag.
        prefs = this.getApplicationContext().getSharedPreferences(
                getString(R.string.app_name), Context.MODE_PRIVATE);

        HandlerThread thread = new HandlerThread("BackgroundEngine", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        settingsStorage = new SettingsStore(this);
    	// Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
    	
    	looper  =  thread.getLooper();
        // Binding the handler to the background looper makes every message sent to it run off the
        // main thread.
        eventHandler = new BackgroundEngineHandler(this, looper);

    	networkListener = new NetworkConnectivityListener(this);
    	networkListener.startListening(this.getApplicationContext());
    	
    	// Lets connectivity changes arrive as messages on the same queue as app events.
    	networkListener.registerHandler(eventHandler);

        IntentFilter filter = new IntentFilter();
		filter.addAction("co.jalrizo.corelib.ACTION_STOP_APP");
		registerReceiver(stopReceiver, filter);
		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        mediaPlayer = new MediaPlayer();
    	
    	// initRow runs in its own write session before any of the read sessions below.
    	settingsStorage.openWritableDatabase();

        settingsStorage.initRow();

        settingsStorage.close();
        loadFavorites();


    	try
    	{
    		settingsStorage.openReadableDatabase();
    		// A null result keeps whatever SharedSettings already holds, while an exception
    		// replaces it with default preferences.
    		UserPrefsSettings prefs = (UserPrefsSettings)settingsStorage.loadPreferences();

			SharedSettings sharedSettings = SharedSettings.getInstance();
        if(null != prefs) {
            sharedSettings.setUserPrefs(prefs);
        }
		}
		catch(Exception e)
		{
			SharedSettings sharedSettings = SharedSettings.getInstance();
		 	sharedSettings.setUserPrefs(new UserPrefsSettings());
		} finally {
			settingsStorage.close();
		}



       try
        {
        	settingsStorage.openReadableDatabase();
    		ArrayList<CallSummary> infos = (ArrayList<CallSummary>)settingsStorage.loadRecents();

			SharedSettings sharedSettings = SharedSettings.getInstance();
            if(null != infos) {
                sharedSettings.setRecents(infos);
            }
    	}
    	catch(Exception e)
    	{
  		   // On a load failure recents become an empty list. A failure loading profiles, below,
  		   // leaves the existing shared list untouched.
  		   SharedSettings sharedSettings = SharedSettings.getInstance();
		   ArrayList<CallSummary> infos = new ArrayList<CallSummary>();
		   sharedSettings.setRecents(infos);
			e.printStackTrace();
        }
    	 finally {
     		settingsStorage.close();
        }

        try
    	{
    		settingsStorage.openReadableDatabase();
            ArrayList<Profile> profiles = (ArrayList<Profile>)settingsStorage.loadSip();

                SharedSettings sharedSettings = SharedSettings.getInstance();
                if (null != profiles) {
                    sharedSettings.setProfiles(profiles);
                }
    	}
    	catch(Exception e)
    	{
        }
    	 finally {
     		settingsStorage.close();
        }

    	SharedSettings settings = SharedSettings.getInstance();
    	
    	// The state machine is built from the loaded profiles before any app-start message is
    	// queued; those messages run later on the handler thread.
    	registrationControl.initStateMachine(settings.getProfiles());

        // One AppStartEvent per stored profile, each tagged appEventWhat.
        for(Profile profile: settings.getProfiles())
        {
              Message sendMessage = eventHandler.obtainMessage();

              sendMessage.obj = new AppStartEvent(profile.ProfileId);
              sendMessage.what = appEventWhat;
              eventHandler.sendMessage(sendMessage);
        	
        }

        //setup necessary info for persistent notification
            Intent launchIntent = new Intent(this, SessionTalkActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
        CharSequence contentTitle = getString(R.string.app_name);
           String tickerText = getString(R.string.not_registered);



            // The builder is kept so showRegistrationNotification can update the same foreground
            // notification later.
            foregroundBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(contentTitle)
                    .setContentText(tickerText)
                    .setSmallIcon(R.drawable.notiferror)
                    .setContentIntent(contentIntent);

        // start as foreground service
            startForeground(NOTIFICATION_ID, foregroundBuilder.getNotification());




        SharedSettings.getInstance();
        // trialBuilder is built only on this path and stays null otherwise.
        if(SharedSettings.isSessionChatApp())
        {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            CharSequence appname =getString(R.string.app_name);
            CharSequence trialmsg = getString(R.string.trial_message);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=co.jalrizo.sessiontalk"));
            PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0, intent, 0);


            trialBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(appname)
                    .setContentText(trialmsg)
                    .setSmallIcon(R.drawable.missed_notif);



        }


//MISSED CALL
notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence appname2 =getString(R.string.app_name);
        CharSequence missedcallmsg = getString(R.string.missed_call);
        PendingIntent contentIntent2 = PendingIntent.getActivity(this, 0, new Intent(this, SessionTalkActivity.class), 0);


        missedCallBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(appname2)
                .setContentText(missedcallmsg)
                .setSmallIcon(R.drawable.missed_notif);


        //CALL PROGRESS
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence appname3 =getString(R.string.app_name);
        CharSequence progressmsg = getString(R.string.call_progress);
        PendingIntent contentIntent3 = PendingIntent.getActivity(this, 0, new Intent(this, SessionTalkActivity.class), 0);


        callProgressBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(appname3)
                .setContentText(progressmsg)
                .setSmallIcon(R.drawable.incoming_notif);

        //VOICEMAIL
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence appname4 =getString(R.string.app_name);
        CharSequence voicemailmsg = getString(R.string.new_voicemail);
        PendingIntent contentIntent4 = PendingIntent.getActivity(this, 0, new Intent(this, SessionTalkActivity.class), 0);
        Bitmap largeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mail40);


        voicemailBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(appname4)
                .setContentText(voicemailmsg)
                .setSmallIcon(R.drawable.mail40);
    	
        // A partial wake lock is held for the service's whole lifetime and released in onDestroy.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag");
		wakeLock.acquire();     
		
        // The Wi-Fi lock is taken at startup only when the awake preference is on, matching
        // acquireWifiLockIfAwake.
        if(settings.getUserPrefs().awake)
        {
    		  WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    		  wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
    		  wifiLock.acquire();
    	}
        
        SharedSettings.engineRunning = true;

      } catch (Exception e) {

      }
    } 
    
    @Override 
    public int onStartCommand(Intent intent, int flags, int startID)
    {
    	// START_STICKY asks the system to recreate the service after killing it; the intent itself
    	// is ignored.
    	return START_STICKY;   	  
    }
    
    
    @Override
    public void onDestroy()
    {

        try {
            // Cleanup steps run in sequence inside one try; if one throws, the later steps are
            // skipped and only the welcome flag is reset.
            networkListener.stopListening();

            networkListener.unregisterHandler(eventHandler);
            stopForeground(true);
            unregisterReceiver(stopReceiver);
            stopReceiver = null;

           UserPrefsSettings settings =  SharedSettings.getInstance().getUserPrefs();

            // Held locks are released and cleared; a lock that exists but is not held keeps its
            // reference.
            if(wifiLock != null)
            {
                if( wifiLock.isHeld() )
                {
                    wifiLock.release();
                    wifiLock = null;
                }
            }
            if(wakeLock != null)
            {
                if( wakeLock.isHeld() )
                {
                    wakeLock.release();
                    wakeLock = null;
                }
            }


            SharedSettings.engineRunning = false;
            int NOTIFICATION = NOTIFICATION_ID;
            NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.cancel(NOTIFICATION);

            stopForeground(true);


            // The welcome flag is set to false on both the normal and the exception path.
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putBoolean(welcomeShownKey, false);
            prefEditor.commit();

            // Quitting the looper ends the background thread and drops any messages still queued.
            looper.quit();
        }
        catch(Exception e)
        {
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putBoolean(welcomeShownKey, false);
            prefEditor.commit();
        }

        // Ends the whole process after cleanup, whether cleanup succeeded or not.
        System.exit(0);

       
    }

    final String profileExistsKey = "profileExists";
    final String welcomeShownKey = "welcomeScreenShown";
    SharedPreferences prefs;

}
