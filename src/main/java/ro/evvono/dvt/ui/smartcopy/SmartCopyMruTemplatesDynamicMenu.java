/*
 * Builds a dynamic menu with one push item for each of the three most recently used templates,
 * each running the paste-from-template command with that template's path as its parameter. The
 * template list comes from SmartCopyPickTemplateHandler, which reads it from preferences and drops
 * entries whose files no longer exist.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * SmartCopy - Most Recently Used templates dynamic members
 * 
 */
public class SmartCopyMruTemplatesDynamicMenu extends CompoundContributionItem {

  public SmartCopyMruTemplatesDynamicMenu() {
    super();
  }

  public SmartCopyMruTemplatesDynamicMenu(String id) {
    super(id);
  }

  /**
   * Returning true makes the menu ask for its items again each time it is shown, so the template
   * list and order state are re-read.
   */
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
    // gather the most recent 3 templates
    List<String> mruTemplates = SmartCopyPickTemplateHandler.getMruTemplates().stream().limit(3).collect(Collectors.toList());

    // When no template is usable, the menu contributes no items at all.
    if (mruTemplates.isEmpty())
      return new IContributionItem[] {};

    List<IContributionItem> result = new ArrayList<>();

    for (String mruTemplate : mruTemplates) {
      // parameters
      Map<String, String> commandParameters = ISmartCopyConstants.getSCPasteFromTemplateCommandParameters(mruTemplate);
      // menu item
      CommandContributionItemParameter contributionParameters = new CommandContributionItemParameter(PlatformUI.getWorkbench(), null,
          "ro.evvono.dvt.ui.smartcopy.pasteFromTemplate", commandParameters, null, null, null,
          new StringBuilder("Create from '").append(Path.fromOSString(mruTemplate).removeFileExtension().lastSegment()).append("'").toString(),
          null, new StringBuilder("Create from '").append(mruTemplate).append("' tooltip").toString(),
          CommandContributionItem.STYLE_PUSH, null, SmartCopyPrincipal.INSTANCE.isOrdered());

      CommandContributionItem contributionItem = new CommandContributionItem(contributionParameters);
      result.add(contributionItem);
    }

    return result.toArray(new IContributionItem[result.size()]);
  }

}
