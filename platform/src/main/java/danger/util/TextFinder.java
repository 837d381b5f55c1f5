package danger.util;

import danger.ui.ListSelectMenu;

/**
 * Finds the completions of what is typed into a type-ahead text field. The field calls
 * search with the text typed so far; the finder fills the menu with what it found, at once or
 * later when its results arrive.
 */
public interface TextFinder
{
	public void search(ListSelectMenu menu, String key);
}
