package danger.internal.ring;

/**
 * A condition on ring items, for Model.findItem() and its folder and vector forms.
 */
public interface ItemTester
{
	/** Returns true if item is the one searched for. */
	public boolean test(Item item);
}
