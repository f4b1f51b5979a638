package ro.evvono.dvt.ui.actions;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;

/**
 * Shared rename validation. The default check runs in a fixed order (invalid, predefined,
 * precompiled) and stops at the first failure, so at most one message is shown per call.
 */
public interface RenameUtilsCommon {

	String IS_PRECOMPILED_ELEMENT_RENAME_MESSAGE = "The selected element cannot be refactored because it is precompiled.";
	
	/**
     * Checks if is rename refactoring valid context.
     *
     * @param element the element to check
     * @param project the current project
     * @param shouldDisplayMessage true, if should display message
     * @param unsupportedElementErrorMessage the unsupported element error message
     * @param predefinedElementErrorMessage the predefined element error message
     * @return true, if is rename refactoring valid context
     */
    default boolean isRenameRefactorValidContext(final IRfNamedElement element, final IProject project, final boolean shouldDisplayMessage,
            final String unsupportedElementErrorMessage, final String predefinedElementErrorMessage) {

        // Check if the element is a valid element for rename operation.
        if(RfSearchUtils.isInvalidElement(element)) {

            // With shouldDisplayMessage false the check is silent and only the boolean result
            // reports the failure.
            if(shouldDisplayMessage) {

                popUnsupportedElement(unsupportedElementErrorMessage);

            }

            return false;

        }

        // Check if it is a predefined element.
        boolean predefined = RfSearchUtils.isPredefinedElement(element, project);

        if(predefined) {

            if(shouldDisplayMessage) {

                popPredefinedElement(predefinedElementErrorMessage);

            }

            return false;

        }

        // Check if it is a precompiled element.

        boolean precompiled = RfSearchUtils.isPrecompiledElement(element, project);

        if(precompiled) {

			if (shouldDisplayMessage) {

				popPrecompiledElement();

			}

            return false;

        }

        return true;

    }

	/**
	 * Pop unsupported element.
	 *
	 * @param unsupportedMessage the unsupported message
	 */
	void popUnsupportedElement(String unsupportedMessage);

	/**
	 * Pop predefined element.
	 *
	 * @param predefinedMessage the predefined message
	 */
	void popPredefinedElement(String predefinedMessage);

	/**
	 * Pop precompiled element.
	 */
	void popPrecompiledElement();
	
}
