/*
 * Collects C compiler and linker settings as a serializable value: defines, include and library
 * directories, libraries, forced includes and imacros files, each kept in insertion order. merge
 * folds another set into this one, and recreateFlags turns the collections back into command-line
 * flags. equals and hashCode compare all six collections. The static getCTopFiles gathers the top
 * C files named by a project's build invocations.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.DVTStringUtil;

public class Cflags implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps a define name to its value text, which recreateFlags appends directly after the name; a
	 * null value gives a bare -Dname.
	 */
	public Map<String, String> defines = new LinkedHashMap<>();
	public Set<String> incdirs = new LinkedHashSet<>();
	public Set<String> libdirs = new LinkedHashSet<>();
	public Set<String> libs = new LinkedHashSet<>();
	public Set<String> includes = new LinkedHashSet<>();
	public Set<String> imacros = new LinkedHashSet<>();

	@Override
	public String toString() {
		return new StringBuilder().append("Cflags\n\n=defines=\n").append(defines.toString().replaceAll(",", "\n")).append("\n\n=incdirs=\n")
				.append(DVTStringUtil.join(incdirs, "\n")).append("\n\n=libdirs=\n").append(DVTStringUtil.join(libdirs, "\n"))
				.append("\n\n=libs=\n").append(DVTStringUtil.join(libs, "\n")).append("\n\n=includes=\n")
				.append(DVTStringUtil.join(includes, "\n")).append("\n\n=imacros=\n").append(DVTStringUtil.join(imacros, "\n")).toString();
	}

	/**
	 * Sets are unioned, keeping this object's order and appending new entries; for defines, the
	 * other object's value wins on a shared name, so FOO=1 merged with FOO=2 leaves FOO=2 in FOO's
	 * original position.
	 */
	public void merge(Cflags with) {
		this.defines.putAll(with.defines);
		this.incdirs.addAll(with.incdirs);
		this.libdirs.addAll(with.libdirs);
		this.libs.addAll(with.libs);
		this.includes.addAll(with.includes);
		this.imacros.addAll(with.imacros);
	}

	/** This method returns the built top C files that are specified in the build config. */
	public static List<String> getCTopFiles(IProject project) {

		// The linked set drops a file that several invocations name, keeping the order in which
		// files were first seen.
		Set<String> topCFiles = new LinkedHashSet<String>();
		for (Invocation invocation : BuildConfigManager.getInvocations(project)) {
			for (BuildConfigProperty topFile : getCTopProperties(invocation)) {
				topCFiles.add(topFile.getValue());
			}
		}

		return new ArrayList<String>(topCFiles);
	}
	 /** get the build file top properties **/
	private static List<BuildConfigProperty> getCTopProperties(Invocation invocation) {
		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();
		// compact is given a one-element list, so properties are gathered per invocation, for the
		// CPP language.
		List<BuildConfigProperty> buildfileProperties = BuildConfigParser.compact(
				Arrays.asList(new Invocation[] { invocation }), LanguageKind.CPP);
		for (BuildConfigProperty property : buildfileProperties) {
			// Only PATH properties are treated as top files.
			if (property.getKind() != BuildConfigProperty.PATH) {
				continue;
			}
			result.add(property);

		}
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, so equal objects get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((defines == null) ? 0 : defines.hashCode());
		result = prime * result + ((imacros == null) ? 0 : imacros.hashCode());
		result = prime * result + ((incdirs == null) ? 0 : incdirs.hashCode());
		result = prime * result + ((includes == null) ? 0 : includes.hashCode());
		result = prime * result + ((libdirs == null) ? 0 : libdirs.hashCode());
		result = prime * result + ((libs == null) ? 0 : libs.hashCode());
		return result;
	}

	/**
	 * Infers all the compilation flags from the Cflags, in list format. So, Cflags -> List of Strings <br>
	 * Relies on the correct format of the fields of the {@link Cflags}
	 * 
	 * @return a list of all the flags contained by this {@link Cflags}
	 */
	public List<String> recreateFlags() {
		// Output is grouped by kind in a fixed order (defines, imacros, includes, -I, -L, -l), and
		// within each kind insertion order is kept.
		List<String> result = new ArrayList<String>();

		// defines (-D) Format: -D@define@value/
		for (Map.Entry<String, String> entry : defines.entrySet()) {
			StringBuilder sb = new StringBuilder();
			// No separator is added, so key FOO with value =1 gives -DFOO=1.
			sb.append("-D").append(entry.getKey());
			String value = entry.getValue();
			if (value != null) {
				sb.append(value);
			}
			result.add(sb.toString());
		}

		// imacros (-imacros) Format: (-imacros)[file]
		for (String imacro : imacros) {
			// Flag and path go into one list element joined by a space, e.g. "-imacros cfg.h", not
			// two separate arguments.
			result.add("-imacros " + imacro);
		}

		// includes (-include) Format: (-include)[file]
		for (String include : includes) {
			result.add("-include " + include);
		}

		// include dirs (-I) Format: (-I) @dir/
		for (String incdir : incdirs) {
			result.add("-I " + incdir);
		}

		// libdirs (-L) Format: (-L) @dir/
		for (String libdir : libdirs) {
			result.add("-L " + libdir);
		}

		// linked libs (-l) Format: (-l)@libname/
		for (String lib : libs) {
			// Unlike -I and -L, the library name follows -l with no space, e.g. -lm.
			result.add("-l" + lib);
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Null-safe comparison of each of the six collections in turn; set and map equality ignore
		// insertion order.
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Cflags)) {
			return false;
		}
		Cflags other = (Cflags) obj;
		if (defines == null) {
			if (other.defines != null) {
				return false;
			}
		} else if (!defines.equals(other.defines)) {
			return false;
		}
		if (imacros == null) {
			if (other.imacros != null) {
				return false;
			}
		} else if (!imacros.equals(other.imacros)) {
			return false;
		}
		if (incdirs == null) {
			if (other.incdirs != null) {
				return false;
			}
		} else if (!incdirs.equals(other.incdirs)) {
			return false;
		}
		if (includes == null) {
			if (other.includes != null) {
				return false;
			}
		} else if (!includes.equals(other.includes)) {
			return false;
		}
		if (libdirs == null) {
			if (other.libdirs != null) {
				return false;
			}
		} else if (!libdirs.equals(other.libdirs)) {
			return false;
		}
		if (libs == null) {
			if (other.libs != null) {
				return false;
			}
		} else if (!libs.equals(other.libs)) {
			return false;
		}
		return true;
	}

}
