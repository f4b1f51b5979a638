package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.test.TestHelper;

/**
 * Static tree-comparison and pattern-matching helpers over IDVTElementWrapper trees; nodes are
 * compared through their RfElement with equalElement, while node identity (==) is used wherever
 * wrappers themselves must be told apart.
 */
public class AbstractWrapperHelper {

	/**
	 * One wrapper can store different types of model objects, based on generics. The basic implementation just checks
	 * equals()
	 * 
	 * @return true if they are considered equal
	 */
	public static boolean equalElement(Object o1, Object o2) {
		// Throws on a null first argument; a null second argument just compares unequal.
		if (o1.equals(o2))
			return true;
		return false;
	}

	public static boolean equalElementType(Object o1, Object o2) {
		if (o1.equals(o2))
			return true;
		if (o1 instanceof IRfInstanceElement && o2 instanceof IRfInstanceElement) {
			IRfInstanceElement ir1 = (IRfInstanceElement) o1;
			IRfInstanceElement ir2 = (IRfInstanceElement) o2;
			// Only the first element's design is null-checked; two instances that both have no
			// generic design are not treated as equal.
			IRfNamedElement design = ir1.getGenericDesign(null);
			if (design != null && design.equals(ir2.getGenericDesign(null)))
				return true;
			return false;
		}
		return false;
	}

	public static boolean equalTreesOrdered1(IDVTElementWrapper t1, IDVTElementWrapper t2) {
		boolean rootMatch = equalElement(t1.getRfElement(), t2.getRfElement());
		if (rootMatch == false)
			return false;
		// here we know that the roots "match"
		List<IDVTElementWrapper> c1 = t1.getChildren();
		List<IDVTElementWrapper> c2 = t2.getChildren();
		boolean childCountMatch = c1.size() == c2.size();
		if (childCountMatch == false)
			return false;
		// here we know that the number of children match

		for (int i = 0; i < c1.size(); i++) {
			boolean childMatch = equalTreesOrdered1(c1.get(i), c2.get(i));
			if (childMatch == false)
				return false;
		}
		// all children match
		return true;
	}

	public static boolean equalTreesOrdered2(IDVTElementWrapper t1, IDVTElementWrapper t2) {
		// compare the DFS flattenings node by node
		List<IDVTElementWrapper> flatT1 = flattenDFS(t1);
		List<IDVTElementWrapper> flatT2 = flattenDFS(t2);

		boolean countMatch = flatT1.size() == flatT2.size();
		if (countMatch == false)
			return false;

		for (int i = 0; i < flatT1.size(); i++) {
			boolean nodeMatch = equalElement(flatT1.get(i).getRfElement(), flatT2.get(i).getRfElement());
			if (nodeMatch == false)
				return false;
		}
		return true;
	}

	public static boolean equalTreesUnordered(IDVTElementWrapper t1, IDVTElementWrapper t2) {
		List<IDVTElementWrapper> c1;
		List<IDVTElementWrapper> c2;
		boolean rootMatch = equalElement(t1.getRfElement(), t2.getRfElement());
		if (rootMatch == false)
			return false;
		// here we know that the roots "match"
		c1 = t1.getChildren();
		c2 = t2.getChildren();
		boolean childCountMatch = c1.size() == c2.size();
		if (childCountMatch == false)
			return false;
		// here we know that the number of children match
		if (c2.isEmpty() == true)
			// there are no children to compare
			return true;
		// Tries orderings of c1 until every child in c2 matches the child it is paired with; the
		// cost grows factorially with the child count.
		KPermGen pkg = new KPermGen(c1.size(), c2.size());
		while (pkg.hasNext() == true) {
			int[] perm = pkg.next();
			boolean permMatch = true;
			// searching a permutation where all children match
			for (int i = 0; i < c2.size(); i++) {
				boolean childMatch = equalTreesUnordered(c1.get(perm[i]), c2.get(i));
				if (childMatch == false) {
					permMatch = false;
					break;
				}
			}
			if (permMatch == true)
				// all the children matched, we have a match !!!
				return true;
		}
		return false;
	}

	public static boolean containsTreeUnorderedHere(IDVTElementWrapper t1, IDVTElementWrapper t2) {
		List<IDVTElementWrapper> c1;
		List<IDVTElementWrapper> c2;
		boolean rootMatch = equalElement(t1.getRfElement(), t2.getRfElement());
		if (rootMatch == false)
			return false;
		// here we know that the roots "match"
		c1 = t1.getChildren();
		c2 = t2.getChildren();
		// t1 may have extra children; each child of t2 only needs to be contained in a distinct
		// child of t1.
		boolean childCountContains = c1.size() >= c2.size();
		if (childCountContains == false)
			return false;
		// here we know that the number of children of t1 is sufficient
		if (c2.isEmpty() == true)
			// there are no children to compare
			return true;
		KPermGen pkg = new KPermGen(c1.size(), c2.size());
		while (pkg.hasNext() == true) {
			int[] perm = pkg.next();
			boolean permMatch = true;
			// searching a permutation where all children are contained here
			for (int i = 0; i < c2.size(); i++) {
				boolean childMatch = containsTreeUnorderedHere(c1.get(perm[i]), c2.get(i));
				if (childMatch == false) {
					permMatch = false;
					break;
				}
			}
			if (permMatch == true)
				// all the children matched, we have a match !!!
				return true;
		}
		return false;
	}

	public static boolean containsTreeOrderedAnywhere(IDVTElementWrapper t1, IDVTElementWrapper t2) {
		if (containsTreeOrderedHere(t1, t2) == true) {
			return true;
		}
		for (IDVTElementWrapper ch : t1.getChildren()) {
			if (containsTreeOrderedAnywhere(ch, t2) == true) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsTreeOrderedHere(IDVTElementWrapper t1, IDVTElementWrapper t2) {
		List<IDVTElementWrapper> c1;
		List<IDVTElementWrapper> c2;
		boolean rootMatch = equalElement(t1.getRfElement(), t2.getRfElement());
		if (rootMatch == false)
			return false;
		// here we know that the roots "match"
		c1 = t1.getChildren();
		c2 = t2.getChildren();
		// An empty or null pattern child list matches any subtree whose root matches.
		if (c2 == null || c2.isEmpty() == true)
			// there are no more children to compare
			return true;
		if (c1 == null)
			return false;
		// at this point we know that there are still children to be checked
		boolean childCountContains = c1.size() >= c2.size();
		if (childCountContains == false)
			return false;
		// here we know that the number of children of t1 is sufficient to check for a containment
		CombGen pkg = new CombGen(c1.size(), c2.size());
		while (pkg.hasMore() == true) {
			int[] perm = pkg.getNext();
			boolean permMatch = true;
			// searching a combination where all children are contained here
			for (int i = 0; i < c2.size(); i++) {
				boolean childMatch = containsTreeOrderedHere(c1.get(perm[i]), c2.get(i));
				if (childMatch == false) {
					// this combination failed, but others might succeed - next
					permMatch = false;
					break;
				}
			}
			if (permMatch == true)
				// all the children matched, we have a match !!!
				return true;
		}
		return false;
	}

	public static boolean containsTreeOrderedHereAccum(IDVTElementWrapper t1, IDVTElementWrapper t2, List<IDVTElementWrapper> accum) {
		List<IDVTElementWrapper> c1;
		List<IDVTElementWrapper> c2;
		boolean rootMatch = equalElement(t1.getRfElement(), t2.getRfElement());
		if (rootMatch == false)
			return false;
		// here we know that the roots "match"
		int mark = accum.size();
		accum.add(t1);
		c1 = t1.getChildren();
		c2 = t2.getChildren();
		if (c2 == null || c2.isEmpty() == true)
			// there are no more children to compare
			return true;
		if (c1 == null) {
			// A failed branch removes only the nodes it added itself, so nodes added by sibling
			// branches and ancestors stay; accum is only meaningful when the top-level call returns
			// true.
			accum.subList(mark, accum.size()).clear();
			return false;
		}

		// at this point we know that there are still children to be checked
		boolean childCountContains = c1.size() >= c2.size();
		if (childCountContains == false) {
			accum.subList(mark, accum.size()).clear();
			return false;
		}

		// here we know that the number of children of t1 is sufficient to check for a containment
		CombGen pkg = new CombGen(c1.size(), c2.size());
		while (pkg.hasMore() == true) {
			int[] perm = pkg.getNext();
			boolean permMatch = true;
			// searching a combination where all children are contained here
			for (int i = 0; i < c2.size(); i++) {
				boolean childMatch = containsTreeOrderedHereAccum(c1.get(perm[i]), c2.get(i), accum);
				if (childMatch == false) {
					accum.subList(mark + 1, accum.size()).clear();
					// this combination failed, but others might succeed - next
					permMatch = false;
					break;
				}
			}
			if (permMatch == true)
				// all the children matched, we have a match !!!
				return true;
		}
		accum.subList(mark, accum.size()).clear();
		return false;
	}

	public static List<IDVTElementWrapper> flattenDFS(IDVTElementWrapper t) {
		List<IDVTElementWrapper> flat = new ArrayList<IDVTElementWrapper>();
		List<IDVTElementWrapper> S = new ArrayList<IDVTElementWrapper>();
		S.add(t);
		while (S.isEmpty() == false) {
			// Popping from the end makes S a stack, so children pushed in list order are visited
			// last-first; the flattening is a pre-order DFS with siblings reversed, e.g. A(B,C)
			// gives A, C, B.
			IDVTElementWrapper pop = S.remove(S.size() - 1);
			List<IDVTElementWrapper> children = pop.getChildren();
			if (children != null)
				S.addAll(children);
			flat.add(pop);
		}
		return flat;
	}

	public static IDVTElementWrapper mintreeRoot(IDVTElementWrapper src, IDVTElementWrapper dst) {
		for (IDVTElementWrapper p = src; p != null; p = p.getParent()) {
			for (IDVTElementWrapper q = dst; q != null; q = q.getParent()) {
				// Compares by reference; for every ancestor of src this walks all ancestors of
				// dst, so the cost is the product of the two depths. The first shared node found
				// is the lowest common ancestor, and src itself counts when it is an ancestor of
				// dst.
				if (p == q) {
					return p;
				}
			}
		}
		// Thrown when the parent chains never meet, meaning the two nodes have no common root.
		throw new RuntimeException("Source and Destination must be on the same tree");
	}

	public static IDVTElementWrapper makePattern(IDVTElementWrapper src, IDVTElementWrapper dst) {
		IDVTElementWrapper root = mintreeRoot(src, dst);

		BasicElementWrapper lastSrcPattern = null;
		// here goes the source part
		for (IDVTElementWrapper p = src; true; p = p.getParent()) {
			BasicElementWrapper pattern = new BasicElementWrapper(p.fElement);
			if(lastSrcPattern != null)
				pattern.addChild(lastSrcPattern);
			lastSrcPattern = pattern;
			if(p == root)
				break;
		}
		if(lastSrcPattern == null)
			throw new RuntimeException("Source problems");
		
		BasicElementWrapper lastDstPattern = null;
		// here goes the destination part
		for (IDVTElementWrapper p = dst; true; p = p.getParent()) {
			BasicElementWrapper pattern = new BasicElementWrapper(p.fElement);
			if(lastDstPattern != null)
				pattern.addChild(lastDstPattern);
			lastDstPattern = pattern;
			if(p == root)
				break;
		}
		if(lastDstPattern == null)
			throw new RuntimeException("Dest problems");
		
		
		// The order of the two paths is decided by where the branches holding src and dst sit
		// among root's direct children.
		IDVTElementWrapper srcTop = src;
		while (srcTop != root && srcTop.getParent() != root)
			srcTop = srcTop.getParent();
		IDVTElementWrapper dstTop = dst;
		while (dstTop != root && dstTop.getParent() != root)
			dstTop = dstTop.getParent();
		int srcIdx = root.getChildren().indexOf(srcTop);
		int dstIdx = root.getChildren().indexOf(dstTop);
		if(srcIdx < dstIdx) {
			// Grafts the destination path's children under the source path's top copy of root, so
			// the pattern has one root with both branches.
			lastSrcPattern.getChildren().addAll(lastDstPattern.getChildren());
			return lastSrcPattern;
		} else {
			lastDstPattern.getChildren().addAll(lastSrcPattern.getChildren());
			return lastDstPattern;
		}
	}

	public static List<IDVTElementWrapper> mintreeMatch(IDVTElementWrapper src, IDVTElementWrapper dst) {
		List<IDVTElementWrapper> occurences = new ArrayList<>();

		IDVTElementWrapper root = mintreeRoot(src, dst);

		// The result lists the path from src up to root, then root once, then the path from dst up
		// to root; root is never repeated even when src or dst is root.
		for (IDVTElementWrapper p = src; p != root; p = p.getParent()) {
			occurences.add(p);
		}
		occurences.add(root);
		for (IDVTElementWrapper p = dst; p != root; p = p.getParent()) {
			occurences.add(p);
		}
		return occurences;
	}

	public static List<IDVTElementWrapper> directMatch(IDVTElementWrapper t, IDVTElementWrapper src, IDVTElementWrapper dst) {
		IDVTElementWrapper pattern = makePattern(src, dst);
		return directMatch(t, pattern);
	}

	public static List<IDVTElementWrapper> directMatch(IDVTElementWrapper t, IDVTElementWrapper treePattern) {
		List<IDVTElementWrapper> occurences = new ArrayList<>();
		List<IDVTElementWrapper> flat = flattenDFS(t);
		// for ordered
		List<IDVTElementWrapper> accum = new ArrayList<IDVTElementWrapper>();
		for (IDVTElementWrapper node : flat) {
			accum.clear();
			// accum is reset for each start node, so only the nodes of successful matches reach
			// occurences; one node can still be added again by a later start node.
			if (containsTreeOrderedHereAccum(node, treePattern, accum) == true) {
				occurences.addAll(accum);
			}
		}
		return occurences;
	}

	public static List<IDVTElementWrapper> allMatch(IDVTElementWrapper t, IDVTElementWrapper src, IDVTElementWrapper dst) {
		IDVTElementWrapper pattern = makePattern(src, dst);
		List<IDVTElementWrapper> flatPatterns = flattenDFS(pattern);
		return allMatch(t, flatPatterns);
	}

	public static List<IDVTElementWrapper> allMatch(IDVTElementWrapper t, List<IDVTElementWrapper> nodePatterns) {
		List<IDVTElementWrapper> occurences = new ArrayList<>();
		List<IDVTElementWrapper> flat = flattenDFS(t);
		for (IDVTElementWrapper node : flat) {
			for (IDVTElementWrapper nodePattern : nodePatterns) {
				// Matches by generic design as well as by equals, so instances of the same design
				// count even when their elements differ.
				if (/* allow generic element matching */equalElementType(node.getRfElement(), nodePattern.getRfElement())) {
					occurences.add(node);
				}
			}
		}
		return occurences;
	}

	public static List<IDVTElementWrapper> indirectMatch(IDVTElementWrapper t, IDVTElementWrapper src, IDVTElementWrapper dst) {
		IDVTElementWrapper pattern = makePattern(src, dst);
		return indirectMatch(t, pattern);
	}

	// allMatches - directMatches
	public static List<IDVTElementWrapper> indirectMatch(IDVTElementWrapper t, IDVTElementWrapper treePattern) {
		List<IDVTElementWrapper> occurences = new ArrayList<>();
		List<IDVTElementWrapper> flatPatterns = flattenDFS(treePattern);
		// A node that equals several pattern nodes appears several times in the allMatch list, and
		// each of those entries stays in the result when it is not a direct match.
		List<IDVTElementWrapper> all = allMatch(t, flatPatterns);
		List<IDVTElementWrapper> direct = directMatch(t, treePattern);
		for (IDVTElementWrapper p : all) {
			boolean found = false;
			for (IDVTElementWrapper q : direct) {
				if (p == q) {
					found = true;
					break;
				}
			}
			if (found == false) {
				occurences.add(p);
			}
		}
		return occurences;

	}

	/**
	 * Returns a structural copy of the same concrete type as t, or null for a null input.
	 */
	public static <T extends IDVTElementWrapper> T duplicateTree(T t) {
		if (t == null)
			return null;
		// first create/initialize a new empty one
		T root = (T) t.create();

		List<IDVTElementWrapper> S = new ArrayList<>();
		List<IDVTElementWrapper> R = new ArrayList<>();
		S.add(t);
		R.add(root);
		while (S.isEmpty() == false) {
			// S and R are pushed and popped in lockstep, so the wrapper popped from R is always
			// the copy of the one popped from S; the copy's children must be pushed in the same
			// order as the source children to keep the pairing.
			IDVTElementWrapper pop = S.remove(S.size() - 1);
			List<IDVTElementWrapper> children = pop.getChildren();
			if (children != null)
				S.addAll(children);

			IDVTElementWrapper popR = R.remove(R.size() - 1);
			// TODO - should be a deep cloned of the RfElement and not a reference
			popR.fElement = pop.fElement;
			if (children != null) {
				for (IDVTElementWrapper child : children) {
					popR.addChild(child.create());
				}
				R.addAll(popR.getChildren());
			}
		}
		return root;
	}

	// returns the root of the copy followed by the copies of the given nodes
	public static List<IDVTElementWrapper> duplicateTreeKeepReferences(IDVTElementWrapper t, List<IDVTElementWrapper> nodes) {
		IDVTElementWrapper root = t.create();
		// this is the whitelist that shall not be truncated
		List<IDVTElementWrapper> rootAndNodes = new ArrayList<IDVTElementWrapper>();

		List<IDVTElementWrapper> S = new ArrayList<>();
		List<IDVTElementWrapper> R = new ArrayList<>();
		S.add(t);
		R.add(root);
		rootAndNodes.add(root);
		while (S.isEmpty() == false) {
			IDVTElementWrapper popS = S.remove(S.size() - 1);
			List<IDVTElementWrapper> childrenS = popS.getChildren();
			if (childrenS != null)
				S.addAll(childrenS);

			IDVTElementWrapper popR = R.remove(R.size() - 1);
			// TODO - should be a deep cloned of the RfElement and not a reference
			popR.fElement = popS.fElement;
			if (childrenS != null) {
				for (IDVTElementWrapper child : childrenS) {
					popR.addChild(child.create());
				}
				List<IDVTElementWrapper> childrenR = popR.getChildren();
				if (childrenR != null)
					R.addAll(childrenR);
			}

			// since we might have multiple nodes with same id, the check must be done by reference
			for (IDVTElementWrapper node : nodes) {
				if (node == popS) {
					rootAndNodes.add(popR);
					break;
				}
			}
		}
		return rootAndNodes;
	}

	public static void trimTreeFromLeafs(List<IDVTElementWrapper> leafs) {
	}

	public static boolean containsEqualsEquals(List<IDVTElementWrapper> nodes, IDVTElementWrapper n) {
		for (IDVTElementWrapper node : nodes) {
			if (node == n)
				return true;
		}
		return false;
	}

	public static List<IDVTElementWrapper> parents(List<IDVTElementWrapper> nodes) {
		List<IDVTElementWrapper> parents = new ArrayList<>();
		for (IDVTElementWrapper node : nodes) {
			IDVTElementWrapper parent = node.getParent();
			if (parent != null)
				parents.add(parent);
		}
		return parents;
	}

	public static List<IDVTElementWrapper> ancestors(List<IDVTElementWrapper> nodes) {
		List<IDVTElementWrapper> ancestors = new ArrayList<>();
		// Walks up one level per round, skipping nodes already collected by reference; the input
		// nodes themselves are included, so important leaves survive filtering.
		List<IDVTElementWrapper> parents = nodes;
		do {
			for (IDVTElementWrapper parent : parents) {
				if (containsEqualsEquals(ancestors, parent) == false) {
					ancestors.add(parent);
				}
			}
			parents = parents(parents);
		} while (parents.isEmpty() != true);
		return ancestors;
	}

	// this method is filtering the children of all nodes so they will not return any element that is unimportant
	// important is a list of important leaf nodes
	public static void filterUnimportantDFS(IDVTElementWrapper t, List<IDVTElementWrapper> important) {
		List<IDVTElementWrapper> ancestors = ancestors(important);
		List<IDVTElementWrapper> S = new ArrayList<>();
		S.add(t);
		while (S.isEmpty() == false) {
			IDVTElementWrapper pop = S.remove(S.size() - 1);
			// we only care about ancestors
			if (containsEqualsEquals(ancestors, pop) == true) {
				List<IDVTElementWrapper> children = pop.getChildren();
				if (children != null)
					S.addAll(children);
			} else {
				// don't dig further because you won't find important leafs anyway 
				if (pop.getParent() != null)
					pop.getParent().getChildren().remove(pop);
			}
		}
	}

	public static void main(String[] args) {
		BasicElementWrapper AA = new BasicElementWrapper(9);

		BasicElementWrapper A = new BasicElementWrapper(10);
		BasicElementWrapper B = new BasicElementWrapper(11);
		BasicElementWrapper C = new BasicElementWrapper(12);
		BasicElementWrapper D = new BasicElementWrapper(13);
		BasicElementWrapper E = new BasicElementWrapper(14);
		BasicElementWrapper F = new BasicElementWrapper(15);
		BasicElementWrapper G = new BasicElementWrapper(16);
		BasicElementWrapper H = new BasicElementWrapper(17);

		BasicElementWrapper A2 = new BasicElementWrapper(10);
		BasicElementWrapper C2 = new BasicElementWrapper(12);
		BasicElementWrapper F2 = new BasicElementWrapper(15);
		BasicElementWrapper G2 = new BasicElementWrapper(16);
		BasicElementWrapper H2 = new BasicElementWrapper(17);

		AA.addChild(A);
		A.addChild(B);
		A.addChild(C);
		A.addChild(D);
		C.addChild(E);
		C.addChild(F);
		C.addChild(G);
		G.addChild(H);
		A2.addChild(C2);
		C2.addChild(F2);
		C2.addChild(G2);
		G2.addChild(H2);

		boolean r = AbstractWrapperHelper.equalTreesOrdered1(A, A2);
		r = AbstractWrapperHelper.equalTreesUnordered(A, A2);
		r = AbstractWrapperHelper.containsTreeOrderedAnywhere(AA, A2);
		TestHelper.out.println(r);
	}

}
