package danger.app;

import danger.system.SystemTimer;

/**
 * One entry of a Dispatcher's timer list: a node of the circular, doubly linked list that the
 * Dispatcher keeps ordered by wake time. The list head is a sentinel node whose next and prev
 * point at itself when no timer is running. A Timer owns one node and reuses it across start and
 * stop.
 */
final class TimerNode
{
	/** Neighbours in the Dispatcher's list; null while the timer is not running. */
	TimerNode next, prev;

	/** When the timer fires; created on the first start and reset on each restart. */
	SystemTimer wake;

	/** Delay in milliseconds between start (or the last firing) and the next firing. */
	int delay;

	/** Whether the timer is started again after it fires. */
	boolean repeats;

	/** The listener that receives the timer event, or null for the dispatcher's default. */
	Listener target;

	/** Sent as the timer event's data. */
	int data;

	/** Sent as the timer event's argument. */
	Object context;

	/** True while the node is linked into a Dispatcher's list. */
	boolean active;
}
