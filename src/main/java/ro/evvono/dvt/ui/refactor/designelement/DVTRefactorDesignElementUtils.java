package ro.evvono.dvt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.refactor.connect.DVTNode;
import ro.evvono.dvt.utils.DVTDocumentUtils;

/**
 * Helpers for connect refactorings that walk hierarchy paths, either as DVTNode chains or as
 * String[] segment arrays where each shorter prefix is the parent path.
 */
public class DVTRefactorDesignElementUtils {

	public static final String DEFAULT_VLOG_OUTPUT_PORT_NAME = "out_port";
	public static final String DEFAULT_VLOG_INPUT_PORT_NAME = "in_port";
	public static final String DEFAULT_VLOG_PARENT_SIGNAL = "connect_root";
	public static final String DEFAULT_VLOG_SIGNAL_TYPE = "wire";
	public static final String DEFAULT_VLOG_SIGNAL_WIDTH = "";
	public static final String DEFAULT_VHDL_OUTPUT_PORT_NAME = "out_port";
	public static final String DEFAULT_VHDL_INPUT_PORT_NAME = "in_port";
	public static final String DEFAULT_VHDL_PARENT_SIGNAL = "connect_root";
	public static final String DEFAULT_VHDL_SIGNAL_TYPE = "std_logic";
	public static final String DEFAULT_VHDL_SIGNAL_WIDTH = "";
	public static final String DEFAULT_NEW_PORT_NAME = "new_port";
	public static final String DEFAULT_NEW_PARAMETER_NAME = "new_parameter";
	public static final String DEFAULT_NEW_GENERIC_NAME = "new_generic";

	/**
	 * Skips VHDL blocks and Verilog generate blocks so the result is the nearest real scope;
	 * returns null if only blocks lie above the node.
	 */
	public static DVTNode getParentNodeIgnoringBlocks(DVTNode node) {
		if (node == null)
			return null;
		if (node.element instanceof IRfBlockElement
				&& (((IRfBlockElement) node.element).getKind() == ElementKind.VHDL_BLOCK
						|| ((IRfBlockElement) node.element).getKind() == ElementKind.VLOG_GENERATE))
			return getParentNodeIgnoringBlocks(node.fParent);
		return node;
	}

	/**
	 * Same as the DVTNode version but on path segments; a DummyInstance is judged by its design,
	 * so an instance of a block-kind design is also skipped.
	 */
	public static String[] getParentNodeIgnoringBlocks(String[] node, IProject project) {
		if (node == null)
			return null;
		IRfNamedElement elementFromSegments = getElementFromSegments(node, project);
		// Consider the instance to be the design module for which it is
		// instantiated
		if (elementFromSegments instanceof DummyInstance)
			elementFromSegments = ((DummyInstance) elementFromSegments).design;
		if (elementFromSegments instanceof IRfBlockElement
				&& (((IRfBlockElement) elementFromSegments).getKind() == ElementKind.VHDL_BLOCK
						|| ((IRfBlockElement) elementFromSegments).getKind() == ElementKind.VLOG_GENERATE))
			return getParentNodeIgnoringBlocks(subList(node), project);
		return node;
	}

	/**
	 * Gets the element described by the array of segments of the given path.
	 * The project is the one of the resources for which the path is relative
	 * 
	 * @param path
	 * @param project
	 */
	public static IRfNamedElement getElementFromSegments(String[] path, IProject project) {
		// Returns null when the project has no elaboration manager or the path does not elaborate
		// to an instance, so callers must handle null.
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null)
			return null;
		ELInstance instanceFor = elManager.getMemory()
				.instanceFor(ElementPath.create(path).toElaborationForm());
		if (instanceFor == null)
			return null;

		return instanceFor.getDescription();
	}

	/**
	 * Solves the intersection of root tree for the source node and destination
	 * node For example, for source='signal1' and destination='signal2' it will
	 * return the common root for source and destination. The result is closer
	 * to leaves.
	 */
	public static DVTNode computeCommonAncestor(DVTNode src, DVTNode dst) {
		// Quadratic walk with reference equality: every ancestor of src, nearest first, is tested
		// against every ancestor of dst, so the deepest shared node wins.
		for (DVTNode p = src; p != null; p = p.fParent) {
			for (DVTNode q = dst; q != null; q = q.fParent) {
				if (p == q)
					return p;
			}
		}
		throw new RuntimeException("Source and Destination are not on the same tree!");
	}

	/**
	 * Solves the intersection of root tree for the source node and destination
	 * node For example, for source='signal1' and destination='signal2' it will
	 * return the common root for source and destination. The result is closer
	 * to leaves.
	 */
	public static String[] computeCommonAncestor(String[] src, String[] dst) {
		// Paths compare by content; e.g. {top,a,x} and {top,b,y} share {top}. Since subList stops
		// at length 1, paths with different first segments never match and throw.
		for (String[] p = src; p != null; p = subList(p)) {
			for (String[] q = dst; q != null; q = subList(q)) {
				if (Arrays.equals(p, q))
					return p;
			}
		}
		throw new RuntimeException("Source and Destination are not on the same tree!");
	}

	/**
	 * Gets the common ancestor of src and dst and then returns its child part
	 * of src or dst
	 * 
	 * @param ancestor
	 * @param src
	 * @param dst
	 */
	public static String[] computeCommonAncestorChild(String[] ancestor, String[] src, String[] dst) {
		// When one path is itself the ancestor, the child must be taken from the other path, e.g.
		// ancestor {top}, dst {top,b,y} gives {top,b}.
		if (Arrays.equals(ancestor, src))
			for (String[] p = dst; p != null; p = subList(p)) {
				if (Arrays.equals(subList(p), ancestor))
					return p;
			}

		if (Arrays.equals(ancestor, dst))
			for (String[] p = src; p != null; p = subList(p)) {
				if (Arrays.equals(subList(p), ancestor))
					return p;
			}

		// Otherwise the child on the src side is returned; the dst side is not used.
		for (String[] p = src; p != null; p = subList(p)) {
			if (Arrays.equals(subList(p), ancestor))
				return p;
		}
		throw new RuntimeException("Source and Destination are not on the same tree!");
	}

	/**
	 * Drops the last segment, giving the parent path; returns null for null or single-segment
	 * input, which ends every upward walk in this class.
	 */
	public static String[] subList(String[] src) {
		if (src != null && src.length > 1)
			return Arrays.copyOf(src, src.length - 1);
		else
			return null;
	}

	public static <T> T getFirstSupportedScopeT(IRfScopeElement elem, Class<T> type) {
		IRfScopeElement scope = elem;
		// Capped at 1000 steps so a cyclic enclosing-scope chain cannot hang; the element itself
		// is never tested, only its enclosing scopes.
		for (int i = 0; i < 1000; i++) { // avoid infinite loops!
			scope = scope.getEnclosingScope();
			if (scope == null)
				return null;
			if (type.isInstance(scope))
				return (T) scope;
		}
		return null;
	}

	/**
	 * Gets all the instances that are connected directly to the source node and
	 * to the destination node
	 * 
	 * @param rootNode
	 * @param srcNode
	 * @param dstNode
	 */
	public static List<IRfInstanceElement> getAllDirectConnectedInstances(DVTNode rootNode, DVTNode srcNode,
			DVTNode dstNode) {
		List<IRfInstanceElement> result = new ArrayList<IRfInstanceElement>();

		// Go only until the commonAncestor is reached
		for (int dir = 0; dir < 2; dir++) {
			DVTNode fromNode = dir == 0 ? srcNode : dstNode;
			// rootNode must be an ancestor of both nodes; otherwise p reaches null and p.element
			// throws. rootNode itself is excluded, and an instance on both sides is added twice.
			for (DVTNode p = fromNode; p != rootNode; p = p.fParent) {
				if (p.element instanceof IRfInstanceElement) {
					result.add((IRfInstanceElement) p.element);
				}
			}

		}
		return result;
	}

	/**
	 * Gets all the instances that are connected directly to the source node and
	 * to the destination node
	 * 
	 * @param rootPath
	 * @param srcPath
	 * @param dstPath
	 * @return a list of all direct connected instances
	 */
	public static List<IRfInstanceElement> getAllDirectConnectedInstances(String[] rootPath, String[] srcPath,
			String[] dstPath, IProject project, IProgressMonitor monitor) {
		List<IRfInstanceElement> result = new ArrayList<IRfInstanceElement>();

		// Go only until the commonAncestor is reached
		for (int dir = 0; dir < 2; dir++) {
			String[] fromNode = dir == 0 ? srcPath : dstPath;
			// rootPath must be a prefix of both paths; otherwise subList yields null and the next
			// subList call on the null keeps p null, so the loop never ends until cancel.
			for (String[] p = fromNode; !Arrays.equals(p, rootPath); p = subList(p)) {
				// Checked per segment because each lookup queries the elaboration memory.
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				IRfNamedElement elementFromSegments = getElementFromSegments(p, project);
				if (elementFromSegments instanceof IRfInstanceElement) {
					result.add((IRfInstanceElement) elementFromSegments);
				}
			}

		}
		return result;
	}

	/**
	 * Computes the indent of the previous element. It looks back from the
	 * element start for a comma/semicolon or an opening bracket and then
	 * collects the whitespace that follows it until the first character that
	 * is not a whitespace
	 * 
	 * @param d
	 * @param prevElementStartOffset
	 *            The start offset of the previous element
	 * @param olimit
	 *            the minimum offset where to search for characters that mark the
	 *            position of the beginning line of the element
	 * 
	 * @param partitioning
	 * @return The indent of the previous element
	 * @throws BadLocationException
	 */
	public static String getPreviousElementIndent(IDocument d, int prevElementStartOffset, int olimit,
			String partitioning) throws BadLocationException {
		String indent = "";
		try {
			if (d == null || prevElementStartOffset < 0 || prevElementStartOffset > d.getLength())
				return indent;

			/**
			 * Will store the offset where to start searching for the indent
			 */
			int charOffset = -1;

			/**
			 * The character that was read
			 */
			int c = -1;

			// Verilog list items are separated by commas and VHDL ones by semicolons; any other
			// partitioning leaves charOffset at -1 and falls back to the opening parenthesis.
			if ("__vlog_partitioning".equals(partitioning))
				charOffset = DVTDocumentUtils.getCharOffset(',', prevElementStartOffset, false, 100, d,
						partitioning);
			else if ("__vhdl_partitioning".equals(partitioning))
				charOffset = DVTDocumentUtils.getCharOffset(';', prevElementStartOffset, false, 100, d,
						partitioning);

			// A separator before olimit belongs to an earlier construct, so the opening
			// parenthesis is tried instead.
			if (charOffset < 0 || charOffset < olimit)
				charOffset = DVTDocumentUtils.getCharOffset('(', prevElementStartOffset, false, 100, d,
						partitioning);
			if (charOffset >= 0 && charOffset >= olimit) {
				// Scans forward from the separator, collecting whitespace and line breaks until
				// the first non-space character outside comments.
				DVTCharacterScanner cs = new DVTCharacterScanner(100, d, charOffset, true);
				while ((c = cs.read()) != DVTCharacterScanner.EOF) {
					// Make sure the char is not inside a comment
					// (especially important for multiline comments)
					String contentType = ((IDocumentExtension3) d).getContentType(partitioning,
							cs.getOffset(), false);

					// Comment characters are skipped but not added, so a comment between separator
					// and element does not end the indent.
					if (contentType.equals("__vhdl_ml_comment") || contentType.equals("__vhdl_sl_comment")
							|| contentType.equals("__vlog_ml_comment") || contentType.equals("__vlog_sl_comment"))
						continue;

					// Line breaks are kept as part of the indent
					if ((char) c == '\r' || (char) c == '\n') {
						indent = indent + (char) c;
						continue;
					}

					if (Character.isWhitespace(c)) {
						indent = indent + (char) c;
					} else
						break;
				}
				return indent;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}

		return indent;
	}

	/**
	 * If not empty it checks if the width starts and ends with the brackets.
	 * If there is no opening bracket then it will be added as a prefix. If
	 * there is no closing bracket then it will be added as a suffix.
	 *
	 */
	public static String wrapInBrackets(String width, String openBracket, String closedBracket) {
		// Null or blank widths give an empty string so no empty brackets are emitted; e.g. "7:0"
		// with "[" and "]" becomes "[7:0]".
		if (width == null)
			return "";
		width = width.trim();
		if (width.isEmpty())
			return "";
		if (!width.startsWith(openBracket)) {
			width = openBracket + width;
		}
		if (!width.endsWith(closedBracket)) {
			width = width + closedBracket;
		}
		return width;
	}

	/**
	 * Constructs an indent by getting all whitespace characters until the first
	 * character that is not whitespace
	 * 
	 * @param openBracketOffset
	 *            the offset of the open bracket
	 * @return the indentation found before the open bracket
	 */
	public static String getBracketIndent(int openBracketOffset, IDocument doc) {
		String indent = "";
		// Check the validity or the args offset
		if (doc == null || openBracketOffset < 0 || openBracketOffset > doc.getLength())
			return indent;

		// Compute the indent that is used by other connections
		DVTCharacterScanner cs = new DVTCharacterScanner(500, doc, openBracketOffset, false);
		int c = -1;
		while ((c = cs.read()) != DVTCharacterScanner.EOF) {
			if (Character.isWhitespace(c) || (char) c == '\r' || (char) c == '\n') {
				// Add in reverse order
				indent = (char) c + indent;
				continue;
			}
			// if c not whitespace then break!
			break;
		}
		return indent;
	}

	/**
	 * For given path returns true if it is the source path or one of its
	 * ancestors, false if it is the destination path or one of its ancestors
	 * 
	 * @param p
	 * @param srcPath
	 * @param dstPath
	 */
	public static boolean isOutput(String[] p, String[] srcPath, String[] dstPath) {
		// Exact matches win first; a path lying on both chains counts as output; a path on neither
		// also defaults to output.
		if (Arrays.equals(p, srcPath)) {
			return true;
		} else if (Arrays.equals(p, dstPath)) {
			return false;
		} else {
			// If the paths are crossed
			for (String[] temp = srcPath; temp != null; temp = subList(temp)) {
				if (Arrays.equals(temp, p))
					return true;
			}

			for (String[] temp = dstPath; temp != null; temp = subList(temp)) {
				if (Arrays.equals(temp, p))
					return false;
			}

			return true;
		}
	}

	/**
	 * True only for paths that are neither the source, the destination, nor an ancestor of either.
	 */
	public static boolean isSideEffect(String[] p, String[] srcPath, String[] dstPath) {
		for (String[] temp = srcPath; temp != null; temp = subList(temp)) {
			if (Arrays.equals(temp, p))
				return false;
		}
		for (String[] temp = dstPath; temp != null; temp = subList(temp)) {
			if (Arrays.equals(temp, p))
				return false;
		}
		return true;
	}

	/**
	 * Checks whether the child path is different from the parent
	 * 
	 * @param parent
	 *            Array of path segments
	 * @param child
	 *            Array of path segments
	 * @return true if either path is null or empty, if the parent is longer
	 *         than the child OR if the paths have a diverging segment
	 */
	public static boolean isSamePartialPath(String[] parent, String[] child) {
		// Despite the name, true means the paths differ: only a non-empty parent that is a prefix
		// of the child gives false.
		if (parent == null || parent.length == 0 || child == null || child.length == 0)
			return true;
		if (parent.length > child.length)
			return true;
		for (int i = 0; i < parent.length; i++) {
			String root = parent[i];
			String copy = child[i];
			if (!root.equals(copy))
				return true;
		}
		return false;
	}

	/**
	 * @param elementFromSegments
	 * @return true if the element is a block whose kind is VLOG_GENERATE or
	 *         VHDL_BLOCK.
	 */
	public static boolean isGenerate(IRfNamedElement elementFromSegments) {
		if (elementFromSegments instanceof IRfBlockElement) {
			if (((IRfBlockElement) elementFromSegments).getKind() == ElementKind.VLOG_GENERATE
					|| ((IRfBlockElement) elementFromSegments).getKind() == ElementKind.VHDL_BLOCK)
				return true;
		}
		return false;
	}

	/**
	 * Checks if the element is an instance that has a bound predefined gate.
	 * 
	 * @param namedElement
	 * @param project
	 */
	public static boolean isPredefinedGateInstance(IRfNamedElement namedElement, IProject project) {
		if (!(namedElement instanceof IRfInstanceElement))
			return false;
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if (memory == null)
			return false;
		// Only the first elaborated instance is checked, so the answer holds for that binding
		// only.
		List<ELInstance> instancesFor = memory.getInstancesFor((IRfInstanceElement) namedElement, 1);
		if (instancesFor == null || instancesFor.isEmpty())
			return false;
		ELInstance instance = instancesFor.get(0);
		if (instance == null)
			return false;
		return instance.getBinding(true) instanceof IRfPredefinedGate;
	}

	public static boolean shouldNotShowConnectActions(IRfNamedElement namedElement, IProject project) {
		// Connect actions apply only to designs, instances and ports, never to generate/block
		// scopes or predefined gate instances.
		if (!(namedElement instanceof IRfDesignElement) && !(namedElement instanceof IRfInstanceElement)
				&& !(namedElement instanceof IRfPortElement)
				|| isGenerate(namedElement)
				|| isPredefinedGateInstance(namedElement, project))
			return true;
		return false;
	}

	public static boolean shouldNotShowConnectInEditorActions(IRfNamedElement namedElement, IProject project) {
		if (shouldNotShowConnectActions(namedElement, project))
			return true;

		// For a port, also check its enclosing scope
		if (namedElement instanceof IRfPortElement && namedElement.getEnclosingScope() instanceof IRfNamedElement) {
			if (shouldNotShowConnectActions((IRfNamedElement) namedElement.getEnclosingScope(), project))
				return true;
		}
		return false;
	}

	/**
	 * Returns true if the port is connected in the instance
	 * 
	 * @param port
	 *            the port which is checked
	 * @param instance
	 */
	public static Boolean[] isPortConnected(final IRfPortElement port, IRfInstanceElement instance) {
		// Returned as a one-element array because the anonymous visitor can only write through a
		// final reference; true if any non-unconnected assignment targets the port.
		final Boolean[] isPortConnected = new Boolean[] { false };
		instance.visitHidObject(null, new IHidVisitor<HidOperator>() {

			@Override
			public boolean visit(HidOperator hidObject) {
				IHidObject lHValue = hidObject.getLHValue();
				if (!(lHValue instanceof Hid)) {
					return true;
				}
				IRfNamedElement element = ((Hid) lHValue).getElement();
				if (port.equals(element) && !PortConnectionUtils.isUnconnected(hidObject))
					isPortConnected[0] = true;
				// Keeps visiting after a match; the flag only ever goes from false to true.
				return true;
			}

			@Override
			public Class<HidOperator> getType() {
				return HidOperator.class;
			}
		});
		return isPortConnected;
	}

}
