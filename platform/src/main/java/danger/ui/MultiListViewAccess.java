/*
 * Holds one MultiListView, fixed at construction and reachable only within danger.ui.
 */
package danger.ui;

final class MultiListViewAccess {
	final MultiListView view;

	MultiListViewAccess(MultiListView view) {
		this.view = view;
	}
}
