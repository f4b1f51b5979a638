package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.startup.core.DVTLogger;

public class XilinxIPParser extends XilinxConfigParser {
  private static final String TRUE = "true"; //$NON-NLS-1$
  private static final String FILESET_PEFIX = "component/fileSets/fileSet[name = '"; //$NON-NLS-1$
  private static final String FILESET_SUFFIX = "']/file"; //$NON-NLS-1$
  private static final String FILE_TYPE_XPATH = "fileType/text()"; //$NON-NLS-1$
  private static final String USER_FILE_TYPE_XPATH = "userFileType/text()"; //$NON-NLS-1$
  private static final String FILE_NAME_XPATH = "name/text()"; //$NON-NLS-1$
  private static final String FILE_LIBRARY_XPATH = "logicalName/text()"; //$NON-NLS-1$
  private static final String IS_INCLUDE_FILE_XPATH = "isIncludeFile/text()"; //$NON-NLS-1$
  private static final String SUBCORE_ELAB_FILESET_REFS_NAME = "xilinx_elaboratesubcores"; //$NON-NLS-1$
  private static final String VERILOG_SIM_FILESET_REFS_NAME = "xilinx_verilogbehavioralsimulation"; //$NON-NLS-1$
  private static final String VERILOG_SIM_WRAPPER_FILESET_REFS_NAME = "xilinx_verilogsimulationwrapper"; //$NON-NLS-1$
  private static final String VHDL_SIM_FILESET_REFS_NAME = "xilinx_vhdlbehavioralsimulation"; //$NON-NLS-1$
  private static final String VHDL_SIM_WRAPPER_FILESET_REFS_NAME = "xilinx_vhdlsimulationwrapper"; //$NON-NLS-1$
  private static final String ANYLANG_SIM_FILESET_REFS_NAME = "xilinx_anylanguagebehavioralsimulation"; //$NON-NLS-1$
  private static final String ANYLANG_SIM_WRAPPER_FILESET_REFS_NAME = "xilinx_anylanguagesimulationwrapper"; //$NON-NLS-1$
  private static final String SUBCORE_ELAB_SET_REF_NAMES_XPATH =
      "component/model/views/view[name = '" + SUBCORE_ELAB_FILESET_REFS_NAME + "']/fileSetRef/localName/text()"; //$NON-NLS-1$ //$NON-NLS-2$
  private static final String VLOG_FILE_SET_REF_NAMES_XPATH =
      "component/model/views/view[name = '" + VERILOG_SIM_FILESET_REFS_NAME + "']/fileSetRef/localName/text()"; //$NON-NLS-1$ //$NON-NLS-2$
  private static final String VLOG_WRAPPER_FILE_SET_REF_NAMES_XPATH =
      "component/model/views/view[name = '" + VERILOG_SIM_WRAPPER_FILESET_REFS_NAME
          + "']/fileSetRef/localName/text()"; //$NON-NLS-1$ //$NON-NLS-2$
  private static final String VHDL_FILE_SET_REF_NAMES_XPATH =
      "component/model/views/view[name = '" + VHDL_SIM_FILESET_REFS_NAME + "']/fileSetRef/localName/text()"; //$NON-NLS-1$ //$NON-NLS-2$
  private static final String VHDL_WRAPPER_FILE_SET_REF_NAMES_XPATH =
      "component/model/views/view[name = '" + VHDL_SIM_WRAPPER_FILESET_REFS_NAME
          + "']/fileSetRef/localName/text()"; //$NON-NLS-1$ //$NON-NLS-2$
  private static final String ANYLANG_FILE_SET_REF_NAMES_XPATH =
      "component/model/views/view[name = '" + ANYLANG_SIM_FILESET_REFS_NAME + "']/fileSetRef/localName/text()"; //$NON-NLS-1$ //$NON-NLS-2$
  private static final String ANYLANG_WRAPPER_FILE_SET_REF_NAMES_XPATH =
      "component/model/views/view[name = '" + ANYLANG_SIM_WRAPPER_FILESET_REFS_NAME
          + "']/fileSetRef/localName/text()"; //$NON-NLS-1$ //$NON-NLS-2$

  // static class used for holding the parse results
  static class ParseResult {
    Map<String, XilinxFilesContainer> librariesToFileContainers;
    Set<String> incdirs;

    public ParseResult(Map<String, XilinxFilesContainer> libsToFiles, Set<String> incdirs) {
      this.incdirs = incdirs;
      librariesToFileContainers = libsToFiles;
    }
  }

  private File IPRootDir;
  private String defaultLibrary;
  // DVT incdirs for parsed file - is accumulated for the root IP
  // so when an IP parser is created through an IP_INCLUDE instance, the parent
  // will update its own incdirs when it obtains the parse results
  private Set<String> incdirs;
  // DVT files object for parsed files - is accumulated for the root IP
  // so when an IP parser is created through an IP_INCLUDE instance, the parent
  // will update its own files when it obtains the parse results
  private Map<String, XilinxFilesContainer> librariesToFiles;


  /**
   * @param xmlFile         configuration file to parse
   * @param projectRoot     root of the project
   * @param defaultLibrary  default library a file is associated to if its logical name is not specified
   * @param logConsole      console used for logging
   * @param buildConfigMonitor progress monitor that updates the user when files are added
   *                           and cancels or aborts the automatic build configuration process
   * @throws Exception exception while parsing the file
   */
  public XilinxIPParser(File xmlFile, String projectRoot, String defaultLibrary,
                        DVTBuildConsole logConsole,
                        IProgressMonitor buildConfigMonitor) throws Exception {
    // The superclass is handed the XML file and project root before the fields below are set, so
    // any parsing it triggers cannot rely on defaultLibrary, IPRootDir or the accumulators.
    super(xmlFile, projectRoot, logConsole, buildConfigMonitor);
    this.defaultLibrary = defaultLibrary;
    // File names inside the IP description are resolved against the directory that holds this XML
    // file, not against the project root.
    this.IPRootDir = xmlFile.getParentFile();
    incdirs = new HashSet<String>();
    // A LinkedHashMap keeps libraries in the order they were first met, so results from included
    // IPs and later file sets keep a stable ordering.
    librariesToFiles = new LinkedHashMap<String, XilinxFilesContainer>();
  }

  /**
   * Each call to parse() adds to the same incdirs and librariesToFiles, so calling it twice on one
   * instance registers every file again.
   */
  @Override
  protected void parse() throws Exception {
    // Files are parsed separately for each available view (basically for each simulator).
    // Verilog file sets
    parseFileIPSourceFiles(VLOG_FILE_SET_REF_NAMES_XPATH);
    // View order matters only for the resulting file order: Verilog sets come first, then VHDL,
    // any-language, and finally sub-core elaboration sets.
    parseFileIPSourceFiles(VLOG_WRAPPER_FILE_SET_REF_NAMES_XPATH);
    // VHDL file sets
    parseFileIPSourceFiles(VHDL_FILE_SET_REF_NAMES_XPATH);
    parseFileIPSourceFiles(VHDL_WRAPPER_FILE_SET_REF_NAMES_XPATH);
    // any language file sets
    parseFileIPSourceFiles(ANYLANG_FILE_SET_REF_NAMES_XPATH);
    parseFileIPSourceFiles(ANYLANG_WRAPPER_FILE_SET_REF_NAMES_XPATH);

    // sub-core file sets
    parseFileIPSourceFiles(SUBCORE_ELAB_SET_REF_NAMES_XPATH);
  }

  private void parseFileIPSourceFiles(String fileSetTypeXPath) throws Exception, XPathExpressionException,
      IOException {
    NodeList fileNodes = null;

    // get all file sets belonging to the simulation file sets view
    List<String> fileSetRefs = getFileSetReferences(fileSetTypeXPath);

    // getFileSetReferences never returns null, so this guard is never taken; an absent view gives
    // an empty list and the loop simply does nothing.
    if (fileSetRefs == null) {
      return;
    }
    for (String fileSetName : fileSetRefs) {
      // The try is per file set, so a failure in one set is logged and the remaining sets are
      // still processed; files registered before the failure stay registered.
      try {
        // Cancellation returns without logging, and whatever was collected so far is still
        // returned by getParseResult.
        if (buildConfigMonitor.isCanceled()) {
          return;
        }

        // search node of the specified fileset
        String fileSetXPath = FILESET_PEFIX + fileSetName + FILESET_SUFFIX;
        // get the file nodes of the specified fileset
        fileNodes = (NodeList) makeXPathQuery(fileSetXPath, xmlDocument, XPathConstants.NODESET);
        if (fileNodes == null || fileNodes.getLength() == 0) {
          // no node, resume search
          continue;
        }

        // fileset present, search for files
        for (int i = 0; i < fileNodes.getLength(); i++) {
          if (buildConfigMonitor.isCanceled()) {
            return;
          }

          Node fileNode = fileNodes.item(i);

          // get the file path
          Node fileNameNode = (Node) makeXPathQuery(FILE_NAME_XPATH, fileNode, XPathConstants.NODE);
          // Only a direct text node is accepted; an empty <name/> has no text child, yields null
          // here and the file is skipped.
          if (fileNameNode == null || fileNameNode.getNodeType() != Node.TEXT_NODE) {
            continue;
          }
          String fileName = fileNameNode.getNodeValue();
          if (fileName == null || fileName.isEmpty()) {
            // invalid file name
            continue;
          }

          // get the file type
          Node fileTypeNode = (Node) makeXPathQuery(FILE_TYPE_XPATH, fileNode, XPathConstants.NODE);

          // if no file type found, check user file type
          if (fileTypeNode == null) {
            // userFileType is a fallback used only when fileType is completely absent, not when
            // fileType is present but not a text node.
            fileTypeNode = (Node) makeXPathQuery(USER_FILE_TYPE_XPATH, fileNode, XPathConstants.NODE);
          }
          if (fileTypeNode == null || fileTypeNode.getNodeType() != Node.TEXT_NODE) {
            continue;
          }

          // convert the IP file type to the DVT file type
          String fileType = fileTypeNode.getNodeValue();
          XilinxVivadoParser.VivadoFileTypes vivadoFileType =
              XilinxVivadoParser.VivadoFileTypes.getFileTypeFromIPFileType(fileType);
          // File types that have no Vivado mapping are dropped silently rather than reported.
          if (vivadoFileType == null) {
            // unknown file type
            continue;
          }

          // resolve the file path relative to the IP root directory
          fileName = FilenameUtils.separatorsToSystem(fileName);
          // An absolute file name makes resolve return it unchanged, so absolute paths are taken
          // as they stand instead of being joined to the IP directory.
          Path filePath = IPRootDir.toPath().resolve(fileName);

          // Missing files are skipped, which also keeps getCanonicalPath below from being called
          // on a path that does not exist.
          if (!filePath.toFile().exists()) {
            continue;
          }

          if (vivadoFileType.equals(XilinxVivadoParser.VivadoFileTypes.IP_INCLUDE)) {
            // The nested parser uses the included file's own directory as its project root and
            // inherits this parser's default library, console and monitor; its results are merged
            // into this parser's accumulators, so they reach the root IP.
            XilinxIPParser includedIPParser = new XilinxIPParser(filePath.toFile(),
                filePath.getParent().toAbsolutePath().toString(),
                defaultLibrary, logConsole, buildConfigMonitor);
            addFilesFromParseResult(includedIPParser.getParseResult());
          } else {
            // check if the file must be included or compiled
            Node isIncludeNode = (Node) makeXPathQuery(IS_INCLUDE_FILE_XPATH, fileNode, XPathConstants.NODE);
            // Only the exact lowercase text "true" marks an include file; any other value, or no
            // node at all, means the file is compiled.
            if (isIncludeNode != null && isIncludeNode.getNodeType() == Node.TEXT_NODE
                && TRUE.equals(isIncludeNode.getNodeValue())) {
              // include directory
              incdirs.add(filePath.getParent().toFile().getCanonicalPath());
            } else {
              // search for file logical name
              String fileLibrary = defaultLibrary;
              Node fileLibraryNode = (Node) makeXPathQuery(FILE_LIBRARY_XPATH, fileNode, XPathConstants.NODE);
              if (fileLibraryNode != null && fileLibraryNode.getNodeType() == Node.TEXT_NODE) {
                String fileLibraryValue = fileLibraryNode.getNodeValue();
                // An empty or missing logicalName falls back to the default library rather than
                // creating a library with an empty name.
                if (fileLibraryValue != null && !fileLibraryValue.isEmpty()) {
                  fileLibrary = fileLibraryValue;
                }
              }
              // register the file
              addFileToLibrary(librariesToFiles, filePath.toFile().getCanonicalPath(), fileLibrary,
                  vivadoFileType.dvtSyntaxName);
            }
          }
        }
      } catch (Exception e) {
        // The exception is logged, not rethrown, so a malformed file set never aborts the whole IP
        // parse.
        DVTLogger.INSTANCE.logError("Exception while parsing fileset: " + fileSetName, e);
      }
    }
  }

  /**
   * This runs the parse on every call and returns the live accumulators, not copies, so later
   * changes to this parser are visible through the result.
   */
  public ParseResult getParseResult() throws Exception {
    parse();
    return new ParseResult(librariesToFiles, incdirs);
  }

  /*
   * Returns the list of values of the nodes specified by the xpath expression fileSetXPath.
   */
  private List<String> getFileSetReferences(String fileSetXPath) throws Exception {
    // result
    ArrayList<String> result = new ArrayList<>();

    // get node with xpath expression
    XPath xpath = XPathFactory.newInstance().newXPath();
    XPathExpression expr = xpath.compile(fileSetXPath);
    NodeList fileSetsRefNodes = (NodeList) expr.evaluate(xmlDocument, XPathConstants.NODESET);
    for (int i = 0; i < fileSetsRefNodes.getLength(); i++) {
      if (buildConfigMonitor.isCanceled()) {
        // On cancel, the references gathered so far are returned, and the caller stops at its own
        // cancel check.
        return result;
      }
      Node fileSetsRefNode = fileSetsRefNodes.item(i);
      // Element or attribute matches are ignored; only text values are taken as file set names.
      if (fileSetsRefNode.getNodeType() == Node.TEXT_NODE) {
        // get node value
        String nodeValue = fileSetsRefNode.getNodeValue();
        if (nodeValue != null && !nodeValue.isEmpty()) {
          result.add(nodeValue);
        }
      }
    }

    return result;
  }

  /*
   * Updates files from this parser with a parse result (this is used to obtain files from an associated IP_INCLUDE IP).
   */
  public void addFilesFromParseResult(ParseResult result) {
    // incdirs final path
    incdirs.addAll(result.incdirs);
    // for all libraries in the result
    for (Map.Entry<String, XilinxFilesContainer> librariesToFileContainers :
        result.librariesToFileContainers.entrySet()) {
      String fileLibrary = librariesToFileContainers.getKey();
      XilinxFilesContainer fileContainer = librariesToFileContainers.getValue();

      // for all stored syntaxes in the result
      for (Map.Entry<String, Collection<String>> syntaxToFilePaths : fileContainer.syntaxToFilePaths.entrySet()) {
        // Library and syntax names from the included IP are kept as they are, so files from
        // different IPs with the same library share one container.
        addFilesToLibrary(librariesToFiles, syntaxToFilePaths.getValue(), fileLibrary, syntaxToFilePaths.getKey());
      }
    }
  }
}
