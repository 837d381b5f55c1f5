/*
 * Static helpers that turn a tree's selection or a screen point into a DefaultMutableTreeNode,
 * returning null whenever there is no tree, no path or a node of another type.
 */
package tools.dre;

import java.awt.Point;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

//
// A handy class to hold common useful tree functions
//
public class TreeUtils {

	public static DefaultMutableTreeNode getCurrentTreeSelection(JTree tree) {
		if (tree == null)
			return null;
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return null;
		Object component = path.getLastPathComponent();
		if (component == null)
			return null;
		if (component instanceof DefaultMutableTreeNode)
			return (DefaultMutableTreeNode)component;
		return null;
	}
	
  public static DefaultMutableTreeNode nodeFromLocation(JTree tree, Point location) {
		// Use the row exactly at the location rather than the closest path.
    int row = tree.getRowForLocation(location.x, location.y);
    // getRowForLocation gives -1 when the point is over no row, unlike the closest-row lookup, so
    // clicks on empty space yield null.
    if (row == -1)
        return null;
   	TreePath path = tree.getPathForRow(row);
   	if (path == null) {
       return null;
    }
  	Object component = path.getLastPathComponent();
		if (component == null)
			return null;
		if (component instanceof DefaultMutableTreeNode)
			return (DefaultMutableTreeNode)component;
		return null;
  }

}
