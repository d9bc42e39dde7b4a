/*
 * Builds transfer rows from two parallel string lists, left for each row's number text and right
 * for its type text at the same index. left backs the adapter and sets the row count, so right
 * must be at least as long.
 */
package co.jalrizo.corelib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the attended transfer list: the party on the left, what tapping does on the right.
 */
final class TransferListAdapter extends ArrayAdapter {
	final AttendedTransfer activity;
	private ArrayList<String> left;
	private ArrayList<String> right;

	TransferListAdapter(AttendedTransfer activity, ArrayList<String> left, ArrayList<String> right) {
		super(activity, R.layout.transfer_row, left);
		this.activity = activity;
		this.left = left;
		this.right = right;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView.
		View row = activity.getLayoutInflater().inflate(R.layout.transfer_row, parent, false);
		((TextView) row.findViewById(R.id.transfer_number)).setText(left.get(position));
		((TextView) row.findViewById(R.id.transfer_type)).setText(right.get(position));
		return row;
	}
}
