/*
 * Builds four titled groups (Search, Generation, Controls, Colors), each holding field editors
 * bound to the page's store, which the base page loads and stores. The timeout and layout retry
 * keys written here are read by DiagramPreferenceAdapterCommon. The reverse-arrows and
 * invert-colors keys are read by DiagramPreferenceAdapter. The page skips the base grid adjustment
 * and disposes its editors explicitly when it is closed.
 */
package ro.evvono.dvt.diagrams.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.utils.IntegerFieldEditor;

/**
 * Global common preference page for diagrams in general.
 */
public class DiagramPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final String ID = "ro.evvono.dvt.diagrams.DiagramPreferencePage";

	/**
	 * The editors are kept in fields so dispose can reach them after the page is built.
	 */
	private BooleanFieldEditor jumpToFirstMatch;
	private IntegerFieldEditor diagramTimeout;
	private IntegerFieldEditor layoutRetries;
	private BooleanFieldEditor reverseArrows;
	private BooleanFieldEditor invertColors;

	public void init(IWorkbench workbench) {
	}

	public DiagramPreferencePage() {
		super(GRID);
        setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		Group searchGroup = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().applyTo(searchGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(searchGroup);
		searchGroup.setText("Search");

		Group generationGroup = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().applyTo(generationGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(generationGroup);
		generationGroup.setText("Generation");

		Group controlsGroup = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().applyTo(controlsGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(controlsGroup);
		controlsGroup.setText("Controls");

		Group colorsGroup = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().applyTo(colorsGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(colorsGroup);
		colorsGroup.setText("Colors");

		jumpToFirstMatch = new BooleanFieldEditor("diagram.search_jump_to_first_match",
				"Jump to first match", searchGroup);
		addField(jumpToFirstMatch);

		// Accepts up to 3 characters. The value is in seconds and is multiplied by 1000 when
		// DiagramPreferenceAdapterCommon reads it.
		diagramTimeout = new IntegerFieldEditor("diagram.diagram_generation_timeout", "Timeout (s):", 3,
				generationGroup);
		// A range starting at 1 keeps zero and negative timeouts out of the store.
		diagramTimeout.setValidRange(1, Integer.MAX_VALUE);
		addField(diagramTimeout);

		// No range is set here, so this field gets whatever limits the editor applies by default.
		layoutRetries = new IntegerFieldEditor("diagram.diagram_layout_retries", "Layout attempts:", 3,
				generationGroup);
		addField(layoutRetries);

		reverseArrows = new BooleanFieldEditor("diagram.reverse_arrows", "Reverse arrow keys",
				controlsGroup);
		addField(reverseArrows);

		invertColors = new BooleanFieldEditor("diagram.invert_colors", "Invert colors", colorsGroup);
		addField(invertColors);
	}

	/**
	 * Leaving this empty skips the base step that resets the field editor parent's grid columns to
	 * the editors' widest column count, so the parent keeps the layout it already has.
	 */
	@Override
	protected void adjustGridLayout() {
	}

	@Override
	public void dispose() {
		// Editors held in fields are released before the page's own dispose runs.
		jumpToFirstMatch.dispose();
		layoutRetries.dispose();
		diagramTimeout.dispose();
		invertColors.dispose();
		super.dispose();
	}
}
