package co.jalrizo.corelib;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;

/**
 * Places a call from any screen: applies the active account's dial rules,
 * enters the call in the call table and opens the call screen, which starts it.
 * While a transfer is pending the number is the target for the current call.
 */
public final class MakeCall {

	public static void placeCall(String contactName, String numberType, int contactId, String number,
			Activity activity, BackgroundEngine engine) {
		SharedSettings settings = SharedSettings.getInstance();
		// An active profile must exist; its rules and id are read without a null check.
		Profile profile = settings.getActiveProfile();
		CallControl cc = engine.getCallControl();

		// Only the first rule whose dialNumber prefixes the number applies. For dialNumber "9",
		// sipDomain "9" and trunkName "0", "9123" becomes "0123".
		for (DialRule rule : profile.Rules) {
			if (number.startsWith(rule.dialNumber)) {
				if (number.startsWith(rule.sipDomain)) {
					number = number.substring(rule.sipDomain.length());
				}
				number = rule.trunkName + number;
				break;
			}
		}

		Intent intent = new Intent(activity, CallScreen.class);
		intent.putExtra("number", number);
		// During a transfer no call entry is made, and the intent carries no callId. The active
		// call is marked REFERRING instead.
		if (settings.transferPending) {
			cc.getCallInfos().get(cc.getActiveCallId()).callState = CallState.REFERRING;
		} else {
			CallDisplayInfo info = new CallDisplayInfo();
			info.dialedText = contactName != null ? contactName : number;
			info.numberText = number;
			info.typeLabel = numberType;
			info.contactId = contactId;
			info.profileId = profile.ProfileId;
			info.callType = CallType.OUTGOING;
			info.callState = CallState.CALLING;
			info.stateText = activity.getString(R.string.calling);
			info.statusCode = -1;
			info.startDate = new Date();
			int callId = cc.newCallId();
			cc.getCallInfos().put(callId, info);
			cc.setActiveCallId(callId);
			intent.putExtra("callId", callId);
		}
		activity.startActivity(intent);
	}
}
