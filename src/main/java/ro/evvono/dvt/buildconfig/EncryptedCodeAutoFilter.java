/*
 * Decides which source paths get encrypted-code auto handling, using an ordered list of include
 * and exclude path patterns, and stores each answer under the raw path string. It also collects
 * two lists of AutoDefineAPIWrapper objects, which clear empties together. Callers raise counters
 * for fields, functions, arguments, constraints and closed scopes through the increment methods.
 * The debug flag comes from the project at construction. Equality and hashing cover every field,
 * including the cache and both wrapper lists, so two filters with the same patterns can be unequal
 * once their caches hold different entries.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.AutoDefineAPIWrapper;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

public class EncryptedCodeAutoFilter implements Serializable{

	private static final long serialVersionUID = 1L;

	private List<EncryptedCodeAutoPath> encryptedCodeAutoPaths = new ArrayList<>();

	/**
	 * Keyed by the path string exactly as queried, before translation. Each value is the final
	 * include decision for that string.
	 */
	private Map<String,Boolean> encryptedCodePathsCache;

	private List<AutoDefineAPIWrapper> hidWrappers = new ArrayList<AutoDefineAPIWrapper>();

	private List<AutoDefineAPIWrapper> hidOperatorWrappers = new ArrayList<AutoDefineAPIWrapper>();

	private int nOfFields;

	private int nOfFunctions;

	private int nOfArguments;

	private int nOfConstraints;
	
	private int nOfClosedScopes;
	
	private boolean debug;

	public EncryptedCodeAutoFilter(IProject project) {
		encryptedCodePathsCache = new HashMap<>();
		debug = BuildConfigManager.isEncryptedCodeDebug(project);
		nOfArguments = 0;
		nOfFunctions = 0;
		nOfFields = 0;
		nOfConstraints = 0;
		nOfClosedScopes = 0;
	}

	public int getNofArguments()
	{
		return nOfArguments;
	}

	public int getNofFields()
	{
		return nOfFields;
	}

	public int getNofFunctions()
	{
		return nOfFunctions;
	}

	public int getNofConstraints()
	{
		return nOfConstraints;
	}

	public void incrementArguments()
	{
		nOfArguments++;
	}

	public void incrementConstraints()
	{
		nOfConstraints++;
	}

	public void incrementFunctions()
	{
		nOfFunctions++;
	}

	public void incrementFields()
	{
		nOfFields++;
	}

	public void incrementClosedScopes()
	{
		nOfClosedScopes++;
	}

	public int getNOfClosedScopes()
	{
		return nOfClosedScopes;
	}

	public void add(String pattern, boolean exclude)
	{
		// Patterns are translated once here, and each queried path goes through the same
		// translation in internalHasEncryptedCodeAutoPath before matching.
		pattern = DVTStringUtil.translatePathPatternToLinuxPattern(pattern);
		encryptedCodeAutoPaths.add(new EncryptedCodeAutoPath(pattern, exclude));
	}

	public void addEncryptedCodeAutoFilter(EncryptedCodeAutoFilter skipCompileFilter)
	{
		// Takes the other filter's path objects but leaves this filter's cache as it is, so
		// entries cached earlier keep their old answers.
		encryptedCodeAutoPaths.addAll(skipCompileFilter.encryptedCodeAutoPaths);
	}

	public boolean hasEncryptedCodeAutoPath(ParserPath path)
	{
		if (path == null)
			return false;

		// The lookup uses the ParserPath's raw path field, not its canonical path.
		return internalHasEncryptedCodeAutoPath(path.path);
	}

	public boolean hasEnabledEncryptedCodeAuto()
	{
		if (encryptedCodeAutoPaths != null && !encryptedCodeAutoPaths.isEmpty())
		{
			return true;
		}

		return false;
	}

	private boolean internalHasEncryptedCodeAutoPath(String initialPath)
	{
		// A cached answer returns at once, so the pattern loop runs at most once for each distinct
		// path string.
		Boolean hasEncryptedCodeAutoPath = encryptedCodePathsCache.get(initialPath);
		if (hasEncryptedCodeAutoPath != null)
			return hasEncryptedCodeAutoPath;

		String path = DVTStringUtil.translatePathPatternToLinuxPattern(initialPath);
		// Only the last segment is tested for the reserved prefixes. "/a/__sln__top.sv" is
		// rejected here even when an include pattern matches it, while "/__sln__/top.sv" goes on
		// to the loop.
		String filename = Path.fromOSString(path).lastSegment();
		// Names with one of these prefixes always give false, and this answer is not cached.
		if ((filename != null) && (
				filename.startsWith("__edt__")  || 
				filename.startsWith("__sln__")  ||
				filename.startsWith("__msdl__") ||
				filename.startsWith("__pss__")  ||
				filename.startsWith("__vlog__") )
		)
			return false;

		// Exclusion wins whatever the order. The first matching exclude pattern returns false,
		// while an include match only sets this flag and the loop goes on. If A includes a path
		// and B excludes it, the result is false in either order. A path matched only by A gives
		// true, and a path matched by neither gives false.
		boolean includeMatch = false;
		for (EncryptedCodeAutoPath autoCorrectScopePath : encryptedCodeAutoPaths)
		{
			if (autoCorrectScopePath.exclude) 
			{
				if (autoCorrectScopePath.stringMatcher.match(path))
				{
					encryptedCodePathsCache.put(initialPath, false);
					return false;
				}
				continue; 
			}
			if (autoCorrectScopePath.stringMatcher.match(path))
				includeMatch = true;
		}

		// Both true and false are cached, including the false given when there are no patterns.
		encryptedCodePathsCache.put(initialPath, includeMatch);
		return includeMatch;
	}

	private static class EncryptedCodeAutoPath implements Serializable
	{
		private static final long serialVersionUID = 1L;

		StringMatcher stringMatcher;
		boolean exclude;

		EncryptedCodeAutoPath(String pattern, boolean exclude)
		{
			stringMatcher = new StringMatcher(pattern, false, false, true);
			this.exclude = exclude;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
			result = prime * result + (this.exclude ? 1231 : 1237);
			result = prime * result + ((this.stringMatcher == null) ? 0 : this.stringMatcher.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;

			if (!(obj instanceof EncryptedCodeAutoPath))
				return false;

			EncryptedCodeAutoPath other = (EncryptedCodeAutoPath) obj;
			if (this.exclude != other.exclude)
				return false;

			if (this.stringMatcher == null)
			{
				if (other.stringMatcher != null)
					return false;
			}
			else if (!this.stringMatcher.equals(other.stringMatcher))
				return false;

			return true;
		}

	}

	public String toString() 
	{
		StringBuilder result = new StringBuilder();
		if (encryptedCodeAutoPaths != null
				&& !encryptedCodeAutoPaths.isEmpty()) {
			// Only the patterns are printed, not the exclude flag, so an include and an exclude of
			// the same pattern look alike.
			for (EncryptedCodeAutoPath encryptedCodeAutoPath : encryptedCodeAutoPaths) {
				result.append("[");
				result.append(encryptedCodeAutoPath.stringMatcher.toString());
				result.append("]");
			}
			return result.toString();
		} else {
			return result.toString();
		}
	}

	public void addHidWrapper(AutoDefineAPIWrapper wrapper)
	{
		hidWrappers.add(wrapper);
	}

	public void addHidOperatorWrapper(AutoDefineAPIWrapper wrapper)
	{
		hidOperatorWrappers.add(wrapper);
	}

	public List<AutoDefineAPIWrapper> getHidWrappers()
	{
		// Returns the field itself, so changes the caller makes alter this filter, and clear
		// empties the list the caller holds.
		return hidWrappers;
	}

	public List<AutoDefineAPIWrapper> getHidOperatorWrappers()
	{
		return hidOperatorWrappers;
	}

	public void clear()
	{
		// Only the wrapper lists are emptied. Patterns, cache, counters and the debug flag stay.
		hidOperatorWrappers.clear();
		hidWrappers.clear();
	}

	public boolean isDebug()
	{
		return debug;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		EncryptedCodeAutoFilter that = (EncryptedCodeAutoFilter) o;

		if (nOfFields != that.nOfFields) return false;
		if (nOfFunctions != that.nOfFunctions) return false;
		if (nOfArguments != that.nOfArguments) return false;
		if (nOfConstraints != that.nOfConstraints) return false;
		if (nOfClosedScopes != that.nOfClosedScopes) return false;
		if (debug != that.debug) return false;
		if (encryptedCodeAutoPaths == null) {
			if (that.encryptedCodeAutoPaths != null) return false;
		} else if (!encryptedCodeAutoPaths.equals(that.encryptedCodeAutoPaths)) return false;
		if (encryptedCodePathsCache == null) {
			if (that.encryptedCodePathsCache != null) return false;
		} else if (!encryptedCodePathsCache.equals(that.encryptedCodePathsCache)) return false;
		if (hidWrappers == null) {
			if (that.hidWrappers != null) return false;
		} else if (!hidWrappers.equals(that.hidWrappers)) return false;
		if (hidOperatorWrappers == null) {
			if (that.hidOperatorWrappers != null) return false;
		} else if (!hidOperatorWrappers.equals(that.hidOperatorWrappers)) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = 7;
		result = 31 * result + nOfFields;
		result = 31 * result + nOfFunctions;
		result = 31 * result + nOfArguments;
		result = 31 * result + nOfConstraints;
		result = 31 * result + nOfClosedScopes;
		result = 31 * result + (debug ? 1 : 0);
		result = 31 * result + (this.encryptedCodeAutoPaths != null ? this.encryptedCodeAutoPaths.hashCode() : 0);
		result = 31 * result + (this.encryptedCodePathsCache != null ? this.encryptedCodePathsCache.hashCode() : 0);
		result = 31 * result + (this.hidWrappers != null ? this.hidWrappers.hashCode() : 0);
		result = 31 * result + (this.hidOperatorWrappers != null ? this.hidOperatorWrappers.hashCode() : 0);

		return result;
	}
}
