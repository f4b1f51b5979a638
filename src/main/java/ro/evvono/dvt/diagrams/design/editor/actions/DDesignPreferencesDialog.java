/*
 * Dialog for picking a block, flow or schematic view of the current design diagram, setting that
 * view's options, and opening the result in a new or reused editor. Three radio buttons switch a
 * StackLayout between three option panels. setDefaults fills the widgets from PrefConst
 * preferences and the diagram's own config. openEditor writes the chosen view's settings back to
 * PrefConst and to the dialog's NLConfig, then has DDesignEditorFactory build and open the
 * diagram. The power-domain and port-width checkboxes appear on more than one panel, and listeners
 * keep each set mirrored.
 */
package ro.evvono.dvt.diagrams.design.editor.actions;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.DTraceDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.preferences.PrefConst;

public class DDesignPreferencesDialog extends DEditorDialog
{
	private static final String SHOW_PD_INFO = "Show PD Info";
	private static final String SHOW_BOUNDARY_CONNECTIONS = "Show boundary connections";

	/**
	 * Label texts for the option rows; SHOW_PORT_WIDTH_TEXT labels both the block and the
	 * schematic port-width checkboxes.
	 */
	public static final String SHOW_WAVEFORM_INFO = "Show Waveform Info";
	public static final String SHOW_CONSTANTS = "Show Constants";
	public static final String SHOW_PORT_WIDTH_TEXT = "Show Port Width";
	public static final String SHOW_PORT_FULLY_QUALIFIED_TYPE_TEXT = "Show Port Fully Qualified Type";

	private Button blockRadio;
	private Button flowRadio;
	private Button schematicRadio;

	/**
	 * These three checkboxes exist only when showUPFInfo is true and stay null otherwise, which is
	 * why openEditor null-checks them before reading them.
	 */
	private Button blockShowPDColorCheck;
	private Button schematicShowPDColorCheck;
	private Button flowShowPDColorCheck;

	private Composite stackComposite;
	private StackLayout stackLayout;

	private Composite schematicOptionsComposite;
	private Composite flowOptionsComposite;
	private Composite blockOptionsComposite;

	/**
	 * When true, the depth row is never built and depthSpinner stays null, so every use of the
	 * spinner is guarded by this same flag.
	 */
	private boolean isOnlyShallowElaboration;
	private Spinner depthSpinner;

	private Button flowShowBoundaryConnections;
	private Button schematicShowWaveformInfo;
	private Button schematicHideInternalLogicGates;
	private Button schematicShowConstants;
	private Button schematicShowPortWidth;

	private Button blockShowPortWidth;

	/**
	 * True only when the project's power-format model reports power domains; it decides whether
	 * the PD rows are built and initialised.
	 */
	private boolean showUPFInfo;
	/**
	 * Configuration handed to the editor factory. It is built with new NLConfig from the top-path
	 * diagram's config, or from the factory default for other diagrams.
	 */
	private NLConfig config;

	public DDesignPreferencesDialog(DDiagramEditor editor, Point location)
	{
		super(editor, location, false);

		// showUPFInfo is read later by createStackComposite and setDefaults, so it has to be
		// computed here.
		setShowUPFInfo();

		DDiagramEditorInput input = editor.getInput();
		DDiagram diagram = input != null ? input.getDiagram() : null;
		// Only a DTopPathDiagram supplies the shallow-elaboration flag and a config; any other
		// diagram, or a null input, starts from the factory's default configuration.
		if (diagram instanceof DTopPathDiagram)
		{
			isOnlyShallowElaboration = ((DTopPathDiagram) diagram).isOnlyShallowElaboration();
			config = new NLConfig(((DTopPathDiagram) diagram).getConfig());
			// The breadcrumb input is set on the new config by an explicit call, taken from the
			// diagram's config.
			config.setBreadcrumbInput(((DTopPathDiagram) diagram).getConfig().getBreadcrumbInput());
		}
		else
			config = new NLConfig(DDesignEditorFactory.getInstance().getDefaultNLConfiguration());
	}

	@Override
	protected void createMainArea(Composite parent)
	{
		// Three columns: the radio column, a vertical separator, and the stacked option panels.
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);

		createRadioComposite(composite);

		createSeparator(composite, SWT.VERTICAL);

		createStackComposite(composite);
	}

	private void createRadioComposite(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(false, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		// Each radio action puts its panel on top of the stack. The panel fields are still null at
		// this point, but the lambdas read them only when clicked, after createStackComposite has
		// filled them.
		blockRadio = createButton(composite, SWT.RADIO, "Block", () -> {
			setOptionsComposite(blockOptionsComposite);
		});

		flowRadio = createButton(composite, SWT.RADIO, "Flow", () -> {
			setOptionsComposite(flowOptionsComposite);
		});

		schematicRadio = createButton(composite, SWT.RADIO, "Schematic", () -> {
			setOptionsComposite(schematicOptionsComposite);
		});
	}

	private void createStackComposite(Composite parent)
	{
		stackComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(stackComposite);
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);

		blockOptionsComposite = new Composite(stackComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(blockOptionsComposite);

		flowOptionsComposite = new Composite(stackComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(flowOptionsComposite);

		schematicOptionsComposite = new Composite(stackComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(schematicOptionsComposite);

		// The PD rows are added first, so they head each panel in the two-column grid order.
		if (showUPFInfo)
			createPDInfoOptions();
		createBlockDialog();
		createFlowDialog();
		createSchematicDialog();
		// This must run after both createBlockDialog and createSchematicDialog, because each
		// listener reads the other panel's port-width button.
		addShowPortWidthListeners();
	}

	private void createBlockDialog()
	{
		// Each option is a label and a checkbox pair filling one row of the two-column grid;
		// hint(50, -1) gives the checkbox a width hint of 50 and leaves the height at its default.
		Label blockShowPortWidthLabel = new Label(blockOptionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
				.applyTo(blockShowPortWidthLabel);
		blockShowPortWidthLabel.setText(SHOW_PORT_WIDTH_TEXT);
		blockShowPortWidth = new Button(blockOptionsComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(50, -1).grab(true, false)
				.applyTo(blockShowPortWidth);
	}

	private void createFlowDialog()
	{
		Label flowShowBoundaryConnectionsLabel = new Label(flowOptionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
				.applyTo(flowShowBoundaryConnectionsLabel);
		flowShowBoundaryConnectionsLabel.setText(SHOW_BOUNDARY_CONNECTIONS);
		flowShowBoundaryConnections = new Button(flowOptionsComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(50, -1).grab(true, false)
				.applyTo(flowShowBoundaryConnections);
	}

	private void createSchematicDialog()
	{
		Label schematicShowWaveformInfoLabel = new Label(schematicOptionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
				.applyTo(schematicShowWaveformInfoLabel);
		schematicShowWaveformInfoLabel.setText(SHOW_WAVEFORM_INFO);

		schematicShowWaveformInfo = new Button(schematicOptionsComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(schematicShowWaveformInfo);

		// For shallow elaboration the depth row is left out entirely, and no schematic can be
		// opened from this dialog.
		if (!isOnlyShallowElaboration)
		{
			Label depthLabel = new Label(schematicOptionsComposite, SWT.NONE);
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(depthLabel);
			depthLabel.setText("Depth");

			depthSpinner = new Spinner(schematicOptionsComposite, SWT.BORDER);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(50, -1).grab(true, false)
					.applyTo(depthSpinner);

			// Range 1 to 999; the text limit of 3 matches the digit count of the maximum.
			depthSpinner.setTextLimit(3);
			depthSpinner.setMinimum(1);
			depthSpinner.setMaximum(999);
		}

		Label schematicHideInternalLogicGatesLabel = new Label(schematicOptionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
				.applyTo(schematicHideInternalLogicGatesLabel);
		schematicHideInternalLogicGatesLabel.setText("Hide logic gates");
		schematicHideInternalLogicGates = new Button(schematicOptionsComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(50, -1).grab(true, false)
				.applyTo(schematicHideInternalLogicGates);

		Label schematicShowConstantsLabel = new Label(schematicOptionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
				.applyTo(schematicShowConstantsLabel);
		schematicShowConstantsLabel.setText(SHOW_CONSTANTS);
		schematicShowConstants = new Button(schematicOptionsComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(50, -1).grab(true, false)
				.applyTo(schematicShowConstants);

		Label schematicShowPortWidthLabel = new Label(schematicOptionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
				.applyTo(schematicShowPortWidthLabel);
		schematicShowPortWidthLabel.setText(SHOW_PORT_WIDTH_TEXT);
		schematicShowPortWidth = new Button(schematicOptionsComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(50, -1).grab(true, false)
				.applyTo(schematicShowPortWidth);
		
	}

	/**
	 * Keeps the block and schematic port-width checkboxes equal, so ticking either one changes
	 * both. In SWT, setSelection does not fire selection events, so the two listeners cannot
	 * trigger each other in a loop.
	 */
	private void addShowPortWidthListeners()
	{
		schematicShowPortWidth.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				blockShowPortWidth.setSelection(schematicShowPortWidth.getSelection());

			}

		});

		blockShowPortWidth.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				schematicShowPortWidth.setSelection(blockShowPortWidth.getSelection());

			}

		});
	}
	
	private void createPDInfoOptions()
	{
		Label blockPDColorLabel = new Label(blockOptionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(blockPDColorLabel);
		blockPDColorLabel.setText("Show PD Info");
		blockShowPDColorCheck = new Button(blockOptionsComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(50, -1).grab(true, false)
				.applyTo(blockShowPDColorCheck);

		// Each PD checkbox copies its state to the other two. For example, ticking the block box
		// sets the flow and schematic boxes to true. The flow checkbox is created further down,
		// but this listener only reads it when a click happens.
		blockShowPDColorCheck.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				flowShowPDColorCheck.setSelection(blockShowPDColorCheck.getSelection());
				schematicShowPDColorCheck.setSelection(blockShowPDColorCheck.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Label schematicPDColorLabel = new Label(schematicOptionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
				.applyTo(schematicPDColorLabel);
		schematicPDColorLabel.setText("Show PD Info");
		schematicShowPDColorCheck = new Button(schematicOptionsComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(50, -1).grab(true, false)
				.applyTo(schematicShowPDColorCheck);
		schematicShowPDColorCheck.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				blockShowPDColorCheck.setSelection(schematicShowPDColorCheck.getSelection());
				flowShowPDColorCheck.setSelection(schematicShowPDColorCheck.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Label flowPDColorLabel = new Label(flowOptionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(flowPDColorLabel);
		flowPDColorLabel.setText("Show PD Info");
		flowShowPDColorCheck = new Button(flowOptionsComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(50, -1).grab(true, false)
				.applyTo(flowShowPDColorCheck);
		flowShowPDColorCheck.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				blockShowPDColorCheck.setSelection(flowShowPDColorCheck.getSelection());
				schematicShowPDColorCheck.setSelection(flowShowPDColorCheck.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});
	}

	@Override
	protected void createBottomArea(Composite parent)
	{
		// Two columns: a link to the design-diagrams preference page, then a three-button row.
		Composite composite = super.createBottomComposite(parent, 2);
		createPreferencesLink("ro.evvono.dvt.diagrams.DesignDiagramsPreferencePage", composite);
		Composite buttonsComposite = createButtonsComposite(composite, 3);

		createButton(buttonsComposite, SWT.PUSH, "Cancel", () -> {
			close();
		});

		// New and Apply share openEditor; New opens another editor, while Apply reuses the current
		// one.
		createButton(buttonsComposite, SWT.PUSH, "New", () -> {
			openEditor(true);
		});

		createButton(buttonsComposite, SWT.PUSH, "Apply", () -> {
			openEditor(false);
		});
	}

	@Override
	protected void setDefaults()
	{
		DDiagramEditorInput input = getDiagramEditor().getInput();
		DDiagram diagram = input.getDiagram();

		// The radio to preselect follows the diagram's runtime type, with schematic tested first.
		// If no type matches, no radio is selected and no option panel is brought to the top.
		Button selectedButton = null;
		if (diagram instanceof DSchematicDiagram)
		{
			selectedButton = schematicRadio;
			// The depth shown is the open schematic's own depth, not a preference.
			if (!isOnlyShallowElaboration)
				depthSpinner.setSelection(((DSchematicDiagram) diagram).getDepth());
		}
		else if (diagram instanceof DFlowDiagram)
		{
			selectedButton = flowRadio;
		}
		else if (diagram instanceof DBlockDiagram)
		{
			selectedButton = blockRadio;
		}

		if (showUPFInfo)
		{
			blockShowPDColorCheck.setSelection(PrefConst.getDiagramsShowPDInfo());
			schematicShowPDColorCheck.setSelection(PrefConst.getDiagramsShowPDInfo());
			flowShowPDColorCheck.setSelection(PrefConst.getDiagramsShowPDInfo());
		}
		// This local config comes from the diagram itself and shadows the dialog's field. It is
		// null for any diagram that is neither a top-path nor a trace diagram.
		NLConfig config = diagram instanceof DTopPathDiagram ? ((DTopPathDiagram) diagram).getConfig()
				: diagram instanceof DTraceDiagram ? ((DTraceDiagram) diagram).getConfig() : null;
		// Boundary connections follow the diagram's config when there is one, and fall back to the
		// stored preference otherwise.
		flowShowBoundaryConnections.setSelection(config != null ? config.configFlowShowBoundaryConnections()
				: PrefConst.getFlowShowBoundaryConnections());// only in Flow diagram
		schematicShowWaveformInfo.setSelection(PrefConst.getSchematicShowWaveformInfo());
		schematicHideInternalLogicGates.setSelection(PrefConst.getSchematicHideInternalLogicGates());
		schematicShowConstants.setSelection(PrefConst.getSchematicShowConstants());
		schematicShowPortWidth.setSelection(PrefConst.getDiagramShowPortWidth());
		blockShowPortWidth.setSelection(PrefConst.getDiagramShowPortWidth());
		
		// Writes the current constants and port-width preferences into the diagram's config, not
		// into the dialog's field.
		if(config!=null)
		{
			config.setSchematicShowConstants(PrefConst.getSchematicShowConstants());
			config.setDiagramShowPortWidth(PrefConst.getDiagramShowPortWidth());

		}

		// setSelection does not fire a selection event, so the radio's action is run explicitly to
		// show the matching panel.
		if (selectedButton != null)
		{
			selectedButton.setSelection(true);
			runWidgetSelectedAction(selectedButton);
		}
	}

	private void setOptionsComposite(Composite composite)
	{
		// layout() is needed so the StackLayout applies the new topControl; without it the
		// previous panel would stay visible.
		stackLayout.topControl = composite;
		stackComposite.layout();
	}

	private void openEditor(boolean newEditor)
	{
		// This requires the current diagram to be a DTopPathDiagram; it supplies the named element
		// and top path for the new diagram.
		DDiagramEditorInput input = getDiagramEditor().getInput();
		DTopPathDiagram diagram = (DTopPathDiagram) input.getDiagram();

		IRfNamedElement namedElement = diagram.getNamedElement();
		ElementPath topPath = diagram.getTopPath();

		DDesignEditorFactory editorFactory = null;
		// Only the selected view's options are saved. For example, choosing Flow leaves the
		// schematic and port-width preferences as they were.
		if (blockRadio.getSelection())
		{
			// The preference becomes false when the PD checkboxes were never built (showUPFInfo
			// false).
			PrefConst.setDiagramsShowPDColors(blockShowPDColorCheck != null ? blockShowPDColorCheck.getSelection() : false);

			editorFactory = DDesignEditorFactory.getInstance().newBlockDiagram(namedElement, config, topPath);
			// The port-width value is stored in PrefConst and then read back into config, so the
			// preference and the config agree. This is the same pattern the schematic branch uses
			// for each of its options.
			PrefConst.setDiagramShowPortWidth(blockShowPortWidth !=null && blockShowPortWidth.getSelection());
			config.setDiagramShowPortWidth(PrefConst.getDiagramShowPortWidth());
		
		}
		else if (flowRadio.getSelection())
		{
			PrefConst.setDiagramsShowPDColors(flowShowPDColorCheck != null ? flowShowPDColorCheck.getSelection() : false);

			// The boundary setting goes only into config, not PrefConst, so it stays per diagram.
			// This matches setDefaults preferring the diagram's config.
			config.setFlowShowBoundaryConnections(
					flowShowBoundaryConnections != null ? flowShowBoundaryConnections.getSelection() : false);
			editorFactory = DDesignEditorFactory.getInstance().newFlowDiagram(namedElement, config, topPath);
		}
		else if (schematicRadio.getSelection())
		{
			PrefConst.setDiagramsShowPDColors(schematicShowPDColorCheck !=null ? schematicShowPDColorCheck.getSelection() : false);

			PrefConst.setSchematicShowWaveformInfo(
					schematicShowWaveformInfo != null && schematicShowWaveformInfo.getSelection());
			config.setSchematicShowWaveformInfo(PrefConst.getSchematicShowWaveformInfo());

			PrefConst.setSchematicHideInternalLogicGates(
					schematicHideInternalLogicGates != null && schematicHideInternalLogicGates.getSelection());
			config.setHideInternalLogicGates(PrefConst.getSchematicHideInternalLogicGates());

			PrefConst.setSchematicShowConstants(
					schematicShowConstants != null && schematicShowConstants.getSelection());
			config.setSchematicShowConstants(PrefConst.getSchematicShowConstants());
			
			PrefConst.setDiagramShowPortWidth(
					schematicShowPortWidth !=null && schematicShowPortWidth.getSelection());
			config.setDiagramShowPortWidth(PrefConst.getDiagramShowPortWidth());

			// With shallow elaboration, editorFactory stays null, so Apply or New only closes the
			// dialog.
			if (!isOnlyShallowElaboration)
				editorFactory = DDesignEditorFactory.getInstance()
				.newSchematicDiagram(depthSpinner.getSelection(), namedElement, config, topPath);
		}

		// The dialog closes before any editor opens; a null editorFactory means nothing is opened.
		close();

		if (editorFactory != null)
		{
			if (newEditor)
				editorFactory.openNewEditor();
			else
				editorFactory.openReuseEditor(getDiagramEditor());
		}
	}

	private void setShowUPFInfo()
	{
		// The diagram is cast to DNamedElementDiagram to reach its named element. If the element
		// or its project is null, showUPFInfo keeps its default of false.
		IRfNamedElement namedElement = ((DNamedElementDiagram) getDiagramEditor().getInput().getDiagram())
				.getNamedElement();
		if (namedElement == null)
			return;

		IRfSingleLangProject project = namedElement.getRfProject();
		if (project == null)
			return;

		DVTPFModel upfModel = project.getPFModel();
		// A power-format model with no power domains also leaves the PD options hidden.
		if (upfModel != null && upfModel.hasPowerDomains())
		{
			showUPFInfo = true;
		}
	}
}
