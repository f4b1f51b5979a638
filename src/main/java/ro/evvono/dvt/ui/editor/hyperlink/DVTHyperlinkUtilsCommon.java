package ro.evvono.dvt.ui.editor.hyperlink;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfoWithElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManagerCommon;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TCWrapperAdapter;
import ro.evvono.dvt.ui.views.designhierarchy.IDHNodeFactory;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Provides common utils for hyperlinks.
 *
 */
public abstract class DVTHyperlinkUtilsCommon
{

	/**
	 * Breadcrumb leaf kept by subclasses between hyperlink computations; this class never reads or
	 * writes it.
	 */
	protected TCNode oldExpandedBreadcrumbLeaf;

	/** Validate hyperlink path point **/
	public final Predicate<TCPathPoint> PATH_POINT_VALIDATOR = t -> (t.statement != null && t.statement.goToInfo != null
	&& t.statement.goToInfo.filePath != null && t.statement.goToInfo.line >= 0
	&& t.statement.goToInfo.offset >= 0);

	/**
	 * One "open declaration" hyperlink is counted for each element.
	 */
	public static final int NO_OF_OPEN_DECLARATION_HYPERLINKS = 1;


	/**
	 * Collect the Instances found in design hierarchy for the 'instanceToSearch' instance.
	 *
	 * The maximum number of collected instances is given by maxNoOfInstances field. The returned list will
	 * also contain a distinct collection of RF Instances, based on their 'stripToEntity' property:
	 * <li> If stripToEntity field is 'true' the filter will be on distinct filters of type:
	 * {@link IRfInstanceElement#getVHDLPreElaborationDesign()} for the found Instances
	 * <li> if stripToEntity field is 'false' the filter will be on distinct
	 * {@link ELInstance#getBinding(false)} for the found Instances
	 *
	 * @param stripToEntity if true, we will instance-bind the description and will return the bound instance design. If the false, we will return the evaluated binding
	 * @param maxNoOfInstances the max no of instanceElaboraded
	 */
	public List<ELInstance> getInstancesFor(IRfInstanceElement instanceToSearch, boolean stripToEntity, IProject project, int maxNoOfInstances)
	{
		// Without elaboration memory for the project there is nothing to visit, so an immutable
		// empty list is returned.
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if (memory == null)
		{
			return Collections.emptyList();
		}
		/*
		 * Will hold the instances to send to the design hierarchy module
		 */
		List<ELInstance> instances = new ArrayList<ELInstance>(2);

		/*
		 * IELMemory.visitInstances will ensure that each declared instance found by the path is returned only once.
		 * However, in the case of VHDL elaboration, the declared instance binding can be expanded to multiple evaluated
		 * bindings. We want the design hierarchy to display only distinct bindings
		 */
		Set<IRfNamedElement> uniqueBinding = new HashSet<IRfNamedElement>();
		memory.visitBindings(new IELMemory.IELMemoryVisitor()
		{
			/**
			 * @see ro.evvono.dvt.elaboration.model.IELMemory.IELMemoryVisitor#visitBindings(ro.evvono.dvt.model.reflection.ElementPath,
			 *      ro.evvono.dvt.elaboration.core.ELInstance)
			 */
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) 
			{
				// Returning false stops the visit once the limit is reached; encrypted instances
				// are never collected. A limit of zero or less yields an empty list at once.
				if (instances.size() < maxNoOfInstances && !instance.isEncrypted())
				{
					IRfNamedElement binding = instance.getBinding(stripToEntity);
					// Recurrent bindings are skipped but the visit goes on, so paths with
					// recurrences never show up in the result.
					if (binding == ELConstants.RECURRENCE_INSTANCE_TYPE)
					{
						/*
						 * Sorry, but we don't show instance paths with recurrences
						 */
						return true;
					}
					// Description is matched by identity; the set drops a second instance whose
					// binding was already collected, so each binding shows only once.
					if (instance.getDescription() == instanceToSearch && uniqueBinding.add(binding))
					{
						instances.add(ELInstance.copyOf(instance, path, false)); /* copy in order to be sure that here we don't have encrypted copies */
					}
					return true;
				}
				return false;
			}
		});
		return instances;
	}

	/**
	 * Collect the Instances found in design hierarchy for the 'component' module.
	 *
	 * The maximum number of collected instances is given by maxNoOfInstances field. The returned list will
	 * also contain a distinct collection of RF Instances, based on their 'stripToEntity' property:
	 * <li> If stripToEntity field is 'true' the filter will be on distinct filters of type:
	 * {@link IRfInstanceElement#getVHDLPreElaborationDesign()} for the found Instances
	 * <li> if stripToEntity field is 'false' the filter will be on distinct
	 * {@link ELInstance#getBinding(false)} for the found Instances
	 *
	 * @param stripToEntity if true, we will instance-bind the description and will return the bound instance design. If the false, we will return the evaluated binding
	 * @param maxNoOfInstances the max no of instanceElaboraded
	 */
	public List<ELInstance> getInstancesFor(IRfNamedElement binding, boolean stripToEntity, IProject project, int maxNoOfInstances)
	{
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if (memory == null)
		{
			return Collections.emptyList();
		}
		// A null binding, or memory holding no bindings, cannot match anything.
		if (binding == null || !memory.hasBindings())
		{
			return Collections.emptyList();
		}
		/* Need to filter for VHDL components */
		boolean isComponent = (DesignUtils.getDesignKind(binding) == IRfNamedElement.ElementKind.VHDL_COMPONENT);

		/*
		 * Will hold the instances to send to the design hierarchy module
		 */
		List<ELInstance> instances = new ArrayList<ELInstance>(2);
		/*
		 * IELMemory.visitInstances will ensure that each declared instance found by the path is returned only once.
		 * However, in the case of VHDL elaboration, the declared instance binding can be expanded to multiple evaluated
		 * bindings. We want the design hierarchy to display only distinct bindings
		 */
		Set<IRfNamedElement> uniqueBinding = new HashSet<IRfNamedElement>();
		memory.visitBindings(new IELMemory.IELMemoryVisitor()
		{
			/**
			 * @see ro.evvono.dvt.elaboration.model.IELMemory.IELMemoryVisitor#visitBindings(ro.evvono.dvt.model.reflection.ElementPath,
			 *      ro.evvono.dvt.elaboration.core.ELInstance)
			 */
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance)
			{
				if (instances.size() < maxNoOfInstances && !instance.isEncrypted())
				{
					// A VHDL component is matched by the pre-elaboration design of the instance
					// description rather than by the instance binding itself.
					if (isComponent)
					{
						/*
						 * For components, we must make sure they are of VHDL type and load their pre-elaboration design the
						 * same way hyperlinks was loaded.
						 */
						IRfInstanceElement description = instance.getDescription();
						if (description != null && description.getLanguageKind() == LanguageKind.VHDL)
						{
							if ((description.getVHDLPreElaborationDesign() == binding) && uniqueBinding.add(instance.getBinding(stripToEntity)))
							{
								instances.add(ELInstance.copyOf(instance, path, false));
							}
							return true;
						}
						else
						{
							/*
							 * We don't have the right language
							 */
							return instances.size() < maxNoOfInstances;
						}
					}
					else
					{
						// The binding must equal the target by identity, and the set keeps one
						// instance per binding.
						if ((instance.getBinding(stripToEntity) == binding) && uniqueBinding.add(instance.getBinding(stripToEntity)))
						{
							instances.add(ELInstance.copyOf(instance, path, false)); /* copy in order to be sure that here we don't have encrypted copies */
						}
						return true;
					}
				}
				return false;
			}
		});
		return instances;
	}

	protected abstract IRfNamedElement getEnclosingDesignOrInstance(IRfNamedElement namedElement, int offset, DVTEditor editor);

	/**
	 * Returns the named element and its scope at the given offset in the editor.
	 *
	 * @param offset the offset to get scope for
	 * @return the IRfNamedElementAndScope composed from namedElement and scope
	 */
	protected abstract IRfNamedElementAndScope getNamedElementAndScope(int offset, DVTEditor editor);

	/**
	 * Goes through pathpoints and finds the first point( line-wise, then file-wise) which belongs to the source signal
	 *
	 * @param writers the writers
	 * @return the first writer
	 */
	public TCPathPoint getFirstWriter(List<TCPathPoint> writers, IFile file, IDocument document, int offset)
	{
		// will try to search first in the same file
		IFile currentFile = file;
		int line = -1;
		try
		{
			// Converted to a 1-based line so it matches goToInfo.line; a writer on the hovered
			// line counts as "before".
			line = document.getLineOfOffset(offset) + 1;
		}
		catch (BadLocationException e)
		{
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		List<TCPathPoint> writersAfter = new ArrayList<>();
		List<TCPathPoint> writersInOtherFiles = new ArrayList<>();
		List<TCPathPoint> writersBefore = new ArrayList<>();

		for (TCPathPoint info : writers)
		{
			if (PATH_POINT_VALIDATOR.test(info) == false)
			{
				continue;
			}

			// Matching is by substring of the file name, so "a.vhd" also matches "/x/data.vhd".
			if (info.statement.goToInfo.filePath.contains(currentFile.getName()))
			{
				if (info.statement.goToInfo.line <= line)
				{
					writersBefore.add(info);
				}
				else
				{
					writersAfter.add(info);
				}
			}
			else
			{
				writersInOtherFiles.add(info);
			}
		}

		Comparator<TCPathPoint> filePathComparator = (o1, o2) -> o1.statement.goToInfo.filePath.compareTo(o2.statement.goToInfo.filePath);
		Comparator<TCPathPoint> offsetComparator = (o1, o2) -> o1.statement.goToInfo.offset - o2.statement.goToInfo.offset;
		Comparator<TCPathPoint> lineComparator = (o1, o2) -> o1.statement.goToInfo.line - o2.statement.goToInfo.line;

		// Sorts run from least to most important key; List.sort is stable, so the final order is
		// by line, then offset, then file path. For example, lines 5 and 5 with offsets 30 and 10
		// put offset 10 first.
		writersInOtherFiles.sort(filePathComparator);

		writersAfter.sort(offsetComparator);
		writersInOtherFiles.sort(offsetComparator);
		writersBefore.sort(offsetComparator);

		writersAfter.sort(lineComparator);
		writersInOtherFiles.sort(lineComparator);
		writersBefore.sort(lineComparator);

		// The priority order is: writers after the cursor in the current file, then other files,
		// then writers at or before the cursor.
		return writersAfter.isEmpty() == false ? writersAfter.get(0) : writersInOtherFiles.isEmpty() == false ? writersInOtherFiles.get(0)
		: writersBefore.isEmpty() == false ? writersBefore.get(0) : null;
	}

	/** Map used in DH to FLATTEN MULTIPLE INSTANCES. */
	protected Map<IRfInstanceElement, Set<DummyPort>> getDummyPortMap()
	{
		// Identity-keyed so distinct instance objects that are equal still get separate dummy-port
		// sets.
		return new IdentityHashMap<>(0);
	}

	/**
	 * Instantiates an empty node factory for creating TCNode-s where "dummy ports" will be kept in the fixed map returned by
	 * {@link #getDummyPortMap()} method.
	 */
	protected IDHNodeFactory<IDVTElementWrapper> getNodeFactory()
	{
		return new IDHNodeFactory<IDVTElementWrapper>()
		{
			/** Map used in DH to FLATTEN MULTIPLE INSTANCES. */
			private Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap = getDummyPortMap();

			/**
			 * @see ro.evvono.dvt.ui.views.designhierarchy.IDHNodeFactory#create(ro.evvono.dvt.model.reflection.IRfNamedElement)
			 */
			@Override
			public IDVTElementWrapper create(IRfNamedElement element)
			{
				TCNode node = TCNode.of(element, dummyPortMap);
				if (element instanceof IRfInstanceElement)
				{
					// Instances carry their design as a hint, which findElementOfType also
					// compares against.
					node.setDesignHint(DesignUtils.getDesign(DesignUtils.DesignRequest.of(element, true)));
				}
				return new TCWrapperAdapter(node);
			}

			/**
			 * @see ro.evvono.dvt.ui.views.designhierarchy.IDHNodeFactory#allowEmptyGenerateBlocks()
			 */
			@Override
			public boolean allowEmptyGenerateBlocks()
			{
				return true;
			}
		};
	}

	/**
	 * Search, from 'treeRoot' for an Element which either IRfInstanceElement#getDescription is equals to 'type' or
	 * its bound IRfDesignElement from
	 * IRfInstanceElement.boundTo() is equals to 'type'
	 *
	 * @param treeRoot The root of the search
	 * @param type The declared instance or its bound design.
	 */
	public IDVTElementWrapper findElementOfType(IDVTElementWrapper treeRoot, IRfNamedElement type)
	{
		if (treeRoot == null)
		{
			return null;
		}
		Queue<IDVTElementWrapper> queue = new ArrayDeque<IDVTElementWrapper>();
		queue.add(treeRoot);
		// A VHDL architecture is compared by its entity, because tree nodes may hold either one.
		IRfNamedElement typeDesign = type instanceof IRfDesignElement && ((IRfDesignElement)type).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE ? ((IRfBlockElement)type).getEntity() : type;

		// Breadth-first, so the shallowest matching node is returned.
		while (!queue.isEmpty())
		{
			IDVTElementWrapper node = queue.poll();
			TCNode tcNode = node.getRfElement(TCNode.class);
			// Assumes every wrapper in the tree wraps a TCNode.
			IRfNamedElement designHint = tcNode.designHint instanceof IRfDesignElement
			&& ((IRfDesignElement)tcNode.designHint).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE
			? ((IRfBlockElement)tcNode.designHint).getEntity() : tcNode.designHint;
			if (typeDesign.equals(tcNode.namedElement) || typeDesign.equals(designHint))
			{
				return node;
			}
			else
			{
				if (node.hasChildren())
				{
					queue.addAll(node.getChildren());
				}
			}
		}
		return null;
	}

	/**
	 * Gets the computed region based on the name of the element and the offset of the origin
	 *
	 * @param document the document
	 * @param offset the offset in the document
	 * @return the region
	 */
	public IRegion getRegionOfHyperlink(IDocument document, int offset, boolean startFromOffset, IRfNamedElement signal)
	{
		IRegion lineInfo = null;
		try
		{
			// An offset past the end of the document falls back to a 2-character region at the
			// start.
			if (offset > document.getLength())
			{
				return new Region(0, 2);
			}
			int lineOfOffset = document.getLineOfOffset(offset);
			lineInfo = document.getLineInformation(lineOfOffset);
			int[] regionInLine = DVTFileUtils.getInstance()
			.getIdentifierOffsetInLine(lineOfOffset + 1, signal.getName(), document, startFromOffset ? offset : -1);
			// A zero length means the identifier was not found on the line, so the whole line is
			// highlighted.
			if (regionInLine[1] > 0)
			{
				return new Region(regionInLine[0], regionInLine[1]);
			}
			else
			{
				return lineInfo;
			}

		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached only after an exception: a 2-character region at the offset if line info was
		// obtained, otherwise null.
		return lineInfo != null ? new Region(offset, 2) : lineInfo;
	}

	/**
	 * Adds a jump to assignment hyperlink: a jump to signal hyperlink if the field is a port, otherwise a jump to
	 * parameter assignment hyperlink.
	 *
	 * @param action the action holding the region, the old description and the scope
	 * @param assignment the field to find assignment for
	 * @param rfProject the project on which the field is resolved
	 * @param links the list of links to be populated by this method
	 */
	public void createJumpToAssignmentHyperlink(ITextEditor textEditor, IFile file, IActionHyperlink action, int offset, IRfFieldElement assignment, IRfSingleLangProject rfProject, List<IDVTHyperlink> links)
	{
		if (textEditor == null || action == null || assignment == null || links == null)
		{
			return;
		}
		if (!(textEditor instanceof DVTEditor))
		{
			return;
		}
		DVTEditor editor = (DVTEditor) textEditor;
		if (!DesignPathManager.getInstance().isEligible(editor))
		{
			return;
		}
		// Ports get a signal-writer jump; any other field gets a parameter-assignment jump.
		if (editor.getDesignPathProvider().isPort(assignment))
		{
			links.add(createJumpToSignalHyperlink(editor, file, action, offset, assignment, rfProject));
		}
		else
		{
			links.add(createJumpToParamAssignmentHyperlink(editor, action, assignment, rfProject));
		}
	}

	/**
	 * Returns the enclosing scope element for the given writer.
	 */
	protected abstract IRfScopeElement getEnclosingScopeElement(DVTEditor editor, IEditorPart editorPart, TCPathPoint writer);


	private IDVTHyperlink createJumpToParamAssignmentHyperlink(DVTEditor editor, IActionHyperlink action, IRfFieldElement fieldElement, IRfSingleLangProject rfProject)
	{
		return new IDVTHyperlink()
		{
			private GoToInfoWithElementPath goToParamAssignment;

			@Override
			public boolean updateNonGuiPart()
			{
				if (!DesignPathManager.getInstance().isEligible(editor))
				{
					return false;
				}
				IRegion region = action.getHyperlinkRegion();
				if (region == null)
				{
					return false;
				}
				// The frozen-manager path sentinel means no usable path, just like null.
				ElementPath path = DesignPathManager.getInstance().getPathFor(editor, region.getOffset(), fieldElement, action.getScope(), false, false, true);
				if (path == null || path == DesignPathManagerCommon.FROZEN_MANAGER_EL_PATH)
				{
					return false;
				}
				goToParamAssignment = DVTRfUtils.computeGoToParamAssignment(fieldElement, rfProject, path);
				if (goToParamAssignment == null)
				{
					return false;
				}
				return true;
			}

			@Override
			public void updateGuiPart()
			{
				// Called only after updateNonGuiPart returned true, which guarantees
				// goToParamAssignment is set.
				goToParamAssignment.open(editor.getProject(), true);
			}

			@Override
			public String getTypeLabel()
			{
				return DVTHyperlinkMessages.jumpToAssignment;
			}

			@Override
			public String getHyperlinkText()
			{
				return DVTHyperlinkMessages.jumpToAssignment;
			}

			@Override
			public IRegion getHyperlinkRegion()
			{
				return action.getHyperlinkRegion();
			}
		};
	}

	/**
	 * Creates a Jump to Signal Hyperlink.
	 *
	 * @param editor the editor in which should show the target file
	 * @param file the file in which is the signal
	 * @param action the hyperlink region and scope to open in the editor
	 * @param offset the current region offset
	 * @param fieldElement the field element that should be resolved
	 * @param rfProject the Reflection API project
	 * @return a Hyperlink object for jump to signal
	 */
	private IDVTHyperlink createJumpToSignalHyperlink(DVTEditor editor, IFile file, IActionHyperlink action, int offset, IRfFieldElement fieldElement, IRfSingleLangProject rfProject)
	{
		return new IDVTHyperlink()
		{
			/** File in which the signal resides **/
			private IFile destinationFile;

			/** The point of signal, with statement and line informations. i.e: the place where the signal assignment is done **/
			private TCPathPoint writer;

			/**
			 * @see ro.evvono.dvt.model.reflection.IDVTHyperlink#updateGuiPart()
			 */
			@Override
			public void updateGuiPart()
			{
				try
				{
					// An open failure is only logged; the code still tries to reveal the region
					// below.
					openEditor(destinationFile);
				}
				catch (PartInitException e)
				{
					DVTLogger.INSTANCE.logError(e);
				}
				IDocument document = DVTFileUtils.getInstance().getOpenDocument(destinationFile);
				if (document != null)
				{
					// With an open document the identifier itself is selected; without one, a
					// 2-character region at the writer offset is used.
					DVTFileUtils.getInstance().openEditor(destinationFile,
					DVTHyperlinkUtils.getInstance().getRegionOfHyperlink(document, writer.statement.goToInfo.offset, writer.isPortConnection(), fieldElement));
				}
				else
				{
					DVTFileUtils.getInstance().openEditor(destinationFile, new Region(writer.statement.goToInfo.offset, 2));
				}
			}

			/**
			 * @see ro.evvono.dvt.model.reflection.IDVTHyperlink#updateNonGuiPart()
			 */
			@Override
			public boolean updateNonGuiPart()
			{
				if (editor == null)
				{
					return false;
				}
				IProject project = editor.getProject();
				if (project == null)
				{
					return false;
				}
				ELManager manager = RfMixedLangManager.getInstance().getELManager(project);
				if (manager == null)
				{
					return false;
				}
				IRegion region = action.getHyperlinkRegion();
				if (region == null)
				{
					return false;
				}
				// In test mode the path lookup is called with its test flag set.
				ElementPath path = DesignPathManager.getInstance().getPathFor(editor, region.getOffset(), fieldElement, action.getScope(), false, TestHelper.isTestMode(), true);
				if (path == null || path == DesignPathManager.FROZEN_MANAGER_EL_PATH)
				{
					return false;
				}
				IELMemory memory = manager.getMemory();
				ELInstance instance = memory.instanceFor(path);
				if (instance == null)
				{
					return false;
				}
				if (!ELUtils.hasValidBinding(instance))
				{
					return false;
				}
				// Result unused; the call only triggers binding evaluation on the instance.
				instance.getBinding(true);
				/* We will use this factory for creating the TCNode-s having the "dummy ports" field set */
				IDHNodeFactory<IDVTElementWrapper> factory = getNodeFactory();
				getDummyPortMap();

				IRfScopeElement enclosingScopeOfSignal = fieldElement.getEnclosingScope();
				IRfNamedElementAndScope namedElementAndScope = getNamedElementAndScope(offset, editor);
				IRfNamedElement enclosingDesignOrInstance = (IRfNamedElement)enclosingScopeOfSignal;
				/* Check if there is an instance above, and this instance follows above the scope of the hovered signal */
				if (namedElementAndScope != null && DesignPathManager.getInstance().appendInstanceScope(fieldElement, namedElementAndScope.getScope()))
				{
					enclosingDesignOrInstance = namedElementAndScope.getScope() instanceof IRfNamedElement ? (IRfNamedElement)namedElementAndScope.getScope()
					: ((IRfDefElement)namedElementAndScope.getScope()).getNamedElement();
				}
				// Sub-paths are chained into a single parent-to-child list of nodes; encrypted or
				// missing instances are left out of the chain.
				List<ElementPath> subPaths = path.getSubPaths();
				IDVTElementWrapper node = null;
				IDVTElementWrapper enclosingWrapper = null;
				for (ElementPath subPath : subPaths)
				{
					ELInstance elInstance = memory.instanceFor(subPath);
					if (elInstance != null && elInstance.isEncrypted() == false)
					{
						/* Create a TC node with elab instance data **/
						if (node == null)
						{
							node = TCUtils.createTCNodeWrapperNewElab(elInstance, factory);
						}
						else
						{
							IDVTElementWrapper newNode = TCUtils.createTCNodeWrapperNewElab(elInstance, factory);
							/* Set the child to the parent's list **/
							node.addChild(newNode);
							/* Set current node to be the parent of the next instance **/
							node = newNode;
						}
						/* This will set the enclosingWrapper to the node where the signal is declared **/
						if (enclosingDesignOrInstance instanceof IRfInstanceElement && enclosingDesignOrInstance.equals(elInstance.getDescription())
						|| enclosingDesignOrInstance.equals(elInstance.getBinding(false)) || enclosingDesignOrInstance.equals(elInstance.getBinding(true)))
						{
							enclosingWrapper = node;

						}
					}
				}
				TCNode tcNode = null;
				IDVTElementWrapper newParent = null;
				if (enclosingWrapper != null)
				{
					tcNode = enclosingWrapper.getRfElement(TCNode.class);

					// The matched node is detached and replaced below by a freshly built
					// elaborated subtree.
					newParent = enclosingWrapper.getParent();
					if (newParent != null)
					{
						newParent.removeChild(enclosingWrapper);
					}
				}
				if (tcNode == null)
				{
					return false;
				}
				IDVTElementWrapper newNodeWrapper = TCUtils.buildDHElabMode(tcNode.getElementPath(), new IdentityHashMap<>(0), memory);
				if (newParent != null && newNodeWrapper != null)
				{
					newParent.addChild(newNodeWrapper);
				}
				if (newNodeWrapper == null)
				{
					return false;
				}
				TCNode newNode = newNodeWrapper.getRfElement(TCNode.class);
				newNode.addHotSignal(fieldElement, TCOperation.DRIVE);
				TCPathPoint p = TCPathPoint.of(newNode, fieldElement, null);
				List<TCPathPoint> writers = TCUtils.getSignalWritersOrReaders2(TCOperation.DRIVE, p, p.node, null, true);
				if (writers == null || writers.isEmpty())
				{
					return false;
				}
				List<TCPathPoint> allWriters = new ArrayList<>(writers);

				// Hierarchical writers are resolved one more level and replaced by their own
				// writers, when any exist.
				for (TCPathPoint writer : writers) 
				{
					if (writer.signal instanceof HierarchicalElement) 
					{
						List<TCPathPoint> secondStepWriters = TCUtils.getSignalWritersOrReaders2(TCOperation.DRIVE, writer, writer.node, null, true);
						if (secondStepWriters != null && !secondStepWriters.isEmpty())
						{
							allWriters.remove(writer);
							allWriters.addAll(secondStepWriters);
						}
					}
				}

				writer = DVTHyperlinkUtils.getInstance().getFirstWriter(allWriters, file, editor.getDocument(), offset);
				if (writer == null)
				{
					return false;
				}
				// Resolved against the project from the writer's absolute file path.
				destinationFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, writer.statement.goToInfo.filePath);
				return true;
			}

			/**
			 * @see ro.evvono.dvt.model.reflection.IDVTHyperlink#getTypeLabel()
			 */
			@Override
			public String getTypeLabel()
			{
				return DVTHyperlinkMessages.jumpToAssignment;
			}

			/**
			 * @see ro.evvono.dvt.model.reflection.IDVTHyperlink#getHyperlinkText()
			 */
			@Override
			public String getHyperlinkText()
			{
				return DVTHyperlinkMessages.jumpToAssignment;
			}

			/**
			 * @see ro.evvono.dvt.model.reflection.IDVTHyperlink#getHyperlinkRegion()
			 */
			@Override
			public IRegion getHyperlinkRegion()
			{
				return action.getHyperlinkRegion();
			}
		};
	}

	/**
	 * Opens the given file in an editor.
	 */
	protected abstract IEditorPart openEditor(IFile destinationFile) throws PartInitException;
}
