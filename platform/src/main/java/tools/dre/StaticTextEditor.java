/*
 * A StaticTextBoxEditor built without the line-spacing rows.
 */
package tools.dre;

public class StaticTextEditor extends StaticTextBoxEditor
{
	public StaticTextEditor (EditorWindow editor, WindowResource rsrc)
	{
		super(editor, rsrc, false);
	}
}
