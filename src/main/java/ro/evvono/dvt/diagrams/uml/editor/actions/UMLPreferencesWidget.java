/*
 * Builds an SWT panel of radio buttons, check boxes and depth spinners, and applies each user
 * change straight to a UML diagram configuration object. The constructor stores the configuration,
 * then lays out a two-column grid by calling the create...Group methods in turn. Each of those
 * methods reads its initial control states from the configuration and attaches listeners that
 * write back to it. Some controls constrain others: Members "None" disables the member-kind boxes,
 * and "Group by package" forces a horizontal direction and orthogonal routing. updateButtons
 * pushes a whole configuration back into the controls, and five flags record whether certain
 * settings were touched.
 */
package ro.evvono.dvt.diagrams.uml.editor.actions;

import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.ASSOCIATIONS;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.ASSOCIATIONS_DEPTH;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.CHILDREN;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.CHILDREN_DEPTH;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.DIRECTION;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.GROUP_BY_PACKAGE;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.MEMBERS;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.ORTHOGONAL_EDGE_ROUTING;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.PARENTS;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.PARENTS_DEPTH;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.SHOW_ASSOCIATION_LABELS;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.SHOW_EVENTS;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.SHOW_FIELDS;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.SHOW_METHODS;
import static ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey.SHOW_PACKAGE_INFORMATION;

import de.cau.cs.kieler.kiml.options.Direction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;

import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.MembersOption;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.RelationOption;

/**
 * UI Component representing the panel containing the diagram configuration controls.
 */
public class UMLPreferencesWidget {
	/**
	 * Configuration that the listeners read from and write into as the user clicks; the create
	 * methods also read it to set initial control states.
	 */
	private final UMLDiagramConfiguration configCopy;

	/**
	 * Each flag is set to true by its listener on any click and is never cleared in this class. It
	 * therefore reports that the user touched the setting at least once, not that the final value
	 * differs from the starting one.
	 */
	private boolean membersChanged;
	private boolean showMethodsChanged;
	private boolean showFieldsChanged;
	private boolean showEventsChanged;
	private boolean showFullMethodSignatureChanged;

	/**
	 * Each relation kind (parents, children, associations) has four radio buttons matching
	 * RelationOption NONE, SELECTED, CUSTOM_DEPTH and ALL. The one labelled "Depth:" enables its
	 * spinner.
	 */
	private Button parentsNone;
	private Button parentsSelected;
	private Button parentsCustom;
	private Button parentsAll;
	private Button childrenNone;
	private Button childrenSelected;
	private Button childrenCustom;
	private Button childrenAll;
	private Button associationsNone;
	private Button associationsSelected;
	private Button associationsCustom;
	private Button associationsAll;

	/**
	 * Radio buttons for the layout direction. Up and Down are disabled whenever GROUP_BY_PACKAGE
	 * is on, while Left and Right always stay enabled.
	 */
	private Button directionUp;
	private Button directionDown;
	private Button directionRight;
	private Button directionLeft;

	/**
	 * Radio buttons for MembersOption ALL, PUBLIC and NONE; choosing NONE disables the member-kind
	 * check boxes below.
	 */
	private Button membersAll;
	private Button membersPublic;
	private Button membersNone;

	/**
	 * Check boxes that toggle SHOW_EVENTS, SHOW_METHODS and SHOW_FIELDS; they are enabled only
	 * while members are not set to NONE.
	 */
	private Button membersKindEvents;
	private Button membersKindMethods;
	private Button membersKindFields;

	private Button packageInfo;
	private Button fullSignature;
	private Button associationLabels;
	private Button groupByPackage;
	private Button edgeRouting;

	/**
	 * Depth spinners limited to 1..99, each enabled only while its "Depth:" radio button is
	 * selected.
	 */
	private Spinner parentsDepthSpinner;
	private Spinner childrenDepthSpinner;
	private Spinner associationsDepthSpinner;

	/**
	 * Creates an UML preferences panel whose controls modify the given configuration copy.
	 *
	 * @param parent
	 *            The swt parent composite.
	 * @param configCopy
	 *            A copy of the initial configuration
	 */
	public UMLPreferencesWidget(Composite parent, UMLDiagramConfiguration configCopy) {
		// Assigned first because every create...Group method below reads the configuration for
		// initial states.
		this.configCopy = configCopy;

		// Outer container; GridLayout(2, false) places the framed groups two per row.
		Composite panelContainer = new Composite(parent, SWT.NONE);
		panelContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		panelContainer.setLayout(new GridLayout(2, false));

		// Call order fixes the layout: parents and children share the first row, associations and
		// direction the second, members and member kinds the third. The five single-option
		// composites after them each span both columns. Listeners that touch controls made later
		// (e.g. members radios enabling kind boxes) only run after construction, so the fields are
		// set by then.
		createParentsGroup(panelContainer);
		createChildrenGroup(panelContainer);
		createAssociationsGroup(panelContainer);
		createGraphDirectionGroup(panelContainer);
		createMembersGroup(panelContainer);
		createMembersKindGroup(panelContainer);
		createFullMethodSignatureGroup(panelContainer);
		createAssociationLabelsGroup(panelContainer);
		createEdgeRoutingGroup(panelContainer);
		createPackageInfoGroup(panelContainer);
		createGroupByPackageGroup(panelContainer);
	}

	/**
	 * Builds the Parents group: None, Selected, a Depth radio paired with a spinner, and All.
	 * Selecting any of them writes PARENTS, and the spinner writes PARENTS_DEPTH.
	 */
	private void createParentsGroup(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(" Parents ");
		group.setLayout(new GridLayout(2, true));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		parentsNone = createRadioButton(group, "None", configCopy.get(PARENTS) == RelationOption.NONE);
		// Spanning both columns puts each whole-row option on its own line, while the Depth radio
		// spans one column so its spinner sits beside it.
		parentsNone.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		parentsNone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to both the newly selected and the just-deselected
				// radio button, so this check makes only the newly selected one write PARENTS.
				if (parentsNone.getSelection()) {
					configCopy.set(PARENTS, RelationOption.NONE);
				}
			}
		});

		parentsSelected = createRadioButton(group, "Selected", configCopy.get(PARENTS) == RelationOption.SELECTED);
		parentsSelected.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		parentsSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (parentsSelected.getSelection()) {
					configCopy.set(PARENTS, RelationOption.SELECTED);
				}
			}
		});

		parentsCustom = createRadioButton(group, "Depth:", configCopy.get(PARENTS) == RelationOption.CUSTOM_DEPTH);
		parentsCustom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		parentsDepthSpinner = new Spinner(group, SWT.BORDER);
		parentsDepthSpinner.setLayoutData(gridData);
		// The stored depth is applied first, then the 1..99 bounds are set on the spinner.
		parentsDepthSpinner.setSelection(configCopy.get(PARENTS_DEPTH));
		// The spinner starts enabled only if PARENTS was already CUSTOM_DEPTH.
		parentsDepthSpinner.setEnabled(parentsCustom.getSelection());
		parentsDepthSpinner.setMinimum(1);
		parentsDepthSpinner.setMaximum(99);
		parentsCustom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// When Depth is selected, the spinner's current value is also copied into
				// PARENTS_DEPTH. This keeps the depth in step even if the spinner was never
				// touched. The deselect event, fired when another option is picked, disables the
				// spinner again.
				if (parentsCustom.getSelection()) {
					parentsDepthSpinner.setEnabled(true);
					configCopy.set(PARENTS, RelationOption.CUSTOM_DEPTH);
					configCopy.set(PARENTS_DEPTH, parentsDepthSpinner.getSelection());
				} else {
					parentsDepthSpinner.setEnabled(false);
				}
			}
		});
		// Every change to the spinner value is written to PARENTS_DEPTH at once, with no separate
		// apply step.
		parentsDepthSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				configCopy.set(PARENTS_DEPTH, parentsDepthSpinner.getSelection());
			}
		});

		parentsAll = createRadioButton(group, "All", configCopy.get(PARENTS) == RelationOption.ALL);
		parentsAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		parentsAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (parentsAll.getSelection()) {
					configCopy.set(PARENTS, RelationOption.ALL);
				}
			}
		});
	}

	/**
	 * Same structure as the Parents group, writing CHILDREN and CHILDREN_DEPTH.
	 */
	private void createChildrenGroup(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(" Children ");
		group.setLayout(new GridLayout(2, true));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		childrenNone = createRadioButton(group, "None", configCopy.get(CHILDREN) == RelationOption.NONE);
		childrenNone.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		childrenNone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Guard against the deselect event that SWT also delivers to the radio button
				// losing the selection.
				if (childrenNone.getSelection()) {
					configCopy.set(CHILDREN, RelationOption.NONE);
				}
			}
		});

		childrenSelected = createRadioButton(group, "Selected", configCopy.get(CHILDREN) == RelationOption.SELECTED);
		childrenSelected.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		childrenSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (childrenSelected.getSelection()) {
					configCopy.set(CHILDREN, RelationOption.SELECTED);
				}
			}
		});

		childrenCustom = createRadioButton(group, "Depth:", configCopy.get(CHILDREN) == RelationOption.CUSTOM_DEPTH);
		childrenCustom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		childrenDepthSpinner = new Spinner(group, SWT.BORDER);
		childrenDepthSpinner.setLayoutData(gridData);
		childrenDepthSpinner.setSelection(configCopy.get(CHILDREN_DEPTH));
		childrenDepthSpinner.setEnabled(childrenCustom.getSelection());
		childrenDepthSpinner.setMinimum(1);
		childrenDepthSpinner.setMaximum(99);
		// Selecting Depth enables the spinner and stores both CUSTOM_DEPTH and the spinner's
		// current value; losing the selection only disables it.
		childrenCustom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (childrenCustom.getSelection()) {
					childrenDepthSpinner.setEnabled(true);
					configCopy.set(CHILDREN, RelationOption.CUSTOM_DEPTH);
					configCopy.set(CHILDREN_DEPTH, childrenDepthSpinner.getSelection());
				} else {
					childrenDepthSpinner.setEnabled(false);
				}
			}
		});
		// Keeps CHILDREN_DEPTH equal to whatever value the spinner shows after each change.
		childrenDepthSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				configCopy.set(CHILDREN_DEPTH, childrenDepthSpinner.getSelection());
			}
		});

		childrenAll = createRadioButton(group, "All", configCopy.get(CHILDREN) == RelationOption.ALL);
		childrenAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		childrenAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (childrenAll.getSelection()) {
					configCopy.set(CHILDREN, RelationOption.ALL);
				}
			}
		});
	}

	/**
	 * Same structure as the Parents group, writing ASSOCIATIONS and ASSOCIATIONS_DEPTH.
	 */
	private void createAssociationsGroup(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(" Associations ");
		group.setLayout(new GridLayout(2, true));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		associationsNone = createRadioButton(group, "None", configCopy.get(ASSOCIATIONS) == RelationOption.NONE);
		associationsNone.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		associationsNone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (associationsNone.getSelection()) {
					configCopy.set(ASSOCIATIONS, RelationOption.NONE);
				}
			}
		});

		associationsSelected = createRadioButton(group, "Selected", configCopy.get(ASSOCIATIONS) == RelationOption.SELECTED);
		associationsSelected.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		associationsSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (associationsSelected.getSelection()) {
					configCopy.set(ASSOCIATIONS, RelationOption.SELECTED);
				}
			}
		});

		associationsCustom = createRadioButton(group, "Depth:", configCopy.get(ASSOCIATIONS) == RelationOption.CUSTOM_DEPTH);
		associationsCustom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		associationsDepthSpinner = new Spinner(group, SWT.BORDER);
		associationsDepthSpinner.setLayoutData(gridData);
		associationsDepthSpinner.setSelection(configCopy.get(ASSOCIATIONS_DEPTH));
		associationsDepthSpinner.setEnabled(associationsCustom.getSelection());
		associationsDepthSpinner.setMinimum(1);
		associationsDepthSpinner.setMaximum(99);
		// E.g. if the spinner shows 3 when "Depth:" is chosen, ASSOCIATIONS becomes CUSTOM_DEPTH
		// and ASSOCIATIONS_DEPTH becomes 3 in the same step.
		associationsCustom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (associationsCustom.getSelection()) {
					associationsDepthSpinner.setEnabled(true);
					configCopy.set(ASSOCIATIONS, RelationOption.CUSTOM_DEPTH);
					configCopy.set(ASSOCIATIONS_DEPTH, associationsDepthSpinner.getSelection());
				} else {
					associationsDepthSpinner.setEnabled(false);
				}
			}
		});
		// Keeps ASSOCIATIONS_DEPTH equal to whatever value the spinner shows after each change.
		associationsDepthSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				configCopy.set(ASSOCIATIONS_DEPTH, associationsDepthSpinner.getSelection());
			}
		});

		associationsAll = createRadioButton(group, "All", configCopy.get(ASSOCIATIONS) == RelationOption.ALL);
		associationsAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		associationsAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (associationsAll.getSelection()) {
					configCopy.set(ASSOCIATIONS, RelationOption.ALL);
				}
			}
		});
	}

	/**
	 * Builds the Members radio group, stacked vertically with no depth control. Each selection
	 * writes MEMBERS, sets membersChanged and updates the enabled state of the member-kind boxes.
	 */
	private void createMembersGroup(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(" Members ");
		group.setLayout(new RowLayout(SWT.VERTICAL));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		membersAll = createRadioButton(group, "All", configCopy.get(MEMBERS) == MembersOption.ALL);
		membersAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (membersAll.getSelection()) {
					configCopy.set(MEMBERS, MembersOption.ALL);
					// Set only on the newly selected button, thanks to the getSelection guard, but
					// on every such selection.
					membersChanged = true;

					membersKindFields.setEnabled(true);
					membersKindMethods.setEnabled(true);
					membersKindEvents.setEnabled(true);
				}
			}
		});

		membersPublic = createRadioButton(group, "Public", configCopy.get(MEMBERS) == MembersOption.PUBLIC);
		membersPublic.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (membersPublic.getSelection()) {
					configCopy.set(MEMBERS, MembersOption.PUBLIC);
					membersChanged = true;

					// PUBLIC, like ALL, re-enables the member-kind boxes in case NONE had disabled
					// them.
					membersKindFields.setEnabled(true);
					membersKindMethods.setEnabled(true);
					membersKindEvents.setEnabled(true);
				}
			}
		});

		membersNone = createRadioButton(group, "None", configCopy.get(MEMBERS) == MembersOption.NONE);
		membersNone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (membersNone.getSelection()) {
					configCopy.set(MEMBERS, MembersOption.NONE);
					membersChanged = true;

					// NONE only disables the three kind boxes; their checked state and the SHOW_*
					// values stay as they were, so they reappear unchanged when ALL or PUBLIC is
					// picked again.
					membersKindFields.setEnabled(false);
					membersKindMethods.setEnabled(false);
					membersKindEvents.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Builds the Member Kinds check boxes in the order Fields, Events, Methods. They start enabled
	 * only when MEMBERS is ALL or PUBLIC.
	 */
	private void createMembersKindGroup(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(" Member Kinds ");
		group.setLayout(new RowLayout(SWT.VERTICAL));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		boolean enabled = configCopy.get(MEMBERS) == MembersOption.ALL
				|| configCopy.get(MEMBERS) == MembersOption.PUBLIC;

		membersKindFields = createCheckButton(group, "Fields", configCopy.get(SHOW_FIELDS));
		membersKindFields.setEnabled(enabled);
		membersKindFields.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The listener flips the stored value rather than reading the box, which relies on
				// the box and SHOW_FIELDS starting equal. E.g. stored true and box checked:
				// unchecking stores false.
				configCopy.set(SHOW_FIELDS, !configCopy.get(SHOW_FIELDS));
				showFieldsChanged = true;
			}
		});

		membersKindEvents = createCheckButton(group, "Events", configCopy.get(SHOW_EVENTS));
		membersKindEvents.setEnabled(enabled);
		membersKindEvents.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same toggle rule as Fields, for SHOW_EVENTS, and sets its own change flag.
				configCopy.set(SHOW_EVENTS, !configCopy.get(SHOW_EVENTS));
				showEventsChanged = true;
			}
		});

		membersKindMethods = createCheckButton(group, "Methods", configCopy.get(SHOW_METHODS));
		membersKindMethods.setEnabled(enabled);
		membersKindMethods.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same toggle rule as Fields, for SHOW_METHODS, and sets its own change flag.
				configCopy.set(SHOW_METHODS, !configCopy.get(SHOW_METHODS));
				showMethodsChanged = true;
			}
		});
	}

	/**
	 * Builds the four direction radios, each writing a Direction value to DIRECTION when it
	 * becomes selected.
	 */
	private void createGraphDirectionGroup(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(" Graph Direction ");
		group.setLayout(new RowLayout(SWT.VERTICAL));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		directionDown = createRadioButton(group, "Top-Bottom", configCopy.get(DIRECTION) == Direction.DOWN);
		// Top-Bottom and Bottom-Top start disabled when grouping by package is on, matching the
		// rule in createGroupByPackageGroup.
		directionDown.setEnabled(!configCopy.get(GROUP_BY_PACKAGE));
		directionDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (directionDown.getSelection()) {
					configCopy.set(DIRECTION, Direction.DOWN);
				}
			}
		});

		directionUp = createRadioButton(group, "Bottom-Top", configCopy.get(DIRECTION) == Direction.UP);
		directionUp.setEnabled(!configCopy.get(GROUP_BY_PACKAGE));
		directionUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (directionUp.getSelection()) {
					configCopy.set(DIRECTION, Direction.UP);
				}
			}
		});

		// Left-Right and Right-Left are never disabled, because grouping by package allows only
		// these two.
		directionRight = createRadioButton(group, "Left-Right", configCopy.get(DIRECTION) == Direction.RIGHT);
		directionRight.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (directionRight.getSelection()) {
					configCopy.set(DIRECTION, Direction.RIGHT);
				}
			}
		});

		directionLeft = createRadioButton(group, "Right-Left", configCopy.get(DIRECTION) == Direction.LEFT);
		directionLeft.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (directionLeft.getSelection()) {
					configCopy.set(DIRECTION, Direction.LEFT);
				}
			}
		});
	}

	/**
	 * Full-width row with a single check box that toggles SHOW_PACKAGE_INFORMATION.
	 */
	private void createPackageInfoGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.VERTICAL));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		packageInfo = createCheckButton(composite, "Show package information", configCopy.get(SHOW_PACKAGE_INFORMATION));
		packageInfo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A toggle with no change flag, unlike the member-kind and signature boxes.
				configCopy.set(SHOW_PACKAGE_INFORMATION, !configCopy.get(SHOW_PACKAGE_INFORMATION));
			}
		});
	}

	/**
	 * Full-width row with a single check box that toggles SHOW_FULL_METHOD_SIGNATURE and records
	 * the change.
	 */
	private void createFullMethodSignatureGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.VERTICAL));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		fullSignature = createCheckButton(composite, "Show full method signature", configCopy.get(SHOW_FULL_METHOD_SIGNATURE));
		fullSignature.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				configCopy.set(SHOW_FULL_METHOD_SIGNATURE, !configCopy.get(SHOW_FULL_METHOD_SIGNATURE));
				showFullMethodSignatureChanged = true;
			}
		});
	}

	/**
	 * Full-width row with a single check box that toggles SHOW_ASSOCIATION_LABELS, with no change
	 * flag.
	 */
	private void createAssociationLabelsGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.VERTICAL));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		associationLabels = createCheckButton(composite, "Show association labels", configCopy.get(SHOW_ASSOCIATION_LABELS));
		associationLabels.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				configCopy.set(SHOW_ASSOCIATION_LABELS, !configCopy.get(SHOW_ASSOCIATION_LABELS));
			}
		});
	}

	/**
	 * Full-width row with the "Group by package" box. Its listener also changes the direction and
	 * edge-routing settings and controls.
	 */
	private void createGroupByPackageGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.VERTICAL));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		groupByPackage = createCheckButton(composite, "Group by package", configCopy.get(GROUP_BY_PACKAGE));
		groupByPackage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The stored value is toggled first, so the enabled-state lines below read the new
				// value.
				configCopy.set(GROUP_BY_PACKAGE, !configCopy.get(GROUP_BY_PACKAGE));

				if (groupByPackage.getSelection()) {
					// Turning grouping on forces a horizontal direction. E.g. DIRECTION DOWN
					// becomes RIGHT and the Left-Right radio is selected, while an existing LEFT
					// or RIGHT is kept.
					if (configCopy.get(DIRECTION) != Direction.RIGHT && configCopy.get(DIRECTION) != Direction.LEFT) {
						configCopy.set(DIRECTION, Direction.RIGHT);
						directionRight.setSelection(true);
					}
					// Setting a selection in code sends no selection event in SWT, so the vertical
					// radios are cleared here by hand and DIRECTION was already set above.
					directionDown.setSelection(false);
					directionUp.setSelection(false);
					// Grouping also forces orthogonal routing on, both in the configuration and on
					// its check box.
					configCopy.set(ORTHOGONAL_EDGE_ROUTING, true);
					edgeRouting.setSelection(true);
				}
				// Enabled states follow the new value either way. Turning grouping off re-enables
				// these controls but leaves the forced direction and routing as they are.
				directionDown.setEnabled(!configCopy.get(GROUP_BY_PACKAGE));
				directionUp.setEnabled(!configCopy.get(GROUP_BY_PACKAGE));
				edgeRouting.setEnabled(!configCopy.get(GROUP_BY_PACKAGE));
			}
		});
	}

	/**
	 * Full-width row with the "Orthogonal edge routing" check box, which toggles
	 * ORTHOGONAL_EDGE_ROUTING.
	 */
	private void createEdgeRoutingGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.VERTICAL));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		edgeRouting = createCheckButton(composite, "Orthogonal edge routing", configCopy.get(ORTHOGONAL_EDGE_ROUTING));
		// Disabled while grouping by package is on, since that mode holds routing on.
		edgeRouting.setEnabled(!configCopy.get(GROUP_BY_PACKAGE));
		edgeRouting.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				configCopy.set(ORTHOGONAL_EDGE_ROUTING, !configCopy.get(ORTHOGONAL_EDGE_ROUTING));
			}
		});
	}

	/**
	 * Helper method to create radio button
	 */
	protected static Button createRadioButton(Composite group, String text, boolean initialSelection) {
		// Radio buttons created in the same parent composite are mutually exclusive in SWT, which
		// is why each option set gets its own Group. Callers attach the listeners.
		Button button = new Button(group, SWT.RADIO | SWT.LEFT);
		button.setText(text);
		button.setSelection(initialSelection);
		return button;
	}

	/**
	 * Helper method to create checkbox button
	 */
	protected static Button createCheckButton(Composite group, String text, boolean initialSelection) {
		// Check buttons toggle on their own; callers attach listeners that flip the matching
		// configuration value.
		Button button = new Button(group, SWT.CHECK | SWT.LEFT);
		button.setText(text);
		button.setSelection(initialSelection);
		return button;
	}

	/**
	 * @return true if the members property value has changed in the configuration.
	 */
	public boolean hasMembersChanged() {
		// True once any Members radio has been newly selected since construction, even if the
		// original option was picked again.
		return membersChanged;
	}

	/**
	 * @return true if the show methods property value has changed in the configuration.
	 */
	public boolean hasShowMethodsChanged() {
		// True once the Methods box has been clicked, even if it was clicked back to its first
		// state.
		return showMethodsChanged;
	}

	/**
	 * @return true if the show fields property value has changed in the configuration.
	 */
	public boolean hasShowFieldsChanged() {
		// True once the Fields box has been clicked, even if it was clicked back to its first
		// state.
		return showFieldsChanged;
	}

	/**
	 * @return true if the show events property value has changed in the configuration.
	 */
	public boolean hasShowEventsChanged() {
		// True once the Events box has been clicked, even if it was clicked back to its first
		// state.
		return showEventsChanged;
	}

	/**
	 * @return true if the show full method signature property value has changed in the configuration.
	 */
	public boolean hasShowFullMethodSignatureChanged() {
		// True once the full-signature box has been clicked, even if it was clicked back to its
		// first state.
		return showFullMethodSignatureChanged;
	}

	/**
	 * Updates the controls to reflect the given configuration.
	 */
	public void updateButtons(UMLDiagramConfiguration config) {
		// Only widget state changes here. Setting a selection in code fires no selection
		// listeners, so the stored configuration object and the change flags are left alone. Each
		// radio is set by comparing with its own enum value, so exactly one per group is selected
		// when the value matches one of them.
		parentsNone.setSelection(config.get(PARENTS) == RelationOption.NONE);
		parentsSelected.setSelection(config.get(PARENTS) == RelationOption.SELECTED);
		parentsCustom.setSelection(config.get(PARENTS) == RelationOption.CUSTOM_DEPTH);
		parentsAll.setSelection(config.get(PARENTS) == RelationOption.ALL);
		childrenNone.setSelection(config.get(CHILDREN) == RelationOption.NONE);
		childrenSelected.setSelection(config.get(CHILDREN) == RelationOption.SELECTED);
		childrenCustom.setSelection(config.get(CHILDREN) == RelationOption.CUSTOM_DEPTH);
		childrenAll.setSelection(config.get(CHILDREN) == RelationOption.ALL);
		associationsNone.setSelection(config.get(ASSOCIATIONS) == RelationOption.NONE);
		associationsSelected.setSelection(config.get(ASSOCIATIONS) == RelationOption.SELECTED);
		associationsCustom.setSelection(config.get(ASSOCIATIONS) == RelationOption.CUSTOM_DEPTH);
		associationsAll.setSelection(config.get(ASSOCIATIONS) == RelationOption.ALL);

		// Direction radios are compared against the four Direction values used by the create
		// method.
		directionUp.setSelection(config.get(DIRECTION) ==  Direction.UP);
		directionDown.setSelection(config.get(DIRECTION) == Direction.DOWN);
		directionRight.setSelection(config.get(DIRECTION) == Direction.RIGHT);
		directionLeft.setSelection(config.get(DIRECTION) == Direction.LEFT);
		membersAll.setSelection(config.get(MEMBERS) == MembersOption.ALL);
		membersPublic.setSelection(config.get(MEMBERS) == MembersOption.PUBLIC);
		membersNone.setSelection(config.get(MEMBERS) == MembersOption.NONE);

		// Member-kind boxes are enabled unless MEMBERS is NONE, and their checked state is copied
		// even while they are disabled.
		boolean enabled = config.get(MEMBERS) != MembersOption.NONE;
		membersKindEvents.setEnabled(enabled);
		membersKindMethods.setEnabled(enabled);
		membersKindFields.setEnabled(enabled);
		membersKindEvents.setSelection(config.get(SHOW_EVENTS));
		membersKindMethods.setSelection(config.get(SHOW_METHODS));
		membersKindFields.setSelection(config.get(SHOW_FIELDS));

		packageInfo.setSelection(config.get(SHOW_PACKAGE_INFORMATION));
		fullSignature.setSelection(config.get(SHOW_FULL_METHOD_SIGNATURE));
		associationLabels.setSelection(config.get(SHOW_ASSOCIATION_LABELS));
		groupByPackage.setSelection(config.get(GROUP_BY_PACKAGE));
		edgeRouting.setSelection(config.get(ORTHOGONAL_EDGE_ROUTING));

		// Re-applies the group-by-package rule: vertical directions and routing are disabled while
		// grouping is on.
		directionDown.setEnabled(!config.get(GROUP_BY_PACKAGE));
		directionUp.setEnabled(!config.get(GROUP_BY_PACKAGE));
		edgeRouting.setEnabled(!config.get(GROUP_BY_PACKAGE));

		// Each spinner is enabled only for CUSTOM_DEPTH, as in the create methods, and takes its
		// stored depth within the 1..99 range set earlier.
		parentsDepthSpinner.setEnabled(config.get(PARENTS) == RelationOption.CUSTOM_DEPTH);
		parentsDepthSpinner.setSelection(config.get(PARENTS_DEPTH));
		childrenDepthSpinner.setEnabled(config.get(CHILDREN) == RelationOption.CUSTOM_DEPTH);
		childrenDepthSpinner.setSelection(config.get(CHILDREN_DEPTH));
		associationsDepthSpinner.setEnabled(config.get(ASSOCIATIONS) == RelationOption.CUSTOM_DEPTH);
		associationsDepthSpinner.setSelection(config.get(ASSOCIATIONS_DEPTH));
	}
}
