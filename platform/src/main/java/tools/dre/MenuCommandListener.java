/*
 * Receives the integer command that MenuCommandCenter dispatches when a registered item or button
 * fires.
 */
package tools.dre;

interface MenuCommandListener
{
	public void performMenuAction( int inCommand );
}
