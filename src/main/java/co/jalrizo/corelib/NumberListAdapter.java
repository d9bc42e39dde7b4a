/*
 * Builds each picker row from two parallel lists, a number and its type label at the same index.
 * The numbers list backs the ArrayAdapter and so sets the row count; types must be at least as
 * long, or getView throws.
 */
package co.jalrizo.corelib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the favourites number picker: one per number of the contact.
 */
final class NumberListAdapter extends ArrayAdapter {
	final Favorites favorites;
	private ArrayList numbers;
	private ArrayList types;

	NumberListAdapter(Favorites favorites, ArrayList numbers, ArrayList types) {
		super(favorites.getSherlockActivity(), R.layout.diallist_row, numbers);
		this.favorites = favorites;
		this.numbers = numbers;
		this.types = types;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View row = favorites.getSherlockActivity().getLayoutInflater().inflate(R.layout.diallist_row, parent, false);
		((TextView) row.findViewById(R.id.phone_type)).setText((String) types.get(position));
		((TextView) row.findViewById(R.id.phone_sip_number)).setText((String) numbers.get(position));
		return row;
	}
}
