package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

public interface IRfScopeElement {

  String getName();

  /**
   * Defaults to the simple name; scopes with a qualified form override it.
   */
  public default String getQualifiedName() {
    return getName();
  }

  IRfScopeElement getEnclosingScope();

  /**
   * The default ignores the call, so only implementations that keep a parent scope react to it.
   */
  public default void setEnclosingScope(IRfNamedElement scope, boolean isFromMixedLanguageModel) {
    // do nothing by default
  }

  @SuppressWarnings("unchecked")
  <T extends IRfScopeElement> T getEnclosingScope(Class<T> className);

  public IRfScopeElement getEnclosingScope(Set<?> interfaceNames);

  IRfLibraryElement getEnclosingLibrary();

  /**
   * Get the signals that start with the specified prefix
   *
   * @param prefix
   *        - the specified prefix
   *
   * @param depth
   * @return a list of signals
   */
  List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int depth);

  /**
   * Single-result form of getSignalsWithPrefix.
   */
  IRfNamedElement getSignalWithPrefix(String prefix, int depth);

  IRfInstanceElement getInstanceWithPrefix(String prefix, int depth);

  List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int depth);

  IRfPackageElement getPackageWithPrefix(String prefix, int depth);

  List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int depth);

  IRfDesignElement getDesignWithPrefix(String prefix, int depth);

  IRfConfiguration getConfigurationWithPrefix(String prefix, int depth);

  List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int depth);

  /**
   * Get the first class that starts with the specified prefix
   *
   * @param prefix
   *        - the specified prefix
   * @param depth
   *        - the specified depth
   * @return the class
   */
  IRfNamedElement getTypeWithPrefix(String prefix, int depth);

  /**
   * Get the language kind of the element
   *
   * @return the language kind
   */
  public LanguageKind getLanguageKind();

  /**
   * Get the elements that start with the specified prefix
   *
   * @param candidates
   *        - a collection of elements to be searched for, initially empty, containing the valid completions at the end
   *        of the search
   * @param prefix
   *        - the specified prefix
   * @param depthContextAffinity
   *        - the depth of the initial lexical scope from the current one, that was requested to be searched for items
   *        with a certain prefix
   * @param endOffset
   *        - no elements starting after this offset have to be taken into account
   */
  void getElementsWithPrefix(Collection<IRfNamedElement> candidates, String prefix, int depthContextAffinity,
      int endOffset, boolean includeParameters, IRfNamedElement.AccessModifier maxAccessModifier,
      IRfElementFilter filter);

  /**
   * False by default; only generate-block scopes report true.
   */
  public default boolean isGenerateBlock() {
    return false;
  }

  /**
   * Null by default, meaning this scope offers no clocking blocks, not an empty list.
   */
  public default List<? extends IRfClockingBlockElement> xGetClockingBlocks() {
    return null;
  }

  /**
   * The default throws, so callers must only use this on scopes that override it.
   */
  public default List<? extends IRfFieldElement> xGetDeclaredFields() {
    throw new UnsupportedOperationException();
  }

  /**
   * The default throws, like xGetDeclaredFields; only override-bearing scopes may be asked.
   */
  public default List<? extends IRfConstraintElement> xGetDeclaredConstraints() {
    throw new UnsupportedOperationException();
  }
}
