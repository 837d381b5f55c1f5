/*
 * Repaints under a TitleBarCluster parent mark that parent dirty instead.
 */
package danger.ui;

class StatusView extends View
{
	
	public void 
	invalidate()
	{
		if(getParent() instanceof TitleBarCluster)
		((TitleBarCluster)getParent()).setDirty();
		else
		super.invalidate();
	}
}
