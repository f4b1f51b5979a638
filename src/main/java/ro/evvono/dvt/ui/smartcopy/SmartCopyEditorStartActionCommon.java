/*
 * Shared copy logic. giveOrder resolves the declaration of the chosen element and records it as a
 * SmartCopy order on the shared principal, with the language, file and offset supplied by hooks.
 * It then precomputes templates, caches the element path for the waveform viewer code factory, and
 * reports success. Subclasses provide run, status-bar output, the file and the offset.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.waveform.viewer.code.factory.WaveformViewerCodeFactoryInputCacheService;

public abstract class SmartCopyEditorStartActionCommon {

// ======================================================================
    // Protected Fields
    // ======================================================================
    
    protected IEditorPart editor;
    
    // ======================================================================
    // Protected Methods
    // ======================================================================

	protected void giveOrder(DVTEditor dvtEditor, IRfNamedElement element) {
		IRfDefElement scopeRaw = element.getDeclaration();
		// Only declarations that are scopes can be copied; other elements, and a null declaration,
		// report a null-scope error.
		if (!(scopeRaw instanceof IRfScopeElement)) {
			updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_ERROR_NULL_SCOPE, true);
		} else {
			IRfScopeElement scope = (IRfScopeElement) scopeRaw;
			// Clears any earlier status message before the new order is given.
			updateStatusBar(null, false);
			// The principal can refuse the scope; the wrong-scope message is then shown as an
			// error and nothing is cached.
			if (!SmartCopyPrincipal.INSTANCE.giveOrder(getLanguageKind(dvtEditor), scope,
	                getFile(dvtEditor), getOffset(dvtEditor))) {
			    updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_INFO_WRONG_SCOPE, true);
			} else {
			    // Templates and external caches are refreshed only after an accepted order, so
			    // they follow the latest successful copy.
			    computeTemplatesBeforehand(dvtEditor);
			    updateExternalCaches(dvtEditor);
			    Object[] args = {SmartCopyUtilsCommon.getDesignKindText(scope),
                        SmartCopyUtilsCommon.getScopeName(scope)};
                // The args fill the message placeholders with the scope's design kind and name.
                String message = MessageFormat.format(
                        SmartCopyMessages.STATUS_MESSAGE_INFO_FINISHED_COPY, args);
                updateStatusBar(message, false);
			}
		}
	}

	/**
	 * Can be overridden; by default the language is taken straight from the editor.
	 */
	public LanguageKind getLanguageKind(DVTEditor editor) {
	    return editor.getLanguageKind();
	}
	
	   /**
     * Cache the input element path in {@link WaveformViewerCodeFactoryInputCacheService}
     */
    private void updateExternalCaches(DVTEditor dvtEditor) {
        WaveformViewerCodeFactoryInputCacheService.cacheInputElementPath(dvtEditor);
    }
    
// ======================================================================
    // Abstract Methods
    // ======================================================================
    
    protected abstract void computeTemplatesBeforehand(DVTEditor dvtEditor);
    
    public abstract void updateStatusBar(String message, boolean isError);

    public abstract void run();

    public abstract IFile getFile(DVTEditor editor);
    
    public abstract int getOffset(DVTEditor editor);
    
}
