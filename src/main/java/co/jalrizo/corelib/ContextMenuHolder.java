package co.jalrizo.corelib;

import android.view.ContextMenu;
import android.view.View;

/**
 * Context menu info naming the view the menu was opened on.
 */
public final class ContextMenuHolder implements ContextMenu.ContextMenuInfo {
	public View targetView;

	public ContextMenuHolder(View targetView) {
		this.targetView = targetView;
	}
}
