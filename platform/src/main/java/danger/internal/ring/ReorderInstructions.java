package danger.internal.ring;

import danger.ui.View;

/**
 * The view that tells the user how to move an item while the ring is being reordered. RingView
 * shows it in the splash area for the duration of the reorder; a RingView subclass supplies it
 * through getReorderInstructions() and draws the instructions in its paint().
 */
public abstract class ReorderInstructions extends View
{
	protected ReorderInstructions()
	{
	}
}
