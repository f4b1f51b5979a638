/*
 * Holds the user-visible strings of the trace connections view, loaded through the Eclipse NLS
 * mechanism. When the class is first initialised, the static block binds each public static String
 * field to the message with the same key in the bundle named after this class. A key renamed in
 * one place must therefore be renamed in the other. Callers read the fields directly, and the
 * class is never instantiated.
 */
package ro.evvono.dvt.ui.trace.connections;

import org.eclipse.osgi.util.NLS;

/**
 * Messages used in the TraceConnect View. 
 * For internationalization.
 *
 */
@SuppressWarnings("all")
public class TCViewMessages extends NLS {
	/**
	 * The bundle base name is the class's qualified name, so NLS looks for a properties file
	 * beside this class in the same package.
	 */
	private static final String BUNDLE_NAME = TCViewMessages.class.getName();

	public static String fJobText;
	public static String fJobTaskSearchInstancesText;
	public static String fJobTaskUpdatingDesignHierarchyText;
	public static String fJobTaskTraceDriveText;
	public static String fJobTaskTraceLoadText;
	public static String fJobTaskConstructingModelText;
	public static String fJobTaskConstructingTreeText;
	public static String fJobTaskFilteredTreeText;

	public static String fIncorrectProjectMessage;
	public static String fIncorrectTopMessage;
	public static String fFilteredHierarchyMessage;
	public static String fDifferentProjectsMessage;
	public static String fIncorrectSignalMessage;
	public static String fNoInstancesFoundMessageParam;
	public static String fFailedTraceOperationMessage;
	public static String fSelectInstanceViewMessage;
	public static String fCouldNotOpenDesignHierarchy;

	
	public static String fTraceDriveText;
	public static String fTraceLoadText;
	public static String fTraceDriveAndLoadText;
	public static String fTraceShowFullHierarchyText;
	public static String fTraceShowRootText;
	public static String fTraceExpandAllText;
	public static String fTraceCollapseAllText;
	public static String fTraceShowDiagramAll;
	public static String fTraceShowDiagramPath;
	public static String fTraceShowContentAsList;
	
	static {
		// Runs once at class initialisation. NLS gives any field without a matching key a
		// placeholder message rather than leaving it null.
		NLS.initializeMessages(BUNDLE_NAME, TCViewMessages.class);
	}

	/**
	 * The constructor is private, so only the static fields are used.
	 */
	private TCViewMessages() {
	}

}
