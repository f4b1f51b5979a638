/*
 * Collects what parsing a Quartus revision yields (Verilog, VHDL and SystemVerilog source files
 * grouped by library key, search paths, qip/qsf file queues and global, instance and location
 * assignments) and turns it into a DVT build file. Callers first fill the model through the add
 * and register methods, then call writeBuildFile, which appends sections to the file at
 * tempBuildFilePath. getAutoconfigResult must run after writeBuildFile: it reads that file back
 * and swaps the placeholder marker for the parameters' reuse text. Every collection is created on
 * first use, so the getters return null until something has been added.
 */
package ro.evvono.dvt.altera.autoconfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.AutoConfig;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Model to store parsing results for altera autoconfig.
 * 
 */
public class AlteraAutoconfigModel {
	
	/**
	 * Platform line separator; every line written to the build file ends with it.
	 */
	private static final String NEW_LINE = System.lineSeparator();
	
    private static final String QUARTUS_INI = "quartus2.ini";
    private static final String VLOG_NATURE = "verilog";
    private static final String VHDL_NATURE = "vhdl";
    private static final String SV_NATURE = "systemverilog";
    private static final String VLOG_NATURE_PARAM = "-lang vlog";
    private static final String VHDL_NATURE_PARAM = "-lang vhdl";
    /**
     * Environment values are read once, when the class loads; any of them may be null, which
     * processGlobalSettings checks before building a path from it.
     */
    private static final String HOME = System.getenv("HOME");
    private static final String USERPROFILE = System.getenv("USERPROFILE");
    private static final String TMP = System.getenv("TMP");
    private static final String TEMP = System.getenv("TEMP");
    
    /**
     * Instance fields despite the constant-style names: they start at these defaults and
     * getSyntaxForFiles may overwrite them before writeSyntaxMappings reads them.
     */
    private String VLOG_SYNTAX_SETTINGS = "SYSTEMVERILOG_2005";
    private String VHDL_SYNTAX_SETTINGS = "VHDL_1993";
    /**
     * Grows by one " -lang ..." fragment each time writeBuildForNature writes files; with Verilog
     * and VHDL files it becomes " -lang vlog -lang vhdl".
     */
    private String LANG_PARAM = "";
	/**
	 * Splits a line from the ini file into whitespace-separated fields for writeGlobalSettings.
	 */
	private static final Pattern LINE_SPLIT_PATTERN = Pattern.compile("\\s+\\t*");
	
    private IProject project;
	private String projectDir;
	private String revisionName;
	private String tempBuildFilePath;
	private BuildConfigParser.AutoConfigParameters parameters;
	private Map<String, List<String>> vlogFilesByConfigFile;
	private Map<String, List<String>> vhdlFilesByConfigFile;
	private Map<String, List<String>> svFilesByConfigFile;
	private List<IPath> searchPaths;
	private List<IPath> userLibraries;
	/**
	 * Keyed by file; each queue keeps paths in the order they were added, and duplicates are kept.
	 */
	private Map<String, Queue<IPath>> qipFiles;
	private Map<String, Queue<IPath>> qsfFiles;
	/**
	 * The inner maps hold only null values and act as insertion-ordered sets of searched names per
	 * file.
	 */
	private Map<String, Map<String, IPath>> searchedQipFiles;
    /**
     * Plain hash maps: registering a name again replaces its earlier value.
     */
    private Map<String, String> fGlobalAssignments;
	private Map<String, String> fInstanceAssignment;
	private Map<String, String> fLocationAssignment;
    private DVTBuildConsole buildConsole;
	private boolean isQuartusDebugEnabled;

	public AlteraAutoconfigModel(String revisionName, IProject project, String projectDir, String tempBuildFilePath, BuildConfigParser.AutoConfigParameters parameters, boolean isQuartusDebugEnabled){
        this.project = project;
		this.projectDir = projectDir;
		this.revisionName = revisionName;
		this.tempBuildFilePath = tempBuildFilePath;
		this.parameters = parameters;
		this.isQuartusDebugEnabled = isQuartusDebugEnabled;
        // The console is looked up once here and passed to the writer helpers during
        // writeBuildFile.
        buildConsole = DVTBuildConsoleRegistry.getConsole(getProject());
	}

	/**
	 * @return true if quartus debug is enabled
	 */
	public boolean isQuartusDebugEnabled() {
		return isQuartusDebugEnabled;
	}

    /**
     * @return the project
     */
    public IProject getProject() {
        return project;
    }

    /**
     * @return the qip files for a specific path
     */
    public Queue<IPath> getQipFiles(String file) {
        // Null comes back both when no qip file was ever added and when none was added under this
        // key.
        if (qipFiles == null) {
            return null;
        } else {
            return qipFiles.get(file);
        }
    }

    /**
     * @return the qsf files for a specific path
     */
    public Queue<IPath> getQsfFiles(String file) {
        if (qsfFiles == null) {
            return null;
        } else {
            return qsfFiles.get(file);
        }
    }

    /**
     * @return the paths of the qip files searched for a file
     */
    public Map<String, IPath> getSearchedQipFiles(String file) {
        if (searchedQipFiles == null) {
            return null;
        } else {
            return searchedQipFiles.get(file);
        }
    }

    public void addQipFile(IPath path, String file) {
        if (qipFiles == null) {
            qipFiles = new LinkedHashMap<>();
        }
        // A new queue must be put into the map; for an existing queue the put is a no-op
        // replacement.
        Queue<IPath> paths = qipFiles.get(file);
        if (paths == null) {
            paths = new LinkedList<>();
        }
        paths.add(path);
        qipFiles.put(file, paths);
    }

    public void addQsfFile(IPath path, String file) {
        if (qsfFiles == null) {
            qsfFiles = new LinkedHashMap<>();
        }
        Queue<IPath> paths = qsfFiles.get(file);
        if (paths == null) {
            paths = new LinkedList<>();
        }
        paths.add(path);
        qsfFiles.put(file, paths);
    }

    public void addSearchedQipFile(String searchedName, String file) {
        if (searchedQipFiles == null) {
            searchedQipFiles = new LinkedHashMap<>();
        }
        Map<String,IPath> paths = searchedQipFiles.get(file);
        if (paths == null) {
            paths = new LinkedHashMap<>();
        }
        // Re-adding a name keeps its first position because the map is linked and only the null
        // value is replaced.
        paths.put(searchedName, null);
        searchedQipFiles.put(file, paths);
    }

    /**
     * The key becomes a library name; writeBuildForNature emits one -work block per key. Duplicate
     * files are accepted here and dropped only when writing.
     */
    public void addVlogFileForScript(String key, String vlogFile) {
        if (vlogFilesByConfigFile == null) {
            vlogFilesByConfigFile = new LinkedHashMap<>();
        }
        List<String> vlogFiles = vlogFilesByConfigFile.get(key);
        if (vlogFiles == null) {
            vlogFiles = new ArrayList<>();
        }
        vlogFiles.add(vlogFile);
        vlogFilesByConfigFile.put(key, vlogFiles);
    }

    public void addSVFileForScript(String key, String svFile) {
        if (svFilesByConfigFile == null) {
            svFilesByConfigFile = new LinkedHashMap<>();
        }
        List<String> svFiles = svFilesByConfigFile.get(key);
        if (svFiles == null) {
            svFiles = new ArrayList<>();
        }
        svFiles.add(svFile);
        svFilesByConfigFile.put(key, svFiles);
    }

	public void addVHDLFileForScript(String key, String vhdlFile) {
		if (vhdlFilesByConfigFile == null) {
			vhdlFilesByConfigFile = new LinkedHashMap<>();
		}
		List<String> vhdlFiles = vhdlFilesByConfigFile.get(key);
		if (vhdlFiles == null) {
			vhdlFiles = new ArrayList<>();
		}
		vhdlFiles.add(vhdlFile);
		vhdlFilesByConfigFile.put(key, vhdlFiles);
	}

	public void registerGlobalAssignment(String name, String value) {
    	if (fGlobalAssignments == null) {
    		fGlobalAssignments = new HashMap<>();
    	}
    	fGlobalAssignments.put(name, value);
    }
	
	public void registerInstanceAssignment(String name, String value) {
    	if (fInstanceAssignment == null) {
    		fInstanceAssignment = new HashMap<>();
    	}
    	fInstanceAssignment.put(name, value);
    }
	
	public void registerLocationAssignment(String name, String value) {
    	if (fLocationAssignment == null) {
    		fLocationAssignment = new HashMap<>();
    	}
    	fLocationAssignment.put(name, value);
    }

	/**
	 * Kept in add order with duplicates; written as -y lines only when Verilog or SystemVerilog
	 * files exist.
	 */
	public void addSearchPath(IPath path) {
		if (searchPaths == null) {
			searchPaths = new LinkedList<>();
		}
		searchPaths.add(path);
	}
	
	public void addUserLibraries(IPath path) {
		if (userLibraries == null) {
			userLibraries = new LinkedList<>();
		}
		userLibraries.add(path);
	}
		
	public String getProjectDir() {
		return projectDir;
	}

	public String getBuildFilePath() {
		return tempBuildFilePath;
	}
	
	public void writeBuildFile() {
		// Must run first so writeSyntaxMappings sees the input versions from the assignments.
		getSyntaxForFiles();
		
		// top can still be null when assignments exist but lack TOP_LEVEL_ENTITY; the check below
		// covers both null and empty.
		String top = (fGlobalAssignments == null) ? "" : fGlobalAssignments.get("TOP_LEVEL_ENTITY");

		File file = new File(tempBuildFilePath);
		
		// Opened in append mode, so a second call adds a second copy of every section, including
		// the marker.
		try (Writer writer = new BufferedWriter(new FileWriter(file, true))) {
			StringBuilder message = new StringBuilder("Writing build file...");
			DVTTclUtils.printToConsole(
					"[Quartus] " + message, getProject(), 6,
					DVTDebugKind.QUARTUS_DEBUG_INFO, isQuartusDebugEnabled());

			// Print header info
			writer.write("// Generated build file - " + revisionName + NEW_LINE);

			// Top level entity
			if (top != null && !top.isEmpty()) {
				writer.write(NEW_LINE + "-top " + top.trim() + NEW_LINE);
			}
			
			// Additional prepend_init directives; the marker is replaced in getAutoconfigResult
			writer.write(NEW_LINE + "+dvt_prepend_init" + NEW_LINE);
			// No line break follows the marker, so its replacement text sits directly before
			// whatever the next section writes.
			writer.write("<additional_prepend_init_directives>");
			
			// Print syntax mappings
			writeSyntaxMappings(writer);
			
			// Process global settings
			processGlobalSettings(writer, buildConsole);

			// Write search paths to build file
			writeSearchPathsToBuild(writer);
			
			// Print files for each nature to build file
			writeBuildForNature(writer, VLOG_NATURE, vlogFilesByConfigFile, VLOG_NATURE_PARAM, buildConsole);
			writeBuildForNature(writer, VHDL_NATURE, vhdlFilesByConfigFile, VHDL_NATURE_PARAM, buildConsole);
			// SystemVerilog files reuse the Verilog language parameter.
			writeBuildForNature(writer, SV_NATURE, svFilesByConfigFile, VLOG_NATURE_PARAM, buildConsole);
		} catch (IOException e) {
			 // Failures are only logged; the build file may be left partly written.
			 DVTLogger.INSTANCE.logError(e);
		}
	}

    /**
     * For each language an explicit input-version assignment wins; otherwise the setting becomes
     * "" when no files of that language exist, or keeps its default. Example: no
     * VHDL_INPUT_VERSION and no VHDL files gives "", so no VHDL mapping line is written. When no
     * assignments exist at all, both defaults stay and both mappings are written.
     */
    public void getSyntaxForFiles() {
        String vlogInputVersion = null;
        String vhdlInputVersion = null;

        if(fGlobalAssignments == null) {
            return; 
        }

        vlogInputVersion = fGlobalAssignments.get("VERILOG_INPUT_VERSION");
        VLOG_SYNTAX_SETTINGS = (vlogInputVersion != null) ? vlogInputVersion:(!verilogFilesFound() ? "" : VLOG_SYNTAX_SETTINGS);

        vhdlInputVersion = fGlobalAssignments.get("VHDL_INPUT_VERSION");
        VHDL_SYNTAX_SETTINGS = (vhdlInputVersion != null) ? vhdlInputVersion:(!vhdlFilesFound() ? "" : VHDL_SYNTAX_SETTINGS);
    }

	/**
	 * Only the three exact, case-sensitive values per language write a line; "" or any other value
	 * writes nothing for that language.
	 */
	private void writeSyntaxMappings(Writer writer) throws IOException {
		StringBuilder message = new StringBuilder("Writing syntax mapping to build file...");
		DVTTclUtils.printToConsole(
				"[Quartus] " + message, getProject(), IncrementalProjectBuilder.FULL_BUILD,
				DVTDebugKind.QUARTUS_DEBUG_INFO, isQuartusDebugEnabled());

		// VHDL
		if (VHDL_SYNTAX_SETTINGS.equals("VHDL_1987")) {
			writer.write(NEW_LINE + "+dvt_ext_map+VHDL_87+.vhd+.vhdl" + NEW_LINE);
		} else if (VHDL_SYNTAX_SETTINGS.equals("VHDL_1993")) {
			writer.write(NEW_LINE + "+dvt_ext_map+VHDL_93+.vhd+.vhdl" + NEW_LINE);
		} else if (VHDL_SYNTAX_SETTINGS.equals("VHDL_2008")) {
			writer.write(NEW_LINE + "+dvt_ext_map+VHDL_2008+.vhd+.vhdl" + NEW_LINE);
		}
		
		// VERILOG
		if (VLOG_SYNTAX_SETTINGS.equals("SYSTEMVERILOG_2005")) {
			writer.write(NEW_LINE + "+dvt_ext_map+SystemVerilog+.v+.vh+.vp+.vs+.vsh+.v95+.v95p+"
					+ ".sv+.svh+.svp+.svi+.sva" + NEW_LINE);
		} else if (VLOG_SYNTAX_SETTINGS.equals("VERILOG_1995")) {
			writer.write(NEW_LINE + "+dvt_ext_map+Verilog_95++.v+.vh+.vp+.vs+.vsh+.v95+.v95p+"
					+ ".sv+.svh+.svp+.svi+.sva" + NEW_LINE);
		} else if (VLOG_SYNTAX_SETTINGS.equals("VERILOG_2001")) {
			writer.write(NEW_LINE + "+dvt_ext_map+Verilog_2001+.v+.vh+.vp+.vs+.vsh+.v95+.v95p+"
					+ ".sv+.svh+.svp+.svi+.sva" + NEW_LINE);
		}
	}

	private void processGlobalSettings(Writer writer, DVTBuildConsole buildConsole) throws IOException {
		// VHDL-only projects get no global library section at all.
		if (!verilogFilesFound()) {
			return;
		}
		StringBuilder message = new StringBuilder("Writing global settings to build file...");
		DVTTclUtils.printToConsole(
				"[Quartus] " + message, getProject(), IncrementalProjectBuilder.FULL_BUILD,
				DVTDebugKind.QUARTUS_DEBUG_INFO, isQuartusDebugEnabled());

		writer.write(NEW_LINE + "// -------------------------- Included global library paths -------------------------" + NEW_LINE);
		writer.write("+libext+.v+.sv" + NEW_LINE);
		writer.write("-y $QUARTUS_ROOTDIR/eda/sim_lib" + NEW_LINE);
		
		File file = null;
		// user path
		file = HOME != null ? Path.fromOSString(HOME).append(".altera.quartus").append(QUARTUS_INI).toFile() : null;
		if (file != null && file.exists()) {
			writeGlobalSettings(file, writer, buildConsole);
			return;
		}

		file = HOME != null ? Path.fromOSString(HOME).append(QUARTUS_INI).toFile() : null;
		if (file != null && file.exists()) {
			writeGlobalSettings(file, writer, buildConsole);
			return;
		}

		file = USERPROFILE != null ? Path.fromOSString(USERPROFILE).append(QUARTUS_INI).toFile() : null;
		if (file != null && file.exists()) {
			writeGlobalSettings(file, writer, buildConsole);
			return;
		}

		file = TMP != null ? Path.fromOSString(TMP).append(QUARTUS_INI).toFile() : null;
		if (file != null && file.exists()) {
			writeGlobalSettings(file, writer, buildConsole);
			return;
		}

		file = TEMP != null ? Path.fromOSString(TEMP).append(QUARTUS_INI).toFile() : null;
		if (file != null && file.exists()) {
			writeGlobalSettings(file, writer, buildConsole);
			return;
		}

		file = Path.fromOSString("C:/").append(QUARTUS_INI).toFile();
		if (file.exists()) {
			writeGlobalSettings(file, writer, buildConsole);
			return;
		}
		// Reached only when none of the candidate files exists.
		buildConsole.print("No global settings file found!");
	}

	/**
	 * For each line containing USER_LIBRARIES, the third field is split on ";" and each non-blank
	 * entry becomes a -y line. Example: "USER_LIBRARIES = /a;/b" gives fields "USER_LIBRARIES",
	 * "=", "/a;/b", so "-y /a" and "-y /b" are written, untrimmed and unquoted.
	 */
	private void writeGlobalSettings(File file, Writer writer, DVTBuildConsole buildConsole) {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			if (!verilogFilesFound()) {
				return;
			}
			buildConsole.print("Processing global settings");
			String line = "";
			
			while ((line = reader.readLine()) != null) {
				if (line.contains("USER_LIBRARIES")) {
					String[] lineSplit = DVTStringUtil.split(LINE_SPLIT_PATTERN, line);
					if (lineSplit != null && lineSplit.length >= 3) {
						String globalUserLibraries = lineSplit[2];
						if (globalUserLibraries != null) {
							String[] globalUserLibrariesLines = globalUserLibraries.split(";");
							if (globalUserLibrariesLines != null) {
								for (String globalLibray : globalUserLibrariesLines) {
									if (!globalLibray.trim().isEmpty()) {
										writer.write("-y " + globalLibray + NEW_LINE);
									}
								}
							}
						}
					}
				}
			}
			// The section ends with two blank lines even when no line matched.
			writer.write(NEW_LINE + NEW_LINE);

		} catch (IOException e) {
			 DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Writes nothing when there are no Verilog or SystemVerilog files, or no search paths.
	 */
	private void writeSearchPathsToBuild(Writer writer) throws IOException {
		if (!verilogFilesFound() || searchPaths == null) {
			return;
		}
		StringBuilder message = new StringBuilder("Writing search paths to build file...");
		DVTTclUtils.printToConsole(
				"[Quartus] " + message, getProject(), IncrementalProjectBuilder.FULL_BUILD,
				DVTDebugKind.QUARTUS_DEBUG_INFO, isQuartusDebugEnabled());
		
		writer.write("// -------------------------- Included project library paths -------------------------" + NEW_LINE);
		for (IPath file : searchPaths) {
			writePathToBuild(writer, file, true, false);
		}
		writer.write(NEW_LINE);
	}
	
	private void writePathToBuild(Writer writer, IPath file, boolean searchPath, boolean natureFile) throws IOException {
		// Relative paths are resolved against projectDir; absolute ones are used as given.
		String path = file.isAbsolute() ? file.toOSString() : Path.fromOSString(projectDir).append(file).toOSString();
		if (searchPath) {
			writeSearchPath(writer, path);
		}
		if (natureFile) {
			writeNatureFile(writer, path);			
		}
	}
	
	private void writeSearchPath(Writer writer, String path) throws IOException {
		// A path containing a space is wrapped in double quotes.
		if (path.contains(" ")) {
			writer.write("-y \"" + path + "\"" + NEW_LINE);
		} else {
			writer.write("-y " + path + NEW_LINE);
		}
	}
	
	/**
	 * A null or empty map only prints a message. Otherwise libraries are written in sorted order,
	 * each as a -work block listing its files in first-seen order without duplicates. Example:
	 * b=[x.v, y.v, x.v], a=[z.v] writes a with z.v, then b with x.v and y.v.
	 */
	private void writeBuildForNature(Writer writer, String nature, Map<String, List<String>> libraryToFilesMap, String natureParam, DVTBuildConsole buildConsole)
			throws IOException {
		if (libraryToFilesMap == null) {
			buildConsole.print("No " + nature + " files found");
			return;
		} else if (libraryToFilesMap.isEmpty()) {
			buildConsole.print("No " + nature + " files found");
			return;
		}
		StringBuilder message = new StringBuilder("Writing ").append(nature)
				.append(" files to build file...");

		DVTTclUtils.printToConsole(
				"[Quartus] " + message, getProject(), IncrementalProjectBuilder.FULL_BUILD,
				DVTDebugKind.QUARTUS_DEBUG_INFO, isQuartusDebugEnabled());
		
		LANG_PARAM += " " + natureParam;
		
		// Sort the libraries and skip duplicate files within each library
		writer.write(NEW_LINE + "// -------------------------- " + nature + " files --------------------------" + NEW_LINE);
		List<String> libraries = new ArrayList<>(libraryToFilesMap.keySet());
		Collections.sort(libraries);
		for (String lib : libraries) {	
			// Library initialisation
			writer.write("+dvt_init" + " " + "-work" + " " + lib + NEW_LINE);
			// The linked set drops repeated files while keeping the order of their first addition.
			Set<String> uniqueFiles = new LinkedHashSet<>(libraryToFilesMap.get(lib));
			for (String file : uniqueFiles) {
				IPath natureFile = Path.fromOSString(file);
				writePathToBuild(writer, natureFile, false, true);
			}
			writer.write(NEW_LINE);
		}
		writer.write(NEW_LINE);
	}
	
	private void writeNatureFile(Writer writer, String natFile) throws IOException {
		if (natFile.contains(" ")) {
			// normalize removes "." and ".." segments before the path is written.
			writer.write("\"" + Paths.get(natFile).normalize() + "\"" + NEW_LINE);
		} else {
			writer.write(Paths.get(natFile).normalize() + NEW_LINE);
		}
	}
	
	/**
	 * True when either the Verilog or the SystemVerilog map holds at least one library.
	 */
	private boolean verilogFilesFound() {
		if ((vlogFilesByConfigFile != null && !vlogFilesByConfigFile.isEmpty()) || 
				(svFilesByConfigFile != null && !svFilesByConfigFile.isEmpty())) {
				return true;
			}
				
		return false;
	}

	private boolean vhdlFilesFound() {
		if (vhdlFilesByConfigFile != null && !vhdlFilesByConfigFile.isEmpty()) {
			return true;
		}
		return false;
	}

	public String getAutoconfigResult() {
		// Create and return the result of autoconfig
		try {
			// Appending to parameters.reuseText changes the shared parameters object, so each call
			// adds the directive again.
			String quartusRootdirDirective = AutoConfig.getQuartusRootdirDirective(parameters.invocation);
			if (!quartusRootdirDirective.isEmpty()){
				parameters.reuseText += NEW_LINE + quartusRootdirDirective + NEW_LINE;
			}
			// Replace build file content with project specific parameters
			String autoconfigContent = new String(Files.readAllBytes(Paths.get(tempBuildFilePath)));
			// Replaces every occurrence of the marker, including extra copies left by repeated
			// writeBuildFile calls.
			autoconfigContent = autoconfigContent.replace("<additional_prepend_init_directives>",
					parameters.reuseText);
			return autoconfigContent;
		} catch (IOException e) {
			// Any read failure yields an empty result instead of an exception.
			return "";
		}
	}

    public Queue<IPath> getAlteraFiles(String file, AlteraFileType fileType) {
        
        // A null fileType throws NullPointerException from the switch; any other type falls
        // through and returns null.
        switch (fileType) {
            
            case QIP_FILE:
                return getQipFiles(file);
            case QSF_FILE:
                return getQsfFiles(file);
        }
        
        return null;
    }

	public boolean reportErrorsToConsole() {
		// Returns the same flag as isQuartusDebugEnabled.
		return isQuartusDebugEnabled;
	}

}
