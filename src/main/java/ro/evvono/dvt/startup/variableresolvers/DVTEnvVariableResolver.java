package ro.evvono.dvt.startup.variableresolvers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.variableresolvers.PathVariableResolver;
import org.eclipse.core.runtime.Path;

/**
 * Resolves the path variables {@code DVT_ENV-NAME} to the value of the environment variable NAME,
 * so that linked resources and filters can point below an environment variable, for example
 * {@code ${DVT_ENV-HDL_MODELS}/src}. Registered for the variable {@value #VARIABLE}.
 */
public class DVTEnvVariableResolver extends PathVariableResolver {

	/** The name the resolver is registered under. */
	public static final String VARIABLE = "DVT_ENV"; //$NON-NLS-1$

	private static final String PREFIX = VARIABLE + "-"; //$NON-NLS-1$

	/**
	 * Environment variable references: {@code ${NAME}}, {@code $NAME} and {@code %NAME%}.
	 */
	private static final Pattern ENV_REFERENCE = Pattern.compile(
			"\\$\\{([a-zA-Z_][a-zA-Z0-9_]*)\\}|\\$([a-zA-Z_][a-zA-Z0-9_]*)|%([a-zA-Z_][a-zA-Z0-9_]*)%"); //$NON-NLS-1$

	/**
	 * @param variable {@code DVT_ENV-NAME}
	 * @return the location in environment variable NAME, as a URI string; {@code null} if the name
	 *         is not of this resolver or the environment variable is not set
	 */
	@Override
	public String getValue(String variable, IResource resource) {
		// Only names with the DVT_ENV- prefix resolve. For example, DVT_ENV-HDL_MODELS reads the
		// environment variable HDL_MODELS.
		if (variable == null || !variable.startsWith(PREFIX)) {
			return null;
		}
		String value = System.getenv(variable.substring(PREFIX.length()));
		if (value == null) {
			return null;
		}
		// Path variable values are URIs. Example: "/opt/my models" gives file:/opt/my%20models,
		// and toASCIIString escapes non-ASCII characters as well.
		return URIUtil.toURI(Path.fromOSString(value)).toASCIIString();
	}

	/**
	 * Rewrites every environment variable reference in the text ({@code ${NAME}}, {@code $NAME},
	 * {@code %NAME%}) as the path variable {@code ${DVT_ENV-NAME}}; the rest of the text is kept.
	 * 
	 * @return the rewritten text, {@code null} for {@code null}
	 */
	public static String toDvtEnvVariables(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = ENV_REFERENCE.matcher(text);
		StringBuilder result = new StringBuilder();
		// At each position ${NAME} is tried before $NAME, so braces are never left behind.
		// Example: "$HOME/x:%TMP%" becomes "${DVT_ENV-HOME}/x:${DVT_ENV-TMP}".
		while (matcher.find()) {
			String name = matcher.group(1) != null ? matcher.group(1)
					: matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
			// quoteReplacement keeps $ and the braces literal. Without it, appendReplacement would
			// read ${...} as a group reference.
			matcher.appendReplacement(result, Matcher.quoteReplacement("${" + PREFIX + name + "}")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
