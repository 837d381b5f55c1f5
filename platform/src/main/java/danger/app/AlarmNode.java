package danger.app;

/**
 * One entry of the AlarmDispatcher's queue: a node of the circular, doubly linked list kept in
 * ascending order of wake time. The queue head is a sentinel whose next and prev point at itself
 * when the queue is empty. Each Alarm owns one node.
 */
final class AlarmNode
{
	/** Neighbours in the queue; meaningful only while active. */
	AlarmNode next, prev;

	/** Absolute time, in seconds (Hardware.getAbsoluteTime()), at which the alarm fires. */
	int wake;

	/** The application that set the alarm; it receives the event when target is null. */
	Application app;

	/** The listener that receives the alarm event, or null for the application. */
	Listener target;

	/** Sent as the alarm event's data. */
	int data;

	/** Sent as the alarm event's argument. */
	Object context;

	/** True while the node is linked into the queue. */
	boolean active;
}
