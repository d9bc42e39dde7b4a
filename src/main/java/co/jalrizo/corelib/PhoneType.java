/*
 * Turns a contacts phone type code into its label text in the context's locale.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Labels for the contacts' phone number types.
 */
public final class PhoneType {

	/**
	 * Ten types have their own label; any other code, such as TYPE_OTHER, TYPE_CUSTOM or an
	 * unknown value, gets type_other. For example TYPE_MOBILE yields the type_mobile text, while a
	 * custom type yields the generic other text, not its custom label.
	 */
	public static String getTypeLabel(int type, Context context) {
		int label;
		switch (type) {
		case Phone.TYPE_HOME:
			label = R.string.type_home;
			break;
		case Phone.TYPE_MOBILE:
			label = R.string.type_mobile;
			break;
		case Phone.TYPE_WORK:
			label = R.string.type_work;
			break;
		case Phone.TYPE_FAX_WORK:
			label = R.string.type_work_fax;
			break;
		case Phone.TYPE_FAX_HOME:
			label = R.string.type_home_fax;
			break;
		case Phone.TYPE_PAGER:
			label = R.string.type_pager;
			break;
		case Phone.TYPE_CAR:
			label = R.string.type_car;
			break;
		case Phone.TYPE_COMPANY_MAIN:
			label = R.string.type_company;
			break;
		case Phone.TYPE_RADIO:
			label = R.string.type_radio;
			break;
		case Phone.TYPE_ASSISTANT:
			label = R.string.type_assistant;
			break;
		default:
			label = R.string.type_other;
		}
		return context.getString(label);
	}
}
