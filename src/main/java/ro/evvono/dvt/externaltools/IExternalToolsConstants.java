package ro.evvono.dvt.externaltools;

/**
 * External tools constants
 *
 */
public interface IExternalToolsConstants {

	/**
	 * Name of the builder.
	 * <p>
	 * Type: <code>String</code>
	 * </p>
	 */
	public static final String ATTR_BUILDER_NAME = "ATTR_BUILDER_NAME"; //$NON-NLS-1$

	/**
	 * Builder enabled flag.
	 * <p>
	 * Type: <code>boolean</code>
	 * </p>
	 */
	public static final String ATTR_BUILDER_ENABLED = "ATTR_BUILDER_ENABLED"; //$NON-NLS-1$

	/**
	 * String array of the kind of resources that are relevant to a builder.
	 * <p>
	 * Type: <code>String</code> (array)
	 * </p>
	 */
	public static final String ATTR_FILTERS_KIND = "ATTR_FILTERS_KIND"; //$NON-NLS-1$

	/**
	 * Set to <code>0</code> or <code>1</code> indicating configured triggers
	 * requested by the builder.
	 * <p>
	 * Type: <code>Map</code>
	 * </p>
	 */
	public static final String ATTR_TRIGGERS_CONFIGURED = "ATTR_TRIGGERS_CONFIGURED"; //$NON-NLS-1$

	/**
	 * Specifies the working directory for this builder as literal a file path.
	 * The special variable <code>${project_loc}</code> can be
	 * used for the location of the current project.
	 * <p>
	 * Type: <code>String</code>
	 * </p>
	 */
	public static final String ATTR_WORKING_DIRECTORY = "ATTR_WORKING_DIRECTORY"; //$NON-NLS-1$

	/**
	 * Argument used in the autoBuild phase (may be empty) and got automatically
         * after each save in source code.
	 * <p>
	 * Type: <code>String</code>
	 * </p>
	 * 
	 * @see IExternalToolsConstants#VAR_RESOURCE_LOC
	 */
	public static final String ATTR_AUTO_COMMAND = "ATTR_AUTO_COMMAND"; //$NON-NLS-1$

	/**
	 * Command used in the full Build phase (may be empty).
	 * <p>
	 * Type: <code>String</code>
	 * </p>
	 * 
	 * @see IExternalToolsConstants#VAR_RESOURCE_LOC
	 */
	public static final String ATTR_FULL_COMMAND = "ATTR_FULL_COMMAND"; //$NON-NLS-1$

	/**
	 * Command used in the clean phase (may be empty).
	 * <p>
	 * Type: <code>String</code>
	 * </p>
	 * 
	 * @see IExternalToolsConstants#VAR_RESOURCE_LOC
	 */
	public static final String ATTR_CLEAN_COMMAND = "ATTR_CLEAN_COMMAND"; //$NON-NLS-1$

	/**
	 * Boolean specifying whether the environment variables for this builder
	 * should be appended to the current system environment variables, or
	 * replace the current system environment variables.
	 * <p>
	 * If this attribute is <code>true</code> or not present, this builder
	 * will run with the same system environment variables as this workbench
	 * (as returned by <code>System.getenv</code>).
	 * If this attribute is specified and <code>false</code>,
	 * this builder will run with only the environment variables specified by the
	 * attribute <code>ATTR_ENVIRONMENT_VARIABLES</code>.
	 * </p>
	 * <p>
	 * Type: <code>boolean</code>
	 * </p>
	 */
	public static final String ATTR_APPEND_ENVIRONMENT_VARIABLES = "ATTR_APPEND_ENVIRONMENT_VARIABLES"; //$NON-NLS-1$

	/**
	 * Specifies the environment variables for this builder.
	 * <code>Map</code> maps from <code>String</code> (variable name) to
	 * <code>String</code> (variable value). This attribute supports
	 * <code>${expression}</code> variable references as defined by
	 * <code>IStringVariableManager.performStringSubstitution</code>.
	 * <p>
	 * Type: <code>Map</code>
	 * </p>
	 */
	public static final String ATTR_ENVIRONMENT_VARIABLES = "ATTR_ENVIRONMENT_VARIABLES"; //$NON-NLS-1$
	
	
	/**
	 * Standard error status code (value 150) indicating an unexpected internal error.
	 */
	public static final int ERR_INTERNAL_ERROR= 150;


	/**
	 * Variable name without the ${...} wrapper, usable in the commands.
	 */
	public static final String VAR_RESOURCE_LOC = "resource_loc"; //$NON-NLS-1$

	/**
	 * Display label for configurations created by the user.
	 */
	public static final String USER_DEFINED = "User defined"; //$NON-NLS-1$
	

	/**
	 * Values for ATTR_FILTERS_KIND; each identifies the resources relevant to one language kind.
	 */
	public static final String GENERIC_KIND = "ro.evvono.dvt.genericKind";
	public static final String VHDLDT_KIND = "ro.evvono.dvt.vhdldtKind";
	public static final String VLOGDT_KIND = "ro.evvono.dvt.vlogdtKind";
	public static final String EDT_KIND ="ro.evvono.dvt.edtKind";
	public static final String SLNDT_KIND = "ro.evvono.dvt.slndtKind";
	public static final String SDLDT_KIND = "ro.evvono.dvt.sdldtKind";
	public static final String MSDLDT_KIND = "ro.evvono.dvt.msdldtKind";
	public static final String PSSDT_KIND = "ro.evvono.dvt.pssdtKind";
	
	/**
	 * Distinguishes build configurations from launch configurations.
	 */
	public static final int BUILD_KIND = 0;
	public static final int LAUNCH_KIND = 1;



}
