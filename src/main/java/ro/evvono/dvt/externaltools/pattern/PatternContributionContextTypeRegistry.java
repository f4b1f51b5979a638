/*
 * Builds pattern context types on demand by id and registers each id only once, giving every new
 * type the same fixed set of variable resolvers. addContextType(String) checks the inherited map
 * first, then calls createContextType, which builds the type and attaches the list made by
 * createResolvers. Each resolver pairs a variable name with a human-readable description. Each
 * name listed here is one that PatternTranslator accepts inside ${...}.
 */
package ro.evvono.dvt.externaltools.pattern;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * Pattern context type registry which creates context types together with
 * their built-in variable resolvers.
 */
public class PatternContributionContextTypeRegistry extends
		PatternContextTypeRegistry {

	/**
	 * Adds the context type whose id is given.
	 * 
	 * @param id
	 *            the id of the context type to add
	 */
	public void addContextType(String id) {
		// Rejects a null id with an assertion failure before any lookup or creation takes place.
		Assert.isNotNull(id);

		// Duplicate ids are ignored, so the first type registered for an id is kept and no new
		// resolvers are built for it.
		if (getContextType(id) != null)
			return;

		// A null result means creation failed; then nothing is registered and the caller gets no
		// error.
		PatternContextType type = createContextType(id);
		if (type != null)
			addContextType(type);
	}

	/**
	 * Creates a context type for the given <code>contextTypeId</code>.
	 *
	 * @param contextTypeId the ID of the context type; cannot be <code>null</code>
	 * @return a context type instance or <code>null</code> if the instance could not be created
	 */
	public static PatternContextType createContextType(String contextTypeId) {
		Assert.isNotNull(contextTypeId);

		PatternContextType type;

		// Any exception thrown while building the type or its resolvers is caught below and turns
		// into a null return, which addContextType treats as nothing to register.
		try {
			type = new PatternContextType(contextTypeId);
			if (type != null) {
				// createResolvers builds new instances on every call, so two context types never
				// share resolver objects.
				PatternVariableResolver[] resolvers = createResolvers(contextTypeId); 
				for (int i= 0; i < resolvers.length; i++)
					type.addResolver(resolvers[i]);
				
				return type;
			}

		} catch (Exception e) {}

		return null;
	}

	/**
	 * The list does not depend on the id, so every context type gets the same fifteen resolvers,
	 * added in the order they are listed here.
	 */
	private static PatternVariableResolver[] createResolvers(
			String contextTypeId) {

		List<PatternVariableResolver> resolvers = new ArrayList<PatternVariableResolver>();
		PatternVariableResolver resolver = null;

		resolver = new PatternVariableResolver(
				"line",
				"Line at which the message occurs");
		resolvers.add(resolver);

		resolver = new PatternVariableResolver(
				"message", "Error/warning/info message"); //$NON-NLS-1$
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver(
				"message_g", "Error/warning/info message (greedy)");
		resolvers.add(resolver);

		resolver = new PatternVariableResolver(
				"message_l", "Error/warning/info message - can match a limited number of characters");
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver("url",
				"URL - can match a file, http, https, ftp url");
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver(
				"message_lg", "Error/warning/info message (greedy) - can match a limited number of characters");
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver(
				"message_qml", "Error/warning/info message (Questa multi line pattern)");
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver(
				"message_sl", "Error/warning/info message (single line)");
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver(
				"file", "File in which the message occurs");
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver(
				"nc_error_id", "A message specific error code used to get additional info from 'nchelp' (works only with IUS filters)");
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver("nc_tool", "Tool's name - used to get additional info from 'nchelp' (works only with IUS filters)");
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver(
				"v_error_id", "A message specific error code used to get additional info from 'verror' (works only with Questa filters)");
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver("v_error_tool", "Tool's name - used to get additional info from 'verror' (works only with Questa filters)");
		resolvers.add(resolver);
		
		resolver = new PatternVariableResolver(
				"max_lines", "Max. consecutive lines that a regex filter can match");
		resolvers.add(resolver);
		
		// This entry describes the cmd form rather than a literal name: in a pattern the two parts
		// after cmd: are a run configuration and a regex, which PatternTranslator turns into a
		// named group plus a DVTHyperlinkCommand.
		resolver = new PatternVariableResolver(
				"cmd:run_configuration:regular_expression", "Matches <regular_expression> and creates a hyperlink which launches <run_configuration>");
		resolvers.add(resolver);
		
		return resolvers.toArray(new PatternVariableResolver[resolvers.size()]);
	}
}
