package co.jalrizo.corelib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.ImageView;

/**
 * An ImageView whose context menu tells which view it was opened on.
 */
public class ImageViewWithContextMenuInfo extends ImageView {

	public ImageViewWithContextMenuInfo(Context context) {
		super(context);
	}

	public ImageViewWithContextMenuInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// A new holder for this view on each call, so the menu handler can tell which image was
		// pressed.
		return new ContextMenuHolder(this);
	}
}
