/*
 * Supplies the text and icon for each row of the trace connections tree, where rows are
 * IDVTElementWrapper objects holding a String, a TCNodeSignalPair or a TCNode. Text for a node
 * comes from its type, mostly through DHViewUtils label helpers. The font is styled by comparing
 * the node by identity with the start, start-why and selected-why nodes held by the owning view.
 * Images are chosen by node type, hot signals and hot port directions, then decorated with an end
 * point kind taken either from the pair or from the view. The view given to the constructor is
 * shared state, read again on each label request.
 */
package ro.evvono.dvt.ui.trace.connections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCNodeSignalPair;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsBatch;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsView;

/**
 * Label provider for the trace view tree viewer
 *
 */
public class TCLabelProvider extends DVTBaseLabelProvider {

	/**
	 * Owning view, queried on each request for the current start and why nodes, the end point kind
	 * of a node and the upper sash used when shortening pair text.
	 */
	private final TraceConnectionsView view;

	public TCLabelProvider(TraceConnectionsView view) {
		// Rejects null at once, because text for TCNode and pair rows and images for TCNode rows
		// all read from the view later.
		if (view == null) {
			throw new IllegalArgumentException(TCLabelProvider.class.getName() + " requires a " + TraceConnectionsView.class.getName());
		}
		this.view = view;
	}
	
	@Override
	public String getText(Object element) {
		String text = internalGetText(element);
		// internalGetText is documented as possibly null, so viewers get an empty label instead of
		// null.
		if (text == null) {
			return "";
		} else {
			return text;
		}
	}
	
	/** Can be null*/
	private String internalGetText(Object element) {
		// Non-wrapper elements get an empty label and no font change.
		if (!(element instanceof IDVTElementWrapper)) {
			return "";
		}
		IDVTElementWrapper wrapper = (IDVTElementWrapper)element;

		// The font is set as a side effect of computing text, before the element type is examined,
		// so String and pair rows that carry a MATCH attribute are bolded too.
		if(wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			this.setBoldFont(wrapper);
		}
		
		Object realElem = wrapper.getRfElement();
		if (realElem instanceof String ) {
			// special string elements, like ... or TOO_MUCH etc.
			return (String)realElem;
		} else if (realElem instanceof TCNodeSignalPair) {
			TCNode copyNode = ((TCNodeSignalPair)realElem).node;
			IRfNamedElement hotSignal = ((TCNodeSignalPair)realElem).hotSignal;
			
			// the names of the copies are too long, but the signal names too, so I shall concatenate and cut from front.
			final String hierarchyClean = TCViewUtils.pathToRoot(
			        copyNode, 
			        ".", 
			        new ViewsUtils.ITreePathAccessor<TCNode>() {

                        // Names each node on the path by its copy hierarchy name, and pathToRoot
                        // joins the pieces with the "." separator given above.
                        public String getNameForPath(TCNode wrapper) {
                            return TCViewUtils.getCopyHierarchyName(
                                    wrapper, 
                                    false);
                        }
                    });
			// For a hierarchy a.b and a signal label s the string is a.b.s, which
			// shortenTextInFront then cuts from the front with the view's upper sash, so the
			// signal end is the part kept.
			final String tooLongRep = hierarchyClean + "." + DHViewUtils.getSignalLabelText(hotSignal);
			return TCViewUtils.shortenTextInFront(tooLongRep, 55, view.getUpperSash());
		} else if (!(realElem instanceof TCNode )) {
			// no real element can be found
			return "";
		}

        // From here on the row holds a TCNode, since strings, pairs and other objects have already
        // returned.
        TCNode node = (TCNode)realElem;

		TCNode startNode = view.getStartNode();
		TCNode startWhyNode = view.getStartWhyNode();
		TCNode selectedWhyNode = view.getSelectedWhyNode();
		
		// Nodes are compared by reference with the view's current nodes. The three checks are
		// independent, so one node can get several setBoldFont calls, and the bold italic call
		// always comes last.
		if (node == startNode) {
		    // makes the starting node displayed in bold (font style flags 9)
			setBoldFont(wrapper, 9);
		}
		if (node == startWhyNode) {
			setBoldFont(wrapper, 9);
		}
		if (node == selectedWhyNode) {
		    // makes the selected node of interest bold and italic
			setBoldFont(wrapper, SWT.BOLD | SWT.ITALIC);
		}
		
		String text = getTextForModelNode(node);
		// Nodes marked as lying on the why path get a "* " prefix, so a label u1 becomes * u1.
		if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.WHYPATHNODE) != null) {
			text = "* " + text;
		}
		return text;
	}

	/** Provides name for a trace connect node
	 *
	 */
	private String getTextForModelNode(TCNode modelNode) {
		// A null node gets an empty label; otherwise the node type selects where the text comes
		// from.
		if (modelNode == null) {
			return "";
		}
		
		switch(modelNode.type) {
		case DESIGN:
			return DHViewUtils.getLabelText(
			        modelNode.namedElement, 
			        modelNode.component, 
			        modelNode.designHint, 
			        PrefConst.getDHViewPrependLibrary(), 
			        false);
		case INSTANCE:
			// An array instance shows its own label followed by the design hint label, as in label
			// : design text. Other instances use the same call as DESIGN nodes.
			if (modelNode.namedElement instanceof IRfInstanceElement && ((IRfInstanceElement)modelNode.namedElement).isArray()) {
				return modelNode.getLabel() + " : " + DHViewUtils.getLabelText(
				        modelNode.designHint, 
				        modelNode.component, 
				        modelNode.designHint, 
				        PrefConst.getDHViewPrependLibrary(),
				        false);
			} else {
				// simple case
			    return DHViewUtils.getLabelText(
	                    modelNode.namedElement, 
	                    modelNode.component, 
	                    modelNode.designHint, 
	                    PrefConst.getDHViewPrependLibrary(), 
	                    false);
			}
		case BLOCK:
			// some basic information about a block
			String addInfo = null;
			// A block uses its own label only when TCUtils finds EL memory for it and that label
			// is non-empty. Otherwise it falls back to the design hierarchy label.
			Object elMem = TCUtils.getELMemory(modelNode);
			if (elMem != null) {
			    addInfo = modelNode.getLabel();
			} 
			
			if (addInfo != null && !addInfo.isEmpty()) {
				return addInfo;
			} else {
				return DHViewUtils.getLabelText(
				        modelNode.namedElement, 
				        modelNode.component, 
				        modelNode.designHint, 
				        PrefConst.getDHViewPrependLibrary(), 
				        false);
			}
		case RECURRENCE_DETECTED:
			// detected recurrence on the current path
			return "Recurrence Detected";
		// Any type without a case gets an empty label.
		default:
			return "";
		}
	}
	
	
	@Override
	public Image getImage(Object element) {
		// Non-wrapper rows, and wrappers holding neither a pair nor a TCNode, get the NONE image.
		if (!(element instanceof IDVTElementWrapper)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		element = ((IDVTElementWrapper)element).getRfElement();
		// A pair row takes its node's icon and decorates it with the end point kind stored in the
		// pair, without asking the view.
		if (element instanceof TCNodeSignalPair) {
			TCNode copyNode = ((TCNodeSignalPair)element).node;
			Image copyImage = getImageForModelNode(copyNode);
			copyImage = TCViewUtils.getEndKindDecoratedImage(copyImage, ((TCNodeSignalPair)element).endPointKind);
			return copyImage;
		} else if (!(element instanceof TCNode )) {
            // element is not of the correct type
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }

        TCNode node = (TCNode)element;
		
		Image original = getImageForModelNode(node);
		
		// For a plain node the view decides the end point kind, and the base icon is decorated
		// with it.
		TCViewUtilsBatch.TCEndPointKind endPointKind = view.isEndNode(node);
		original = TCViewUtils.getEndKindDecoratedImage(original, endPointKind);
		
		return original;
	}

	/** Will take the proper element image for a Model node
	 *
	 */
	private static Image getImageForModelNode(TCNode modelNode) {
		// A null node gets the NONE image.
		if (modelNode == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		
		switch(modelNode.type) {
		case DESIGN:
			// Only a design without hot signals returns here. A design with hot signals has no
			// return or break, so it falls through into the INSTANCE case below and gets a port or
			// wire image.
			if (!modelNode.hasHotSignals()) {
				// unconnected design: gray image by design kind
				switch(DesignUtils.getDesignKind(modelNode.namedElement)) {
				case VHDL_ENTITY:
				case VHDL_VUNIT:
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENTITY_GRAY);
				case VHDL_ARCHITECTURE:
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARCHITECTURE_GRAY);
				case VHDL_CONFIGURATION:
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONFIGURATION_GRAY);
				case VHDL_COMPONENT:
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COMPONENT_GRAY);
				case VLOG_MODULE:
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_GRAY);
				case VLOG_PROGRAM:
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROGRAM_GRAY);
				case VLOG_INTERFACE:
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_GRAY);
				case VLOG_PRIMITIVE:
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PRIMITIVE_GRAY);
				default:
					return DVTImages.imageCache.getImage(DVTImages.NONE);
				}
			}
		case INSTANCE:
			if (!modelNode.hasHotSignals()) {
				// unconnected instance: gray image by kind of its design
				IRfDesignElement node = DesignUtils.getDesign(modelNode.designRequest());
				IRfNamedElement.ElementKind kind = DesignUtils.getDesignKind(node);
				
				if (kind == IRfNamedElement.ElementKind.VLOG_INTERFACE) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_GRAY);
				} else if (kind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARCHITECTURE_GRAY);
				} else {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_GRAY);
				}
			}
			if (modelNode.hasHotPorts()) {
				
				// Direction flags build up over the hot ports, and the loop returns the
				// multi-direction icon as soon as two different directions have been seen. For
				// example, ports input then inout return it on the second pass.
				boolean input = false;
				boolean output = false;
				boolean inout = false;
				
				for(IRfPortElement p: modelNode.getHotPorts()) {
					if (p.isInput()) {
						input = true;
					} else if (p.isOutput()) {
						output = true;
					} else if (p.isInout()) {
						inout = true;
					} else if (p.isInterfacePort()) {
						// if it's an interface port, think of it as if it's also an output port. Should be refactored TODO
						// same for ports of type record. They are interface ports
						output = true;
						input = true;
					}

					// An interface port sets both input and output, so it returns the
					// multi-direction icon on its own.
					if (input &&output) {
						// mixed directions
						return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TRACE_MULTIDIR_PORT);
					} else if (input && inout) {
						return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TRACE_MULTIDIR_PORT);
					} else if (output && inout) {
						return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TRACE_MULTIDIR_PORT);
					}
				}
				
				// Reached only when at most one direction was seen, with inout checked first. If
				// no port matches any direction check, all flags stay false and the no-direction
				// icon is used.
				if (inout) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INOUT_PORT);
				} else if (input){
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INPUT_PORT);
				} else if (output) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_OUTPUT_PORT);
				} else {
					// no direction detected
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_NODIR_PORT);
				}
			} else {
				// no ports connected, only things like wires, signals, variables probably.
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_WIRE);
			}
		case BLOCK:
			// Blocks with hot signals look like wires; other blocks use the gray condition icon.
			if (modelNode.hasHotSignals()) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_WIRE);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITION_GRAY);
			}
		case RECURRENCE_DETECTED:
			return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
		default:
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
	}
}
