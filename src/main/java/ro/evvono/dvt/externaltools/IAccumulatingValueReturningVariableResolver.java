package ro.evvono.dvt.externaltools;

/**
 * A dynamic variable resolver that returns a string but that can also accumulate some items
 * during the resolve process. It is the responsibility of the caller to save and reset
 * the accumulated values.
 */
public interface IAccumulatingValueReturningVariableResolver {

	static String TITLE_CONTRIBUTION = "ro.evvono.dvt.DVTCustomDialog.titleContribution"; //$NON-NLS-1$
	
	/**
	 * Values live in JVM system properties, so they are shared by the whole process.
	 */
	public static class AccumulatingValueReturningVariableResolverRepo {
		public static String get(String key) {
			return System.getProperty(key);
		}
		
		public static void accumulate(String key, String value) {
			// If the key was never set, getProperty returns null and the stored value starts with
			// the text "null"; call reset first.
			System.setProperty(key, System.getProperty(key) + value);
		}
		
		public static void reset(String key) {
			System.setProperty(key, ""); //$NON-NLS-1$
		}
	}
}
