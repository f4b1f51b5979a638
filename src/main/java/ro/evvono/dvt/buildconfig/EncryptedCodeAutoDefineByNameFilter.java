/*
 * Holds name patterns that select names for encrypted-code auto-define, with a defined-macro
 * counter and a debug flag read from the project when the filter is built. Patterns are added one
 * at a time with add or merged from another filter, each wrapped in a StringMatcher.
 * hasEncryptedCodeAutoPath then reports whether any pattern matches a name. Callers raise the
 * counter through incrementDefinedMacros. Equality and hashing cover the patterns, the counter and
 * the debug flag.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.utils.StringMatcher;

public class EncryptedCodeAutoDefineByNameFilter implements Serializable{

	private static final long serialVersionUID = 1L;

	private List<EncryptedCodeAutoPattern> encryptedCodeAutoNamePatterns = new ArrayList<>();

	private int nOfDefinedMacros = 0;
	
	private boolean debug;
	
	public EncryptedCodeAutoDefineByNameFilter(IProject project) {
		// The debug flag is set only here, so later changes to the project setting are not seen by
		// this instance.
		debug = BuildConfigManager.isEncryptedCodeDebug(project);
	}

	public void incrementDefinedMacros()
	{
		nOfDefinedMacros++;
	}
	
	public int getNofDefinedMacros()
	{
		return nOfDefinedMacros;
	}
	
	public void add(String pattern)
	{
		encryptedCodeAutoNamePatterns.add(new EncryptedCodeAutoPattern(pattern));
	}

	public void addEncryptedCodeAutoFilter(EncryptedCodeAutoDefineByNameFilter skipCompileFilter)
	{
		// Appends the other filter's pattern objects after this filter's own. Duplicates are kept.
		encryptedCodeAutoNamePatterns.addAll(skipCompileFilter.encryptedCodeAutoNamePatterns);
	}
	
	public boolean hasEncryptedCodeAutoPath(String name) 
	{
		// A null name never matches, so the pattern loop never receives null.
		if (name == null)
			return false;

		return internalHasEncryptedCodeAutoPath(name);
	}
	
	public boolean hasEnabledEncryptedCodeAuto()
	{
		// True as soon as one pattern exists, whether or not that pattern could match anything.
		if (encryptedCodeAutoNamePatterns != null && !encryptedCodeAutoNamePatterns.isEmpty())
		{
			return true;
		}
		
		return false;
	}
	
	private boolean internalHasEncryptedCodeAutoPath(String name) 
	{
		for(EncryptedCodeAutoPattern autoPattern : encryptedCodeAutoNamePatterns)
		{
			// The first matching pattern ends the search. With no patterns, or only patterns
			// without a matcher, the result is false.
			if(autoPattern.stringMatcher != null && autoPattern.stringMatcher.match(name))
				return true;
		}
	
		return false;
	}

	private static class EncryptedCodeAutoPattern implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		StringMatcher stringMatcher;

		EncryptedCodeAutoPattern(String pattern) 
		{
			stringMatcher = new StringMatcher(pattern, false, false, true);
		}

		@Override
		public boolean equals(Object obj) 
		{
			if (this == obj) return true;
			if (obj == null || getClass() != obj.getClass()) return false;

			EncryptedCodeAutoPattern encryptedCodeAutoPattern = (EncryptedCodeAutoPattern) obj;
			if(stringMatcher != null && encryptedCodeAutoPattern.stringMatcher != null)
			{
				return stringMatcher.equals(encryptedCodeAutoPattern.stringMatcher);
			}
			else if (stringMatcher != encryptedCodeAutoPattern.stringMatcher)
			{	
				return true;	
			}				

			return false;
		}

		@Override
		public int hashCode()
		{
			int result = 7;
			result = 31 * result + (this.stringMatcher != null ? this.stringMatcher.hashCode() : 0);
			return result;
		}
	}
	
	public String toString() 
	{
		StringBuilder result = new StringBuilder();
		if (encryptedCodeAutoNamePatterns != null
				&& !encryptedCodeAutoNamePatterns.isEmpty()) {
			for (EncryptedCodeAutoPattern encryptedCodeAutoPath : encryptedCodeAutoNamePatterns) {
				result.append("[");
				// Each pattern is wrapped in brackets, so two patterns print as "[p1][p2]". No
				// patterns give an empty string.
				result.append(encryptedCodeAutoPath.stringMatcher.toString());
				result.append("]");
			}
			return result.toString();
		} else {
			return result.toString();
		}
	}

	public boolean isDebug()
	{
		return debug;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		EncryptedCodeAutoDefineByNameFilter that = (EncryptedCodeAutoDefineByNameFilter) obj;

		// List equality depends on order, so the same patterns added in a different order make two
		// filters unequal.
		if (!encryptedCodeAutoNamePatterns.equals(that.encryptedCodeAutoNamePatterns)) return false;
		if(nOfDefinedMacros != that.nOfDefinedMacros) return false;
		if(debug != that.debug) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = 7;
		result = 31 * result + this.encryptedCodeAutoNamePatterns.hashCode();
		result = 31 * result + nOfDefinedMacros;
		result = 31 * result + (debug ? 1 : 0);
		return result;
	}
}
