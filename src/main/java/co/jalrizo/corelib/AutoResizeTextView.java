/*
 * A TextView that shrinks its text until it fits the view's content area. Text changes, size
 * changes and the setters mark the view as needing a resize, and the next onLayout passes the area
 * inside the compound padding to resizeTextToFit. That method starts from baseTextSize, capped by
 * maxTextSize when set, and steps down 2 px at a time, measuring with a StaticLayout, until the
 * text fits or minTextSize is reached. If the text is still too tall at the minimum, it can cut
 * the text and add an ellipsis. The setTextSize overrides keep baseTextSize equal to the pixel
 * size last set from code.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView 
{

    /**
     * Compared with the paint's text size, so it is in pixels.
     */
    public static final float MIN_TEXT_SIZE = 20;

    private static final String mEllipsis = "...";

    // Resize listener
    private Marker resizeListener;

    // Flag for text and/or size changes to force a resize
    private boolean needsResize = false;

    // Text size that is set from code. This acts as a starting point for resizing
    private float baseTextSize = 0f;

    // Temporary upper bounds on the starting text size
    private float maxTextSize = 0f;

    // Lower bounds for text size
    private float minTextSize = MIN_TEXT_SIZE;

    // Text view line spacing multiplier
    private float lineSpacingMultiplier = 1.0f;

    // Text view additional line spacing
    private float lineSpacingExtra = 0.0f;

    // Add ellipsis to text that overflows at the smallest text size
    private boolean addEllipsis = true;

    // Default constructor override
    public AutoResizeTextView(Context context) {
            this(context, null);
    }

    // Default constructor when inflating from XML file
    public AutoResizeTextView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
    }

    // Default constructor override
    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            // Picks up any size given in XML or by the style as the starting size.
            baseTextSize = getTextSize();
    }

    /**
     * Sets the size on the paint passed in, which here is the view's own paint, so after the loop
     * the paint is set again to the chosen size.
     */
    private int measureTextHeight(final CharSequence text, final TextPaint paint, final int width, final float textSize){
            paint.setTextSize(textSize);
            final StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
            return layout.getHeight();
    }

    private void resizeTextToFit(final int width, final int height) {
        final CharSequence text = this.getText();

        // Do nothing with unset parameters or with 0 size needed
        if (text != null && text.length() != 0 && height > 0 && width > 0 && baseTextSize!=0f) {

                final float oldTextSize = this.getPaint().getTextSize();
                float minTextSize = this.minTextSize;
                float newTextSize = baseTextSize;

                // For example, base 40 and max 30 start the search at 30; a max of 0 means no cap.
                if (maxTextSize > 0) newTextSize = Math.min(baseTextSize, maxTextSize);

                int textHeight = this.measureTextHeight(text, this.getPaint(), width, newTextSize);
                // Example with base 25 and min 20: sizes 25, 23, 21, then 20, since Math.max
                // clamps the last step to the minimum; the loop stops early at the first size
                // whose height fits.
                while(textHeight > height && newTextSize > minTextSize){
                        newTextSize = Math.max(newTextSize - 2, minTextSize);
                        textHeight = this.measureTextHeight(text, this.getPaint(), width, newTextSize);
                }

                // Still too tall at the minimum size: truncate the text and append an ellipsis
                if (addEllipsis && newTextSize == minTextSize && textHeight > height)
                {
                        // Built at the minimum size, already on the paint, so its line positions
                        // match what will be drawn.
                        final StaticLayout layout = new StaticLayout(text, this.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);

                        // Guard against an empty layout
                        if(layout.getLineCount() > 0)
                        {
                                // The line at the bottom edge is partly cut off, so the line
                                // before it is the last one kept; if the edge falls in the first
                                // line, the result is -1 and the text is emptied.
                                final int lastLine=layout.getLineForVertical(height) -1;
                                if (lastLine < 0)
                                {
                                        // setText runs onTextChanged, which resets the size to
                                        // baseTextSize and sets needsResize; the paint size set
                                        // after this block puts the shrunk size back.
                                        this.setText("");

                                }
                                else {
                                        final int start = layout.getLineStart(lastLine);
                                        int end = layout.getLineEnd(lastLine);
                                        float lineWidth = layout.getLineWidth(lastLine);
                                        final float ellipseWidth = this.getPaint().measureText(mEllipsis);

                                        // While the current line has not enough space for the ellipsis..
                                        while (width < lineWidth + ellipseWidth)
                                        {
                                                // Each pass measures one character more than is
                                                // kept. For the line "abcdef" (start 0, end 6), the
                                                // first pass sets end to 5 and measures "abcdef"; if
                                                // that is still too wide, end becomes 4 and "abcde"
                                                // is measured; once that fits, "abcd" plus the
                                                // ellipsis is shown.
                                                lineWidth = getPaint().measureText(text.subSequence(start, --end + 1).toString());
                                        }
                                        // Joining with a String gives a plain String, so styling
                                        // spans in the cut text are not kept.
                                        this.setText(text.subSequence(0, end) + mEllipsis);
                                }
                        }
                }
                // Apply the new size to the paint and re-apply the line spacing
                this.getPaint().setTextSize(newTextSize);
                // Applies the spacing again through the override, which also keeps the cached
                // values used by later StaticLayouts.
                this.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            if (resizeListener != null)
            {
                Marker listener = resizeListener;
            }
                // don't resize any more until forced to by something changing
            needsResize = false;
        }
    }

    public boolean getAddEllipsis()
    {
            return addEllipsis;
    }

    public float getMaxTextSize()
    {
            return maxTextSize;
    }

    public float getMinTextSize()
    {
            return minTextSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
            // Resizes only when the bounds changed or a change has marked the text as needing a
            // new fit.
            if (changed || needsResize) {
                    // Width and height exclude compound padding, which includes drawables; for
                    // example, right - left = 300 with 10 px left and right gives a width of 280.
                    resizeTextToFit(
                                    right -left  - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight(),
                                    bottom - top - this.getCompoundPaddingBottom() - this.getCompoundPaddingTop());
            }
            super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
            // Only marks the change; the resize happens in the next onLayout.
            if (w != oldw || h != oldh) {
                    needsResize = true;
            }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                    final int before, final int after) {
             // Reset the text size to the base size
            this.needsResize = true;
            // Fills in the base lazily if no size was recorded yet.
            if (this.baseTextSize == 0f)
                    this.baseTextSize = this.getTextSize();
            // getTextSize reports pixels, so the unit is px; this undoes any earlier shrink before
            // the new text is fitted.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
            // Each text change replaces any cap set through setMaxTextSize with the base size.
            this.maxTextSize = this.baseTextSize;
    }

    public void resizeText() {
            // Uses the plain padding values, while onLayout subtracts compound padding.
            int availableHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            resizeTextToFit(availableWidth, availableHeight);
    }

    public void setAddEllipsis(final boolean addEllipsis) {
            this.addEllipsis=addEllipsis;
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
            super.setLineSpacing(add, mult);
            // Cached because StaticLayout needs these values, and TextView is given the same ones.
            this.lineSpacingMultiplier = mult;
            this.lineSpacingExtra = add;
    }


    public void setMaxTextSize(final float size) {
            this.maxTextSize = size;
            // Asks for a new layout pass; onLayout refits only if the bounds changed or
            // needsResize is set.
            this.requestLayout();
            this.invalidate();
    }

    public void setMinTextSize(final float size) {
            this.minTextSize = size;
            // Same layout request as setMaxTextSize; the new floor applies at the next fit.
            this.requestLayout();
            this.invalidate();
    }

    public void setOnResizeListener(final Marker listener) {
            this.resizeListener = listener;
    }

    @Override
    public void setTextSize(final float size) {
            super.setTextSize(size);
            // Stores the size after unit conversion; this overload uses SP, so 16 on a screen with
            // density 2 and font scale 1 gives a base of 32 px.
            this.baseTextSize = this.getTextSize();
    }

    @Override
    public void setTextSize(final int unit, final float size) {
            super.setTextSize(unit, size);
            // Reads the size back in pixels, so the base is always in px whatever unit is passed.
            this.baseTextSize = this.getTextSize();
    }
}
