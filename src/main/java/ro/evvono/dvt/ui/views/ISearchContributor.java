/*
 * A language plugs into search, references and rename through this contract. Implementations must
 * say whether they are enabled for a project, give their nature and handle document partitioning.
 * Every other hook has a default that returns null, false, OK_STATUS or a no-match value, or does
 * nothing. A language therefore overrides only what it supports.
 */
package ro.evvono.dvt.ui.views;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.ui.editor.DVTFileStatusContext;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.PortSignalEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.SearchedElementWrapper;

public interface ISearchContributor {
  boolean isEnabled(IProject project);

  String getNature();

  /**
   * By default no element is treated as instantiable.
   */
  default boolean isInstantiable(IRfNamedElement namedElement) {
    return false;
  }

  default String getScopeInfo(IProject iProject, ParserPath file, int lineOfOffset, int offset) {
    return null;
  }

  /**
   * By default no element is treated as a type.
   */
  default boolean isTypeElement(IRfNamedElement namedElement) {
    return false;
  }

  default IRfNamedElement getElementFromString(IProject project, String elementCategoryText) {
    return null;
  }

  /**
   * Does nothing by default, so a contributor that does not override it reports no reference hits
   * to the listener.
   */
  default void reportReferenceMatches(IReportHitsListener<SearchHit> reporter, IProgressMonitor localMonitor, IRfSingleLangProject prjSingleLang,
      IRfNamedElement el, IHidEvaluator hidEval, String searchPattern, Map<IProject, Set<ParserPath>> filesToSearch,
      FileSynchedAndAvailableManager fileManager, boolean options, boolean useExternalIndexers, boolean options2,
      Map<Integer, List<SearchedElementWrapper>> lastSearch, RenameAcrossHierarchyInfo renameAcrossHierarchyInfo,
      SearchedElementWrapper referencedElementInfo2, boolean hitsInEntityAssociations, boolean skipOverridingHits) {}

  default void getPredefinedProposals() {}

  default IDVTFile getIDVTFile(IFile iFile) {
    return null;
  }

  default PortSignalEnum getPortOrSignalEnum(IRfNamedElement namedElement) {
    // Returns the NO_MATCH constant for any element unless overridden.
    return PortSignalEnum.NO_MATCH;
  }

  default IRfDefElement getScope(IProject idvtProject, ParserPath filePathString, int selectionStart, int column) {
    return null;
  }

  default boolean hasPortConnections(IRfNamedElement namedElement, IProject parentProject) {
    return false;
  }

  default DVTRenameDelegate getRenameAcrossHierarchyDelegate(DVTRenameRefactorInfo info) {
    return null;
  }

  /**
   * Scopes overlap only when the first is non-null and equals the second. Two null scopes give
   * false because the null check comes first.
   */
  default boolean overlappingScopes(IRfScopeElement currentElementScope, IRfScopeElement elementScope) {
    if (currentElementScope != null && currentElementScope.equals(elementScope)) {
      return true;
    }
    return false;
  }

  default DVTFileStatusContext getFileStatusContext() {
    return null;
  }

  /**
   * Reports no conflict, returning OK_STATUS for every name, unless overridden.
   */
  default IStatus getConflictingStatus(String newDeclarationName, IProject project, IRfNamedElement namedElement, IRfScopeElement enclosingScope) {
    return Status.OK_STATUS;
  }

  /**
   * These three partitioning hooks have no default, so each implementation must check, install and
   * query document partitions itself.
   */
  boolean hasValidPartitioner(IDocument document);

  void installPartitionerForFile(IDocument document);

  boolean validContentType(IDocument document, int offset);

  /**
   * True only for a non-null element whose isPredefined() is true; a null element yields false
   * rather than an exception.
   */
  default boolean isPredefinedElement(IRfNamedElement namedElement) {
    if (namedElement != null && namedElement.isPredefined()) {
      return true;
    }
    return false;
  }
  
  /**
   * False for every element unless overridden, whereas the predefined check asks the element
   * itself.
   */
  default boolean isPrecompiledElement(IRfNamedElement namedElement) {
    return false;
  }
  
}
