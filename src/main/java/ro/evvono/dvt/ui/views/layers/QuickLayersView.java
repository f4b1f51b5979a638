/*
 * Popup tree that shows the layers of the element under the cursor and lets the user filter them
 * and jump to them. setInput stores the history item and calls update, which shows a placeholder
 * and reschedules fUpdateJob. The job runs updateNonGuiPart, which asks the contributor for the
 * item's language for the elements, and then updateGuiPart, which puts them in the tree. fElements
 * carries the result between those two phases, and fShouldShowAssociatedType, toggled by a key in
 * the filter box, goes to the contributor on every run.
 */
package ro.evvono.dvt.ui.views.layers;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.AbstractTreeInformationControl;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;

public class QuickLayersView extends AbstractTreeInformationControl implements IUpdateJobImpl {

  public static final String ID = "ro.evvono.dvt.ui.views.QuickLayersView";

  public static final String TITLE = "Quick Layers";

  private static final String DEFAULT_FILTER_HELPER_TEXT = "Filter by: layer name";

  /**
   * Shown in place of layers when there is no accessible project.
   */
  private static final List<IDVTElementWrapper> WARNING_MESSAGE_INPUT = new ArrayList<IDVTElementWrapper>(6) {
    private static final long serialVersionUID = 1L;

    {
      add(new BasicElementWrapper("WARNING!"));
      add(new BasicElementWrapper("Functionality for files"));
      add(new BasicElementWrapper("outside a project is"));
      add(new BasicElementWrapper("limited. Create a project"));
      add(new BasicElementWrapper("or use linked resources"));
      add(new BasicElementWrapper("to existing project."));
    }
  };

  /**
   * Placeholder shown while the update job runs.
   */
  private static final List<IDVTElementWrapper> UPDATE_JOB_MESSAGE_INPUT = new ArrayList<IDVTElementWrapper>(1) {
    private static final long serialVersionUID = 1L;

    {
      add(new BasicElementWrapper("Updating..."));
    }
  };

  private static final List<ILayersViewContributor> fAllLayersContributors = DVTViewContributors.getInstance()
      .getAllInstanceOf(ILayersViewContributor.class);

  /**
   * One contributor per language, filled in the constructor; if two contributors report the same
   * language, the later one in the list replaces the earlier.
   */
  private final Map<LanguageKind, ILayersViewContributor> fAllLayerContributorsByLanguageKind = new EnumMap<>(
      LanguageKind.class);

  private final UpdateJob fUpdateJob;

  private HistoryItem fHistoryItem;

  DVTLabelProviderProxy<ILayersViewContributor> fLabelProvider = new DVTLabelProviderProxy<>(
      ILayersViewContributor.class, "default-tree");

  private List<IDVTElementWrapper> fElements;

  private boolean fShouldShowAssociatedType = false;

  public QuickLayersView(Shell parent, IProject project) {
    super(null, parent, SWT.RESIZE, SWT.V_SCROLL | SWT.H_SCROLL, project);

    fUpdateJob = new UpdateJob("Update Quick Layers View", this);
    for (ILayersViewContributor contrib : fAllLayersContributors) {
      fAllLayerContributorsByLanguageKind.put(contrib.getLanguageKind(), contrib);
    }
    setTextFilterMessage("default-filter", DEFAULT_FILTER_HELPER_TEXT);
  }

  @Override
  protected String getTitle() {
    return TITLE +
        (fProject != null ? " [" + fProject.getName() + "]" : "");
  }

  @Override
  protected DVTBaseLabelProvider getLabelProvider() {
    // The field is already set when the object is built, so this only recreates it if it has been
    // cleared.
    if (fLabelProvider == null) {
      fLabelProvider = new DVTLabelProviderProxy<>(ILayersViewContributor.class, "default-tree");
    }
    return fLabelProvider;
  }

  @Override
  protected String getId() {
    return ID;
  }

  @Override
  protected void fillDialogMenu(IMenuManager viewMenu) {
    super.fillDialogMenu(viewMenu);
  }

  @Override
  public void update() {
    // no accessible project: show the warning instead
    if (fProject == null || !fProject.isAccessible()) {
      // A copy is passed so the tree gets its own list rather than the shared constant.
      setInputWrappers(new ArrayList<>(WARNING_MESSAGE_INPUT));
      return;
    }
    // show a information message for the editor
    setInputWrappers(new ArrayList<>(UPDATE_JOB_MESSAGE_INPUT));

    // cancel the existing job if any
    fUpdateJob.cancel();
    fUpdateJob.schedule();
  }

  @Override
  public void updateNonGuiPart(UpdateJob uj) {

    try {
      // A fresh list is made first, so an early return or an exception leaves it empty and
      // updateGuiPart then shows that empty list instead of old elements.
      fElements = new ArrayList<>();

      // get view contributor for the view
      ILayersViewContributor contentProvider = getViewContributor(fHistoryItem);
      if (contentProvider == null) {
        return;
      }

      // check if the job was canceled to avoid unnecessary computation
      if (ViewsUtils.isCanceled(uj)) {
        return;
      }

      // The contributor receives the filter matcher, the job so it can check for cancellation, and
      // the associated type flag.
      LayersViewInput input = contentProvider.getQuickViewInput(
          new LayersViewInputConfigurator(fHistoryItem, getStringMatcher("default-filter"), uj, fShouldShowAssociatedType));
      List<IDVTElementWrapper> origElems = input.getElements();

      // select the view's element
      if (getStringMatcher("default-filter") == null) {
        ViewsUtils.selectElement(contentProvider, null, origElems, fHistoryItem);
      } else {
        ViewsUtils.selectFirstElement(contentProvider, getStringMatcher("default-filter"), origElems);
      }

      fElements.addAll(input.getElements());
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

  }

  @Override
  public void updateGuiPart(UpdateJob updateJob) {
    try {
      // fElements is null only before the first non-GUI run has started.
      if (fElements != null) {
        setInputWrappers(fElements);
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  protected void gotoSelectedElement() {
    // Without a project there is nothing to navigate in.
    if (fProject == null) {
      return;
    }
    IDVTElementWrapper selectedWrapper = getSelectedWrapper();
    ILayersViewContributor contrib = DVTViewContributors.getInstance().getViewContributor(selectedWrapper,
        ILayersViewContributor.class);
    if (contrib != null) {
      contrib.gotoElement(fProject, selectedWrapper);
    }

    // The popup stays open when the selection is a language element or a plain string, and closes
    // after navigating to anything else.
    Object selectedElement = selectedWrapper.getRfElement();
    if (!(selectedElement instanceof DVTLanguageElement) && !(selectedElement instanceof String)) {
      close();
    }
  }

  /**
   * Returns null for a null item or for a language with no registered contributor.
   */
  private ILayersViewContributor getViewContributor(HistoryItem historyItem) {
    if (historyItem == null) {
      return null;
    }
    return fAllLayerContributorsByLanguageKind.get(fHistoryItem.getLanguage());
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Control dialogArea = super.createDialogArea(parent);

    // The filter box gets a key listener that switches to the associated type; it does nothing
    // unless the current item reports an associated type.
    getTextFilterObject("default-filter").getTextFilter().addKeyListener(new KeyListener() {
      public void keyReleased(KeyEvent e) {
      }

      @Override
      public void keyPressed(KeyEvent e) {
        if (fHistoryItem == null || !((UpdateViewEvent) fHistoryItem).getEdtHasAssociatedType()) {
          return;
        }
        //Ctrl + Shift + O
        if (e.keyCode == 111 &&
            (e.stateMask & SWT.SHIFT) != 0 && (e.stateMask & SWT.CTRL) != 0) {
          // Flipping the flag and calling update reruns the query with the other setting on the
          // same history item.
          fShouldShowAssociatedType = !fShouldShowAssociatedType;
          update();
        }
      }
    });

    return dialogArea;
  }

  @Override
  public void setInput(Object information) {
    try {
      // If the plugin's check for this project fails, the input is ignored.
      if (!DVTPlugin.getDefault().collect().c(fProject, "F636F7265")) {
        return;
      }
      setInfoText("Search patterns may contain: * = any string, ? = any character.");
      // Only update events are accepted; any other input leaves the previous item in place.
      if (!(information instanceof UpdateViewEvent)) {
        return;
      }

      // The item is kept so that later reruns, such as the key toggle, reuse it.
      fHistoryItem = (HistoryItem) information;
      update();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  public boolean close() {
    return super.close();
  }

}
