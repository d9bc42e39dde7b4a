package co.jalrizo.corelib;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A SIP account: its credentials, server, network and codec settings and dial rules.
 * Stored with the accounts in the settings database and handed to the native stack.
 */
public class Profile implements Serializable {

	static final long serialVersionUID = 4125338216391467261L;

	public int ProfileId;
	public String AccountName = "";
	public String Username = "";
	public String Password = "";
	public String Displayname = "";
	public String Domain = "";
	public String Proxy = "";
	public String Authuser = "";
	public String VoicemailNo = "";
	public String DTMFMode = "";
	public String Transport = "";
	public ArrayList<String> WifiCodecs = new ArrayList<String>();
	public ArrayList<String> Codecs3G = new ArrayList<String>();
	public boolean IncomingCalls = true;
	public int RegExpiry = 600;
	public boolean EnableUdpKeepalives = true;
	public int UdpInterval = 15;
	public boolean GlobalIP = true;
	public boolean GlobalIP3g = false;
	public boolean StunEnabled = false;
	public boolean Stun3GEnabled = false;
	public String StunServer = "";
	public ArrayList<DialRule> Rules = new ArrayList<DialRule>();
	public boolean active;

	/**
	 * A new account, with an id no stored account has.
	 */
	public Profile() {
		for (Profile p : SharedSettings.getInstance().getProfiles()) {
			if (p.ProfileId >= ProfileId) {
				ProfileId = p.ProfileId + 1;
			}
		}
		WifiCodecs.add("g711u");
		WifiCodecs.add("g711a");
		Codecs3G.add("g711u");
		Codecs3G.add("g711a");
	}
}
