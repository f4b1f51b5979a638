/*
 * Builds a workbench preference page of five checkboxes for AI assistant options and moves their
 * values between the widgets and the plugin's preference store. init points the page at
 * DVTPlugin's store. createContents builds each checkbox through a helper that reads its current
 * value from a PrefConst getter and attaches an information icon carrying a tooltip. The button
 * fields are the state the later callbacks share: performDefaults resets the boxes to the store's
 * default values without saving, and performOk writes each selection through a PrefConst setter
 * and then saves. Both callbacks dereference those fields, so they rely on createContents having
 * run first.
 */
package ro.evvono.dvt.ai.ui.preferences;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.preferences.PrefConst;

public class AIAssistantPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Tooltip texts for the information decorations; System.lineSeparator() splits the longer ones
	 * over two lines in the hover.
	 */
	private static final String INSERT_UNMODIFIED_REPLY_INFO = "Controls whether the model's reply is modified before being inserted into the editor." + System.lineSeparator()
	+ "Modifications include commenting out parts of the reply which are not found within Markdown fenced code blocks.";
	private static final String ADD_GENERATED_CODE_WATERMARK_INFO = "Controls whether the AI-generated code is wrapped between" + System.lineSeparator()
	+ "``@AI_GENERATED_CODE_BEGIN`` and ``@AI_GENERATED_CODE_END`` comments.";
	private static final String PRESENT_AI_CODE_COMPLETION_INFO = "Controls whether the AI-generated proposals can be accessed" + System.lineSeparator()
	+ "from the 'default' content assist list.";
	private static final String INCLUDE_CLIPBOARD_CONTENT_TO_SNIPPET = "Controls whether the '@clipboard' snippet will expand to the clipboard contents.";
	private static final String AUTOMATICALLY_INCLUDE_RELEVANT_CONTEXT = "Controls whether the first message in a chat prompt" + System.lineSeparator()
	+ "will be augmented with additional context (@auto context snippet).";
	
	/**
	 * Assigned in createContents and read again by performDefaults and performOk; each stays null
	 * until the page contents exist.
	 */
	private Button editorInsertUnmodifiedReplyEnableButton;
	private Button addGeneratedCodeWatermarkEnableButton;
	private Button accessProposalsInDefaultPageEnableButton;
	private Button enableClipboardSnippetButton;
	private Button automaticallyIncludeRelevantContextButton;
	
	@Override
	public void init(IWorkbench workbench) {
		// Sets the store that PreferencePage reports as this page's store; the shown code still
		// reads and writes values through PrefConst and DVTPlugin directly.
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected Control createContents(Composite parent) {
		
		// Default GridLayout has one column, so each helper adds a row and the call order below is
		// the top-to-bottom order on the page.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		// Uses the parent's size, computed at this moment before any checkbox exists, as the
		// composite's preferred size hint.
		GridDataFactory.fillDefaults().hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT)).applyTo(composite);
		
		insertUnmodifiedReplyEnablePref(composite);
		codeWatermarkEnablePref(composite);
		codeCompletionIncludeClipboardContextEnablePref(composite);
		automaticallyIncludeRelevantContextEnablePref(composite);	
		// The proposals checkbox goes into its own titled group, placed after the four ungrouped
		// checkboxes.
		Group codeCompletionGroup = createCodeCompletionGroup(composite);
		codeCompletionEnablePref(codeCompletionGroup);
		 
		return composite;		
	}

	private void codeCompletionIncludeClipboardContextEnablePref(Composite composite) {
		enableClipboardSnippetButton = new Button(composite, SWT.CHECK);
		enableClipboardSnippetButton.setFont(composite.getFont());
		enableClipboardSnippetButton.setText("Enable expansion of '@clipboard' snippet");
		enableClipboardSnippetButton.setSelection(PrefConst.getAIAClipboardPromptSnippet());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).grab(false, false).applyTo(enableClipboardSnippetButton);
		FieldDecoration enableClipboardSnippetInfoField = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
		// SWT.LEFT | SWT.TOP places the icon at the top-left of the checkbox; the description text
		// appears when the pointer hovers over the icon.
		ControlDecoration enableClipboardSnippetAutoDecoration = new ControlDecoration(enableClipboardSnippetButton, SWT.LEFT | SWT.TOP);
		enableClipboardSnippetAutoDecoration.setImage(enableClipboardSnippetInfoField.getImage());
		enableClipboardSnippetAutoDecoration.setDescriptionText(INCLUDE_CLIPBOARD_CONTENT_TO_SNIPPET);
		
	}

	private void automaticallyIncludeRelevantContextEnablePref(Composite composite) {
		automaticallyIncludeRelevantContextButton = new Button(composite, SWT.CHECK);
		automaticallyIncludeRelevantContextButton.setFont(composite.getFont());
		automaticallyIncludeRelevantContextButton.setText("Automatically include relevant context in the chat prompt");
		automaticallyIncludeRelevantContextButton.setSelection(PrefConst.getAIAAutomaticallyIncludeRelevantContext());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).grab(false, false).applyTo(automaticallyIncludeRelevantContextButton);
		FieldDecoration enableClipboardSnippetInfoField = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
		ControlDecoration enableClipboardSnippetAutoDecoration = new ControlDecoration(automaticallyIncludeRelevantContextButton, SWT.LEFT | SWT.TOP);
		enableClipboardSnippetAutoDecoration.setImage(enableClipboardSnippetInfoField.getImage());
		enableClipboardSnippetAutoDecoration.setDescriptionText(AUTOMATICALLY_INCLUDE_RELEVANT_CONTEXT);
		
	}
	
	/**
	 * Checkbox for inserting the model reply unchanged, preselected from PrefConst; its tooltip
	 * explains what the reply modification involves.
	 */
	private void insertUnmodifiedReplyEnablePref(Composite composite) {

		editorInsertUnmodifiedReplyEnableButton = new Button(composite, SWT.CHECK);
		editorInsertUnmodifiedReplyEnableButton.setFont(composite.getFont());
		editorInsertUnmodifiedReplyEnableButton.setText("Insert unmodified reply into the editor");
		editorInsertUnmodifiedReplyEnableButton.setSelection(PrefConst.getAIAEditorInsertUnmodifiedReply());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).grab(false, false).applyTo(editorInsertUnmodifiedReplyEnableButton);
			
		FieldDecoration insertUnmodifiedReplyInfoField = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
		ControlDecoration insertUnmodifiedReplyAutoDecoration = new ControlDecoration(editorInsertUnmodifiedReplyEnableButton, SWT.LEFT | SWT.TOP);
		insertUnmodifiedReplyAutoDecoration.setImage(insertUnmodifiedReplyInfoField.getImage());
		insertUnmodifiedReplyAutoDecoration.setDescriptionText(INSERT_UNMODIFIED_REPLY_INFO);
	}
	
	/**
	 * Checkbox for wrapping generated code between the begin and end comments named in its
	 * tooltip, preselected from PrefConst.
	 */
	private void codeWatermarkEnablePref(Composite composite) {

		addGeneratedCodeWatermarkEnableButton = new Button(composite, SWT.CHECK);
		addGeneratedCodeWatermarkEnableButton.setFont(composite.getFont());
		addGeneratedCodeWatermarkEnableButton.setText("Add Generated Code Watermark");
		addGeneratedCodeWatermarkEnableButton.setSelection(PrefConst.getAIAAddGeneratedCodeWatermark());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).grab(false, false).applyTo(addGeneratedCodeWatermarkEnableButton);
			
		FieldDecoration addGeneratedCodeWatermarkInfoField = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
		ControlDecoration addGeneratedCodeWatermarkAutoDecoration = new ControlDecoration(addGeneratedCodeWatermarkEnableButton, SWT.LEFT | SWT.TOP);
		addGeneratedCodeWatermarkAutoDecoration.setImage(addGeneratedCodeWatermarkInfoField.getImage());
		addGeneratedCodeWatermarkAutoDecoration.setDescriptionText(ADD_GENERATED_CODE_WATERMARK_INFO);
	}
	
	/**
	 * Returns an etched group titled "Code Completion" with a two-column grid, laid out by
	 * fillDefaults(); the caller fills it with the proposals checkbox.
	 */
	private Group createCodeCompletionGroup(Composite composite) {

		Group codeCompletionGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		codeCompletionGroup.setFont(composite.getFont());
		codeCompletionGroup.setLayout(new GridLayout(2, false));
		GridDataFactory.fillDefaults().applyTo(codeCompletionGroup);
		codeCompletionGroup.setText("Code Completion");

		return codeCompletionGroup;
	}

	/**
	 * Built like the other checkboxes but parented to the group, so its font comes from the group,
	 * which took the page composite's font.
	 */
	private void codeCompletionEnablePref(Composite codeCompletionGroup) {
		accessProposalsInDefaultPageEnableButton = new Button(codeCompletionGroup, SWT.CHECK);
		accessProposalsInDefaultPageEnableButton.setFont(codeCompletionGroup.getFont());
		accessProposalsInDefaultPageEnableButton.setText("Insert \"Show AI Assistant Code Completions ...\" in the 'default' content assist list");
		accessProposalsInDefaultPageEnableButton.setSelection(PrefConst.getAIAAccessProposalsInDefaultPage());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).grab(false, false).applyTo(accessProposalsInDefaultPageEnableButton);
			
		FieldDecoration presentAICodeCompletionInfoField = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
		ControlDecoration presentAICodeCompletionAutoDecoration = new ControlDecoration(accessProposalsInDefaultPageEnableButton, SWT.LEFT | SWT.TOP);
		presentAICodeCompletionAutoDecoration.setImage(presentAICodeCompletionInfoField.getImage());
		presentAICodeCompletionAutoDecoration.setDescriptionText(PRESENT_AI_CODE_COMPLETION_INFO);
	}

	/**
	 * Lets PreferencePage run its own default handling first, then sets each checkbox to the
	 * plugin store's default for its key; nothing is written to the store here.
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
		// Defaults are looked up by key: the clipboard option takes its key from PrefConst, the
		// other four use literal key strings.
		editorInsertUnmodifiedReplyEnableButton.setSelection(DVTPlugin.getDefault().getPreferenceStore().getDefaultBoolean("ai.editorInsertUnmodifiedReplyEnable"));
		addGeneratedCodeWatermarkEnableButton.setSelection(DVTPlugin.getDefault().getPreferenceStore().getDefaultBoolean("ai.addGeneratedCodeWatermarkEnable"));
		accessProposalsInDefaultPageEnableButton.setSelection(DVTPlugin.getDefault().getPreferenceStore().getDefaultBoolean("ai.insertShowCodeCompletionsInDefaultListEnable"));	
		enableClipboardSnippetButton.setSelection(DVTPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PrefConst.AIA_CLIPBOARD_PROMPT_SNIPPET_ENABLE));
		automaticallyIncludeRelevantContextButton.setSelection(DVTPlugin.getDefault().getPreferenceStore().getDefaultBoolean("ai.automaticallyIncludeRelevantContextInChatPromptEnable"));
		
	}
	
	/**
	 * Copies every checkbox state through its PrefConst setter, then asks the plugin to save;
	 * returning true lets the dialog accept the change.
	 */
	@Override
	public boolean performOk() {
		PrefConst.setAIAEditorInsertUnmodifiedReply(editorInsertUnmodifiedReplyEnableButton.getSelection());
		PrefConst.setAIAAddGeneratedCodeWatermark(addGeneratedCodeWatermarkEnableButton.getSelection());
		PrefConst.setAIAAccessProposalsInDefaultPage(accessProposalsInDefaultPageEnableButton.getSelection());
		PrefConst.setAIAClipboardPromptSnippet(enableClipboardSnippetButton.getSelection());
		PrefConst.setAIAAutomaticallyIncludeRelevantContext(automaticallyIncludeRelevantContextButton.getSelection());
		// Runs after all five setters, so the save covers every new value.
		DVTPlugin.getDefault().savePreferences();
		return true;
	}
}
