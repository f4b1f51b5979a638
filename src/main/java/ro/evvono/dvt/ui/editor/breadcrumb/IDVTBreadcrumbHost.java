/*
 * Default behavior for editors that host breadcrumb viewers, where each viewer is looked up by its
 * viewer class (design, verification, scope or filesystem). updateBreadcrumb checks the editor's
 * language with isValidLangForBreadcrumb. It then combines the global breadcrumb switch with the
 * switch for that mode, and hides, creates or reuses the viewer through the abstract
 * getBreadcrumbViewer and createBreadcrumb. Finally it starts the viewer's non-GUI update. Scope
 * updates are skipped while the cursor stays on the line cached in the DVTEditor. Label refreshes
 * are posted to the UI thread, and the update, hide and lookup entry points log any Throwable
 * instead of throwing it.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.IDVTNotificationsHost;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbStateHandler;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.IHostEditor;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

/** 
 * Host of the breadcrumb viewer
 */
public interface IDVTBreadcrumbHost extends IDVTNotificationsHost, IHostEditor{	
	
	 /**
	  *@return cursor position within editor
	  */
	public default int getCursor()	{
		// Implementations that do not override this report -1, meaning no cursor position is
		// available.
		return -1;
	}
	
	/**
	 * @param breadcrumbType - type of breadcrumb
	 * @return breadcrumb utilities for this editor type
	 */
	public default AbstractBreadcrumbUtils getBreadcrumbUtils(Class<?> breadcrumbType) {
		// With this default null, updateBreadcrumb returns before it touches any viewer.
		return null;
	}
	
	/**
	 * Start breadcrumb update; calculates input
	 * Used by both {@link IDVTBreadcrumbHost} & {@link IDVTBreadcrumbTextHost}
	 * 
	 * @param breadcrumbType - breadcrumb type
	 * @param config - configuration 
	 */
	public default void updateBreadcrumb(Class<?> breadcrumbType, AbstractBreadcrumbConfiguration config) 
	{
		try{
			if (!isValidLangForBreadcrumb(breadcrumbType)){
				return;
			}
			
			// When the design path manager accepts this host, the design breadcrumb is not updated
			// here at all.
			if (breadcrumbType == DHBreadcrumbViewer.class && DesignPathManager.getInstance().isEligible(this)) {
				return;
			}			
			
			AbstractBreadcrumbUtils utils = getBreadcrumbUtils(breadcrumbType);
			if (utils==null) {
				return;
			}
			
			// May be null at this point; it is read again after the creation step.
			AbstractBreadcrumbViewer breadcrumb = getBreadcrumbViewer(breadcrumbType);
			int delay = 0;
			boolean enabled = BreadcrumbStateHandler.isBreadcrumbEnabled();
			
			// For each type, enabled needs both the global switch and that mode's switch. A
			// disabled viewer that exists is hidden but still gets updateNonGUIPart with enabled
			// false.
			if (breadcrumbType == DHBreadcrumbViewer.class) {
				enabled = enabled && BreadcrumbMode.DESIGN.isEnabled();
				if (!enabled && hasBreadcrumb(breadcrumbType) && breadcrumb != null) {
					breadcrumb.hideBreadcrumb();
				}
			}
			
			if (breadcrumbType == VHBreadcrumbViewer.class) {
				enabled = enabled && BreadcrumbMode.VERIFICATION.isEnabled();
				if (!enabled && hasBreadcrumb(breadcrumbType) &&  breadcrumb != null) {
					breadcrumb.hideBreadcrumb();
				}
				// check if model is synchronized
				if (!((VHBreadcrumbUtils)utils).initializeVHBCModel(getProject())) {
					if (breadcrumb instanceof ThickBreadcrumbViewer) {
						((ThickBreadcrumbViewer)breadcrumb).changeReadOnlyState();
					} else {
						createBreadcrumb(breadcrumbType, config);
					}
					return;
				}
			}
			
if (breadcrumbType == ScopeBreadcrumbViewer.class) {
				
				enabled = enabled && BreadcrumbMode.SCOPE.isEnabled();
				// Unlike the other types, a disabled scope breadcrumb returns right after it is
				// hidden.
				if (!enabled && hasBreadcrumb(breadcrumbType) && breadcrumb != null) {
					breadcrumb.hideBreadcrumb();
					return;
				}
				// If the cursor is still on the cached line, the scope path is taken as unchanged
				// and no update starts. This call also stores the new line when it differs.
				if (isCachedScopeBCValid(config)) {
					return;
				}
				
				if (enabled) {
					// Only an enabled scope update gets 300. Every other case keeps 0, and that
					// value is written into the config before the update.
					delay = 300;
				} 
			}
			
			if (breadcrumbType == FSBreadcrumbViewer.class) {
				enabled = enabled && BreadcrumbMode.FILESYSTEM.isEnabled();
				if (!enabled && hasBreadcrumb(breadcrumbType) &&  breadcrumb != null) {
					breadcrumb.hideBreadcrumb();
				}
			}	
			
			// A viewer is created when none exists, even while its mode is disabled.
			if (breadcrumb == null || (enabled && !hasBreadcrumb(breadcrumbType))) {
				createBreadcrumb(breadcrumbType, config);
			}
			
			// Read again because createBreadcrumb may have installed a new viewer.
			breadcrumb = getBreadcrumbViewer(breadcrumbType);
			if (breadcrumb==null) {
				return;
			}
			
			if (config!=null) {
				config.setUpdateDelay(delay);
			}
			
			// Enabled and disabled viewers both get this call; the flag tells the viewer which
			// case applies.
			breadcrumb.updateNonGUIPart(breadcrumbType, config,enabled);
		}catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * @return true if editors cached scope breadcrumb is still valid (cursor is in the same line)
	 */
	public default boolean isCachedScopeBCValid(AbstractBreadcrumbConfiguration config) throws BadLocationException {
		// The line cache is kept on DVTEditor, so other hosts never reuse a cached scope
		// breadcrumb.
		if (!(this instanceof DVTEditor)) {
			return false;
		}
		
		if (!(config instanceof ScopeBreadcrumbConfiguration)) {
			return false;
		}
		
		if (((ScopeBreadcrumbConfiguration)config).shouldOverrideCache()) {
			return false;
		}
		
		AbstractBreadcrumbViewer breadcrumb = getBreadcrumbViewer(ScopeBreadcrumbViewer.class);
		
		if (breadcrumb==null || breadcrumb.isDisposed()) {
			return false;
		}
		
		IDocument doc = ((DVTEditor)this).getDocument();
		if (doc == null) {
			return false;
		}

		int offset =((ScopeBreadcrumbConfiguration)config).getConfigOffset();
		int line = doc.getLineOfOffset(offset);

		if (((DVTEditor)this).getScopeBCLineCache() == line) {
			return true;
		}
		
		((DVTEditor)this).setScopeBCLineCache(line);
		return false;

	}
	
	/**
	 * Update breadcrumb labels
	 * 
	 * @param breadcrumbType - breadcrumb type to be refreshed/updated
	 */
	public default void updateBreadcrumbLabels (Class<?> breadcrumbType) {
		try{
			if (!isValidLangForBreadcrumb(breadcrumbType)){
				return;
			}

			if (breadcrumbType == DHBreadcrumbViewer.class && !BreadcrumbMode.DESIGN.isEnabled()) {
				return;
			}
			
			if (breadcrumbType == VHBreadcrumbViewer.class && !BreadcrumbMode.VERIFICATION.isEnabled()) {
				return;
			}
			
			if (breadcrumbType == ScopeBreadcrumbViewer.class && !BreadcrumbMode.SCOPE.isEnabled()) {
				return;
			}
			
			AbstractBreadcrumbViewer breadcrumb = getBreadcrumbViewer(breadcrumbType);
			if (breadcrumb == null) {
				return;
			}
			
			// The refresh runs later on the display thread, so this method returns before the
			// labels change.
			PlatformUI.getWorkbench().getDisplay().asyncExec( () -> breadcrumb.refresh() );
		}catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Design needs VLOG or VHDL, verification needs VLOG or E, scope accepts five kinds, and
	 * filesystem accepts every language. Other types, or an exception, give false.
	 */
	public default boolean isValidLangForBreadcrumb(Class<?> breadcrumbType) {
		try {
			if (breadcrumbType == DHBreadcrumbViewer.class) {
				return EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL).contains(getLanguageKind());
			} else if (breadcrumbType == VHBreadcrumbViewer.class) {
				return EnumSet.of(LanguageKind.VLOG, LanguageKind.E).contains(getLanguageKind());
			} else if (breadcrumbType == ScopeBreadcrumbViewer.class) {
				return EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.E, LanguageKind.PSS, LanguageKind.SLN).contains(getLanguageKind());
			}else if (breadcrumbType == FSBreadcrumbViewer.class) {
				return true;
			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);	
		}
		return false;
	}
	
	/**
	 * @return true if this file type should open breadcrumb for any input type 
	 */
	public default boolean shouldHaveBreadcrumb() {
		// The filesystem type is not checked here; the result is true when any of the other three
		// types fits the language.
		if (!isValidLangForBreadcrumb(DHBreadcrumbViewer.class) && 
				!isValidLangForBreadcrumb(ScopeBreadcrumbViewer.class) && 
				!isValidLangForBreadcrumb(VHBreadcrumbViewer.class)) {
			return false;
		}
		return true;
	}
	
	/**
	 * @return true if a breadcrumb viewer of the given type exists
	 */
	public default boolean hasBreadcrumb(Class<?> breadcrumbType) {
		try {
			if (getBreadcrumbViewer(breadcrumbType) != null) {
				return true;
			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);	
		}
		return false;
	}
	
	/**
	 * True when at least one given type has a viewer, because getBreadcrumbViewers returns null
	 * rather than an empty list when none is found.
	 */
	public default boolean hasBreadcrumbViewer(Class<?>... breadcrumbTypes) {
		try {
			if (getBreadcrumbViewers(breadcrumbTypes) != null) {
				return true;
			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);	
		}
		return false;
	}
	
	public default void hideBreadcrumb(Class<?> breadcrumbType) {
		try{
			if (!isValidLangForBreadcrumb(breadcrumbType)){
				return;
			}
			
			AbstractBreadcrumbViewer breadcrumb = getBreadcrumbViewer(breadcrumbType);
			if (breadcrumb == null || breadcrumb.isDisposed()) {
				return;
			}
			
			breadcrumb.hideBreadcrumb();

		}catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Returns null, not an empty list, when no viewer is found, including when no types are
	 * passed.
	 */
	public default List<AbstractBreadcrumbViewer> getBreadcrumbViewers(Class<?>... breadcrumbTypes) { 
		List<AbstractBreadcrumbViewer> breadcrumbs = new ArrayList<>();
		AbstractBreadcrumbViewer breadcrumb;
		for (int i = 0; i < breadcrumbTypes.length; i++) {
			breadcrumb = getBreadcrumbViewer(breadcrumbTypes[i]);
			if (breadcrumb != null) {
				breadcrumbs.add(breadcrumb);
			}
		}
		return breadcrumbs.isEmpty() ? null : breadcrumbs;
	}
	
	/**
	 * Unlike the varargs overload, this returns a possibly empty list and never includes the
	 * filesystem viewer.
	 */
	public default List<AbstractBreadcrumbViewer> getBreadcrumbViewers() { 
		List<AbstractBreadcrumbViewer> breadcrumbs = new ArrayList<>();
		AbstractBreadcrumbViewer breadcrumb;
	
		breadcrumb = getBreadcrumbViewer(DHBreadcrumbViewer.class);
		if (breadcrumb != null) {
			breadcrumbs.add(breadcrumb);
		}
		
		breadcrumb = getBreadcrumbViewer(VHBreadcrumbViewer.class);
		if (breadcrumb != null) {
			breadcrumbs.add(breadcrumb);
		}
		
		breadcrumb = getBreadcrumbViewer(ScopeBreadcrumbViewer.class);
		if (breadcrumb != null) {
			breadcrumbs.add(breadcrumb);
		}
	
		return breadcrumbs;
	}
	
	public LanguageKind getLanguageKind();
	
	public AbstractBreadcrumbViewer getBreadcrumbViewer(Class<?> breadcrumbType);
	
	public void createBreadcrumb(Class<?> breadcrumbType, AbstractBreadcrumbConfiguration configuration);
	
	public BreadcrumbInput getBCCache(Class<?> breadcrumbType);
	
	public void setBCCache(BreadcrumbInput cache, Class<?> breadcrumbType);
}
