/*
 * Language-specific supplier of design quick fixes, chosen by the proxy when its getNature value
 * equals the nature the proxy needs. Each factory method receives the marker, viewer, instance,
 * design element and trigger scope unchanged from the proxy, and whatever it returns is handed
 * back to the proxy's caller as is.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public interface IDesignElementQuickFixContributor {

	/**
	 * Compared with equals against the requested nature id, so it must match exactly, including
	 * case, to be chosen.
	 */
	String getNature();
	
	AbstractQuickFix getAddPortQuickFix(
			IMarker marker,
			ITextViewer viewer,
			IRfInstanceElement instance,
			IRfDesignElement designElement,
			IRfDesignElement triggerDesignScope,
			Set<IHid> undeclaredPortConnections);
	
	AbstractQuickFix getAddGenericQuickFix(
			IMarker marker,
			ITextViewer viewer,
			IRfInstanceElement instance,
			IRfDesignElement designElement,
			IRfDesignElement triggerDesignScope);
	
	AbstractQuickFix getUpdateInstanceQuickFix(
			IMarker marker,
			ITextViewer viewer,
			IRfInstanceElement instance,
			IRfDesignElement designElement,
			IRfDesignElement triggerDesignScope,
			List<IHidOperator> instancePortConnections,
			Collection<? extends IRfPortElement> designPorts);
}
