package danger.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Resolves meta-key strings in autotext values. A meta-key string names one of the MetaStrings
 * entries between percent signs, by the name of its ID_ constant without the prefix: for
 * example "%BRAND_NAME%" stands for MetaStrings.get(MetaStrings.ID_BRAND_NAME), so that an
 * autotext value can follow the configured brand, device and partner names.
 */
final class MetaKeyDictionary
{
	private static final char MARK = '%';

	/** Names to meta-IDs (Integer); null until initialize runs. */
	private static Hashtable sKeys;

	private MetaKeyDictionary()
	{
	}

	/**
	 * Builds the table of names from the ID_ constants of MetaStrings.
	 */
	static synchronized void initialize()
	{
		Hashtable keys = new Hashtable();
		Field[] fields = MetaStrings.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			int mod = f.getModifiers();
			if (!f.getName().startsWith("ID_") || f.getType() != int.class || !Modifier.isStatic(mod))
				continue;
			try {
				keys.put(f.getName().substring(3), new Integer(f.getInt(null)));
			} catch (IllegalAccessException e) {
				DEBUG.p("MetaKeyDictionary: can't read " + f.getName());
			}
		}
		sKeys = keys;
	}

	/**
	 * The text a meta-key string stands for.
	 *
	 * @return the text, or null when value is not a known meta-key string
	 */
	static synchronized String lookup(String value)
	{
		if (sKeys == null)
			initialize();

		int n = value.length();
		if (n < 3 || value.charAt(0) != MARK || value.charAt(n - 1) != MARK)
			return null;
		Integer id = (Integer) sKeys.get(value.substring(1, n - 1));
		if (id == null)
			return null;
		return MetaStrings.get(id.intValue());
	}
}
