/*
 * Wraps a parser InvocationState with a position index and exposes the state's fields, with empty
 * lists in place of a null property or problem list. Identity comes from the state's start file,
 * start line and end line; the index plays no part in equality. getEnvVarCache builds a map of
 * environment variables from the properties on first use and keeps it for later calls.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.buildconfig.BuildConfigParser.InvocationKind;
import ro.evvono.dvt.buildconfig.BuildConfigParser.InvocationState;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;
import ro.evvono.dvt.model.problems.DVTProblem;

public class Invocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private InvocationState fState;
	private Map<String,String> fEnvVarCache;
	private int fIndex;

	/**
	 * The state is kept by reference, so later changes to it show through every getter except the
	 * cached environment map.
	 */
	public Invocation(InvocationState invocationState, int i) {
		fState=invocationState;
		fIndex=i;
	}

	public List<BuildConfigProperty> getProperties() {
		if (fState.fProperties==null) {
			return Collections.emptyList();
		} else {
			return fState.fProperties;
		}
	}
	
	public List<DVTProblem> getProblems() {
		if (fState.fProblems==null) {
			return Collections.emptyList();
		} else {
			return fState.fProblems;
		}
	}
	
	public int getLine() {
		return fState.fStartLine;
	}

	public int getEndLine() {
		return fState.fEndLine;
	}
	
	public String getFilename() {
		return fState.fStartFile;
	}

	public ToolCompat getToolCompat() {
		return fState.fToolCompat;
	}

	public String getLibName() {
		return fState.getLibName();
	}
	
	/**
	 * Falls back to the plain library name when no precompiled library is set.
	 */
	public String getPrecompiledLibName() {
		if (fState.fPrecompiledLibrary==null) return getLibName();
		else return fState.fPrecompiledLibrary;
	}
	
	/**
	 * Uses only the start file and start line; equals also requires both to match, so equal
	 * invocations always hash alike, and invocations that differ only in end line just share a
	 * bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fState.fStartFile == null) ? 0 : fState.fStartFile.hashCode());
		result = prime * result + fState.fStartLine;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Invocation other = (Invocation) obj;
		if (fState.fStartFile == null) {
			if (other.fState.fStartFile != null)
				return false;
		} else if (!fState.fStartFile.equals(other.fState.fStartFile))
			return false;
		if (fState.fStartLine != other.fState.fStartLine)
			return false;
		if (fState.fEndLine != other.fState.fEndLine)
			return false;
		return true;
	}

	/**
	 * Built once on first call from the first ENV_VAR_DEFS property only, and later changes to
	 * fState are not seen. Unlike getProperties, a null property list here throws.
	 */
	public Map<String, String> getEnvVarCache() {
		if (fEnvVarCache == null) {
			fEnvVarCache = new HashMap<String, String>();
			for (BuildConfigProperty p : fState.fProperties) {
				// environment variables property
				if (p.getKind() == BuildConfigProperty.ENV_VAR_DEFS) {
					for (String k : p.getAttributes().keySet()) {
						// Each attribute value is cast to String, so a value of any other type
						// throws ClassCastException.
						fEnvVarCache.put(k, (String) p.getAttribute(k));
					}
					break;
				}
			}
		}
		return fEnvVarCache;
	}
	
	/**
	 * A PATH property means top files are present; a null property list throws.
	 */
	public boolean hasTopFiles() {
		for (BuildConfigProperty p : fState.fProperties) {
			// top files property
			if (p.getKind() == BuildConfigProperty.PATH) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true for the Xilinx, Altera and Questa kinds and their glue variants, six kinds in
	 * all; every other kind returns false.
	 */
	public boolean hasVendorLibraries() { 
		if ((fState.fKind == InvocationKind.XILINX) || (fState.fKind == InvocationKind.XILINX_GLUE) 
			|| (fState.fKind == InvocationKind.ALTERA) || (fState.fKind == InvocationKind.ALTERA_GLUE)
			|| (fState.fKind == InvocationKind.QUESTA) || (fState.fKind == InvocationKind.QUESTA_GLUE)) 
		{
			return true;
		}
		return false;
	}

	public LanguageSyntax getSyntaxForUnmapped() {
		return fState.fSyntaxForUnmapped;
	}

	/**
	 * Returned as the state holds it, without the empty substitution that getProperties applies.
	 */
	public Map<String, LanguageSyntax> getExtensionSyntax() {
		return fState.fExtensionSyntax;
	}

	public InvocationState getState() {
		return fState;
	}

	@Override
	public String toString() {
		return fState.toString();
	}

	public Collection<File> getExtraWaivers() {
		return fState.fExtraWaivers;
	}

	public boolean hasEFiles() {
		return fState.fHasEFiles;
	}

	public int getIndex() {
		return fIndex;
	}
	/**
	 * Only the index changes; equality and hash stay tied to the state.
	 */
	protected void setIndex(int i) {
		fIndex=i;
	}
}
