package danger.ui;

/**
 * Static helpers that place a view relative to a sibling view or to its
 * parent. Positions are in the parent's coordinates, so the views compared
 * should share a parent. A "gap" is the space left between the two views;
 * a "diff" is added to the aligned edge.
 */
public class Layout {
    private Layout() {
    }

    // HORIZONTAL

    /** Puts view's right edge gap pixels left of comp's left edge. */
    public static void positionToLeft(View view, View comp, int gap) {
        view.setLeft(comp.getLeft() - gap - view.getWidth());
    }

    /** Like {@link #positionToLeft(View, View, int)}, also moving view's top to top. */
    public static void positionToLeft(View view, View comp, int top, int gap) {
        view.setPosition(comp.getLeft() - gap - view.getWidth(), top);
    }

    /** Puts view's left edge gap pixels right of comp's right edge. */
    public static void positionToRight(View view, View comp, int gap) {
        view.setLeft(comp.getRight() + gap);
    }

    /** Like {@link #positionToRight(View, View, int)}, also moving view's top to top. */
    public static void positionToRight(View view, View comp, int top, int gap) {
        view.setPosition(comp.getRight() + gap, top);
    }

    public static void alignLeft(View view, View comp) {
        alignLeftWithDiff(view, comp, 0);
    }

    public static void alignLeftWithDiff(View view, View comp, int diff) {
        view.setLeft(comp.getLeft() + diff);
    }

    /** Puts view's right edge diff pixels left of comp's right edge. */
    public static void alignRightWithDiff(View view, View comp, int diff) {
        view.setLeft(comp.getRight() - diff - view.getWidth());
    }

    /** Centers view horizontally on comp. */
    public static void alignHorizontal(View view, View comp) {
        view.setLeft(comp.getLeft() + (comp.getWidth() - view.getWidth()) / 2);
    }

    /** Centers view horizontally in parent, which holds it. */
    public static void centerHorizontalInParent(View view, View parent) {
        view.setLeft((parent.getWidth() - view.getWidth()) / 2);
    }

    public static void centerHorizontal(View view, View parent) {
        centerHorizontalInParent(view, parent);
    }

    /** Centers view horizontally in its own parent. */
    public static void centerHorizontal(View view) {
        centerHorizontalInParent(view, view.getParent());
    }

    // VERTICAL

    /** Puts view's bottom edge gap pixels above comp's top edge. */
    public static void positionAbove(View view, View comp, int gap) {
        view.setTop(comp.getTop() - gap - view.getHeight());
    }

    /** Puts view's top edge gap pixels below comp's bottom edge. */
    public static void positionBelow(View view, View comp, int gap) {
        view.setTop(comp.getBottom() + gap);
    }

    /** Like {@link #positionBelow(View, View, int)}, also moving view's left to left. */
    public static void positionBelow(View view, View comp, int left, int gap) {
        view.setPosition(left, comp.getBottom() + gap);
    }

    public static void alignTop(View view, View comp) {
        alignTopWithDiff(view, comp, 0);
    }

    public static void alignTopWithDiff(View view, View comp, int diff) {
        view.setTop(comp.getTop() + diff);
    }

    /** Puts view's bottom edge diff pixels above comp's bottom edge. */
    public static void alignBottomWithDiff(View view, View comp, int diff) {
        view.setTop(comp.getBottom() - diff - view.getHeight());
    }

    /** Centers view vertically on comp. */
    public static void alignVertical(View view, View comp) {
        view.setTop(comp.getTop() + (comp.getHeight() - view.getHeight()) / 2);
    }

    /** Moves control up or down so that its text baseline lines up with comp's. */
    public static void alignBaseline(Control control, Control comp) {
        control.setTop(comp.getTop() + comp.getBaseline() - control.getBaseline());
    }

    /** Centers view vertically in parent, which holds it. */
    public static void centerVerticalInParent(View view, View parent) {
        view.setTop((parent.getHeight() - view.getHeight()) / 2);
    }

    /** Centers view vertically in its own parent. */
    public static void centerVertical(View view) {
        centerVerticalInParent(view, view.getParent());
    }
}
