/*
 * Keeps a single toolbar button that shows the current language model and opens a radio menu for
 * choosing another. selectModel first ensures the active window has the button through
 * populateToolbar, then updates its label and tooltip. Opening the button builds a fresh menu: the
 * model list is fetched asynchronously, stored in the shared availableModels field, and turned
 * into menu items on the display thread. Choosing an item sends setCurrentLanguageModel through
 * the AI host's core. testModeSetLanguageModel reaches the same call synchronously with timeouts,
 * but only in test mode.
 */
package ro.evvono.dvt.ai;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.ModelInfo;
import ro.evvono.dvt.ai.model.params.SetCurrentLanguageModelParams;
import ro.evvono.dvt.ai.model.responses.GetAvailableLanguageModelsResponse;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;

public enum ModelsManager {
  INSTANCE;

  /**
   * Used both to find the toolbar manager the button is added to and to redraw that toolbar after
   * label changes.
   */
  public static final String TOOLBAR_ID = "ro.evvono.dvt.toolbar.AI";
  public static final Gson GSON = new Gson();
  private static final String CRT_MODEL_DISABLED_TEXT = "Disabled";

  /**
   * Running the action opens the dropdown directly on the active window's shell, using the same
   * menu creator as the toolbar drop-down.
   */
  private final class setModelAction extends Action {

    @Override
    public boolean isHandled() {
      return true;
    }

    @Override
    public void run() {
      Menu menu = getMenuCreator().getMenu(DVTUiUtils.getActiveWorkbenchWindow().getShell());
      // getMenu(Control) here always returns a new menu; the check only protects against a creator
      // that returns null.
      if (menu == null) return;
      menu.setVisible(true);
    }
  }

  private final class DefaultModelMenuCreator implements IMenuCreator {

    private static final String NO_VALID_LLM_MESSAGE = "Unable to find a valid language model configuration!";
    private Menu menu;

    @Override
    public Menu getMenu(Menu parent) {
      return null;
    }

    @Override
    public Menu getMenu(Control parent) {
      // The field is overwritten on every call, so dispose only reaches the menu from the latest
      // call.
      menu = new Menu(parent);
      menu.setVisible(true);

      AIManager.getInstance().thenAccept(aiManager ->
          aiManager.getHost().getCore().getAvailableLanguageModels().thenAccept(
              (getAvailableLanguageModelsResponse) -> {
                // A null response leaves availableModels untouched, so a list stored by an earlier
                // call is shown again.
                if (getAvailableLanguageModelsResponse == null) return;
                availableModels = getAvailableLanguageModelsResponse.modelInfos;
              })
            .thenRun(() -> {
              // With no models, an error goes to the AI console and the menu stays empty.
              if (availableModels == null || availableModels.isEmpty()) {
                AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, NO_VALID_LLM_MESSAGE, LogSeverity.ERROR,
                    NO_VALID_LLM_MESSAGE);
                return;
              }
              // SWT widgets must be created on the display thread, while this callback runs
              // wherever the future completed.
              parent.getDisplay().asyncExec(() -> {
                for (ModelInfo availableModel : availableModels) {
                  if (availableModel == null) continue;
                  MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
                  menuItem.setText(availableModel.modelRef.model
                      + " (" + availableModel.modelRef.provider + ")");
                  menuItem.setSelection(availableModel.isCurrent);
                  menuItem.addSelectionListener(new SelectionListener() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                      if (!(e.widget instanceof MenuItem)) return;
                      // SWT sends selection events to both the radio item being cleared and the
                      // one being set. Skipping the cleared one ensures only the newly chosen
                      // model is sent.
                      if (!((MenuItem) e.widget).getSelection()) return;
                      aiManager.getHost().getCore().setCurrentLanguageModel(
                          new SetCurrentLanguageModelParams(availableModel.modelRef));
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {
                      widgetSelected(e);
                    }
                  });
                }
                menu.setVisible(true);
                menu.getParent().layout();
              });
            }));
      return menu;
    }

    @Override
    public void dispose() {
      if (menu != null) {
        menu.dispose();
      }
    }
  }

  /**
   * Windows that already received the button, so a later selectModel does not add a second button
   * to the same toolbar.
   */
  private Set<IWorkbenchWindow> windows = new HashSet<>();
  private boolean isModelAvailable;
  /**
   * Holds the action from the most recently populated window, and only that action is relabelled
   * by selectModel.
   */
  private Action setCurrentModelAction;

  /**
   * Shared by the menu callbacks and testModeSetLanguageModel; each overwrites it with the latest
   * fetched list.
   */
  List<ModelInfo> availableModels;

  public void selectModel(ModelInfo modelInfo) {
    if (modelInfo == null) return;
    // Set the flag based on model availability
    isModelAvailable = modelInfo.modelRef != null && modelInfo.modelRef.model != null && !modelInfo.modelRef.model.isEmpty();
    // For model "m1" from provider "p" the label is "m1 (p)". An empty or null model name shows
    // the disabled text instead.
    String text = isModelAvailable ? modelInfo.modelRef.model + " (" + modelInfo.modelRef.provider + ")" : CRT_MODEL_DISABLED_TEXT;
    String tooltip = isModelAvailable ? "Current Language Model:\n" + modelInfo.details : "Language Model Not Set";

    populateToolbar();
    // Still null if no toolbar manager was ever found, so there is nothing to relabel.
    if (setCurrentModelAction == null) return;
    setCurrentModelAction.setText(text);
    setCurrentModelAction.setToolTipText(tooltip);
    DVTUiUtils.redrawToolbarInCoolbar(TOOLBAR_ID);
  }

  private void populateToolbar() {
    IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();

    // The window is recorded only after the toolbar check. If the toolbar is missing, a later
    // call can still give this window its button.
    if (windows.contains(window)) return;

    IToolBarManager toolbarManager = DVTUiUtils.getToolbarManager(TOOLBAR_ID);
    if (toolbarManager == null) return;

    windows.add(window);

    setCurrentModelAction = new setModelAction();
    setCurrentModelAction.setMenuCreator(new DefaultModelMenuCreator());
    setCurrentModelAction.setImageDescriptor(DVTImages.AI_DEFAULT_MODEL);
    setCurrentModelAction.setEnabled(true);

    ActionContributionItem actionContributionItem = new ActionContributionItem(setCurrentModelAction);
    // Forces the model label to show next to the image, since the label is the point of this
    // button.
    actionContributionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
    toolbarManager.add(actionContributionItem);
  }

  public void testModeSetLanguageModel(String modelName, String providerName) throws InterruptedException, ExecutionException, TimeoutException {
    // Outside test mode the call returns without fetching or changing anything.
    if (!TestHelper.isTestMode()) return;
    
    // Each wait is capped at 20 seconds, so a stalled host causes a TimeoutException after at most
    // about 40 seconds.
    AIManager aiManager = AIManager.getInstance().get(20, TimeUnit.SECONDS);
    GetAvailableLanguageModelsResponse getAvailableLanguageModelsResponse = 
        aiManager.getHost().getCore().getAvailableLanguageModels().get(20, TimeUnit.SECONDS);
    if (getAvailableLanguageModelsResponse == null) {
      throw new RuntimeException("No available models found!");
    }
    availableModels = getAvailableLanguageModelsResponse.modelInfos;
    if (availableModels == null || availableModels.isEmpty()) {
      throw new RuntimeException("No available models found!");
    } 
    // Every entry whose model and provider both match exactly triggers setCurrentLanguageModel. No
    // match sends nothing and raises no error.
    for (ModelInfo modelInfo : availableModels) {
      if (modelInfo.getModelRef().getModel().equals(modelName) && 
          modelInfo.getModelRef().getProvider().equals(providerName)) {
        aiManager.getHost().getCore().setCurrentLanguageModel(
            new SetCurrentLanguageModelParams(modelInfo.getModelRef()));
      }
    }
  }

  /**
   * Reflects the last selectModel call and is false before any model has been selected.
   */
  public boolean isModelsAvailable() {
    return isModelAvailable;
  }
}
