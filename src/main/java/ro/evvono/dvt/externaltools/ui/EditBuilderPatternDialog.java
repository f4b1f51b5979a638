/*
 * Resizable dialog that edits the fields of a builder pattern and, on OK, builds a new
 * ExternalToolsPattern instead of changing the one passed in. Edits to the name or pattern text
 * rerun validate. It checks the trimmed name for emptiness and for clashes with the
 * configuration's other patterns, then translates the pattern text; it shows the first error and
 * disables OK. The kind and the enabled flag are carried over from the given pattern. The
 * Variables button offers the variables of all registered context types and inserts the chosen one
 * at the caret. Callers read the result from getBuilderFilterPattern after the dialog closes.
 */
package ro.evvono.dvt.externaltools.ui;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import ro.evvono.dvt.externaltools.ExternalToolsPattern;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.pattern.PatternContextType;
import ro.evvono.dvt.externaltools.pattern.PatternContextTypeRegistry;
import ro.evvono.dvt.externaltools.pattern.PatternException;
import ro.evvono.dvt.externaltools.pattern.PatternTranslator;
import ro.evvono.dvt.externaltools.pattern.PatternVariableResolver;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Dialog that creates or edits one builder pattern: its name, description, type (ERROR, WARNING or
 * NOTE) and the pattern text with its <code>${variables}</code>. The pattern is translated while
 * it is typed, and OK is only enabled for a pattern that translates and a name that no other
 * pattern of the configuration has.
 */
public class EditBuilderPatternDialog extends TitleAreaDialog {

	private final ExternalToolsPattern fPattern;
	private final boolean fEdit;
	private final boolean fIsNameModifiable;
	private final PatternContextTypeRegistry fContextTypeRegistry;
	private final IExternalToolsConfiguration fConfiguration;

	private Text fNameText;
	private Text fDescriptionText;
	private Combo fTypeCombo;
	private Text fPatternText;

	private ExternalToolsPattern fResult;

	/**
	 * @param pattern the pattern to edit; its category is kept
	 * @param edit <code>true</code> to edit the pattern, <code>false</code> when it is a new one
	 * @param isNameModifiable whether the name may be changed
	 * @param contextTypeRegistry the context types whose variables the pattern may use
	 * @param configuration the configuration whose patterns the name must differ from
	 */
	public EditBuilderPatternDialog(Shell parent, ExternalToolsPattern pattern, boolean edit, boolean isNameModifiable,
			PatternContextTypeRegistry contextTypeRegistry, IExternalToolsConfiguration configuration) {
		super(parent);
		// Adds SWT.RESIZE to the inherited style bits; the pattern field grabs both directions and
		// grows with the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fPattern = pattern;
		fEdit = edit;
		fIsNameModifiable = isNameModifiable;
		fContextTypeRegistry = contextTypeRegistry;
		fConfiguration = configuration;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(fEdit ? "Edit Pattern" : "New Pattern");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(fEdit ? "Edit Pattern" : "New Pattern");
		setMessage("Patterns are regular expressions; write ${file}, ${line}, ${message}... where the tool output holds them and $$ for a literal $.");

		Composite composite = new Composite(area, SWT.NONE);
		// Three columns: the labels, the fields, and a third column that the single-line fields
		// span and that holds the Variables button beside the pattern text.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(composite, SWT.NONE).setText("&Name:");
		fNameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fNameText.setText(valueOf(fPattern.getName()));
		// A name that may not be changed is read-only but still validated, so a clash shows an
		// error as soon as the buttons are created.
		fNameText.setEditable(fIsNameModifiable);

		new Label(composite, SWT.NONE).setText("&Description:");
		fDescriptionText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		fDescriptionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fDescriptionText.setText(valueOf(fPattern.getDescription()));

		new Label(composite, SWT.NONE).setText("&Type:");
		fTypeCombo = new Combo(composite, SWT.READ_ONLY);
		fTypeCombo.setItems(PrefConst.EXTERNAL_BUILDER_NOTIFICATION_TYPE);
		fTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// A type not among the combo items, including a null or empty one, falls back to the first
		// item.
		int typeIndex = fTypeCombo.indexOf(valueOf(fPattern.getType()));
		fTypeCombo.select(typeIndex < 0 ? 0 : typeIndex);

		Label patternLabel = new Label(composite, SWT.NONE);
		patternLabel.setText("&Pattern:");
		patternLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		fPatternText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData patternData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The initial size hint: five text lines high and 450 pixels wide.
		patternData.heightHint = fPatternText.getLineHeight() * 5;
		patternData.widthHint = 450;
		fPatternText.setLayoutData(patternData);
		fPatternText.setText(valueOf(fPattern.getPatternString()));

		Button variablesButton = new Button(composite, SWT.PUSH);
		variablesButton.setText("&Variables...");
		variablesButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		variablesButton.addListener(SWT.Selection, e -> insertVariable());

		fNameText.addModifyListener(e -> validate());
		fPatternText.addModifyListener(e -> validate());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The dialog area is built before the button bar, so this is the first point where
		// validate finds the OK button. It sets the button for the initial values, e.g. disabled
		// for a new pattern with an empty name.
		validate();
	}

	/**
	 * Lets the user pick one of the variables of the context types and inserts it at the caret.
	 */
	private void insertVariable() {
		// Variables from all context types are keyed by name in first-seen order. When two types
		// define the same variable, putIfAbsent keeps the first description.
		Map<String, String> variables = new LinkedHashMap<String, String>();
		for (Iterator<PatternContextType> types = fContextTypeRegistry.contextTypes(); types.hasNext();) {
			for (Iterator<PatternVariableResolver> resolvers = types.next().resolvers(); resolvers.hasNext();) {
				PatternVariableResolver resolver = resolvers.next();
				variables.putIfAbsent(resolver.getType(), resolver.getDescription());
			}
		}
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element + " - " + variables.get(element);
			}
		});
		dialog.setTitle("Pattern Variables");
		dialog.setMessage("Select a variable:");
		dialog.setElements(variables.keySet().toArray());
		// The chosen name is wrapped as ${name}; Text.insert puts it at the caret, replacing any
		// selected text.
		if (dialog.open() == Window.OK && dialog.getFirstResult() != null) {
			fPatternText.insert("${" + dialog.getFirstResult() + "}");
		}
	}

	private void validate() {
		String error = null;
		// The name is trimmed for both checks, and okPressed stores it trimmed, so " a " clashes
		// with an existing "a". Comparison is case sensitive, so "A" does not.
		String name = fNameText.getText().trim();
		if (name.isEmpty()) {
			error = "Enter the name of the pattern.";
		} else if (isNameTaken(name)) {
			error = "A pattern named '" + name + "' already exists.";
		} else if (fPatternText.getText().isEmpty()) {
			error = "Enter the pattern.";
		} else {
			try {
				new PatternTranslator().translate(fPatternText.getText());
			} catch (PatternException e) {
				error = e.getMessage();
			}
		}
		setErrorMessage(error);
		Button okButton = getButton(IDialogConstants.OK_ID);
		// getButton returns null until the button bar is created.
		if (okButton != null) {
			okButton.setEnabled(error == null);
		}
	}

	private boolean isNameTaken(String name) {
		// Without a configuration or its pattern list, no name counts as taken.
		if (fConfiguration == null || fConfiguration.getPatterns() == null) {
			return false;
		}
		for (ExternalToolsPattern other : fConfiguration.getPatterns()) {
			// Compared by identity, so the pattern being edited never clashes with its own name,
			// while a different object with the same name does.
			if (other != fPattern && name.equals(other.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void okPressed() {
		// The text is translated again because validate keeps no translator; the compiled pattern
		// and maps of the new object come from this one. On failure the dialog stays open and
		// shows the message.
		PatternTranslator translator = new PatternTranslator();
		try {
			translator.translate(fPatternText.getText());
		} catch (PatternException e) {
			setErrorMessage(e.getMessage());
			return;
		}
		// Kind and enabled come from the original pattern, since the dialog has no fields for
		// them; the type is the combo's selected text.
		fResult = new ExternalToolsPattern(fPattern.getKind(), fNameText.getText().trim(), fTypeCombo.getText(),
				fDescriptionText.getText(), fPatternText.getText(), translator.getCompiledPattern(),
				translator.getVariablesMap(), translator.getHyperlinkCommandsMap(), fPattern.getEnabled());
		super.okPressed();
	}

	/**
	 * @return the pattern the dialog made, or <code>null</code> if it was cancelled
	 */
	public ExternalToolsPattern getBuilderFilterPattern() {
		// Stays null unless okPressed built a pattern.
		return fResult;
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}
