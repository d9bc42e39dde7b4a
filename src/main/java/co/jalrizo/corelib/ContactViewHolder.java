/*
 * Row view cache kept as a row's tag; click handling reads nameText.
 */
package co.jalrizo.corelib;

import android.database.CharArrayBuffer;
import android.widget.TextView;

final class ContactViewHolder
{
  public TextView nameText;
  public CharArrayBuffer buffer = new CharArrayBuffer(128);
}
