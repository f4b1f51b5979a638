/*
 * Turns an ISE project XML document into compile-argument text. The inherited driver first calls
 * getProjectNatures, which switches on both language natures. It then calls
 * parseProjectConfiguration, which reads the top instance path and the enabled simulation-library
 * properties, and then parseSourceFiles, which collects declared libraries, source files grouped
 * by library and syntax, and include directories. An entry for an included IP project is parsed by
 * a nested instance of this class, and the files it gathers are merged into this one's map.
 * internalGetAutoconfigResult then assembles the shared header, the library directives and the
 * per-library file groups.
 */
package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * 
 * XilinxISEParser class provides method that take information from Xilinx
 * Project file and build a compile line and other parameters. Using Xilinx
 * specific XPath queries.
 */
public class XilinxISEParser extends XilinxProjectConfigParser {
	private static final String PROJECT_PROPERTY_PREFIX 		= "/project/properties/property[@name = '";
	private static final String PROJECT_PROPERTY_SUFFIX 		= "']";
	private static final String FILE_NODES_XPATH				= "/project/files/file";
	/**
	 * Auto-managed file entries are not compiled; only their parent directories are used, as
	 * include directories.
	 */
	private static final String INCDIR_FILE_NODES_XPATH			= "/project/autoManagedFiles/file";
	private static final String LIBRARY_NODES_XPATH 			= "/project/libraries/library";
	
	private static final String NO_SOURCE_FILES_MESSAGE			= "No source files found in project configuration!";
	private static final String NO_LIBRARIES_MESSAGE 			= "No library definitions found.";
	
	private static final String INCLUDED_IP_FILE_PREFIX			= "Found included ip core file:\n" + "    ";
	
	private static final char SLASH 							= '/';
	/**
	 * Default library name for a source entry with no library child element; within this class it
	 * hides the inherited -work directive constant of the same name.
	 */
	private static final String WORK 							= "work";
	private static final String LIBRARY_TAG 					= "library";
	private static final String TYPE_ATTR 						= "xil_pn:type";
	private static final String NAME_ATTR 						= "xil_pn:name";
	private static final String VALUE_ATTR 						= "xil_pn:value";
	private static final String TRUE 							= "true";
	private static final String TOP_INST_PATH_PROPERTY			= "Implementation Top Instance Path";
	
	/**
	 * Maps an ISE file type attribute to the compile-mode token and to the syntax name that files
	 * are grouped under. The IP include type has empty tokens and is recognised only so its entry
	 * can be parsed as a nested project.
	 */
	enum ISEFileTypes{
		FILE_VHDL("FILE_VHDL","vcom","VHDL_93"),
		FILE_VHDL_2008("VHDL-200X","vcom","VHDL_2008"),
		FILE_VERILOG("FILE_VERILOG","vlog","Verilog_2001"),
		FILE_IP_INCLUDE("FILE_COREGENISE","","");
		private String typeName;
		private String questaCompatMode;
		public String dvtSyntaxName;
		private ISEFileTypes(String name, String questaCompatMode, String dvtSyntaxName){
			this.typeName = name;
			this.questaCompatMode = questaCompatMode;
			this.dvtSyntaxName = dvtSyntaxName;
		}
		/**
		 * Exact, case-sensitive match on the ISE type string; any other type gives null, which
		 * callers treat as an entry to skip.
		 */
		private static ISEFileTypes from(String name){
			for(ISEFileTypes fileTyp : values()){
				if (fileTyp.typeName.equals(name)){
					return fileTyp;
				}
			}
			return null;
		}
		/**
		 * Builds the mode fragment placed after +dvt_init: VHDL_2008 gives "+questa.vcom " and
		 * Verilog_2001 gives "+questa.vlog ". Null, empty or unknown names give a single space, so
		 * the following -work stays separated.
		 */
		public static String getCompatModeForSyntax(String syntaxName) {
			if (syntaxName == null || syntaxName.isEmpty()) {
				return " ";
			}
			for (ISEFileTypes fileTyp : values()) {
				if (fileTyp.dvtSyntaxName.equals(syntaxName)) {
					return QUESTA_PREFIX + fileTyp.questaCompatMode + " ";
				}
			}
			return " ";
		}
	}
	
	/**
	 * Keys are the ISE property names of the library compile switches, and values are the library
	 * names collected when a switch is true and the VHDL nature is set. XILINX_LIBS_VLOG below
	 * uses the same keys for the Verilog names.
	 */
	private Map<String, String> XILINX_LIBS_VHDL = new ImmutableMap.Builder<String, String>()
			.put("Compile CPLD Simulation Library", "CPLD")
			.put("Compile UNISIM (Functional) Simulation Library", "UNISIM")
			.put("Compile SIMPRIM (Timing) Simulation Library", "SIMPRIM")
			.put("Compile uni9000 (Functional) Simulation Library", "UNI9000_VER")
			.put("Compile XilinxCoreLib (CORE Generator) Simulation Library", "XILINXCORELIB").build();

	private Map<String, String> XILINX_LIBS_VLOG = new ImmutableMap.Builder<String, String>()
			.put("Compile CPLD Simulation Library", "CPLD_VER")
			.put("Compile UNISIM (Functional) Simulation Library", "UNISIMS_VER")
			.put("Compile SIMPRIM (Timing) Simulation Library", "SIMPRIMS_VER")
			.put("Compile uni9000 (Functional) Simulation Library", "UNI9000_VER")
			.put("Compile XilinxCoreLib (CORE Generator) Simulation Library", "XILINXCORELIB_VER").build();

	private static final String LANGUAGE_PROPERTY 					= "Simulation Model Target";
	private static final String LANGUAGE_PROPERTY_NAME 				= "Language";
	/** Verilog language string */
	private static final String LANGUAGE_PROPERTY_VLOG_VALUE 		= "Verilog";
	/** VHDL language string */
	private static final String LANGUAGE_PROPERTY_VHDL_VALUE 		= "VHDL";
	/** VHDL+Verilog language string */
	private static final String LANGUAGE_PROPERTY_ALL_VALUE 		= "All";
	
	private static final String SYNTAX_VERSION_VHDL_PROPERTY		= "VHDL Source Analysis Standard";
	private static final String SYNTAX_VERSION_VLOG_PROPERTY		= "Verilog Standard";
	private Map<String, String> SYNTAX_VERSION_PROPERTY_VALUES 		= ImmutableMap.of("VHDL-200X", "VHDL_2008",
																						"VHDL-93", "VHDL_93",
																						"Verilog 2001", "Verilog_2001");
	private static final Object NodeList = null;


	/**
	 * Maps each library name to its files grouped by syntax. Insertion order is kept, so libraries
	 * are rendered in the order they were first registered.
	 */
	private Map<String,XilinxFilesContainer> librariesToFileContainers;
	
	/** Set to store all the Libraries from a xise(Proj.) file. */
	private Set<String> xilinxLibsToCompile;
	
	/**
	 * Canonical include directories; the set removes duplicates when several auto-managed files
	 * share a directory.
	 */
	private Set<String> incdirs;
	private Invocation invocation;

	/**
	 * Constructor.
	 * 
	 * @param xmlFile
	 * @param projectRoot
	 * @throws Exception
	 */
	public XilinxISEParser(File xmlFile, String projectRoot, 
				      BuildConfigParser.AutoConfigParameters parameters, 
				      DVTBuildConsole logConsole,
				      IProgressMonitor buildConfigMonitor) throws Exception {
		super(xmlFile, projectRoot, parameters, logConsole, buildConfigMonitor);
		// A nested IP parser gets null parameters, so its invocation is null too.
		this.invocation = parameters == null ? null : parameters.invocation;
		librariesToFileContainers = new LinkedHashMap<String, XilinxFilesContainer>();
		xilinxLibsToCompile = new HashSet<String>();
		incdirs				= new HashSet<String>();
	}
	
	@Override
	public void parseProjectConfiguration() throws Exception {
		Object topInstanceProperty = makeXPathQuery(PROJECT_PROPERTY_PREFIX + TOP_INST_PATH_PROPERTY + PROJECT_PROPERTY_SUFFIX,
				xmlDocument, XPathConstants.NODE);
		if (topInstanceProperty instanceof Element) {
			String topInstancePath = ((Element)topInstanceProperty).getAttribute(VALUE_ATTR);
			// For a value such as a/b/top_i, lastIndexOf gives 3 and the leaf starts at 4,
			// yielding top_i. A value without a slash gives 0 and adds no -top directive.
			int leafStartIndex = topInstancePath.lastIndexOf(SLASH) + 1;
			if (leafStartIndex > 0) {
				String topInstanceName = topInstancePath.substring(leafStartIndex);
				// Prepended, so the -top line comes before any +dvt_init reuse text the base
				// constructor already put in the header.
				globalHeader = TOP_DIRECTIVE + topInstanceName + NEW_LINE + globalHeader;
			}
		}
		// Only properties whose value attribute is exactly true enable a library; a missing
		// property node is skipped.
		for (Map.Entry<String, String> entry : XILINX_LIBS_VHDL.entrySet()) {
			String xilinxLibProperty = entry.getKey();
			Object propertyNode = makeXPathQuery(PROJECT_PROPERTY_PREFIX + xilinxLibProperty + PROJECT_PROPERTY_SUFFIX,
					xmlDocument, XPathConstants.NODE);
			if (propertyNode instanceof Element) {
				String value = ((Element)propertyNode).getAttribute(VALUE_ATTR);
				if (TRUE.equals(value)) {
					// Each nature set by getProjectNatures adds its own library name, so a
					// project with both natures compiles both.
					if (hasVHDLNature) {
						this.xilinxLibsToCompile.add(entry.getValue());
					}
					if (hasVlogNature) {
						this.xilinxLibsToCompile.add(XILINX_LIBS_VLOG.get(xilinxLibProperty));
					}
				}
			}
		}
	}

	@Override
	public void parseSourceFiles() throws Exception {
		// Libraries are registered before files, so declared libraries take their map positions in
		// declaration order.
		gatherISEProjectLibraries();
		gatherXISEProjectFiles();
		gatherProjectIncdirs();
	}

	private void gatherProjectIncdirs() throws Exception { 
		try {  
			Object queryResult = makeXPathQuery(INCDIR_FILE_NODES_XPATH, xmlDocument, XPathConstants.NODESET);				
			// A result that is not a node list means there is nothing to scan, and the method
			// returns without logging.
			if (!(queryResult instanceof NodeList)) {
				return;
			}
			NodeList includedFileNodes = (NodeList) queryResult;
			
			// iterate source-files elements
			for (int i = 0; i < includedFileNodes.getLength(); i++) {
				// Cancellation stops the scan but keeps the directories already collected.
				if (this.buildConfigMonitor.isCanceled()) {
					return;
				}
				Element file = (Element) includedFileNodes.item(i);
				String relativeFilePath = file.getAttribute(NAME_ATTR);
				String fileTypeValue = file.getAttribute(TYPE_ATTR);
				relativeFilePath = FilenameUtils.separatorsToSystem(relativeFilePath);
				if (relativeFilePath.isEmpty()) {
					continue;
				}
				if (fileTypeValue.isEmpty()) {
					continue;
				}
				// Entries with an empty or unrecognised type are ignored, so only files of a known
				// ISE type contribute their directory.
				ISEFileTypes fileType = ISEFileTypes.from(fileTypeValue);
				if (fileType == null) {
					continue;
				}
				Path filePath = Paths.get(relativeFilePath);
				if (!filePath.isAbsolute()) {
					filePath = projectRoot.resolve(filePath);
				}
				Path parentDirOfFile = filePath.getParent();
				// Neither the project root itself nor a directory that does not exist is added as
				// an include directory.
				if (!parentDirOfFile.toFile().exists() || projectRoot.equals(parentDirOfFile)) {
					continue;
				}
				incdirs.add(parentDirOfFile.toFile().getCanonicalPath());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Exception while parsing incdirs: ", e);
		}
	}

	private void gatherXISEProjectFiles() throws Exception {
		try {
			Object queryResult = makeXPathQuery(FILE_NODES_XPATH, xmlDocument, XPathConstants.NODESET);
			if (! (queryResult instanceof NodeList)) {
				this.logConsole.print(NO_SOURCE_FILES_MESSAGE);
				return;
			}
			NodeList fileElements = (NodeList) queryResult;
			
			for (int i=0; i<fileElements.getLength(); i++){
				// Each entry has its own try block, so one bad entry is logged and the loop moves
				// on to the next.
				try {
					if (this.buildConfigMonitor.isCanceled()) {
						return;
					}
					Element fileElement = (Element)fileElements.item(i);
					
					String fileTypeValue = fileElement.getAttribute(TYPE_ATTR);
					String relativeFilePath = fileElement.getAttribute(NAME_ATTR);
					relativeFilePath = FilenameUtils.separatorsToSystem(relativeFilePath);
					
					if (relativeFilePath.isEmpty() || fileTypeValue.isEmpty()) {
						continue;
					}
					
					ISEFileTypes fileType = ISEFileTypes.from(fileTypeValue);
					// Entries of unrecognised type are skipped without a message.
					if (fileType != null) {
						
						if (fileType == ISEFileTypes.FILE_IP_INCLUDE) {
							// is an include
							addIncludedFilesForIP(relativeFilePath);
						} else {
							String libraryName = "";
							// Only the first library child element is used; if there is none, or
							// its name is empty, the file goes to the work library.
							NodeList fileLibrary = fileElement.getElementsByTagName(LIBRARY_TAG);
							if (fileLibrary != null && fileLibrary.getLength() > 0) {
								Node fileLibraryNode = fileLibrary.item(0);
								if (fileLibraryNode instanceof Element) {
									libraryName = ((Element) fileLibraryNode).getAttribute(NAME_ATTR);
								}
							}
							// Relative names are resolved against the project root and then
							// canonicalised, so one file reached through different relative
							// spellings yields one path string.
							File file = Paths.get(relativeFilePath).toFile();
							if (!file.isAbsolute()) {
								file = projectRoot.resolve(file.getPath()).toFile();
							}
							addFileToLibrary(librariesToFileContainers, 
												file.getCanonicalPath(), 
												libraryName.isEmpty() ? WORK : libraryName, 
												fileType.dvtSyntaxName);
						}
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError("Exception while parsing file: ", e);
				}
			} 
		}catch (Exception e){
			DVTLogger.INSTANCE.logError("Exception while parsing project files: ", e);
		}
				
	}

	private void addIncludedFilesForIP(String relativeFilePath) {
		// not going to support any configurations specified for an included ip
		try {
			if (this.buildConfigMonitor.isCanceled()) {
				return;
			}
			// Unlike ordinary source entries, the IP path always goes through projectRoot.resolve,
			// which returns an absolute path unchanged. A file that does not exist is skipped
			// silently.
			File IPConfigFile = projectRoot.resolve(relativeFilePath).toFile();
			if (! IPConfigFile.exists()) {
				return;
			}
			this.logConsole.print(INCLUDED_IP_FILE_PREFIX + IPConfigFile.getCanonicalPath());
			// The nested parser takes the IP file's own directory as its project root and has null
			// parameters, so it adds no reuse text. An IP project that itself lists IP entries is
			// parsed recursively in the same way.
			XilinxISEParser includeFileParser = new XilinxISEParser(IPConfigFile, IPConfigFile.getParentFile().getCanonicalPath(), 
															null, this.logConsole, this.buildConfigMonitor);
			// Only the nested parser's library map is taken; the include directories and header it
			// gathers are not merged into this parser.
			Map<String, XilinxFilesContainer> includedFiles = includeFileParser.getIncludedFiles();
			for (Map.Entry<String, XilinxFilesContainer> libToFileContainer: includedFiles.entrySet()) {
				if (this.buildConfigMonitor.isCanceled()) {
					return;
				}
				String fileLibrary = libToFileContainer.getKey();
				XilinxFilesContainer filesContainer = libToFileContainer.getValue();
				for (Map.Entry<String, Collection<String>> syntaxToFilePaths: filesContainer.syntaxToFilePaths.entrySet()) {
					String fileSyntax = syntaxToFilePaths.getKey();
					Collection<String> filePaths = syntaxToFilePaths.getValue();
					// Files keep the library and syntax they had in the IP project.
					addFilesToLibrary(librariesToFileContainers, filePaths, fileLibrary, fileSyntax);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Exception while parsing ip core file: " + relativeFilePath, e);
		}
	}

	private void gatherISEProjectLibraries() throws Exception {
		try {
			Object queryResult = makeXPathQuery(LIBRARY_NODES_XPATH, xmlDocument, XPathConstants.NODESET);
			if (! (queryResult instanceof NodeList)) {
				this.logConsole.print(NO_LIBRARIES_MESSAGE);
				return;
			}
			NodeList libraryElements = (NodeList) queryResult;
			
			for (int j=0; j<libraryElements.getLength(); j++){
				Element library = (Element)libraryElements.item(j);
				
				String libraryName = library.getAttribute(NAME_ATTR);
				// Empty names and libraries already present are skipped, so a repeated declaration
				// keeps its first container and position.
				if (! libraryName.isEmpty() && librariesToFileContainers.get(libraryName) == null) {
					librariesToFileContainers.put(libraryName, new XilinxFilesContainer());
				}
			}
		}catch (Exception e){
			DVTLogger.INSTANCE.logError("Exception while parsing project libraries: ", e);
		}
	}

	@Override
	protected AutoConfigResult internalGetAutoconfigResult() {
		if (this.buildConfigMonitor.isCanceled()) {
			return new AutoConfigResult(AutoConfigResult.Status.CANCELED);
		}
		// This result carries only the header text; the library and file sections come from the
		// partial result merged below.
		AutoConfigResult result = new AutoConfigResult(AutoConfigResult.Status.EMPTY);
		// When the caller reports an earlier Xilinx init invocation, the library directives built
		// from xilinxLibsToCompile are not added again.
		if (!hasPreviousInitXilinxInvocation) {
			String xilinxDirectives = AutoConfig.getXilinxDirectives(xilinxLibsToCompile, invocation);
			if (! xilinxDirectives.isEmpty()) {
				this.globalHeader = this.globalHeader + NEW_LINE + xilinxDirectives + NEW_LINE;
			}
		}
		if (!this.globalHeader.isEmpty()) {
			result.append(this.globalHeader);
		}
		
		// ISE projects supply no defines, so an empty map is passed and no +define+ lines are
		// emitted.
		result.merge(getPartialAutoConfigResultFor(incdirs, 
				Collections.<String, String> emptyMap(), 
				librariesToFileContainers));
		return result;
	}

	@Override
	public String[] getProjectNatures() throws Exception {
		// Both flags are set unconditionally. As long as this runs before
		// parseProjectConfiguration, as it does in getAutoconfigResult, every enabled switch adds
		// both its VHDL and its Verilog library name.
		this.hasVHDLNature = true;
		this.hasVlogNature = true;
		return new String[]{"ro.evvono.vhdldt.VhdlNature", "ro.evvono.vlogdt.VlogNature"};
	}
	
	/**
	 * Called only for nested IP parsers. It runs source-file gathering without
	 * parseProjectConfiguration, so no -top or simulation-library switches are read from the IP
	 * project.
	 */
	private Map<String, XilinxFilesContainer> getIncludedFiles() throws Exception {
		parseSourceFiles();
		return librariesToFileContainers;
	}

	/**
	 * Delegates to the enum so the base class can build +dvt_init lines for ISE syntax names.
	 */
	@Override
	protected String getCompatModeForSyntax(String syntaxName) {
		return ISEFileTypes.getCompatModeForSyntax(syntaxName);
	}
}
