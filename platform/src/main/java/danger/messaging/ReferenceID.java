package danger.messaging;

/**
 * The reference by which the service that carries a message identifies it (a message number, a
 * message ID string, ...). Two references are equal when they are of the same kind and hold equal
 * values.
 *
 * @param <T> the type of the value
 */
public class ReferenceID<T> {

	private final T mValue;

	public ReferenceID ( T value )
	{
		mValue = value;
	}

	public T getValue ()
	{
		return mValue;
	}

	public boolean equals ( Object o )
	{
		if ( this == o )
			return true;
		if ( o == null || o.getClass() != getClass() )
			return false;
		Object other = ( (ReferenceID<?>) o ).mValue;
		return ( mValue == null ) ? other == null : mValue.equals( other );
	}

	public int hashCode ()
	{
		return ( mValue == null ) ? 0 : mValue.hashCode();
	}
}
