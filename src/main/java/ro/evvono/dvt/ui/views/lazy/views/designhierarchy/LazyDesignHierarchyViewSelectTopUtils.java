/*
 * Collects the candidate top design elements of a project for the top-selection menu and dialog.
 * getTops reads the elaboration tops and groups them by language after the top-selector GUI
 * filter. getItemsForSelectTopDialog runs that, optionally under a busy indicator, drops
 * shallow-compiled elements, and turns each remaining top into a dialog element through
 * getDialogElement, which picks the label, resolves the tree path and applies the design hierarchy
 * filter. Results stay grouped by language, VHDL first, then Verilog.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.designhierarchy.DesignElementConfigurationPair;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;

public class LazyDesignHierarchyViewSelectTopUtils {

  /**
   * Collects the VHDL and Verilog top module elements of the project.
   *
   * @param project the selected project
   */
  public static Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> getItemsForSelectTopDialog(IProject project, boolean runWithBusyIndicator)
          throws CoreException {


    // LinkedHashMap keeps VHDL before Verilog, an order the menu relies on when placing its single
    // separator after the first group.
    Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> result =
            new LinkedHashMap<>();

    // Null is returned in this case and for the two nature checks below; callers treat it the same
    // as an empty map.
    if (project == null) {
      return null;
    }

    // A project with this nature yields no candidates unless the plugin check made with it returns
    // true; the Verilog nature below is handled the same way.
    if (project.hasNature("ro.evvono.vhdldt.VhdlNature")
            && !DVTPlugin.getDefault().collect().c(project, "F7668646C")) {
      return null;
    }
    if (project.hasNature("ro.evvono.vlogdt.VlogNature")
            && !DVTPlugin.getDefault().collect().c(project, "F7376")) {
      return null;
    }

    // Filled from inside the lambda, which cannot reassign a local, so the map is final and only
    // mutated.
    final Map<LanguageKind, Collection<DesignElementConfigurationPair>> topModules =
            new EnumMap<>(LanguageKind.class);

    // Errors while fetching are logged and leave the map empty, which ends in an empty result
    // below.
    Runnable fetchAndAddTops = () -> {
      try {
        Map<LanguageKind, List<DesignElementConfigurationPair>> temp = getTops(project);

        if (temp != null) {
          topModules.putAll(temp);
        }
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    };
    if (runWithBusyIndicator) {
      DVTJobsUtils.runWithBusyIndicator(fetchAndAddTops);
    } else {
      fetchAndAddTops.run();
    }

    // No tops found gives an empty, immutable map.
    if (topModules.isEmpty()) {
      return Collections.emptyMap();
    }

    // Generate the module label that will be displayed in the tree menu
    for (LanguageKind language : new LanguageKind[]{LanguageKind.VHDL, LanguageKind.VLOG}) {
      if (topModules.containsKey(language)) {
        for (DesignElementConfigurationPair topModule : topModules.get(language)) {
          IRfDesignElement element = topModule.getElement();
          // Elements that are only shallow compiled, fully or incrementally, are not offered as
          // tops.
          if (element == null || element.isShallowCompiled() ||
                  element.isIncrementalShallowCompiled()) {
            continue;
          }
          LazyDesignHierarchyViewSelectTopDialogElement lazyDesignHierarchyViewSelectTopDialogElement = getDialogElement(element, topModule);
          // Null means the GUI filter hid the element; a language whose tops are all hidden gets
          // no key at all.
          if (lazyDesignHierarchyViewSelectTopDialogElement == null) {
            continue;
          }
          if (result.get(language) == null) {
            result.put(language, new ArrayList<>());
          }
          result.get(language).add(lazyDesignHierarchyViewSelectTopDialogElement);

        } // for (DesignElementConfigurationPair topModule : topModules.get(language))
      }// if topModules.containsKey(language)
    } // for (LanguageKind language : new LanguageKind[] {LanguageKind.VHDL, LanguageKind.VLOG})

    return result;
  }

  /**
   * Builds the dialog element for one top, or returns null when the design hierarchy filter hides
   * it.
   */
  public static LazyDesignHierarchyViewSelectTopDialogElement getDialogElement(IRfDesignElement element,
                                                                               DesignElementConfigurationPair topModule) {
    String qualifiedName = null;
    // VHDL components, architectures and entities are labeled by their qualified name; every other
    // kind uses the pair's element name.
    if (element.getKind() == IRfNamedElement.ElementKind.VHDL_COMPONENT ||
            element.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE ||
            element.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY) {
      qualifiedName = element.getQualifiedName();
    }

    String elementLabel = qualifiedName != null ? qualifiedName : topModule.getElementName();

    // Architectures and configurations are replaced by their entity, so the tree path and the
    // filter below both work on the entity while the label keeps the original qualified name.
    if ((element.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE || element.getKind() == IRfNamedElement.ElementKind.VHDL_CONFIGURATION)) {
      element = ((IRfEntityComplement) element).getEntity();
    }

    // The tree path is resolved from the element's own project, not from the project passed to the
    // caller.
    TreePath topTreePath = TreePathUtils.getElabTopTrimmedTreePath(element.getRfProject().getProject(), element);


    if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.DESIGN_HIERARCHY, element, () -> elementLabel) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
      return null;
    }

    return new LazyDesignHierarchyViewSelectTopDialogElement(topTreePath, topModule.getElementName(), topModule.getConfigurationName(), elementLabel);

  }

  /**
   * Get the top modules for the dialog
   *
   * @param project The project
   * @return A map of kind of language and list of the top modules
   */
  public static Map<LanguageKind, List<DesignElementConfigurationPair>> getTops(IProject project) {
    try {
      if (project == null) {
        return Collections.emptyMap();
      }

      Map<LanguageKind, List<DesignElementConfigurationPair>> topModules = new EnumMap<>(LanguageKind.class);
      RfMixedLangProject rfProject =
              RfMixedLangManager.getInstance().getRfMixedLangProject(project, true);

      if (rfProject == null) {
        return Collections.emptyMap();
      }

      List<IRfDesignElement> topsForElab =
              LazyDHUtils.getInstance().getTopsForElab(rfProject);

      // An empty, mutable EnumMap is returned here, which callers handle the same as the immutable
      // empty map.
      if (topsForElab == null || topsForElab.isEmpty()) {
        return topModules;
      }

      for (IRfDesignElement tops : topsForElab) {
        // Tops hidden by the top-selector filter, matched on the element name, are skipped before
        // grouping.
        if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.DESIGN_HIERARCHY_TOP_SELECTOR, tops, tops::getName) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
          continue;
        }
        LanguageKind languageKind = tops.getLanguageKind();
        if (!topModules.containsKey(languageKind)) {
          topModules.put(languageKind, new ArrayList<>());
        }

        // Each top is paired with a null configuration, so configuration names come only from how
        // the pair treats that null.
        topModules.get(languageKind).add(new DesignElementConfigurationPair(tops, null));
      }

      return topModules;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return Collections.emptyMap();
  }

}
