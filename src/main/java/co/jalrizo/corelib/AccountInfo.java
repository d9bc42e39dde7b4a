package co.jalrizo.corelib;

public class AccountInfo {
	RegistrationState account;
	ErrorCode regerror;
	NotifyInfo voicemail_info;
}
