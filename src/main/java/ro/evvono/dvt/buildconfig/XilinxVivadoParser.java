/*
 * Turns a hardware project XML file into build configuration for the IDE. The constructor finds
 * the project and sources directories. parseProjectConfiguration must run before parseSourceFiles:
 * it sets projectNode, without which parseSourceFiles throws, and reads the default library and
 * the active simulation fileset. parseSourceFiles then walks the simulation, design and
 * block-source filesets, sorting files by the nested type enum and expanding .xci and .bd entries
 * through helper parsers. internalGetAutoconfigResult writes the shared globalHeader, then one
 * partial result per stored fileset. Include directories from every fileset go into one shared
 * set.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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
 * Relies on inherited members used unqualified here: xmlDocument, makeXPathQuery, globalHeader,
 * NEW_LINE, logConsole, buildConfigMonitor, projectRoot, the addFileToLibrary/addFilesToLibrary
 * helpers and the hasVHDLNature/hasVlogNature flags.
 */
public class XilinxVivadoParser extends XilinxProjectConfigParser {

    /**
     * Links each known source kind to its SFType name in the project file, its type name inside IP
     * files, the syntax name used in output, a compatibility mode and its file extensions. Every
     * lookup returns the first constant in declaration order that matches, so shared values
     * resolve to the earlier constant. For example, ".vhd" maps to VHDL_FILE and never to
     * VHDL_2008_FILE, and the IP type name "verilogSource" maps to VERILOG_FILE, not to
     * VERILOG_HEADER_FILE.
     */
    enum VivadoFileTypes {

        // ordinary files
        VHDL_FILE("VHDL", "vhdlSource", "VHDL_2002", "vcom", ".vhd", ".vhdl"),
        VHDL_2008_FILE("VHDL2008", "vhdlSource-2008", "VHDL_2008", "vcom", ".vhd", ".vhdl"),
        VERILOG_FILE("Verilog", "verilogSource", "Verilog_2005", "vlog", ".v"),
        SYSTEM_VERILOG_FILE("SVerilog", "systemVerilogSource", "SystemVerilog", "vlog", ".sv"),

        // header files
        VERILOG_HEADER_FILE("VHeader", "verilogSource", "Verilog_2005", "vlog", ".vh", ".svh"), // HAS SPECIAL TREATMENT

        // block design
        BLOCK_DESIGN("BD", "", "", "", ".bd"), // HAS SPECIAL TREATMENT

        // ip include file
        IP_INCLUDE("XCI", "xml", "", "", ".xci"); // HAS SPECIAL TREATMENT

        /**
         * Matched by exact, case-sensitive equality against the SFType attribute of a FileInfo
         * element.
         */
        private String typeName;
        private String typeNameInIPFile;
        private Set<String> extensions;
        private String questaCompatMode;
        // the DVT syntax that will be used with this file type
        public String dvtSyntaxName;

        /**
         * The varargs extensions keep their leading dot, so callers must pass ".v" and not "v".
         */
        private VivadoFileTypes(String typeName, String typeNameInIPFile, String dvtSyntaxName, String questaCompatMode, String... extensions) {
            this.typeName = typeName;
            this.typeNameInIPFile = typeNameInIPFile;
            this.dvtSyntaxName = dvtSyntaxName;
            this.questaCompatMode = questaCompatMode;
            // Set lookups are case-sensitive, so "top.V" yields ".V" and matches no constant.
            this.extensions = new HashSet<String>(Arrays.asList(extensions));
        }

        /**
         * A non-empty SFType always takes precedence and gets no extension fallback: SFType "VHDL"
         * on a .v file gives VHDL_FILE, and an unknown SFType gives null even when the extension
         * is known. Only an empty or missing SFType falls back to the extension, for example ".sv"
         * gives SYSTEM_VERILOG_FILE.
         */
        private static VivadoFileTypes from(String typeName, String extension) {
            if (typeName != null && !typeName.isEmpty()) {
                return getFileTypeFromTypeName(typeName);
            } else if (extension != null) {
                return getFileTypeFromExtension(extension);
            } else {
                return null;
            }
        }

        private static VivadoFileTypes getFileTypeFromExtension(String extension) {
            // search in every syntax
            for (VivadoFileTypes fileType : VivadoFileTypes.values()) {
                if (fileType.extensions.contains(extension)) {
                    return fileType;
                }
            }
            // if it gets here it means it couldn't find it
            return null;
        }

        private static VivadoFileTypes getFileTypeFromTypeName(String typeName) {
            // search in every syntax
            for (VivadoFileTypes fileType : VivadoFileTypes.values()) {
                if (fileType.typeName.equals(typeName)) {
                    return fileType;
                }
            }
            // if it gets here it means it couldn't find it
            return null;
        }

        /**
         * Null returns null at once. Otherwise the name is compared exactly with each constant's
         * IP type name, and the first equal one wins.
         */
        public static VivadoFileTypes getFileTypeFromIPFileType(String typeNameInIPFile) {
            if (typeNameInIPFile == null) {
                return null;
            }

            for (VivadoFileTypes fileType : VivadoFileTypes.values()) {
                if (fileType.typeNameInIPFile.equals(typeNameInIPFile)) {
                    return fileType;
                }
            }

            return null;
        }

        /**
         * Each result ends in a space: a prefixed flag built from the first constant whose syntax
         * name equals dvtSyntax (for example "VHDL_2008" yields the flag ending in "vcom "), or a
         * lone space for null, empty or unknown syntax. Output text can therefore append the
         * result directly.
         */
        public static String getCompatModeForSyntax(String dvtSyntax) {
            if ((dvtSyntax == null) || (dvtSyntax.isEmpty())) {
                return " ";
            }

            for (VivadoFileTypes fileType : VivadoFileTypes.values()) {
                if (fileType.dvtSyntaxName.equals(dvtSyntax)) {
                    return "+questa." + fileType.questaCompatMode + " ";
                }
            }
            
            return " ";
        }
    }

    /**
     * Console messages. Those named *_PREFIX are followed by a path, name or type when printed.
     */
    private static final String NON_EXISTING_INCDIR_PREFIX = "Found non existing verilog include directory: ";

    private static final String INCDIR_PREFIX = "Found verilog include directory: ";

    private static final String ANALYZING_FILESET_PREFIX = "Analyzing fileset: ";

    private static final String FILESET_CONFIG_OPTIONS_MSG = "Reading fileset config options";

    private static final String DEFINES_MSG = "Reading fileset defines";

    private static final String GENERICS_AND_PARAMETERS_MSG = "Reading fileset generics and parameters";

    /**
     * The "\n    " tail puts the path that follows on its own indented line in the console.
     */
    private static final String BLOCK_DESIGN_FILE_PREFIX = "Found block design file:\n    ";

    private static final String BLOCKSRC_FILE_PREFIX = "Found included blocksrc file:\n    ";

    private static final String GLOBAL_INCLUDE_PREFIX = "Global include file:\n    ";

    private static final String VERILOG_HEADER_FILE_PREFIX = "Verilog header file:\n    ";

    private static final String READING_FILES_MSG = "Reading files in fileset";

    private static final String NO_FILE_NODES_MSG = "No file nodes found in fileset";

    private static final String WRITING_FILES_FOR_FILESET_PREFIX = "Writing files for fileset: ";

    private static final String FILE_DOES_NOT_EXIST_PREFIX = "File does not exist: ";

    private static final String FOUND_NO_FILESET_OF_TYPE_PREFIX = "Found no fileset of type ";

    private static final String ANALYZING_BLOCK_FILESET_PREFIX = "Analyzing block fileset: ";

    private static final String ANALYZING_INCLUDED_SOURCE_FILES_MSG = "Analyzing included source files";

    private static final String NULL_PROJECT_ELEMENT = "Null project element.";

    private static final String SOURCES_DIR_NOT_FOUND = "Sources directory inside project not found...";

    private static final String PROJECT_DIR_NOT_FOUND = "Project directory not found!";

    private static final String NO_PROJECT_CONFIG_OPTIONS_MSG = "No project configuration options found.";

    private static final String PROJECT_PATH_PREFIX = "Found project path : ";

    private static final String NO_PROJECT_ELEMENT = "No Project element found in project file";

    private static final String DEFAULT_LIBRARY_PREFIX = "Found default library: ";

    private static final String TOP_ENTITY_PREFIX = "Found top entity: ";

    private static final String ACTIVE_SIM_FILESET_PREFIX = "Found active simulation fileset : ";

    private static final String ACTIVE_DESIGN_FILESET_PREFIX = "Found active design fileset : ";

    private static final String READING_PROJECT_CONFIGURATION = "Reading project configuration";

    /**
     * These suffixes are swapped with String.replace, which changes every occurrence in the path,
     * not only the one at the end.
     */
    private static final String XML_SUFFIX = ".xml";

    private static final String BD_SUFFIX = ".bd";

    private static final String BXML_SUFFIX = ".bxml";

    private static final String XCI_SUFFIX = ".xci";

    // tags
    private static final String PROJECT = "Project";

    /**
     * Read both as the Project element's directory attribute and as each File element's source
     * path.
     */
    private static final String PATH = "Path";

    // file
    private static final String FILE = "File";

    // file info
    private static final String FILE_INFO = "FileInfo";

    // option
    private static final String OPTION = "Option";

    // attr
    private static final String ATTRIBUTE = "Attr";

    // define
    private static final String DEFINE = "Define";

    // generic
    private static final String GENERIC = "Generic";

    // name
    private static final String NAME_ATTR = "Name";

    // value
    private static final String VALUE_ATTR = "Val";

    // type
    private static final String TYPE_ATTR = "Type";

    // user disabled
    private static final String USER_DISABLED_ATTR = "UserDisabled";

    // file include
    private static final String GLOBAL_INCLUDE_ATTR = "IsGlobalInclude";

    // flag on
    private static final String TRUE_VALUE = "1";

    // design file type
    private static final String FILE_TYPE = "SFType";

    // library
    private static final String LIBRARY = "Library";

    // config
    private static final String CONFIG = "Config";

    // variable relative to the src dir
    private static final String RELATIVE_PATH_ROOT = "RelSrcDir";

    // path for the incdir (for verilogs)
    private static final String INCDIR_OPTION = "VerilogDir";

    // the active design file set
    private static final String DESIGN_SRC_SET_OPTION = "SrcSet";

    // default design fileset
    private static final String DEFAULT_DESIGN_FILESET = "sources_1";

    // name of the design sources type of fileset
    private static final String DESIGN_FILESET_TYPE = "DesignSrcs";

    // name of the simulations type of fileset
    private static final String SIM_FILESET_TYPE = "SimulationSrcs";

    // name of block file sets
    private static final String IP_FILESET_TYPE = "BlockSrcs";

    // default library from project
    private static final String DEFAULT_LIB_OPTION = "DefaultLib";

    // default entity
    private static final String TOP_MODULE_OPTION = "TopModule";

    // default top library
    private static final String TOP_LIBRARY_OPTION = "TopLib";

    // set of the active simulation file set
    private static final String ACTIVE_SIM_SET_OPTION = "ActiveSimSet";

    // simulator language option of the project
    private static final String SIMULATOR_LANG_OPTION_XPATH = "/Project/Configuration/Option[@Name = 'SimulatorLanguage']/@Val";

    // simulator language types
    private static final String SIMULATOR_LANG_VHDL = "VHDL";
    /**
     * Compared exactly, and case-sensitively, with the SimulatorLanguage option value in
     * getProjectNatures.
     */
    private static final String SIMULATOR_LANG_VLOG = "Verilog";

    // sources directory suffix
    private static final String SRC_DIR_SUFFIX = ".srcs";

    // project directory variable
    private static final String PROJECT_DIR_VAR = "$PPRDIR";

    // sources directory variable
    private static final String SOURCE_DIR_VAR = "$PSRCDIR";

    // default library name in Vivado
    private static final String WORK_LIB = "work";

    /**
     * Relative path, evaluated against projectNode and not against the document root.
     */
    private static final String PROJECT_CONFIGURATION_OPTION_PATH = "Configuration/Option";

    /**
     * Data gathered for one fileset. The LinkedHashMaps keep document order, and a repeated define
     * or generic name overwrites the value but keeps its first position.
     */
    protected static class FileSetInfo {
        /**
         * Holds the resolved RelSrcDir, or "" when the attribute is absent. The parse helpers are
         * given the raw attribute string as their base instead.
         */
        protected String relativePathRoot;
        protected Map<String, XilinxConfigParser.XilinxFilesContainer> librariesToFileContainers;
        protected Map<String, String> defines;
        protected Map<String, String> genericsAndParameters;

        public FileSetInfo() {
            librariesToFileContainers = new LinkedHashMap<String, XilinxConfigParser.XilinxFilesContainer>();
            defines = new LinkedHashMap<String, String>();
            genericsAndParameters = new LinkedHashMap<String, String>();
        }

        /**
         * Only files count. A fileset holding just defines or generics is empty, so
         * parseSourceFiles does not store it and internalGetAutoconfigResult skips it.
         */
        public boolean isEmpty() {
            return librariesToFileContainers.isEmpty();
        }
    }

    // incdirs
    private Set<String> incdirs;

    // project root node
    private Element projectNode;

    // document's project directory
    private File projectDirectory;

    // sources directory
    private File sourcesDirectory;

    // fileset name => filesetinfo
    private Map<String, FileSetInfo> fileSetInfos;

    // default design library
    public String defaultLibrary = WORK_LIB;

    // active simulation file set
    private String activeSimFileSet = null;

    // active design file set
    private String activeDesignFilesSet = null;

    /**
     * Steps in order: take the XML file's parent as the project directory, check it exists (only
     * when parameters is non-null), look for "<basename>.srcs" beside it, then create the fileset
     * map and the include-directory set. Example: "/w/proj/top.xpr" gives the sources directory
     * "/w/proj/top.srcs". A missing sources directory is only logged, so $PSRCDIR still expands to
     * that path later.
     */
    public XilinxVivadoParser(File xmlFile, String projectRoot, BuildConfigParser.AutoConfigParameters parameters, DVTBuildConsole logConsole, IProgressMonitor buildConfigMonitor)
            throws Exception {
        super(xmlFile, projectRoot, parameters, logConsole, buildConfigMonitor);

        // May be replaced later by the Project element's Path attribute. sourcesDirectory is not
        // recomputed when that happens.
        projectDirectory = xmlFile.getParentFile();
        // With null parameters the check is skipped and construction goes on.
        if ((parameters != null) && (!projectDirectory.exists() || !projectDirectory.isDirectory())) {
            throw new Exception(PROJECT_DIR_NOT_FOUND);
        }

        // searches for the sources directory inside project
        sourcesDirectory = new File(projectDirectory, FilenameUtils.getBaseName(xmlFile.getAbsolutePath()) + SRC_DIR_SUFFIX);
        if ((parameters != null) && (!sourcesDirectory.exists() || !sourcesDirectory.isDirectory())) {
            logConsole.print(SOURCES_DIR_NOT_FOUND);
        }
        // A HashMap, so internalGetAutoconfigResult visits filesets in no defined order.
        fileSetInfos = new HashMap<String, FileSetInfo>();
        incdirs = new LinkedHashSet<String>();
    }

    /**
     * Must run before parseSourceFiles, which needs projectNode. The default library found here
     * applies to every file that has no Library attribute.
     */
    @Override
    public void parseProjectConfiguration() throws Exception {
        logConsole.printSection(READING_PROJECT_CONFIGURATION);

        // extracts the project element
        Object projectQueryResult = makeXPathQuery(PROJECT, xmlDocument, XPathConstants.NODE);
        // Parsing cannot go on without the root element, so this throws after logging, unlike the
        // later steps, which log and return.
        if (!(projectQueryResult instanceof Element)) {
            logConsole.print(NO_PROJECT_ELEMENT);
            throw new Exception(NO_PROJECT_ELEMENT);
        }
        projectNode = (Element) projectQueryResult;

        // search for project path
        String projectPath = projectNode.getAttribute(PATH);
        // DOM getAttribute gives "" for a missing attribute. The directory is switched only when
        // Path names an existing directory; otherwise the XML file's parent stays in use.
        if ((projectPath != null) && !projectPath.isEmpty()) {
            File projectDirectoryFile = new File(projectPath);
            if (projectDirectoryFile.exists() && projectDirectoryFile.isDirectory()) {
                logConsole.print(PROJECT_PATH_PREFIX + projectDirectoryFile.getCanonicalPath());
                projectDirectory = projectDirectoryFile;
            }
        }

        // Errors in the options loop are logged and swallowed, so a partly read configuration
        // still returns normally.
        try {
            NodeList projectConfigOptionElements = (NodeList) makeXPathQuery(PROJECT_CONFIGURATION_OPTION_PATH, projectNode, XPathConstants.NODESET);
            // if no options found, exit
            if (projectConfigOptionElements == null) {
                logConsole.print(NO_PROJECT_CONFIG_OPTIONS_MSG);
                return;
            }

            // find the default library and the active simulation file set
            for (int j = 0; j < projectConfigOptionElements.getLength(); j++) {
                // Cancellation leaves the options read so far in place and returns without an
                // error.
                if (buildConfigMonitor.isCanceled()) {
                    return;
                }
                Element option = (Element) projectConfigOptionElements.item(j);
                String optionName = option.getAttribute(NAME_ATTR);
                String optionValue = option.getAttribute(VALUE_ATTR);
                // if name and value are not valid, ignore option
                if (optionName.isEmpty() || optionValue.isEmpty()) {
                    continue;
                }
                // find default library
                if (DEFAULT_LIB_OPTION.equals(optionName)) {
                    // With repeated DefaultLib options, the last non-empty one wins.
                    defaultLibrary = optionValue;
                    logConsole.print(DEFAULT_LIBRARY_PREFIX + defaultLibrary);
                    // find active simulation file set
                } else if (ACTIVE_SIM_SET_OPTION.equals(optionName) && ((activeSimFileSet == null) || (activeSimFileSet.isEmpty()))) {
                    activeSimFileSet = optionValue;
                    logConsole.print(ACTIVE_SIM_FILESET_PREFIX + activeSimFileSet);
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("Exception while parsing project configuration: ", e);
        }
    }

    @Override
    public void parseSourceFiles() throws Exception {
        // projectNode is set only by parseProjectConfiguration, so calling this first always
        // throws.
        if (projectNode == null) {
            throw new Exception(NULL_PROJECT_ELEMENT);
        }

        logConsole.printSection(ANALYZING_INCLUDED_SOURCE_FILES_MSG);

        // process simulation fileset
        FileSetInfo simulationFileSetInfo = parseFileset(activeSimFileSet, SIM_FILESET_TYPE);
        // Stored under its fileset name. If the design fileset has the same name, it overwrites
        // this entry below.
        if ((simulationFileSetInfo != null) && !simulationFileSetInfo.isEmpty()) {
            fileSetInfos.put(activeSimFileSet, simulationFileSetInfo);
        }

        // process design fileset
        activeDesignFilesSet = (activeDesignFilesSet != null) ? (activeDesignFilesSet) : DEFAULT_DESIGN_FILESET;
        FileSetInfo designFileSetInfo = parseFileset(activeDesignFilesSet, DESIGN_FILESET_TYPE);
        if ((designFileSetInfo != null) && !designFileSetInfo.isEmpty()) {
            fileSetInfos.put(activeDesignFilesSet, designFileSetInfo);
        }

        // Block-source filesets are stored even when empty; internalGetAutoconfigResult skips
        // empty ones.
        parseBlockSrcFilsesets();

    }

    private void parseBlockSrcFilsesets() throws Exception {

        // Picks every FileSet child whose Type is BlockSrcs, whatever its name.
        String xpath = "FileSets/FileSet" + "[ @" + TYPE_ATTR + " = '" + IP_FILESET_TYPE + "']";

        Object fileSetResult = makeXPathQuery(xpath, projectNode, XPathConstants.NODESET);
        // Only a non-NodeList result is reported. An empty match still passes and just runs the
        // loop zero times.
        if (!(fileSetResult instanceof NodeList)) {
            logConsole.print(FOUND_NO_FILESET_OF_TYPE_PREFIX + IP_FILESET_TYPE);
            return;
        }

        NodeList blkFilesets = (NodeList) fileSetResult;
        for (int i = 0; i < blkFilesets.getLength(); i++) {
            // Each fileset has its own try, so an error skips only that fileset and the rest are
            // still parsed.
            try {
                Node fileSetNode = blkFilesets.item(i);
                if (!(fileSetNode instanceof Element)) {
                    continue;
                }
                Element fileSet = (Element) fileSetNode;
                String fileSetName = fileSet.getAttribute(NAME_ATTR);

                logConsole.print(ANALYZING_BLOCK_FILESET_PREFIX + fileSetName);

                FileSetInfo fileSetInfo = new FileSetInfo();

                // search for the root path for the current fileset
                String relativePathRoot = fileSet.getAttribute(RELATIVE_PATH_ROOT);
                if (!relativePathRoot.isEmpty()) {
                    // Resolved against an empty base, so only an absolute path, or one made
                    // absolute by variable expansion, gives a useful root.
                    fileSetInfo.relativePathRoot = getAbsolutePathFrom(relativePathRoot, "");
                } else {
                    fileSetInfo.relativePathRoot = "";
                }

                // find config options in the fileset config
                parseFileSetConfig(fileSet, fileSetInfo, relativePathRoot);

                // search for files and their libraries
                parseFilesInFileSet(fileSet, fileSetInfo, relativePathRoot);

                // put the fileset info in the map
                fileSetInfos.put(fileSetName, fileSetInfo);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError("Exception while parsing block fileset: ", e);
            }
        }
    }

    /**
     * Has three outcomes: a filled info, an empty info when no fileset has both this name and this
     * type, or null when an exception occurs. Callers check for both null and empty.
     */
    private FileSetInfo parseFileset(String fileSetName, String fileSetType) throws Exception {
        try {
            FileSetInfo fileSetInfo = new FileSetInfo();
            // search for the fileset
            Object fileSetResult = makeXPathQuery("FileSets/FileSet" + "[@" + NAME_ATTR + " = '" + fileSetName + "' and @" + TYPE_ATTR + " = '" + fileSetType + "']",
                    projectNode, XPathConstants.NODE);
            // if the fileset has not been found return empty object (not null)
            if (!(fileSetResult instanceof Element)) {
                logConsole.print("Found no fileset with name '" + fileSetName + "' and of type " + fileSetType);
                return fileSetInfo;
            }

            logConsole.print(ANALYZING_FILESET_PREFIX + fileSetName);

            Element fileSet = (Element) fileSetResult;
            // search for the root path for the current fileset
            String relativePathRoot = fileSet.getAttribute(RELATIVE_PATH_ROOT);
            if (!relativePathRoot.isEmpty()) {
                // The stored root is resolved, but the raw attribute value is what
                // parseFileSetConfig and parseFilesInFileSet get as their base for relative paths.
                fileSetInfo.relativePathRoot = getAbsolutePathFrom(relativePathRoot, "");
            } else {
                fileSetInfo.relativePathRoot = "";
            }

            // find config options in the fileset config
            parseFileSetConfig(fileSet, fileSetInfo, relativePathRoot);

            // search for files and their libraries
            parseFilesInFileSet(fileSet, fileSetInfo, relativePathRoot);

            return fileSetInfo;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("Exception while parsing fileset: " + fileSetName, e);
            return null;
        }
    }

    /**
     * Each File element goes through these stages: skip an empty Path, normalize separators,
     * resolve to an absolute path, require that the file exists, require a FileInfo child, and
     * find its type. Headers and global includes add only their parent directory to incdirs. .xci
     * and .bd entries are expanded, and every other file is recorded under its library and syntax.
     * Example: "$PSRCDIR/sources_1/new/top.v" with sources directory "/w/top.srcs" becomes
     * "/w/top.srcs/sources_1/new/top.v".
     */
    private void parseFilesInFileSet(Element fileSet, FileSetInfo fileSetInfo, String relativePathRoot) throws Exception {
        // getElementsByTagName matches File elements at any depth below the fileset, not only
        // direct children.
        NodeList fileElements = fileSet.getElementsByTagName(FILE);
        if (fileElements == null) {
            logConsole.print(NO_FILE_NODES_MSG);
            return;
        }

        logConsole.print(READING_FILES_MSG);

        // The label lets the inner attribute loop drop the current file and go straight to the
        // next File element.
        fileLoop: for (int i = 0; i < fileElements.getLength(); i++) {
            try {
                // Cancellation leaves the whole method, not just this file.
                if (buildConfigMonitor.isCanceled()) {
                    return;
                }
                Element fileElement = (Element) fileElements.item(i);
                String file = fileElement.getAttribute(PATH);
                // if the file path is empty ignore it
                if (file.isEmpty()) {
                    continue;
                }

                // build the absolute path to the file
                file = FilenameUtils.separatorsToSystem(file);
                // Null only for an empty path, which was already skipped above.
                file = getAbsolutePathFrom(file, relativePathRoot);
                if (file == null) {
                    continue;
                }

                File fileObject = new File(file);
                // Missing files go to the error log, not the build console.
                if (!fileObject.exists()) {
                    DVTLogger.INSTANCE.logError(FILE_DOES_NOT_EXIST_PREFIX + file);
                    continue;
                }

                // A file with no FileInfo element is dropped without any message, even when its
                // extension is known.
                Node fileInfoNode = (Node) makeXPathQuery(FILE_INFO, fileElement, XPathConstants.NODE);
                if (fileInfoNode instanceof Element) {
                    Element fileInfoElement = (Element) fileInfoNode;

                    String fileType = fileInfoElement.getAttribute(FILE_TYPE);

                    // The extension is given with its leading dot to match the enum's sets, for
                    // example "a.vh" gives ".vh" and so VERILOG_HEADER_FILE when SFType is empty.
                    VivadoFileTypes vivadoFileType = VivadoFileTypes.from(fileType, "." + FilenameUtils.getExtension(fileObject.getName()));

                    // if the file has a recognizable type, further process, else ignore it
                    if (vivadoFileType != null) {
                        // search now for the Library attribute
                        if (!VivadoFileTypes.VERILOG_HEADER_FILE.equals(vivadoFileType)) {
                            // Files without a Library attribute go to the project default, which
                            // is "work" unless the DefaultLib option changed it.
                            String fileLibrary = defaultLibrary;
                            NodeList attributeElements = fileInfoElement.getElementsByTagName(ATTRIBUTE);
                            for (int j = 0; j < attributeElements.getLength(); j++) {
                                Element attributeElement = (Element) attributeElements.item(j);
                                String attributeName = attributeElement.getAttribute(NAME_ATTR);
                                String attributeValue = attributeElement.getAttribute(VALUE_ATTR);
                                // When Library appears more than once, the last non-empty value
                                // wins.
                                if (LIBRARY.equals(attributeName) && !attributeValue.isEmpty()) {
                                    fileLibrary = attributeValue;
                                }
                                // if the file is marked as "IsGlobalInclude", add it to the incdirs and skip the file
                                if (GLOBAL_INCLUDE_ATTR.equals(attributeName) && TRUE_VALUE.equals(attributeValue)) {
                                    logConsole.print(GLOBAL_INCLUDE_PREFIX + file);
                                    // This adds the file's parent directory to incdirs.
                                    incdirs.add(fileObject.getParent());
                                    continue fileLoop;
                                }
                            }

                            // these are blocks stored in .xci files
                            if (VivadoFileTypes.IP_INCLUDE.equals(vivadoFileType)) {
                                // The library given here is whatever this file's attributes chose.
                                // The IP parse result may still assign its own libraries.
                                addXCIIPFile(fileSetInfo, file, fileLibrary);
                                // this is a block design
                            } else if (VivadoFileTypes.BLOCK_DESIGN.equals(vivadoFileType)) {
                                addBlockDesignFiles(fileSetInfo, file);
                            } else {
                                // add the file and its library to the object
                                addFileToLibrary(fileSetInfo.librariesToFileContainers, file, fileLibrary, vivadoFileType.dvtSyntaxName);
                            }
                        } else {
                            logConsole.print(VERILOG_HEADER_FILE_PREFIX + file);
                            // add the path to the list of incdirs
                            incdirs.add(fileObject.getParent());
                        }
                    }
                }

            } catch (Exception e) {
                // Per-file errors are logged, and the loop goes on with the next File element.
                DVTLogger.INSTANCE.logError("Exception while parsing file: ", e);
            }
        }
    }

    // adds the files stored in a .xci to the fileset
    private void addXCIIPFile(FileSetInfo fileSetInfo, String xciPath, String xciFileLibrary) throws Exception {
        // Needs a companion .xml beside the .xci, found by text replacement: "/ip/fifo/fifo.xci"
        // becomes "/ip/fifo/fifo.xml". If it is missing, nothing is added and no message is
        // printed.
        Path IPXMLFilePath = Paths.get(xciPath.replace(XCI_SUFFIX, XML_SUFFIX));
        File IPXMLFile = IPXMLFilePath.toFile();
        if (!IPXMLFile.exists()) {
            return;
        }

        logConsole.print(BLOCKSRC_FILE_PREFIX + xciPath);

        // Receives the .xci entry's library along with the console and monitor.
        XilinxIPParser xilinxIPParser = new XilinxIPParser(IPXMLFile, projectRoot.toString(), xciFileLibrary, logConsole, buildConfigMonitor);
        XilinxIPParser.ParseResult xciParseResult = xilinxIPParser.getParseResult();

        // A cancel seen after parsing drops the IP result instead of merging it.
        if (buildConfigMonitor.isCanceled()) {
            return;
        }

        // add the incdirs from the .xci to incdirs
        this.incdirs.addAll(xciParseResult.incdirs);

        // makes all files point to their actual libraries
        for (Map.Entry<String, XilinxConfigParser.XilinxFilesContainer> libToFileContainer : xciParseResult.librariesToFileContainers.entrySet()) {
            // get library name and files container
            String fileLibrary = libToFileContainer.getKey();
            // The libraries come from the IP parse result, so files can land in libraries other
            // than xciFileLibrary.
            XilinxConfigParser.XilinxFilesContainer filesContainer = libToFileContainer.getValue();

            // add the files to the existing fileSetInfo.librariesToFileContainers
            for (Map.Entry<String, Collection<String>> syntaxToFilePaths : filesContainer.syntaxToFilePaths.entrySet()) {
                String syntaxName = syntaxToFilePaths.getKey();
                Collection<String> filePaths = syntaxToFilePaths.getValue();
                // Merged into this fileset's map, keeping the syntax names from the IP result
                // instead of looking them up again in the enum.
                addFilesToLibrary(fileSetInfo.librariesToFileContainers, filePaths, fileLibrary, syntaxName);
            }
        }
    }

    // this method adds the files stored in a block design to the fileset
    private void addBlockDesignFiles(FileSetInfo fileSetInfo, String blockDesignFilePath) throws Exception {
        // parse the .bxml file
        String rootDirectory = (new File(blockDesignFilePath)).getParent();

        // Needs a sibling .bxml, found by text replacement: "/bd/sys/sys.bd" becomes
        // "/bd/sys/sys.bxml". If it is absent, the block design adds nothing. The .bd file's
        // directory goes to the parser as its root.
        File bxmlFile = new File(blockDesignFilePath.replace(BD_SUFFIX, BXML_SUFFIX));
        if (!bxmlFile.exists()) {
            return;
        }

        logConsole.print(BLOCK_DESIGN_FILE_PREFIX + blockDesignFilePath);

        XilinxBXMLParser xilinxBXMLParser = new XilinxBXMLParser(bxmlFile, rootDirectory, logConsole, buildConfigMonitor);
        // returns map of file and library
        Map<String, String> parseResult = xilinxBXMLParser.getParseResult();

        // iterate through map and put files in fileSetInfo.librariesToFileContainers
        for (Map.Entry<String, String> includedFileToLib : parseResult.entrySet()) {
            // Cancellation stops partway, so entries merged before it stay in the fileset.
            if (buildConfigMonitor.isCanceled()) {
                return;
            }
            String filePath = includedFileToLib.getKey();
            String fileLibrary = includedFileToLib.getValue();

            // gets the file type
            VivadoFileTypes vivadoFileType = VivadoFileTypes.from(null, "." + FilenameUtils.getExtension(filePath));
            // unrecognized types, block designs and IP includes are handled as .xci files
            if ((vivadoFileType == null) || (vivadoFileType == VivadoFileTypes.BLOCK_DESIGN) || (vivadoFileType == VivadoFileTypes.IP_INCLUDE)) {
                addXCIIPFile(fileSetInfo, filePath, fileLibrary);
                continue;
            }

            // add the file and its library to the object
            addFileToLibrary(fileSetInfo.librariesToFileContainers, includedFileToLib.getKey(), includedFileToLib.getValue(), vivadoFileType.dvtSyntaxName);
        }
    }

    /**
     * Order matters for shared state: options may change globalHeader, incdirs and
     * activeDesignFilesSet, while defines and generics go only into this fileset's info.
     */
    private void parseFileSetConfig(Element fileSet, FileSetInfo fileSetInfo, String relativePathRoot) throws Exception {
        parseFileSetConfigOptions(fileSet, relativePathRoot);
        parseFileSetConfigDefines(fileSet, fileSetInfo);
        parseFileSetConfigGenericsAndParams(fileSet, fileSetInfo);
    }

    private void parseFileSetConfigGenericsAndParams(Element fileSet, FileSetInfo fileSetInfo) throws Exception {
        // Only Generic elements that are direct children of Config are read.
        NodeList genericElements = (NodeList) makeXPathQuery(CONFIG + "/" + GENERIC, fileSet, XPathConstants.NODESET);
        if (genericElements == null) {
            return;
        }

        logConsole.print(GENERICS_AND_PARAMETERS_MSG);

        for (int j = 0; j < genericElements.getLength(); j++) {
            if (buildConfigMonitor.isCanceled()) {
                return;
            }
            Element generic = (Element) genericElements.item(j);
            String genericName = generic.getAttribute(NAME_ATTR);
            String genericValue = generic.getAttribute(VALUE_ATTR);

            // if name is empty, ignore element
            if (genericName.isEmpty()) {
                continue;
            }

            fileSetInfo.genericsAndParameters.put(genericName, genericValue);
        }
    }

    private void parseFileSetConfigDefines(Element fileSet, FileSetInfo fileSetInfo) throws Exception {
        // Only Define elements that are direct children of Config are read.
        NodeList defineElements = (NodeList) makeXPathQuery(CONFIG + "/" + DEFINE, fileSet, XPathConstants.NODESET);
        if (defineElements == null) {
            return;
        }

        logConsole.print(DEFINES_MSG);

        for (int j = 0; j < defineElements.getLength(); j++) {
            if (buildConfigMonitor.isCanceled()) {
                return;
            }
            Element define = (Element) defineElements.item(j);
            String defineName = define.getAttribute(NAME_ATTR);
            String defineValue = define.getAttribute(VALUE_ATTR);

            // if name is empty, ignore element
            if (defineName.isEmpty()) {
                continue;
            }

            fileSetInfo.defines.put(defineName, defineValue);
        }
    }

    /**
     * Changes only state shared across filesets, never the fileset info. For that reason the
     * VerilogDir entries of every fileset end up in every fileset's output.
     */
    private void parseFileSetConfigOptions(Element fileSet, String relativePathRoot) throws Exception {
        NodeList optionElements = (NodeList) makeXPathQuery(CONFIG + "/" + OPTION, fileSet, XPathConstants.NODESET);
        // if no options found, exit
        if (optionElements == null) {
            return;
        }

        logConsole.print(FILESET_CONFIG_OPTIONS_MSG);

        // iterate over all options
        for (int j = 0; j < optionElements.getLength(); j++) {
            if (buildConfigMonitor.isCanceled()) {
                return;
            }
            Element option = (Element) optionElements.item(j);
            String optionName = option.getAttribute(NAME_ATTR);
            String optionValue = option.getAttribute(VALUE_ATTR);

            // if name and value are not valid, ignore option
            if (optionName.isEmpty() || optionValue.isEmpty()) {
                continue;
            }

            // find top entity and append it to the options in the .f file
            if (TOP_MODULE_OPTION.equals(optionName)) {
                // Each new top is put in front and an exact repeated line is skipped. Tops "A"
                // then "B" from two filesets give "-top B" above "-top A".
                if (!globalHeader.contains("-top " + optionValue + NEW_LINE)) {
                    globalHeader = "-top " + optionValue + NEW_LINE + globalHeader;
                }
                logConsole.print(TOP_ENTITY_PREFIX + optionValue);
                // find the active design fileset
            } else if (DESIGN_SRC_SET_OPTION.equals(optionName)) {
                // The last SrcSet seen wins. Because the simulation fileset is parsed first, its
                // setting decides which design fileset is read.
                activeDesignFilesSet = optionValue;
                logConsole.print(ACTIVE_DESIGN_FILESET_PREFIX + activeDesignFilesSet);
                // find the incdirs
            } else if (INCDIR_OPTION.equals(optionName)) {
                // Resolved against the raw RelSrcDir attribute after $PPRDIR/$PSRCDIR expansion.
                String incdirPath = getAbsolutePathFrom(optionValue, relativePathRoot);

                // check if the path exists
                if (!(new File(incdirPath)).exists()) {
                    logConsole.print(NON_EXISTING_INCDIR_PREFIX + incdirPath);
                    continue;
                }

                if (incdirPath != null) {
                    incdirs.add(incdirPath);
                }
                logConsole.print(INCDIR_PREFIX + incdirPath);
            }
        }

    }

    /**
     * Expands $PPRDIR and $PSRCDIR to the canonical project and sources directories. A path that
     * is still relative is placed under relativePathRoot. The result is then canonicalized, which
     * removes ".." parts. Example: "$PPRDIR/../ip" with project "/w/proj" becomes "/w/proj/../ip"
     * and then "/w/ip". With an empty root, Java resolves a relative path against a
     * system-dependent default directory.
     */
    private String getAbsolutePathFrom(String path, String relativePathRoot) throws Exception {
        if ((path != null) && (!path.isEmpty())) {
            // replace $PPRDIR with the project directory path
            if (projectDirectory != null) {
                // getCanonicalPath can throw IOException, which reaches the caller through the
                // throws clause.
                path = path.replace(PROJECT_DIR_VAR, projectDirectory.getCanonicalPath());
            }
            // replace $PSRCDIR with the project source directory path
            if (sourcesDirectory != null) {
                path = path.replace(SOURCE_DIR_VAR, sourcesDirectory.getCanonicalPath());
            }
            File fileForPath = new File(path);
            // resolve relative paths against the given root
            if (!fileForPath.isAbsolute()) {
                fileForPath = new File(relativePathRoot, path);
            }
            return fileForPath.getCanonicalPath();

        } else {
            // Null or empty input gives null; callers either skip such paths or check first.
            return null;
        }
    }

    /**
     * Output layout: globalHeader with an extra blank line, then one merged partial result per
     * non-empty fileset. Each section gets the full shared incdirs set and only its own defines.
     */
    @Override
    protected AutoConfigResult internalGetAutoconfigResult() throws Exception {
        if (buildConfigMonitor.isCanceled()) {
            // A cancel gives a CANCELED status instead of a partial result.
            return new AutoConfigResult(AutoConfigResult.Status.CANCELED);
        }

        // Starts as EMPTY; append and merge add content to it.
        AutoConfigResult result = new AutoConfigResult(AutoConfigResult.Status.EMPTY);

        if (!globalHeader.isEmpty()) {
            result.append(globalHeader + NEW_LINE);
        }

        for (Map.Entry<String, FileSetInfo> fileSetInfoEntry : fileSetInfos.entrySet()) {
            String fileSetName = fileSetInfoEntry.getKey();
            logConsole.print(WRITING_FILES_FOR_FILESET_PREFIX + fileSetName);
            FileSetInfo fileSetInfo = fileSetInfoEntry.getValue();
            if ((fileSetInfo != null) && (!fileSetInfo.isEmpty())) {
                // Block-source filesets reach here too, and so do a simulation fileset and a
                // design fileset.
                result.merge(getPartialAutoConfigResultFor(incdirs, fileSetInfo.defines, fileSetInfo.librariesToFileContainers));
            }
        }

        return result;
    }

    /**
     * To take effect it must be called before parseSourceFiles. If it is called before
     * parseProjectConfiguration, the non-empty value also makes that method ignore the
     * ActiveSimSet option.
     */
    public void setActiveSimulationFileSet(String activeSimulationFileset) {
        activeSimFileSet = activeSimulationFileset;
    }

    /**
     * A missing or empty SimulatorLanguage enables both natures, "VHDL" or "Verilog" enables one,
     * and any other value returns null and leaves both flags unchanged.
     */
    @Override
    public String[] getProjectNatures() throws Exception {
        // check the project's simulator language attribute and add nature accordingly
        Object languageType = makeXPathQuery(SIMULATOR_LANG_OPTION_XPATH, xmlDocument, XPathConstants.STRING);
        // A STRING-typed XPath query gives an empty string when the option is absent, which is why
        // an empty value counts as both languages.
        if ((languageType == null) || (((String) languageType).isEmpty())) {
            hasVHDLNature = true;
            hasVlogNature = true;
            return new String[] { "ro.evvono.vlogdt.VlogNature", "ro.evvono.vhdldt.VhdlNature" };
        } else if (SIMULATOR_LANG_VHDL.equals(languageType)) {
            hasVHDLNature = true;
            return new String[] { "ro.evvono.vhdldt.VhdlNature" };
        } else if (SIMULATOR_LANG_VLOG.equals(languageType)) {
            hasVlogNature = true;
            return new String[] { "ro.evvono.vlogdt.VlogNature" };
        }
        return null;
    }

    /**
     * Lets shared output code turn a syntax name into a compatibility flag through the enum table.
     */
    @Override
    protected String getCompatModeForSyntax(String syntaxName) {
        // Unknown or empty syntax names give a single space, so the caller always gets a string.
        return VivadoFileTypes.getCompatModeForSyntax(syntaxName);
    }
}
