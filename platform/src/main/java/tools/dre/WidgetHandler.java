package tools.dre;

/**
 * Runnable classes whose run method executes the results of other threads.
 */
class WidgetHandler implements Runnable
{
	/** Delete the widget with the given structure id. */
	public static final int DELETE_WIDGET = 0;

	/** Move the widget with the given structure id. */
	public static final int MOVE_WIDGET = 1;

	/**
	 * Constructor for actions with a single ID.
	 * @param action What to do.
	 * @param id The widget id.
	 */
	public WidgetHandler(int action, int id)
	{
		// Single-ID actions pass 0 as the argument, which DELETE_WIDGET never reads.
		this(action, id, 0);
	}

	/**
	 * Constructor.
	 * @param action What to do.
	 * @param id The widget id.
	 * @param newParentId The action argument, used for moving widget.
	 */
	public WidgetHandler(int action, int id, int newParentId)
	{
		// The action code is stored unchecked.
		m_action = action;
		m_id = id;
		m_arg = newParentId;
	}

	/**
	 * Performs the action.
	 */
	public void run()
	{
		// An action code matching neither constant does nothing.
		switch (m_action)
		{
			case DELETE_WIDGET:
				Preview.deleteWidget(m_id);
				break;
			case MOVE_WIDGET:
				Preview.moveWidgetIfEditing(m_id, m_arg);
				break;
		}
	}

	/** The operation to perform. */
	int m_action;

	/** The ID for the widget to act on. */
	int m_id;

	/** An int argument whose use depends on the action. */
	int m_arg;
}
