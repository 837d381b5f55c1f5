/*
 * Callback that IconEditor notifies after each icon choice updates its button text.
 */
package tools.dre;

interface IconEditorCaller
{
   public void updateIconPreview(IconEditor editor);
}
