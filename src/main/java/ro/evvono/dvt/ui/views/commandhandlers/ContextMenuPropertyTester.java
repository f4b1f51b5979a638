/*
 * Answers the expression framework's property tests that decide which context-menu entries apply
 * to a selected element. test finds the command delegate for the wrapper and picks a check by
 * comparing the property name with the constants in IContextMenuConstants. It returns that check's
 * boolean. Each check is one delegate can... method, and at most one runs per call. Anything
 * unmatched returns false: a receiver that is not a wrapper, a wrapper without a delegate, or an
 * unknown property name.
 */
package ro.evvono.dvt.ui.views.commandhandlers;

import org.eclipse.core.expressions.PropertyTester;

import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.actions.MenuCommandDelegatesManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class ContextMenuPropertyTester extends PropertyTester {

  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    boolean result = false;
    // The first argument, when present, is cast to String as the view ID. With no arguments the
    // view ID defaults to an empty string. Only the diagram, connections-diagram and constraints
    // checks receive it.
    String viewID = "";
    if (args.length > 0) {
      viewID = (String) args[0];
    }
    // A receiver of any other type skips every check and yields false.
    if (receiver instanceof IDVTElementWrapper) {
      IDVTElementWrapper wrapper = (IDVTElementWrapper) receiver;
      // The delegate is looked up the same way as in AContextMenuCommandHandler.execute, so a menu
      // entry is only enabled when the handler will find a delegate too.
      IMenuCommandDelegate delegate = MenuCommandDelegatesManager.getCommandDelegate(wrapper);
      if (delegate != null) {
        // Properties are compared with equals against the constants, so the name in the expression
        // must match a constant's value exactly; a new property needs both a constant and a branch
        // here.
        if (IContextMenuConstants.showLayersProperty.equals(property)) {
          if (delegate.canShowLayers(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showDesignHierarchyProperty.equals(property)) {
          if (delegate.canShowDesignHierarchy(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showVerificationHierarchyProperty.equals(property)) {
          if (delegate.canShowVerificationHierarchy(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showInFactoryOverridesProperty.equals(property)) {
          if (delegate.canShowInFactoryOverrides(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showTypeHierarchyProperty.equals(property)) {
          if (delegate.canShowTypeHierarchy(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showDiagramProperty.equals(property)) {
          // The diagram check also depends on the view, so the same element can give different
          // results in different views.
          if (delegate.canShowDiagram(wrapper, viewID)) {
            result = true;
          }
        } else if (IContextMenuConstants.showConnectionsDiagramProperty.equals(property)) {
          if (delegate.canShowConnectionsDiagram(wrapper, viewID)) {
            result = true;
          }
        } else if (IContextMenuConstants.showConnectedTLMPortsProperty.equals(property)) {
          if (delegate.canShowConnectedTLMPorts(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showReferencesProperty.equals(property)) {
          if (delegate.canShowUsages(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showReadersProperty.equals(property)) {
          if (delegate.canShowReaders(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showWritersProperty.equals(property)) {
          if (delegate.canShowWriters(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showImportsProperty.equals(property)) {
          if (delegate.canShowImports(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.copyInViewProperty.equals(property)) {
          if (delegate.canCopyInView(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showUVMSequenceTreeProperty.equals(property)) {
          if (delegate.canShowUVMSequenceTree(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showContraintsProperty.equals(property)) {
          if (delegate.canShowConstraints(wrapper, viewID)) {
            result = true;
          }
        } else if (IContextMenuConstants.showEmittersProperty.equals(property)) {
          if (delegate.canShowEmitters(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showInstancesProperty.equals(property)) {
          if (delegate.canShowInstances(wrapper)) {
            result = true;
          }
        } else if(IContextMenuConstants.showInstancesInDHProperty.equals(property)) {
          if (delegate.canShowInstancesInDH(wrapper)) {
            result = true;
          }        
        } else if(IContextMenuConstants.showAllInstancesInDHProperty.equals(property)) {
          if (delegate.canShowAllInstancesInDH(wrapper)) {
            result = true;
          }           
        
        } else if (IContextMenuConstants.showCallHierarchyProperty.equals(property)) {
          if (delegate.canShowCallHierarchy(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showPDDefinitionProperty.equals(property)) {
          if (delegate.canShowPDDefinition(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showSNDiagramProperty.equals(property)) {
          if (delegate.canShowSNDiagram(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showActivityDiagramProperty.equals(property)) {
          if (delegate.canShowActivityDiagram(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showScenarioDiagramProperty.equals(property)) {
          if (delegate.canShowScenarioDiagram(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showWaveViewerFieldActions.equals(property)) {
          if (delegate.canShowWaveViewerFieldActions(wrapper)) {
            result = true;
          }
        } else if (IContextMenuConstants.showWaveViewerInstanceActions.equals(property)) {
          if (delegate.canShowWaveViewerInstanceActions(wrapper)) {
            result = true;
          }
        }
      }
    }

    return result;
  }

}
