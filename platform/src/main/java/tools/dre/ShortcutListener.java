/*
 * Callback that ShortcutMenu calls whenever the chosen shortcut or its character text changes.
 */
package tools.dre;

interface
ShortcutListener
{
	public void
	shortcutChanged();
}
