/*
 * Provides placeholder design elements that stand in where a real design cannot be supplied:
 * shared markers for unresolved, skipped, recurring and black-box designs, plus per-use copies
 * that remember an element path. Each carries only a bracketed display name, which the naming,
 * tooltip and path-name queries return. Most other queries answer null, false, zero or an empty
 * string, or do nothing. Equality is by identity, so callers tell placeholders apart by comparing
 * against the public constants, not by name.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Implements both the reflection design interface and the elaboration design interface, so a
 * placeholder can sit wherever either kind of design is expected.
 */
public abstract class ErrorDesignElement implements IRfDesignElement, IELDesign, Serializable
{
	private static final long serialVersionUID = 3L;
	
	/**
	 * UNRESOLVED_TYPE and SKIPPED_TYPE are two separate instances of the same class with the same
	 * name, so only a reference comparison such as checkEquals can tell them apart.
	 */
	public static final UnresolvedErrorDesignElement UNRESOLVED_TYPE = new UnresolvedErrorDesignElement();
	public static final UnresolvedErrorDesignElement SKIPPED_TYPE = new UnresolvedErrorDesignElement();
	public static final RecurrenceErrorDesignElement RECURRENCE_TYPE = new RecurrenceErrorDesignElement();
	/**
	 * BlackBoxErrorDesignElement is public with a public constructor, so black-box elements built
	 * elsewhere are distinct objects and not identical to BLACK_BOX_TYPE.
	 */
	public static final BlackBoxErrorDesignElement BLACK_BOX_TYPE = new BlackBoxErrorDesignElement();
	
	/**
	 * Fixed at construction; getName, getNameForNoDuplicateList, elementPathName and
	 * getTooltipSignature all return it.
	 */
	private String name;
	
	/**
	 * Private, and in this code it is constructed only for UNRESOLVED_TYPE and SKIPPED_TYPE.
	 */
	private static class UnresolvedErrorDesignElement extends ErrorDesignElement
	{
		private static final long serialVersionUID = 3L;

		public UnresolvedErrorDesignElement()
		{
			super("[UNRESOLVED]");
		}
	}

	private static class RecurrenceErrorDesignElement extends ErrorDesignElement
	{
		private static final long serialVersionUID = 3L;

		public RecurrenceErrorDesignElement()
		{
			super("[RECURRENCE]");
		}
	}
	
	public static class BlackBoxErrorDesignElement extends ErrorDesignElement
	{
		private static final long serialVersionUID = 3L;

		public BlackBoxErrorDesignElement()
		{
			super("[BLACK BOX]");
		}
	}

	/**
	 * Unlike the other markers, a new instance is made for each copy and keeps the path it was
	 * copied from. Because equality is by identity, two copies with equal paths are still unequal.
	 */
	public static class SubInstanceCopyDesignElement extends ErrorDesignElement
	{

		private static final long serialVersionUID = 3L;
		/**
		 * Stored exactly as passed to the constructor, with no null check.
		 */
		private ElementPath originalPath;

		public SubInstanceCopyDesignElement(ElementPath originalPath)
		{
			super("[COPY]");
			this.originalPath = originalPath;
		}
		
		public ElementPath getOriginalPath()
		{
			return originalPath;
		}
		
	}
	
	/**
	 * Private, so only the nested classes above can extend this type. The name is not checked for
	 * null, and getLowerCaseName relies on it being set; every subclass shown passes a literal.
	 */
	private ErrorDesignElement(String name)
	{
		super();
		this.name = name;
	}
	
	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getNameForNoDuplicateList()
	{
		return name;
	}

	/**
	 * Lowercases with the default locale on each call; for example, [BLACK BOX] becomes [black
	 * box].
	 */
	@Override
	public String getLowerCaseName()
	{
		return name.toLowerCase();
	}
	
	/**
	 * Ignores scope, path, hid and the character limit; the tooltip is just the bracketed name.
	 */
	@Override
	public String getTooltipSignature(IRfScopeElement scope, ElementPath hierarchyPath, Hid hid, boolean useCharLimit)
	{
		return getName();
	}

	/**
	 * Leaves the choice of image to DesignUtils, passing it this placeholder itself.
	 */
	@Override
	public Image getImage()
	{
		return DesignUtils.getDesignImage(this);
	}
	
	/**
	 * Returns null rather than an empty collection, as do the block, port and signal queries
	 * below, so callers must check for null before iterating.
	 */
	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances()
	{
		return null;
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks()
	{
		return null;
	}

	@Override
	public List<? extends IRfPortElement> getLocalPorts()
	{
		return null;
	}

	@Override
	public List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals()
	{
		return null;
	}

	@Override
	public boolean isEscaped()
	{
		return false;
	}

	@Override
	public IRfDefElement getDeclaration()
	{
		return null;
	}

	/**
	 * Returns an empty string, not null, unlike most queries here; getKindName follows the same
	 * rule.
	 */
	@Override
	public String getComment()
	{
		return "";
	}

	@Override
	public boolean checkEquals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		return false;
	}

	@Override
	public String getSignature()
	{
		return null;
	}
	
	@Override
	public boolean isPredefined()
	{
		return false;
	}

	@Override
	public Collection<? extends IRfDefElement> getDeclarations()
	{
		return null;
	}

	@Override
	public IResource getFileAdapter()
	{
		return null;
	}

	/**
	 * Reports false even though getDeclarations returns null.
	 */
	@Override
	public boolean hasNoDefs(boolean rawDefs)
	{
		return false;
	}

	@Override
	public int getLine()
	{
		return 0;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary()
	{
		return null;
	}

	@Override
	public List<IRfInstanceElement> getBindInstances(long useCacheTimestamp)
	{
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean local)
	{
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean local, boolean enterEncryptedCode)
	{
		return null;
	}

	/**
	 * Returns false without calling the visitor.
	 */
	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor)
	{
		return false;
	}

	@Override
	public IHidHolder getHidHolder()
	{
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String name, IHid hid, ParserPath parserPath, IRfNamedElement initialScope, IRfNamedElement prevScope,
			boolean isFirst, boolean isLast, boolean recursiveCall)
	{
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath parserPath, IRfNamedElement prevScope,
			Set<IRfNamedElement> visited, List<String> enumNameProposals, boolean isFirst, boolean isLast, boolean recursiveCall)
	{
		return null;
	}

	@Override
	public String getNameForDiagram()
	{
		return null;
	}

	@Override
	public LibraryPackageScope getLibPkgScope()
	{
		return null;
	}
	
	@Override
	public boolean isDirtyElement()
	{
		return false;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean rawMembers, boolean unpackDuplicates)
	{
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, String name, IRfNamedElement exclude)
	{
		return null;
	}

	/**
	 * Adds nothing to result, leaving whatever the caller already collected.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int matchType, int local, boolean isFirst,
			AccessModifier accessModifier, IRfElementFilter elementFilter)
	{
	
	}

	@Override
	public boolean hasLocalMembers()
	{
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, Set<IRfNamedElement> visited, List<String> enumNameProposals, boolean isFirst, boolean isLast, boolean isOnlyType, boolean skipParents)
	{
		return null;
	}

	/**
	 * Reports the runtime subclass, so each marker kind gives its own class, for example
	 * SubInstanceCopyDesignElement for copies.
	 */
	@Override
	public Class<? extends IRfNamedElement> getCustomClass()
	{
		return this.getClass();
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, boolean isFirst, boolean isLast, boolean includeEnums, boolean isOnlyType, boolean skipParents)
	{
		return null;
	}

	/**
	 * Adds nothing to result, so the declared MaxSizeReachedException is never actually thrown.
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> clazz, String prefix, List<String> enumPrefixProposals, int matchType, boolean isFirst, AccessModifier accessModifier, IRfElementFilter elementFilter) throws MaxSizeReachedException
	{
		
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name)
	{
		return false;
	}

	@Override
	public String getKindName()
	{
		return "";
	}

	@Override
	public boolean isNonStandard()
	{
		return false;
	}

	/**
	 * Segment text for element paths is the bracketed name, the same as getName.
	 */
	@Override
	public String elementPathName()
	{
		return this.getName();
	}

	@Override
	public IRfNamedElement elementPathMember(String name, boolean isFirst, boolean isLast, boolean includeEnums, boolean isOnlyType, IRfNamedElement bindInstanceScope, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, ParserPath parserPath, int line)
	{
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope()
	{
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz)
	{
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes)
	{
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public IRfSingleLangProject getRfProject()
	{
		return null;
	}

	@Override
	public IRfPortElement getPortWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String prefix, int matchType)
	{
		return null;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks()
	{
		return null;
	}

	@Override
	public Image testGetImage(String imageName)
	{
		return null;
	}

	/**
	 * Placeholders report UNKNOWN, not any concrete element kind.
	 */
	@Override
	public ElementKind getKind()
	{
		return ElementKind.UNKNOWN;
	}
	
}
