/*
 * Builds a single menu entry that runs the AddToBuildConfig command, labelled with the build file
 * of the active configuration of the last selected project. Because isDynamic returns true, the
 * item list is rebuilt rather than fixed, so the label follows the current selection.
 */
package ro.evvono.dvt.ui.actions.addtobuildconfig;

import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ui.DVTImages;

public class AddToBuildConfigDynamicMenu extends CompoundContributionItem {

  public AddToBuildConfigDynamicMenu() {
  }

  public AddToBuildConfigDynamicMenu(String id) {
    super(id);
  }

  @Override
  public boolean isDynamic() {
    return true;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isVisible() {
    return true;
  }

  @Override
  protected IContributionItem[] getContributionItems() {

    IProject targetProject = DVTPlugin
        .getSelectionManager().getLastSelectedProject();

    // With no selected project the label is "Add to default.build"; for an active configuration
    // named "sim" it becomes "Add to sim.build".
    String addToWhat = "default.build";

    if (targetProject != null) {
      addToWhat = BuildConfigManager.getActiveBuildConfigName(targetProject)
          + ".build";
    }

    // The arguments by position are: the workbench as service locator, the contribution id, the
    // command id, no command parameters, the icon, no disabled or hover icons, the label, no
    // mnemonic, the same text as tooltip, push style, no help context, and true for
    // visibleEnabled.
    CommandContributionItemParameter contributionParameters = new CommandContributionItemParameter(
        PlatformUI.getWorkbench(), "ro.evvono.dvt.ui.actions.AddToBuildConfigContributionItem",
        "ro.evvono.dvt.ui.actions.AddToBuildConfig", Collections
            .<String, String> emptyMap(), DVTImages.ADD_TO_BUILD_CONFIG, null,
        null, "Add to " + addToWhat, null, "Add to " + addToWhat,
        CommandContributionItem.STYLE_PUSH, null, true);

    CommandContributionItem item = new CommandContributionItem(
        contributionParameters);

    return new IContributionItem[] { item };
  }
}
