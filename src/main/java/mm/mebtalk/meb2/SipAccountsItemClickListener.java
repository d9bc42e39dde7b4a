/*
 * Makes the tapped entry the single active SIP profile: it is marked active and the others
 * inactive, the engine's call control switches its outgoing profile to it, a broadcast announces
 * the change, and the list redraws.
 */
package mm.mebtalk.meb2;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import co.jalrizo.corelib.Profile;
import co.jalrizo.corelib.SessionTalkApp;
import co.jalrizo.corelib.SharedSettings;

import java.util.ArrayList;

final class SipAccountsItemClickListener implements AdapterView.OnItemClickListener {
  final SipAccountsList list;

  SipAccountsItemClickListener(SipAccountsList list) {
    super();
    this.list = list;
  }

  public final void onItemClick(AdapterView adapter, View view, int which,
                                long index) {
    SharedSettings settings = SharedSettings.getInstance();
    // The list position indexes getProfiles directly, so the adapter must show profiles in that
    // same order.
    Profile profile = settings.getProfiles().get(which);
    profile.active = true;
    int selectedProfile = profile.ProfileId;

    ArrayList<Profile> profiles = settings.getProfiles();
    // Matching is by ProfileId, so another profile with the selected id would keep its current
    // flag.
    for (Profile p : profiles) {
      if (p.ProfileId != selectedProfile) {
        p.active = false;
      }
    }
    Profile pro_sele = settings.getProfiles().get(which);
    pro_sele.active = true;

    view.findViewById(R.id.sip_select_name);

    // Other components learn the new outgoing profile from this broadcast, which carries its id in
    // the profile extra.
    Intent intent = new Intent("co.jalrizo.corelib.action.DIAL_ACC_CHANGED");
    intent.putExtra("profile", pro_sele.ProfileId);
    list.engine.getCallControl().setOutgoingProfile(pro_sele.ProfileId);
    SessionTalkApp.getAppContext().getApplicationContext().sendBroadcast(intent);
    // Redrawing lets each row show the changed active flags.
    SipAccountsList.accountList.invalidateViews();
  }
}
