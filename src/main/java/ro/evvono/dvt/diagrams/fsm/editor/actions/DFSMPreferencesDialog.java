/*
 * Builds a popup that edits a deep copy of the current finite state machine diagram's
 * configuration, so the shown diagram is left as it is until New or Apply is pressed. The main
 * area is a two-column grid in which each row is a label followed by a combo, check box or text
 * field. Each widget's listener writes its new value straight into the copy. The bottom area
 * offers Cancel, which closes the popup and drops the copy, and New and Apply, which rebuild the
 * diagram from the copy through the editor factory, into a new editor or into the current one.
 */
package ro.evvono.dvt.diagrams.fsm.editor.actions;

import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.LayerConstraint;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.EnforceTransitionPortsOption;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.FSMDiagramConfigurationKey;
import ro.evvono.dvt.diagrams.fsm.editor.DFSMEditorFactory;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMActionMessages;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DFSMPreferencesDialog extends DEditorDialog {

    /**
     * Width hint in pixels given to each spinner's grid cell.
     */
    private static final int SPINNER_CONSTANT_SIZE = 23;

    // Composites
    private Composite rowsComposite;

    // Widgets
    private Combo diagramDirection;
    private Combo placementStrategy;
    private Combo enforceEdgePortSide;
    private Combo initialStateLayer;
    private Spinner spacing;
    private Spinner edgeNodeSpacingFactor;
    private Spinner edgeSpacingFactor;
    private Spinner objectLayerSpacingFactor;
    private Button mergeTransitions;
    private Button showLoopBack;
    private Button hideCommonExpressionInConditions;
    private Button showDefaultState;
    private Text filteredNames;
    private Label filteredNamesLabel;

    /**
     * Every listener edits this copy, and openEditor hands it to the factory.
     */
    private FSMDiagramConfiguration config;
    /**
     * Field initialisers run after the superclass constructor returns, so getDiagramEditor must
     * already return the editor passed to super.
     */
    private FSMDiagram fsmDiagram =
            (FSMDiagram) getDiagramEditor().getInput().getDiagram();
    private Combo transitionLabels;

    public DFSMPreferencesDialog(DDiagramEditor diagramEditor, Point location) {
        super(diagramEditor, location, false);
        // Taken after fsmDiagram is set, because field initialisers run before the constructor
        // body.
        config = fsmDiagram.getConfig().deepCopy();
    }

    /**
     * Rows appear in the order of these calls, because each helper adds a label and then its
     * widget, filling one row of the grid.
     */
    @Override
    protected void createMainArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);

        rowsComposite = new Composite(parent, SWT.NONE);
        // Column one holds the labels and column two the matching widgets. Each row must add
        // exactly two controls, or every later row shifts by one cell.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(rowsComposite);

        createDiagramDirectionComposite();
        createPlacementStrategyComposite();
        createEnforceTransitionPortSideComposite();
        createInitialStateLayerComposite();

        // Splits the four combos above from the options below.
        createSeparatorComposite();

        createShowDefaultStateComposite();
        createShowLoopBackTransitionsComposite();
        createShowEdgeLabelsComposite();
        createFilteredNamesInConditionsComposite();
        createFilterCommonExpressionsInConditionComposite();
    }

    private void createShowDefaultStateComposite() {
        // Only VLOG gets the VLOG message; every other language kind gets the VHDL message.
        if (fsmDiagram.getStateVar().getLanguageKind() == LanguageKind.VLOG)
            createNewLabel(DFSMActionMessages.preferencesShowDefaultStateTextVlog);
        else
            createNewLabel(DFSMActionMessages.preferencesShowDefaultStateTextVHDL);

        showDefaultState = new Button(rowsComposite, SWT.CHECK);
        showDefaultState.setText("");
        // The box starts checked when the key is present, and each click toggles the key, so the
        // box and the key stay in step.
        showDefaultState
                .setSelection(config
                        .contains(FSMDiagramConfigurationKey.SHOW_DEFAULT_STATE));
        showDefaultState.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                config.toggle(FSMDiagramConfigurationKey.SHOW_DEFAULT_STATE);
            }

            // Default selection is routed to the same toggle.
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
    }

    /**
     * Adds an empty composite with a FillLayout to the given parent; in a grid layout it takes one
     * cell.
     */
    protected void createEmptyComposite(Composite parent) {
        Composite emptyOptionsComposite = new Composite(parent, SWT.NONE);
        emptyOptionsComposite.setLayout(new FillLayout());
    }

    protected void createSeparatorComposite() {
        createSeparator(rowsComposite);
    }

    protected void createSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        // Spans both columns so the separator fills a whole row without breaking the label and
        // widget pairing of the rows after it.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true,
                false).span(2, 1).applyTo(separator);
    }

    private void createInitialStateLayerComposite() {
        createNewLabel(DFSMActionMessages.preferencesInitialStateNodeLayerText);
        // Items are added in this same order, so a combo index maps straight to a constraint: 0
        // Free is NONE, 1 First is FIRST_SEPARATE, 2 Last is LAST_SEPARATE.
        final LayerConstraint[] values =
                { LayerConstraint.NONE,
                        LayerConstraint.FIRST_SEPARATE,
                        LayerConstraint.LAST_SEPARATE };
        LayerConstraint currentValue =
                config.get(FSMDiagramConfigurationKey.ENFORCE_INITIAL_STATE_LAYER);
        initialStateLayer = new Combo(rowsComposite, SWT.BORDER | SWT.READ_ONLY);
        initialStateLayer.setData(values);
        initialStateLayer.add("Free");
        // A stored value other than these three leaves no item selected.
        if (currentValue == LayerConstraint.NONE) initialStateLayer.select(0);
        initialStateLayer.add("First");
        if (currentValue == LayerConstraint.FIRST_SEPARATE) initialStateLayer.select(1);
        initialStateLayer.add("Last");
        if (currentValue == LayerConstraint.LAST_SEPARATE) initialStateLayer.select(2);

        initialStateLayer.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // A read-only combo fires this event after a new selection. The index picks from
                // values, which must keep the item order.
                LayerConstraint newValue =
                        values[initialStateLayer.getSelectionIndex()];
                // Only the copy changes here; nothing reaches the diagram until openEditor runs.
                config.set(FSMDiagramConfigurationKey.ENFORCE_INITIAL_STATE_LAYER, newValue);
            }
        });
    }

    private void createEnforceTransitionPortSideComposite() {
        createNewLabel(DFSMActionMessages.preferencesEnforceEdgePortSideText);
        // Every constant is offered, in declaration order.
        final EnforceTransitionPortsOption[] values =
                EnforceTransitionPortsOption.values();
        EnforceTransitionPortsOption currentValue =
                config.get(FSMDiagramConfigurationKey.ENFORCE_TRANSITION_PORTS);
        enforceEdgePortSide = createNewCombo(values, currentValue);
        enforceEdgePortSide.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                EnforceTransitionPortsOption newValue;
                // The index equals the position in values, because createNewCombo adds one item
                // per value in order.
                newValue = values[enforceEdgePortSide.getSelectionIndex()];
                config.set(FSMDiagramConfigurationKey.ENFORCE_TRANSITION_PORTS,
                        newValue);
            }
        });
    }

    /**
     * Adds one title-cased item per value and selects the item identical to currentValue; identity
     * works because the callers pass enum constants. If nothing matches, no item is selected. The
     * array is also stored as the combo's data.
     */
    private Combo createNewCombo(Object[] values, Object currentValue) {
        Combo combo = new Combo(rowsComposite, SWT.BORDER | SWT.READ_ONLY);
        combo.setData(values);
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            combo.add(DVTStringUtil.toNiceTitleCase(value.toString()));
            if (value == currentValue) combo.select(i);
        }
        return combo;
    }

    private void createShowLoopBackTransitionsComposite() {
        createNewLabel(DFSMActionMessages.preferencesShowLoopBackEdgesText);

        showLoopBack = new Button(rowsComposite, SWT.CHECK);
        showLoopBack.setText("");
        // The box shows the inverse of the key: it is checked when REMOVE_LOOPBACK_TRANSITIONS is
        // absent. A click toggles the key, so unchecking the box adds the key and checking it
        // removes the key.
        showLoopBack
                .setSelection(
                !config.contains(FSMDiagramConfigurationKey.REMOVE_LOOPBACK_TRANSITIONS));
        showLoopBack.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                config.toggle(FSMDiagramConfigurationKey.REMOVE_LOOPBACK_TRANSITIONS);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
    }

    private void createFilterCommonExpressionsInConditionComposite() {
        createNewLabel(DFSMActionMessages.preferencesHideCommonExpressionInConditionText);

        hideCommonExpressionInConditions = new Button(rowsComposite, SWT.CHECK);
        hideCommonExpressionInConditions.setText("");
        // Checked when the key is present; each click toggles it.
        hideCommonExpressionInConditions
                .setSelection(config
                        .contains(FSMDiagramConfigurationKey.FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS));
        hideCommonExpressionInConditions.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                config.toggle(FSMDiagramConfigurationKey.FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
    }

    private void createShowEdgeLabelsComposite() {
        createNewLabel(DFSMActionMessages.preferencesShowEdgeLabelsText);
        // Offers NONE, INDEX and CONDITION in that order, so combo index 1 stores INDEX under
        // SHOW_TRANSITION_LABELS.
        final TransitionLabelType[] values = TransitionLabelType.values();
        TransitionLabelType currentValue =
                config.get(FSMDiagramConfigurationKey.SHOW_TRANSITION_LABELS);
        transitionLabels = createNewCombo(values, currentValue);
        transitionLabels.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                TransitionLabelType newValue = values[transitionLabels.getSelectionIndex()];
                config.set(FSMDiagramConfigurationKey.SHOW_TRANSITION_LABELS, newValue);
            }
        });

    }

    /**
     * The text field starts with the stored name set joined with ", " and rewrites the whole set
     * on every text change.
     */
    private void createFilteredNamesInConditionsComposite() {
        filteredNamesLabel = new Label(rowsComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
                .applyTo(filteredNamesLabel);
        filteredNamesLabel.setText(DFSMActionMessages.preferencesFilterNamesText);

        filteredNames = new Text(rowsComposite, SWT.BORDER | SWT.SINGLE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(filteredNames);
        Set<String> values = config.get(FSMDiagramConfigurationKey.FILTER_NAMES_IN_CONDITIONS);
        String currentValue = DVTStringUtil.join(values, ", ");
        filteredNames.setText(currentValue);
        filteredNames.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Entries are split on commas and trimmed, blank entries are dropped, and the
                // LinkedHashSet keeps first-seen order without duplicates: " a, b,,a " gives [a,
                // b].
                String[] newValueArray = filteredNames.getText().split(",");
                Set<String> newValues = Collections.emptySet();
                // An empty text splits into one blank entry and gives an empty LinkedHashSet. A
                // text of only commas splits into zero entries and keeps the immutable empty set.
                // Either way the stored set is empty.
                if (newValueArray.length > 0) {
                    newValues = new LinkedHashSet<>(newValueArray.length);
                    for (String newValue : newValueArray) {
                        String trim = newValue.trim();
                        if (!trim.isEmpty()) newValues.add(trim);
                    }
                }
                config.set(FSMDiagramConfigurationKey.FILTER_NAMES_IN_CONDITIONS, newValues);
            }
        });
    }

    private void createPlacementStrategyComposite() {
        createNewLabel(DFSMActionMessages.preferencesPlacementStrategyText);
        // Index 0 is BRANDES_KOEPF and index 1 is NETWORK_SIMPLEX, matching the order in which the
        // items are added below.
        final NodePlacementStrategy[] values =
                { NodePlacementStrategy.BRANDES_KOEPF,
                        NodePlacementStrategy.NETWORK_SIMPLEX };
        NodePlacementStrategy currentValue =
                config.get(FSMDiagramConfigurationKey.NODE_PLACEMENT_STRATEGY);
        placementStrategy = new Combo(rowsComposite, SWT.BORDER | SWT.READ_ONLY);
        placementStrategy.setData(values);
        // The first label is written by hand; the second is title-cased from the constant name.
        placementStrategy.add("Brandes-Koepf");
        if (currentValue == NodePlacementStrategy.BRANDES_KOEPF) placementStrategy.select(0);
        placementStrategy.add(DVTStringUtil
                .toNiceTitleCase(NodePlacementStrategy.NETWORK_SIMPLEX.toString()));
        if (currentValue == NodePlacementStrategy.NETWORK_SIMPLEX) placementStrategy.select(1);

        placementStrategy.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                NodePlacementStrategy newValue =
                        values[placementStrategy.getSelectionIndex()];
                config.set(FSMDiagramConfigurationKey.NODE_PLACEMENT_STRATEGY, newValue);
            }
        });
    }

    /**
     * Adds a left-aligned, vertically centred label that does not grab extra space, filling the
     * first column of a row.
     */
    private void createNewLabel(String text) {
        Label label = new Label(rowsComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
                .applyTo(label);
        label.setText(text);
    }

    private void createDiagramDirectionComposite() {
        createNewLabel(DFSMActionMessages.preferencesDirectionText);
        // Fixed order: index 0 is UP, 1 is DOWN, 2 is LEFT and 3 is RIGHT.
        final Direction[] values =
                { Direction.UP, Direction.DOWN, Direction.LEFT, Direction.RIGHT };
        Direction currentValue =
                config.get(FSMDiagramConfigurationKey.DIRECTION);
        diagramDirection = createNewCombo(values, currentValue);
        diagramDirection
                .addModifyListener(new ModifyListener() {

                    @Override
                    public void modifyText(ModifyEvent e) {
                        Direction newValue = values[diagramDirection.getSelectionIndex()];
                        config.set(
                                FSMDiagramConfigurationKey.DIRECTION, newValue);
                    }
                });
    }

    /**
     * The spinner holds a whole number from 10 to 100, with step 1, page step 5 and no decimals.
     * The stored float is truncated, so 42.9 shows as 42, and every change writes the int
     * selection back as a float.
     */
    private void createSpacingComposite() {
        createNewLabel(DFSMActionMessages.preferencesNodeSpacingText);
        spacing = new Spinner(rowsComposite, SWT.BORDER | SWT.H_SCROLL);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).
                hint(SPINNER_CONSTANT_SIZE, SWT.DEFAULT).grab(false, false).applyTo(spacing);
        float value = config.get(FSMDiagramConfigurationKey.SPACING).floatValue();
        spacing.setTextLimit(3);
        spacing.setValues((int) value, 10, 100, 0, 1, 5);
        spacing.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                float newValue = spacing.getSelection();
                config.set(FSMDiagramConfigurationKey.SPACING, newValue);
            }
        });
    }

    /**
     * Each spinner shows its factor times ten as an integer from 7 to 70, which covers factors 0.7
     * to 7.0 in steps of 0.1. For example, a stored 1.5 shows as 15, and 15 is written back as 15
     * / 10.f = 1.5.
     */
    private void createSpacingFactorComposite() {
        createNewLabel(DFSMActionMessages.preferencesObjectLayerSpacingText);
        objectLayerSpacingFactor = new Spinner(rowsComposite, SWT.BORDER | SWT.H_SCROLL);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).
                hint(SPINNER_CONSTANT_SIZE, SWT.DEFAULT).grab(false, false).
                applyTo(objectLayerSpacingFactor);
        float value = config.get(FSMDiagramConfigurationKey.OBJ_SPACING_IN_LAYER_FACTOR).floatValue();
        objectLayerSpacingFactor.setTextLimit(3);
        // The cast truncates: a stored 1.25 becomes 12.5 and shows as 12. The key keeps 1.25 until
        // the spinner changes.
        objectLayerSpacingFactor.setValues((int) (value * 10), 7, 70, 0, 1, 5);
        objectLayerSpacingFactor.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                float newValue = objectLayerSpacingFactor.getSelection() / 10.f;
                config.set(FSMDiagramConfigurationKey.OBJ_SPACING_IN_LAYER_FACTOR, newValue);
            }
        });

        createNewLabel(DFSMActionMessages.preferencesEdgeNodeSpacingText);
        edgeNodeSpacingFactor = new Spinner(rowsComposite, SWT.BORDER | SWT.H_SCROLL);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).
                hint(SPINNER_CONSTANT_SIZE, SWT.DEFAULT).grab(false, false).
                applyTo(edgeNodeSpacingFactor);
        // value is reused for the next two factors; each reads its own key.
        value = config.get(FSMDiagramConfigurationKey.EDGE_NODE_SPACING_FACTOR).floatValue();
        edgeNodeSpacingFactor.setTextLimit(3);
        edgeNodeSpacingFactor.setValues((int) (value * 10), 7, 70, 0, 1, 5);
        edgeNodeSpacingFactor.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                float newValue = edgeNodeSpacingFactor.getSelection() / 10.f;
                config.set(FSMDiagramConfigurationKey.EDGE_NODE_SPACING_FACTOR, newValue);
            }
        });

        createNewLabel(DFSMActionMessages.preferencesEdgeSpacingText);
        edgeSpacingFactor = new Spinner(rowsComposite, SWT.BORDER | SWT.H_SCROLL);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).
                hint(SPINNER_CONSTANT_SIZE, SWT.DEFAULT).grab(false, false).
                applyTo(edgeSpacingFactor);
        value = config.get(FSMDiagramConfigurationKey.EDGE_SPACING_FACTOR).floatValue();
        edgeSpacingFactor.setTextLimit(3);
        edgeSpacingFactor.setValues((int) (value * 10), 7, 70, 0, 1, 5);
        edgeSpacingFactor.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                float newValue = edgeSpacingFactor.getSelection() / 10.f;
                config.set(FSMDiagramConfigurationKey.EDGE_SPACING_FACTOR, newValue);
            }
        });
    }

    @Override
    protected void createBottomArea(Composite parent) {
        // Two columns: a link to the preference page with this id, then a composite of three
        // buttons.
        Composite composite = createBottomComposite(parent, 2);

        createPreferencesLink("ro.evvono.dvt.diagrams.DFSMPreferencePage", composite);

        Composite buttonsComposite = createButtonsComposite(composite, 3);
        // Cancel only closes, so the edited copy is dropped.
        createButton(buttonsComposite, SWT.PUSH, "Cancel", () -> close());
        // New and Apply both rebuild from the edited copy; the flag picks a new editor or reuse of
        // the current one.
        createButton(buttonsComposite, SWT.PUSH, "New", () -> openEditor(true/*new*/));
        createButton(buttonsComposite, SWT.PUSH, "Apply", () -> openEditor(false/*to current*/));
    }

    /**
     * Reads the diagram from the editor again and returns, leaving the popup open, when there is
     * none. Otherwise it passes the current diagram's state variable, its scope and its existing
     * table data, together with the edited config, to the factory. It then closes the popup and
     * opens the result. If the factory returns null, the popup is still closed and no editor
     * opens.
     */
    private void openEditor(boolean newEditor) {
        FSMDiagram fsmDiagram =
                (FSMDiagram) getDiagramEditor().getInput().getDiagram();
        if (fsmDiagram == null) return;
        IRfFieldElement stateVar = fsmDiagram.getStateVar();
        IRfNamedElement stateVarScope = fsmDiagram.getStateVarScope();
        final FSMTransitionTableData tableConstructor = fsmDiagram.getTableConstructor();
        DFSMEditorFactory factory = DFSMEditorFactory
                .newFSMDiagram(stateVar, stateVarScope, tableConstructor, config);
        close();
        if (factory != null) {
            if (newEditor)
                factory.openNewEditor();
            else
                factory.openReuseEditor(getDiagramEditor());
        }
    }

    /**
     * Disposes the combo, check box and text widgets built in createMainArea, then the rows
     * composite, before the superclass closes. It runs from Cancel and after New or Apply, and
     * expects createMainArea to have run, because it dereferences every one of those fields.
     */
    @Override
    public boolean close() {
        transitionLabels.dispose();
        filteredNames.dispose();
        filteredNamesLabel.dispose();
        showDefaultState.dispose();
        hideCommonExpressionInConditions.dispose();
        showLoopBack.dispose();
        initialStateLayer.dispose();
        enforceEdgePortSide.dispose();
        placementStrategy.dispose();
        diagramDirection.dispose();
        rowsComposite.dispose();
        return super.close();
    }

}
