/*
 * Dialog for choosing, editing and applying named filter sets on a CH diagram, plus two checkboxes
 * that hide unconnected ports and portless blocks. setDefaults loads the saved bundles after a
 * synthetic "None" entry and selects the diagram's active set. selectSet and selectNone switch the
 * text field, buttons and checkboxes between read-only predefined sets, editable user sets and the
 * empty "None" state. openEditor first saves the current set, then hands the selection to
 * DCHFiltersDialogUtils for a new CHConfig. It then picks the CHEditorFactory variant matching the
 * diagram kind, closes the dialog and opens or reuses an editor.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.ch.utils.CHFilterSet;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.actions.DFiltersDialogAbstract;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils.FilterBundle;

public class DCHFiltersDialog extends DFiltersDialogAbstract {
  
  /**
   * Null until createAdditionalButtons runs, which is why every use is guarded by a null check.
   */
  private Button reducePortsCheckbox;
  private Button reduceBlocksCheckbox;
  
  /**
   * Sets listed here are shown read-only, with delete and the checkboxes disabled, though they can
   * still be duplicated.
   */
  private static final List<String> PREDEFINED_FILTERS =
      new ArrayList<String>(Arrays.asList("Driver & Monitor (predefined)"));
  
  /**
   * A line starts with show or hide, then zero or more singular or plural kind names separated by
   * optional commas and spaces. The word "matching" follows, then non-blank tokens separated by
   * whitespace, e.g. "hide instances matching a b".
   */
  private static final String LINE_REGEX =
      "(show|hide)\\s+((port(s{0,1})|instance(s{0,1})|transaction type(s{0,1})|type(s{0,1})|port type(s{0,1})){0,1},{0,1} *)*"
          + "\\s+matching\\s+(\\S+\\s+\\S+)+"; //$NON-NLS-1$
  /**
   * Singular and plural spellings of every kind alternative accepted by LINE_REGEX; returned by
   * getKindNames.
   */
  private static final List<String> KINDS =
      Arrays.asList("port", "ports", "port type", "port types", "transaction type", "transaction types",
          "instance", "instances", "type", "types");
  
  private static final String SYNTAX_TOOLTIP = "Examples:\n\n"
      + "hide instances matching [regex]\n" + "show types matching [regex]\n"
      + "color ports, transaction types matching [regex]\n"
      + "color transaction types matching [regex] using blue\n" + "color ports matching [regex] using random";
  
  public DCHFiltersDialog(DDiagramEditor diagramEditor, Point location) {
    super(diagramEditor, location);
  }
  
  @Override
  protected void setDefaults() {
    super.setDefaults();
    
    // Assumes the editor's diagram is an ICHDiagram; a diagram without a config leaves
    // currentFilters null and the dialog falls back to "None".
    DDiagram diagram = getDiagramEditor().getInput().getDiagram();
    CHConfig config = ((ICHDiagram) diagram).getConfig();
    CHFilterSet currentFilters = null;
    if (config != null) {
      currentFilters = config.getActiveFilters();
    }
    
    // the "None" set is added so there is always an option to empty the current filter
    filterSets = new LinkedHashMap<String, FilterBundle>();
    // "None" maps to a null bundle and the LinkedHashMap keeps insertion order, so it is always
    // the first combo entry ahead of the saved sets.
    filterSets.put("None", null); // order is important;
    filterSets.putAll(DiagramFiltersUtils
        .getFiltersBundle("diagramfilters.all_ch_diagram_filters")); //$NON-NLS-1$
    
    for (String filterSetName : filterSets.keySet()) {
      filterSetCombo.add(filterSetName);
    }
    // The active set is selected only if a non-null bundle is stored under its name; a name no
    // longer saved, or "None" itself, falls back to "None".
    if (currentFilters != null && filterSets.get(currentFilters.getName()) != null) {
      selectSet(currentFilters.getName());
    } else {
      selectSet("None");
    }
  }
  
  @Override
  public void selectSet(String setName) {
    // A null name leaves the whole dialog unchanged.
    if (setName == null)
      return;
    // Recorded before the "None" branch so that saveSet later sees "None" and skips saving.
    currentFiltersName = setName;
    
    if (newSetComposite.isVisible()) {
      toggleNewSetComposite();
    }
    
    if (setName.equals("None")) {
      selectNone();
      return;
    }
    
    filterText.setEnabled(true);
    filterSetCombo.setText(setName);
    
    FilterBundle filterBundle = filterSets.get(setName);
    // A name with no stored bundle leaves the text field enabled but keeps its previous contents
    // and button states.
    if (filterBundle == null) {
      return;
    }
    
    filterText.setText(filterBundle.filterSetContents);
    if (PREDEFINED_FILTERS.contains(setName)) {
      filterText.setEditable(false);
      
      if (deleteSetButton != null) {
        deleteSetButton.setEnabled(false);
      }
      if (duplicateSetButton != null) {
        duplicateSetButton.setEnabled(true);
      }
      if (reducePortsCheckbox != null) {
        reducePortsCheckbox.setEnabled(false);
        // Disabled checkboxes still show the stored values, so the user sees what the predefined
        // set applies.
        reducePortsCheckbox.setSelection(filterBundle.reducePorts);
      }
      if (reduceBlocksCheckbox != null) {
        reduceBlocksCheckbox.setEnabled(false);
        reduceBlocksCheckbox.setSelection(filterBundle.reduceGates);
      }
    } else {
      filterText.setEditable(true);
      if (deleteSetButton != null) {
        deleteSetButton.setEnabled(true);
      }
      if (duplicateSetButton != null) {
        duplicateSetButton.setEnabled(true);
      }
      if (reducePortsCheckbox != null) {
        reducePortsCheckbox.setEnabled(true);
        reducePortsCheckbox.setSelection(filterBundle.reducePorts);
      }
      if (reduceBlocksCheckbox != null) {
        reduceBlocksCheckbox.setEnabled(true);
        reduceBlocksCheckbox.setSelection(filterBundle.reduceBlocks);
      }
    }
  }
  
  @Override
  public void selectNone() {
    filterSetCombo.setText("None");
    filterText.setText("");
    filterText.setEnabled(false);
    DDiagram diagram = getDiagramEditor().getInput().getDiagram();
    CHConfig config = ((ICHDiagram) diagram).getConfig();
    
    if (deleteSetButton != null) {
      deleteSetButton.setEnabled(false);
    }
    if (duplicateSetButton != null) {
      duplicateSetButton.setEnabled(false);
    }
    // With no set selected the checkboxes stay editable and mirror the config's own reduce flags
    // (false without a config), because DCHFiltersDialogUtils stores them on the config in this
    // case.
    if (reducePortsCheckbox != null) {
      reducePortsCheckbox.setEnabled(true);
      reducePortsCheckbox.setSelection((config != null) ? config.configReducePorts() : false);
    }
    if (reduceBlocksCheckbox != null) {
      reduceBlocksCheckbox.setEnabled(true);
      reduceBlocksCheckbox.setSelection((config != null) ? config.configReduceBlocks() : false);
    }
  }
  
  @Override
  public void saveFilters(Map<String, FilterBundle> filterSets) {
    DiagramFiltersUtils.saveFilters(filterSets, "diagramfilters.all_ch_diagram_filters", true);
  }
  
  @Override
  public void saveSet(String currentFiltersText) {
    // The "None" entry must stay mapped to null, so edits made while it is selected are never
    // written.
    if ("None".equals(currentFiltersName)) { // do not save "None" set
      return;
    }
    // Checkboxes not created yet count as unchecked.
    boolean reducePorts = reducePortsCheckbox != null ? reducePortsCheckbox.getSelection() : false;
    boolean reduceBlocks = reduceBlocksCheckbox != null ? reduceBlocksCheckbox.getSelection() : false;
    // Overwrites any bundle with the same name and then persists the whole map, not just this
    // entry.
    filterSets.put(currentFiltersName, new FilterBundle(currentFiltersText, reducePorts, false, reduceBlocks,
        false));
    saveFilters(filterSets);
  }
  
  @Override
  public void openEditor(boolean newEditor) {
    ICHDiagram diagram = (ICHDiagram) getDiagramEditor().getInput().getDiagram();
    
    // Saving first makes the bundle serialized below match what is currently typed, including
    // unsaved edits.
    saveSet(filterText.getText());
    
    String selectedFilter = filterSetCombo.getText();
    String serializedSelectedFilter =
        ("None".equals(selectedFilter)) ? null : filterSets.get(selectedFilter).serializeBundle();
    
    final boolean reducePortsCheckboxSelection = (reducePortsCheckbox != null) ? reducePortsCheckbox.getSelection()
                                                                              : false;
    final boolean reduceBlocksCheckboxSelection = (reduceBlocksCheckbox != null) ? reduceBlocksCheckbox.getSelection()
                                                                                : false;
    // For "None" the serialized filter is null and the checkbox values end up on the config;
    // otherwise they go onto the deserialized filter set.
    CHConfig config = DCHFiltersDialogUtils.INSTANCE.getConfig(diagram.getConfig(), diagram.getLanguageKind(),
        selectedFilter, serializedSelectedFilter, reducePortsCheckboxSelection, reduceBlocksCheckboxSelection);
    
    CHEditorFactory chEditorFactory = null;
    // are we working inside the component context?
    if (diagram.getComponent() != null) {
      // The component check comes first, so a diagram with a component always gets a sub-diagram,
      // whatever its class.
      chEditorFactory = CHEditorFactory.newComponentSubDiagram(diagram, diagram.getComponent(), config,
          diagram.getDepth(), diagram.isExplicitVifConnections());
    } // or are we inside an action diagram
    else if (diagram instanceof CHActionDiagram) {
      CHActionDiagram chActionDiagram = (CHActionDiagram) diagram;
      // the action diagram gets its own copy of the root model
      if (config.getRoot() != null) {
        // Copied so that changes made in the action diagram do not reach the root model shared
        // with the source config.
        config.setRoot(config.getRoot().copyModel());
      }
      chEditorFactory =
          CHEditorFactory.newComponentActionDiagram(chActionDiagram.getWrapper(), diagram.getProject(),
              chActionDiagram.getModel(), config, chActionDiagram.getDepth(),
              chActionDiagram.getPortSelection(), chActionDiagram.getVisibleDestinatons(),
              chActionDiagram.getVisibleSources());
    } // are we in the file context?
    else if (diagram instanceof CHDiagram) {
      chEditorFactory =
          CHEditorFactory.newFileDiagram(diagram.getProject(), ((CHDiagram) diagram).getFile(), config,
              diagram.getDepth());
    } // no? then perhaps we are working with components
    else {
      // Any diagram reaching this branch is cast to CHDiagram2.
      chEditorFactory =
          CHEditorFactory.newComponentDiagram(((CHDiagram2) diagram).getWrapper(), diagram.getProject(),
              ((CHDiagram2) diagram).getModel(), config, diagram.getDepth(), diagram.isExplicitVifConnections());
    }
    
    // The dialog is closed before the editor opens; newEditor chooses between a new editor tab and
    // reusing the current one.
    close();
    
    if (chEditorFactory != null) {
      if (newEditor) {
        chEditorFactory.openNewEditor();
      } else {
        chEditorFactory.openReuseEditor(getDiagramEditor());
      }
    }
  }
  
  @Override
  public void createAdditionalButtons(Composite setButtonsComposite) {
    // Both checkboxes span five grid columns of the set-buttons composite.
    reducePortsCheckbox =
        createButton(setButtonsComposite, SWT.CHECK, GridDataFactory.fillDefaults().span(5, 1)
            .align(SWT.BEGINNING, SWT.CENTER).grab(false, false), "Hide unconnected ports", null);
    reduceBlocksCheckbox =
        createButton(setButtonsComposite, SWT.CHECK, GridDataFactory.fillDefaults().span(5, 1)
            .align(SWT.BEGINNING, SWT.CENTER).grab(false, false), "Hide blocks without ports", null);
  }
  
  @Override
  public IContentProposalProvider getContentProposalProvider() {
    return DCHFiltersContentAssistProvider.getInstance();
  }
  
  @Override
  public String getTooltipText() {
    return SYNTAX_TOOLTIP;
  }
  
  @Override
  public String getLineRegex() {
    return LINE_REGEX;
  }
  
  @Override
  public List<String> getKindNames() {
    return KINDS;
  }
}
