/*
 * Mutable section and item index pair, bound to its owning adapter.
 */
package co.jalrizo.corelib;

public final class SectionPosition {
	public int section;
	public int item;
	final SectionedBaseAdapter owner;

	public SectionPosition(SectionedBaseAdapter owner) {
		this.owner = owner;
	}
}
