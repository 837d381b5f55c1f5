/*
 * UtilFactory that supplies the java.util.zip-backed inflater and Adler-32 implementations, making
 * a new instance on each call.
 */
package danger.util;

public class SimUtilFactory extends UtilFactory {

	@Override
	public InflaterImpl makeInflaterImpl(boolean nowrap) {
		return new SimInflaterImpl(nowrap);
	}

	@Override
	public InflaterImpl makeInflaterImpl() {
		return new SimInflaterImpl();
	}

	@Override
	public Adler32Impl makeAdler32Impl() {
		return new SimAdler32Impl();
	}
}
