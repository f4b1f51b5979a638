/*
 * Drives a two-page new-resource wizard that merges a parametrized template directory into a
 * target container. init works out the target from the workbench selection, stores it and its
 * project in a shared model, and builds the paths page and the attributes page around that model;
 * both pages must be complete before Finish is allowed. performFinish generates the template
 * elements through the model's template engine and refreshes the workspace. It then records the
 * used attribute values and template path in the static TemplateHistory, which the paths page
 * reads back the next time it is built.
 */
package ro.evvono.dvt.wizards.templatecomponents;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.wizards.util.AttributeElement;

public class AddFromProjectTemplateWizard extends Wizard implements INewWizard, IExecutableExtension, IPageChangedListener {

  public static final String ID = "ro.evvono.dvt.wizards.AddFromProjectTemplateWizard";
  
  /**
   * Static, so one history is shared by every wizard instance and by the paths page, which loads
   * it for the current project.
   */
  protected static final TemplateHistory fTemplateHistory = new TemplateHistory();
  
  private final AddFromProjectTemplateModel fModel = new AddFromProjectTemplateModel();
  private AddFromProjectTemplatePathsPage fPathsPage;
  private AddFromProjectTemplateAttributesPage fAttributesPage;
  private IContainer fSelectedContainer;

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {

    setNeedsProgressMonitor(true);

    setWindowTitle("Add From Project Template Wizard");

    // When no selection is passed, the active window's current selection is used if it is a
    // structured one.
    if (selection == null) {

      ISelection newSelection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
      if (newSelection instanceof IStructuredSelection) {
        selection = (IStructuredSelection) newSelection;
      }
    }
    
    fSelectedContainer = getSelectedTarget(selection);
    if (fSelectedContainer != null) {
      // The container's workspace full path becomes the target path and its project becomes the
      // model's project, both set before the pages are built so the paths page can prefill from
      // them.
      IPath targetIPath = fSelectedContainer.getFullPath();
      fModel.setTargetPath(targetIPath.toFile().getAbsolutePath());
      fModel.setIProject(fSelectedContainer.getProject());
    }

    fPathsPage = new AddFromProjectTemplatePathsPage(fModel);
    fAttributesPage = new AddFromProjectTemplateAttributesPage(fModel);
  }

  /**
   * Returns a container only for a single selected element: the container itself, or a file's
   * parent folder; empty, multiple or other selections give null and leave the target unset.
   */
  private IContainer getSelectedTarget(IStructuredSelection selection) {
    if (selection == null) {
      return null;
    }

    if (selection.toArray().length == 0 || selection.toArray().length > 1) {
      return null;
    }

    if (selection.getFirstElement() instanceof IContainer) {

      return (IContainer) selection.getFirstElement();
    } else if (selection.getFirstElement() instanceof IFile) {
      return ((IFile) selection.getFirstElement()).getParent();
    }

    return null;

  }

  @Override
  public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
  }

  @Override
  public void addPages() {

    addPage(fPathsPage);
    addPage(fAttributesPage);
  }

  @Override
  public boolean canFinish() {
    if (fAttributesPage.isPageComplete() && fPathsPage.isPageComplete()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean performFinish() {
    /*
     * Generate the contents
     */
    try {
      
      // When this check returns false, finish is refused, the wizard stays open and nothing is
      // generated.
      if(!DVTPlugin.getDefault().collect().ccc()) 
        return false;
      
      List<AddFromProjectTemplateAttributesPage.TreeModelElement> elements = fAttributesPage.fTargetElement.getAllChildrenRecursively();

      for (AddFromProjectTemplateAttributesPage.TreeModelElement element : elements) {
        if(element.isTemplate()) {
          // Conflicting elements are skipped unless the attributes page asks to overwrite.
          if(element.isConflicting() && !fAttributesPage.isOverwrite()) {
            continue;
          }
          String targetPath = element.isTemplate() ? element.getTransformedElement().getParent() : 
            element.getTransformedElementName();
          // Each template element is generated from its original name into the parent of its
          // transformed element.
          fModel.getTemplateEngine().generateProjectContents(element.getOriginalElementName(),
              targetPath);
        }
      }

      // Refreshes the container selected at start, or else the model's project, to full depth so
      // the workspace sees the generated files.
      if(fSelectedContainer!=null) {
        fSelectedContainer.refreshLocal(IResource.DEPTH_INFINITE,null);
      } else {
        fModel.getProject().refreshLocal(IResource.DEPTH_INFINITE,null);
      }
      
      //Save the values
      Map<String, AttributeElement> attrElems =  fModel.getTemplateEngine().getAttributes();
      
      // Each attribute's replacement goes to the front of its history list, while the template
      // path list is replaced by the single path used now, which the paths page reads as
      // Template_Path next time.
      for(AttributeElement ae : attrElems.values()) {
        fTemplateHistory.pushToHistory(ae.getName(),ae.getReplacement());
      }
      fTemplateHistory.replace("Template_Path", Arrays.asList(new String[]{fModel.getTemplatePath()}));
      fTemplateHistory.saveHistory();
      
      ObjectionManager.getInstance().clear(Objection.ADD_FROM_TEMPLATE);

    } catch (CoreException e) {
      // A CoreException is only logged and the method still returns true, so the wizard closes.
      DVTLogger.INSTANCE.logError(e);
    }

    return true;
  }

  @Override
  public void pageChanged(PageChangedEvent event) {
  }

  /**
   * Replaces the default of creating every page's control: only the paths page is created here,
   * and the attributes page is left to be created when it is first shown.
   */
  public void createPageControls(Composite pageContainer) {

    IWizardPage[] wizardPages = getPages();
    for (int i = 0; i < wizardPages.length; i++) {
      if (wizardPages[i] == fPathsPage) {
        wizardPages[i].createControl(pageContainer); // only the paths page is created up front
        Assert.isNotNull(wizardPages[i].getControl());
      }
    }

  }

  @SuppressWarnings("restriction")
  protected ImageDescriptor getImageDescriptor() {
    return DVTImages.NEW_TEMPLATE_DVT_PROJECT_WIZ;
  }

  public AddFromProjectTemplateModel testGetModel() {
    return fModel;
  }

  public AddFromProjectTemplateAttributesPage testGetAttributesPage() {
    return fAttributesPage;
  }

}
