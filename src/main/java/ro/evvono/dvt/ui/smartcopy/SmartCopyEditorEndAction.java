/*
 * Performs the paste half of SmartCopy in an editor. The constructor binds the editor and
 * operation through init, and run builds a template from the copied orders through the common base
 * class, shows it as a proposal in the editor, and reports the outcome on the status bar. Status
 * messages are formatted with MessageFormat using arguments that describe the copied scope: its
 * design kind, its scope name and the operation name. For PASTE_FROM_TEMPLATE, setTemplatePath
 * must be called before run so that the chosen path is stored on the shared principal.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.text.MessageFormat;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.templates.CustomTemplate;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;

/**
 * This Class is responsible to run an End_Action for the SmartCopy Operation
 *
 */
public class SmartCopyEditorEndAction extends SmartCopyEditorEndActionCommon {

// ======================================================================
    // Public Constructors
    // ======================================================================

    /**
     * 
     * @param editor
     *            The Editor the SmartCopy Operation is performed
     * @param operation
     *            The Operation Type
     */
    public SmartCopyEditorEndAction(IEditorPart editor, ISmartCopyConstants.SmartCopyOperation operation) {
        // The language is resolved here, during construction, so it stays fixed for the lifetime
        // of this action.
        if (!init(editor, operation)) {
            throw new IllegalArgumentException();
        }
    }

// ======================================================================
    // Public Methods
    // ======================================================================
    
    /**
     * Inject a template into the Editor Component
     */
    public void run() {
        // args is null when nothing has been copied yet; updateStatusBar then shows messages
        // without formatting.
        Object[] args = getArguments();
        CustomTemplate cTemp = getCustomTemplate(args);
        // A null template means that an error or an empty result has already been reported on the
        // status bar.
        if (cTemp == null) {
            return;
        }
        if (TemplatesViewUtils.showTemplateProposalInEditor(cTemp)) {
            updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_INFO_FINISHED_PASTE, args, false);
        } else {
            updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_ERROR_GENERAL_PASTE, args, true);
        }
    }
    
    @Override
    public void updateStatusBar(String message, Object[] args, boolean isError) {
        String formatedMessage = message;
        // Formatting is skipped for null or empty args, so a message containing placeholders such
        // as {0} is shown literally.
        if (args != null && args.length != 0) {
            formatedMessage = MessageFormat.format(message, args);
        }
        if (isError) {
            SmartCopyUtils.updateStatusBarWithError(formatedMessage);
        } else {
            SmartCopyUtils.updateStatusBarWithInfo(formatedMessage);
        }
    }
    
// ======================================================================
    // Public Getters and Setters 
    // ======================================================================

    /**
     * Sets path for required custom template
     * 
     * @param templatePath
     */
    public SmartCopyEditorEndAction setTemplatePath(String templatePath) {
        // Returns this so the call can be chained before run, as the pasteFromTemplate command
        // does.
        SmartCopyPrincipal.INSTANCE.setCustomTemplatePath(templatePath);
        return this;
    }

// ======================================================================
    // Implemented Abstract Methods 
    // ======================================================================
    
    @Override
    protected LanguageKind getLanguageKind(IEditorPart editor) {
        // Only a DVT editor in VHDL or VLOG supplies the language. Any other editor takes the
        // language of the last copied order, so the template language then matches the copied
        // scope.
        if (editor instanceof DVTEditor && (((DVTEditor) editor).getLanguageKind() == LanguageKind.VHDL || ((DVTEditor) editor).getLanguageKind() == LanguageKind.VLOG)) {
            DVTEditor dvtEditor = (DVTEditor) editor;
            return dvtEditor.getLanguageKind();
        } else {
            SmartCopyOrder order = SmartCopyPrincipal.INSTANCE.getLastOrder();
            return order.lang;
        }
    }
    
    /**
     * This two-argument form shows the message as given, without any formatting.
     */
    @Override
    protected void updateStatusBar(String message, boolean isError) {
        if (isError) {
            SmartCopyUtils.updateStatusBarWithError(message);
        } else {
            SmartCopyUtils.updateStatusBarWithInfo(message);
        }
    }
    
    /**
     * An empty pattern is reported through the same formatting path as the other messages.
     */
    @Override
    protected void updateStatusBarForEmptyPattern(String message, Object[] args, boolean isError) {
        updateStatusBar(message, args, isError);
    }
    
    @Override
    protected void updateStatusBarCrossLanguage() {
        // Passes null args so the unsupported-operation message is shown exactly as written.
        updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_ERROR_UNSUPPORTED_OPERATION, null, true);
    }
    
}
