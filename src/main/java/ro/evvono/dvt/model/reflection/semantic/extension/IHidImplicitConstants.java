/*
 * Assigns each implicit hid kind a fixed int id, 0 for none and negative numbers for the others.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public interface IHidImplicitConstants {
	public static enum ImplicitType {
		NO_TYPE(0), VARIADIC_LIMIT(-1), CONNECTED(-2), UNCONNECTED(-3), DOT_STAR_CONNECTED(-4), OPEN_UNCONNECTED(-5), CONCATENATION_REPLICATION(-6),
		EMPTY(-7), EMPTY_QUEUE(-8), ID(-9), PHYSICAL_UNIT(-10), EMPTY_JUMP(-11), QUA_NUMBER(-12),
		SEQ_BLOCK_LIMIT(-13), METHOD_CALL_LIMIT(-14), RANDCASE_BLOCK_LIMIT(-15);
		public final int id;
		/**
		 * Static enum fields are set after all constants exist, so CONNECTED.id is ready; this
		 * yields "(-2)", and the next line yields "(-3)".
		 */
		public final static String IMPLICIT_CONNECTED_STRING = new StringBuilder("(").append(String.valueOf(CONNECTED.id)).append(")").toString();
		public final static String IMPLICIT_UNCONNECTED_STRING = new StringBuilder("(").append(String.valueOf(UNCONNECTED.id)).append(")").toString();

		ImplicitType(int id) {
			this.id = id;
		}
	}
}
