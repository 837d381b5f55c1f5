package danger.util;

/**
 * Marks a CharSequence whose toString() returns its whole text at no cost, because it keeps
 * that String. Text code reads such sequences through their String.
 */
public interface StringWrapper
{
	public String toString();
}
