/*
 * Shows the preview's current root container as a scaled outline drawing in a Swing window, and
 * lets the user select, retitle, drag, nudge and delete its views. One frame is held in
 * sLayoutFrame, and the static update methods repaint it or reload its selection from outside. The
 * selection lives in mCurrentView and mCurrentViewID, which clicks, painting and ID restores all
 * set. The text field writes edits back through Preview. Mouse handlers in LayoutPane track a drag
 * in pane pixels and, on release, hand Preview a move in device pixels divided by mZoomFactor.
 */
package tools.dre;

import com.ixrador.preview.PreviewApp;
import danger.ui.Control;
import danger.ui.Rect;
import danger.ui.ScrollView;
import danger.ui.SimScreen;
import danger.ui.SplashScreen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LayoutFrame extends JFrame implements MenuCommandListener, KeyListener, DocumentListener {
	/**
	 * In localizer mode no frame is created and sLayoutFrame stays null, which is why the static
	 * update methods check it first.
	 */
	public static void createInstance() {
		if (ResourceEditor.getIsLocalizerMode())
			return;
		sLayoutFrame = new LayoutFrame();
		Point windowLoc = Prefs.getLayoutFrameLocation();
		sLayoutFrame.setLocation(windowLoc);
		sLayoutFrame.setVisible(true);
	}
	
	/**
	 * Relies on createInstance having created the frame; there is no null check here.
	 */
	public static Point getWindowLocation() {
		return sLayoutFrame.getLocation();
	}
	
	public static void update() {
		// force a repaint
		if (sLayoutFrame != null)
			sLayoutFrame.repaint();
	}
	
	public static void updateAndRestoreView() {
		// force a repaint and restore mCurrentView from mCurrentViewID (e.g. after tree changes)
		if (sLayoutFrame != null) {	
			sLayoutFrame.repaint();
			sLayoutFrame.updateCurrentViewFromID();
		}
	}
	
	public static void update(String name) {
		// force a repaint
		if (sLayoutFrame != null) {
			// A new name goes through the overridden setTitle, which clears the selection. An
			// unchanged name keeps the ID, so only the view object is looked up again.
			boolean changedTitle = !name.equals(sLayoutFrame.getTitle());
			if (changedTitle)
				sLayoutFrame.setTitle(name);	// name has become stale
			if (!changedTitle)	// don't bother if already did in setTitle
				sLayoutFrame.updateCurrentViewFromID(); // the object has become stale
			sLayoutFrame.repaint();
		}
	}
	
	/**
	 * The text field sits above the layout pane in a flow layout. Zoom starts at 2, so the 240x160
	 * screen is drawn at 480x320, and the frame is 8+480 = 488 wide and 57+30+320 = 407 tall.
	 */
	public LayoutFrame() {
		super("");
		
		m_commandCenter = new MenuCommandCenter(this);
		addMenus();
        addKeyListener(this);

        // Create a textfield to edit the text of the current view
        Container contentPane = getContentPane();
        contentPane.setLayout(new FlowLayout());
        mTextField = new JTextField(30);
        DocumentListener dl = this;
        // The frame listens to its own field, so typing reaches textChanged through insertUpdate
        // and removeUpdate.
        mTextField.getDocument().addDocumentListener(dl);
        mLayoutPane = new LayoutPane();
        contentPane.add(mTextField);
        contentPane.add(mLayoutPane);
        
        mZoomFactor = 2;
		setSize(HORIZONTAL_OFFSET+(240*mZoomFactor),
				VERTICAL_OFFSET+VERTICAL_FIELD_OFFSET+(160*mZoomFactor));
        // The pane is placed VERTICAL_FIELD_OFFSET pixels down to leave room for the text field.
        mLayoutPane.reshape(0, VERTICAL_FIELD_OFFSET, 240*mZoomFactor,
        		160*mZoomFactor);
	}
	
	/**
	 * Attribute changes carry no new text, so only insert and remove events forward to
	 * textChanged.
	 */
	public void changedUpdate(DocumentEvent e) {
	}

	public void insertUpdate(DocumentEvent e) {
		textChanged();
	}

	public void removeUpdate(DocumentEvent e) {
		textChanged();
	}

	/**
	 * Both check items start from the saved Prefs values. The command center sends each item's
	 * event ID back to performMenuAction, and Refresh is bound to the R key.
	 */
	private void addMenus() {
		JMenu optionsMenu = new JMenu("Options");
		m_commandCenter.setMenu(optionsMenu);
		mShowActualItem = m_commandCenter.addCheckItemToMenu("Show Actual Screen", EVENT_SHOW_ACTUAL_SCREEN);
		mShowActualItem.setSelected(Prefs.getShowActualScreen());
 		mShowLayoutGuidesItem = m_commandCenter.addCheckItemToMenu("Show Layout Guides", EVENT_SHOW_LAYOUT_GUIDES);
		mShowLayoutGuidesItem.setSelected(Prefs.getShowLayoutGuides());
 		optionsMenu.addSeparator();
        m_commandCenter.addToMenu("Refresh", KeyEvent.VK_R, EVENT_REFRESH);
	    mainMenuBar.add(optionsMenu);
	    setJMenuBar(mainMenuBar);
	}
	
	/**
	 * Every title change also drops the selection; an ID of -1 means no view is selected.
	 */
	public void setTitle(String name) {
	 	super.setTitle(name);
	 	mCurrentView = null;
	 	mCurrentViewID = -1;
	}
	
	/**
	 * Looks the selected ID up again in the current root, focuses that view and refreshes the text
	 * field. It does nothing when there is no root container.
	 */
	public void updateCurrentViewFromID() {
		danger.ui.Container rootView = Preview.s_anyContainer;
		if (rootView == null)
		 	return;
		mCurrentView = rootView.getDescendantWithID(mCurrentViewID);
		rootView.setFocusedDescendant(mCurrentView);
		updateText();
	}
	
	/**
	 * Static text types supply their text, other controls their title, and anything else or no
	 * selection gives an empty field.
	 */
	public void updateText() {
		String str = "";
		if (mCurrentView instanceof StaticText)
			str = ((StaticText)mCurrentView).getText();
		else if (mCurrentView instanceof StaticTextBox)
			str = ((StaticTextBox)mCurrentView).getText();
		else if (mCurrentView instanceof Control)
			str = ((Control)mCurrentView).getTitle();
		// setText fires document events; mSettingText makes textChanged ignore them, so filling
		// the field never edits a resource.
		mSettingText = true;
		mTextField.setText(str);
		mSettingText = false;
	}
	
	/**
	 * Sends the field's text to the resource behind mCurrentViewID. A failed or empty lookup ends
	 * quietly. A text box has its text edited and any other control its title; nothing is edited
	 * when the strings are already equivalent. Preview.update runs only if the edit reports a
	 * change.
	 */
	private void textChanged() {
		if (mSettingText)
			return;
		String newText = mTextField.getText();
		ControlResource object = null;
		try {
			object = Preview.lookupControlByID(mCurrentViewID);
		} catch (Exception e) {
			return;	// lookup failed
		}
		if (object == null)
			return;
		boolean changed = false;
		if (object instanceof StaticTextBoxResource) {
			if (!DangerResource.stringsAreEquivalent(((StaticTextBoxResource)object).getTextString(), newText)) {
				changed = ((StaticTextBoxResource)object).editText(newText);
			}
		} else if (!DangerResource.stringsAreEquivalent(object.getTitleString(), newText))
			changed = object.editTitle(newText);
		if (changed) {
			Preview.update(object);
		}
	}

	/**
	 * Event IDs not handled by a case do nothing.
	 */
	public void performMenuAction(int eventID) {
		Rect r = null;
		switch (eventID) {
			case EVENT_REFRESH:
				repaint();
				break;
			case EVENT_SHOW_ACTUAL_SCREEN:
				toggleShowActualScreen();
				break;
			case EVENT_SHOW_LAYOUT_GUIDES:
				toggleShowLayoutGuides();
		}
	}
	
	/**
	 * The check item is set from the value read back from Prefs, so the menu and the stored
	 * preference stay in step.
	 */
	private void toggleShowActualScreen() {
		Prefs.setShowActualScreen(!Prefs.getShowActualScreen());
		mShowActualItem.setSelected(Prefs.getShowActualScreen());
		repaint();
	}

	private void toggleShowLayoutGuides() {
		Prefs.setShowLayoutGuides(!Prefs.getShowLayoutGuides());
		mShowLayoutGuidesItem.setSelected(Prefs.getShowLayoutGuides());
		repaint();
	}
	
	/* 	The dragged view's coords are relative to its parent, which could be a nested scrollview.
		All we get from the event is a local point in our frame, so we walk up the parents and
		adjust for each scrollview's origin.
	*/
	private void adjustForScrollView(Point pt, View v) {
		// Walks every ancestor up to the root and subtracts each ScrollView's scaled origin. For
		// example, an origin v of 10 at zoom 2 moves the point up 20 pixels.
		danger.ui.Container parent = v.getParentContainer();
		if (parent == null)
			return;
		if (parent instanceof ScrollView) {
			danger.ui.Point p = parent.getOrigin();
			pt.translate(-p.h * mZoomFactor, -p.v * mZoomFactor);
		}
		adjustForScrollView(pt, parent);
	}

	/**
	 * Keys do nothing in localizer mode or with no selection, and keys other than Backspace and
	 * the four arrows fall through the switch.
	 */
	public void keyPressed(KeyEvent e) {
		if (ResourceEditor.getIsLocalizerMode())
			return;
		if (mCurrentView == null)
			return;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_BACK_SPACE:
				// Backspace deletes by ID; the arrows pass direction codes PreviewApp.RIGHT, LEFT,
				// UP and DOWN.
				Preview.deleteWidget(mCurrentViewID);
				break;
			case KeyEvent.VK_UP:
				Preview.moveWidget(mCurrentView, PreviewApp.UP);
				break;
			case KeyEvent.VK_DOWN:
				Preview.moveWidget(mCurrentView, PreviewApp.DOWN);
				break;
			case KeyEvent.VK_LEFT:
				Preview.moveWidget(mCurrentView, PreviewApp.LEFT);
				break;
			case KeyEvent.VK_RIGHT:
				Preview.moveWidget(mCurrentView, PreviewApp.RIGHT);
				break;
		}
	}
	
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	
	/**
	 * While dragging, only the layout pane is redrawn. It gets a graphics context placed at its
	 * location plus the frame insets and limited to 240x160 times zoom, so the rest of the frame
	 * is not repainted.
	 */
	public void update(Graphics g) {
		if (mDragView == null)
			super.update(g);
		else {
			// don't draw anything behind layout pane while dragging
			Container c = mLayoutPane;
			Insets insets = getInsets();	// of this frame
			Point loc = c.getLocation(null);	// get location of layout pane relative to this frame
			g = g.create(loc.x + insets.left, loc.y + insets.top, 240*mZoomFactor,
					160*mZoomFactor);
			c.update(g);
		}
	}
	
	/**
	 * Fits the frame to a preview image. The zoom is the integer width divided by 240, so a
	 * 720-wide image gives zoom 3, a frame 728 wide, and a 720x480 pane.
	 */
	public void updateSize(int width, int height) {
		if (width != getWidth() || height != getHeight()) {
			mZoomFactor = width / 240;
			setSize(HORIZONTAL_OFFSET+width, VERTICAL_OFFSET+VERTICAL_FIELD_OFFSET+height);
			mLayoutPane.setSize(240*mZoomFactor, 160*mZoomFactor);
			mLayoutPane.reshape(0, VERTICAL_FIELD_OFFSET, 240*mZoomFactor,
		    	160*mZoomFactor);
		}
	}
	
	final JMenuBar mainMenuBar = new JMenuBar();

	// menu
	protected MenuCommandCenter m_commandCenter;
	private JCheckBoxMenuItem mShowActualItem;
	private JCheckBoxMenuItem mShowLayoutGuidesItem;
	/**
	 * ID of the selected view within its window, or -1. mCurrentView is looked up from it and can
	 * go stale after tree changes.
	 */
	private int mCurrentViewID;
	/**
	 * mDragView is the view under the mouse at press. It stays non-null only until release, and
	 * painting and update take their drag paths while it is set.
	 */
	private View mCurrentView, mDragView;
	private static LayoutFrame sLayoutFrame;
	private LayoutPane mLayoutPane;
	/**
	 * Integer scale from device pixels to pane pixels. Drawing multiplies device coordinates by
	 * it; hit tests and moves divide by it.
	 */
	private int mZoomFactor;
	private JTextField mTextField;
	/**
	 * True only while updateText is writing the field.
	 */
	private boolean mSettingText = false;
	/**
	 * Latest screen capture, taken during paint when not dragging and preview is in use.
	 */
	private BufferedImage mPreviewImage;
	
	// layout offsets and menu event IDs
	private final static int	HORIZONTAL_OFFSET = 8;
	/**
	 * HORIZONTAL_OFFSET and VERTICAL_OFFSET are added to the pane size in setSize, and
	 * VERTICAL_FIELD_OFFSET is the height reserved for the text field.
	 */
	private final static int	VERTICAL_OFFSET = 57;
	private final static int	VERTICAL_FIELD_OFFSET = 30;
	/**
	 * IDs given to the command center and matched in performMenuAction.
	 */
	private final static int	EVENT_SHOW_ACTUAL_SCREEN = 1;
	private final static int	EVENT_REFRESH = 2;
	private final static int	EVENT_SHOW_LAYOUT_GUIDES = 3;
	
	class LayoutPane extends JComponent implements MouseListener, MouseMotionListener {
		public LayoutPane() {
			setBackground(Color.white);
			addMouseListener(this);
			addMouseMotionListener(this);
		}
				
		/**
		 * When not dragging and preview is in use, captures the screen and resizes the frame to
		 * match before drawing.
		 */
		public void paintComponent(Graphics g) {
			if (mDragView == null && Preview.s_usePreview) {
				mPreviewImage = getPreviewImage();
				updateSize(mPreviewImage.getWidth(), mPreviewImage.getHeight());
		 	}
		 	
		 	danger.ui.Container container = Preview.s_anyContainer;
		 	// The white fill is skipped only when the actual screen is shown over a container, so
		 	// the captured image stays visible.
		 	if (!Prefs.getShowActualScreen() || (container == null)) {
				g.setColor(Color.white);
		 		g.fillRect(0, 0, getWidth(), getHeight());
		 	}
			
			if (container == null)	// no view to draw
				return;
			
			if (Prefs.getShowActualScreen())
				g.drawImage(mPreviewImage, 0, 0, this);
				
			// A splash screen uses a fixed top of 24 and left offset of 92 device pixels; other
			// containers start at their own top with no left offset.
			int top = (container instanceof SplashScreen) ? 24 : container.getTop();
			int hOffset = (container instanceof SplashScreen) ? 92 : 0;
			
			// Clipping at the scaled top keeps outlines from drawing above the container's top
			// edge.
			g.clipRect(0, top * mZoomFactor, getWidth(), getHeight());

			// outline rootview and all descendants
			drawOutlines(g, container, hOffset * mZoomFactor, getVOffset() * mZoomFactor);
			
			// draw relative positioning lines
			drawRelativePositioning(g, container, hOffset * mZoomFactor, getVOffset() * mZoomFactor);
			
			// draw dragged view if dragging
			if (mDragView != null) {
				Rectangle dragViewRect = getDragViewRect();
				g.setColor(Color.red);
				g.drawRect(dragViewRect.x, dragViewRect.y, dragViewRect.width, dragViewRect.height);
				if (Prefs.getShowLayoutGuides())
					drawLayoutGuides(g, dragViewRect, container, hOffset * mZoomFactor, getVOffset() * mZoomFactor);
			}
		}
		
		/**
		 * Recursively compares the drag rectangle with each view's scaled rectangle. Each child's
		 * offsets come from its parent's drawn position. Where a left, right, top or bottom edge
		 * lines up exactly, it draws a red line along that edge between the drag rectangle and the
		 * view's corner.
		 */
		private void drawLayoutGuides(Graphics g, Rectangle dragViewRect, View view, int xOffset, int yOffset) {
			int dx = xOffset + (view.getLeft() * mZoomFactor);
			int dy = yOffset + (view.getTop() * mZoomFactor);
			int dw = view.getWidth() * mZoomFactor;
			int dh = view.getHeight() * mZoomFactor;
		 	if (dragViewRect.x == dx) {
				g.setColor(Color.red);
				g.drawLine(dx, dragViewRect.y, dx, dy);
			}
			if (dragViewRect.x+dragViewRect.width == dx+dw) {
				g.setColor(Color.red);
				g.drawLine(dx+dw, dragViewRect.y, dx+dw, dy);
			}
			if (dragViewRect.y == dy) {
				g.setColor(Color.red);
				g.drawLine(dx, dy, dragViewRect.x, dy);
			}
			if (dragViewRect.y+dragViewRect.height == dy+dh) {
				g.setColor(Color.red);
				g.drawLine(dx, dy+dh, dragViewRect.x, dy+dh);
			}
		 	if (!(view instanceof danger.ui.Container))
		 		return;
		 	
		 	danger.ui.Container container = (danger.ui.Container)view;
			int count = container.childCount();
			for (int i=0; i<count; i++)	// draw descendants
				drawLayoutGuides(g, dragViewRect, container.getChildAt(i), dx, dy);
		}

	 	// area covered by the layout guides of view and its descendants
		private Rectangle getLayoutGuideRect(Rectangle dragViewRect, View view, int xOffset, int yOffset) {
			// Follows the same tests as drawLayoutGuides but returns the one-pixel-thick bounds of
			// the lines it would draw, or null if no edge lines up anywhere. For example, drag
			// x=40, y=100 against a view at dx=40, dy=20 gives (40,20,1,80).
			Rectangle ret = null;
			int dx = xOffset + (view.getLeft() * mZoomFactor);
			int dy = yOffset + (view.getTop() * mZoomFactor);
			int dw = view.getWidth() * mZoomFactor;
			int dh = view.getHeight() * mZoomFactor;
		 	if (dragViewRect.x == dx)
		 		ret = new Rectangle(dx, Math.min(dy, dragViewRect.y), 1, Math.abs(dy-dragViewRect.y));
			if (dragViewRect.x+dragViewRect.width == dx+dw)
		 		ret = mergeRects(ret, new Rectangle(dx+dw, Math.min(dy, dragViewRect.y), 1, Math.abs(dy-dragViewRect.y)));
			if (dragViewRect.y == dy)
		 		ret = mergeRects(ret, new Rectangle(Math.min(dx, dragViewRect.x), dy, Math.abs(dx-dragViewRect.x), 1));
			if (dragViewRect.y+dragViewRect.height == dy+dh)
		 		ret = mergeRects(ret, new Rectangle(Math.min(dx, dragViewRect.x), dy+dh, Math.abs(dx-dragViewRect.x), 1));
		 	if (!(view instanceof danger.ui.Container))
		 		return ret;
		 	
		 	danger.ui.Container container = (danger.ui.Container)view;
			int count = container.childCount();
			for (int i=0; i<count; i++)	// merge descendants
				ret = mergeRects(ret, getLayoutGuideRect(dragViewRect, container.getChildAt(i), dx, dy));
			return ret;
		}
		
		// merge two rectangles. either one can be null
		private Rectangle mergeRects(Rectangle a, Rectangle b) {
			if (a == null) {
				return b;
			} else if (b == null) {
				return a;
			} else {
				int x, y, w, h;
				// On each axis the result keeps the smaller start and a length reaching the
				// farther end. For example, x 10 with width 5 and x 12 with width 10 give x=10 and
				// width max(5, 22-10) = 12. A null argument returns the other object itself.
				if (a.x < b.x) {
					x = a.x;
					w = Math.max(a.width, (b.x + b.width) - a.x);
				} else {
					x = b.x;
					w = Math.max(b.width, (a.x + a.width) - b.x);
				}
				if (a.y < b.y) {
					y = a.y;
					h = Math.max(a.height, (b.y + b.height) - a.y);
				} else {
					y = b.y;
					h = Math.max(b.height, (a.y + a.height) - b.y);
				}
				return new Rectangle(x, y, w, h);
			}
		}

		/**
		 * Device-pixel vertical offset: a fixed 24 for a splash screen, otherwise the vertical
		 * origin of the root's first ScrollView child.
		 */
		private int getVOffset() {
			return ((Preview.s_anyContainer instanceof SplashScreen) ? 24 : getScrollVOrigin(Preview.s_anyContainer));
		}
		
		private int getScrollVOrigin(danger.ui.Container top) {
			// Only direct children are checked, the first ScrollView found decides, and 0 is
			// returned when there is none.
			int count = top.childCount();
			for (int i = 0; i < count; i++) {
				View child = top.getChildAt(i);
				if (child instanceof ScrollView)
					return child.getOriginY();
			}
			return 0;
		}
		
		// return local coords of dragged view based on mouse coords
		// caller must check mDragView
		private Rectangle getDragViewRect() {
			// Start position plus mouse travel since the press. For example, a view at (40,60)
			// pressed at (50,70) with the mouse now at (58,66) is drawn at (48,56).
			int dx = (int)(mDragViewLocation.getX() + mDragLocation.getX() - mDragStartLocation.getX());
			int dy = (int)(mDragViewLocation.getY() + mDragLocation.getY() - mDragStartLocation.getY());
			int dw = (mDragView.getWidth()*mZoomFactor);
			int dh = (mDragView.getHeight()*mZoomFactor);
			return new Rectangle(dx, dy, dw, dh);
		}
		
		// outlines rootview and all descendants: green if focused, blue if current, black otherwise
		private void drawOutlines(Graphics g, View view, int xOffset, int yOffset) {
			int dx = xOffset + (view.getLeft() * mZoomFactor);
			int dy = yOffset + (view.getTop() * mZoomFactor);
			int dw = view.getWidth() * mZoomFactor;
			int dh = view.getHeight() * mZoomFactor;
			// color
			if (view.isFocused() && (!(view instanceof danger.ui.Container) || ((danger.ui.Container)view).childCount() == 0)) {
				// update because this normally indicates that this is a new focused view
				if (mCurrentView == null) {
					// Painting adopts the focused leaf as the selection only when nothing is
					// selected, so a click or an ID restore is not overridden. An empty container
					// counts as a leaf.
					mCurrentView = view;
					mCurrentViewID = view.getWindow().getIDOfChild(view);
					updateText();
				}
				g.setColor(Color.green);
			} else if (view == mCurrentView) {
				g.setColor(Color.blue);
			} else {
				g.setColor(Color.black);
			}
			g.drawRect(dx, dy, dw, dh);
		
		 	if (!(view instanceof danger.ui.Container))
		 		return;
		 	
		 	danger.ui.Container container = (danger.ui.Container)view;
			int count = container.childCount();
			for (int i=0; i<count; i++)	// draw descendants
				drawOutlines(g, container.getChildAt(i), dx, dy);
		}
				
		private void drawRelativePositioning(Graphics g, View view, int xOffset, int yOffset) {
			int dx = xOffset + (view.getLeft() * mZoomFactor);
			int dy = yOffset + (view.getTop() * mZoomFactor);
			int dw = view.getWidth() * mZoomFactor;
			int dh = view.getHeight() * mZoomFactor;
			int centerX = dx + dw/2;
			int centerY = dy + dh/2;
			
			int id = view.getWindow().getIDOfChild(view);
			ControlResource resource = null;
			try {
				// If the lookup throws, this view's children are not visited.
				resource = Preview.lookupControlByID(id);
			} catch (Exception e) {
				return;
			}
			if (resource != null) {
				int anchor = resource.getHorizontalPositionOption();
				int peerID = resource.getHorizontalPosition();
				g.setColor(Color.red);
				switch (anchor) {
					case ControlResource.kPosition_ToRightOfControl:
					{
						int peerRight = xOffset + (view.getWindow().getDescendantWithID(peerID).getGlobalRight() * mZoomFactor);
						break;
					}
				}
			}
		 	if (!(view instanceof danger.ui.Container))
		 		return;
		 	
		 	danger.ui.Container container = (danger.ui.Container)view;
			int count = container.childCount();
			for (int i=0; i<count; i++)	// draw descendants
				drawRelativePositioning(g, container.getChildAt(i), dx, dy);
		}
				
		/**
		 * Runs only during a drag. The area to repaint covers the old and new drag rectangles and,
		 * with guides on, the guide lines for both positions.
		 */
		public void mouseDragged(MouseEvent e) {
			if (ResourceEditor.getIsLocalizerMode() || mDragView == null)
				return;
			Point dragLocation = e.getPoint();	// new location
			if (dragLocation.equals(mDragLocation)) // hasn't moved
				return;
			// The old rectangle must be taken before mDragLocation is updated, because
			// getDragViewRect reads it.
			Rectangle prevDragViewRect = getDragViewRect();
			Rectangle dragViewRect = new Rectangle(prevDragViewRect);
			dragViewRect.translate(dragLocation.x - mDragLocation.x, dragLocation.y - mDragLocation.y);
			mDragLocation = e.getPoint();
			Rectangle rectToPaint = mergeRects(prevDragViewRect, dragViewRect);
			if (Prefs.getShowLayoutGuides()) {
				danger.ui.Container container = Preview.s_anyContainer;
				int hOffset = (container instanceof SplashScreen) ? 92 : 0;
				rectToPaint = mergeRects(rectToPaint, getLayoutGuideRect(prevDragViewRect,
					container, hOffset * mZoomFactor, getVOffset() * mZoomFactor));
				rectToPaint = mergeRects(rectToPaint, getLayoutGuideRect(dragViewRect,
					container, hOffset * mZoomFactor, getVOffset() * mZoomFactor));
			}
			// drawRect covers width+1 by height+1 pixels, hence the extra pixel.
			repaint(rectToPaint.x, rectToPaint.y, rectToPaint.width+1, rectToPaint.height+1);
		}
		
		public void mouseMoved(MouseEvent e) {}
		
		/**
		 * Records the pressed view's scaled screen position, including the splash left offset, the
		 * vertical offset and any enclosing scroll origins. The mouse position is stored as both
		 * start and current.
		 */
		public void mousePressed(MouseEvent e) {
			mDragView = viewFromMouseEvent(e);
			if (mDragView != null) {
				int x = mDragView.localToGlobalH(0) * mZoomFactor;
				int y = mDragView.localToGlobalV(0) * mZoomFactor;
				if (Preview.s_anyContainer instanceof SplashScreen)
					x += 92 * mZoomFactor;
				y += getVOffset() * mZoomFactor;
				mDragViewLocation = new Point(x, y);
				adjustForScrollView(mDragViewLocation, mDragView);	// if this is in a scrollview
				mDragStartLocation = e.getPoint();
				mDragLocation = mDragStartLocation;
			}
		}
		
		public void mouseReleased(MouseEvent e) {
			if (ResourceEditor.getIsLocalizerMode() || mDragView == null)
				return;
			// Pane-pixel travel is divided by zoom with integer division, so 7 pixels at zoom 2
			// moves 3. mDragView is cleared even if the move throws.
			int deltaX = (int)(mDragLocation.getX() - mDragStartLocation.getX());
			int deltaY = (int)(mDragLocation.getY() - mDragStartLocation.getY());
			try {
				Preview.moveWidget(mDragView, deltaX/mZoomFactor, deltaY/mZoomFactor);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			mDragView = null;
			repaint();
		}

		public void mouseEntered(MouseEvent e) {}
		
		public void mouseExited(MouseEvent e) {}
		
		/**
		 * Selects the innermost view under the click, ignoring the root itself, then updates the
		 * ID, text field and focus and repaints.
		 */
		public void mouseClicked(MouseEvent e) {
			View clickedView = viewFromMouseEvent(e);
			if (clickedView == null)
				return;
			danger.ui.Container container = Preview.s_anyContainer;
			if (container == null)
				return;
			if (clickedView == container)
				return;
			mCurrentView = clickedView;
			mCurrentViewID = container.getWindow().getIDOfChild(clickedView);
			updateText();
			container.setFocusedDescendant(clickedView);
			repaint();
		}
		
		public View viewFromMouseEvent(MouseEvent e) {
			danger.ui.Point clickPoint = new danger.ui.Point();
			danger.ui.Container container = Preview.s_anyContainer;
			if (container != null) {
				int vOffset = (container instanceof SplashScreen) ? 24 : 0;
				int hOffset = (container instanceof SplashScreen) ? 92 : 0;
				// For example, on a splash screen at zoom 2, a click at (200,60) gives
				// h=(200-184)/2=8 and v=(60-48)/2=6.
				clickPoint.h = (e.getPoint().x - (hOffset * mZoomFactor)) / mZoomFactor;
				clickPoint.v = (e.getPoint().y - (vOffset * mZoomFactor)) / mZoomFactor;
				// On a splash screen, points at or left of or above the offset origin hit nothing.
				if (!(container instanceof SplashScreen) || (clickPoint.h > 0 && clickPoint.v > 0))
					return viewFromPoint(container, clickPoint);
			}
			return null;
		}
		
		// find the innermost view under pt in a container
		private View viewFromPoint(danger.ui.Container top, danger.ui.Point pt) {
			// Children are scanned in order, and a later match replaces an earlier one, so the
			// last child containing the point wins. ScrollViews are searched whatever the point,
			// but their result counts only if something inside was hit. With no match the
			// container itself is returned.
			int count = top.childCount();
			View viewToReturn = top;
			for (int i = 0; i < count; i++) {
				View child = top.getChildAt(i);
				if (child instanceof ScrollView) {
					// have we selected something in here, or just the scrollview?
					View v = viewFromPoint((danger.ui.Container)child, pt);
					if (v != child)
						viewToReturn = v;
				} else {
					if (pointInView(pt, child)) {
						if (child instanceof danger.ui.Container)	// recurse to find topmost
							viewToReturn = viewFromPoint((danger.ui.Container)child, pt);
						else
							viewToReturn = child;
					}
				}
			}
			return viewToReturn;
		}
		
		private boolean pointInView(danger.ui.Point pt, View child) {
			Rect bounds = child.getBounds();
			// The point is in root-level device coordinates, so the child's bounds are converted
			// to global before the test.
			child.localToGlobal(bounds);
			return bounds.contains(pt);
		}
		
		private BufferedImage getPreviewImage() {
			return SimScreen.screenCapture();
		}
		
		/**
		 * Pane-pixel positions: the dragged view's start, the mouse at press, and the latest mouse
		 * point.
		 */
		Point mDragViewLocation, mDragStartLocation, mDragLocation;
		Rectangle mDragUpdateRect;
	}
}
