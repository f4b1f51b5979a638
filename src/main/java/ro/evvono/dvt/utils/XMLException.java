/*
 * Unchecked exception that wraps the underlying cause of an XML configuration problem together
 * with the path of the file it came from; the three constants are message prefixes for separate
 * configuration kinds.
 */
package ro.evvono.dvt.utils;

public class XMLException extends RuntimeException {
	
	public static final String COMPILE_WAIVER_CONFIG_ERROR = "COMPILE WAIVER CONFIG ERROR ";
	public static final String VERISSIMO_WAIVER_CONFIG_ERROR = "VERISSIMO WAIVER CONFIG ERROR ";
	public static final String RULESET_CONFIG_ERROR = "RULESET CONFIG ERROR ";

	private static final long serialVersionUID = 1851711767431508982L;
	private final String fFileName;
	
	public XMLException(Throwable e, String fileName) {
		super(e);
		fFileName = fileName;		
	}
	
	public String getFileName(){
		return fFileName;
	}
}
