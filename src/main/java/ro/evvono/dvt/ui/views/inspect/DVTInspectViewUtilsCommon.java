package ro.evvono.dvt.ui.views.inspect;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.action.draw.obj.IDActionDiagramObject;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDObject;
import ro.evvono.dvt.diagrams.ch.model.ICHElement;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMActionMessages;
import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawUtils;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.model.IUMLInspectViewSelectable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.elaboration.ELBatchUtils;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.GoToInfoWithBreadcrumbElement;
import ro.evvono.dvt.model.reflection.GoToInfoWithPlainText;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyPortsView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Shared builder for Inspect View input: turns diagram selections, go-to markers, declarations,
 * constants, files and problem rows into text plus highlight, hyperlink and line-number positions.
 * Every offset it produces is relative to the content built so far, so callers must pass the
 * running content length as currentOffset when they append several inputs.
 */
public abstract class DVTInspectViewUtilsCommon {

    /**
     * The maximum number of lines from Inspect View, for elements others than net
     */
    public static final int INSPECT_VIEW_MAX_LINES = 1000;

    /**
     * The maximum number of lines from Inspect View context, for elements others than net
     */
    public static final int INSPECT_VIEW_MAX_CONTEXT_LINES = 1000;

    protected static final String ONE_SPACE = " ";
    protected static final String THREE_SPACES = "   ";

    protected static final String VHDL_COMMENT_START = "--";
    protected static final String VLOG_COMMENT_START = "//";

    /**
     * The label for the number in the inspect view
     */
    public static final String NUMBER = "Number : ";

    /**
     * Common initial number prefix text
     */
    protected static final String INITIAL_VALUE = "Initial value : ";

    protected static final String ACTUAL_VALUE = "Actual value : ";
    
    /**
     * New line.
     */
    protected static final String NEW_LINE = "\n";

    /**
     * The ID of a DVT-specific extension point reserved for additional extension of the contributors present in the {@link DVTViewContributors} registry
     * 
     */
    protected static final String EXTENSION_POINT_ID = "ro.evvono.dvt.inspectViewInputContributors";

    /**
     * semicolon pattern
     */
    protected static final Pattern SEMI_COLON_PATTERN = Pattern.compile(";");

    /**
     * spaces pattern
     */
    protected static final Pattern SPACE_PATTERN = Pattern.compile("\\s");

    /**
     * Same width as the 18-character headers, used to indent continuation rows.
     */
    private static final String EMPTY_SPACES = "                  ";

    /**
     * The problemSourceHeader for multiple source files
     */
    private static final String PROBLEM_SOURCE_HEADER = "Source:           ";
    /**
     * The design paths header for multiple design contexts
     */
    private static final String DESIGN_PATHS_HEADER = "Paths:            ";
    /**
     * The design context header for multiple design contexts
     */
    private static final String DESIGN_CONTEXT_HEADER = "Context:          ";
    /**
     * The marker location header
     */
    private static final String MARKER_LOCATION_HEADER = "Location:         line ";
    /**
     * The marker severity header
     */
    private static final String MARKER_SEVERITY_HEADER = "Severity:         ";
    /**
     * The marker message header
     */
    protected static final String MARKER_MESSAGE_HEADER = "Message:          ";

    /**
     * The file key in the info
     */
    protected static final String MARKER_FILE = "file";
    /**
     * The severity key in the info
     */
    protected static final String MARKER_SEVERITY = "severity";
    /**
     * The line number key in the info
     */
    protected static final String MARKER_LINE = "lineNumber";
    /**
     * The message key in the info
     */
    protected static final String MARKER_MESSAGE = "message";
    
    protected static final String MARKER_HIT = "ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute";

    /**
     * The information about the folder name
     */
    protected static final String FOLDER_NAME = "Folder name:      ";

    /**
     * The information about the files system path
     */
    protected static final String SYSTEM_PATH = "System path:      ";

    /**
     * The information about the folder physical path
     */
    protected static final String PHYSICAL_PATH = "Physical path:    ";

    /**
     * The information about the project identifier
     */
    private static final String PROJECT_IDENTIFIER = "Project:          ";

    /**
     * The information about the project path
     */
    protected static final String PROJECT_PATH = "Path in project:  ";

    /**
     * The information about the file name
     */
    private static final String FILE_NAME = "File name:        ";

    /** The information about the compilation status of the file - Read-only - true if it is the case */
    private static final String READ_ONLY = "Read-only:        ";

    /**
     * The information about the compilation index
     */
    private static final String COMPILE_INDEX = "Compile index:    ";

    /**
     * The information about the compilation indices
     */
    private static final String COMPILE_INDEXES = "Compile indexes:  ";

    /**
     * The information about the compilation syntax (if not compiled, this information prefix is omitted)
     */
    private static final String COMPILE_SYNTAX = "Compile syntax:   ";

    private static final String NOT_COMPILED = "N/A (Not compiled by DVT)";

    /**
     * The linter title shown in linter problems view
     */
    private static final String CHECK_NAME = "Check name:       ";

    /**
     * The linter description shown in linter problems view
     */
    private static final String CHECK_DESCRIPTION = "Check description:";

    /**
     * Split pattern for '\n'.
     */
    private static final Pattern LINE_SPLIT_PATTERN = Pattern.compile("\\n");

    /**
     * The available bases & correspondent strings for displaying in the inspect view
     */
    protected static final Map<Integer, String> BASES = new LinkedHashMap<>();
    static {
        BASES.put(2, "Base  2: ");
        BASES.put(8, "Base  8: ");
        BASES.put(10, "Base 10: ");
        BASES.put(16, "Base 16: ");
    }

    /**
     * The registry of inspect view contributors
     */
    protected static final List<IInspectViewContributor> inspectContributors =
        DVTViewContributors.getInstance().getAllInstanceOf(IInspectViewContributor.class);

    /**
     * The compile index info when no indent is used
     */
    protected static final String COMPILE_INDEX_NO_INDENT = "Compile index: ";

    /**
     * The compile index info when no indent is used
     */
    protected static final String COMPILE_INDEXES_NO_INDENT = "Compile indexes: ";

    private static final String FILE_INFORMATION = "File";

    private static final String FILE_INFORMATION_WITH_ELEMENT_INFO = "in file";

    /**
     * Comparator for sorting, according to the filepath, line, offset.
     */
    private static final Comparator<InspectViewGoToInfo> goToInfoComparator = (info1, info2) -> {

        GoToInfo gotoInfo1 = info1.getGotoInfo();
        GoToInfo gotoInfo2 = info2.getGotoInfo();
        
        //When both are without file info, they should be equal. 
        if ((gotoInfo1 instanceof GoToInfoWithPlainText) && (gotoInfo2 instanceof GoToInfoWithPlainText)) {
            return 0;
        }
        
        //If the first one is without file info, it is smaller. 
        if (gotoInfo1 instanceof GoToInfoWithPlainText) {
            return -1;
        }
        
        //If the second one is without file info, it is smaller. 
        if (gotoInfo2 instanceof GoToInfoWithPlainText) {
            return 1;
        }
        
        String file1 = gotoInfo1.filePath;
        String file2 = gotoInfo2.filePath;
        if (file1 == null && file2 == null) {
            return 0;
        } else if (file1 == null) {
            return -1;
        } else if (file2 == null) {
            return 1;
        }

        if (!file1.equals(file2)) {
            return file1.compareTo(file2);
        }

        int line1 = gotoInfo1.line;
        int line2 = gotoInfo2.line;
        if (line1 != line2) {
            return line1 - line2;
        }

        int offset1 = gotoInfo1.offset;
        int offset2 = gotoInfo2.offset;
        return offset1 - offset2;
    };

    /**
     * Creates the {@link InspectViewUpdateEvent} from the {@link GoToInfo}-s of the selected elements from the netlist
     * view.
     * 
     * @param hits the selected {@link DSelectable}-s from the netlist view
     * @param project the project
     * @return the event or <code>null</code> if none
     */
    public InspectViewUpdateEvent createInspectViewNLEvent(Set<DSelectable> hits, IProject project) {
        if (hits == null || hits.isEmpty() || project == null) {
            return null;
        }

        Set<InspectViewGoToInfo> infos = new HashSet<>();
        for (DSelectable hit : hits) {
            INLViewSelectable nlSelectable = KLayDrawUtils.getNLViewSelectable(hit);
            if (nlSelectable == null) {
                continue;
            }

            //If the hit is an edge, all associated flow signals markers are obtained. 
            if (nlSelectable instanceof NLConnection && ((NLConnection)nlSelectable).isEdge()) {

                Collection<GoToInfo> cachedFlowSignals = ((NLConnection)nlSelectable).getCachedFlowGoToInfos();
                if (cachedFlowSignals == null || cachedFlowSignals.isEmpty()) { //No cached flow found, continuing. 
                    continue;
                }

                for (GoToInfo cachedFlowSignal : cachedFlowSignals) {
                    infos.add(new InspectViewGoToInfo(cachedFlowSignal));
                }
                continue;
            }

            if (nlSelectable instanceof NLConnection && ((NLConnection)nlSelectable).isImplicitSignal()) {

                if (nlSelectable.getGoToSource() == null) {
                    continue;
                }
                
                for (GoToInfo goToInfo : nlSelectable.getGoToSource()) {
                    // An implicit signal has no source line, so its label is shown as a number in
                    // several bases instead.
                    InspectViewInput processedNumber =
                        processNumber(((NLConnection)nlSelectable).getLabel(), goToInfo.languageKind);
                    infos.add(new InspectViewGoToInfo(goToInfo, processedNumber.getContent()));
                }

                continue;
            }
            
            //If the hit is a port, all connected flow signals are obtained. 
            if (nlSelectable instanceof NLPort) {

                if (nlSelectable.getGoToSource() == null) {
                    continue;
                }

                ElementPath path = null;
                NLGate enclosingGate = ((NLPort)nlSelectable).getEnclosingGate();
                // A port takes its hierarchical path from the enclosing instance gate, if there is
                // one.
                if (enclosingGate instanceof NLInstanceGate) {
                    path = NLUtils.getGatePathToTop((NLInstanceGate)enclosingGate);
                }

                for (GoToInfo cachedFlowSignal : nlSelectable.getGoToSource()) {
                    infos.add(new InspectViewGoToInfo(cachedFlowSignal, path));
                }

                continue;
            }

            if (nlSelectable.getGoToSource() == null) {
                continue;
            }

            ElementPath path = null;
            if (nlSelectable instanceof NLInstanceGate) {
                path = NLUtils.getGatePathToTop((NLInstanceGate)nlSelectable);
            }

            for (GoToInfo cachedFlowSignal : nlSelectable.getGoToSource()) {
                infos.add(new InspectViewGoToInfo(cachedFlowSignal, path));
            }
        }
        if (infos.isEmpty()) {
            return null;
        }

        List<InspectViewGoToInfo> infosList = new ArrayList<>(infos);
        // The language kind comes from the first info that has one. HashSet order makes that
        // choice arbitrary when kinds differ.
        for (InspectViewGoToInfo info : infosList) {
            GoToInfo marker = info.getGotoInfo();
            if (marker == null || marker.languageKind == null) {//No language kind found, continuing. 
                continue;
            }
            return new InspectViewUpdateEvent(infosList, project, marker.languageKind,
                InspectViewUpdateEventCommon.TYPE.DIAGRAM);
        } // for each marker

        return null;
    }

    /**
     * Creates the {@link InspectViewUpdateEvent} from the {@link GoToInfo}-s of the selected elements from the FSM
     * view.
     * 
     * @param hits the selected {@link DSelectable}-s from the FSM view
     * @param diagram the {@link DDiagram}
     * @param project the project
     * @return the event or <code>null</code> if none
     */
    public InspectViewUpdateEvent createInspectViewFSMEvent(Set<DSelectable> hits, DDiagram diagram,
        IProject project) {
        if (hits == null || hits.isEmpty() || project == null) {
            return null;
        }

        // An identity-based set keeps distinct transition objects even when they are equal by
        // equals().
        Collection<FSMTransition> transitions = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<InspectViewGoToInfo> infos = new HashSet<>(hits.size());
        for (DSelectable hit : hits) {
            if (!(hit instanceof FSMDObject)) {
                continue;
            }

            IFSMViewSelectable selectable = FSMDrawUtils.getFSMObjectFromFSMDObject((FSMDObject)hit, IFSMViewSelectable.class);
            if (selectable == null) {
                continue;
            }
            
            // when the selected hit is a FSMTransition, only transitions are grouped
            if (selectable instanceof FSMTransition) {
                // adding transitions in order to group them
                transitions.add((FSMTransition)selectable);
            }

            Collection<GoToInfo> goTos = selectable.hasGoToSource();
            if (goTos == null || goTos.isEmpty()) {
                continue;
            }

            for (GoToInfo gotoEl : goTos) {
                infos.add(new InspectViewGoToInfo(gotoEl));
            }
        }
        if (infos.isEmpty()) {
            return null;
        }

        List<InspectViewGoToInfo> infosList = new ArrayList<>(infos);
        for (InspectViewGoToInfo info : infosList) {
            GoToInfo marker = info.getGotoInfo();
            if (marker == null || marker.languageKind == null) {
                continue;
            }
            
            // When any transition is selected, a transitions event is produced. Loopbacks are
            // reported as present unless the FSM diagram config removes them.
            if(transitions != null && !transitions.isEmpty()) {
                // the config is not null only if the diagram is a FSM Diagram!
                FSMDiagramConfiguration config = diagram instanceof FSMDiagram ? ((FSMDiagram)diagram).getConfig() : null;
                
                // if remove loopback transitions is not called by the user
                InspectViewUpdateEventCommon.TYPE diagramType = config != null
                    && !config.contains(FSMDiagramConfiguration.FSMDiagramConfigurationKey.REMOVE_LOOPBACK_TRANSITIONS)
                    ? InspectViewUpdateEventCommon.TYPE.FSM_TRANSITIONS_WITH_LOOPBACK
                    : InspectViewUpdateEventCommon.TYPE.FSM_TRANSITIONS;
                return new InspectViewUpdateEvent(transitions, infos, project, marker.languageKind,
                    diagramType);
            }
            
            return new InspectViewUpdateEvent(infos, project, marker.languageKind,
                InspectViewUpdateEventCommon.TYPE.DIAGRAM);
        } // for each marker
        
        return null;
    }

    /**
     * Creates the {@link InspectViewUpdateEvent} from the {@link GoToInfo}-s of the selected elements from the UML
     * view.
     * 
     * @param hits the selected {@link DSelectable}-s from the UML view
     * @param project the project
     * @return the event or <code>null</code> if none
     */
    public InspectViewUpdateEvent createInspectViewUMLEvent(Set<DSelectable> hits, IProject project) {
        if (hits == null || hits.isEmpty() || project == null) {
            return null;
        }

        Set<InspectViewGoToInfo> infos = new HashSet<>(hits.size());
        for (DSelectable hit : hits) {
            if (!(hit instanceof DUMLObject)) {
                continue;
            }

            IUMLInspectViewSelectable selectable =
                UMLDrawUtils.getUMLElementFromDUMLObject((DUMLObject)hit, IUMLInspectViewSelectable.class);
            if (selectable == null) {
                continue;
            }

            Collection<GoToInfo> goTos = selectable.hasGoToSource();
            if (goTos == null || goTos.isEmpty()) {
                continue;
            }

            for (GoToInfo gotoEl : goTos) {
                infos.add(new InspectViewGoToInfo(gotoEl));
            }
        }
        if (infos.isEmpty()) {
            return null;
        }

        List<InspectViewGoToInfo> infosList = new ArrayList<>(infos);
        for (InspectViewGoToInfo info : infosList) {
            GoToInfo marker = info.getGotoInfo();
            if (marker == null || marker.languageKind == null) {
                continue;
            }
            return new InspectViewUpdateEvent(infos, project, marker.languageKind,
                InspectViewUpdateEventCommon.TYPE.DIAGRAM);
        } //for infosList: each marker

        return null;
    }

    /**
     * Creates the {@link InspectViewUpdateEvent} from the {@link GoToInfo}-s of the selected elements from the PSS
     * view.
     * 
     * @param hits the selected {@link DSelectable}-s from the PSS view
     * @param project the project
     * @return the event or <code>null</code> if none
     */
    public InspectViewUpdateEvent createInspectViewPSSEvent(Set<DSelectable> hits, IProject project) {
        if (hits == null || hits.isEmpty() || project == null) {
            return null;
        }

        Set<RfElementPath> actionElementPaths = new HashSet<>(hits.size());
        Set<InspectViewGoToInfo> infos = new HashSet<>(hits.size());
        StringBuilder inspectInfo = new StringBuilder();
        for (DSelectable hit : hits) {
            if (!(hit instanceof IDActionDiagramObject)) {
                continue;
            }

            RfElementPath actionElementPath = ((IDActionDiagramObject)hit).getActionElementPath();
            // Selections with an action element path take precedence. Any such path makes the
            // event path-based and ignores other hits.
            if (actionElementPath != null) {
                actionElementPaths.add(actionElementPath);
                continue;
            }
            
            Collection<GoToInfo> goTos = ((IDActionDiagramObject)hit).hasGoToSource();
            if (goTos == null || goTos.isEmpty()) {
                continue;
            }
            
            String inspectInfoPart = ((IDActionDiagramObject)hit).getInspectInfo();
            // A hit with precomputed inspect text contributes that text instead of its markers.
            if (inspectInfoPart != null && !inspectInfoPart.isEmpty()) {
                inspectInfo.append(inspectInfoPart);
                continue;
            }

            for (GoToInfo gotoEl : goTos) {
                infos.add(new InspectViewGoToInfo(gotoEl));
            }
        }
        
        // The language is fixed to PSS for path and text events.
        if (!actionElementPaths.isEmpty()) {
            return new InspectViewUpdateEvent(actionElementPaths, LanguageKind.PSS,
                1, null, project, InspectViewUpdateEventCommon.TYPE.DIAGRAM);
        }
        
        if (inspectInfo.length() > 0) {
            return new InspectViewUpdateEvent(inspectInfo.toString(), LanguageKind.PSS,
                1, null, project, InspectViewUpdateEventCommon.TYPE.DIAGRAM);
        }
        
        if (infos.isEmpty()) {
            return null;
        }

        List<InspectViewGoToInfo> infosList = new ArrayList<>(infos);
        for (InspectViewGoToInfo info : infosList) {
            GoToInfo marker = info.getGotoInfo();
            if (marker == null || marker.languageKind == null) {
                continue;
            }
            return new InspectViewUpdateEvent(infos, project, marker.languageKind,
                InspectViewUpdateEventCommon.TYPE.DIAGRAM);
        } //for infosList: each marker

        return null;
    }

    /**
     * Creates the {@link InspectViewUpdateEvent} from the {@link GoToInfo}-s of the selected elements from the CHD view.
     * 
     * @param hits the selected {@link DSelectable}-s from the CHD view
     * @param project the project
     * @return the event or <code>null</code> if none
     */
    public InspectViewUpdateEvent createInspectViewCHDEvent(Set<DSelectable> hits, IProject project) {
        if (hits == null || hits.isEmpty() || project == null) {
            return null;
        }

        Set<InspectViewGoToInfo> infos = new HashSet<>(hits.size());
        for (DSelectable hit : hits) {
            if (!(hit instanceof CHDObject)) {
                continue;
            }

            ICHElement selectable = CHAdapters.getCHObjectFromCHDObject((CHDObject)hit, ICHElement.class);
            if (selectable == null) {
                // Falls back to resolving a port from a selected label.
                selectable = CHAdapters.getCHPortFromCHDSelectableLabel((CHDObject)hit, ICHElement.class);
            }
            if (selectable == null) {
                continue;
            }

            GoToInfo goTo = selectable.getInspectViewMarker();
            if (goTo == null) {
                continue;
            }

            infos.add(new InspectViewGoToInfo(goTo));
        }
        if (infos.isEmpty()) {
            return null;
        }

        List<InspectViewGoToInfo> infosList = new ArrayList<>(infos);
        for (InspectViewGoToInfo info : infosList) {
            GoToInfo marker = info.getGotoInfo();
            if (marker == null || marker.languageKind == null) {
                continue;
            }
            return new InspectViewUpdateEvent(infos, project, marker.languageKind,
                InspectViewUpdateEventCommon.TYPE.DIAGRAM);
        }

        // default return
        return null;
    }

    /**
     * Get the available info (compile indices and/or syntaxes) for this file
     * 
     * @param file - the file
     * @return the compile information or <code>null</code> if the file could not be found in any contributed compile
     *         info
     */
    public FileCompileInfo getCompileInfo(IFile file) {
        for (IInspectViewContributor contrib : inspectContributors) {
            FileCompileInfo compileInfo = contrib.getCompileInfo(file);
            if (compileInfo != null) {
                return compileInfo;
            }
        }

        // default return
        return null;
    }

    /**
     * This is the main public method used for parsing {@link InspectViewGoToInfo}-s ( {@link GoToInfo}-s with
     * additional information) and creating the input of the {@link DVTInspectView}.
     * 
     * @param infos the list of {@link InspectViewGoToInfo}-s that are processed
     * @param project the IDE {@link IProject}
     * @param languageKind the {@link LanguageKind} used for the comment format
     * @return the Inspect view input {@link InspectViewInput} containing the information to be displayed in the
     *         InspectView.
     */
    public InspectViewInput processGoToInfos(List<InspectViewGoToInfo> infos, IProject project,
        LanguageKind languageKind) {
    	return processGoToInfos(infos, project, -1, languageKind, true);
    }
    
	public InspectViewInput processGoToInfos(List<InspectViewGoToInfo> infos, IProject project, LanguageKind languageKind, boolean sortInfos) {
    	return processGoToInfos(infos, project, -1, languageKind, sortInfos);
    }

    /**
     * Synchronized, so concurrent callers cannot interleave; each call creates and always
     * deactivates its own DocumentManager. Sorting mutates the caller's list.
     */
    public synchronized InspectViewInput processGoToInfos(List<InspectViewGoToInfo> infos, IProject project,
        int nofContextLine , LanguageKind languageKind, boolean sortInfos) {
    	
    	//If the infos list is null or empty, the null input will be returned. 
    	if (infos == null || infos.isEmpty()) {
            return null;
        }
    	
        if(sortInfos) {
        	//Sort the list depending on file path, line and offset for the GoToInfo instance. 
        	infos.sort(goToInfoComparator);
        }

		String defaultDelimiter = DVTDocumentCommon.getLineDelimiterByProject(project);
        InspectViewInput result = new InspectViewInput("", defaultDelimiter);

        //Useful only for implicit nets/ports, as it would also happen for a selection of multiple nets for which the select
        //action will not be selected.
        if (infos.size() == 1 && infos.get(0).getGotoInfo() != null && "Implicit net".equals(infos.get(0).getGotoInfo().filePath)) {
            result.appendInput(new InspectViewInput("Implicit net"));
            return result;
        }
        if (infos.size() == 1 && infos.get(0).getGotoInfo() != null && "Implicit port".equals(infos.get(0).getGotoInfo().filePath)) {
            result.appendInput(new InspectViewInput("Implicit port"));
            return result;
        }

        DocumentManager manager = new DocumentManager(true);

        ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
        ELManager nonElManager = RfMixedLangManager.getInstance().getNonELManager(project);
        
        // Without any elaboration manager no source lookups are done, and the empty input is
        // returned rather than null.
        if (elManager == null && nonElManager == null) {
            return result;
        }

        final IELMemory elMemory = (elManager != null) ? elManager.getMemory() : null;
        final IELMemory nonElMemory = (nonElManager != null) ? nonElManager.getMemory() : null;
        
        try {
            for (InspectViewGoToInfo info : infos) {
                if (info.getGotoInfo() instanceof GoToInfoWithBreadcrumbElement && ((GoToInfoWithBreadcrumbElement)info.getGotoInfo()).element != null) {
                    IRfBreadcrumbElement bcElement = ((GoToInfoWithBreadcrumbElement)info.getGotoInfo()).element;
                    IRfNamedElement element = null;
                    if (bcElement instanceof ElementPath) {
                        ELInstance instanceFor = null;
                        // Tries elaborated memory first and falls back to non-elaborated memory. A
                        // path resolved in neither is skipped.
                        if(elMemory != null) {
                            instanceFor = elMemory.instanceFor(((ElementPath)bcElement).toElaborationForm());
                        }
                        if(instanceFor == null && nonElMemory != null) {
                            instanceFor = nonElMemory.instanceFor(((ElementPath)bcElement).toElaborationForm());
                        }
                        if(instanceFor == null) {
                            continue;
                        }
                        element = instanceFor.getDescription();
                        if (element == null) {
                            continue;
                        }
                    } else if (bcElement instanceof IRfNamedElement) {
                        element = (IRfNamedElement) bcElement;
                    } else {
                        continue;
                    }
                    ElementPath pathToTop = info.getPathToTop();
                    String powerDomain = computePowerFormatInfo(project, element, pathToTop);
                    // The current content length is passed so positions in the appended part stay
                    // absolute within result.
                    result.appendInput(processDefElements(element.getDeclarations(), project, getCommentFormat(languageKind), powerDomain, result.getContentLength(), manager));
                    
                    InspectViewInput waveformInspectViewInput =
                        DVTWaveViewIDEFactory.getInstance().getInspectViewInput(project, pathToTop, bcElement);
                    if (waveformInspectViewInput == null) {
                        continue;
                    }
                    
                    result.appendInput(waveformInspectViewInput);
                } else {
                    result.appendInput(processGoToInfo(project, info, result.getContentLength(), nofContextLine, manager));
                }
            }

            return result;
        } finally {
            manager.deactivate();
        }
    }

    /**
     * This is the main public method used for parsing a {@link InspectViewGoToInfo} element ( {@link GoToInfo} with
     * additional information) and create the input of the InspectView to be shown in the InspectView.
     * 
     * @param project the IDE {@link IProject}
     * @param inspectGotoInfo an {@link InspectViewGoToInfo} element
     * @param currentOffset the offset of the end of the previously lines in the inspect view
     * @return the inspect view input containing the information to be displayed in the InspectView.
     */
    public InspectViewInput processGoToInfo(IProject project, InspectViewGoToInfo inspectGotoInfo, int currentOffset, int nofContextLines, DocumentManager manager) {
        if (project == null || inspectGotoInfo == null || inspectGotoInfo.getGotoInfo() == null) {
            return null;
        }

        GoToInfo gotoInfo = inspectGotoInfo.getGotoInfo();
        if (gotoInfo == null) {
            return null;
        }
        if (gotoInfo instanceof GoToInfoWithPlainText) {
            InspectViewInput result =
                    new InspectViewInput(((GoToInfoWithPlainText) gotoInfo).getPlainText());
            return result;
        }

        IFile iFile =
            DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, gotoInfo.filePath);
        if (iFile == null) {
            return null;
        }

        int origStartLine = gotoInfo.line;
        int origEndLine = gotoInfo.endLine;
        if (origStartLine < 0 || origEndLine < 0 || origStartLine > origEndLine) {
            return null;
        }

        // Caps the snippet at INSPECT_VIEW_MAX_LINES. The clamped end is start + 1000, which gives
        // 1001 lines inclusive.
        if ((origEndLine - origStartLine + 1) > INSPECT_VIEW_MAX_LINES) {
            origEndLine = origStartLine + INSPECT_VIEW_MAX_LINES;
        }

        // Context lines are added only around a single-line marker. Multi-line markers show just
        // their own range unless nofContextLines is positive.
        boolean hasContextLines = origStartLine == origEndLine;
        int contextLines = nofContextLines > 0
            ? nofContextLines
            : (hasContextLines ? getInspectContextLines() : 0);
        // Lines are 1-based here, so the context window is clipped at line 1. For example, start 3
        // with 5 context lines begins at 1.
        int startLine = origStartLine - contextLines < 1 ? 1 : origStartLine - contextLines;
        int endLine = origEndLine + contextLines;
        String fileData = DVTFileUtils.getInstance().getLinesFromFile(iFile, startLine, endLine, manager);
        String comment = gotoInfo.languageKind == LanguageKind.VHDL ? VHDL_COMMENT_START : VLOG_COMMENT_START;
        String fileInfo = getInfoLine(project, inspectGotoInfo.getCommentAdditionalInfo(), iFile, comment, -1);

        String lineDelimiter = DVTDocumentCommon.getLineDelimiterByProject(project);
        
        String powerDomain = computePowerDomainInfo(project, gotoInfo, inspectGotoInfo.getPathToTop());
        fileInfo = (powerDomain == null ? "" : powerDomain + lineDelimiter) + fileInfo;
        String content = fileInfo + fileData;
        content = formatContent(content, project, true);
        
        String processedNumber = inspectGotoInfo.getProcessedNumber();
        if (processedNumber != null) {
            content += processedNumber;
        }
        InspectViewInput result = new InspectViewInput(content);

        Position[] backgroundAndHyperlinkPositions =
            getBackgroundAndHyperlinkPositions(currentOffset, fileInfo, iFile, gotoInfo.line);
        if (backgroundAndHyperlinkPositions != null) {
            result.addFileNamePosition(backgroundAndHyperlinkPositions[0]);
            result.addHyperlinkPosition((InspectViewPosition)backgroundAndHyperlinkPositions[1]);
        }

        // The start and end lines for which the painted positions will be added
        int contentStartLine =
            contextLines != 0 ? origStartLine - startLine + 1 : fileInfo.split(NEW_LINE).length;
        int contentEndLine =
            contextLines != 0 ? origEndLine - startLine + 1
                : origEndLine - origStartLine + fileInfo.split(NEW_LINE).length;
        result.addContentPositions(getPaintedPositions(new Document(content), contentStartLine,
            contentEndLine, currentOffset));// the goToInfo line
        result.setMaxDigitsNumber(getDigits(endLine));
        result.setLineNumberContent(getLineNumberContent(startLine, endLine, true, fileInfo));
        result.setHasContextLines(hasContextLines);
        return result;
    }
    
    protected String getCommentFormat(IRfNamedElement element) {
        if(element == null) {
            return VLOG_COMMENT_START;
        }
        
        return getCommentFormat(element.getLanguageKind());
    }

    protected String getCommentFormat(LanguageKind languageKind) {
        if(languageKind == null) {
            return VLOG_COMMENT_START;
        }
        
        switch (languageKind) {
        case VHDL:
            return VHDL_COMMENT_START;

        default:
            return VLOG_COMMENT_START;
        }
    }

    /**
     * Get the {@link List} of painted {@link Position}-s for the region
     * designated by [startLine, endLine].
     * 
     * @param document the {@link IDocument}
     * @param startLine the start line
     * @param endLine the end line
     * @return the list with one single position, or an empty list if the lines could not be resolved
     */
    public List<Position> getPaintedPositions(Document document, int startLine, int endLine) {
        return getPaintedPositions(document, startLine, endLine, 0);
    }
    /**
     * Get the {@link List} of painted {@link Position}-s for the region
     * designated by [startLine, endLine].
     * 
     * @param document the {@link IDocument}
     * @param startLine the start line
     * @param endLine the end line
     * @param currentOffset the current offset
     * @return the list with one single position, or an empty list if the lines could not be resolved
     */

    public List<Position> getPaintedPositions(IDocument document, int startLine, int endLine, int currentOffset) {
        try {
            int firstLineStartOffset = document.getLineOffset(startLine);
            int lastLineEndOffset = document.getLineOffset(endLine) + document.getLineLength(endLine);
            Position newPosition =
                new DVTPosition(currentOffset + firstLineStartOffset, lastLineEndOffset
                    - firstLineStartOffset);

            return Collections.singletonList(newPosition);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }
    
    /**
     * Replaces the leading whitespaces with visual spaces.
     * 
     * @param content
     *            the content to format
     * @param project
     *            the {@link IProject}
     * @return the formatted content string
     */
    public String formatContent(String content, IProject project, boolean hasContextLine) {
        if (content == null || content.isEmpty()) {
            return content;
        } else if (project == null) {
            return content;
        }

        int tabSize =
            DVTPlugin.getDefault().getCombinedPreferenceStore().getInt("tabWidth");
        StringBuilder formattedContent = new StringBuilder();
        String lineDelimiter = DVTDocumentCommon.getLineDelimiterByProject(project);
        String[] contentSplit = content.split(lineDelimiter);
        // When the content starts with an info header line, that line is skipped when picking the
        // reference indent.
        int i = hasContextLine ? 1 : 0;
        if (contentSplit.length <= i) {
            return content;
        }
        // Finds the first non-blank line and uses its visual indent, with tabs expanded by
        // tabWidth, as the amount stripped from every line, including the header. Returns the
        // content unchanged if all lines are blank.
        do{
            if (contentSplit[i].trim().length() > 0) {
                Document document = new Document(content);
                String[] indentAtOffset = new String[] { "" };
                try {
                    // The Document line index i is assumed to match the split index. This holds
                    // only when lineDelimiter is also the document's delimiter.
                    indentAtOffset[0] = DVTDocumentUtils.getIndent(document.getLineOffset(i), document);
                } catch (BadLocationException exception) {
                    // Ignore
                }
                int visualSpacesToRemove = TextUtils.replaceTabsWithSpacesVisual(indentAtOffset[0], tabSize).length();
                // This reuses i, which is safe only because the method returns right after this
                // loop.
                for (i = 0; i < contentSplit.length; i++) {
                    String funcLine = TextUtils.replaceTabsWithSpacesVisual(contentSplit[i], tabSize);
                    funcLine = TextUtils.trimNumberOfWhitespacesFromBeginningOfString(funcLine, visualSpacesToRemove);
                    formattedContent.append(funcLine).append(lineDelimiter);
                }
                return formattedContent.toString();
            }
            i++;
        } while (contentSplit.length > i);
        
        return content;
    }

    /**
     * This is the main public method used for parsing a list of {@link IRfDefElement} and create the input of the
     * InspectView to be shown in the InspectView.
     * 
     * @param declarations the list of {@link IRfDefElement}-s
     * @param project the IDE {@link IProject}
     * @param commentFormat the comment format to be shown in the line that marks the source from where this inspect
     *            view is created
     * @param powerFormat the power information shown above the first declaration, or <code>null</code>
     * @param currentOffset the offset of the end of the previously lines in the inspect view
     * @return the inspect view input containing the information to be displayed in the InspectView.
     */
    public InspectViewInput processDefElements(Collection<? extends IRfDefElement> declarations, IProject project,
        String commentFormat, String powerFormat, int currentOffset, DocumentManager manager) {
        if (declarations == null || declarations.isEmpty()) {
            return null;
        }

        InspectViewInput result = new InspectViewInput("", DVTDocumentCommon.getLineDelimiterByProject(project));
        // Deactivates the manager only when this method created it. A caller-supplied manager
        // stays active.
        boolean shouldDeactivate = manager == null;
        if (manager == null) {
            manager = new DocumentManager(true);
        }
        try {
            int index = 0;
            for (IRfDefElement declaration : declarations) {
                // powerFormat is shown above the first declaration only.
                result.appendInput(processDefElement(project, declaration, commentFormat, index == 0 ? powerFormat : null, currentOffset + result.getContentLength(), manager));
                index++;
            }
            
            return result;
        } finally {
            if (shouldDeactivate) {
                manager.deactivate();
            }
        }
    }

    /**
     * This is the main public method used for parsing a {@link IRfDefElement} code to be shown in InspectView.
     * 
     * @param declaration an {@link IRfDefElement}
     * @param project the IDE {@link IProject}
     * @param commentFormat the comment format to be shown in the line that marks the source from where this inspect
     *            view is created
     * @param powerFormat the power information shown above the declaration, or <code>null</code>
     * @param currentOffset the offset of the end of the previously lines in the inspect view
     * @return the inspect view input containing the information to be displayed in the InspectView.
     */
    public InspectViewInput processDefElement(IProject project, IRfDefElement declaration, String commentFormat, String powerFormat, int currentOffset, DocumentManager manager) {
        if (declaration == null) {
            return null;
        }

        int origStartLine = declaration.getStartLine();
        int origEndLine = declaration.getEndLine();
        if (origStartLine < 0 || origEndLine < 0 || origStartLine > origEndLine) {
            return null;
        }

        if ((origEndLine - origStartLine + 1) > INSPECT_VIEW_MAX_LINES) {
            origEndLine = origStartLine + INSPECT_VIEW_MAX_LINES;
        }

        int commentStartLine = -1;
        if(declaration.getCommentBlock() != null) {
            commentStartLine = declaration.getCommentBlock().getAboveCommentStartLine();
        }
        // Pulls the start up to the declaration's leading comment block, so the comment is shown
        // with it. This is done only when the comment starts no later than the declaration's end.
        if (commentStartLine >= 0 && commentStartLine <= origEndLine) {
            origStartLine = commentStartLine;
        }
        return createInspectViewInput(project, declaration, commentFormat, powerFormat, currentOffset, manager,
                origStartLine, origEndLine);
    }

    public InspectViewInput createInspectViewInput(IProject project, IRfDefElement declaration, String commentFormat,
        String powerFormat, int currentOffset, DocumentManager manager, int origStartLine, int origEndLine) {
        boolean hasContextLines = origStartLine == origEndLine;
        int contextLines = hasContextLines ? getInspectContextLines() : 0;
        int startLine = origStartLine - contextLines < 1 ? 1 : origStartLine - contextLines;
        int endLine = origEndLine + contextLines;

        if (declaration == null || declaration.getParserPath() == null) {
            return null;
        }

        String parserPath = declaration.getParserPath().path;

        //File size might be huge, but if lines are within max limits, it will not be a problem. 
        IFile iFile =
            DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, parserPath);
        if (iFile == null) {
            return null;
        }

        String fileData = DVTFileUtils.getInstance().getLinesFromFile(iFile, startLine, endLine, manager);
        
        if(fileData == null || fileData.equals("")){
            return null;
        }
        
        String lineDelimiter = DVTDocumentCommon.getLineDelimiterByProject(project);
        String fileInfo = getInfoLine(project, "", iFile, commentFormat, -1);
        
        fileInfo = (powerFormat == null ? "" : powerFormat + lineDelimiter) + fileInfo;

        String content = fileInfo + fileData + NEW_LINE;
        
        // format the content with visual spaces instead of tabs
        content = formatContent(content, project, true);

        InspectViewInput result = new InspectViewInput(content, lineDelimiter);
        Position[] positions =
            getBackgroundAndHyperlinkPositions(currentOffset, fileInfo, iFile, declaration.getStartLine());
        if (positions != null) {
            result.addFileNamePosition(positions[0]);
            result.addHyperlinkPosition((InspectViewPosition)positions[1]);
        }

        String numberInformation = printNumberInDifferentBases(declaration);
        if (!numberInformation.isEmpty()) {
            // The +1 skips the extra NEW_LINE inserted between content and the number block below.
            // The highlighted length covers only the first line of the number block.
            int numberInformationOffset = content.length() + 1;
            result.addFileNamePosition(new DVTPosition(numberInformationOffset, numberInformation.indexOf(NEW_LINE)));
            result.setContent(content + NEW_LINE + numberInformation);
        }

        // The start and end lines for which the painted positions will be added
        int contentStartLine =
            contextLines != 0 ? origStartLine - startLine + 1 : fileInfo.split(NEW_LINE).length;
        int contentEndLine =
            contextLines != 0 ? origEndLine - startLine + 1
                : origEndLine - origStartLine + fileInfo.split(NEW_LINE).length;
        result.addContentPositions(getPaintedPositions(new Document(content), contentStartLine,
            contentEndLine, currentOffset));// the goToInfo line

        result.setMaxDigitsNumber(getDigits(endLine));
        result.setLineNumberContent(getLineNumberContent(startLine, endLine, true, fileInfo));

        return result;
    }

    private String printActualValueInDifferentBases(IRfFieldElement namedElement, IELParamValue paramValue, ELManager manager) {

        if(paramValue == null) {
            return printNumberInDifferentBases(namedElement.getDeclaration());
        }
        
        
        // The enclosing scope is cast to IRfNamedElement, which assumes fields always have a named
        // scope.
        ELParamValuesHidEvaluator evaluator = ELParamValues.create(true).getHidEvaluator((IRfNamedElement) namedElement.getEnclosingScope(), null, manager);
        BitVectorContext paramContext  = ELUtils.makeEvaluatorContext(evaluator, namedElement, null, manager);
        return printNumberInDifferentBases(paramValue.toNiceString(paramContext, PrefConst.getParamRadix(), false, false), namedElement.getLanguageKind(), ACTUAL_VALUE, true);
    }
    /**
     * Select the event of input source.
     * 
     * @param selection
     *            the editor selection
     * @return the {@link InspectViewUpdateEvent} with the findings in the parameter or <code>null</code>
     */
    public InspectViewUpdateEvent createEventFromDiagramSelection(DDiagramEditorSelection selection) {
        DDiagram diagram = selection.getDiagram();
        IProject project = diagram != null ? diagram.getProject() : null;
        Set<DSelectable> hits = selection.getElements();
        InspectViewUpdateEvent event;

        //First, try to extract a CH event. 
        if (diagram instanceof ICHDiagram) {
            event = createInspectViewCHDEvent(hits, project);
            return event;
        }

        //Second, try to extract a NL event. 
        event = createInspectViewNLEvent(hits, project);
        if (event != null) {
            return event;
        }

        //Third, try to extract a FSM event. 
        event = createInspectViewFSMEvent(hits, diagram, project);
        if (event != null) {
            return event;
        }

        //Fourth, try to extract a UML event. 
        event = createInspectViewUMLEvent(hits, project);
        if (event != null) {
            return event;
        }
        
        //Fifth, try to extract a PSS event. 
        event = createInspectViewPSSEvent(hits, project);
        if (event != null) {
            return event;
        }

        //If nothing was extracted, return null. 
        return null;
    }

    /**
     * Get max number of digits from the maximum line number
     * 
     * @param line
     *            the line to be used for computing maximum number of digits of end line
     * @return the digits number
     */
    public int getDigits(int line) {
        // Returns the decimal digit count, capped at 9. Negative values return 1.
        if (line < 10) {
            return 1;
        } else if (line < 100) {
            return 2;
        } else if (line < 1000) {
            return 3;
        } else if (line < 10000) {
            return 4;
        } else if (line < 100000) {
            return 5;
        } else if (line < 1000000) {
            return 6;
        } else if (line < 10000000) {
            return 7;
        } else if (line < 100000000) {
            return 8;
        } else {
            return 9;
        }
    }

    /**
     * Return the string representation of the lines separated by \n for adding them inside the {@link InspectView} for
     * each code snippet.
     * 
     * @param min the start line of the code snippet
     * @param max the end line of the code snippet
     * @param addFileInfoLine if <code>true</code> an empty line will be added in the content for each file info line
     * @param fileInfo the file info lines shown above the code snippet
     * @return the concatenated lines that are going to be added inside the {@link InspectView}
     */
    public String getLineNumberContent(int min, int max, boolean addFileInfoLine, String fileInfo) {
        // To avoid the situation when the min is 0 or less.
        if (min <= 1) {
            min = 1;
        }

        // To avoid the situation when the min is greater than max
        if (min > max) {
            min = max;
        }

        StringBuilder result = new StringBuilder();
        // Add the file info line
        if (addFileInfoLine && fileInfo != null) {
            // Adds one blank line per header line so line numbers line up with code below the
            // fileInfo header.
            for (int i = 0; i < fileInfo.split(NEW_LINE).length; i++) {
                result.append(NEW_LINE);
            }
        }
        result.append(min);

        for (int i = min + 1; i <= max; i++) {
            result.append(NEW_LINE + i);
        }
        return result.toString();
    }

    /**
     * Used for returning the line that is going to be added inside the {@link InspectView}
     * 
     * @param project the project
     * @param elementInfo the additional element information shown before the file name
     * @param file the {@link IFile} whose name is shown
     * @param commentFormat the comment associated with the instance/gate
     * @param line the line number from where the code snippet starts
     * @return the line that is going to be added inside the {@link InspectView}
     */
    public String getInfoLine(IProject project, String elementInfo, IFile file, String commentFormat, int line) {
        if (project == null || elementInfo == null || file == null) {
            return "";
        }

        String fileName = file.getName();
        String compileIndex = null;
        
        FileCompileInfo compileInfo = getCompileInfo(file);
        compileIndex = compileInfo != null ? compileInfo.getCompileIndicesString() : null;
        if(compileIndex != null) {
            // A comma in the index string means several compile indices, which selects the plural
            // label.
            compileIndex = (compileIndex.indexOf(',') == -1 ? COMPILE_INDEX_NO_INDENT : COMPILE_INDEXES_NO_INDENT) + compileIndex;
        }
        
        if(commentFormat == null || commentFormat.isEmpty()) {
            commentFormat = VLOG_COMMENT_START;
        }
        
        StringBuilder result = new StringBuilder();
        result.append(commentFormat);
        result.append(" ");
        result.append(elementInfo);
        if (!elementInfo.isEmpty()) {
            result.append(" ");
        }
        
        // Wording depends on element info: "File x" alone, or "<info> in file x".
        if (!fileName.isEmpty()) {
            result.append(elementInfo.isEmpty() ? FILE_INFORMATION : FILE_INFORMATION_WITH_ELEMENT_INFO);
            result.append(" ");
            result.append(fileName);
            result.append(line >= 0 ? " (Line " + String.valueOf(line) + ")" : "");
            result.append(compileIndex != null ? " (" + compileIndex + ")" : "");
         }
        result.append(NEW_LINE);

        return result.toString();
    }
    
    /**
     * Used for obtaining the background and hyperlink positions.
     * 
     * @param currentOffset the current offset in equivalent content
     * @param fullLineContent the content that is going to be affected by the background and hyperlink
     * @param file the file that is interacted with
     * @param line the line from which the goToInfo is selected
     * @return the the {@link Position}-s containing background and hyperlink
     */
    public Position[] getBackgroundAndHyperlinkPositions(int currentOffset, String fullLineContent, IFile file,
        int line) {
        // Always called with the fullLineContent not null
        Position fileInfoPosition = new DVTPosition(currentOffset, fullLineContent.length());

        // If the header does not contain the file name, only the background position is returned.
        // Callers that cast index 1 would then fail with ArrayIndexOutOfBounds.
        if (file == null || fullLineContent.indexOf(file.getName()) < 0) {
            return new Position[] { fileInfoPosition };
        }

        int hyperlinkStartOffset = currentOffset + fullLineContent.indexOf(file.getName());
        int hyperlinkLength = file.getName().length();
        InspectViewPosition hyperlinkPosition =
            new InspectViewPosition(hyperlinkStartOffset, hyperlinkLength, file, line);

        return new Position[] { fileInfoPosition, hyperlinkPosition };
    }

    /**
     * Used for formatting the string for the simulation values of an implicit signal/port
     * 
     * @param number the string corresponding to the number to be shown
     * @param language the LanguageKind
     * @return the {@link InspectViewInput}
     */
    public InspectViewInput processNumber(String number, LanguageKind language) {
        String contentString = printNumberInDifferentBases(number, language, NUMBER, false);

        InspectViewInput result = new InspectViewInput(contentString);
        try {
            result.addFileNamePosition(new DVTPosition(0, contentString.indexOf(NEW_LINE)));
            result.setMaxDigitsNumber(1);
        } catch (Exception e) {
            // Ignore
        }

        return result;
    }

    /**
     * Add the initial value of a {@link IRfDefElement} expressed in the primary bases
     * 
     * @param declaration the {@link IRfDefElement} to be processed
     * @return the output string with the number expressed in primary bases
     */
    public String printNumberInDifferentBases(IRfDefElement declaration) {
        IRfNamedElement namedElement = declaration.getNamedElement();
        if (!(namedElement instanceof IRfFieldElement)) {
            return "";
        }
        String number = ((IRfFieldElement)namedElement).getInitialValue(true);
        LanguageKind languageKind = namedElement.getLanguageKind();

        return printNumberInDifferentBases(number, languageKind, INITIAL_VALUE, false);
    }

    /**
     * Print the content string that contains the number to be converted in correspondent string in different bases
     * 
     * @param number the string corresponding to the number to be converted
     * @param languageKind the LanguageKind for formating correspondingly the bases (e.g. means the implicit signals
     * 
     * @return the output string with the number expressed in different bases
     */
    public String printNumberInDifferentBases(String number, LanguageKind languageKind, String descriptionInfo, boolean parseAll) {

        Number numberToConvert = null;
        try {
            if (number != null) {
                number = DVTStringUtil.replaceAll(SEMI_COLON_PATTERN, number, "");
                number = DVTStringUtil.replaceAll(SPACE_PATTERN, number, "");
            }
            
            // With parseAll, Verilog parsing is tried first. Float.MAX_VALUE is the "not a number"
            // sentinel, and VHDL parsing is used as the fallback on that sentinel or null.
            if (parseAll) {
                numberToConvert = DVTStringUtil.parseNumberVLOG(number, Float.MAX_VALUE, false);
                if(numberToConvert == null || numberToConvert.floatValue() ==  Float.MAX_VALUE) {
                    numberToConvert = DVTStringUtil.parseNumberVHDL(number, Float.MAX_VALUE);
                }
            } else if (languageKind == LanguageKind.VLOG) {
                numberToConvert = DVTStringUtil.parseNumberVLOG(number, Float.MAX_VALUE, false);
            } else if (languageKind == LanguageKind.VHDL) {
                numberToConvert = DVTStringUtil.parseNumberVHDL(number, Float.MAX_VALUE);
            } else if (languageKind == LanguageKind.E) {
                // For E, each contributor of that language overwrites the result, so the last
                // matching contributor wins.
                for (IInspectViewContributor contributor : inspectContributors) {
                    if (contributor.getLanguageKind() != languageKind) {
                        continue;
                    }
                    numberToConvert = contributor.parseNumber(number);
                }
            }

            // Usually Float.MAX_VALUE of the Number is identified when trying to parse a string that is not actually a number
            if (numberToConvert == null ||numberToConvert.floatValue() == Float.MAX_VALUE) {
                return "";
            }

        } catch (Exception e) {
            // After a logged exception, execution still reaches the conversion with whatever
            // numberToConvert holds. That may be null.
            DVTLogger.INSTANCE.logError(e);
        }

        return convertNumberToAnyBaseBesideTheOriginal(number, numberToConvert, languageKind, descriptionInfo);

    }

    /**
     * Format the number to any base given by
     * 
     * @param originalNumber the string containing the original number
     * @param numberToConvert the number to be converted to any base given by
     * 
     * @return the specific languageKind construction for the given Number
     */
    private String convertNumberToAnyBaseBesideTheOriginal(String originalNumber, Number numberToConvert,
        LanguageKind language, String descriptionInfo) {
        

        String commentFormat = "";
        if(language != LanguageKind.VLOG && language != LanguageKind.E) {
            commentFormat = VHDL_COMMENT_START;
        } else {
            commentFormat = VLOG_COMMENT_START;
        }
        
        StringBuilder content = new StringBuilder(commentFormat).append(ONE_SPACE).append(descriptionInfo).append(originalNumber).append(NEW_LINE);
        
        for (Map.Entry<Integer, String> base : BASES.entrySet()) {
            content.append(THREE_SPACES).append(base.getValue()).
            append(numberIntoBase(numberToConvert, base.getKey())).append(NEW_LINE);
        }
        
        return content.toString();
    }

    /**
     * The number in different bases
     * 
     * @param numberToConvert to be converted to any given base
     * @param base - the base number to which Number must be converted to
     * @return the specific languageKind construction for the given Number
     */
    private String numberIntoBase(Number numberToConvert, Integer base) {
        // The number is rebuilt as a BigInteger from its decimal toString. A Float or Double with
        // a fractional or exponent form would throw NumberFormatException here, so only integral
        // Number values reach this safely.
        StringBuilder result = new StringBuilder(new BigInteger(numberToConvert.toString()).toString(base).toUpperCase());
        if (base == 2 || base == 16) {
            StringBuilder insertZeros = new StringBuilder();
            // Left-pads binary and hex digits to a multiple of 4. For example, binary "101"
            // becomes "0101".
            for (int converStringLength = result.length(); converStringLength % 4 != 0; converStringLength++) {
                insertZeros.append('0');
            }
            if (insertZeros.length() != 0) {
                result.insert(0, insertZeros.toString());
            }
            // Inserts '_' every 4 digits. The step is 5 because each insert shifts later
            // characters by one. For example, "10100011" becomes "1010_0011" and hex "1234ABCD"
            // becomes "1234_ABCD".
            for (int position = 4; position < result.length(); position = position + 5) {
                result.insert(position, "_");
            }
        }
        return result.toString();
    }
    
    /**
     * Used for obtaining the preference for context lines (how many lines around the goto info are going to be shown) 
     * 
     * @return the number of context lines to be shown in the inspect view
     */
    public int getInspectContextLines() {
        return DVTPlugin.getDefault().getPreferenceStore().getInt("inspect.context.lines");
    }
    
    /**
     * Wrapper for processGoToInfo(project, inspectGotoInfo, currentOffset, -1, null)
     */
    public InspectViewInput processGoToInfo(IProject project, InspectViewGoToInfo inspectGotoInfo, int currentOffset) {
        return processGoToInfo(project, inspectGotoInfo, currentOffset, -1, null);
    }
    
    /**
     * @return the inspect maximum file size
     */
    public int getInspectMaxFileSize() {
        return DVTPlugin.getDefault().getPreferenceStore().getInt("inspect.max.file.size");
    }

    protected abstract List<IInspectViewInputContributor> getViewContributors();

    public abstract IEditorPart getActiveEditor();

    /**
     * Used for computing the power domain source information. Returns null for none handled.
     * 
     * @param project
     *            the project
     * @param element
     *            the hit element (with {@link GoToInfo})
     * @return the additional information or null
     */
    protected abstract String computePowerFormatInfo(IProject project, IRfNamedElement element,
        ElementPath pathToTop);

    /**
     * Used for computing the power domain source information. Returns null for none handled.
     * 
     * @param project
     *            the project
     * @param gotoInfo
     *            the info to compute details for
     * @param pathToTop
     *            the path to top used for evaluation.
     * @return the additional information or null
     */
    protected abstract String computePowerDomainInfo(IProject project, GoToInfo gotoInfo, ElementPath pathToTop);
    
    /**
     * Creates the inspect view input for a problems view row.
     * 
     * @param info
     *            the data corresponding to the problems view row
     * @param project
     *            the project
     * @return the {@link InspectViewInput}
     */
    public abstract InspectViewInput processProblemsView(Map<String, Object> info,
        IProject project);

    public InspectViewInput processConstant(IRfFieldElement element, IProject project, InspectViewUpdateEvent event, String commentFormat) {
        if (element == null) {
            return null;
        }

        IRfDefElement declaration = element.getDeclaration();
        if (declaration == null || declaration.getParserPath() == null) {
            return null;
        }

        String parserPath = declaration.getParserPath().path;

        IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, parserPath);
        if (iFile == null) {
            return null;
        }

        IRfSingleLangProject rfProject = element.getRfProject();
        if (rfProject == null) {
            return null;
        }

        ELManager manager = rfProject.getELManager();
        if (manager == null) {
            return null;
        }

        IELParamValue actualValue = null;
        IRfScopeElement scopeNamedElement = null;
        ElementPath elementPath = null;

        SelectionChangedEvent triggerViewEvent =
            (event != null && event.getType() == InspectViewUpdateEventCommon.TYPE.WRAPPER) ? event.getTriggerEvent() : null;
        Object sourceView = triggerViewEvent != null ? triggerViewEvent.getSource() : null;
        // From the design hierarchy view ports context menu
        if (sourceView instanceof LazyDesignHierarchyPortsView) {
            scopeNamedElement = ((LazyDesignHierarchyPortsView)sourceView).getSelectedScope();
            ElementPath forcedDHElementPath = ((LazyDesignHierarchyPortsView)sourceView).getSelectedElementPath();
            if (forcedDHElementPath != null) {
                actualValue = ELBatchUtils.getParameterValueFromPath(element, manager.getMemory(), forcedDHElementPath);
                elementPath = forcedDHElementPath;
            }
        } else if (sourceView instanceof LazyDesignHierarchyView) {
            TreePath selectedPath =
                ((LazyDesignHierarchyView)sourceView).getLazyTree() != null ? ((LazyDesignHierarchyView)sourceView).getLazyTree().getSelection() : null;
            if (selectedPath != null) {
                // From the design hierarchy view selection
                elementPath = TreePathUtils.getElementPathFromTreePath(selectedPath);
                scopeNamedElement = selectedPath.getNamedElement();
                actualValue = ELBatchUtils.getParameterValueFromPath(element, manager.getMemory(), elementPath);
            }
        } else if (sourceView != null) {
            // From other unhandled source view
            scopeNamedElement = element.getEnclosingScope();// For the adress calculation
            actualValue = ELBatchUtils.getParameterOrConstantValue(element, null, manager, null, -1);
        } else {
            int callOffset = event != null ? event.getCallOffset() : -1;
            String callParserPath = event != null ? event.getCallParserPath() : "";

            ITextEditor activeEditor = (ITextEditor)getActiveEditor();

            // Defaults to the declaration itself when the event gives no call site.
            if (callParserPath == null) {
                callParserPath = parserPath;
            }

            if (callOffset == -1) {
                callOffset = declaration.getStartOffset();
            }

            if (callOffset == -1 || callParserPath == null) {
                return null;
            }

            IRfDefElement scope = RfSearchUtils.getScope(project, new ParserPath(callParserPath), -1, callOffset);
            if (scope == null) {
                return null;
            }
            actualValue = ELBatchUtils.getParameterOrConstantValue(element, scopeNamedElement, manager, activeEditor, callOffset);
            // Computed while scopeNamedElement is still null; it is assigned only afterwards.
            elementPath =
                DesignPathManager.getInstance().getPathFor((DVTEditor)activeEditor, callOffset, element,
                    scopeNamedElement, true, false, true);
            scopeNamedElement = element.getEnclosingScope();
        }

        String fileData = element.getTooltipSignature(scopeNamedElement, elementPath, null, false);
        if (fileData == null || fileData.equals("")) {
            return null;
        }

        // Breaks runs of non-whitespace longer than 400 characters with '\n' so the view can wrap
        // them.
        fileData = DVTStringUtil.breakLongNonWhitespaceSequences(fileData, 400, '\n');

        String fileInfo = getInfoLine(project, "", iFile, commentFormat, -1);

        String content = fileInfo + fileData + NEW_LINE;
        content = formatContent(content, project, true);

        InspectViewInput result = new InspectViewInput(content);

        Position[] positions =
            getBackgroundAndHyperlinkPositions(0, fileInfo, iFile, declaration.getStartLine());
        if (positions != null) {
            result.addFileNamePosition(positions[0]);
            result.addHyperlinkPosition((InspectViewPosition)positions[1]);
        }

        // Base conversion of the actual value is skipped for very long signatures.
        if (fileData.length() < 8100) {
            String numberInformation = printActualValueInDifferentBases(element, actualValue, manager);
            if (!numberInformation.isEmpty()) {
                // Same offset rule as in createInspectViewInput: +1 accounts for the separator
                // NEW_LINE.
                int numberInformationOffset = content.length() + 1;
                result.addFileNamePosition(new DVTPosition(numberInformationOffset, numberInformation.indexOf(NEW_LINE)));
                result.setContent(content + NEW_LINE + numberInformation);
            }
        }

        boolean hasContextLines = declaration.getStartLine() == declaration.getEndLine();

        int contextLines = hasContextLines ? getInspectContextLines() : 0;
        // for constants the start and end line should be the same
        int startLine = declaration.getStartLine();
        int endLine = declaration.getEndLine();

        // The start and end lines for which the painted positions will be added
        int contentStartLine = contextLines != 0 ? 1 : fileInfo.split(NEW_LINE).length;
        int contentEndLine = contextLines != 0 ? 1 : fileInfo.split(NEW_LINE).length;
        result.addContentPositions(getPaintedPositions(new Document(content), contentStartLine,
            contentEndLine, 0));// the goToInfo line

        result.setMaxDigitsNumber(getDigits(endLine));
        result.setLineNumberContent(getLineNumberContent(startLine, endLine, true, fileInfo));

        return result;
    }

    public InspectViewInput getInputFromContributors(InspectViewUpdateEvent event) {
        if (event == null) {
            return null;
        }

        SelectionChangedEvent triggerEvent = event.getTriggerEvent();

        // Input contributors are consulted before X contributors. The first non-null input wins,
        // and a failing contributor is logged and skipped.
        for (IInspectViewInputContributor contributor : getViewContributors()) {
            try {
                if (!contributor.canHandle(triggerEvent)) {
                    continue;
                }

                InspectViewInput input = contributor.getInput(event);
                if (input == null) {
                    continue;
                }

                return input;
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        
        for (IXContributor xContributor : XViewsUtils.getXContributors()) {
            try {
                if (!xContributor.canHandle(triggerEvent)) {
                    continue;
                }

                Object input = xContributor.getInput(event);
                if (!(input instanceof InspectViewInput)) {
                    continue;
                }

                return (InspectViewInput)input;
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }

        // default return
        return null;
    }
    
    public InspectViewInput processFile(IFile iFile) {
        return processFile(iFile, false);
    }
    
    public InspectViewInput processFile(IFile iFile, boolean addDetectIndentationInfo) {
        try {
            String fileName = iFile.getName();

            StringBuilder content = new StringBuilder();
            content.append(FILE_NAME).append(fileName).append(NEW_LINE);
            if (iFile.getProject() != null) {
                content.append(PROJECT_IDENTIFIER).append(iFile.getProject().getName()).append(NEW_LINE);
            }

            if (iFile.getLocation() != null) {
				String physicalPath = iFile.getLocation().toFile().getCanonicalPath();
				if (physicalPath != null) {
					content.append(PHYSICAL_PATH).append(physicalPath).append(NEW_LINE);
				}
			}

            String systemPath = DVTFileUtils.getInstance().resolveAutoLinkPath(iFile).toOSString();
            if (systemPath != null) {
                content.append(SYSTEM_PATH).append(systemPath).append(NEW_LINE);
            }

            if (iFile.getProjectRelativePath() != null) {
                content.append(PROJECT_PATH).append(iFile.getProjectRelativePath().toOSString()).append(NEW_LINE);
            }

            String isReadOnly = iFile.isReadOnly() ? "true" : "false";
            content.append(READ_ONLY).append(isReadOnly).append(NEW_LINE);

            FileCompileInfo compileInfo = getCompileInfo(iFile);
            if (compileInfo != null) {

                String languageSyntaxInfo = compileInfo.getLanguageSyntaxesString();
                if (languageSyntaxInfo != null) {
                    content.append(COMPILE_SYNTAX).append(languageSyntaxInfo).append(NEW_LINE);
                }

                String compileIndexInfo = compileInfo.getCompileIndicesString();
                if (compileIndexInfo != null) {
                    content.append(compileIndexInfo.indexOf(',') == -1 ? COMPILE_INDEX : COMPILE_INDEXES).
                    append(compileIndexInfo);
                } else {
                    content.append(COMPILE_INDEX).append(NOT_COMPILED);
                }
            } else {
                // An imported file with a known language syntax but no compile info is reported as
                // not compiled.
                String languageSyntaxId = PropertiesManager.getSessionProperty(iFile, PropertyTypes.QN_IMPORTED_FILE);
                IBuildConfigParserConstants.LanguageSyntax languageSyntax =
                    IBuildConfigParserConstants.LanguageSyntax.from(languageSyntaxId);
                if (languageSyntax != null) {
                    content.append(COMPILE_INDEX).append(NOT_COMPILED);
                }
            }
            
            InspectViewPosition inspectViewDetectIndentationPosition =
                addAutoDetectedIndentationInformationAndGetHyperlinkPosition(iFile, addDetectIndentationInfo, content);

            String contentString = content.toString();
            InspectViewInput result = new InspectViewInput(contentString);
            // Paints the whole text block from the first to the last line.
            List<Position> contentPositions = getPaintedPositions(new Document(contentString), 0,
                DVTStringUtil.split(LINE_SPLIT_PATTERN, contentString).length - 1);
            result.addContentPositions(contentPositions);
            if (inspectViewDetectIndentationPosition != null) {
                result.addHyperlinkPosition(inspectViewDetectIndentationPosition);
            }
            return result;
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }
    
    protected abstract InspectViewPosition addAutoDetectedIndentationInformationAndGetHyperlinkPosition(IFile iFile,
            boolean addDetectIndentationInfo, StringBuilder content);



    /**
     * Get the maximum number of digits from a content used for line numbers.
     * 
     * @param content the content used to compute maximum number of digits
     * @return the maximum value of number of digits or 1 if the content is empty
     */
    public int getMaxDigitsNumberFromLineNumberContent(String content) {
        if (content == null || content.isEmpty()) {
            return 1;
        }
        String[] lines = content.split(NEW_LINE);
        int maxLine = 1;
        for (String line : lines) {
            try {
                // Non-numeric lines, such as blank header placeholders, are ignored.
                int parsed = Integer.parseInt(line);
                if (parsed > maxLine) {
                    maxLine = parsed;
                }
            } catch (NumberFormatException e) {
                // Ignore
            }
        }

        return getDigits(maxLine);
    }
    
    /**
     * Skip to a specific line if the current line is smaller.
     * 
     * @param lineContent the content of the existing lines
     * @param line the specified line to skip to
     */
    public void skipToLine(StringBuilder lineContent, int line) {
        if (lineContent == null) {
            return;
        }
        
        int currentLine = lineContent.toString().split(NEW_LINE).length;
        if (currentLine >= line) {
            return;
        }
        
        // Appends line breaks until the builder reaches the target line. The post-increment check
        // adds one more NEW_LINE than the gap alone.
        while (currentLine++ <= line) {
            lineContent.append(NEW_LINE);
        }
        
    }
    
    /**
     * Used for parsing a list of {@link IRfNamedElement}s and create the input of the
     * InspectView to be shown in the InspectView.
     * 
     * @param project
     *            the IDE {@link IProject}
     * @param elements
     *            the list of {@link IRfNamedElement}-s
     * @return the inspect view input containing the information to be displayed in the InspectView with file info and
     *         declaration content
     */
    public InspectViewInput processMultipleElements(IProject project, List<? extends IRfNamedElement> elements) {
        if (elements == null || elements.isEmpty()) {
            return null;
        }

        InspectViewInput result = new InspectViewInput("", DVTDocumentCommon.getLineDelimiterByProject(project));
        DocumentManager manager = new DocumentManager(true);
        try {
            for (IRfNamedElement element : elements) {
                result.appendInput(processDefElement(project, element.getDeclaration(), getCommentFormat(element), null, result.getContentLength(), manager));
            }

            return result;
        } finally {
            manager.deactivate();
        }
    }

    /**
     * Used in order to modify the positions for hyperlink, file info, or content
     * 
     * @param info
     *            the data corresponding to problems view row
     * @param project
     *            the project
     * @param result
     *            the current result string
     * @param inspectViewInput
     *            the input to be modified
     * @return the modified inspect view input, or <code>null</code> if a file operation fails
     */
    protected InspectViewInput processProblemsView(Map<String, Object> info, IProject project, StringBuilder result,
        InspectViewInput inspectViewInput) {

        try {
            // Unboxing throws NullPointerException if the line or severity key is missing. Only
            // IOException is caught here.
            int lineNumber = (Integer)info.get(MARKER_LINE);
            Object fileInfo = info.get(MARKER_FILE);
            IFile file = null;
            if (fileInfo instanceof IFile) {
                file = (IFile)info.get(MARKER_FILE);
            }
            String pathsString = (String)info.get("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE");
            String problemSourcePaths = (String)info.get("PROBLEM_SOURCE_FILE_PATH");
            String problemSourceLines = (String)info.get("PROBLEM_SOURCE_LINE");
            int severiry = (Integer)info.get(MARKER_SEVERITY);
            Object hitInfo = info.get(MARKER_HIT);

            // IMarker.SEVERITY_ERROR is shown as Error, and every other value as Warning.
            result.append(MARKER_SEVERITY_HEADER).
                append(severiry == IMarker.SEVERITY_ERROR ? "Error" : "Warning").
                append(NEW_LINE);
            int fileNameOffset = 0;
            if (file != null) {
                result.append(MARKER_LOCATION_HEADER).append(lineNumber).append(" in file ");
                // The offset is taken before the name is appended, so it points at the file name
                // for the hyperlink.
                fileNameOffset = result.toString().length();
                result.append(file.getName()).append(NEW_LINE);
            }
            result.append(NEW_LINE);
            addProblemSourceInformation(project, problemSourcePaths, problemSourceLines,
                inspectViewInput, result);
            if(hitInfo != null) {
                addLintDetails(hitInfo, result);
            }

            if (file != null) {
                addElaborationInformations(project, pathsString, lineNumber, file,
                    inspectViewInput, result);
                addFileInformations(file, result);
            }

            inspectViewInput.setContent(result.toString());
            if (file != null) {
                inspectViewInput.addFileNamePosition(new DVTPosition(fileNameOffset, file.getName().length()));
                inspectViewInput.addHyperlinkPosition(
                    new InspectViewPosition(fileNameOffset, file.getName().length(), file, lineNumber));
            }
            inspectViewInput.addContentPosition(new DVTPosition(0, result.length()));

            return inspectViewInput;
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    private void addLintDetails(Object hitInfo, StringBuilder result) {
        for (IInspectViewContributor contrib : inspectContributors) {
            List<String> linterDetails = contrib.getLinterProblemsViewTitleAndDescription(hitInfo);
            // Only a two-item result, title then description, is shown.
            if(linterDetails != null && linterDetails.size() == 2) {
                result.append(CHECK_NAME).append(linterDetails.get(0)).append(NEW_LINE);
                result.append(CHECK_DESCRIPTION).append(linterDetails.get(1)).append(NEW_LINE);
            }
        }
    }

    private void addFileInformations(IFile file, StringBuilder result) throws IOException {

        if (file.getLocation() != null) {
			String physicalPath = file.getLocation().toFile().getCanonicalPath();
			if (physicalPath != null) {
				result.append(PHYSICAL_PATH).append(physicalPath).append(NEW_LINE);
			}
		}

        String systemPath = DVTFileUtils.getInstance().resolveAutoLinkPath(file).toOSString();
        if (systemPath != null) {
            result.append(SYSTEM_PATH).append(systemPath).append(NEW_LINE);
        }

        FileCompileInfo compileInfo = getCompileInfo(file);
        if (compileInfo != null) {
            String languageSyntaxInfo = compileInfo.getLanguageSyntaxesString();
            if (languageSyntaxInfo != null) {
                result.append(COMPILE_SYNTAX).append(languageSyntaxInfo).append(NEW_LINE);
            }

            String compileIndexInfo = compileInfo.getCompileIndicesString();
            if (compileIndexInfo != null) {
                result.append(compileIndexInfo.indexOf(',') == -1 ? COMPILE_INDEX : COMPILE_INDEXES)
                    .append(compileIndexInfo);
            } else {
                result.append(COMPILE_INDEX).append(NOT_COMPILED);
            }

        } else {
            result.append(COMPILE_INDEX).append(NOT_COMPILED);
        }
    }

    static void addProblemSourceInformation(IProject project, String filePaths, String lines,
        InspectViewInput inspectViewInput, StringBuilder result) {

        if (filePaths == null || lines == null) {
            return;
        }

        String[] unpackedFilePaths = filePaths.split(";");
        String[] unpackedLines = lines.split(";");

        if (unpackedFilePaths.length != unpackedLines.length) {
            return;
        }

        for (int i = 0; i < unpackedFilePaths.length; i++) {
            IFile file = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, unpackedFilePaths[i]);
            if(file != null) {
                // A non-numeric line entry throws NumberFormatException. File paths and lines are
                // parallel ';'-separated lists that must have equal counts.
                int line = Integer.parseInt(unpackedLines[i]);
                if (line > 0) {
                    // StringBuilder.append returns the builder, so length() here is the offset
                    // where the file name begins.
                    int fileNameOffset = result.append(i == 0 ? PROBLEM_SOURCE_HEADER : EMPTY_SPACES).
                    append("line ").
                    append(unpackedLines[i]).
                    append(" in file ").length();
                    String fileName = file.getName();
                    result.append(file.getName()).
                    append(NEW_LINE);

                    inspectViewInput.addFileNamePosition(new DVTPosition(fileNameOffset, fileName.length()));
                    inspectViewInput.addHyperlinkPosition(
                        new InspectViewPosition(fileNameOffset, fileName.length(), file, line));
                }
            }
        }

        result.append(NEW_LINE);
    }

    static void addElaborationInformations(IProject project, String pathsString, int lineNumber, IFile file,
        InspectViewInput inspectViewInput, StringBuilder result) {

        IELMemory elMemory =
            RfMixedLangManager.getInstance().getELMemory(project);

        if (elMemory == null) {
            return;
        }

        List<InspectViewPosition> inspectPos = new ArrayList<>();
        List<Position> normalPos = new ArrayList<>();

        if (pathsString != null) {
            String[] paths = pathsString.split(",");

            // A trailing entry containing "..." marks a truncated list and is dropped.
            if (paths[paths.length - 1].contains("...")) {
                paths = Arrays.copyOf(paths, paths.length - 1);
            }

            if (paths == null || paths.length == 0) {
                return;
            }

            // Groups element paths by their parameter assignment string, so instances with
            // identical parameters are listed under one Context entry. Insertion order is kept.
            Map<String, Set<String>> mergedSpecializations = new LinkedHashMap<>();
            for (String path : paths) {
                mergeSpecializations(path, elMemory, mergedSpecializations);
            }

            for (Map.Entry<String, Set<String>> entry : mergedSpecializations.entrySet()) {

                Set<String> mergedPaths = entry.getValue();

                if (mergedPaths == null || mergedPaths.isEmpty()) {
                    continue;
                }

                result.append(DESIGN_CONTEXT_HEADER);
                result.append(entry.getKey()).append(NEW_LINE);

                result.append(DESIGN_PATHS_HEADER);
                int i = 0;


                for (String path : mergedPaths) {
                    result.append(++i == 1 ? "" : EMPTY_SPACES);

                    InspectViewBreadcrumbUpdatePosition inspectViewBreadcrumbUpdatePosition = new InspectViewBreadcrumbUpdatePosition(
                            result.toString().length(), path.length(), file, lineNumber, path);
                    inspectPos.add(inspectViewBreadcrumbUpdatePosition);
                    normalPos.add(new DVTPosition(result.toString().length(), path.length()));

                    result.append(path).append(NEW_LINE);
                }
                result.append(NEW_LINE);
            }
        }
        inspectViewInput.addFileNamePositions(normalPos);
        inspectViewInput.addHyperlinkPositions(inspectPos);
    }

    static void mergeSpecializations(String path, IELMemory elMemory, Map<String, Set<String>> mergedSpecializations) {

        ELInstance instanceFor = elMemory.instanceFor(ElementPath.from(path, "."));
        if (instanceFor == null) {
            return;
        }

        IRfNamedElement binding = instanceFor.getBinding(true);
        if (binding == null) {
            return;
        }

        ELParamValues cachedParamValues = instanceFor.getParamValues();
        Map<String, IELParamValue> entries =
            cachedParamValues == null ? Collections.<String, IELParamValue> emptyMap() : cachedParamValues
                .getEntries();

        StringBuilder parameters = new StringBuilder();
        int j = 0;
        for (Map.Entry<String, IELParamValue> entry : entries.entrySet()) {
            parameters.append(++j == 1 ? "" : ", ");
            parameters.append(entry.getKey() + "=" +
                entry.getValue().toNiceString(null, PrefConst.getParamRadix(), false, false));
        }

        // Instances with no parameters share the "N/A" group.
        if (parameters.length() == 0) {
            parameters.append("N/A");
        }

        Set<String> parameterValue = mergedSpecializations.get(parameters.toString());
        if (parameterValue == null) {
            parameterValue = new LinkedHashSet<String>();
            mergedSpecializations.put(parameters.toString(), parameterValue);
        }
        parameterValue.add(path);
    }

    /**
     * Used for processing the message text correspondingly for linter problems view. The message has to be aligned to
     * the right for the multiple rows.
     * 
     * @param message
     *            the message from linter problems view
     * @return the processed message
     */
    protected String getMessage(String message) {
        StringBuilder result = new StringBuilder();
        // Continuation lines are trimmed and indented by EMPTY_SPACES so they align under the
        // header value column.
        String[] messageSegments = message.split(NEW_LINE);
        if (messageSegments == null || messageSegments.length == 0) {
            return "";
        }

        int index = 0;
        for (String messageSegment : messageSegments) {
            index++;
            messageSegment = messageSegment.trim();
            result.append(index == 1 ? "" : EMPTY_SPACES);
            result.append(messageSegment).append(NEW_LINE);
        }

        return result.toString();
    }

    /**
     * Processes the data for a group of FSM transitions
     * 
     * @param transitions the FSM transitions
     * @param goToInfos list of {@link InspectViewGoToInfo}
     * @param project the IDE {@link IProject}
     * @param languageKind the {@link LanguageKind}
     * @return the input
     */
    public InspectViewInput processFSMTransitions(Collection<FSMTransition> transitions, List<InspectViewGoToInfo> goToInfos, boolean hasLoopBackTransitions, IProject project, LanguageKind languageKind) {
        if (transitions == null || transitions.isEmpty()) {
            return null;
        }

        if (transitions.size() == 1) {
            return processSingleFSMTransition(
                transitions.iterator().next(), goToInfos, project, languageKind);
        }

        // Transitions are sorted by source offset so states appear in source order in the
        // LinkedHashMap.
        List<FSMTransition> sorted = new ArrayList<>(transitions);
        Collections.sort(sorted, FSM_TRANSITIONS_DEFINITION_COMPARATOR);
        
        Map<String, List<FSMTransition>> statesWithTransitions = new LinkedHashMap<>();
        List<FSMTransition> anyStateTransitions = new ArrayList<>();

        String stateVarName = null;
        String nextStateVarName = null;
        for (FSMTransition transition : sorted) {
            IFSMState source = transition.getSource();

            String stateID = source.getNiceID();
            
            if (stateVarName == null) {
                stateVarName = transition.getStateVarName();
            }
            
            if (nextStateVarName == null) {
                nextStateVarName = transition.getNextStateVarName();
            }
            
            // Transitions from the pseudo-state "[ ANY STATE ]" are appended to every real state's
            // outgoing list instead of getting their own case item.
            if ("[ ANY STATE ]".equals(stateID)) {
                anyStateTransitions.add(transition);
                continue;
            }
            
            List<FSMTransition> outgoing = statesWithTransitions.get(stateID);
            if (outgoing == null) {
                outgoing = new ArrayList<>();
                statesWithTransitions.put(stateID, outgoing);
            }

            outgoing.add(transition);
        }

        // Returns null when only any-state transitions exist, since no case item can host them.
        if (statesWithTransitions.isEmpty()) {
            return null;
        }

        boolean isVHDLFSM = languageKind == LanguageKind.VHDL;

        StringBuilder sb = new StringBuilder();

        String infoLine = sb.append(isVHDLFSM ? VHDL_COMMENT_START + ONE_SPACE : VLOG_COMMENT_START + ONE_SPACE).
            append("FSM transitions").append(NEW_LINE).toString();
        
        // infoLine is reread from the same builder so the highlighted header also covers the note
        // line.
        if (!hasLoopBackTransitions) {
            infoLine = sb.append(isVHDLFSM ? VHDL_COMMENT_START + ONE_SPACE : VLOG_COMMENT_START + ONE_SPACE).
            append("Note: ").append(DFSMActionMessages.explicitLoopbackNotShow).append(NEW_LINE).toString();
        }
        
        if(isVHDLFSM) {
            sb.append(nextStateVarName).append(" <= ").append("(others => 'X');").append(NEW_LINE);
        } else {
            sb.append(nextStateVarName).append(" = ").append("'{default:1'bx};").append(NEW_LINE);
        }
        sb.append(NEW_LINE);
        if(isVHDLFSM) {
            sb.append("case ").append(stateVarName).append(" is");
        } else {
            sb.append("case (").append(stateVarName).append(")");
        }
        sb.append(NEW_LINE);

        for (Map.Entry<String, List<FSMTransition>> stateEntry : statesWithTransitions.entrySet()) {
            sb.append(NEW_LINE);
            String stateID = stateEntry.getKey();
            if(isVHDLFSM) {
                sb.append("when ").append(stateID).append(" => ").append(NEW_LINE);
            } else {
                sb.append(stateID).append(" : ").append(NEW_LINE);
            }

            List<FSMTransition> outgoings = stateEntry.getValue();
            if (!anyStateTransitions.isEmpty()) {
                // Copies before adding so the list stored in the map is not changed across states.
                outgoings = outgoings.isEmpty() ? new ArrayList<>() :  new ArrayList<>(outgoings);
                outgoings.addAll(anyStateTransitions);
            }

            List<CTPair> allOuts = new ArrayList<>(outgoings.size());
            for (FSMTransition out : outgoings) {
                IFSMInput input = out.getSourceInput();
                List<IFSMCondition> conditions = input.getConditions();
                if (conditions == null) {
                    continue;
                }
                for (IFSMCondition condition : conditions) {
                    if (!(condition instanceof FSMCondition)) {
                        continue;
                    }
                    FSMCondition fsmCondition = (FSMCondition)condition;
                    allOuts.add(new CTPair(fsmCondition, out));
                }
            }

            Collections.sort(allOuts, FSM_CONDITIONS_DEFINITION_COMPARATOR);
            //In the FSM only case item statements are considered
            internalProcessFSMTransitionInCaseItemStatement(allOuts, sb, NEW_LINE, languageKind);
            if(isVHDLFSM) {
                // VHDL: the trailing delimiter is replaced and "end if;" closes the if/elsif chain
                // of the state. This assumes a one-character delimiter was appended last.
                sb.deleteCharAt(sb.length() - 1).append(NEW_LINE).
                append("\t").append("end if;").append(NEW_LINE);
            }
        }
        
        sb.append(NEW_LINE);
        if(isVHDLFSM) {
            sb.append("end case;");
        } else {
            sb.append("endcase");
        }
        
        String content = formatContent(sb.toString(), project, false);
        InspectViewInput result = new InspectViewInput(content);
        result.addFileNamePosition(new DVTPosition(0, infoLine.length()));
        return result;
    }
    
    /**
     * Compares two {@link FSMTransition}s by the offset of their first markers.
     */
    private static final Comparator<FSMTransition> FSM_TRANSITIONS_DEFINITION_COMPARATOR = (transition1, transition2) -> {
        // Only the first marker of each transition is compared, since the loop returns on its
        // first pass. Transitions with no markers compare equal.
        Iterator<GoToInfo> it1 = transition1.getMarkers().iterator();
        Iterator<GoToInfo> it2 = transition2.getMarkers().iterator();

        while (it1.hasNext() && it2.hasNext()) {
            GoToInfo definition1 = it1.next();
            GoToInfo definition2 = it2.next();

            return definition1.offset - definition2.offset;
        }

        return 0;
    };

    /**
     * Compares two {@link CTPair}s by the offset of the first source marker of their conditions.
     */
    private static final Comparator<CTPair> FSM_CONDITIONS_DEFINITION_COMPARATOR = (pair1, pair2) -> {
        // Compares by the first source marker offset only. Empty sources compare equal, which
        // keeps their relative order under the stable sort.
        Iterator<GoToInfo> it1 = pair1.condition.hasGoToSource().iterator();
        Iterator<GoToInfo> it2 = pair2.condition.hasGoToSource().iterator();

        if (it1.hasNext() && it2.hasNext()) {
            return it1.next().offset - it2.next().offset;
        }

        return 0;
    };

    private static class CTPair {
        FSMCondition condition;
        FSMTransition transition;

        public CTPair(FSMCondition condition, FSMTransition transition) {
            this.condition = condition;
            this.transition = transition;
        }
    }
    
    private void internalProcessFSMTransitionInCaseItemStatement(List<CTPair> conditions, StringBuilder sb, String lineDelimiter, LanguageKind languageKind) {
        
        for(int conditionIndex = 0; conditionIndex < conditions.size(); conditionIndex++) {
            CTPair condition = conditions.get(conditionIndex);
            sb.append(internalProcessFSMConditionText(condition.condition, conditionIndex == 0, 
                condition.transition.getNextStateVarName(), condition.transition.getDestination().getNiceID(), "\t", lineDelimiter, languageKind)).
                append(lineDelimiter);
        }
    }

    private String internalProcessFSMConditionText(IFSMCondition condition, boolean isFirst, String stateVarName, String destinationStateID, String indent, String lineDelimiter, LanguageKind languageKind) {
        if (!(condition instanceof FSMCondition)) {
            return "";
        }
        
        boolean isVHDLFSM = languageKind == LanguageKind.VHDL;

        StringBuilder result = new StringBuilder();

        LFFormula formula = ((FSMCondition)condition).getFormula();
        // Empty and filtered formulas both mean an unconditional branch. The first one is emitted
        // as a bare assignment, and later ones as an "else" branch.
        boolean emptyFormula = formula == LFFormula.EMPTY || formula == LFFormula.FILTERED_FORMULA; // Same handling
                                                                                                    // for filtered
                                                                                                    // conditions.
        if (!emptyFormula) {
            result.append(indent);
            
            if(isVHDLFSM) {
                result.append(isFirst ? "if " : "elsif ");
            } else {
                result.append(isFirst ? "if " : "else if ");
            }

            String formulaText = formula.toString();
            // Adds enclosing parentheses only when the text does not already start with "(".
            if (!formulaText.startsWith("(")) {
                result.append("(");
            }
            result.append(formulaText);
            if (!formulaText.startsWith("(")) {
                result.append(")");
            }
            if(isVHDLFSM) {
                result.append(" then");
            }
            
            result.append(lineDelimiter);

            result.append(indent);
        } else if (!isFirst) { //Empty formula means default. 
            result.append(indent);
            result.append("else ").append(lineDelimiter);
            
            result.append(indent);
        }

        result.append("\t").append(stateVarName).
        append(isVHDLFSM ? " <= " : " = ").
        append(destinationStateID).append(";");
        return result.toString();
    }

    /**
     * Processes the data for one FSM transition
     * 
     * @param transition the FSM transition start object
     * @param goToInfos list of {@link InspectViewGoToInfo}
     * @param project the IDE {@link IProject}
     * @param languageKind the {@link LanguageKind}
     * @return the input
     */
    public InspectViewInput processSingleFSMTransition(FSMTransition transition,
        List<InspectViewGoToInfo> goToInfos, IProject project, LanguageKind languageKind) {

        IFSMInput sourceInput = transition.getSourceInput();
        List<IFSMCondition> conditions = sourceInput.getConditions();
        // Conditions and go-to infos are matched by index, so the lists must have equal size.
        if (conditions == null || goToInfos == null || conditions.size() != goToInfos.size()) {
            return null;
        }

        InspectViewInput result = new InspectViewInput("", DVTDocumentCommon.getLineDelimiterByProject(project));
        for (int i = 0; i < conditions.size(); i++) {
            result.appendInput(processFSMCondition(project, conditions.get(i), transition.getNextStateVarName(), transition.getDestination().getNiceID(),
                goToInfos.get(i), result.getContentLength(), languageKind));
        }

        return result;
    }

    private InspectViewInput processFSMCondition(IProject project, IFSMCondition condition, String nextStateVarName, String destinationText,
        InspectViewGoToInfo inspectViewGoToInfo, int currentOffset, LanguageKind languageKind) {
        GoToInfo gotoInfo = inspectViewGoToInfo.getGotoInfo();
        if (gotoInfo == null) {
            return null;
        }

        IFile iFile =
            DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, gotoInfo.filePath);
        if (iFile == null) {
            return null;
        }

        if (!(condition instanceof FSMCondition)) {
            return null;
        }
        
        String lineDelimiter = DVTDocumentCommon.getLineDelimiterByProject(project);
        String conditionText = internalProcessFSMConditionText(condition, true, nextStateVarName, destinationText, "", lineDelimiter, languageKind);
        if(languageKind == LanguageKind.VHDL) {
            conditionText += lineDelimiter + "end if;";
        }

        String fileInfo =
            getInfoLine(project, "", iFile, getCommentFormat(gotoInfo.languageKind), gotoInfo.line);
        
        String content = fileInfo + conditionText;
        content = formatContent(content, project, true);
        
        InspectViewInput result = new InspectViewInput(content);

        Position[] backgroundAndHyperlinkPositions =
            getBackgroundAndHyperlinkPositions(currentOffset, fileInfo, iFile, gotoInfo.line);
        if (backgroundAndHyperlinkPositions != null) {
            result.addFileNamePosition(backgroundAndHyperlinkPositions[0]);
            result.addHyperlinkPosition((InspectViewPosition)backgroundAndHyperlinkPositions[1]);
        }

        int contentStartLine = fileInfo.split(NEW_LINE).length;
        LFFormula formula = ((FSMCondition)condition).getFormula();
        // Non-empty formulas span three rendered lines (if, assignment, closing), hence +2.
        int contentEndLine = (formula != LFFormula.EMPTY && formula != LFFormula.FILTERED_FORMULA) ?
            contentStartLine + 2 : contentStartLine; // line count for `if (condition) {' and `}'

        result.addContentPositions(getPaintedPositions(new Document(content), contentStartLine,
            contentEndLine, currentOffset));

        result.setMaxDigitsNumber(getDigits(gotoInfo.line));

        String lineNumberContent = getLineNumberContent(gotoInfo.line, gotoInfo.line, true, fileInfo);
        // The trailing NEW_LINE keeps the line-number column aligned with content that ends
        // without a delimiter.
        result.setLineNumberContent(lineNumberContent + NEW_LINE);
        result.setHasContextLines(false);

        return result;
    }
}
