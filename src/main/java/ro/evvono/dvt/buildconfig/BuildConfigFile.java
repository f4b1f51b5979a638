/*
 * Stores the parse results for one build config file: its path, its project, the recursives list,
 * the tool compatibility, the UVM reuse set and the file mappings. setCache stores the invocation
 * list and its compacted property form together, then swaps in a fresh marker object. Callers can
 * compare marker identity to detect an update. The project and the marker are transient, so after
 * deserialization setProject must restore the project, and the marker stays null until it is set
 * again. exists resolves relative paths against the project location.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This class is used to store the parsing results
 */
public class BuildConfigFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> fRecursives = new ArrayList<String>();
	protected String fPath;
	/**
	 * Null after deserialization until setProject is called; while it is null, exists returns
	 * false.
	 */
	private transient IProject fProject;

	/*
	 * Stores the parsing results with the properties in a compact form
	 */
	private List<BuildConfigProperty> fCompactedProperties;
	private List<Invocation> fInvocations;

	/*
	 * Marker object replaced on every update of the cache (parsing results)
	 */
	private transient Object fLastCacheUpdate;
	private IBuildConfigParserConstants.ToolCompat fToolCompat;

	private Set<UvmReuseEnum> fUvmReuse;

	private Map<String, String> fFileMappings;

	/**
	 * @deprecated
	 */
	@Deprecated
	protected BuildConfigFile(IProject project, IBuildConfigParserConstants.ToolCompat tool, String path, String recursivesString) {
		fProject = project;
		fPath = path;

		// A null or empty string gives an empty list. Example: "a,b" gives [a, b], and "a,," gives
		// [a], because String.split drops trailing empty strings.
		if (recursivesString != null && !recursivesString.isEmpty()) {
			for (String recur : recursivesString.split(RECURSIVES_SEPARATOR)) {
				fRecursives.add(recur);
			}
		}

		this.fToolCompat = tool;
	}

	public List<String> getRecursives() {
		return fRecursives;
	}

	private static final String RECURSIVES_SEPARATOR = ",";

	/**
	 * Joins with the same separator used for splitting, so "a,b" round-trips.
	 */
	public String getRecursivesString() {
		return DVTStringUtil.join(getRecursives(), RECURSIVES_SEPARATOR);
	}

	public String getPath() {
		return fPath;
	}

	public IProject getProject() {
		return fProject;
	}

	public synchronized List<Invocation> getCachedInfo() {
		return fInvocations;
	}

	public synchronized List<BuildConfigProperty> getCompactedCachedInfo() {
		return fCompactedProperties;
	}

	public synchronized void setCache(List<Invocation> properties) {
		// The marker is replaced on every call, even when the new list equals the old one, so
		// identity comparisons always report a change.
		this.fLastCacheUpdate = new Object();
		fInvocations = properties;

		// The compacted form is derived from the same list, which keeps the two caches consistent
		// under the monitor.
		fCompactedProperties = BuildConfigParser.compact(properties, null);
	}

	public Object getLastCacheUpdate() {
		return fLastCacheUpdate;
	}

	public void setLastCacheUpdate(Object lastCacheUpdate) {
		this.fLastCacheUpdate = lastCacheUpdate;
	}

	/**
	 * Determines if this {@link BuildConfigFile} path denotes an existing file
	 * on the disk
	 */
	public boolean exists() {
		// no accessible project, so the file is considered missing
		if (fProject == null || !fProject.isAccessible()) {
			return false;
		}

		// Absolute paths are checked as given. Relative ones are appended to the project location,
		// e.g. "cfg/build.f" under "/ws/proj" becomes "/ws/proj/cfg/build.f".
		IPath filePath = Path.fromOSString(fPath);

		// absolute path
		if (filePath.isAbsolute()) {
			return (DVTAutoLinkManager.getInstance()).fetchFileInfo(filePath).exists();
		} else {
			IPath location = fProject.getLocation();

			// A project without a local file system location cannot resolve a relative path, so
			// the file counts as missing.
			if (location == null) {
				return false;
			}
			
			filePath = location.append(fPath);
			
			return (DVTAutoLinkManager.getInstance()).fetchFileInfo(filePath).exists();
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("[Compat : ").append(fToolCompat).append("][Proj: ").append(fProject.getName()).append("]")
				.append(fPath).toString();
	}

	public IBuildConfigParserConstants.ToolCompat getToolCompat() {
		return fToolCompat;
	}

	public Set<UvmReuseEnum> getUVMReuse() {
		// The field is not set at construction or by the deprecated constructor, so it is created
		// empty on first use.
		if (fUvmReuse == null) {
			fUvmReuse = EnumSet.noneOf(UvmReuseEnum.class);
		}
		return fUvmReuse;
	}

	public void setFileMappings(Map<String, String> fileMappings) {
		fFileMappings = fileMappings;
	}

	public Map<String, String> getFileMappings() {
		return fFileMappings;
	}

	public void addUVMReuse(Set<UvmReuseEnum> uvmReuseSet) {

		// lazy initialization
		if (fUvmReuse == null) {
			fUvmReuse = EnumSet.noneOf(UvmReuseEnum.class);
		}

		// uvmReuseSet must be non-null, because EnumSet.addAll throws on null.
		fUvmReuse.addAll(uvmReuseSet);
	}

	public void clearUVMReuse() {
		// Replaces the set instead of clearing it, so a set returned earlier by getUVMReuse keeps
		// its old contents.
		fUvmReuse = EnumSet.noneOf(UvmReuseEnum.class);
	}

	public void setProject(IProject project) {
		this.fProject = project;
	}
}
