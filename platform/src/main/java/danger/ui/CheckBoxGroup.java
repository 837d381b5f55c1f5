package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/************************************
 * CheckBoxGroup class
 *
 ***********************************/

public class CheckBoxGroup extends Control {
    public static final int DEFAULT_SPACING = 0;

    int mSpacing;

    public CheckBoxGroup() { }

    /** The displayed order follows the order of the labels passed in.
     * @param inGroupLabel The title of the GroupBox.
     * @param inLabels The array of labels for each CheckBox */
    public CheckBoxGroup(String inGroupLabel, String[] inLabels) {
        this(inGroupLabel, inLabels, null, DEFAULT_SPACING);
    }

    /** @param inGroupLabel The title of the GroupBox.
     * @param inLabels The array of labels for each CheckBox
     * @param inDefaults The default values for which CheckBoxes are checked. 
     * This can be null to start with all unchecked, or it could be shorter
     * than the array of labels.
     * @param inSpacing either DEFAULT_SPACING or the number of pixels to stick
     * between each checkbox*/
    public CheckBoxGroup(String inGroupLabel, String[] inLabels, 
                         int[] inDefaults, int inSpacing) {
        // Labels are given no ids here, and every check box is single line.
        setCheckBoxLabels(inGroupLabel, inLabels, inDefaults, null, inSpacing, false);
    }

    public void setCheckBoxLabels(String inGroupLabel, String[] inLabels, int[] inDefaults, int[] ids, int inSpacing, boolean multiLine) {
        setCheckBoxLabels((CharSequence) inGroupLabel, (CharSequence[]) inLabels,
            inDefaults, ids, inSpacing, multiLine);
    }

    /**
     * Like setCheckBoxLabels(inGroupLabel, inLabels, inDefaults, ids, inSpacing, multiLine),
     * giving box i the description inDescriptions[i] (none when null) reaching to
     * inFillToRight[i] pixels from the group's right edge (to the box's edge when negative).
     */
    public void setCheckBoxLabels(CharSequence inGroupLabel, CharSequence[] inLabels, int[] inDefaults, int[] ids,
                                  CharSequence[] inDescriptions, int[] inFillToRight, int inSpacing, boolean multiLine) {
        setCheckBoxLabels(inGroupLabel, inLabels, inDefaults, ids, inSpacing, multiLine);
        setDescriptions(inDescriptions, inFillToRight);
    }

    /** Gives the group's boxes, in order, the descriptions and fill-to-right gaps. */
    final void setDescriptions(CharSequence[] inDescriptions, int[] inFillToRight) {
        int i = 0;
        for (View child = mChild; child != null; child = child.mNext) {
            if (!(child instanceof CheckBox)) continue;
            CheckBox box = (CheckBox) child;
            if (inDescriptions != null && i < inDescriptions.length && inDescriptions[i] != null) {
                box.setDescriptionText(inDescriptions[i]);
                if (inFillToRight != null && i < inFillToRight.length) {
                    box.setDescriptionFillToRight(inFillToRight[i]);
                }
            }
            i++;
        }
        updateLayout();
    }

    public void setCheckBoxLabels(CharSequence inGroupLabel, CharSequence[] inLabels, int[] inDefaults, int[] ids, int inSpacing, boolean multiLine) {
        int numLabels = 0;
        mSpacing = inSpacing;
        // An empty group label leaves any existing title in place.
        if (!StringUtils.isEmpty(inGroupLabel)) {
            setTitle(inGroupLabel);
        }
        if (inLabels != null) {
            numLabels = inLabels.length;
        }

        CheckBox c;
        for (int i = 0; i < numLabels; i++) {
            c = new CheckBox(inLabels[i]);
            // Children copy the group's transparency. setTransparent keeps them in step afterward.
            c.setTransparent(isTransparent());
            if (multiLine) c.setMultiline(true);
            // When ids is given, it must be at least as long as inLabels.
            if (ids != null) {
                addChild(c, ids[i]);
            }
            else {
                addChild(c);
            }
            c.show();
            // Boxes beyond the end of inDefaults keep their initial value. Any nonzero default
            // checks the box.
            if (inDefaults != null &&
                i < inDefaults.length) {
                if (inDefaults[i] == 0) {
                    c.setValue(0);
                }
                else {
                    c.setValue(1);
                }
            }
        }
        // Layout runs once, after every box is added.
        updateLayout();
    }

    public void setTransparent(boolean transparent) {
        super.setTransparent(transparent);
        View child = mChild;
        while (child != null) {
            child.setTransparent(transparent);
            child = child.mNext;
        }
    }

    /**
     * The moved child and amount are ignored. The whole group is laid out again, and only its own
     * height change is passed up.
     */
    public void reflowChildren(View inBaseChild, int inAmount) {
        int oldHeight = getHeight();
        updateLayout();
        int newHeight = getHeight();
        Container parent = getParentContainer();
        if (parent != null) {
            parent.reflowChildren(this,  newHeight - oldHeight);
        }
    }

    void updateLayout() {
        // A group not yet sized takes its parent's width, or the screen width when that is also 0.
        if (getWidth() == 0) {
            updateLayout(getParentWidth());
        }
        else {
            updateLayout(getWidth());
        }
    }

    private final int getParentWidth() {
        View parent = getParent();
        int width = 0;
        if (parent != null) {
            width = parent.getWidth();
        }
        if (width == 0) {
            width = Screen.getWidth();
        }
        return width;
    }

    void updateLayout(int maxWidth) {
        // Children sit 5 pixels in from the left. A border adds 5 at top and bottom, and a title
        // adds 7 more to the top.
        final int borderThickness = (getHasBorder()) ? 5 : 0;
        int vOffset = borderThickness;
        int width = 0;
        CharSequence title = getTitleSequence();
        if (!StringUtils.isEmpty(title)) {
            Font font = mStyle.getLabelFont(true);
            vOffset += 7;
            width = CharacterSpan.Series.getWidth(font, title);
            width += 2; // a little pad between text and the end of the box.
        }

        final boolean isMulti = isMultiLine();
        // Multiline children get the group width less 10 pixels of padding. If the group is
        // narrower than that, the parent width is used.
        if (isMulti) {
            width = getWidth() - 10;
            if (width < 0) {
                width = getParentWidth() - 10;
            }
        }

        View child;
        for (child = mChild; child != null; child = child.mNext) {
            // Descriptions are placed by their boxes.
            if (!(child instanceof CheckBox)) continue;
            if (isMulti) {
                child.setWidth(width);
                ((CheckBox) child).resize(0);
            }   
            else {
                // Single line width is the widest of the title and the children's natural widths.
                final int cbWidth = ((CheckBox) child).getWidth();
                if (cbWidth > width) {
                    width = cbWidth;
                }
            }
            child.setPosition(5, vOffset);
            vOffset += ((CheckBox) child).getHeightWithDescription() + mSpacing;
        }
        // The spacing added after the last child is removed.
        vOffset -= mSpacing;

        // If multiline, we were already sized just now.
        if (!isMulti) {
            // For example, a 52 pixel title and an 80 pixel child with maxWidth 70 give 60. Every
            // child then gets that width, and long titles are truncated when drawn.
            if (width + 10 > maxWidth) {
                width = maxWidth - 10;
            }
            for (child = mChild; child != null; child = child.mNext) {
                if (child instanceof CheckBox) ((CheckBox) child).resize(width);
            }
        }
        // pad in each direction
        setSize(width + 10, vOffset + borderThickness);
    }

    public void onSetHasBorder(boolean inHasBorder) {
        super.onSetHasBorder(inHasBorder);
        updateLayout();
    }

    public boolean eventKeyUp(char inChar, Event inEvent) {
        CheckBox c;

        switch (inChar) {
        case '\r':
            // A focused child is expected here. It is toggled and its event is sent.
            c = (CheckBox) getFocusedChild();
            if (c.getValue() == 0) {
                c.setValue(1);
            }
            else {
                c.setValue(0);
            }
            c.sendEvent();
            invalidate();
            return true;
        }
        return false;
    }

    public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
        CheckBox c;

        switch (inWhichWidget) {
        case EventType.DEVICE_WHEEL_BUTTON:
            c = (CheckBox) getFocusedChild();
            if (c.getValue() == 0) {
                c.setValue(1);
            }
            else {
                c.setValue(0);
            }
            c.sendEvent();
            invalidate();
            return true;
        default:
            return super.eventWidgetUp(inWhichWidget, inEvent);
        }
    }

    public void paint(Pen p) {
        // Pen state is restored before the children paint.
        p.push();

        if (!isTransparent()) {
            p.setColor(getBackgroundColor());
            p.fillRect(0, 0, getWidth(), getHeight());
        }

        if (getHasBorder()) {
            final Rect dim = getBounds();
            if (isFocused()) {
                drawFocusBox(p, dim);
            }
            else {
                drawIdleBox(p, dim);
            }
            // The bounds rect goes back to RectCache once the border is drawn.
            RectCache.release(dim);
        }

        p.pop();

        paintChildren(p);
    }

    public void takeFocus(boolean inFromAbove) {
        super.takeFocus(inFromAbove);
        // A saved focus is kept. Otherwise focus goes to the first box when entering from above,
        // or to the last box from below.
        if (mSaveFocus == null) {
            if (inFromAbove) {
                setFocusedChild(getChildAt(0));
            }
            else {
                setFocusedChild(getChildAt(childCount() - 1));
            }
        }
    }

    public void loseFocus() {
        super.loseFocus();

        setFocusedChild(null);
    }

    /** Returns zero for unchecked, non-zero if checked, or corresponds
     * to the label on this index. */
    public int getItemValue(int inItemIndex) {
        CheckBox c = (CheckBox) getChildAt(inItemIndex);
        if (c != null) return c.getValue();
        return 0;
    }

    /** Returns zero for unchecked, non-zero if checked, or corresponds
     * to the label with this ID. */
    public int getValueOfItemWithID(int inItemID) {
        CheckBox c = (CheckBox) getChildWithID(inItemID);
        if (c != null) return c.getValue();
        return 0;
    }

    public void setItemValue(int inItemIndex, int inValue) {
        CheckBox c = (CheckBox) getChildAt(inItemIndex);
        if (c != null) c.setValue(inValue);
    }

    /** sets the value on the label with this id.
     * @param inItemID The id set during CheckBoxGroup creation on one
     * of the CheckBoxes.
     * @param inValue If inValue is non-zero, it will check the CheckBox,
     * otherwise it will uncheck it. */
    public void setValueOfItemWithID(int inItemID, int inValue) {
        CheckBox c = (CheckBox) getChildWithID(inItemID);
        if (c != null) c.setValue(inValue);
    }

    public void setItemEvent(int inItemIndex, 
                             Listener inListener, 
                             int inType) {
        CheckBox c = (CheckBox) getChildAt(inItemIndex);
        if (c != null) c.setEvent(inListener, inType);
    }

    public void setSize(int width, int height) {
        // This guard ends the recursion. updateLayout calls setSize again, which stops once the
        // size no longer changes.
        if (width != getWidth() || height != getHeight()) {
            super.setSize(width, height);
            if (isMultiLine()) {
                updateLayout(width);
            }
        }
    }

    private final boolean isMultiLine() {
        View child;
        for (child = mChild; child != null; child = child.mNext) {
            // The group counts as multiline if any one of its boxes is.
            if (child instanceof CheckBox && ((CheckBox) child).isMultiline()) {
                return true;
            }
        }
        return false;
    }
}
