/*
 * Root data model handed to the FreeMarker template. It holds the compile invocations in the order
 * they were added, the set of library and compilation-root pairs derived from them, and the
 * incremental flag together with the path of the file being rebuilt.
 */
package ro.evvono.dvt.externaltools.compilescript;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Compile model passed to the script template
 *
 */
public class CompileModel {

	private List<CompileInvocation> invocations = new ArrayList<>();
	/**
	 * Filled only by addInvocation; whether repeated pairs collapse depends on LibPath's equals
	 * and hashCode.
	 */
	private Set<LibPath> libToPathSet = new HashSet<>();
	private boolean incremental;
	private String incrementalFile;
	
	public List<CompileInvocation> getInvocations() {
		return invocations;
	}

	public void addInvocation(CompileInvocation compileInvocation) {
		invocations.add(compileInvocation);
		// The pair is taken at add time, so setCompilationRoot must be called on the invocation
		// before it is added, or the root recorded here stays null.
		libToPathSet.add(new LibPath(compileInvocation.getLibName(), compileInvocation.getCompilationRoot()));
	}
	
	public boolean isIncremental() {
		return incremental;
	}
	
	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}
	
	public Set<LibPath> getLibPathSet() {
		return libToPathSet;
	}
	
	public String getIncrementalFile() {
		return incrementalFile;
	}
	
	public void setIncrementalFile(String incrementalFile) {
		this.incrementalFile = incrementalFile;
	}
	
	
}
