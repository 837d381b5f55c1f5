package danger.content;

/**
 * Selects the store files that a content change listener or a FileSet is interested in.
 *
 * @see ContentManager#registerContentChangeListener
 */
public abstract class ContentFilter
{
    /**
     * Whether the file matches this filter.
     */
    public abstract boolean accept(StoreFile file);

    /**
     * Writes a description of this filter to the content log.
     */
    public void dump()
    {
        ContentManager.log.info(" . " + getClass().getName());
    }
}
