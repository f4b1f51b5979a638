package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.core.resources.IResource;

/**
 * Defines elements that have the capability to be the end of an jump to TLM path node. The resource is used to match
 *	with the jump to TLM action
 * 
 *
 */
public interface IJumpToTLMPathNode {
	/**
	 * Resource of this path node, matched against the jump to TLM action.
	 */
	IResource getResource();
}
