/*
 * Workspace-references action labelled "Instances" that listens for finished builds and resets its
 * label when its own project is rebuilt.
 */
package ro.evvono.dvt.ui.search.ui;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;

public class BaseShowInstancesAction extends BaseReferencesInWorkspaceAction implements IBuildDoneListener {

  /**
   * While this is null, buildDone never relabels the action.
   */
  protected IProject fProject;

  public BaseShowInstancesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
    super(bundle, prefix, editor);
  }

  // Refresh the action label once a build of this action's project finishes
  @Override
  public void buildDone(BuildFinishReason buildFinishReason, String projectName) {
    // A canceled build leaves the label unchanged.
    if (BuildFinishReason.isCanceled(buildFinishReason)) {
      return;
    }
    if (projectName != null && fProject != null) {
      if (projectName.equals(fProject.getName())) {
        updateText();
      }
    }
  }

  protected void updateText() {
    setText("Instances");
  }

}
