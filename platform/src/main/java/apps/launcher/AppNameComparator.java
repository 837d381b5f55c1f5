package apps.launcher;

import danger.app.Bundle;

import java.util.Comparator;

/**
 * Orders bundles by the name the user sees, ignoring case; a bundle without a name comes first.
 */
final class AppNameComparator implements Comparator
{
	public int compare(Object a, Object b)
	{
		String nameA = ((Bundle) a).getDisplayName();
		String nameB = ((Bundle) b).getDisplayName();
		if (nameA == null)
			return (nameB == null) ? 0 : -1;
		if (nameB == null)
			return 1;
		return nameA.compareToIgnoreCase(nameB);
	}
}
