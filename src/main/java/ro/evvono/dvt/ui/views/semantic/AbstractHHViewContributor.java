/*
 * Builds the tree input for the HID holder view from a history item or a project, and gives
 * contributors a shared label provider, a selection test and do-nothing defaults. getInput reads
 * the view's show toggles and pulls wrappers from an IHidHolder through HHViewUtils.getData. It
 * hangs them under an unnamed root, tags them with the enabled show actions, then counts, filters
 * and counts again before packing the result into an HHViewInput. getLanguageKind chooses both the
 * project nature and the feature key, and the nested HHHistoryItem keys history entries by project
 * and qualified name.
 */
package ro.evvono.dvt.ui.views.semantic;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.ComplexFilter;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.PlainElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Common code for {@link IHHViewContributor contributors}.<br/>
 * Get input, compute statistics (number of hids, operators, matched wrappers), etc...
 */
public abstract class AbstractHHViewContributor implements IHHViewContributor {

  /**
   * One provider serves every wrapper in getLabelProvider and also supplies the text that
   * isSelectable matches, so replacing it changes both the labels and the filtering.
   */
  protected DVTBaseLabelProvider fLabelProvider = new HHLabelProvider();

  @Override
  public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
    return fLabelProvider;
  }

  @Override
  public boolean adaptsTo(Object adapted) {
    return adapted instanceof PlainElementWrapper;
  }

  /**
   * Abstract implementation returns null
   */
  @Override
  public String getComment(Object wrapper) {
    return null;
  }

  /**
   * By default does nothing. Override to provide navigation behavior.
   */
  @Override
  public void gotoElement(IProject project, Object wrapper) {
  }

  /**
   * Counts the direct list entries whose HID kind is OPERATOR; children are not visited. If any
   * entry does not hold an HHWrapper, the whole count is 0. For example, [operator, hid, operator]
   * gives 2, but [operator, non-HHWrapper] gives 0.
   */
  protected int countUniqueOperators(List<IDVTElementWrapper> elements) {
    if (elements == null)
      return 0;
    int count = 0;

    for (IDVTElementWrapper element : elements) {
      Object obj = element.getRfElement();
      if (!(obj instanceof HHWrapper))
        return 0;
      else if (((HHWrapper) obj).getHidObject().getHidKind() == IHidObject.HidKind.OPERATOR) {
        count++;
      }
    }
    return count;
  }

  /**
   * An element is selectable only if this contributor adapts to it and it carries an Rf element.
   * It is rejected when its label does not match the matcher by camel case or regex.
   */
  @Override
  public boolean isSelectable(Object wrapper, Object referenceData, StringMatcher matcher) {
    if (!adaptsTo(wrapper))
      return false;
    // The cast needs every object accepted by adaptsTo to be an IDVTElementWrapper, so overrides
    // of adaptsTo must keep that.
    Object rfElement = ((IDVTElementWrapper) wrapper).getRfElement();
    if (rfElement == null)
      // cannot select elements without reference
      return false;

    if (!ViewsUtils.matchCamelCaseOrRegex(matcher, fLabelProvider.getText(wrapper)))
      return false;

    return true;
  }

  /**
   * Runs a ComplexFilter built from the requesting view over the whole tree and returns its match
   * count; a null root or configurator gives 0.
   */
  protected int filterTree(IDVTElementWrapper root, HHViewInputConfigurator viewConfigurator) {
    if (root == null || viewConfigurator == null)
      return 0;
    ComplexFilter filter = new ComplexFilter(viewConfigurator.getView(), false);
    ViewsUtils.filterElementComplex(root, filter);

    return filter.matchCount;
  }

  /**
   * History entry for a HID holder view, keyed by a typed qualified name and its project;
   * subclasses decide how the name maps to an IHidHolder.
   */
  public static abstract class HHHistoryItem<T> extends HistoryItem {

    protected T qName;
    protected IProject project;

    public HHHistoryItem(T path, IProject project) {
      // The path must be non-null, since its toString becomes the history label.
      super(path.toString());
      this.qName = path;
      this.project = project;
    }

    @Override
    public IProject getProject() {
      return project;
    }

    public T getQName() {
      return qName;
    }

    public abstract IHidHolder getHidHolder();

    @Override
    public int hashCode() {
      final int prime = 31;
      // The hash mixes the superclass hash with project and qName, where null fields contribute 0.
      int result = super.hashCode();
      result = prime * result + ((project == null) ? 0 : project.hashCode());
      result = prime * result + ((qName == null) ? 0 : qName.hashCode());
      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // Any HHHistoryItem subclass is accepted; equality then rests only on project and qName, and
      // the type argument is not checked because it is erased at runtime.
      if (!(obj instanceof HHHistoryItem))
        return false;
      HHHistoryItem<T> other = (HHHistoryItem<T>) obj;
      if (project == null) {
        if (other.project != null)
          return false;
      } else if (!project.equals(other.project))
        return false;
      if (qName == null) {
        if (other.qName != null)
          return false;
      } else if (!qName.equals(other.qName))
        return false;
      return true;
    }

  }

  /**
   * Gets tree entries for HID tree.
   */
  @Override
  public HHViewInput getInput(HHViewInputConfigurator inputConfig) {

    if (inputConfig == null)
      return null;

    List<IDVTElementWrapper> elements = new ArrayList<>();

    Object source = inputConfig.getSource();

    // handled sources: a HHHistoryItem or an IProject
    int matchedCount = 0, totalCount = 0;
    int uniqueOperatorsCount = 0;
    // Cancellation is checked before reading the model and again after, so a cancelled update job
    // yields null rather than a partial input.
    if (ViewsUtils.isCanceled(inputConfig.getUpdateJob()))
      return null;

    boolean showHids = inputConfig.getView().isShowActionEnabled(HidHolderView.ShowActionKind.SHOW_HIDS);
    boolean showOperators = inputConfig.getView().isShowActionEnabled(HidHolderView.ShowActionKind.SHOW_OPERATORS);
    boolean showPredefined = inputConfig.getView().isShowActionEnabled(HidHolderView.ShowActionKind.SHOW_PREDEFINED);
    boolean showOnlyComplete = inputConfig.getView().isShowActionEnabled(HidHolderView.ShowActionKind.SHOW_ONLY_COMPLETE);

    // if is not set to show either hids or operators, there is no output
    if (!showHids && !showOperators)
      return null;

    if (source instanceof HHHistoryItem) {
      // if feature is locked - return null data; otherwise proceed as normal
      HHHistoryItem<?> hhItem = (HHHistoryItem<?>) source;
      // A false result from this check means the view gets no input at all.
      if (!DVTPlugin.getDefault().collect().c(hhItem.getProject(), getFeature()))
        return null;
      IHidHolder holder = hhItem.getHidHolder();
      // A history item without a holder falls back to its project by reassigning source, so the
      // IProject branch below handles it.
      if (holder != null)
        elements = HHViewUtils.getData(holder, showHids, showOperators, showOnlyComplete, showPredefined);
      else
        source = hhItem.getProject();
    }
    if (source instanceof IProject) {
      try {
        IProject project = (IProject) source;

        // if feature is locked - return null data; otherwise proceed as normal
        if (!DVTPlugin.getDefault().collect().c(project, getFeature()))
          return null;

        LanguageKind languageKind = getLanguageKind();
        String nature_ID = languageKind.NATURE_ID;
        // Projects that are closed or lack the nature of this contributor's language are skipped
        // with null.
        if (!project.isAccessible() || !project.hasNature(nature_ID))
          return null;
        IRfSingleLangProject rfProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, nature_ID, false);
        if (!(rfProject instanceof IHidHolder))
          return null;
        elements = HHViewUtils.getData((IHidHolder) rfProject, showHids, showOperators, showOnlyComplete, showPredefined);

      } catch (CoreException e1) {
        DVTLogger.INSTANCE.logError(e1);
      }

    }
    if (ViewsUtils.isCanceled(inputConfig.getUpdateJob()))
      return null;

    // The root wrapper carries no element and exists only to hold the children for the tagging,
    // counting and filtering helpers.
    IDVTElementWrapper root = PlainElementWrapper.of(null);
    root.addChildren(elements);

    ViewsUtils.addAdditionaInfoInTree(root, inputConfig.getView().enabledShowActions, "*");
    // The total is taken before filtering, so it counts every wrapper in the tree, while
    // matchedCount reflects only the filter's matches.
    totalCount = ViewsUtils.countAllWrappersInTree(root);

    matchedCount = filterTree(root, inputConfig);
    // Children are read back from the root after filtering instead of reusing the earlier list.
    elements = root.getChildren();
    if (showOperators) {
      // The operator count stays 0 when operators are hidden.
      uniqueOperatorsCount = countUniqueOperators(elements);
    }

    return new HHViewInput(elements, matchedCount, totalCount, uniqueOperatorsCount);
  }

  /**
   * Maps each supported language kind to its fixed feature key; any other kind gives null, which
   * is then passed to the feature check.
   */
  private String getFeature() {
    LanguageKind languageKind = getLanguageKind();
    if (languageKind == LanguageKind.VLOG)
      return "F7376";
    if (languageKind == LanguageKind.VHDL)
      return "F7668646C";
    if (languageKind == LanguageKind.E)
      return "F65";
    if (languageKind == LanguageKind.SLN)
      return "F736C6E";
    return null;
  }
}
