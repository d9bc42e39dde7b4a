/*
 * Fills the favourites slot being edited with the number tapped in the picker. It copies the row's
 * number and type into favorites.pendingInfo and updates the labels beside the slot's photo. It
 * then stores the info in the shared favourites under selectedSlot and closes the static number
 * dialog. pendingInfo and selectedSlot must be set before a row can be tapped.
 */
package co.jalrizo.corelib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Puts the number picked in the favourites number picker into the slot.
 */
final class NumberClickListener implements AdapterView.OnItemClickListener {
	final Favorites favorites;

	NumberClickListener(Favorites favorites) {
		this.favorites = favorites;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageInfo info = favorites.pendingInfo;
		info.number = ((TextView) view.findViewById(R.id.phone_sip_number)).getText().toString();
		info.numberType = ((TextView) view.findViewById(R.id.phone_type)).getText().toString();

		View slot = favorites.getView().findViewById(Favorites.getPhotoViewId(favorites.selectedSlot.intValue()));
		ViewGroup ll = (ViewGroup) slot.getParent();
		int cc = ll.getChildCount();
		// Only TextView children change: the one at index 1 gets the number type and the one at
		// index 2 the display name.
		for (int i = 0; i < cc; i++) {
			View v = ll.getChildAt(i);
			if (v instanceof TextView) {
				if (i == 1)
					((TextView) v).setText(info.numberType);
				else if (i == 2)
					((TextView) v).setText(info.displayName);
			}
		}

		// Putting under an existing slot key replaces that slot's earlier entry.
		SharedSettings.getInstance().getFavorites().put(favorites.selectedSlot, info);
		Favorites.numberDialog.dismiss();
	}
}
