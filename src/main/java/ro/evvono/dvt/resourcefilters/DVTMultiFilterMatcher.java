package ro.evvono.dvt.resourcefilters;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.filtermatchers.AbstractFileInfoMatcher;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * The file info matcher of the DVT resource filters (filter matcher id
 * <code>ro.evvono.dvt.multiFilter</code>). Its argument is
 * <code>1.0-&lt;attribute&gt;-matches-&lt;caseSensitive&gt;-&lt;regularExpression&gt;-&lt;value&gt;</code>,
 * where the attribute is <code>name</code>, <code>location</code> or
 * <code>projectRelativePath</code> (paths in portable form). The value is a regular expression, a
 * pattern with the <code>*</code> and <code>?</code> wildcards, or, for a project relative path
 * without wildcards, the path itself.
 */
public class DVTMultiFilterMatcher extends AbstractFileInfoMatcher {

	static final String NAME = "name"; //$NON-NLS-1$
	static final String LOCATION = "location"; //$NON-NLS-1$
	static final String PROJECT_RELATIVE_PATH = "projectRelativePath"; //$NON-NLS-1$

	private String fAttribute;
	private Pattern fRegex;
	private StringMatcher fWildcards;

	@Override
	public void initialize(IProject project, Object arguments) throws CoreException {
		// A limit of 6 keeps dashes inside the value: "1.0-name-matches-false-false-a-b" gives the
		// value "a-b". parts[0] is never checked.
		String[] parts = arguments instanceof String ? ((String) arguments).split("-", 6) : new String[0]; //$NON-NLS-1$
		if (parts.length != 6 || !"matches".equals(parts[2])) { //$NON-NLS-1$
			throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", "Invalid DVT resource filter: " + arguments)); //$NON-NLS-1$
		}
		fAttribute = parts[1];
		if (!NAME.equals(fAttribute) && !LOCATION.equals(fAttribute) && !PROJECT_RELATIVE_PATH.equals(fAttribute)) {
			throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", "Unknown DVT resource filter attribute: " + fAttribute)); //$NON-NLS-1$
		}
		// parseBoolean reads anything other than "true" (in any case) as false.
		boolean caseSensitive = Boolean.parseBoolean(parts[3]);
		String value = parts[5];
		if (Boolean.parseBoolean(parts[4])) {
			try {
				fRegex = Pattern.compile(value, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
			} catch (PatternSyntaxException e) {
				throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", "Invalid regular expression in DVT resource filter: " + value, e)); //$NON-NLS-1$
			}
		} else {
			// Without the regular expression flag, the value goes to StringMatcher, ignoring case
			// when caseSensitive is false.
			fWildcards = new StringMatcher(value, !caseSensitive, false);
		}
	}

	@Override
	public boolean matches(IContainer parent, IFileInfo fileInfo) throws CoreException {
		String text;
		switch (fAttribute) {
		case NAME:
			text = fileInfo.getName();
			break;
		case LOCATION:
			IPath location = parent.getLocation();
			// A parent with no local location never matches a location filter.
			if (location == null) {
				return false;
			}
			text = location.append(fileInfo.getName()).toPortableString();
			break;
		// This is the project relative path, the only attribute left after initialize.
		default:
			text = parent.getProjectRelativePath().append(fileInfo.getName()).toPortableString();
			break;
		}
		// matches() requires the whole name or path to fit the expression, not just a part of it.
		return fRegex != null ? fRegex.matcher(text).matches() : fWildcards.match(text);
	}
}
