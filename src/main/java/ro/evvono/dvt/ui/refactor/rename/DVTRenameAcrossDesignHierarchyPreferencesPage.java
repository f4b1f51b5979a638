/*
 * Builds the wizard page for renaming across the design hierarchy, with checkboxes for parent
 * instances and sub-instances, an optional limit on levels, and a link to preview in a diagram.
 * Each widget's listener updates a mirror field and then calls setUserInput, which sends the
 * depth, the matching-names flag and both direction flags to the refactor info's
 * RenameAcrossHierarchyInfo. The depth text is checked on every edit: bad input shows an error,
 * marks the page incomplete and disables the preview area. The direction checkboxes start from
 * PrefConst and write each change back to it. fillInWithOtherButtons must create buttonsComposite
 * before createDepthButtonAndLabel, which places its widgets in it.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.search.PortSignalEnum;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class DVTRenameAcrossDesignHierarchyPreferencesPage extends
		DVTRenamePreferencesPage {

	/**
	 * Wrapped in an anchor tag so the whole text shows as one clickable link in the SWT Link.
	 */
	private static final String PREVIEW_IN_DIAGRAM1 = "<a>Preview the changes in a Schematic Diagram...</a>";
	/**
	 * The pipe characters mark the span shown in bold; they are stripped before the text is
	 * displayed.
	 */
	private static final String PREVIEW_IN_DIAGRAM2 = "When done, click the |Resume| button in the Diagram Editor top bar to return to this dialog.";
	private static final String CUSTOM_MAXIMUM_LEVEL = "Maximum number of levels: ";
	private static final String OPTIONS_STRING = "More options...";
	private static final String RENAME_UP_THE_DESIGN_HIERARCHY = "Rename in parent instances";
	private static final String RENAME_DOWN_THE_DESING_HIERARCHY = "Rename in sub-instances";
	private static final String ONLY_DIGITS_FOR_DEPTH = "Depth should contain only digits!";
	/**
	 * The depth field accepts at most two characters, so the largest depth a user can enter is 99.
	 */
	private static final int DEPTH_MAX_NUMBER_OF_DIGITS = 2;
	private static final String ONE_STRING = "1";
	private static final String RENAME_ONLY_PORTS_SIGNALS_MATCHING_NAMES = "Traverse only name preserving port connections";
	private static final String HELP_ONLY_MATCHING = "By default, it will refactor across hierarchy all port connections implicated by the renamed signal. \n When checked, it will refactor across hierarchy only port connections whose ports have the same name and stops whenre their names differ.\n\n E.g .in(in)";
	private static final String HELP_MAX_LEVELS = "Skip instances situated in the design hierarchy more than the specified number of levels above or below the starting point.";
	private static final boolean USE_EXPAND_BAR = false;

	private Composite buttonsComposite;
	
	private Button fRenameInParentInstanceButton;
	/**
	 * This and the other mirror fields hold the widget states so that setUserInput can send all
	 * four values at once.
	 */
	private boolean renameInParentInstancesVal;
	private Button fRenameInSubInstancesButton;
	private boolean renameInSubInstancesVal;
	private Text fDepthText;
	private String depthTextVal;
	private Button fSelectOnlyMatchingNamesButton;
	private boolean selectOnlyMatchingNamesVal;
	
	/**
	 * Initial depth text from the constructor; when it is non-empty, the depth checkbox starts
	 * checked and the field starts enabled. It must not be null, because isEmpty is called on it.
	 */
	private String fDepthValue;

	private Composite previewInDiagramComposite;
	

	public DVTRenameAcrossDesignHierarchyPreferencesPage(String name,
			DVTRenameRefactorInfo refactorInfo,
			String depthValue) {
		// Uses the refactor info's new name as the initial name and starts with the given depth
		// limit.
		super(name, refactorInfo, refactorInfo.getNewName(), null);
		fDepthValue = depthValue;
	}

	public DVTRenameAcrossDesignHierarchyPreferencesPage(String name,
			DVTRenameRefactorInfo refactorInfo) {
		super(name, refactorInfo, null);
		// An empty depth means the level limit starts turned off.
		fDepthValue = "";
	}


	@Override
	public void fillInWithOtherButtons(Composite parentComposite) {

		Composite upDownComposite = new Composite(parentComposite, SWT.NONE);
		upDownComposite.setLayout(new GridLayout());
		GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.TOP).grab(true, false)
				.applyTo(upDownComposite);
		// The direction checkboxes are created first, so their stored values reach the hierarchy
		// info before the depth is set.
		createRenameUpDownButtonAndLabel(upDownComposite);
		

		ExpandItem item = null;
		
		buttonsComposite = new Composite(parentComposite, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		buttonsComposite.setLayout(new GridLayout(2, false));

		
		createDepthButtonAndLabel();
		
		if (item != null) {
			item.setControl(buttonsComposite);
			item.setHeight(buttonsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y
				+ item.getHeaderHeight());
		}
		
		previewInDiagramComposite = new Composite(parentComposite, SWT.NONE);
		previewInDiagramComposite.setLayout(new GridLayout());
		GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.TOP).grab(true, false)
				.applyTo(previewInDiagramComposite);
		// When this link is clicked, the page itself is handed to RfGUIReferencesUtils, which
		// gives that helper access to this page's state.
		Link previewInDiagramLink = new Link(previewInDiagramComposite, SWT.BORDER);
		previewInDiagramLink.setText(PREVIEW_IN_DIAGRAM1);
		previewInDiagramLink
				.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
					
						RfGUIReferencesUtils.closeRenameAcrossWizardAndShowPreviewDiagram(DVTRenameAcrossDesignHierarchyPreferencesPage.this);
						
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
		StyledText previewInDiagramDetails = new StyledText(previewInDiagramComposite, SWT.READ_ONLY);
		DVTColorUtil.INSTANCE.setBackground(previewInDiagramDetails,
				DVTColorUtil.INSTANCE.getBackground(previewInDiagramDetails.getParent()), true);
		// The bold range starts at the first pipe's index, which is where the bracketed word
		// begins once both pipes are removed.
		int firstIndexOf = PREVIEW_IN_DIAGRAM2.indexOf("|");
		int lastIndexOf = PREVIEW_IN_DIAGRAM2.lastIndexOf("|");
		StyleRange styleRange = new StyleRange(firstIndexOf,
				lastIndexOf - firstIndexOf, null, null,
				SWT.BOLD);
		previewInDiagramDetails.setText(PREVIEW_IN_DIAGRAM2.replace("|", ""));
		previewInDiagramDetails.setStyleRange(styleRange);
		
	}

	private void createRenameUpDownButtonAndLabel(Composite parentComposite) {

		// The refactor info is read once here and used below to decide whether the
		// parent-instances option is allowed.
		DVTRenameRefactorInfo refactorInfo = getRefactorInfo();

		fRenameInParentInstanceButton = new Button(parentComposite, SWT.CHECK);
		fRenameInParentInstanceButton.setText(RENAME_UP_THE_DESIGN_HIERARCHY);
		fRenameInParentInstanceButton.setSelection(PrefConst.renameInParentInstances());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(fRenameInParentInstanceButton);


		fRenameInSubInstancesButton = new Button(parentComposite, SWT.CHECK);
		fRenameInSubInstancesButton.setText(RENAME_DOWN_THE_DESING_HIERARCHY);
		fRenameInSubInstancesButton.setSelection(PrefConst.renameInSubInstances());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(fRenameInSubInstancesButton);
		
		fRenameInParentInstanceButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				renameInParentInstancesVal = fRenameInParentInstanceButton.getSelection();
				// The new selection is sent to the hierarchy info before it is saved as a
				// preference, so the current rename uses it right away.
				setUserInput();
				
				PrefConst.setRenameInParentInstancesValue(fRenameInParentInstanceButton.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});
		
		renameInParentInstancesVal = fRenameInParentInstanceButton.getSelection(); // read the recorded / stored value 
		

		fRenameInSubInstancesButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				renameInSubInstancesVal = fRenameInSubInstancesButton.getSelection();
				setUserInput();
				
				PrefConst.setRenameInSubInstancesValue(fRenameInSubInstancesButton.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});
		
		renameInSubInstancesVal = fRenameInSubInstancesButton.getSelection(); // read the recorded / stored value
		
		// Sends both stored selections even if the user never clicks, so the hierarchy info
		// matches what the checkboxes show.
		setUserInput();

		// When parent renaming is not allowed, the value sent is forced to false and the box is
		// disabled, but its visible check mark keeps the stored preference.
		if (refactorInfo.shouldGrayOutRenameInParentInstancesButton()) {
			// gray out the button and ignore its selection
			renameInParentInstancesVal = false;
			setUserInput();
			fRenameInParentInstanceButton.setEnabled(false);
		} else {
			renameInParentInstancesVal = fRenameInParentInstanceButton.getSelection(); // read the recorded / stored value

		}

	}

	/**
	 * Does nothing if there is no refactor info or no RenameAcrossHierarchyInfo. Otherwise it
	 * sends the parsed depth, where 0 stands for an empty or unparsable value, along with the
	 * three flags.
	 */
	private void setUserInput() {
		DVTRenameRefactorInfo refactorInfo = getRefactorInfo();
		if (refactorInfo == null) {
			return;
		}
		RenameAcrossHierarchyInfo renameADHInfo = refactorInfo.getRenameADHInfo();
		if (renameADHInfo == null) {
			return;
		}

		renameADHInfo.setUserInput(getDepthValue(), selectOnlyMatchingNamesVal, 
				 renameInParentInstancesVal, renameInSubInstancesVal);
	}

	private void createDepthButtonAndLabel() {

		final Button renameDepthLabel = new Button(buttonsComposite, SWT.CHECK);

		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.grab(false, false).applyTo(renameDepthLabel);
		DVTUiUtils.installQuickTooltip(renameDepthLabel, HELP_MAX_LEVELS);
		renameDepthLabel.setText(CUSTOM_MAXIMUM_LEVEL);
		// The checkbox controls whether the level limit is used; its starting state follows
		// whether an initial depth was given.
		renameDepthLabel.setSelection(!fDepthValue.isEmpty());
		renameDepthLabel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selected = renameDepthLabel.getSelection();
				// Checking the box puts "1" in the field and unchecking clears it. Either setText
				// fires the modify listener below, which validates the text and sends depth 1 or
				// 0.
				if (selected) {
					fDepthText.setText(ONE_STRING);
				} else {
					fDepthText.setText("");
				}
				fDepthText.setEnabled(selected);
			}
		});

		fDepthText = new Text(buttonsComposite, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).applyTo(fDepthText);
		// This setText runs before the modify listener is attached, so it does not trigger
		// validation; the two lines after it capture and send the value by hand.
		fDepthText.setText(fDepthValue);
		fDepthText.setTextLimit(DEPTH_MAX_NUMBER_OF_DIGITS);
		fDepthText.setEnabled(!fDepthValue.isEmpty());
		depthTextVal = fDepthText.getText();
		setUserInput();
		fDepthText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				depthTextVal = fDepthText.getText();
				checkDepthFormat(e);
				setUserInput();
			}
		});
	}

	@Override
	public void fillInRenameStartingPointLabel(Composite mainComposite) {
		IRfNamedElement element = getRefactorInfo().getElement();
		if (element == null) {
			return;
		}
		
		String elementKind = element.getKindName();
		// A SIGNAL_MATCH result makes the label read "signal" whatever kind name the element
		// reports.
		PortSignalEnum portOrSignalEnum = RfSearchUtils.getPortOrSignalEnum(element, getRefactorInfo().getProject());
		if (portOrSignalEnum == PortSignalEnum.SIGNAL_MATCH) {
			elementKind = "signal";
		}
		
		Label label = new Label(mainComposite, SWT.NONE);
		label.setText("Rename " + elementKind + ":");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP)
				.grab(false, false).applyTo(label);
		StyledText startPointLabel = new StyledText(mainComposite, 
				SWT.BORDER | SWT.READ_ONLY);
		DVTColorUtil.INSTANCE.setBackground(startPointLabel, JFaceResources.getColorRegistry().get(
				"ro.evvono.dvt.ui.filter.backgroundColor"), true);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP)
				.grab(true, false).applyTo(startPointLabel);
		String instancePathPrefix = getInstancePathPrefix();
		String elementName = element.getName();
		// The text is the design-instance path prefix followed by the element name. Only the name
		// is bold: with a prefix of length 7 and the name "clk", the bold range starts at 7 and
		// has length 3.
		startPointLabel.setText(instancePathPrefix + elementName);
		StyleRange styleRange = new StyleRange();
		styleRange.start = instancePathPrefix.length();
		styleRange.length = elementName.length();
		styleRange.fontStyle = SWT.BOLD;
		startPointLabel.setStyleRange(styleRange);

	}

	/**
	 * Rules for the text: a lone "0" is rejected; in text of two or more characters the first must
	 * be 1-9 and the rest 0-9; a single character must be a digit. So "10" passes, while "05" and
	 * "a" fail. Empty text skips the loop and passes, which leaves the page complete with no
	 * limit.
	 */
	private void checkDepthFormat(ModifyEvent e) {
		String depthText = ((Text) e.widget).getText();
		char[] depthChars = new char[depthText.length()];
		depthText.getChars(0, depthChars.length, depthChars, 0);

		for (int i = 0; i < depthChars.length; i++) {
			char ch = depthChars[i];
			// zero not allowed
			if (i == 0 && depthChars.length == 1 && ch == '0') {
				incorrectDepthFormat();
				return;
			}

			if (i == 0 && depthChars.length != 1) {
				if (!isNonZeroDigit(ch)) {
					incorrectDepthFormat();
					return;
				}
			} else {
				if (!isDigit(ch)) {
					incorrectDepthFormat();
					return;
				}
			}
		}
		// On success this undoes whatever incorrectDepthFormat did: it marks the page complete,
		// re-enables the preview area and clears the error.
		setPageComplete(true);
		Utils.setEnabledRecursive(previewInDiagramComposite, true);
		setMessage("");
	}
	
	/**
	 * Returns 0 when the text is null, empty or not a number; for example "12" gives 12 and ""
	 * gives 0.
	 */
	public int getDepthValue() {
		if (depthTextVal == null) {
			return 0;
		}
		try {
			return Integer.valueOf(depthTextVal);
		} catch (NumberFormatException e) {
			// in case the text empty
			return 0;
		}
	}

	private void incorrectDepthFormat() {
		setMessage(ONLY_DIGITS_FOR_DEPTH, IMessageProvider.ERROR);
		// The preview is disabled while the depth is invalid, so the diagram cannot be opened with
		// a bad value.
		Utils.setEnabledRecursive(previewInDiagramComposite, false);
		setPageComplete(false);
	}

	private boolean isNonZeroDigit(char ch) {
		if ('1' <= ch && ch <= '9') {
			return true;
		}
		return false;
	}

	private boolean isDigit(char ch) {
		if ('0' <= ch && ch <= '9') {
			return true;
		}
		return false;
	}

	private String getInstancePathPrefix() {
		RenameAcrossHierarchyInfo renameADHInfo = getRefactorInfo().getRenameADHInfo();
		if (renameADHInfo == null) {
			return "";
		}
		List<IRfNamedElement> designInstances = renameADHInfo.getDesignInstances();
		// Returns the design path built from the hierarchy info's design instances, or "" when
		// there is no hierarchy info, so the start-point label then shows only the name.
		return RfSearchUtils.getDesignPath(designInstances);
	}
	
	private void createMatchingNamesButtonAndLabel() {

		fSelectOnlyMatchingNamesButton = new Button(buttonsComposite, SWT.CHECK);
		
		fSelectOnlyMatchingNamesButton.setText(RENAME_ONLY_PORTS_SIGNALS_MATCHING_NAMES);
		DVTUiUtils.installQuickTooltip(fSelectOnlyMatchingNamesButton, HELP_ONLY_MATCHING);
		
		GridData enableRename = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// Spans both columns of the two-column buttonsComposite.
		enableRename.horizontalSpan = 2;
		fSelectOnlyMatchingNamesButton.setLayoutData(enableRename);

		fSelectOnlyMatchingNamesButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Only the mirror field is updated here; the value reaches the hierarchy info the
				// next time setUserInput runs.
				selectOnlyMatchingNamesVal = fSelectOnlyMatchingNamesButton.getSelection();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});
		
	}

	@Override
	public boolean isRenameAcrossEnabled() {
		return true;
	}


}
