package ro.evvono.dvt.ui.smartcopy;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.templates.CustomTemplate;

/**
 * Shared flow for pasting: build the identity, translate all orders, and turn the pattern into an
 * editor template.
 */
public abstract class SmartCopyEditorEndActionCommon {

	/**
	 * Construct the End Action
	 * 
	 * @param editor
	 *            the editor in which the operation is performed
	 * @param operation
	 *            the end-action type
	 * @return true if the end action was initialized
	 */
	public boolean init(IEditorPart editor, ISmartCopyConstants.SmartCopyOperation operation) {
		// The language is resolved after the editor is stored because subclasses may inspect it.
		this.editor = editor;
		LanguageKind lang = getLanguageKind(editor);

		identity = new SmartCopyIdentity(operation, lang);
		agent = new SmartCopyAgent();
		return true;
	}
	
	/**
	 * Build and return the Proposal Template Apt for the given parameters
	 * @param args
	 * @return
	 */
	protected CustomTemplate getCustomTemplate(Object[] args) {
        // Formatting is requested only when pasting into a DVTEditor.
        SmartCopyTranslation result = agent.getTemplatePatternFor(identity, editor instanceof DVTEditor);
        if (result.hasError(ISmartCopyConstants.TranslationError.CROSS_LANGUAGE)) {
            updateStatusBarCrossLanguage();
            return null;
        }
        if (result.hasError(ISmartCopyConstants.TranslationError.GENERAL)) {
            updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_ERROR_GENERAL_PASTE, args, true);
            return null;
        }
        // A pattern of only whitespace counts as empty and is reported as an informational
        // message, not an error.
        if (!(result.getPattern().isEmpty()) && !(result.getPattern().trim().isEmpty())) {
            Template temp = SmartCopyUtilsCommon.createTemplateFromSCPattern(identity,
                    result.getPattern());
            if (temp == null) {
                updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_ERROR_GENERAL_PASTE, args, true);
                return null;
            }
            CustomTemplate cTemp = new CustomTemplate(temp, null);
            return cTemp;
        } else {
            updateStatusBarForEmptyPattern(SmartCopyMessages.STATUS_MESSAGE_INFO_EMPTY_FINISHED_PASTE, args, false);
            return null;
        }
    }
	
	/**
	 * Return the arguments needed for the Custom Template to be build
	 * @return
	 */
	protected Object[] getArguments() {
        // Clears any previous status message before this paste reports its own.
        updateStatusBar(null, false);
        // Returns null when nothing was copied; getCustomTemplate then formats messages without
        // arguments.
        if (!SmartCopyPrincipal.INSTANCE.isOrdered()) {
            updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_INFO_FIRST_COPY, null, false);
            return null;
        }
        SmartCopyOrder order = SmartCopyPrincipal.INSTANCE.getLastOrder();
        // The order is name, scope name, then operation name, matching the placeholders {0}, {1}
        // and {2} in the paste messages.
        Object[] args = {SmartCopyUtilsCommon.getDesignKindText(order.scope),
                SmartCopyUtilsCommon.getScopeName(order.scope),
                SmartCopyUtilsCommon.getOperationTypeName(identity.operation)};
        return args;
    }

    protected abstract void updateStatusBar(String message, Object[] args, boolean isError);

    protected abstract void updateStatusBar(String message, boolean isError);

    protected abstract void updateStatusBarForEmptyPattern(String message, Object[] args, boolean isError);

    protected abstract void updateStatusBarCrossLanguage();

    /**
     * Returns the Language of the Editor
     * 
     * @param editor
     * @return
     */
    protected abstract LanguageKind getLanguageKind(IEditorPart editor);

	/**
	 * The agent that builds the template pattern for this identity
	 */
	protected SmartCopyAgent agent;

	protected SmartCopyIdentity identity;
	
	protected IEditorPart editor;

	
}
