package danger.content;

/**
 * A filter that matches every file; the filter of listeners registered without one.
 */
class IndiscriminateFilter extends ContentFilter
{
    public boolean accept(StoreFile file)
    {
        return true;
    }

    public void dump()
    {
        ContentManager.log.info(" . every file");
    }
}
