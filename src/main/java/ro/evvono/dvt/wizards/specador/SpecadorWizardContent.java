/*
 * Builds the final page of a documentation-export wizard as four tabs: Common, Advanced, API
 * Selection and Diagrams. Each widget takes its first value from the wizard's shared model and
 * writes each edit straight back to it. Fields that need checking also copy their trimmed text
 * into fields of this page and call validate. validate runs an ordered chain of checks, shows the
 * first failure as the page error and sets page completion. Tabs are built in a fixed order, so
 * validate can run before later tabs exist; the last validate in createControl settles the result
 * once every field is set.
 */
package ro.evvono.dvt.wizards.specador;

import static ro.evvono.dvt.ui.Utils.setWidgetSWTBotId;

import de.cau.cs.kieler.kiml.options.Direction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.diagrams.design.editor.actions.DDesignFiltersContentAssistProvider;
import ro.evvono.dvt.diagrams.design.editor.actions.DDesignFiltersDialog;
import ro.evvono.dvt.diagrams.filters.DDiagramFiltersTextInput;
import ro.evvono.dvt.diagrams.filters.IDiagramFiltersValidator;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMActionMessages;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.specador.templates.SpecadorGenerator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTProfilingUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.wizards.AbstractWizardPage;
import ro.evvono.dvt.wizards.specador.SpecadorModel.CommentFilterStrategy;
import ro.evvono.dvt.wizards.specador.SpecadorModel.IProjectChangeListener;
import ro.evvono.dvt.wizards.specador.SpecadorModel.OutputFormat;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapperKind;

/**
 * Wizard page whose widgets edit the model returned by getModel. It registers as the model's
 * project-change listener type, but projectChanged does nothing, so the page keeps the state it
 * built in createControl.
 */
public class SpecadorWizardContent extends AbstractWizardPage implements IProjectChangeListener {

	/**
	 * True when at least one VLOG_ROOT, VHDL_ROOT or EDT_ROOT item in the API tree is checked. It
	 * is first computed from the viewer's check states when the API tab is built, and recomputed
	 * from scratch on each post-selection event of that tree. validate reads it and blocks
	 * completion with "Missing API selections!" while it is false.
	 */
	private boolean isAnyNatureChecked;

	/**
	 * Pairs each model comment-filter strategy with the label shown in the strategy combo. The
	 * combo items are added in values() order, so a combo index maps back to a constant through
	 * values()[index] and to the model value through its tag.
	 */
	private enum FiltersStrategy {
		ALL(CommentFilterStrategy.ALL, "Skip entire comment"), LINE(CommentFilterStrategy.LINE, "Skip only line");

		CommentFilterStrategy tag;
		String name;

		FiltersStrategy(CommentFilterStrategy tag, String name) {
			this.tag = tag;
			this.name = name;
		}
	}

	/**
	 * When true, createControl shows which preferences file the model was loaded from.
	 * setShowLoadedPath has to be called before createControl for a change to matter, because the
	 * flag is read only there.
	 */
	private boolean showLoadedFilePath = true;
	/**
	 * This field and the path fields below hold trimmed copies of their text fields, refreshed by
	 * modify listeners and read by the isXValid checks. An empty value means "not given": that is
	 * an error for the output path and folder name, but is accepted for the custom index, CSS and
	 * JavaScript files.
	 */
	private String outputPath = "";
	private String outputFolderName = "";
	private String customIndexPath = "";
	private String customCSSFilePath = "";
	private String customJSFilePath = "";

	/**
	 * Hover text for the information decoration next to the "Filters:" label in the Design
	 * Diagrams group.
	 */
	private final static String SCHEMATIC_FILTERS_INFO = "Highlight/filter ports, signals or blocks using regular expressions and colors.";

	/**
	 * Only sets the page title and description; every widget is created later in createControl.
	 */
	public SpecadorWizardContent(String pageName) {
		super(pageName);

		// set the title for this page
		setTitle("Edit settings and launch");

		// set the description
		setDescription("Specify title, author and export location.");
	}

	/**
	 * Format currently chosen in the output format combo, mirrored here so isOutputFormatValid can
	 * require latexmk only for PDF. It stays null until createCommonSettings fills the combo.
	 */
	private OutputFormat outputFormat;
	private static final Pattern COMMENT_FILTERS_SEPARATOR = Pattern.compile("\\s*,\\s*");

	/**
	 * Standard JFace decorations taken from the shared registry. Only their images are used,
	 * attached through ControlDecoration to labels, checkboxes and text fields as hover hints
	 * (info) or as the missing-tops warning.
	 */
	FieldDecoration infoField = FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_INFORMATION");
	FieldDecoration warningField = FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_WARNING");

	/**
	 * Builds a one-column composite holding the tab folder and fills the tabs in the order Common,
	 * Advanced, API Selection, Diagrams. The Common tab triggers validate through its text
	 * listeners while isAnyNatureChecked is still false, so earlier errors can flash until the
	 * validate call below runs with every tab in place.
	 */
	@Override
	public void createControl(Composite parent) {
		// create composite
		final Composite composite = new Composite(parent, SWT.NONE);

		final GridLayout compositeLayout = new GridLayout(1, false);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		composite.setLayout(compositeLayout);
		composite.setLayoutData(gridData);

		final CTabFolder tabFolder = new CTabFolder(composite, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabFolder.setSelectionBackground(tabFolder.getBackground());

		createCommonSettings(tabFolder);
		createAdvancedSettings(tabFolder);
		createAPISettings(tabFolder);
		createDiagramsSettings(tabFolder);

		// Pack the TabFolder
		tabFolder.pack();
		// Opens the page on the first tab created, the Common tab.
		tabFolder.setSelection(0);

		// The path is shown relative to the project's parent folder. With the project at
		// /work/proj and preferences at /work/proj/cfg/spec.prefs, the message reads proj, a
		// separator, then cfg/spec.prefs. An error set later by validate takes display precedence
		// over this information message in a JFace wizard dialog.
		if (showLoadedFilePath) {
			final File preferencesFile = getModel().getPreferencesFile();
			if (preferencesFile != null && preferencesFile.exists()) {

				final Path projectPath = Paths.get(getModel().getProject().getLocation().toOSString());
				setMessage("Preferences loaded from: " + projectPath.getFileName() + File.separator
						+ projectPath.relativize(Paths.get(preferencesFile.getAbsolutePath())), IMessageProvider.INFORMATION);
			}
		}

		// Registers the page control with the wizard before validate and before the widget-ID pass
		// below, which walks the container shell.
		setControl(composite);

		Dialog.applyDialogFont(composite);

		// Validate the page
		validate();

		// Takes the first child of the wizard shell and treats it as a Composite. It then gives
		// the first Text among that composite's direct children a fixed test ID and stops. If that
		// first child is not a Composite, the cast throws ClassCastException.
		final List<Control> wizardWidgets = Arrays.asList(((Composite) (getContainer().getShell().getChildren()[0]))
				.getChildren());
		for (final Control widget : wizardWidgets) {
			if (widget instanceof Text) {
				setWidgetSWTBotId(widget, "wizardTextId");
				break;
			}
		}

		// Lays out the parent again once every tab and the preferences message are in place.
		parent.layout();
	}

	/**
	 * Next is never offered from this page. Completion is signalled only through setPageComplete
	 * in validate.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * Diagrams tab: four groups stacked in a scrollable single-column composite. The minimum size
	 * is computed only after all groups exist, so the vertical scrollbar appears as soon as the
	 * tab is shorter than the combined groups.
	 */
	private void createDiagramsSettings(CTabFolder tabFolder) {
		final CTabItem cTabItem = new CTabItem(tabFolder, SWT.NONE);
		cTabItem.setImage(DVTImages.imageCache.getImage(DVTImages.DIAGRAMS));
		cTabItem.setText("Diagrams");

		final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.V_SCROLL);
		final Composite group = new Composite(scroller, SWT.NONE);
		GridData scrolledData = new GridData(GridData.FILL_BOTH);
		final GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		group.setLayout(layout);
		group.setLayoutData(scrolledData);
		scroller.setContent(group);

		createUMLDiagramsGroup(group);
		createUVMDiagramsGroup(group);
		createDesignDiagramsGroup(group);
		createFSMDiagramsGroup(group);

		scroller.setExpandVertical(true);
		scroller.setExpandHorizontal(true);
		scroller.setMinSize(group.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		cTabItem.setControl(scroller);
	}

	/**
	 * Three checkboxes, each enabled only when the model reports the EDT or Vlog nature. A box
	 * shows its model value only while it is enabled, so a disabled box appears unchecked even
	 * though its stored model value is left as it was until a select/deselect button writes it.
	 */
	private void createUMLDiagramsGroup(Composite parent) {

		final Group umlGroup = new Group(parent, SWT.NONE);
		umlGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginLeft = 5;
		umlGroup.setLayout(layout);
		umlGroup.setText("UML Diagrams");

		final Button umlClassInheritanceButton = createPushButton(umlGroup, "UML Inheritance diagrams", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(umlClassInheritanceButton, "umlClassInheritanceButtonId");
		umlClassInheritanceButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		umlClassInheritanceButton.setEnabled(getModel().hasEdtNature() || getModel().hasVlogNature());
		umlClassInheritanceButton.setSelection(umlClassInheritanceButton.getEnabled()
				&& getModel().getUMLClassInheritanceDiagram());
		// Each toggle writes the checkbox state to the model at once; widgetDefaultSelected
		// delegates to the same code so both SWT events behave alike.
		umlClassInheritanceButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setUMLClassInheritanceDiagram(umlClassInheritanceButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		final Button umlCollaborationButton = createPushButton(umlGroup, "UML Collaboration diagrams", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(umlCollaborationButton, "umlCollaborationButtonId");
		umlCollaborationButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		umlCollaborationButton.setEnabled(getModel().hasEdtNature() || getModel().hasVlogNature());
		umlCollaborationButton.setSelection(umlCollaborationButton.getEnabled()
				&& getModel().getUMLCollaborationDiagram());
		umlCollaborationButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setUMLCollaborationDiagram(umlCollaborationButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		final Button umlOrthogonalRoutingButton = createPushButton(umlGroup, "Use orthogonal edge routing", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(umlOrthogonalRoutingButton, "umlOrthogonalRoutingButtonId");
		umlOrthogonalRoutingButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		umlOrthogonalRoutingButton.setEnabled(getModel().hasEdtNature() || getModel().hasVlogNature());
		umlOrthogonalRoutingButton.setSelection(umlOrthogonalRoutingButton.getEnabled()
				&& getModel().getOrthogonalClassDiagrams());
		umlOrthogonalRoutingButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setOrthogonalClassDiagrams(umlOrthogonalRoutingButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Select all checks only the boxes that are enabled and then copies the widget states into
		// the model. A disabled diagram kind is therefore written as false rather than true.
		// Deselect all writes false for all three.
		Composite selectAllComposite = new Composite(umlGroup, SWT.NONE);
        selectAllComposite.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, false, 2, 1));
        selectAllComposite.setLayout(new GridLayout(2, false));

        Button selectAllButton = createPushButton(selectAllComposite, "Select all", SWT.PUSH | SWT.WRAP);
        selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        selectAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                umlClassInheritanceButton.setSelection(umlClassInheritanceButton.getEnabled());
                umlCollaborationButton.setSelection(umlCollaborationButton.getEnabled());
                umlOrthogonalRoutingButton.setSelection(umlOrthogonalRoutingButton.getEnabled());

				getModel().setUMLClassInheritanceDiagram(umlClassInheritanceButton.getSelection());
                getModel().setUMLCollaborationDiagram(umlCollaborationButton.getSelection());
                getModel().setOrthogonalClassDiagrams(umlOrthogonalRoutingButton.getSelection());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        Button deselectAllButton = createPushButton(selectAllComposite, "Deselect all", SWT.PUSH | SWT.WRAP);
        deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        deselectAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                umlClassInheritanceButton.setSelection(false);
                umlCollaborationButton.setSelection(false);
                umlOrthogonalRoutingButton.setSelection(false);

				getModel().setUMLClassInheritanceDiagram(umlClassInheritanceButton.getSelection());
                getModel().setUMLCollaborationDiagram(umlCollaborationButton.getSelection());
                getModel().setOrthogonalClassDiagrams(umlOrthogonalRoutingButton.getSelection());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
	}

	/**
	 * UVM group in two columns: the left column holds the UVM components and bit-field checkboxes,
	 * the right column holds the depth spinner and the select/deselect buttons. UVM components
	 * need the Vlog nature; bit fields need Vlog or VHDL.
	 */
	private void createUVMDiagramsGroup(Composite parent) {

		final Group uvmGroup = new Group(parent, SWT.NONE);
		uvmGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginLeft = 5;
		uvmGroup.setLayout(layout);
		uvmGroup.setText("UVM Diagrams");

		final Composite leftColumn = new Composite(uvmGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 6;
		leftColumn.setLayout(layout);
		leftColumn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

		final Composite rightColumn = new Composite(uvmGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		rightColumn.setLayout(layout);
		rightColumn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Button uvmButton = createPushButton(leftColumn, "UVM Components diagrams", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(uvmButton, "umvButtonId");
		uvmButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		uvmButton.setEnabled(getModel().hasVlogNature());
		// As in the UML group, a disabled box shows unchecked while its model value stays
		// untouched.
		uvmButton.setSelection(uvmButton.getEnabled() && getModel().getUvmTestDiagram());
		uvmButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setUvmTestDiagram(uvmButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		final Button bitfieldButton = createPushButton(leftColumn, "Bit Field diagrams", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(bitfieldButton, "bitfieldButtonId");
		bitfieldButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		bitfieldButton.setEnabled(getModel().hasVlogNature() || getModel().hasVhdlNature());
		bitfieldButton.setSelection(bitfieldButton.getEnabled() && getModel().getBitfieldDiagram());
		bitfieldButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setBitfieldDiagram(bitfieldButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		final Composite depthSpinnerComposite = new Composite(rightColumn, SWT.NONE);
		depthSpinnerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1));
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		layout.marginHeight = 0;
		layout.marginLeft = 5;
		depthSpinnerComposite.setLayout(layout);

		final Label depthLabel = new Label(depthSpinnerComposite, SWT.NONE);
		depthLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		depthLabel.setText("Depth:");

		// Spinner range 1..999. SWT clamps an initial model value outside that range to the
		// nearest bound, so a stored 0 is shown as 1. The model itself is only rewritten when the
		// text changes.
		final Spinner depthSpinner = new Spinner(depthSpinnerComposite, SWT.BORDER);
		depthSpinner.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		depthSpinner.setTextLimit(3);
		depthSpinner.setMinimum(1);
		depthSpinner.setMaximum(999);
		depthSpinner.setSelection(getModel().getUvmComponentDiagramDepth());

		// The typed text is parsed on every change, except while it is empty. The limits above
		// keep it to digits within range.
		depthSpinner.addModifyListener(e -> {
			final String depthText = depthSpinner.getText().trim();
			if (!depthText.isEmpty()) {
				getModel().setUvmComponentDiagramDepth(Integer.parseInt(depthText));
			}
		});

		Composite selectAllComposite = new Composite(rightColumn, SWT.NONE);
        selectAllComposite.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, false, 2, 1));
        selectAllComposite.setLayout(new GridLayout(2, false));

        Button selectAllButton = createPushButton(selectAllComposite, "Select all", SWT.PUSH | SWT.WRAP);
        selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        selectAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Enabled boxes become checked and disabled ones stay unchecked; the model then
                // receives exactly what the boxes show.
                uvmButton.setSelection(uvmButton.getEnabled());
                bitfieldButton.setSelection(bitfieldButton.getEnabled());

				getModel().setUvmTestDiagram(uvmButton.getSelection());
                getModel().setBitfieldDiagram(bitfieldButton.getSelection());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        Button deselectAllButton = createPushButton(selectAllComposite, "Deselect all", SWT.PUSH | SWT.WRAP);
        deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        deselectAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                uvmButton.setSelection(false);
                bitfieldButton.setSelection(false);

				getModel().setUvmTestDiagram(uvmButton.getSelection());
                getModel().setBitfieldDiagram(bitfieldButton.getSelection());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

	}

	/**
	 * Trims each line and drops lines that are blank after trimming; null yields an empty string.
	 * Trace with "\n" as separator: "  hide a \n\n show b" splits into ["  hide a ", "", " show
	 * b"]. The first becomes "hide a" plus a separator (index 0 is not the last), the blank is
	 * skipped, and "show b" at the last index gets none. The result is "hide a\nshow b".
	 */
	private String trimLines(String originalString) {
		if (originalString == null) {
			return "";
		}
		final StringBuilder out = new StringBuilder(originalString.length());
		final String sep = System.lineSeparator();
		// String.split treats the separator as a regular expression; "\n" and "\r\n" contain no
		// special characters, so they match literally. Trailing empty strings are removed by
		// split, so a final separator adds no empty element.
		String[] lines = originalString.split(sep);
		for (int i = 0; i < lines.length; ++i) {
			if (!lines[i].trim().isEmpty()) {
				out.append(lines[i].trim());
				if (i < lines.length - 1) {
					out.append(sep);
				}
			}
		}

		return out.toString();
	}

	/**
	 * Design group: a left column of four checkboxes and a right column with the diagram filter
	 * editor and the select/deselect buttons. Block diagrams need the VHDL or Vlog nature. Flow,
	 * sub-instance and schematic diagrams additionally need tops from the build configuration.
	 */
	private void createDesignDiagramsGroup(Composite parent) {

		final Group designGroup = new Group(parent, SWT.NONE);
		designGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 5;
		designGroup.setLayout(layout);
		designGroup.setText("Design Diagrams");

		final Composite leftColumn = new Composite(designGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		leftColumn.setLayout(layout);
		leftColumn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		final Button blockButton = createPushButton(leftColumn, "Block diagrams", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(blockButton, "blockButtonId");
		blockButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		blockButton.setEnabled(getModel().hasVhdlNature() || getModel().hasVlogNature());
		blockButton.setSelection(blockButton.getEnabled() && getModel().getDesignBlockDiagram());
		blockButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setDesignBlockDiagram(blockButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// flow, sub-instances and schematic diagrams depend on the tops
		boolean hasTops = SpecadorGenerator.INSTANCE.hasTops(getModel().getProject(), getModel());

		// hasTops is evaluated once when the tab is built. These three buttons keep that enabled
		// state for the page's lifetime, even if the build's top directives change while the
		// wizard is open.
		final Button flowButton = createPushButton(leftColumn, "Flow diagrams", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(flowButton, "flowButtonId");
		flowButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		flowButton.setEnabled(hasTops);
		flowButton.setSelection(flowButton.getEnabled() && getModel().getDesignFlowDiagram());
		flowButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setDesignFlowDiagram(flowButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		final Button subInstancesDiagrams = createPushButton(leftColumn, "Sub-Instances diagrams", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(subInstancesDiagrams, "subInstancesButtonId");
		subInstancesDiagrams.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		subInstancesDiagrams.setEnabled(hasTops);
		subInstancesDiagrams.setSelection(subInstancesDiagrams.getEnabled() && getModel().getDesignSubInstancesDiagram());
		subInstancesDiagrams.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setDesignSubInstancesDiagram(subInstancesDiagrams.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		final Button schematicButton = createPushButton(leftColumn, "Schematic diagrams", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(schematicButton, "schematicButtonId");
		schematicButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		schematicButton.setEnabled(hasTops);
		schematicButton.setSelection(schematicButton.getEnabled() && getModel().getDesignSchematicDiagram());
		schematicButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setDesignSchematicDiagram(schematicButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// When no tops exist but the project has an HDL nature, each tops-dependent checkbox gets
		// a warning decoration explaining why it is disabled. A project with neither nature gets
		// the disabled buttons without a decoration.
		List<Button> designButtons = Arrays.asList(schematicButton, subInstancesDiagrams, flowButton);

		if (!hasTops && (getModel().hasVlogNature() || getModel().hasVhdlNature())) {
			for (Button button : designButtons) {
				ControlDecoration buttonDecoration = new ControlDecoration(button, SWT.TOP | SWT.LEFT);
				buttonDecoration.setImage(warningField.getImage());
				buttonDecoration.setDescriptionText("Missing -top directive in build file!");
			}
		}

		final Composite rightColumn = new Composite(designGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		rightColumn.setLayout(layout);
		rightColumn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Composite filterComposite = new Composite(rightColumn, SWT.NONE);
		filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		layout = new GridLayout(2, false);
		layout.marginLeft = 5;
		filterComposite.setLayout(layout);

		final CLabel label = new CLabel(filterComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		label.setText("Filters:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_FILTERS));

		// Create the Diagram Filters text area
		final IDiagramFiltersValidator validator = new IDiagramFiltersValidator() {

			// Hover text for the filter editor, listing sample filter lines.
			@Override
			public String getTooltipText() {
				return "Examples:\n\nhide instances matching [regex]\nshow types matching [regex]\n"
						+ "color ports, signals matching [regex]\ncolor signals matching [regex] using blue\n"
						+ "color ports matching [regex] using random";
			}

			// Pattern a filter line is checked against. It starts with show or hide, followed by
			// an optional comma-separated list of element kinds, the word matching, and further
			// whitespace-separated tokens.
			@Override
			public String getLineRegex() {
				return "(show|hide)\\s+((port(s{0,1})|block(s{0,1})|instance(s{0,1})|type(s{0,1})|signal(s{0,1})|input port(s{0,1})|output port(s{0,1})|inout port(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+(\\S+\\s+\\S+)+";
			}

			// Kind names and content assist are shared with the design-diagram filters dialog, so
			// both editors propose the same words.
			@Override
			public List<String> getKindNames() {
				return DDesignFiltersDialog.KINDS;
			}

			@Override
			public IContentProposalProvider getContentProposalProvider() {
				return DDesignFiltersContentAssistProvider.getInstance();
			}

			// Status reports from the filter editor are discarded here, so the filter text never
			// affects validate or page completion.
			@Override
			public void updateStatus(IStatus status) {
			}
		};

		// DDiagramFiltersTextInput creates the filters text widget
		final DDiagramFiltersTextInput textInput = new DDiagramFiltersTextInput(validator, filterComposite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);

		// DDiagramFiltersTextInput builds the StyledText and exposes it as a field. Its layout
		// data, content and modify listener are set here.
		final StyledText filterDiagramsText = textInput.filterText;
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 25);
		gd.heightHint = 25;
		filterDiagramsText.setLayoutData(gd);
		// The model value is trimmed by trimLines before display, and each edit is trimmed again
		// before storing. Blank lines and surrounding spaces therefore never reach the model.
		final String rawFilters = getModel().getDesignDiagramFilters();
		if (rawFilters != null) {
			filterDiagramsText.setText(trimLines(rawFilters));
		}
		filterDiagramsText.addModifyListener(e -> {
			getModel().setDesignDiagramFilters(trimLines(filterDiagramsText.getText()));
		});

		// The information decoration sits on the "Filters:" label, not on the text area.
		final ControlDecoration decoration = new ControlDecoration(label, SWT.TOP | SWT.LEFT);
		decoration.setImage(infoField.getImage());
		decoration.setDescriptionText(SCHEMATIC_FILTERS_INFO);

		Composite selectAllComposite = new Composite(rightColumn, SWT.NONE);
		selectAllComposite.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, false, 2, 1));
		selectAllComposite.setLayout(new GridLayout(2, false));

		Button selectAllButton = createPushButton(selectAllComposite, "Select all", SWT.PUSH | SWT.WRAP);
		selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		selectAllButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Select all checks the four design boxes only where enabled, so the
				// tops-dependent ones stay unchecked without tops. The widget states are then
				// written to the model.
				blockButton.setSelection(blockButton.getEnabled());
				schematicButton.setSelection(schematicButton.getEnabled());
				subInstancesDiagrams.setSelection(subInstancesDiagrams.getEnabled());
				flowButton.setSelection(flowButton.getEnabled());

				getModel().setDesignBlockDiagram(blockButton.getSelection());
				getModel().setDesignSchematicDiagram(schematicButton.getSelection());
				getModel().setDesignSubInstancesDiagram(subInstancesDiagrams.getSelection());
				getModel().setDesignFlowDiagram(flowButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		Button deselectAllButton = createPushButton(selectAllComposite, "Deselect all", SWT.PUSH | SWT.WRAP);
		deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		deselectAllButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deselect all leaves the diagram filter text unchanged; only the four checkbox
				// flags are written as false.
				blockButton.setSelection(false);
				schematicButton.setSelection(false);
				subInstancesDiagrams.setSelection(false);
				flowButton.setSelection(false);

				getModel().setDesignBlockDiagram(blockButton.getSelection());
				getModel().setDesignSchematicDiagram(schematicButton.getSelection());
				getModel().setDesignSubInstancesDiagram(subInstancesDiagrams.getSelection());
				getModel().setDesignFlowDiagram(flowButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

	}

	/**
	 * Choices for the graph direction combo, in display order. The combo listener indexes this
	 * array with getSelectionIndex; the index stays aligned because items are added in the same
	 * order.
	 */
	private static final String[] DIAGRAM_DIRECTIONS = new String[] { Direction.UP.toString(), Direction.DOWN.toString(),
			Direction.LEFT.toString(), Direction.RIGHT.toString() };
	/**
	 * Stored values taken from the first column of the first two rows of the placement preference
	 * table. These are written to the model raw, while directions and port-side options are
	 * written in title case.
	 */
	private static final String[] PLACEMENT_STRATEGIES = new String[] {
			PrefConst.FSM_NODE_PLACEMENT_STRATEGY_VALUES[0][0], PrefConst.FSM_NODE_PLACEMENT_STRATEGY_VALUES[1][0] };
	/**
	 * Port-side options taken from the FSM layout enum. The combo shows and stores their
	 * title-cased names.
	 */
	private static final String[] ENFORCE_EDGE_PORT_SIDE =
			new String[] {
					FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE.toString(),
					FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES.toString(),
					FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL.toString() };
	/**
	 * First column of the first three rows of the initial-state preference table; stored raw like
	 * the placement strategies.
	 */
	private static final String[] INITIAL_STATE_POSITIONS =
			new String[] { PrefConst.FSM_ENFORCE_INITIAL_STATE_LAYER_VALUES[0][0], PrefConst.FSM_ENFORCE_INITIAL_STATE_LAYER_VALUES[1][0],
					PrefConst.FSM_ENFORCE_INITIAL_STATE_LAYER_VALUES[2][0] };

	/**
	 * FSM group on a four-column grid. The main checkbox and the three option checkboxes span all
	 * four columns, while the four label/combo pairs fill two rows of two pairs. Every widget is
	 * created before any is configured, so the main checkbox listener can reference them all.
	 * Options are enabled only while the main box is both enabled and checked.
	 */
	private void createFSMDiagramsGroup(Composite parent) {

		final Group fsmGroup = new Group(parent, SWT.NONE);
		fsmGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginLeft = 5;
		fsmGroup.setLayout(layout);
		fsmGroup.setText("FSM Diagrams");

		final Button fsmButton = createPushButton(fsmGroup, "Finite State Machine diagrams", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(fsmButton, "fsmButtonId");

		final Label graphDirectionLabel = new Label(fsmGroup, SWT.NONE);
		final Combo graphDirectionCombo = new Combo(fsmGroup, SWT.BORDER | SWT.READ_ONLY);
		setWidgetSWTBotId(graphDirectionCombo, "graphDirectionComboId");
		final Label placementStrategyLabel = new Label(fsmGroup, SWT.NONE);
		final Combo placementStrategyCombo = new Combo(fsmGroup, SWT.BORDER | SWT.READ_ONLY);
		setWidgetSWTBotId(placementStrategyCombo, "placementStrategyComboId");
		final Label initialStatePositionLabel = new Label(fsmGroup, SWT.NONE);
		final Combo initialStatePositionCombo = new Combo(fsmGroup, SWT.BORDER | SWT.READ_ONLY);
		setWidgetSWTBotId(initialStatePositionCombo, "initialStatePositionComboId");
		final Label enforceEdgePortSideLabel = new Label(fsmGroup, SWT.NONE);
		final Combo enforceEdgePortSideCombo = new Combo(fsmGroup, SWT.BORDER | SWT.READ_ONLY);
		setWidgetSWTBotId(enforceEdgePortSideCombo, "enforceEdgePortSideComboId");

		final Button showDefaultStateButton = createPushButton(fsmGroup, "Show DEFAULT state value", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(showDefaultStateButton, "showDefaultStateButtonId");
		final Button showLoopbackEdgesButton = createPushButton(fsmGroup, "Show explicit loopback edges", SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(showLoopbackEdgesButton, "showLoopbackEdgesId");
		final Button filterCommonExpressionsInConditions = createPushButton(fsmGroup,
				DFSMActionMessages.preferencesHideCommonExpressionInConditionText, SWT.CHECK | SWT.WRAP);
		setWidgetSWTBotId(filterCommonExpressionsInConditions, "filterCommonExpressionsButtonId");

		fsmButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		// The main box needs the VHDL or Vlog nature; without either, every FSM option below
		// starts disabled.
		fsmButton.setEnabled(getModel().hasVhdlNature() || getModel().hasVlogNature());
		fsmButton.setSelection(fsmButton.getEnabled() && getModel().getFSMDiagrams());
		fsmButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setFSMDiagram(fsmButton.getSelection());
				// Re-derives the enable state on each toggle and applies it to every option label,
				// combo and checkbox. The option values in the model are not changed when they are
				// disabled.
				boolean enableFSMSettings = (fsmButton.getEnabled() && fsmButton.getSelection());
				showDefaultStateButton.setEnabled(enableFSMSettings);
				showLoopbackEdgesButton.setEnabled(enableFSMSettings);
				filterCommonExpressionsInConditions.setEnabled(enableFSMSettings);
				graphDirectionLabel.setEnabled(enableFSMSettings);
				graphDirectionCombo.setEnabled(enableFSMSettings);
				placementStrategyLabel.setEnabled(enableFSMSettings);
				placementStrategyCombo.setEnabled(enableFSMSettings);
				enforceEdgePortSideLabel.setEnabled(enableFSMSettings);
				enforceEdgePortSideCombo.setEnabled(enableFSMSettings);
				initialStatePositionLabel.setEnabled(enableFSMSettings);
				initialStatePositionCombo.setEnabled(enableFSMSettings);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		// Initial enable state for the options, computed from the main box after its own enable
		// and selection are set.
		boolean enableFSMSettings = (fsmButton.getEnabled() && fsmButton.getSelection());
		graphDirectionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		graphDirectionLabel.setText("Graph direction:");
		graphDirectionLabel.setEnabled(enableFSMSettings);
		graphDirectionCombo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		graphDirectionCombo.setData(DIAGRAM_DIRECTIONS);
		graphDirectionCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selected constant is stored in title-cased form; the item text shown is that
				// same title-cased string.
				getModel().setFSMDiagramDirection(
						DVTStringUtil.toNiceTitleCase(DIAGRAM_DIRECTIONS[graphDirectionCombo.getSelectionIndex()]));
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		// Adds the items in array order and selects the one whose title-cased text equals the
		// title-cased model value. Both sides pass through toNiceTitleCase, so a raw or a
		// title-cased stored value matches. If nothing matches, no item is selected and the
		// read-only combo shows empty.
		for (int i = 0; i < DIAGRAM_DIRECTIONS.length; i++) {
			final String direction = DVTStringUtil.toNiceTitleCase(DIAGRAM_DIRECTIONS[i]);
			graphDirectionCombo.add(direction);
			if (direction.equals(DVTStringUtil.toNiceTitleCase(getModel().getFSMDiagramDirection()))) {
				graphDirectionCombo.select(i);
			}
		}
		graphDirectionCombo.setEnabled(enableFSMSettings);
		placementStrategyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		placementStrategyLabel.setText("Placement strategy:");
		placementStrategyLabel.setEnabled(enableFSMSettings);
		placementStrategyCombo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		placementStrategyCombo.setData(PLACEMENT_STRATEGIES);
		placementStrategyCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Placement strategy is stored as the raw preference value, not title-cased.
				getModel().setFSMPlacementStrategy(PLACEMENT_STRATEGIES[placementStrategyCombo.getSelectionIndex()]);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		for (int i = 0; i < PLACEMENT_STRATEGIES.length; i++) {
			// Same matching rule as the direction combo: comparison is between title-cased forms.
			final String strategy = DVTStringUtil.toNiceTitleCase(PLACEMENT_STRATEGIES[i]);
			placementStrategyCombo.add(strategy);
			if (strategy.equals(DVTStringUtil.toNiceTitleCase(getModel().getFSMPlacementStrategy()))) {
				placementStrategyCombo.select(i);
			}
		}
		placementStrategyCombo.setEnabled(enableFSMSettings);
		enforceEdgePortSideLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		enforceEdgePortSideLabel.setText("Opposite in/out edges for:");
		enforceEdgePortSideLabel.setEnabled(enableFSMSettings);
		enforceEdgePortSideCombo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		enforceEdgePortSideCombo.setData(ENFORCE_EDGE_PORT_SIDE);
		enforceEdgePortSideCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Port-side option is stored title-cased, like the direction.
				getModel().setFSMEnforceEdgePortSide(
						DVTStringUtil.toNiceTitleCase(ENFORCE_EDGE_PORT_SIDE[enforceEdgePortSideCombo.getSelectionIndex()]));
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		for (int i = 0; i < ENFORCE_EDGE_PORT_SIDE.length; i++) {
			final String states = DVTStringUtil.toNiceTitleCase(ENFORCE_EDGE_PORT_SIDE[i]);
			enforceEdgePortSideCombo.add(states);
			if (states.equals(DVTStringUtil.toNiceTitleCase(getModel().getFSMEnforceEdgePortSide()))) {
				enforceEdgePortSideCombo.select(i);
			}
		}
		enforceEdgePortSideCombo.setEnabled(enableFSMSettings);
		initialStatePositionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		initialStatePositionLabel.setText("Initial state position:");
		initialStatePositionLabel.setEnabled(enableFSMSettings);
		initialStatePositionCombo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		initialStatePositionCombo.setData(INITIAL_STATE_POSITIONS);
		initialStatePositionCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Initial state position is stored as the raw preference value.
				getModel().setFSMInitialStatePosition(INITIAL_STATE_POSITIONS[initialStatePositionCombo.getSelectionIndex()]);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		for (int i = 0; i < INITIAL_STATE_POSITIONS.length; i++) {
			final String statePosition = DVTStringUtil.toNiceTitleCase(INITIAL_STATE_POSITIONS[i]);
			initialStatePositionCombo.add(statePosition);
			if (statePosition.equals(DVTStringUtil.toNiceTitleCase(getModel().getFSMInitialStatePosition()))) {
				initialStatePositionCombo.select(i);
			}
		}
		initialStatePositionCombo.setEnabled(enableFSMSettings);
		showDefaultStateButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		showDefaultStateButton.setEnabled(enableFSMSettings);
		// Like the main group's boxes, these show the model value only while enabled. With FSM
		// diagrams off they appear unchecked, while the model keeps what was stored.
		showDefaultStateButton.setSelection(showDefaultStateButton.getEnabled() && getModel().getFSMShowDefaultState());
		showDefaultStateButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setFSMShowDefaultState(showDefaultStateButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		showLoopbackEdgesButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		showLoopbackEdgesButton.setEnabled(enableFSMSettings);
		showLoopbackEdgesButton.setSelection(showLoopbackEdgesButton.getEnabled() && getModel().getFSMShowLoopbackEdges());
		showLoopbackEdgesButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setFSMShowLoopbackEdges(showLoopbackEdgesButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		filterCommonExpressionsInConditions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		filterCommonExpressionsInConditions.setEnabled(enableFSMSettings);
		filterCommonExpressionsInConditions.setSelection(filterCommonExpressionsInConditions.getEnabled()
				&& getModel().getFSMFilterCommonExpressionsInConditions());
		filterCommonExpressionsInConditions.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setFSMFilterCommonExpressionsInConditions(filterCommonExpressionsInConditions.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}

	/**
	 * API Selection tab: a checkbox tree whose content, labels and check states come from
	 * providers of the package page, built over the model. ContainerCheckedTreeViewer keeps parent
	 * and child checks consistent and grays a partly checked parent. After each post-selection
	 * event, the listener walks every created TreeItem and rewrites the model's export flags and
	 * name selections from the check states.
	 */
	private void createAPISettings(CTabFolder tabFolder) {
		final CTabItem cTabItem = new CTabItem(tabFolder, SWT.NONE);
		cTabItem.setImage(DVTImages.imageCache.getImage(DVTImages.TYPES));
		cTabItem.setText("API Selection");

		final Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		Tree tree = new Tree(composite, SWT.BORDER | SWT.CHECK | SWT.MULTI | SWT.SINGLE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		tree.setLayoutData(data);
		tree.setHeaderVisible(false);
		tree.setLinesVisible(true);

		ContainerCheckedTreeViewer treeViewer = new ContainerCheckedTreeViewer(tree);
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewer.setContentProvider(new SpecadorWizardPackagePage.ContentProviderSphinx(getModel()));
		treeViewer.setLabelProvider(new SpecadorWizardPackagePage.LabelProvider());
		treeViewer.setCheckStateProvider(new SpecadorWizardPackagePage.CheckStateProvider(getModel()));

		// The input is only a marker object; the content provider supplies the real root elements.
		treeViewer.setInput("root");
		// JFace creates tree items lazily on expansion. Expanding everything first creates items
		// for every node, so getAllItems in the listener also reaches nodes the user never opens.
		// Collapsing and then expanding three levels resets the visible depth.
		treeViewer.expandAll();
		treeViewer.collapseAll();
		treeViewer.expandToLevel(3);

		treeViewer.addPostSelectionChangedListener(event -> {

			// The name collections are rebuilt from scratch on every event, so an unchecked entry
			// simply drops out. The LinkedHashSets keep tree order and collapse a library name met
			// more than once into one entry.
			final List<String> selectedVlogPackagesNames = new ArrayList<String>();
			final Set<String> selectedVlogLibrariesNames = new LinkedHashSet<String>();
			final Set<String> selectedVhdlLibrariesNames = new LinkedHashSet<String>();
			final List<String> selectedEdtPackagesNames = new ArrayList<String>();

			// Reset before the scan so the flag reflects only the roots checked now.
			isAnyNatureChecked = false;
			List<TreeItem> items = getAllItems(tree);
			for (TreeItem item : items) {
				if (item.getData() instanceof CustomElementWrapper) {

					final CustomElementWrapper wrapper = (CustomElementWrapper) item.getData();
					boolean checked = item.getChecked();

					if (wrapper.kind == CustomElementWrapperKind.VLOG_ROOT && checked) {
						isAnyNatureChecked = true;
					}

					// One item of this kind can appear per library, and each one calls the same
					// global setter, so the global flag ends with the check state of the last such
					// item in tree order. Per-library registration is kept separately. Example:
					// modules checked under library A but not under a later library B ends with
					// setExportVlogModules(false), A added and B removed.
					if (wrapper.kind == CustomElementWrapperKind.VLOG_MODULES) {
						getModel().setExportVlogModules(checked);
						if (wrapper.enclosingLibrary != null) {
							if (checked) {
								getModel().addVlogLibraryWithModules(wrapper.enclosingLibrary);
							} else {
								getModel().removeVlogLibraryWithModules(wrapper.enclosingLibrary);
							}
						}
					}
					// Same pattern as modules: a global flag from the last item, plus per-library
					// add or remove when the item knows its library.
					if (wrapper.kind == CustomElementWrapperKind.VLOG_INTERFACES) {
						getModel().setExportVlogInterfaces(checked);
						if (wrapper.enclosingLibrary != null) {
							if (checked) {
								getModel().addVlogLibraryWithInterfaces(wrapper.enclosingLibrary);
							} else {
								getModel().removeVlogLibraryWithInterfaces(wrapper.enclosingLibrary);
							}
						}
					}
					if (wrapper.kind == CustomElementWrapperKind.VLOG_PROGRAMS) {
						getModel().setExportVlogPrograms(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.VLOG_MACROS) {
						getModel().setExportVlogMacros(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.VLOG_CONTROL_DEFINES) {
						getModel().setExportVlogControlDefines(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.VLOG_IFNDEF_GUARDS) {
						getModel().setExportVlogIfndefGuards(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.VLOG_GLOBAL_SCOPE) {
						getModel().setExportVlogGlobalScope(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.VLOG_ALL_ASSERTIONS) {
						getModel().setExportVlogAssertions(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.VLOG_ALL_COVERGROUPS) {
						getModel().setExportVlogCovergroups(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.VLOG_PACKAGES) {
						getModel().setExportVlogPackages(checked);
					}
					// A checked package adds its label to the name list and, when its library is
					// known, registers it with that library. An unchecked package is removed from
					// its library.
					if (wrapper.kind == CustomElementWrapperKind.VLOG_PACKAGE) {
						if (checked) {
							selectedVlogPackagesNames.add(wrapper.label);
							if (wrapper.enclosingLibrary != null) {
								getModel().addVlogPackageFromLibrary(wrapper.enclosingLibrary, wrapper.label);
							}
						} else {
							getModel().removeVlogPackageFromLibrary(wrapper.enclosingLibrary, wrapper.label);
						}
					}
					if (wrapper.kind == CustomElementWrapperKind.VLOG_LIBRARIES) {
						getModel().setExportVlogLibraries(checked);
					}
					// Library items only contribute their label when checked; they do not set any
					// global flag.
					if (wrapper.kind == CustomElementWrapperKind.VLOG_LIBRARY) {
						if (checked) {
							selectedVlogLibrariesNames.add(wrapper.label);
						}
					}

					if (wrapper.kind == CustomElementWrapperKind.VHDL_ROOT && checked) {
						isAnyNatureChecked = true;
					}
					if (wrapper.kind == CustomElementWrapperKind.VHDL_LIBRARIES) {
						getModel().setExportVhdlLibraries(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.VHDL_LIBRARY) {
						if (checked) {
							selectedVhdlLibrariesNames.add(wrapper.label);
						}
					}
					// Entities and packages are recorded per library and only when the item knows
					// its enclosing library; items without one are ignored.
					if (wrapper.kind == CustomElementWrapperKind.VHDL_ENTITIES) {
						final String libName = wrapper.enclosingLibrary;
						if (libName != null) {
							if (checked) {
								getModel().addVhdlLibrariesWithEntities(libName);
							} else {
								getModel().removeVhdlLibrariesWithEntities(libName);
							}
						}
					}
					if (wrapper.kind == CustomElementWrapperKind.VHDL_PACKAGE) {
						final String libName = wrapper.enclosingLibrary;
						if (libName != null) {
							if (checked) {
								getModel().addVhdlPackageFromLibrary(libName, wrapper.label);
							} else {
								getModel().removeVhdlPackageFromLibrary(libName, wrapper.label);
							}
						}
					}

					if (wrapper.kind == CustomElementWrapperKind.EDT_ROOT && checked) {
						isAnyNatureChecked = true;
					}
					if (wrapper.kind == CustomElementWrapperKind.EDT_CHECKS) {
						getModel().setExportEdtChecks(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.EDT_COVERGROUPS) {
						getModel().setExportEdtCovergroups(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.EDT_MACROS) {
						getModel().setExportEdtMacros(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.EDT_TESTS) {
						getModel().setExportEdtTests(checked);
					}
					if (wrapper.kind == CustomElementWrapperKind.EDT_PACKAGES) {
						getModel().setExportEdtPackages(checked);
					}
					// Package names are collected here and handed to the model after the scan,
					// together with the other lists.
					if (wrapper.kind == CustomElementWrapperKind.EDT_PACKAGE) {
						if (checked) {
							selectedEdtPackagesNames.add(wrapper.label);
						}
					}
				}
			}

			// The four collections replace the model's previous selections in one step, after the
			// whole tree is scanned. validate then re-evaluates the page with the new
			// isAnyNatureChecked.
			getModel().setVlogSelectedPackageNames(selectedVlogPackagesNames);
			getModel().setVlogSelectedLibraryNames(selectedVlogLibrariesNames);
			getModel().setVhdlSelectedLibraryNames(selectedVhdlLibrariesNames);
			getModel().setEdtSelectedPackageNames(selectedEdtPackagesNames);

			validate();
		});

		// Initial value of isAnyNatureChecked, taken from the viewer's check state of each root
		// wrapper as supplied by the check-state provider, before any user interaction.
		for (CustomElementWrapper root : SpecadorWizardPackagePage.getRootWrappers(getModel())) {
			boolean checked = treeViewer.getChecked(root);
			if (checked) {
				isAnyNatureChecked = true;
			}
		}
		cTabItem.setControl(composite);

		// Runs validate with isAnyNatureChecked set; the Diagrams tab is not built yet at this
		// point.
		validate();
	}

	/**
	 * Returns every TreeItem below a Tree or TreeItem in depth-first, pre-order order; null or any
	 * other object gives an empty list. Example: roots A (children A1, A2) and B give A, A1, A2,
	 * B. Recursion depth equals tree depth.
	 */
	private List<TreeItem> getAllItems(Object item) {
		final List<TreeItem> result = new ArrayList<>();
		if (item == null) {
			return result;
		}

		TreeItem[] children = new TreeItem[0];
		if (item instanceof Tree) {
			children = ((Tree) item).getItems();
		} else if (item instanceof TreeItem) {
			children = ((TreeItem) item).getItems();
		}

		for (TreeItem child : children) {
			result.add(child);

			result.addAll(getAllItems(child));
		}
		return result;
	}

	/**
	 * Common tab on a three-column grid. Each row is a label followed by a field spanning two
	 * columns, except the output path row, where the field takes one column and the Browse button
	 * the third.
	 */
	private void createCommonSettings(CTabFolder tabFolder) {
		final CTabItem cTabItem = new CTabItem(tabFolder, SWT.NONE);
		cTabItem.setImage(DVTImages.imageCache.getImage(DVTImages.IMG_TAB_GRAPHVIZ_PREFERENCES));
		cTabItem.setText("Common");

		final Composite group = new Composite(tabFolder, SWT.NONE);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		group.setLayout(layout);
		group.setLayoutData(gridData);

		CLabel label = new CLabel(group, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Title:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_TITLE));

		final Text titleField = new Text(group, SWT.BORDER);
		setWidgetSWTBotId(titleField, "titleFieldId");
		titleField.setData(customCSSFilePath, titleField);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		titleField.setLayoutData(gridData);
		// Title edits are trimmed before storing. The listener is attached after setText, so
		// loading the initial value does not write back to the model.
		titleField.setText(getModel().getTitleText());

		titleField.addModifyListener(e -> {
			getModel().setTitleText(titleField.getText().trim());
		});

		/** AUTHOR ROW **/
		label = new CLabel(group, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Author:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_AUTHOR));

		final Text authorField = new Text(group, SWT.BORDER);
		setWidgetSWTBotId(authorField, "authorFieldId");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		authorField.setLayoutData(gridData);
		// When the model has no author, the system user name is shown. It is not stored until the
		// field is edited, because the model listener is attached after setText.
		authorField.setText(getModel().getAuthor().isEmpty() ? System.getProperty("user.name") : getModel().getAuthor());

		authorField.addModifyListener(e -> {
			getModel().setAuthor(authorField.getText().trim());
		});

		/** COPYRIGHT ROW **/
		label = new CLabel(group, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Copyright:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_COPYRIGHT));

		final Text copyrightField = new Text(group, SWT.BORDER);
		setWidgetSWTBotId(copyrightField, "copyrightFieldId");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		copyrightField.setLayoutData(gridData);
		copyrightField.setText(getModel().getCopyright());

		copyrightField.addModifyListener(e -> {
			getModel().setCopyright(copyrightField.getText().trim());
		});

		/** OUTPUT PATH ROW **/
		label = new CLabel(group, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Output path:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_OUTPUT_PATH));

		final Text outputField = new Text(group, SWT.BORDER);
		setWidgetSWTBotId(outputField, "outputFieldId");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		outputField.setLayoutData(gridData);
		// Read before setText, so this is empty here. The setText below fires the listener just
		// attached and sets outputPath to the shown location.
		outputPath = outputField.getText().trim();
		// The validating listener is added before setText and the model listener after it. The
		// substituted project location is therefore shown and validated, but it reaches the model
		// only once the user edits the field or picks a folder.
		outputField.addModifyListener(e -> {
			outputPath = outputField.getText().trim();
			validate();
		});

		// An empty raw location, or the default folder-name value, is replaced in the field by the
		// project's file-system location.
		final String rawLocation = getModel().getRawLocation();
		outputField.setText(
				(rawLocation.isEmpty() || rawLocation.equals("specador_docs"))
						? getModel().getProject().getLocation().toOSString()
						: rawLocation);

		outputField.addModifyListener(e -> {
			getModel().setRawLocation(outputField.getText().trim());
		});

		final Button browseButton = createPushButton(group, "Browse...", SWT.PUSH);
		browseButton.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_BROWSE));
		gridData = new GridData(GridData.END, GridData.CENTER, false, false, 1, 1);
		browseButton.setLayoutData(gridData);
		browseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog starts at the last remembered directory unless that is the user's
				// home, in which case it starts at the project location. A cancelled dialog
				// returns null and nothing changes. The chosen absolute path goes into the field,
				// whose two listeners validate and store it, and becomes the remembered directory
				// for all browse buttons.
				final DirectoryDialog dialog = new DirectoryDialog(getShell());
				String filterPath = DVTFileUtils.getInstance().getLastDirectory();
				if (filterPath.equals(System.getProperty("user.home"))) {
					filterPath = getModel().getProject().getLocation().toOSString();
				}

				dialog.setFilterPath(filterPath);
				String path = dialog.open();

				if (path == null || path.length() == 0) {
					return;
				}

				outputField.setText(path);
				DVTFileUtils.getInstance().setLastDirectory(path);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});


		/** OUTPUT FOLDER NAME ROW **/

		label = new CLabel(group, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Output folder name:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.CREATE_NEW_FOLDER_IMG));

		final Text outputFolderNameField = new Text(group, SWT.BORDER);
		setWidgetSWTBotId(outputFolderNameField, "outputFolderNameFieldId");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		outputFolderNameField.setLayoutData(gridData);
		// Here setText comes before the listeners, so outputFolderName is copied by hand on the
		// next line, and loading the initial value triggers neither validate nor a model write.
		outputFolderNameField.setText(getModel().getOutputFolderName());
		outputFolderName = outputFolderNameField.getText().trim();
		outputFolderNameField.addModifyListener(e -> {
			outputFolderName = outputFolderNameField.getText().trim();
			validate();
		});

		// The model receives the trimmed name on every edit, whether or not validation accepts it.
		outputFolderNameField.addModifyListener(e -> {
			getModel().setOutputFolderName(outputFolderNameField.getText().trim());
		});

		/** OUTPUT FORMAT ROW **/
		label = new CLabel(group, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Output format:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_OUTPUT));

		final Combo outputFormatCombo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		setWidgetSWTBotId(outputFormatCombo, "outputFormatComboId");
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1);
		outputFormatCombo.setLayoutData(gridData);
		// Maps the item text back to the enum with valueOf on the uppercased text, so each item
		// text must equal a constant name once uppercased, or valueOf throws
		// IllegalArgumentException. validate runs before the model is updated; it reads the
		// outputFormat field, not the model.
		outputFormatCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				outputFormat = OutputFormat.valueOf(outputFormatCombo.getText().toUpperCase());
				validate();
				getModel().setOutputFormat(outputFormat);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// RST is left out of the combo. The loop selects by the enum index i, and i == 0 makes the
		// first constant a fallback that a later match overrides. outputFormat ends as the last
		// format selected in the loop, and validate runs after each selection.
		outputFormatCombo.setData(OutputFormat.values());
		for (int i = 0; i < OutputFormat.values().length; i++) {
			OutputFormat format = OutputFormat.values()[i];
			if (format == OutputFormat.RST) {
				continue;
			}
			outputFormatCombo.add(format.toString().toUpperCase());
			if (format.equals(getModel().getOutputFormat()) || i == 0) {
				outputFormatCombo.select(i);
				outputFormat = format;
				validate();
			}
		}


		/** INCLUDE SOURCE CODE ROW **/
		label = new CLabel(group, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Include source code:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_SOURCE_CODE));

		Button exportSourceButton = createPushButton(group, "", SWT.CHECK);
		setWidgetSWTBotId(exportSourceButton, "exportSourceButtonId");
		gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		exportSourceButton.setLayoutData(gridData);
		// Checked means the source code of the documented API is included; the model is updated on
		// every toggle.
		exportSourceButton.setSelection(getModel().getExportSourceCode());
		exportSourceButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				getModel().setExportSourceCode(exportSourceButton.getSelection());
			}
		});

		ControlDecoration decoration = new ControlDecoration(label, SWT.TOP | SWT.LEFT);
		decoration.setImage(infoField.getImage());
		decoration.setDescriptionText("Include source code for documented API.");

		/** CLEAN LOCATION ROW **/
		CLabel clearLabel = new CLabel(group, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		clearLabel.setLayoutData(gridData);
		clearLabel.setText("Clear output folder:");
		// The label icon mirrors the clean flag and is swapped again in the checkbox listener.
		if (getModel().isCleanLocation()) {
			clearLabel.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_CLEAN_OUTPUT));
		} else {
			clearLabel.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_DO_NOT_CLEAN_OUTPUT));
		}

		Button cleanButton = createPushButton(group, "", SWT.CHECK);
		setWidgetSWTBotId(cleanButton, "cleanButtonId");
		gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		cleanButton.setLayoutData(gridData);
		cleanButton.setSelection(getModel().isCleanLocation());
		cleanButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// The icon is chosen from the model value just stored rather than from the button.
				getModel().setCleanLocation(cleanButton.getSelection());
				if (getModel().isCleanLocation()) {
					clearLabel.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_CLEAN_OUTPUT));
				} else {
					clearLabel.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_DO_NOT_CLEAN_OUTPUT));
				}
			}
		});


		decoration = new ControlDecoration(clearLabel, SWT.TOP | SWT.LEFT);
		decoration.setImage(infoField.getImage());
		// The hover text for the clean-folder row explains the speed-up of leaving the folder
		// uncleaned.
		decoration
				.setDescriptionText("If disabled, Specador will speed-up the generation by analyzing only changed files.");

		label = new CLabel(group, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Open documentation in browser:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_WEB_BROWSER));

		Button openInBrowser = createPushButton(group, "", SWT.CHECK);
		setWidgetSWTBotId(openInBrowser, "openInBrowserButtonId");
		gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		openInBrowser.setLayoutData(gridData);
		// Opening the generated documentation in a browser is only a flag here; this page does
		// nothing else with it.
		openInBrowser.setSelection(getModel().isOpenInBrowser());
		openInBrowser.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				getModel().setOpenInBrowser(openInBrowser.getSelection());
			}
		});

		cTabItem.setControl(group);
	}

	/**
	 * Advanced tab inside a vertical scroller, with three groups. User Documentation holds the
	 * custom table-of-contents file, attached folders, and custom CSS and JavaScript. Comments
	 * holds the formatter, comment filters with their strategy, and start/end tags. Filters holds
	 * private-API and language-specific filters, name patterns, and include and exclude path
	 * tables.
	 */
	private void createAdvancedSettings(CTabFolder tabFolder) {
		final CTabItem cTabItem = new CTabItem(tabFolder, SWT.NONE);
		cTabItem.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_ADVANCED));
		cTabItem.setText("Advanced");
		final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.V_SCROLL);

		final Composite group = new Composite(scroller, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		GridLayout groupGridLayout = new GridLayout();
		group.setLayout(groupGridLayout);
		group.setLayoutData(gridData);

		// USER DOCUMENTATION GROUP
		final Group userDocsGroup = new Group(group, SWT.NONE);
		userDocsGroup.setText("User Documentation");
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginLeft = 5;
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		userDocsGroup.setLayout(layout);
		userDocsGroup.setLayoutData(gridData);

		/** CUSTOM INDEX ROW **/
		CLabel label = new CLabel(userDocsGroup, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Table of Contents Description:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_TABLE_OF_CONTENT));

		final Text customTocField = new Text(userDocsGroup, SWT.BORDER);
		setWidgetSWTBotId(customTocField, "customTocFieldId");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		customTocField.setLayoutData(gridData);

		// The validating listener is attached before setText and the model listener after it.
		// Loading a stored path fills customIndexPath and validates it without writing the model
		// back.
		customTocField.addModifyListener(e -> {
			customIndexPath = customTocField.getText().trim();
			validate();
		});

		// The model keeps the index file as a pair; only its key, the path text as entered, is
		// shown.
		if (getModel().getCustomIndexFilePath() != null) {
			customTocField.setText(getModel().getCustomIndexFilePath().getKey());
		}

		// The model receives the untrimmed text, while validation uses the trimmed copy in
		// customIndexPath.
		customTocField.addModifyListener(e -> {
			getModel().setCustomIndexFile(customTocField.getText());
		});

		ControlDecoration decoration = new ControlDecoration(label, SWT.TOP | SWT.LEFT);
		decoration.setImage(infoField.getImage());
		decoration
				.setDescriptionText("Provide a Sphinx index.[rst|md] file to generate a custom Table of Contents menu.");

		final Button browseButton = createPushButton(userDocsGroup, "Browse...", SWT.PUSH);
		browseButton.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_BROWSE));
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1);
		browseButton.setLayoutData(gridData);
		browseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chosen file is made relative to the project location and normalized. With
				// the project at /work/proj, /work/proj/doc/./index.rst becomes doc/index.rst and
				// /work/other/index.rst becomes ../other/index.rst. Paths.relativize throws
				// IllegalArgumentException when the two paths have different roots, such as
				// different Windows drives.
				final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				String filterPath = DVTFileUtils.getInstance().getLastDirectory();
				if (filterPath.equals(System.getProperty("user.home"))) {
					filterPath = getModel().getProject().getLocation().toOSString();
				}

				dialog.setFilterPath(filterPath);
				String path = dialog.open();

				if (path == null || path.length() == 0) {
					return;
				}

				final Path relativePath = Paths.get(getModel().getProject().getLocation().toOSString())
						.relativize(Paths.get(path)).normalize();

				customTocField.setText(relativePath.toString());
				DVTFileUtils.getInstance().setLastDirectory(path);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		/** USER DOCUMENTATION LIST **/
		label = new CLabel(userDocsGroup, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1);
		label.setLayoutData(gridData);
		label.setText("User Documentation:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_ADD_OTHERS));

		// User documentation list: a one-column table in a scroller, filled from the model's
		// attached relative paths. Rows are edited in place on double-click and added or removed
		// with the buttons beside it.
		final ScrolledComposite userDocsScrolledComposite = new ScrolledComposite(userDocsGroup, SWT.H_SCROLL
				| SWT.V_SCROLL);

		userDocsScrolledComposite.setLayout(new FillLayout());
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 75;
		userDocsScrolledComposite.setLayoutData(layoutData);

		final Table userDocsTable = new Table(userDocsScrolledComposite, SWT.BORDER | SWT.SINGLE);
		setWidgetSWTBotId(userDocsTable, "userDocsTableId");
		userDocsTable.setHeaderVisible(false);
		userDocsTable.setLinesVisible(true);
		userDocsTable.setLayout(new GridLayout(1, false));
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 75;
		userDocsTable.setLayoutData(layoutData);

		userDocsScrolledComposite.setContent(userDocsTable);
		userDocsScrolledComposite.setExpandHorizontal(true);
		userDocsScrolledComposite.setExpandVertical(true);
		userDocsScrolledComposite.setMinSize(userDocsTable.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		final TableColumn userDocsColumn = new TableColumn(userDocsTable, SWT.NULL);
		userDocsColumn.setWidth(50);

		// The table mirrors the model list at build time; afterwards each edit, add and remove
		// updates both sides itself.
		for (final String path : getModel().getAttachedRelativePaths()) {
			final TableItem item = new TableItem(userDocsTable, SWT.NONE);
			item.setText(path);
		}

		final TableEditor userDocsEditor = new TableEditor(userDocsTable);
		userDocsEditor.horizontalAlignment = SWT.LEFT;
		userDocsEditor.grabHorizontal = true;

		// Double-click editing replaces the old path in the model with the new text, using the
		// attach-path remove and add methods.
		userDocsTable.addListener(SWT.MouseDoubleClick,
				getTableEditListener(userDocsTable, userDocsEditor, "userDocsTableFieldId", p -> getModel().removeAttachedPaths(p),
						p -> getModel().addAttachPath(p)));

		decoration = new ControlDecoration(label, SWT.TOP | SWT.LEFT);
		decoration.setImage(infoField.getImage());
		decoration.setDescriptionText("Embed the user documentation, referenced by the custom Table of Contents, in the generated output.");

		/** USER DOCUMENTATION CONFIGURATION BUTTONS **/

		final Composite buttonsComposite = new Composite(userDocsGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		buttonsComposite.setLayout(layout);
		buttonsComposite.setLayoutData(GridDataFactory.fillDefaults().create());
		final Button addButton = new Button(buttonsComposite, SWT.PUSH);
		addButton.setText("Add...");
		addButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));
		addButton.setImage(DVTImages.imageCache.getImage(DVTImages.DESC_ADD_CORRECTION));
		addButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Adds a folder as a path relative to the project. It is appended both as a table
				// row and to the model; no duplicate check is made here, so picking the same
				// folder twice adds two rows.
				final DirectoryDialog dialog = new DirectoryDialog(getShell());
				String filterPath = DVTFileUtils.getInstance().getLastDirectory();
				if (filterPath.equals(System.getProperty("user.home"))) {
					filterPath = getModel().getProject().getLocation().toOSString();
				}

				dialog.setFilterPath(filterPath);
				String path = dialog.open();

				if (path == null || path.length() == 0) {
					return;
				}

				// Not normalized, unlike the file browse buttons; relativize alone already yields
				// forms like docs or ../shared.
				final Path relativePath = Paths.get(getModel().getProject().getLocation().toOSString()).relativize(
						Paths.get(path));

				TableItem item = new TableItem(userDocsTable, SWT.NONE);
				item.setText(relativePath.toString());

				getModel().addAttachPath(relativePath.toString());

				DVTFileUtils.getInstance().setLastDirectory(path);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		final Button removeButton = new Button(buttonsComposite, SWT.PUSH);
		removeButton.setText("Remove...");
		removeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));
		removeButton.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_REMOVE_ATTACH));
		removeButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Collects the texts of the selected rows, removes them from the model, then
				// removes the rows by index. The table is single-selection, so at most one row
				// goes; with nothing selected, both steps act on empty arrays.
				getModel().removeAttachedPaths(
						Arrays.stream(userDocsTable.getSelection())
								.map(tableItem -> tableItem.getText())
								.toArray(String[]::new));

				userDocsTable.remove(userDocsTable.getSelectionIndices());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		/** CUSTOM CSS ROW **/
		label = new CLabel(userDocsGroup, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Custom CSS:");

		final Text customCSS = new Text(userDocsGroup, SWT.BORDER);
		setWidgetSWTBotId(customCSS, "customCssFieldId");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		customCSS.setLayoutData(gridData);

		// Same listener order as the table-of-contents field: validation before setText, model
		// write after it.
		customCSS.addModifyListener(e -> {
			customCSSFilePath = customCSS.getText().trim();
			validate();
		});

		if (getModel().getCustomCssFile() != null) {
			customCSS.setText(getModel().getCustomCssFile());
		}

		customCSS.addModifyListener(e -> {
			getModel().setCustomCssFile(customCSS.getText());
		});

		final Button browseButtonCustomCSS = createPushButton(userDocsGroup, "Browse...", SWT.PUSH);
		browseButtonCustomCSS.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_BROWSE));
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1);
		browseButtonCustomCSS.setLayoutData(gridData);
		browseButtonCustomCSS.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same start-directory rule and project-relative, normalized result as the
				// table-of-contents browse button.
				final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				String filterPath = DVTFileUtils.getInstance().getLastDirectory();
				if (filterPath.equals(System.getProperty("user.home"))) {
					filterPath = getModel().getProject().getLocation().toOSString();
				}

				dialog.setFilterPath(filterPath);
				String path = dialog.open();

				if (path == null || path.length() == 0) {
					return;
				}

				final Path relativePath = Paths.get(getModel().getProject().getLocation().toOSString())
						.relativize(Paths.get(path)).normalize();

				customCSS.setText(relativePath.toString());
				DVTFileUtils.getInstance().setLastDirectory(path);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		/** CUSTOM JS ROW **/
		label = new CLabel(userDocsGroup, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Custom JavaScript:");

		final Text customJS = new Text(userDocsGroup, SWT.BORDER);
		setWidgetSWTBotId(customJS, "customJsFieldId");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		customJS.setLayoutData(gridData);

		// The JavaScript row repeats the CSS row: trimmed copy for validation, untrimmed text for
		// the model.
		customJS.addModifyListener(e -> {
			customJSFilePath = customJS.getText().trim();
			validate();
		});


		if (getModel().getCustomJsFile() != null) {
			customJS.setText(getModel().getCustomJsFile());
		}

		customJS.addModifyListener(e -> {
			getModel().setCustomJsFile(customJS.getText());
		});


		final Button browseButtonCustomJS = createPushButton(userDocsGroup, "Browse...", SWT.PUSH);
		browseButtonCustomJS.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_BROWSE));
		gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1);
		browseButtonCustomJS.setLayoutData(gridData);
		browseButtonCustomJS.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				String filterPath = DVTFileUtils.getInstance().getLastDirectory();
				if (filterPath.equals(System.getProperty("user.home"))) {
					filterPath = getModel().getProject().getLocation().toOSString();
				}

				dialog.setFilterPath(filterPath);
				String path = dialog.open();

				if (path == null || path.length() == 0) {
					return;
				}

				final Path relativePath = Paths.get(getModel().getProject().getLocation().toOSString())
						.relativize(Paths.get(path)).normalize();

				customJS.setText(relativePath.toString());
				DVTFileUtils.getInstance().setLastDirectory(path);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		/** COMMENTS **/
		final Group commentsGroup = new Group(group, SWT.NONE);
		commentsGroup.setText("Comments");
		layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginLeft = 5;
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		commentsGroup.setLayout(layout);
		commentsGroup.setLayoutData(gridData);

		/** FORMATTING TYPE **/
		CLabel formatterLabel = new CLabel(commentsGroup, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		formatterLabel.setLayoutData(gridData);
		formatterLabel.setText("Formatter:");
		formatterLabel.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_FORMATTER));

		final Combo formatterCombo = new Combo(commentsGroup, SWT.BORDER | SWT.READ_ONLY);
		setWidgetSWTBotId(formatterCombo, "formatterComboId");
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1);
		formatterCombo.setLayoutData(gridData);
		// Formatter choices are all comment format constants in declaration order, so the
		// selection index maps straight back through values().
		formatterCombo.setData(DVTComment.CommentFormat.values());
		formatterCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setDocFormattingType(DVTComment.CommentFormat.values()[formatterCombo.getSelectionIndex()]);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// The first constant is selected as a fallback, and a later entry equal to the model's
		// formatting type overrides it.
		for (int i = 0; i < DVTComment.CommentFormat.values().length; i++) {
			DVTComment.CommentFormat format = DVTComment.CommentFormat.values()[i];
			formatterCombo.add(format.toNiceTitleCase());
			if (format.equals(getModel().getDocFormattingType()) || i == 0) {
				formatterCombo.select(i);
			}
		}

		/** FILTERING STRATEGY **/

		CLabel commentFilterLabel = new CLabel(commentsGroup, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		commentFilterLabel.setLayoutData(gridData);
		commentFilterLabel.setText("Filters:");
		commentFilterLabel.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_FILTERS));

		final Text commentFilters = new Text(commentsGroup, SWT.BORDER);
		setWidgetSWTBotId(commentFilters, "commentFiltersFieldId");
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		commentFilters.setLayoutData(gridData);
		// The filters are shown as the model's own string form and written back as a parsed set on
		// each edit.
		commentFilters.setText(getModel().getCommentFiltersString());
		commentFilters.setMessage("Enter a comma separated list of comment filters...");

		final ControlDecoration decoration1 = new ControlDecoration(commentFilters, SWT.TOP | SWT.LEFT);
		decoration1.setImage(infoField.getImage());
		decoration1
				.setDescriptionText("Inline or above comments containing one of the keywords from the list below (comma separated list) will not be included.");

		final Combo commentFiltersStrategy = new Combo(commentsGroup, SWT.BORDER | SWT.READ_ONLY);
		setWidgetSWTBotId(commentFiltersStrategy, "commentFiltersStrategyComboId");
		commentFiltersStrategy.setData(FiltersStrategy.values());


		for (int i = 0; i < FiltersStrategy.values().length; i++) {
			FiltersStrategy strategy = FiltersStrategy.values()[i];
			commentFiltersStrategy.add(strategy.name);
			if (strategy.tag.equals(getModel().getFilterStrategy()) || i == 0) {
				commentFiltersStrategy.select(i);
			}
		}

		// The strategy only matters with at least one filter, so the combo is enabled only for
		// non-empty text. The test is on untrimmed text, so a lone space still enables it.
		commentFiltersStrategy.setEnabled(commentFilters.getText().isEmpty() ? false : true);


		commentFilters.addModifyListener(e -> {
			getModel().setCommentFilter(
					new HashSet<String>(Arrays.asList(DVTStringUtil.split(COMMENT_FILTERS_SEPARATOR,
							commentFilters.getText()))));
			commentFiltersStrategy.setEnabled(commentFilters.getText().isEmpty() ? false : true);
		});

		commentFiltersStrategy.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stores the tag of the chosen strategy, not its display label.
				getModel().setFilterStrategy(
						FiltersStrategy.values()[commentFiltersStrategy.getSelectionIndex()].tag);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		/** TAGS **/

		final CLabel tags = new CLabel(commentsGroup, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		tags.setLayoutData(gridData);
		tags.setText("Tags:");
		tags.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_COMMENT_TAG));

		final Text startTag = new Text(commentsGroup, SWT.BORDER);
		setWidgetSWTBotId(startTag, "startTagFieldId");
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		startTag.setLayoutData(gridData);
		startTag.setMessage("Enter start tag for comments content...");
		startTag.setText(getModel().getCommentFiltersStartTag());
		// Start and end tags are stored untrimmed, exactly as typed, on every edit.
		startTag.addModifyListener(e -> {
			getModel().setCommentFilterStartTag(startTag.getText());
		});

		final ControlDecoration startTagDecoration = new ControlDecoration(startTag, SWT.TOP | SWT.LEFT);
		startTagDecoration.setImage(infoField.getImage());
		startTagDecoration
				.setDescriptionText("Specador will collect comments content AFTER the specified tag.");

		final Text endTag = new Text(commentsGroup, SWT.BORDER);
		setWidgetSWTBotId(endTag, "endTagFieldId");
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		endTag.setLayoutData(gridData);
		endTag.setMessage("Enter end tag for comments content...");
		endTag.setText(getModel().getCommentFiltersEndTag());
		endTag.addModifyListener(e -> {
			getModel().setCommentFilterEndTag(endTag.getText());
		});

		final ControlDecoration endTagDecoration = new ControlDecoration(endTag, SWT.TOP | SWT.LEFT);
		endTagDecoration.setImage(infoField.getImage());
		endTagDecoration
				.setDescriptionText("Specador will collect comments content UNTIL the specified tag.");

		// DOCUMENTATION FILTERS GROUP
		final Group filterGroup = new Group(group, SWT.NONE);
		filterGroup.setText("Filters");
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginLeft = 5;
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		filterGroup.setLayout(layout);
		filterGroup.setLayoutData(gridData);

		/** FILTER PRIVATE API **/
		label = new CLabel(filterGroup, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		label.setText("Filter Private API:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_FILTER_PRIVATE));

		// Checked means only the public API is kept; unlike the filter boxes below, this one is
		// not inverted.
		Button onlyPublicAPI = createPushButton(filterGroup, "", SWT.CHECK);
		setWidgetSWTBotId(onlyPublicAPI, "onlyPublicApiButtonId");
		onlyPublicAPI.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		onlyPublicAPI.setSelection(getModel().isPublicOnlyAPI());
		onlyPublicAPI.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().setPublicOnlyAPI(onlyPublicAPI.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// FILTER SYSTEMVERILOG SPECIFIC PUBLIC API

		if (getModel().hasVlogNature()) {
			/** FILTER SYSTEMVERILOG MODULES VARS **/

			label = new CLabel(filterGroup, SWT.NONE);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			label.setLayoutData(gridData);
			label.setText("Filter SystemVerilog module variables:");
			label.setImage(DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD));

			final Button exportVlogModulesVariables = createPushButton(filterGroup, "", SWT.CHECK);
			setWidgetSWTBotId(exportVlogModulesVariables, "exportVlogModuleVariablesButtonId");
			gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			exportVlogModulesVariables.setLayoutData(gridData);
			// The box shows the inverse of the model's export flag: checked means "filter out". It
			// is set to the negated flag, and the listener stores the negated selection. Every
			// filter checkbox below follows the same inversion.
			exportVlogModulesVariables.setSelection(!getModel().isExportVlogModulesVariables());
			exportVlogModulesVariables.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					getModel().setExportVlogModulesVariables(!exportVlogModulesVariables.getSelection());
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});

			/** FILTER SYSTEMVERILOG PACKAGE VARS **/

			label = new CLabel(filterGroup, SWT.NONE);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			label.setLayoutData(gridData);
			label.setText("Filter SystemVerilog package variables:");
			label.setImage(DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD));

			final Button exportVlogPackagesVariables = createPushButton(filterGroup, "", SWT.CHECK);
			setWidgetSWTBotId(exportVlogPackagesVariables, "exportVlogPackageVariablesButtonId");
			gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			exportVlogPackagesVariables.setLayoutData(gridData);
			exportVlogPackagesVariables.setSelection(!getModel().isExportVlogPackagesVariables());
			exportVlogPackagesVariables.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					getModel().setExportVlogPackagesVariables(!exportVlogPackagesVariables.getSelection());
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});

			/** FILTER SYSTEMVERILOG INNER CLASSES **/

			label = new CLabel(filterGroup, SWT.NONE);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			label.setLayoutData(gridData);
			label.setText("Filter SystemVerilog inner classes:");
			label.setImage(DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS));

			final Button exportVlogInnerClasses = createPushButton(filterGroup, "", SWT.CHECK);
			setWidgetSWTBotId(exportVlogInnerClasses, "exportVlogInnerClassesButtonId");
			gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			exportVlogInnerClasses.setLayoutData(gridData);
			exportVlogInnerClasses.setSelection(!getModel().isExportVlogInnerClasses());
			exportVlogInnerClasses.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					getModel().setExportVlogInnerClasses(!exportVlogInnerClasses.getSelection());
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});

			/** FILTER SYSTEMVERILOG LOCALPARAMS **/

			label = new CLabel(filterGroup, SWT.NONE);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			label.setLayoutData(gridData);
			label.setText("Filter SystemVerilog localparams:");
			label.setImage(DVTImages.imageCache.getImage(DVTImages.OUTLINE_LOCAL_PARAM));

			final Button exportVlogLocalparams = createPushButton(filterGroup, "", SWT.CHECK);
			setWidgetSWTBotId(exportVlogLocalparams, "exportVlogLocalparamsButtonId");
			gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			exportVlogLocalparams.setLayoutData(gridData);
			exportVlogLocalparams.setSelection(!getModel().isExportVlogLocalparams());
			exportVlogLocalparams.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					getModel().setExportVlogLocalparams(!exportVlogLocalparams.getSelection());
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});

		}

		// FILTER SYSTEMVERILOG/VHDL SPECIFIC API

		if (getModel().hasVlogNature() || getModel().hasVhdlNature()) {
			/** FILTER SYSTEMVERILOG/VHDL INSTANCE PARAMETERS **/


			label = new CLabel(filterGroup, SWT.NONE);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			label.setLayoutData(gridData);

			// The label mentions submodules only for projects with the Vlog nature, since the same
			// box covers both languages.
			String text = "Filter parameters from instances";
			if (getModel().hasVlogNature()) {
				text = text + " and submodules";
			}

			label.setText(text + ":");
			label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_INSTANCE_PARAMS));

			final Button exportInstanceParameters = createPushButton(filterGroup, "", SWT.CHECK);
			setWidgetSWTBotId(exportInstanceParameters, "exportInstanceParametersButtonId");
			gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			exportInstanceParameters.setLayoutData(gridData);
			// Same inversion: checked stores false for exporting instance parameters.
			exportInstanceParameters.setSelection(!getModel().isExportInstanceParameters());
			exportInstanceParameters.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					getModel().setExportInstanceParameters(!exportInstanceParameters.getSelection());
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});

			/** FILTER UNNAMED ALWAYS BLOCKS **/


			label = new CLabel(filterGroup, SWT.NONE);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			label.setLayoutData(gridData);
			label.setText("Filter unnamed always blocks/processes:");
			label.setImage(DVTImages.imageCache.getImage(DVTImages.OUTLINE_ALWAYS));

			final Button exportUnnamedAlwaysBlocks = createPushButton(filterGroup, "", SWT.CHECK);
			setWidgetSWTBotId(exportUnnamedAlwaysBlocks, "exportUnnamedAlwaysBlocksButtonId");
			gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			exportUnnamedAlwaysBlocks.setLayoutData(gridData);
			// Same inversion: checked stores false for exporting unnamed always blocks and
			// processes.
			exportUnnamedAlwaysBlocks.setSelection(!getModel().isExportUnnamedAlwaysBlocks());
			exportUnnamedAlwaysBlocks.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					getModel().setExportUnnamedAlwaysBlocks(!exportUnnamedAlwaysBlocks.getSelection());
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		/** EXPORT PATTERNS **/
		label = new CLabel(filterGroup, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		label.setText("Filter names:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_FILTERS));

		final Text patternsField = new Text(filterGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		setWidgetSWTBotId(patternsField, "patternsFieldId");
		patternsField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Name patterns are stored as the raw text on every edit. The decoration below describes
		// the comma-separated list with * and ? wildcards.
		patternsField.setText(getModel().getFiltersString());

		patternsField.addModifyListener(e -> {
			getModel().setFiltersString(patternsField.getText());
		});

		ControlDecoration decoration2 = new ControlDecoration(label, SWT.TOP | SWT.LEFT);
		decoration2.setImage(infoField.getImage());
		decoration2.setDescriptionText("API declaration names matching the filters will not be included in the "
				+ "specification\n(comma separated list, patterns may contain: * = any string, ? = any character).");


		/** INCLUDE PATHS **/
		Composite includePathComposite = new Composite(filterGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 0;
		includePathComposite.setLayout(layout);
		includePathComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		label = new CLabel(includePathComposite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Include paths: ");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_INCLUDE_PATHS));

		final ScrolledComposite includeScrolledComposite = new ScrolledComposite(includePathComposite, SWT.H_SCROLL
				| SWT.V_SCROLL);

		includeScrolledComposite.setLayout(new FillLayout());
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 75;
		includeScrolledComposite.setLayoutData(layoutData);

		final Table includeTable = new Table(includeScrolledComposite, SWT.BORDER | SWT.SINGLE);
		setWidgetSWTBotId(includeTable, "includeTableId");
		includeTable.setHeaderVisible(false);
		includeTable.setLinesVisible(true);
		includeTable.setLayout(new GridLayout(1, false));
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 75;
		includeTable.setLayoutData(layoutData);

		includeScrolledComposite.setContent(includeTable);
		includeScrolledComposite.setExpandHorizontal(true);
		includeScrolledComposite.setExpandVertical(true);
		includeScrolledComposite.setMinSize(includeTable.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		final TableColumn includeColumn = new TableColumn(includeTable, SWT.NULL);
		includeColumn.setWidth(50);

		// Filled once from the model; later edits keep the table and the model in step through the
		// listeners.
		for (final String paths : getModel().getIncludePathsStrings()) {
			final TableItem item = new TableItem(includeTable, SWT.NONE);
			item.setText(paths);
		}

		final TableEditor includeEditor = new TableEditor(includeTable);
		includeEditor.horizontalAlignment = SWT.LEFT;
		includeEditor.grabHorizontal = true;

		// Double-click editing swaps the old include path for the new one through the model's
		// remove and add methods.
		includeTable.addListener(SWT.MouseDoubleClick,
				getTableEditListener(includeTable, includeEditor, "includeTableFieldId", p -> getModel().removeIncludePaths(p),
						p -> getModel().addIncludePath(p)));

		decoration = new ControlDecoration(label, SWT.TOP | SWT.LEFT);
		decoration.setImage(infoField.getImage());
		decoration
				.setDescriptionText("Only API defined under these file system paths will be exported\n"
						+ "(paths may contain: * = any string, ? = any character).");

		/** INCLUDE PATHS BUTTONS **/

		final Composite includeButtonsComposite = new Composite(includePathComposite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		includeButtonsComposite.setLayout(layout);
		includeButtonsComposite.setLayoutData(GridDataFactory.fillDefaults().create());
		final Button addIncludeButton = new Button(includeButtonsComposite, SWT.PUSH);
		addIncludeButton.setText("Add...");
		addIncludeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));
		addIncludeButton.setImage(DVTImages.imageCache.getImage(DVTImages.DESC_ADD_CORRECTION));
		addIncludeButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same start-directory rule as the other browse buttons. The chosen folder is
				// stored relative to the project, without normalization, in both the table and the
				// model.
				final DirectoryDialog dialog = new DirectoryDialog(getShell());
				String includePath = DVTFileUtils.getInstance().getLastDirectory();
				if (includePath.equals(System.getProperty("user.home"))) {
					includePath = getModel().getProject().getLocation().toOSString();
				}

				dialog.setFilterPath(includePath);
				String path = dialog.open();

				if (path == null || path.length() == 0) {
					return;
				}

				final Path relativePath = Paths.get(getModel().getProject().getLocation().toOSString()).relativize(
						Paths.get(path));

				TableItem item = new TableItem(includeTable, SWT.NONE);
				item.setText(relativePath.toString());

				getModel().addIncludePath(relativePath.toString());
				DVTFileUtils.getInstance().setLastDirectory(path);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		final Button removeIncludeButton = new Button(includeButtonsComposite, SWT.PUSH);
		removeIncludeButton.setText("Remove...");
		removeIncludeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));
		removeIncludeButton.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_REMOVE_ATTACH));
		removeIncludeButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected path text from the model, then the row from the table.
				getModel().removeIncludePaths(
						Arrays.stream(includeTable.getSelection())
								.map(tableItem -> tableItem.getText())
								.toArray(String[]::new));
				includeTable.remove(includeTable.getSelectionIndices());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});


		/** EXCLUDE PATHS **/

		Composite filterPathComposite = new Composite(filterGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 0;
		filterPathComposite.setLayout(layout);
		filterPathComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));


		label = new CLabel(filterPathComposite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1);
		label.setLayoutData(gridData);
		label.setText("Exclude paths:");
		label.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_FILTER_PATHS));

		final ScrolledComposite filterScrolledComposite = new ScrolledComposite(filterPathComposite, SWT.H_SCROLL
				| SWT.V_SCROLL);

		filterScrolledComposite.setLayout(new FillLayout());
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 75;
		filterScrolledComposite.setLayoutData(layoutData);

		final Table filterTable = new Table(filterScrolledComposite, SWT.BORDER | SWT.SINGLE);
		setWidgetSWTBotId(filterTable, "filterTableId");
		filterTable.setHeaderVisible(false);
		filterTable.setLinesVisible(true);
		filterTable.setLayout(new GridLayout(1, false));
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 75;
		filterTable.setLayoutData(layoutData);

		filterScrolledComposite.setContent(filterTable);
		filterScrolledComposite.setExpandHorizontal(true);
		filterScrolledComposite.setExpandVertical(true);
		filterScrolledComposite.setMinSize(filterTable.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		final TableColumn filterColumn = new TableColumn(filterTable, SWT.NULL);
		filterColumn.setWidth(50);

		// Filled from the model's filter path strings at build time.
		for (final String path : getModel().getFilterPathsStrings()) {
			final TableItem item = new TableItem(filterTable, SWT.NONE);
			item.setText(path);
		}

		final TableEditor filterEditor = new TableEditor(filterTable);
		filterEditor.horizontalAlignment = SWT.LEFT;
		filterEditor.grabHorizontal = true;

		// Double-click editing swaps the old exclude path for the new one through the model's
		// filter-path remove and add methods.
		filterTable.addListener(SWT.MouseDoubleClick,
				getTableEditListener(filterTable, filterEditor, "filterTableFieldId", p -> getModel().removeFilterPaths(p),
						p -> getModel().addFilterPath(p)));

		decoration = new ControlDecoration(label, SWT.TOP | SWT.LEFT);
		decoration.setImage(infoField.getImage());
		decoration
				.setDescriptionText("You can select path to files or directories that contains API that you want to "
						+ "exclude from the documentation\n(paths may contain: * = any string, ? = any character).");

		/** FILTER PATHS BUTTONS **/

		final Composite filterButtonsComposite = new Composite(filterPathComposite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		filterButtonsComposite.setLayout(layout);
		filterButtonsComposite.setLayoutData(GridDataFactory.fillDefaults().create());
		final Button addFilterButton = new Button(filterButtonsComposite, SWT.PUSH);
		addFilterButton.setText("Add...");
		addFilterButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));
		addFilterButton.setImage(DVTImages.imageCache.getImage(DVTImages.DESC_ADD_CORRECTION));
		addFilterButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Adds an excluded folder relative to the project in both the table and the model,
				// then remembers the folder for the next dialog.
				final DirectoryDialog dialog = new DirectoryDialog(getShell());
				String filterPath = DVTFileUtils.getInstance().getLastDirectory();
				if (filterPath.equals(System.getProperty("user.home"))) {
					filterPath = getModel().getProject().getLocation().toOSString();
				}

				dialog.setFilterPath(filterPath);
				String path = dialog.open();

				if (path == null || path.length() == 0) {
					return;
				}

				final Path relativePath = Paths.get(getModel().getProject().getLocation().toOSString()).relativize(
						Paths.get(path));

				TableItem item = new TableItem(filterTable, SWT.NONE);
				item.setText(relativePath.toString());

				getModel().addFilterPath(relativePath.toString());
				DVTFileUtils.getInstance().setLastDirectory(path);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		final Button removeFilterButton = new Button(filterButtonsComposite, SWT.PUSH);
		removeFilterButton.setText("Remove...");
		removeFilterButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));
		removeFilterButton.setImage(DVTImages.imageCache.getImage(DVTImages.SPECADOR_REMOVE_ATTACH));
		removeFilterButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same two-step removal as the other tables: model first, then the selected rows
				// by index.
				getModel().removeFilterPaths(
						Arrays.stream(filterTable.getSelection())
								.map(tableItem -> tableItem.getText())
								.toArray(String[]::new));
				filterTable.remove(filterTable.getSelectionIndices());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Content and minimum size are set only after all three groups exist, so the scroller
		// measures the finished tab.
		scroller.setContent(group);
		scroller.setExpandVertical(true);
		scroller.setExpandHorizontal(true);
		scroller.setMinSize(group.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		cTabItem.setControl(scroller);
	}

	/**
	 * Returns a double-click handler that opens an in-place Text editor over column 0 of the
	 * clicked row. A click on empty space (no item at that point) does nothing. Committing swaps
	 * the old value for the new one in the model through the two callbacks. Each double-click
	 * creates a new Text, and the TableEditor shows only the latest one.
	 */
	private Listener getTableEditListener(Table table, TableEditor editor, String fieldId,
			Consumer<String[]> remove, Consumer<String> add) {
		return event -> {
			// getItem(Point) returns the row under the mouse position of the event, or null when
			// there is none.
			final TableItem item = table.getItem(new Point(event.x, event.y));
			if (item == null) {
				return;
			}

			final Text text = new Text(table, SWT.NONE);
			setWidgetSWTBotId(text, fieldId);
			text.setText(item.getText());
			text.selectAll();
			text.setFocus();

			editor.setEditor(text, item, 0);

			// Focus-out and Return can both fire for one edit. After the commit disposes the text,
			// a second commit is skipped.
			text.addListener(SWT.FocusOut, e -> {
				tableEditListenerMethod(item, text, remove, add);
			});

			text.addListener(SWT.Traverse, e -> {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					tableEditListenerMethod(item, text, remove, add);
				}
			});
		};
	}

	/**
	 * Commits one in-place edit. Example: editing src/a to src/b calls remove(["src/a"]), then
	 * add("src/b"), then relabels the row. The old value is read from the row before relabeling,
	 * which is why setText comes after both callbacks. An emptied field is passed to add as an
	 * empty string.
	 */
	private void tableEditListenerMethod(final TableItem item, final Text text, Consumer<String[]> remove,
			Consumer<String> add) {
		if (text.isDisposed()) {
			return;
		}
		remove.accept(new String[] { item.getText() });
		add.accept(text.getText());
		item.setText(text.getText());
		text.dispose();
	}

	/**
	 * Only checks that some text is present; the folder is not checked for existence.
	 */
	private boolean isOutputPathValid() {
		return outputPath != null && !outputPath.isEmpty();
	}

	/**
	 * Sets its own error text, so validate only marks the page incomplete. Rejected characters are
	 * '/', '\', newline, '$', '%' and '#'. Example: "docs" passes, while "docs#1" and "out/put"
	 * fail with the special-characters message.
	 */
	private boolean isOutputFolderValid() {
		if (outputFolderName == null || outputFolderName.isEmpty()) {
			setErrorMessage("Output folder name cannot be empty!");
			return false;
		}

		for (char ch : "/\\\n$%#".toCharArray()) {
			if (outputFolderName.indexOf(ch) != -1) {
				setErrorMessage("Output folder name cannot contain special characters.");
				return false;
			}
		}

		return true;
	}



	/**
	 * An empty path is accepted. Otherwise the file must exist and its expanded path must end with
	 * rst or md; each failure sets its own error message. The suffix test here has no leading dot,
	 * unlike the CSS and JavaScript checks.
	 */
	private boolean isCustomIndexPathValid() {
		if (customIndexPath.isEmpty()) {
			return true;
		}

		if (doesFileExist(customIndexPath)) {
			if (!isFileValid(customIndexPath, "rst") && !isFileValid(customIndexPath, "md") ) {
				setErrorMessage("Custom index file is not a reStructuredText/Markdown file!");
				return false;
			}
		} else {
			setErrorMessage("Custom index file path does not point to an existing file!");
			return false;
		}


		return true;
	}

	/**
	 * Expands system variables in the path, leaving unknown ones in place and resolving names
	 * through the project's user-defined environment variables. A relative result is resolved
	 * against the project location. Example: docs/index.rst in project /work/proj is looked up as
	 * /work/proj/docs/index.rst.
	 */
	private boolean doesFileExist(String customSysVar) {
		String expandedPath =
			DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(customSysVar, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
					envVarName -> BuildConfigManager.getUserDefinedEnvVar(getModel().getProject(), envVarName,
							BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));
		File file = new File(expandedPath);
		if (file != null && !file.isAbsolute()) {
			file = new File(getModel().getProject().getLocation().toOSString(), expandedPath);
		}

		if (file == null || !file.exists()) {
			return false;
		}

		return true;
	}

	/**
	 * Expands the path the same way as doesFileExist and compares its end with the given suffix as
	 * plain text. An empty raw path fails before the suffix test.
	 */
	private boolean isFileValid(String customSysVar, String extension) {
		String expandedPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(customSysVar,
				DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
				envVarName -> BuildConfigManager.getUserDefinedEnvVar(getModel().getProject(), envVarName,
						BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));

		if (customSysVar.isEmpty() || !expandedPath.endsWith(extension)) {
			return false;
		}

		return true;
	}

	/**
	 * Same order as the index check, but existence is tested first and the suffix must be ".css".
	 * An empty path is accepted.
	 */
	private boolean isCustomCSSFileValid() {

		if (customCSSFilePath.isEmpty()) {
			return true;
		}

		if (!doesFileExist(customCSSFilePath)) {
			setErrorMessage("Custom css file path does not point to an existing file!");
			return false;
		}


		if (!isFileValid(customCSSFilePath, ".css")) {
			setErrorMessage("The provided file is not a .css file!");
			return false;
		}

		return true;
	}

	/**
	 * JavaScript check: empty accepted, then existence, then the ".js" suffix, each with its own
	 * error message.
	 */
	private boolean isCustomJSFileValid() {

		if (customJSFilePath.isEmpty()) {
			return true;
		}

		if (!doesFileExist(customJSFilePath)) {
			setErrorMessage("Custom js file path does not point to an existing file!");
			return false;
		}

		if (!isFileValid(customJSFilePath, ".js")) {
			setErrorMessage("The provided file is not a .js file!");
			return false;
		}

		return true;
	}

	/**
	 * Only PDF output needs latexmk; every other format passes.
	 */
	private boolean isOutputFormatValid() {
		if (OutputFormat.PDF.equals(outputFormat)) {
			if (!isLatexmkInstalled()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Runs "latexmk --version" and waits for it to finish; exit code 0 means available. If the
	 * program cannot be started, exec throws IOException and the result is false; an interrupt
	 * while waiting also yields false. The calling UI thread is blocked until the process ends, on
	 * each validate that reaches the output format check with PDF selected.
	 */
	private static boolean isLatexmkInstalled() {
		Process shellProcess;
		try {
			shellProcess = Runtime.getRuntime().exec("latexmk --version");
			int exitCode = shellProcess.waitFor();
			if (exitCode == 0) {
				return true;
			}
		} catch (final IOException | InterruptedException e) {}
		return false;
	}

	/**
	 * Same probe as latexmk with "make --version", except that on Windows it returns true without
	 * running anything. validate calls it on every run that gets past the project checks.
	 */
	private static boolean isMakeInstalled() {
		Process shellProcess;
	    try {
			// the check is skipped on Windows
			if(DVTProfilingUtils.isWinOS()) {
				return true;
			}
	        shellProcess = Runtime.getRuntime().exec("make --version");
	        int exitCode = shellProcess.waitFor();
	        if (exitCode == 0) {
	            return true;
	        }
	    } catch (final IOException | InterruptedException e) {}
	    return false;
	}

	/**
	 * Casts the owning wizard to SpecadorWizard to reach the model shared by all its pages. This
	 * throws ClassCastException under any other wizard, and getWizard is only set once the page is
	 * added to a wizard.
	 */
	private SpecadorModel getModel() {
		IWizard wizard = getWizard();
		return ((SpecadorWizard) wizard).getModel();
	}

	/**
	 * Must be called before createControl, which is the only reader of the flag.
	 */
	public void setShowLoadedPath(boolean showLoadedFilePath) {
		this.showLoadedFilePath = showLoadedFilePath;
	}

	/**
	 * Project changes are ignored here; the page keeps the widgets and state built in
	 * createControl.
	 */
	@Override
	public void projectChanged(IProject project) {
	}

	/**
	 * Looks up the project's mixed-language model without the manager's alternate option. A
	 * project with no such model counts as unbuilt. Only the BUILT and RESTORED states count as
	 * built; PRE_RESTORED and any other state do not.
	 */
	private boolean isProjectBuilt(IProject project) {

		final RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);

		if (rfMixedLangProject == null) {
			return false;
		}


		if (!rfMixedLangProject.isState(RfProjectState.BUILT) && !rfMixedLangProject.isState(RfProjectState.RESTORED)) {
			return false;
		}

		return true;
	}

	/**
	 * Accepts a project that has at least one of the three supported nature IDs. A CoreException
	 * from hasNature is logged and the project is treated as unsupported.
	 */
	private static boolean isProjectValid(IProject project) {
		try {
			if (!(project.hasNature("ro.evvono.vlogdt.VlogNature") || project.hasNature("ro.evvono.vhdldt.VhdlNature") || project
					.hasNature("ro.evvono.edt.enature"))) {
				return false;
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		return true;
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure: nature, build state, make,
	 * API selection, latexmk for PDF, output path, folder name, index, CSS, JavaScript. Later
	 * checks are not run once one fails. Each failure leaves the page incomplete with an error,
	 * set either here or by the isXValid method itself.
	 */
	private void validate() {
		final IProject project = getModel().getProject();

		// check if the selected project has a supported nature
		if (!isProjectValid(project)) {
			setErrorMessage("Only projects with SystemVerilog, VHDL or eLanguage natures are supported!");
			setPageComplete(false);
			return;
		}

		// check if the selected project is built
		// if not, don't permit export and notify the user to build the project
		// first
		if (!isProjectBuilt(project)) {
			final RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);

			// A project still restoring gets a "wait" message; any other unbuilt state asks for a
			// full build.
			if (rfMixedLangProject != null && rfMixedLangProject.isState(RfProjectState.PRE_RESTORED)) {
				setErrorMessage("Full build required! Please wait for the restore job to finish and try again!");
			} else {
				setErrorMessage("Full build required! Please start a full build and try again!");
			}

			setPageComplete(false);
			return;
		}

		if (!isMakeInstalled()) {
			setErrorMessage("The 'make' executable is missing! Documentation cannot be generated without this package!");
			setPageComplete(false);
			return;
		}
		// check if the user has selected any exportable component (modules, packages, etc from ver/vhd/edt
		if (!isAnyNatureChecked) {
			setErrorMessage("Missing API selections!");
			setPageComplete(false);
			return;
		}

		if (!isOutputFormatValid()) {
			setErrorMessage("The 'latexmk' executable is missing! PDF cannot be generated without this package!");
			setPageComplete(false);
			return;
		}

		if (!isOutputPathValid()) {
			setErrorMessage("Output path cannot be empty!");
			setPageComplete(false);
			return;
		}

		if (!isOutputFolderValid()) {
			setPageComplete(false);
			return;
		}

		if (!isCustomIndexPathValid()) {
			setPageComplete(false);
			return;
		}

		if (!isCustomCSSFileValid()) {
			setPageComplete(false);
			return;
		}

		if (!isCustomJSFileValid()) {
			setPageComplete(false);
			return;
		}

		// Reached only when every check passes. The cancelled-build warning replaces the page
		// message while the page stays completable.
		if (SpecadorManager.INSTANCE.wasBuildCanceled(project)) {
			setMessage("Last build/restore was cancelled, generated documentation might not be accurate!", IMessageProvider.WARNING);
		}

		// Clearing the error lets the page message show again, and the page is marked complete so
		// Finish is enabled.
		setErrorMessage(null);
		setPageComplete(true);
	}
}
