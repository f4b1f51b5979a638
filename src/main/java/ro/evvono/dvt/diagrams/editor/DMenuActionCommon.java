package ro.evvono.dvt.diagrams.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLELInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;

public abstract class DMenuActionCommon implements DMenuItem {

    /**
     * The diagram this action works on
     */
    protected DDiagram diagram;

    /**
     * The text appearing on the menu
     */
    protected String text;

    public DDiagram getDiagram() {
        return diagram;
    }

    /**
     * Utility method of getting the breadcrumb "upward" of the breadcrumb input
     * for the diagram indicated by the breadcrumb of the given editor. The
     * returned result contains an element path pointing to one segment upwards,
     * a rf named element pointed by the returned breadcrumb path, a list with
     * the full breadcrumb list and a top selection NL elements.
     * <p>
     * The returned result is <code>null</code> if no value can be determined
     * and will not open a new editor (no viewer on the breadcrumbInput).
     *
     * @param initialTop the gate to be selected in the result
     * @return the result or <code>null</code>
     */
    public TopInstanceResult getBreadcrumbUpwardsOf(NLInstanceGate initialTop) {

        // get the rf mixed lang manager
    	final RfMixedLangManager rfML = RfMixedLangManager.getInstance();
    	// With no elaboration manager for the project, for example when there is no active diagram
    	// editor, nothing can be resolved.
    	ELManager elabManager = rfML.getELManager(getProject());
        if (elabManager == null) {
            return null;
        }

        // compute the breadcrumb input
        BreadcrumbInput breadcrumbInput = getBreadcrumbInput();
        if (breadcrumbInput == null) {
            return null;
        }

        // get the parent input, skipping generate blocks
        breadcrumbInput = breadcrumbInput.getParentInputExcludingGenerates();
        if (breadcrumbInput == null) {
            return null;
        }

        // check that the selected path for the parent is an intermediate path
        IRfBreadcrumbElement topSegment = breadcrumbInput.getLeafSegment();
        if (!(topSegment instanceof ElementPath)) {
            return null;
        }
        // The root path has no parent instance to show, so moving up from it gives no result.
        if (ElementPath.$ROOT_NAME_PATH.equals(topSegment)) {
            return null;
        }

        // compute the instance for the breadcrumb top segment
        ElementPath breadcrumbInputPath = (ElementPath) topSegment;
        // The breadcrumb path must be turned into elaboration form before the elaboration memory
        // is queried.
        ELInstance top = elabManager.getMemory().instanceFor(breadcrumbInputPath.toElaborationForm());
        if (top == null) {
            return null;
        }
        IRfInstanceElement topInstance = top.getDescription();

        // repack the result
        ElementPath breadcrumbElementPath = breadcrumbInput.getElementPath();
        // The element path comes from the parent input, not from its leaf segment; the initial
        // gate is the only element selected.
        return new TopInstanceResult(breadcrumbElementPath, topInstance, breadcrumbInput.getInputSegments(),
                Collections.singletonList(initialTop));
    }

    /**
     * Utility method of getting the breadcrumb "down" of the given model and
     * selection. The returned result is <code>null</code> if no value can be
     * determined and will not open a new editor (no viewer on the breadcrumb
     * input). This can be directly used for a diving action (e.g. open the
     * design at the dived in path).
     *
     * @param element the element to dive into
     * @param originalElements the elements to be selected
     * @return the result or <code>null</code>
     */
    public TopInstanceResult getBreadcrumbDownwardOf(NLAbstractBase element, Set<NLAbstractBase> originalElements) {

        // get the current editor
        IDVTBreadcrumbHost activeEditor = getEditor();
        if (activeEditor == null) {
            return null;
        }

        /**
         * Take the connected ports and get their gate. Store the gate for the elements
         * that will be used for selections
         */
        NLInstanceGate enclosingGate = null;
        if (element instanceof NLPort){
           // For a port, the gate that matters is the one enclosing the port's own gate, so diving
           // from a port enters the instance the port belongs to. Generate blocks are skipped in
           // both branches.
           enclosingGate = ((NLPort)element).getEnclosingGate().getEnclosingGateExcludingGenerateBlocks();
        } else {
           enclosingGate = (NLInstanceGate) element.getEnclosingGateExcludingGenerateBlocks();
        }

        // Resolve the copyElements used for selections
        List<NLAbstractBase> copyElements = new ArrayList<>();
        for (NLAbstractBase copyElement : originalElements) {
            // This tests the dived element, not each selected element: when diving through a port,
            // every selected element is replaced by its enclosing gate.
            if (element instanceof NLPort){
                copyElements.add(copyElement.getEnclosingGate());
            } else {
                copyElements.add(copyElement);
            }
        }


        // compute the new breadcrumb path elements:
        // - current path
        // - append breadcrumb path elements of the gate
        List<BreadcrumbSegment> breadcrumbSegments = null;



        BreadcrumbInput breadcrumbInput = getBreadcrumbInput();
        if (breadcrumbInput != null) {
            // take the input segments
            List<BreadcrumbSegment> inputPathElements = breadcrumbInput.getInputSegments();
            if (inputPathElements == null) {
                inputPathElements = new ArrayList<BreadcrumbSegment>(2);
            }

            // reverse order of enclosing gate segments
            // we must start with the final segment and append all the previous ones
            List<BreadcrumbSegment> gatePathElements = enclosingGate.getPathSegments();
            if (gatePathElements != null) {
                // Collections.reverse changes the list returned by getPathSegments in place.
                Collections.reverse(gatePathElements);
                if (!inputPathElements.isEmpty()) {
                    // Segments already in the current breadcrumb are dropped so the shared prefix
                    // is not added twice.
                    gatePathElements.removeAll(inputPathElements);
                }
                // The gate segments are added to the list returned by the input; when that list
                // was null, a new list is used instead.
                inputPathElements.addAll(gatePathElements);
                breadcrumbSegments = inputPathElements;
            }
        }


        // compute the selection
        IRfNamedElement instanceOrDesign = null;
        // Elaborated instance gates map to a wrapper whose description is the instance; other
        // gates map straight to a named element, so a design is used.
        if (enclosingGate instanceof NLELInstanceGate) {
            instanceOrDesign = ((NLELInstanceGate) enclosingGate)
                    .getMapping(DiagramInstanceWrapper.class).getDescription();
        } else {
            instanceOrDesign = enclosingGate.getMapping(IRfNamedElement.class);
        }

        // create the result
        if (breadcrumbSegments == null) {
            // With no usable breadcrumb, the result still carries the element and the selection,
            // but no path or segments, so the caller opens it without breadcrumb navigation.
            return new TopInstanceResult(null, instanceOrDesign, null, copyElements);
        }
        // The list is not empty here: the gate segments were just appended to it, and the last one
        // is the new leaf.
        BreadcrumbSegment breadcrumbSegment = breadcrumbSegments.get(breadcrumbSegments.size() - 1);
        if (breadcrumbSegment == null) {
            return new TopInstanceResult(null, instanceOrDesign, null, copyElements);
        }
        IRfBreadcrumbElement elementPath = breadcrumbSegment.getElement();
        if (!(elementPath instanceof ElementPath)) {
            return new TopInstanceResult(null, instanceOrDesign, null, copyElements);
        }
        return new TopInstanceResult((ElementPath) elementPath, instanceOrDesign, breadcrumbSegments, copyElements);
    }

    /**
     * Utility method to get the breadcrumb input for the current editor.
     *
     * @return the input or <code>null</code> is no value can be retrieved,
     */
    protected BreadcrumbInput getBreadcrumbInput() {
        // Breadcrumb input is only read from a DHBreadcrumbViewer on the current editor; it is
        // null when there is no editor.
        return DiagramBreadcrumbUtils.getBreadcrumbInput(DHBreadcrumbViewer.class, getEditor());
    }

    /**
     * @param diagram the diagram to be processed.
     * @return the depth of the schematic diagram, otherwise 1.
     */
    public int getDepth(DDiagram diagram) {
        // Diagrams that are not schematic are always treated as one level deep.
        int depth = 1;
        if (diagram instanceof DSchematicDiagram) {
            depth = ((DSchematicDiagram) diagram).getDepth();
        }
        return depth;
    }

    /**
     *
     * Implementation to be shared between the different supported versions of
     * the action
     *
     */
    public abstract void run();

    protected abstract IProject getProject();

    /**
     * @return the active editor or <code>null</code>.
     */
    protected abstract IDVTBreadcrumbHost getEditor();

    protected abstract List<BreadcrumbSegment> getBreadcrumbSegments();

    /**
     * Actual editor opening operation.
     */
    protected abstract void openEditor(DDiagramEditorFactory editorFactory);

    /**
     * Actual editor opening operation, either default or with the new editor.
     *
     * @param editorFactory
     * @param openNewEditor - If true then open new editor
     */
    protected abstract void openEditor(DDiagramEditorFactory editorFactory, boolean openNewEditor);

    /**
     * Actual editor opening/refreshing operation.
     *
     */
    protected abstract void openReuseEditor(DDiagramEditorFactory factory, DDiagramEditor diagramEditor);

    // ------------------------------------------------------------------------------
    // -- results and parameters
    // ------------------------------------------------------------------------------

    /**
     * Class that stores all the user required information about the selected
     * top level instance and elements that are selected.
     */
    public static class TopInstanceResult {
        /**
         * Any field may be null; callers must check each one before using it.
         */
        private ElementPath topInstancePath;
        private IRfNamedElement topNamedElement;
        private List<BreadcrumbSegment> breadcrumbSegments;
        private List<NLAbstractBase> copyElement;

        public TopInstanceResult(ElementPath instancePath, IRfNamedElement namedElement,
                                 List<BreadcrumbSegment> newBreadcrumbSegments, List<NLAbstractBase> copyElement
        ) {
            this.topInstancePath = instancePath;
            this.topNamedElement = namedElement;
            this.breadcrumbSegments = newBreadcrumbSegments;
            this.copyElement = copyElement;
        }

        /**
         * @return the (absolute) path to the top instance to be contained in
         * the editor. It may be <code>null</code> for design case when
         * the design is loaded in the canvas
         */
        public ElementPath getInstancePath() {
            return topInstancePath;
        }

        /**
         * @return the top instance to be elaborated (for instance or design
         * case) on the diagram.
         */
        public IRfNamedElement getNamedElement() {
            return topNamedElement;
        }

        /**
         * @return the list with the breadcrumb path segments to be set on the
         * new editor. If <code>null</code> no direction is provided.
         */
        public List<BreadcrumbSegment> getBreadcrumbSegments() {
            return breadcrumbSegments;
        }

        /**
         * @return a "copy" of the selected elements to be selected on the
         * elaborated diagram.
         */
        public List<NLAbstractBase> getCopyElements() {
            return copyElement;
        }
    }

}
