/*
 * Runs the in-call screen. onStart binds to BackgroundEngine, registers receivers for the in-call
 * state and dismiss broadcasts, disables the keyguard and takes a proximity wake lock; onStop
 * undoes these steps. onIncallClick turns button taps into Events commands sent through the
 * engine. Call updates come in through notifyCallChanged, which hands them to the UI thread. The
 * button and keypad clusters take turns in front through flip animations tracked by panelExpanded.
 * Proximity readings set animationEnabled, which decides the transitions in onPause and onResume.
 */
package co.jalrizo.corelib;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStream;

public class CallScreen extends AppBaseActivity implements SensorEventListener {
	/**
	 * Static, so it holds the index from the most recent notifyCallChanged call across all
	 * instances.
	 */
	private static int callId;
	private static final boolean DBG = false;
	public static final String DISMISS_INCALL_INTENT = "co.jalrizo.corelib.action.DISMISS_INCALL";
	private static final String INCALLSCREEN_TAG = "InCallScreen";
	public static final String INCALL_INTENT = "co.jalrizo.corelib.action.INCALL_STATE";
	private static final String LOG_TAG = "InCallScreen";

	/**
	 * Readings at or above this distance count as far from the sensor, even when the sensor's
	 * range is larger.
	 */
	private static final float PROXIMITY_THRESHOLD = 5.0f;

	private static final boolean VDBG = false;
	/**
	 * Tap guards for the answer and reject buttons: each is set on the first tap, and a runnable
	 * is posted 8000 ms later, so further taps before then send nothing.
	 */
	public static boolean answering = false;
	public static boolean rejecting = false;
	/**
	 * Static so it can be set before this activity resumes; onResume clears it after every resume,
	 * so it affects only one resume.
	 */
	public static boolean skipEntryAnimation = false; // skips the entry slide
														// animation on the
														// next resume
	private PowerManager powerManager;
	/**
	 * Created lazily in onStart and not reference counted, so one release undoes any number of
	 * acquires.
	 */
	private PowerManager.WakeLock proximityWakeLock;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	BackgroundEngine engine;
	private Runnable mRunnable;
	LinearLayout buttonCluster;
	LinearLayout dtmfCluster;
	FrameLayout container;
	/**
	 * onStop unbinds only while this is true, then clears it.
	 */
	boolean serviceBound = false;
	private boolean unusedFlag = false;
	boolean incomingCall = false;
	private boolean speakerOn = false;
	private boolean muted = false;
	CallTimerHandler handler = new CallTimerHandler(this);
	View topPanelView = null;
	View unusedView = null;
	View outgoingCluster = null;
	View hideMenuCluster = null;
	View swapCluster = null;
	View mergeButton = null;
	View splitButton = null;
	View addButton = null;
	/**
	 * notifyCallChanged waits on this monitor for up to one second after posting its UI update.
	 */
	Object waitLock = new Object();
	private Object pendingLock = new Object();
	/**
	 * Digits shown in calledPartyView while the keypad is in front; cleared each time the keypad
	 * is shown or hidden.
	 */
	StringBuilder dtmfDigits = new StringBuilder();
	TextView calledPartyView = null;
	ToneGenerator toneGenerator = null;
	private boolean sensorRegistered = false;
	private boolean animationEnabled = true;
	private boolean keyguardDisabled = false;
	/**
	 * Stays true while the button cluster is in front; each flip inverts it only after
	 * rotatePanels has read it.
	 */
	boolean panelExpanded = true; // Show dialer or keypad
	TextView callTimeView = null;
	TextView codecView = null;
	StringBuilder timeText = new StringBuilder(128);
	private BroadcastReceiver inCallReceiver = new CallScreenReceiver(this);
	private BroadcastReceiver dismissReceiver = new CallScreenAltReceiver(this);
	private ServiceConnection serviceConnection = new CallServiceConnection(
			this);
	/**
	 * The first proximity reading is ignored, and this flag is cleared by it.
	 */
	private boolean firstSensorEvent = true;
	private boolean unusedFlag2 = false;
	private View.OnTouchListener dtmfTouchListener = new DtmfTouchListener(this);

	/**
	 * Builds the contact URI from the id and reads its photo. API 14 and lower use the
	 * two-argument overload; later versions ask for the high-resolution photo. Returns null when
	 * there is no photo stream or when any exception occurs.
	 */
	private static Bitmap loadContactPhoto(ContentResolver cr, long contactId) {
		Bitmap bm = null;
		try {
			Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			InputStream input;
			if (Build.VERSION.SDK_INT <= 14) {
				input = ContactsContract.Contacts.openContactPhotoInputStream(
						cr, photoUri);
			} else {
				input = ContactsContract.Contacts.openContactPhotoInputStream(
						cr, photoUri, true);
			}
			if (input != null) {
				bm = BitmapFactory.decodeStream(input);
				input.close();
			}
		} catch (Exception e) {
			// Do nothing
		}
		return bm;
	}

	/**
	 * Pivots on the button cluster's centre and runs for 500 ms. It animates whichever cluster
	 * panelExpanded says is in front, so callers must toggle panelExpanded after this call, never
	 * before. The listener gets the pre-toggle value, and fillAfter keeps the final angle once the
	 * animation ends.
	 */
	void rotatePanels(float finalAngle, boolean bFlipBack) {
		final float centerX = buttonCluster.getWidth() / 2.0f;
		final float centerY = buttonCluster.getHeight() / 2.0f;
		final FlipAnimation rotation = new FlipAnimation(0, finalAngle,
				centerX, centerY, true, container);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new FlipAnimationListener(this,
				panelExpanded, buttonCluster, dtmfCluster, bFlipBack));

		if (panelExpanded) {
			buttonCluster.startAnimation(rotation);
		} else {
			dtmfCluster.startAnimation(rotation);
		}
	}

	/**
	 * Reads the image cached in the app's private files. Any failure, such as the file being
	 * absent, shows the newsplash resource instead. The background is cleared first so it does not
	 * show behind the decoded image.
	 */
	private void loadCachedPhoto(ImageView photo) {
		try {
			FileInputStream fis = openFileInput("largebitmap.png");
			photo.setBackgroundDrawable(null);
			photo.setImageBitmap(BitmapFactory.decodeStream(fis));
			fis.close();
		} catch (Exception e) {
			photo.setBackgroundResource(R.drawable.newsplash);
		}
	}

	/**
	 * Flips only the button cluster by 90 degrees. It passes that cluster as both panels and
	 * passes false for the flip-back argument; swapCall uses it while the buttons are in front.
	 */
	final void rotateButtonCluster() {
		float finalyFlipAngle = 90;
		final float centerX = buttonCluster.getWidth() / 2.0f;
		final float centerY = buttonCluster.getHeight() / 2.0f;
		final FlipAnimation rotation = new FlipAnimation(0,
				finalyFlipAngle, centerX, centerY, true, container);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new FlipAnimationListener(this,
				panelExpanded, buttonCluster, buttonCluster, false));
		boolean viewToBeAnimated = panelExpanded;
		buttonCluster.startAnimation(rotation);
	}

	/**
	 * Flips the panels with flip-back set, then slides the top panel up and the bottom panel down.
	 * Only the bottom slide carries FinishAnimationListener. The cluster views are fetched again
	 * before rotatePanels reads them. For example, when panelExpanded is true the angle is 90 and
	 * panelExpanded becomes false; otherwise the angle is -90.
	 */
	public final void togglePanels() { // Hide and shrink
		final LinearLayout linearLayout = (LinearLayout) this
				.findViewById(R.id.toppanel);
		buttonCluster = (LinearLayout) this.findViewById(R.id.btnCluster);
		dtmfCluster = (LinearLayout) this.findViewById(R.id.dtmfCluster);
		if (panelExpanded) {
			rotatePanels(90, true);
			panelExpanded = panelExpanded ? false : true;
		} else {
			rotatePanels(-90, true);
			panelExpanded = panelExpanded ? false : true;
		}
		Animation animate = AnimationUtils.loadAnimation(this,
				R.anim.slideouttop);
		animate.setInterpolator(new AccelerateDecelerateInterpolator());
		animate.setFillAfter(true);
		linearLayout.setAnimation(animate);
		linearLayout.setVisibility(View.INVISIBLE);
		final FrameLayout frameLayout = (FrameLayout) this
				.findViewById(R.id.bottom_panel);
		Animation animate2 = AnimationUtils.loadAnimation(this,
				R.anim.slideoutbottom);
		animate2.setFillAfter(true);
		animate2.setAnimationListener(new FinishAnimationListener(this));
		frameLayout.setAnimation(animate2);
		frameLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * The contact photo is tried only when the contactImage preference is on and the API level is
	 * 14 or higher. Otherwise, or when no photo comes back, the cached image is used.
	 */
	public final void updatePhoto(int contactID) {
		UserPrefsSettings prefs = SharedSettings.getInstance().getUserPrefs();
		ImageView photo = (ImageView) this.findViewById(R.id.photo);
		if (prefs.contactImage && Build.VERSION.SDK_INT >= 14) {
			Bitmap bm = loadContactPhoto(this.getContentResolver(), contactID);
			BitmapDrawable bmPhoto = new BitmapDrawable(this.getResources(), bm);
			// The drawable is built before this null check but used only when a bitmap exists.
			// Clearing the image bitmap lets the background photo show through.
			if (bm != null) {
				photo.setImageBitmap(null);
				photo.setBackgroundDrawable(bmPhoto);
			} else {
				this.loadCachedPhoto(photo);
			}
		} else {
			this.loadCachedPhoto(photo);
		}
	}

	/**
	 * Posts the update to the UI thread, then returns once waitLock is notified or 1000 ms pass,
	 * whichever comes first. An interrupt also ends the wait early, with no error raised.
	 */
	public final void notifyCallChanged(int callIndex, CallDisplayInfo ci,
			boolean bHidePanels) {
		CallScreen.callId = callIndex;
		runOnUiThread(new CallUpdateRunnable(this, callIndex, ci, bHidePanels));
		synchronized (this.waitLock) {
			try {
				this.waitLock.wait(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The cursor comes from managedQuery, so it is tied to this activity's lifecycle. The
	 * moveToFirst result is not checked, so the URI must match at least one row.
	 */
	public String getMediaPath(Uri uri) {
		@SuppressWarnings("deprecation")
		Cursor cursor = this.managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	/**
	 * The keypad starts hidden (GONE) behind the button cluster. All twelve keys share one touch
	 * listener, which tells them apart by view.
	 */
	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		this.powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		this.sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		this.proximitySensor = this.sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		final Intent intent = this.getIntent();
		this.setContentView(R.layout.incall);
		this.callTimeView = (TextView) this.findViewById(R.id.incalltime);
		this.calledPartyView = (TextView) findViewById(R.id.calledparty);
		this.buttonCluster = (LinearLayout) this.findViewById(R.id.btnCluster);
		this.dtmfCluster = (LinearLayout) this.findViewById(R.id.dtmfCluster);
		this.container = (FrameLayout) this.findViewById(R.id.container);
		this.dtmfCluster.setVisibility(View.GONE);
		this.swapCluster = this.findViewById(R.id.swap_cluster);
		this.outgoingCluster = this.findViewById(R.id.outgoing_cluster);
		this.hideMenuCluster = this.findViewById(R.id.hide_menucluster);
		this.mergeButton = this.findViewById(R.id.mergeButton1);
		this.splitButton = this.findViewById(R.id.splitButton1);
		this.addButton = this.findViewById(R.id.addButton1);
		final View key1 = this.findViewById(R.id.dtmf1);
		final View key2 = this.findViewById(R.id.dtmf2);
		final View key3 = this.findViewById(R.id.dtmf3);
		final View key4 = this.findViewById(R.id.dtmf4);
		final View key5 = this.findViewById(R.id.dtmf5);
		final View key6 = this.findViewById(R.id.dtmf6);
		final View key7 = this.findViewById(R.id.dtmf7);
		final View key8 = this.findViewById(R.id.dtmf8);
		final View key9 = this.findViewById(R.id.dtmf9);
		final View keyStar = this.findViewById(R.id.dtmfstar);
		final View key0 = this.findViewById(R.id.dtmfzero);
		final View keyHash = this.findViewById(R.id.dtmfhash);
		key1.setOnTouchListener(this.dtmfTouchListener);
		key2.setOnTouchListener(this.dtmfTouchListener);
		key3.setOnTouchListener(this.dtmfTouchListener);
		key4.setOnTouchListener(this.dtmfTouchListener);
		key5.setOnTouchListener(this.dtmfTouchListener);
		key6.setOnTouchListener(this.dtmfTouchListener);
		key7.setOnTouchListener(this.dtmfTouchListener);
		key8.setOnTouchListener(this.dtmfTouchListener);
		key9.setOnTouchListener(this.dtmfTouchListener);
		keyStar.setOnTouchListener(this.dtmfTouchListener);
		key0.setOnTouchListener(this.dtmfTouchListener);
		keyHash.setOnTouchListener(this.dtmfTouchListener);

	}

	@Override
	protected void onDestroy() {
		// Releases the proximity wake lock only while it is held, then drops the reference.
		super.onDestroy();
		if ((this.proximityWakeLock != null)
				&& this.proximityWakeLock.isHeld()) {
			this.proximityWakeLock.release();
			this.proximityWakeLock = null;
		}
	}

	/**
	 * Handles clicks on the in-call buttons.
	 */

	public void onIncallClick(View v) {

		// The active call id is read at tap time, and every branch below acts on it. onIncallClick
		// dereferences engine without a null check, so engine must be set before any button is
		// tapped.
		int id = engine.getCallControl().getActiveCallId();
		int viewId = v.getId();

		if (viewId == R.id.endButton || viewId == R.id.rejectButton1
				|| viewId == R.id.rejectButton2) {

			// With merged calls, the other leg is ended first and then the active one. This is two
			// separate end commands.
			if (!engine.getCallControl().isMerged()) {

				Events.EndCallEvent endEvent = new Events.EndCallEvent(id); 

				engine.sendCommand(endEvent);
			} else {

				int altId = engine.getCallControl().findOtherCallId(id);
				Events.EndCallEvent endEvent = new Events.EndCallEvent(
						altId);
				engine.sendCommand(endEvent);
				Events.EndCallEvent states = new Events.EndCallEvent(id); 
				engine.sendCommand(states);
			}
		} else if (viewId == R.id.transfer1) {

			// Transfer, merge, split and add run only when the whitelabel_basic string resource
			// reads "No".
			if (getString(R.string.whitelabel_basic).equals("No")) {
				SharedSettings settings = SharedSettings.getInstance();
				CallDisplayInfo currentInfo = engine.getCallControl()
						.getCallInfos().get(id);
				if (currentInfo != null && currentInfo.connected) {
					if (!settings.transferPending) {

						// With more than one call and the other call connected, AttendedTransfer
						// is started, with the ids passed through its static fields. The target is
						// the other call's dialed text, or its number when no dialed text is set.
						// With one call, transferPending is set and the screen closes so another
						// number can be dialed.
						if (engine.getCallControl().getCallInfos().size() > 1) {
							int targetId = engine.getCallControl().findOtherCallId(id);
							CallDisplayInfo altInfo = engine
									.getCallControl().getCallInfos().get(targetId);
							if (altInfo.connected) {
								final Intent didIntent = new Intent(this,
										AttendedTransfer.class);
								AttendedTransfer.currentCallId = id;
								AttendedTransfer.otherCallId = targetId;
								if (altInfo.dialedText != null)
									AttendedTransfer.transferTarget = altInfo.dialedText;
								else
									AttendedTransfer.transferTarget = altInfo.numberText;
								didIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								this.startActivity(didIntent);
							}
						} else {
							settings.transferPending = true;

							this.finish();
						}
					}
				}
				if (currentInfo == null)
					return;
				// Runs for any non-null current call, whether or not a transfer started. An
				// outgoing call is marked SECOND_OUTGOING; any other type becomes SECOND_INCOMING.
				if (currentInfo.callType == CallType.OUTGOING
						|| currentInfo.callType == CallType.SECOND_OUTGOING)
					currentInfo.callType = CallType.SECOND_OUTGOING;
				else
					currentInfo.callType = CallType.SECOND_INCOMING;

			}
		} else if (viewId == R.id.hold1) {

			ImageButton holdBtn = (ImageButton) this.findViewById(R.id.hold1);
			// The engine's hold state picks the command. The button's selected state is set to
			// match the command just sent.
			if (!engine.getCallControl().HoldState()) {
				Events.HoldEvent hEvent = new Events.HoldEvent(id); 
				engine.sendCommand(hEvent);
				holdBtn.setSelected(true);
			} else {
				Events.UnHoldEvent unhEvent = new Events.UnHoldEvent(id);
				engine.sendCommand(unhEvent);
				holdBtn.setSelected(false);
			}

		} else if (viewId == R.id.mergeButton1) {

			if (getString(R.string.whitelabel_basic).equals("No")) {
				// After sending the merge command, the merge button and swap cluster are swapped
				// for the split button and outgoing cluster, and the merged flag is set locally.
				// Split below reverses each of these steps.
				Events.MergeCallEvent merge = new Events.MergeCallEvent(id);
				engine.sendCommand(merge);

				mergeButton.setVisibility(View.GONE);
				splitButton.setVisibility(View.VISIBLE);
				swapCluster.setVisibility(View.GONE);
				outgoingCluster.setVisibility(View.VISIBLE);
				engine.getCallControl().setMerged(true);
			}

		} else if (viewId == R.id.splitButton1) {

			if (getString(R.string.whitelabel_basic).equals("No")) {
				Events.SplitCallEvent split = new Events.SplitCallEvent(id);
				engine.sendCommand(split);
				mergeButton.setVisibility(View.VISIBLE);
				splitButton.setVisibility(View.GONE);
				swapCluster.setVisibility(View.VISIBLE);
				outgoingCluster.setVisibility(View.GONE);
				engine.getCallControl().setMerged(false);
			}

		} else if (viewId == R.id.addButton1) {
			if (getString(R.string.whitelabel_basic).equals("No")) {
				CallDisplayInfo currentInfo = engine.getCallControl()
						.getCallInfos().get(id);

				if (currentInfo == null)
					return;
				// A connected call closes this screen, but the call type below is still updated
				// before the method returns.
				if (currentInfo.connected) {
					this.finish();
				}
				if (currentInfo.callType == CallType.OUTGOING
						|| currentInfo.callType == CallType.SECOND_OUTGOING)
					currentInfo.callType = CallType.SECOND_OUTGOING;
				else
					currentInfo.callType = CallType.SECOND_INCOMING;

			}

		} else if (viewId == R.id.answerBtn) {
			if (!answering) {
				answering = true;
				// The posted runnable follows the 8000 ms guard on answering; the accept command
				// goes out only on the first tap inside that window.
				this.handler.postDelayed(new ResetAnsweringRunnable(this), 8000);
				Events.AcceptCallEvent ca = new Events.AcceptCallEvent(id);
				engine.sendCommand(ca);
			}

		} else if (viewId == R.id.rejectButton) {
			if (!rejecting) {
				rejecting = true;
				this.handler.postDelayed(new ResetRejectingRunnable(this), 8000);
				Events.DeclineCallEvent de = new Events.DeclineCallEvent(id);
				engine.sendCommand(de);
			}

		} else if (viewId == R.id.speakerButton) {
			ImageButton speaker_button = (ImageButton) this
					.findViewById(R.id.speakerButton);
			// Speaker state is tracked locally in speakerOn, not read back from the engine. Each
			// tap flips it and the button's selected state.
			if (!speakerOn) {
				speaker_button.setSelected(true);
				this.speakerOn = true;
				this.engine.setSpeakerphone(true);
			} else {
				speaker_button.setSelected(false);
				this.speakerOn = false;
				this.engine.setSpeakerphone(false);
			}

		} else if (viewId == R.id.muteButton) {

			ImageButton mute_button = (ImageButton) this
					.findViewById(R.id.muteButton);
			// Mute is tracked locally in the same way, sending MuteEvent or UnMuteEvent for the
			// active call.
			if (!muted) {
				mute_button.setSelected(true);
				this.muted = true;
				Events.MuteEvent me = new Events.MuteEvent(id); 
				this.engine.sendCommand(me);
			} else {
				mute_button.setSelected(false);
				this.muted = false;
				Events.UnMuteEvent um = new Events.UnMuteEvent(id);
				this.engine.sendCommand(um);
			}

		} else if (viewId == R.id.dialpadButton) {

			// The clusters are fetched again before flipping. Flip-back is false here, unlike in
			// togglePanels. Showing the keypad also shows the hide control, hides the call
			// clusters and clears the digit buffer shown in calledPartyView.
			this.buttonCluster = (LinearLayout) this
					.findViewById(R.id.btnCluster);
			this.dtmfCluster = (LinearLayout) this
					.findViewById(R.id.dtmfCluster);
			if (this.panelExpanded) {
				rotatePanels(90, false);

				panelExpanded = panelExpanded ? false : true;
			} else {
				rotatePanels(-90, false);
				panelExpanded = panelExpanded ? false : true;
			}
			this.hideMenuCluster.setVisibility(View.VISIBLE);
			this.outgoingCluster.setVisibility(View.GONE);
			this.swapCluster.setVisibility(View.GONE);
			this.dtmfDigits.setLength(0);
			this.calledPartyView.setText(this.dtmfDigits);

		} else if (viewId == R.id.hideKeypad) {

			this.buttonCluster = (LinearLayout) this
					.findViewById(R.id.btnCluster);
			this.dtmfCluster = (LinearLayout) this
					.findViewById(R.id.dtmfCluster);
			if (this.panelExpanded) {
				rotatePanels(90, false);
				panelExpanded = panelExpanded ? false : true;
			} else {
				rotatePanels(-90, false);
				panelExpanded = panelExpanded ? false : true;
			}
			this.hideMenuCluster.setVisibility(View.GONE);
	
			// With two or more calls, the merged flag picks between the outgoing cluster and the
			// swap cluster. With one call, the outgoing cluster alone is shown again.
			if (engine.getCallControl().getCallInfos().size() > 1) {
 
				if (!engine.getCallControl().isMerged()) {
					this.outgoingCluster.setVisibility(View.GONE);
					this.swapCluster.setVisibility(View.VISIBLE);
				} else {
					this.outgoingCluster.setVisibility(View.VISIBLE);
					this.swapCluster.setVisibility(View.GONE);
				}
			} else {
				this.outgoingCluster.setVisibility(View.VISIBLE);
			}
			this.dtmfDigits.setLength(0);
			// When the active call is known, the header shows its dialed text again in place of
			// the digits typed on the keypad.
			CallDisplayInfo ci = engine.getCallControl().getCallInfos().get(id);
			if (ci != null) {
				this.calledPartyView.setText(ci.dialedText);
			}

		} else if (viewId == R.id.swapCall) {

			int altId = engine.getCallControl().findOtherCallId(id);
			// findOtherCallId returns -1 when no other call exists; in that case this tap ends the
			// active call.
			if (altId == -1) {
				Events.EndCallEvent end = new Events.EndCallEvent(id);

				engine.sendCommand(end);
			} else {
				CallDisplayInfo swapFind = engine.getCallControl().getCallInfos()
						.get(altId);
				// Holds the active call, resumes the other, and flips the button cluster only
				// while it is in front. It then records the other call as active and shows its
				// photo.
				Events.HoldEvent hEvent = new Events.HoldEvent(id);
				engine.sendCommand(hEvent);
				Events.UnHoldEvent unhEvent = new Events.UnHoldEvent(altId);
				engine.sendCommand(unhEvent);
				if (panelExpanded) {
					rotateButtonCluster();
				}

				engine.getCallControl().setActiveCallId(altId);
				if (swapFind != null) {
					updatePhoto(swapFind.contactId);
				}
			}
		}

	}

	/**
	 * Handles the onPause Activity lifecycle event by unregistering the
	 * proximity sensor listener. Also plays the exit transition, if enabled.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The sensor is unregistered only while registered, so pause and resume stay paired.
		if ((this.proximitySensor != null) && this.sensorRegistered) {
			this.sensorRegistered = false;
			this.sensorManager.unregisterListener(this);
		}
		// The exit transition depends on the last proximity reading: when the phone was near, the
		// delayed fades are skipped.
		if (this.animationEnabled) {
			this.overridePendingTransition(R.anim.fadeoutdelayed,
					R.anim.fadeindelayed);
		}
	}

	/**
	 * Handles the onResume Activity lifecyle event by registering the
	 * proximity sensor listener and setting the window flags. Also plays the
	 * entry animations, if necessary.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registers the sensor only when the device has one and it is not already registered.
		if (this.proximitySensor != null && !this.sensorRegistered) {
			this.sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			this.sensorRegistered = true;
		}
		final Window window = this.getWindow();
		// These flags let the window show over the lock screen, turn the screen on and keep it on
		// during the call.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// The entry slides run only when neither the static skip flag nor a near proximity reading
		// blocks them.
		if (!skipEntryAnimation) {
			if (this.animationEnabled) {

				final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.toppanel);
				this.overridePendingTransition(R.anim.fadeout, R.anim.fadein);
				Animation animate = AnimationUtils.loadAnimation(this,
						R.anim.slidefromtop);
				animate.setInterpolator(new AccelerateDecelerateInterpolator());
				animate.setFillAfter(true);
				linearLayout.setAnimation(animate);
				linearLayout.setVisibility(View.VISIBLE);

				final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.bottom_panel);
				Animation animate2 = AnimationUtils.loadAnimation(this,
						R.anim.slidefrombottom);
				animate2.setInterpolator(new AccelerateDecelerateInterpolator());
				animate2.setFillAfter(true);
				frameLayout.setAnimation(animate2);
				frameLayout.setVisibility(View.VISIBLE);

			}
		}
		skipEntryAnimation = false;
	}

	@Override
	public void onSensorChanged(final SensorEvent sensorEvent) {
		// A reading counts as near when 0 <= distance < 5 and it is also below the sensor's
		// maximum range. For example, a sensor with a 5.0 range reporting 5.0 is far, because 5.0
		// is not below 5. A sensor with a 1.0 range reporting 1.0 is also far, since 1.0 is not
		// below its range. Near readings turn animations off; far readings turn them back on.
		if (this.sensorRegistered && !this.firstSensorEvent) {
			final float distance = sensorEvent.values[0];
			final boolean b = (distance >= 0.0 && distance < PROXIMITY_THRESHOLD && distance < sensorEvent.sensor
					.getMaximumRange());
			if (b) {
				this.animationEnabled = false;
			} else {
				this.animationEnabled = true;
			}
		}
		// The first event after creation is consumed here without changing animationEnabled.
		if (this.firstSensorEvent) {
			this.firstSensorEvent = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		final Intent intent = new Intent(this, BackgroundEngine.class);
		// The binding uses the application context, and onStop unbinds through the same context.
		this.getApplicationContext().bindService(intent, this.serviceConnection,
				Context.BIND_AUTO_CREATE);
		final IntentFilter inCallIntent = new IntentFilter();
		// These actions are the same strings as INCALL_INTENT and DISMISS_INCALL_INTENT.
		inCallIntent.addAction("co.jalrizo.corelib.action.INCALL_STATE");
		this.registerReceiver(this.inCallReceiver, inCallIntent);
		final IntentFilter dismissIntent = new IntentFilter();
		dismissIntent.addAction("co.jalrizo.corelib.action.DISMISS_INCALL");
		this.registerReceiver(this.dismissReceiver, dismissIntent);
		// A new tone generator is made on each start at volume 50 on the system stream, and onStop
		// releases it.
		this.toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 50);
		// The keyguard lock is created once per instance and reused on each start.
		if (this.keyguardManager == null) {
			this.keyguardManager = (KeyguardManager) this
					.getSystemService(Context.KEYGUARD_SERVICE);
			this.keyguardLock = this.keyguardManager
					.newKeyguardLock("CallKeyguard");
		}
		this.keyguardDisabled = true;
		this.keyguardLock.disableKeyguard();
		if ((Build.VERSION.SDK_INT >= 12) && (this.powerManager != null)) {
			try {
				// Reflection reads the supported wake lock flags and the proximity screen-off
				// flag. The wake lock is created only when that flag is among the supported ones.
				// Any reflection failure is caught below and leaves no proximity lock.
				if (this.proximityWakeLock == null) {
					final Integer wakeFlags = (Integer) this.powerManager
							.getClass()
							.getDeclaredMethod(
									"getSupportedWakeLockFlags",
									new Class[]{}).invoke(this.powerManager);
					final int proxFlag = (Integer) PowerManager.class
							.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK")
							.get(null);
					if ((wakeFlags & proxFlag) != 0) {
						this.proximityWakeLock = this.powerManager
								.newWakeLock(proxFlag, "CallProximity");
						this.proximityWakeLock.setReferenceCounted(false);
					}
				}
				// Acquired only when not already held, because the lock is not reference counted.
				if (this.proximityWakeLock != null) {
					if (!this.proximityWakeLock.isHeld()) {
						this.proximityWakeLock.acquire();
					}
				}

			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// All cleanup runs in order inside one try, so an exception at any step skips every step
		// after it.
		try {
			toneGenerator.release();
			toneGenerator = null;
			if (serviceBound) {
				this.getApplicationContext().unbindService(
						this.serviceConnection);
				this.serviceBound = false;
			}
			if (keyguardDisabled) {
				this.keyguardLock.reenableKeyguard();
			}
			if (this.inCallReceiver != null) {
				this.unregisterReceiver(this.inCallReceiver);
			}
			if (this.dismissReceiver != null) {
				this.unregisterReceiver(this.dismissReceiver);
			}
			// The wake lock is released but kept for reuse by the next onStart; onDestroy drops
			// the reference.
			if ((this.proximityWakeLock != null)
					&& this.proximityWakeLock.isHeld()) {
				this.proximityWakeLock.release();
			}
			this.incomingCall = false;
		} catch (Exception ex) {
		}
	}
}
