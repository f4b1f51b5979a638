/*
 * Shared string constants for the context-menu commands. One group holds the property names that
 * ContextMenuPropertyTester compares against the property it is asked to test. The other group
 * holds fully qualified command identifiers in the ro.evvono.dvt.ui.views.commands namespace.
 * Interface fields are implicitly public static final, so any class can read them without
 * implementing the interface.
 */
package ro.evvono.dvt.ui.views.commandhandlers;

public interface IContextMenuConstants {

  /**
   * Property values are the delegate method names they select in the tester. For example,
   * "canShowLayers" leads to delegate.canShowLayers(wrapper). Renaming a value breaks any
   * expression that uses the old string.
   */
  static final String showLayersProperty = "canShowLayers";
  static final String showDesignHierarchyProperty = "canShowDesignHierarchy";
  static final String showVerificationHierarchyProperty = "canShowVerificationHierarchy";
  static final String showInFactoryOverridesProperty = "canShowInFactoryOverrides";
  static final String showTypeHierarchyProperty = "canShowTypeHierarchy";
  static final String showDiagramProperty = "canShowDiagram";
  static final String showConnectionsDiagramProperty = "canShowConnectionsDiagram";
  static final String showConnectedTLMPortsProperty = "canShowConnectedTLMPorts";
  static final String showReferencesProperty = "canShowReferences";
  static final String showReadersProperty = "canShowReaders";
  static final String showWritersProperty = "canShowWriters";
  static final String showImportsProperty = "canShowImports";
  static final String copyInViewProperty = "canCopyInView";
  static final String showUVMSequenceTreeProperty = "canShowUVMSequenceTree";
  /**
   * The constant's name is spelled as shown, while its value is "canShowConstraints".
   */
  static final String showContraintsProperty = "canShowConstraints";
  static final String showEmittersProperty = "canShowEmitters";
  static final String showInstancesProperty = "canShowInstances";
  static final String showInstancesInDHProperty = "canShowInstancesInDH";
  static final String showAllInstancesInDHProperty = "canShowAllInstancesInDH";
  static final String showCallHierarchyProperty = "canShowCallHierarchy";
  static final String showPDDefinitionProperty = "canShowPDDefinition";
  static final String showSNDiagramProperty = "canShowSNDiagram";
  static final String showActivityDiagramProperty = "canShowActivityDiagram";
  static final String showScenarioDiagramProperty = "canShowScenarioDiagram";

  /**
   * These two follow the same canShow... value pattern and are tested like the property constants
   * above.
   */
  static final String showWaveViewerFieldActions = "canShowWaveViewerFieldActions";
  static final String showWaveViewerInstanceActions = "canShowWaveViewerInstanceActions";


  /**
   * Each command identifier is the common commands prefix followed by a command name, so
   * identifiers stay unique within that namespace.
   */
  static final String showUsagesId = "ro.evvono.dvt.ui.views.commands.ShowUsages";
  static final String showReadersId = "ro.evvono.dvt.ui.views.commands.ShowReaders";
  static final String showWritersId = "ro.evvono.dvt.ui.views.commands.ShowWriters";
  static final String showLayersId = "ro.evvono.dvt.ui.views.commands.ShowLayers";
  static final String showDesignHierarchyId = "ro.evvono.dvt.ui.views.commands.ShowDesignHierarchy";
  static final String showVerificationHierarchyId = "ro.evvono.dvt.ui.views.commands.ShowVerificationHierarchy";
  static final String showInFactoryOverridesId = "ro.evvono.dvt.ui.views.commands.ShowInFactoryOverrides";
  static final String showTypeHierarchyId = "ro.evvono.dvt.ui.views.commands.ShowTypeHierarchy";
  static final String showDiagramId = "ro.evvono.dvt.ui.views.commands.ShowDiagram";
  static final String showImportsId = "ro.evvono.dvt.ui.views.commands.ShowImports";
  static final String copyInViewId = "ro.evvono.dvt.ui.views.commands.CopyInView";
  static final String showUVMSequenceTreeId = "ro.evvono.dvt.ui.views.commands.ShowUVMSequenceTree";
  static final String showConstraintsId = "ro.evvono.dvt.ui.views.commands.ShowConstraints";
  static final String showCallHierarchyId = "ro.evvono.dvt.ui.views.commands.ShowCallHierarchy";
  static final String showPDDefinitionId = "ro.evvono.dvt.ui.views.commands.ShowPDDefinition";
  static final String showPDDiagramId = "ro.evvono.dvt.ui.views.commands.ShowPDDiagram";
  static final String showActivityDiagramId = "ro.evvono.dvt.ui.views.commands.ShowActivityDiagram";
  static final String showScenarioDiagramId = "ro.evvono.dvt.ui.views.commands.ShowScenarioDiagram";

}
