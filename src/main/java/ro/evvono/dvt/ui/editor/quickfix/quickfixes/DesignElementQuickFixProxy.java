/*
 * Finds, through the Eclipse extension registry, the contributor registered for a language nature
 * and forwards quick fix requests to it. The constructor stores the marker, viewer, instance,
 * design element and trigger design scope, and each quick fix getter passes all of them on
 * unchanged to the chosen contributor. Add-port and add-generic choose the contributor from the
 * design element's kind, while update-instance chooses it from the language of the instance's
 * declaration. Contributors are looked up afresh on every request, and a null result means no
 * contributor matched.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;

public class DesignElementQuickFixProxy {

	/**
	 * Id of the extension point read by the contributor lookup; extensions under it are expected
	 * to hold only elements named by the next constant.
	 */
	public static final String DVT_DESIGN_ELEM_QUICK_FIX_CONTRIBUTOR_EXTENSION_POINT_ID = "ro.evvono.dvt.designElementQuickFixContributor";
	public static final String DVT_DESIGN_ELEM_QUICK_FIX_CONTRIBUTOR_ELEMENT = "designElementQuickFixContributor";

	private IMarker marker;
	private ITextViewer viewer;
	private IRfInstanceElement instance;
	private IRfDesignElement designElement;
	
	private IRfDesignElement triggerDesignScope;

	public DesignElementQuickFixProxy(IMarker marker, ITextViewer viewer, IRfInstanceElement instance, IRfDesignElement designElement, IRfDesignElement triggerDesignScope) {
		setMarker(marker);
		setViewer(viewer);
		setInstance(instance);
		setDesignElement(designElement);
		setTriggerDesignScope(triggerDesignScope);
	}

	/**
	 * Get "add port" quick fix
	 * 
	 * @param undeclaredPortConnections
	 * @return the quick fix of the contributor for the design element's nature, or null if there is none
	 */
	public AbstractQuickFix getAddPortQuickFix(Set<IHid> undeclaredPortConnections) {
		// The nature comes from the design element's kind, so any kind other than VHDL_ENTITY or
		// VLOG_MODULE gives a null nature and this method returns null.
		IDesignElementQuickFixContributor delegate = getContributorByDesignElemNature(getDesignElementNature());
		if(delegate == null)
			return null;
		return delegate.getAddPortQuickFix(marker, viewer, instance, designElement, triggerDesignScope, undeclaredPortConnections);
	}

	/**
	 * Get "add generic" quick fix
	 * 
	 * @return the quick fix of the contributor for the design element's nature, or null if there is none
	 */
	public AbstractQuickFix getAddGenericQuickFix() {
		IDesignElementQuickFixContributor delegate = getContributorByDesignElemNature(getDesignElementNature());
		if(delegate == null) {
			return null;
		}
		
		return delegate.getAddGenericQuickFix(marker, viewer, instance, designElement, triggerDesignScope);
	}

	/**
	 * Get "update instance" quick fix
	 * 
	 * @param instancePortConnections
	 * @param designPorts
	 * @return the quick fix of the contributor for the instance declaration's language, or null if there is none
	 */
	public AbstractQuickFix getUpdateInstanceQuickFix(
			List<IHidOperator> instancePortConnections,
			Collection<? extends IRfPortElement> designPorts) {
		// Unlike the other two requests, the contributor is chosen by the language of the
		// instance's declaration rather than by the design element's kind; a missing declaration
		// or language kind gives null.
		IRfDefElement decl = instance.getDeclaration();
		if(decl == null)
			return null;
		
		LanguageKind l = decl.getLanguageKind();
		if(l == null)
			return null;
		
		IDesignElementQuickFixContributor delegate = getContributorByDesignElemNature(l.NATURE_ID);
		if(delegate == null)
			return null;	
		
		// A null design port collection is replaced by an empty list, so the contributor never
		// receives null for it.
		return delegate.getUpdateInstanceQuickFix(marker, viewer, instance, designElement, triggerDesignScope, instancePortConnections, designPorts == null ? Collections.emptyList() : designPorts);
	}
	
	private List<IDesignElementQuickFixContributor> getDesignElementQuickFixContributors()
	{
		List<IDesignElementQuickFixContributor> delegates = new ArrayList<>();

		try {
			// Each call reads the registry again and creates new contributor objects, so nothing
			// is cached between quick fix requests.
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
					.getExtensionPoint(
							DVT_DESIGN_ELEM_QUICK_FIX_CONTRIBUTOR_EXTENSION_POINT_ID);
			for (IExtension extension : extensionPoint.getExtensions()) {
				for (IConfigurationElement configurationElement : extension
						.getConfigurationElements()) {
					// An element with another name is only logged; the loop does not skip it and
					// still tries to create its class.
					if (!DVT_DESIGN_ELEM_QUICK_FIX_CONTRIBUTOR_ELEMENT
							.equals(configurationElement.getName())) {
						DVTLogger.INSTANCE.logError(new Exception(
								"Invalid element: " + configurationElement
										+ "for extension point: "
										+ DVT_DESIGN_ELEM_QUICK_FIX_CONTRIBUTOR_EXTENSION_POINT_ID));
					}

					// createExecutableExtension instantiates the class named by the element's
					// class attribute, and the cast expects it to implement the contributor
					// interface.
					IDesignElementQuickFixContributor service = (IDesignElementQuickFixContributor) configurationElement
							.createExecutableExtension("class");

					delegates.add(service);
				}
			}
		} catch (CoreException e) {
			// A CoreException stops the scan, and the contributors created before it are still
			// returned.
			DVTLogger.INSTANCE.logError(e);
		}
		return delegates;
	}
	
	private IDesignElementQuickFixContributor getContributorByDesignElemNature(String nature)
	{
		// A null or empty nature returns at once without reading the registry.
		if(nature == null || nature.isEmpty())
			return null;
		
		List<IDesignElementQuickFixContributor> delegates = getDesignElementQuickFixContributors();
		// The first contributor whose nature equals the requested one wins, so among duplicates
		// the registry's order decides.
		for(IDesignElementQuickFixContributor d : delegates)
			if(nature.equals(d.getNature()))
				return d;

		return null;
	}

	public String getDesignElementNature() {
		// Maps the design element's kind to a project nature id; every other kind yields null,
		// which the lookup treats as having no contributor.
		switch (getDesignElement().getKind()) {
		case VHDL_ENTITY:
			return "ro.evvono.vhdldt.VhdlNature";
		case VLOG_MODULE:
			return "ro.evvono.vlogdt.VlogNature";
		default:
			return null;
		}
	}

	public IMarker getMarker() {
		return marker;
	}

	public void setMarker(IMarker marker) {
		this.marker = marker;
	}

	public ITextViewer getViewer() {
		return viewer;
	}

	public void setViewer(ITextViewer viewer) {
		this.viewer = viewer;
	}

	public IRfDesignElement getTriggerDesignScope() {
		return triggerDesignScope;
	}

	public void setTriggerDesignScope(IRfDesignElement triggerDesignScope) {
		this.triggerDesignScope = triggerDesignScope;
	}

	public IRfDesignElement getDesignElement() {
		return designElement;
	}

	public void setDesignElement(IRfDesignElement designElement) {
		this.designElement = designElement;
	}

	public IRfInstanceElement getInstance() {
		return instance;
	}

	public void setInstance(IRfInstanceElement instance) {
		this.instance = instance;
	}
}
