package co.jalrizo.corelib;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cursor adapter listing the device contacts with an alphabetical header row
 * in front of each section.
 */
final class ContactsActivity$ContactListItemAdapter extends ResourceCursorAdapter implements SectionIndexer {

	private static final int TYPE_COUNT = 2;
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_NORMAL = 0;

	/**Start position of each section in the list, header rows included.*/
	private Map sectionStarts;
	/**Number of headers in front of each section.*/
	private Map sectionOffsets;
	/**Sections that contain at least one contact.*/
	private int[] sectionIndices;

	/**Constructor.*/
	public ContactsActivity$ContactListItemAdapter(ContactsActivity activity, Context context, int layout) {
		super(context, layout, null, 0);
		this.activity = activity;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final void bindView(View itemView, Context context, Cursor cursor) {

		final ContactViewHolder holder = (ContactViewHolder) itemView.getTag();

		final TextView text = holder.numberText;

		final TextView nameView = text;
		nameView.setTextColor(Color.BLACK);


		nameView.setTextAppearance(context, R.style.boldText);


		cursor.copyStringToBuffer(ContactsActivity.SUMMARY_NAME_COLUMN_INDEX, holder.buffer);
		int size = holder.buffer.sizeCopied;
		nameView.setText(holder.buffer.data, 0, size);

		cursor.getLong(ContactsActivity.SUMMARY_ID_COLUMN_INDEX);
		cursor.getString(ContactsActivity.SUMMARY_LOOKUP_KEY);
	}

	@Override
	public final int getCount() {

		return super.getCount() == 0 ? 0 : super.getCount() + sectionIndices.length;
	}

	@Override
	public final Object getItem(int position) {
		return getItemViewType(position) == TYPE_NORMAL ? super.getItem(position
				- ((Integer) sectionOffsets.get(Integer.valueOf(getSectionForPosition(position)))).intValue()
				- 1) : null;
	}


	@Override
	public final int getItemViewType(int position) {
		return position == getPositionForSection(getSectionForPosition(position)) ? TYPE_HEADER
				: TYPE_NORMAL;
	}

	/**
	 * Returns the position of the header element, given the given section
	 */
	@Override
	public final int getPositionForSection(int section) {
		int result = 0;
		if (sectionOffsets.containsKey(Integer.valueOf(section))) {
			result = activity.indexer.getPositionForSection(section) + ((Integer) sectionOffsets.get(Integer.valueOf(section))).intValue();
		} else {
			int i = 0;
			final int len = sectionIndices.length;
			for (; i < len && section > sectionIndices[i]; ++i);

			// Section does not exist, move to the right until the next existing section is
			// found
			result = i == len ? getCount() : activity.indexer.getPositionForSection(sectionIndices[i])
					+ ((Integer) sectionOffsets.get(Integer.valueOf(sectionIndices[i]))).intValue();
		}

		return result;
	}

	@Override
	public final int getSectionForPosition(int position) {
		int result = 0;
		int i = 0;
		for (final int len = sectionIndices.length; i < len
		&& position >= ((Integer) sectionStarts.get(Integer.valueOf(sectionIndices[i]))).intValue(); ++i);

		result = sectionIndices[i - 1];

		return result;
	}

	@Override
	public final Object[] getSections() {
		return activity.indexer.getSections();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		if (getItemViewType(position) == TYPE_HEADER) {
			if (convertView == null) {
				result = activity.getSherlockActivity().getLayoutInflater().inflate(R.layout.header, parent, false);
			} else {
				result = convertView;
			}
			final TextView sectionHeader = (TextView) result.findViewById(R.id.header);
			sectionHeader.setText((String) getSections()[getSectionForPosition(position)]);
		} else {
			result = super.getView(position
					- ((Integer) sectionOffsets.get(Integer.valueOf(getSectionForPosition(position)))).intValue()
					- 1, convertView, parent);
		}
		return result;
	}

	@Override
	public final int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public final boolean isEnabled(int arg0) {
		return getItemViewType(arg0) != TYPE_HEADER;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View v = super.newView(context, cursor, parent);
		final ContactViewHolder holder = new ContactViewHolder();
		holder.numberText = (TextView) v.findViewById(R.id.name);	

		v.setTag(holder);
		return v;
	}

	@Override
	public final Cursor swapCursor(Cursor newCursor) {
		if (sectionStarts != null) {
			sectionStarts.clear();
		}
		if (sectionOffsets != null) {
			sectionOffsets.clear();
		}
		if (newCursor != null) {
			activity.indexer = new AlphabetIndexer(newCursor,
					newCursor.getColumnIndex(Contacts.DISPLAY_NAME),
					"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			sectionStarts = new TreeMap();
			sectionOffsets = new HashMap();

			for (int i = newCursor.getCount() - 1; i >= 0; --i) {

				sectionStarts.put(activity.indexer.getSectionForPosition(i), Integer.valueOf(i));
			}

			int sectionNum = 0;
			sectionIndices = new int[sectionStarts.keySet().size()];
			for (final Iterator it = sectionStarts.keySet().iterator(); it.hasNext(); ++sectionNum) {
				final Integer curEntry = (Integer) it.next();
				sectionOffsets.put(curEntry, Integer.valueOf(sectionNum));
				sectionIndices[sectionNum] = curEntry.intValue();

			}

			for (final Iterator it = sectionStarts.keySet().iterator(); it.hasNext();) {
				final Integer curEntry = (Integer) it.next();
				sectionStarts.put(
						curEntry,
						Integer.valueOf(((Integer) sectionStarts.get(curEntry)).intValue()
								+ ((Integer) sectionOffsets.get(curEntry)).intValue()));
			}

		}
		return super.swapCursor(newCursor);
	}

	/**the activity of the <code>ListFragment</code> that built this <code>ListAdapter</code>*/
	final ContactsActivity activity;

}
