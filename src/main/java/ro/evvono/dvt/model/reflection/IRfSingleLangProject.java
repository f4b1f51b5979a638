/*
 * Contract for the model of one project in a single language, tying an Eclipse project to its
 * libraries, compiled files, persisted state, semantic errors, linting and editor connections.
 * Members cover initialisation (init), restoration from persisted content (preRestore,
 * readCompiledFiles, restore, restoreInvocationsInfo), lookups by path, resource or prefix, and
 * cleanup (clean). Many members are defaults that return null, false or -1, or do nothing, so an
 * implementation overrides only the features it supports. Callers must therefore tolerate null
 * from those getters.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The Interface IRfSingleLangProject
 *
 */
public interface IRfSingleLangProject extends IRfScopeElement {

  enum SemanticErrorsCategory {
    RESOLVE_USES, //
    RESOLVE_TYPES, //
    RESOLVE_IMPORTS, //
    CLASS_PARENTS, //
    ELABORATION, //
    UNELABORATED_ELEMENTS, //
    DUPLICATES, //
    UNUSED_SIGNALS, //
    ENCRYPT_PRAGMAS, //
    CUSTOM_PRAGMAS, //
    DPIC_METHODS
  }

  /**
   * Selects which value-holder factory contributor getFactoryContributor is asked for.
   */
  enum FactoryContributorKind {
    CHS, UVM
  }

  public void setMixedLangProjectParent(RfMixedLangProject mixedLangProject);

  public RfMixedLangProject getMixedLangProjectParent();

  public void setBuildProgressMonitor(IProgressMonitor progressMonitor);

  /**
   * Get project libraries
   *
   * @return a collection with all the libraries from the project
   */
  Collection<? extends IRfLibraryElement> getLibraries();

  /**
   * Get the libraries that start with the specified prefix
   *
   * @param prefix
   *        - the specified prefix
   *
   * @param depth
   * @return a list of the found libraries
   */
  List<? extends IRfLibraryElement> getLibrariesWithPrefix(String prefix, int depth);

  /**
   * Get a library that has a specified name
   *
   * @param libraryName
   *        - the name of the specified library
   *
   * @param depth
   * @return the found library
   */
  IRfLibraryElement getLibraryWithPrefix(String libraryName, int depth);

  /**
   * Get the part of the model that matches the provided path
   *
   * @param path
   */
  public IRfFileDef getFile(ParserPath path);

  /**
   * Overload of getFile that looks up the file model by workspace resource instead of by parser
   * path.
   */
  public IRfFileDef getFile(IResource res);

  public String getNature();

  /**
   * Cleanup the project
   */
  public default void clean(boolean unlinkMixedLangCompiledLibs) {
    // The default ignores the unlink flag and delegates to the no-argument clean, so only
    // implementations that manage mixed-language compiled libraries need to override it.
    clean();
  }

  public void clean();

  public void restoreMixedLangProjectPreElab(IProgressMonitor restorationMonitor);

  /**
   * No-op by default; it pairs with restoreMixedLangProjectPreElab, which every implementation
   * must provide.
   */
  public default void restoreMixedLangProjectPostElab(IProgressMonitor restorationMonitor) {
  };

  public default int getFileIndex(ParserPath path) {
    // -1 means no index is known for the path, so callers must check for a negative result before
    // using it.
    return -1;
  }

  public void removeMixedLangProject();

  public IProject getProject();

  public String getBuildConfig();

  public void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> matchers);

  Set<String> computeFilesInMacroReparseStack(IRfDefElement definitionElement);

  /**
   * Computes the GUI filter element type for a scope and path; the overload below also takes the
   * run file that provides context.
   */
  public ElementType computeElementType(IRfNamedElement namedScopeType, ElementPath path);

  public ElementType computeElementType(IRfDefElement runFile, IRfNamedElement namedScopeType, ElementPath path);

  public RfProjectState getProjectState();

  public void setProjectState(RfProjectState projectState);

  public boolean preRestore();

  public default RfCompiledFiles readCompiledFiles(
      BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper) {
    // Null means no persisted compiled-file information is available, and callers must handle that
    // before restoring.
    return null;
  }

  public void restore(IProgressMonitor monitor);

  /**
   * The compiled files are returned as a set
   */
  public Set<ParserPath> getCompiledFilesSet();

  public Set<IResource> getCompiledFileResourcesSet();

  public Set<ParserPath> getRawCompiledFilesSet();

  public boolean hasSomethingToCompile();

  public IRfProjectContent getRfProjectContent();

  public default IRfNamedElement getStandardType(IRfVhdlTypeElement.VhdlStdType type) {
    // Null by default, meaning the project offers no predefined VHDL standard types.
    return null;
  }

  public IIdleListener getIdleListener();

  public default void resolveConfigurations() {
    // do nothing by default
  }

  public void setRfProjectContent(IRfProjectContent rfProjecttContent);

  public void restoreInvocationsInfo(IRfProjectContent convertedProjectContent, RfCompiledFiles rfCompiledFiles,
      Map<String, BCFileInstance> sclProjectInstances);

  public void init(IProject project, IDVTRfManager rfManager, boolean isExternal);

  public RfCompiledFiles getRfCompiledFiles();

  public void setRfCompiledFiles(RfCompiledFiles projectsSrcFiles);

  public void syncCancelSave();

  public void getSortCandidatesForContentAssist(IRfNamedElement[] namedElemCandidates, String prefix);

  /**
   * Severity, message, scope, row, column, file, message arguments and error type describe one
   * problem; any related agents follow as varargs.
   */
  public boolean addSemanticError(int severity, String description, LibraryPackageScope scope, int errorRow,
      int errorCol, Map<String, Object> arguments, int errorType, ParserPath errorFile, Object... agents);

  public boolean isLintingEnabled();

  public void stopLintTracking();

  DVTPFModel getPFModel();

  /**
   * Redeclared from IRfScopeElement, so every single-language project must supply its own language
   * kind.
   */
  @Override
  LanguageKind getLanguageKind();

  void setPFModel(DVTPFModel newPFModel);

  public IProgressMonitor getBuildProgressMonitor();

  public default IIncrementalDeltaContainer getIncrementalDeltaContainer() {
    return null;
  }

  public default void cleanIncrementalDeltaContainer() {

  }

  public default IRfNamedElement getPackage(String string) {
    return null;
  }

  public default void acceptMixedProxy(IRfMixedNamedElementVisitorProxy rfMixedProxyVisitor) {
  }

  /**
   * Both elaboration managers default to null, so callers must handle projects without elaboration
   * support.
   */
  public default ELManager getELManager() {
    return null;
  }

  public default ELManager getNonELManager() {
    return null;
  }

  public default boolean isIrunRNMTech() {
    return false;
  }

  public default IBuildConfigParserConstants.ToolCompat getToolCompat() {
    // Defaults to DVT tool compatibility when an implementation does not choose another mode.
    return IBuildConfigParserConstants.ToolCompat.DVT;
  }

  public default IRfConfiguration resolveDesignOrConfigInLibrary(IRfLibraryElement libraryInWhichElementAppears,
      String designOrConfigName, boolean designOnly) {
    return null;
  }

  public default Map<String, String> getPreprocessingParamsForDiagrams(IRfNamedElement errorPlaceLexicalScope,
      String rulesFileName, int line) {
    // Returns an immutable empty map rather than null, so callers can iterate over the result
    // without a check.
    return Collections.<String, String> emptyMap();
  }

  public default DVTEditor getEditor(ParserPath parserPath) {
    return null;
  }
  
  public default void connectFileToDocument(ParserPath parserPath, DVTEditor editor, boolean mapEditorPositions) {
    // Convenience overload that starts with a fresh, empty position cache.
    connectFileToDocument(parserPath, editor, mapEditorPositions, new HashMap<>());
  }

  /**
   * No-op by default, so a project without editor integration ignores document connections.
   */
  public default void connectFileToDocument(ParserPath parserPath, DVTEditor editor, boolean mapEditorPositions, Map<Position, Position> cachedPositions) {
    // Do nothing by default
  };
  

  /**
   * Counterpart of connectFileToDocument, also a no-op by default.
   */
  public default void disconnectFileFromDocument(ParserPath parserPath) {
    // Do nothing by default
  };

  public default IRfFileDef getFileDefUsingParserPath(ParserPath parserPath) {
    return null;
  }

  public default List<? extends IRfPackageElement> getPackages() {
    return null;
  }

  public default IXValueHolderFactoryContributor getFactoryContributor(FactoryContributorKind kind, IXSim xsim) {
    return null;
  }

  /**
   * By default no scope is reported as containing encrypted code.
   */
  default public boolean xHasEncryptedCode(IRfScopeElement value) {
    return false;
  }
  
  /**
   * Both defaults together mean isXVMFactoryInitDone stays false after initXvmFactory unless an
   * implementation overrides both.
   */
  default public boolean isXVMFactoryInitDone() {
    return false;
  }
  
  default public void initXvmFactory() {
  }

  public IHidBuilders getHidBuilders();

  public long getLastFullBuildDuration();

  public long getLastFullBuildMemoryAllocation();

  /**
   * Together with setLastFullBuildStartMemory, this marks the start of a full build for the
   * duration and memory figures above.
   */
  public void setLastFullBuildStartTime();

  public boolean isCompiled(ParserPath path);

  public void setLastFullBuildStartMemory();

  /**
   * Adds virtual interfaces to the caller's set; by default the set is left unchanged.
   */
  public default void xCollectVirtualInterfaces(Set<IRfNamedElement> output) {
  }

  public default Set<String> getIncludingFilesForFilePath(String filePath) {
    // Null by default rather than an empty set, so callers must check for null.
    return null;
  }
  
}
