/*
 * Helpers that keep collections compact, using null or the shared empty collection to mean "none",
 * with separate families for lists, hash sets, linked sets and list containers. Each create and
 * add method may return a different object from the one it was given, such as the inner elements
 * collection of an OptimizedList or OptimizedHashSet, so callers must store the returned value and
 * keep using it. List containers have three shapes: null for none, one ListContainer element
 * standing for itself, and a List of two or more. The add and remove methods move a container
 * between these shapes.
 */
package ro.evvono.dvt.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ExtendedSet;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class OptimizedUtils {
	
	
	
	///////////////////////////////////
	//////////// LISTS ////////////////
	///////////////////////////////////
	
	public final static <E> List<E> listCreate(Collection<E> collection) {
		
		// A null input stays null, so "no list" is kept as null rather than turned into an empty
		// list.
		if(collection == null) {
			
			return null;
		}
		
		// An empty List is returned as is, without a copy; any other empty collection maps to the
		// shared immutable empty list, which listAdd recognises by identity.
		if(collection.isEmpty()) {
			
			if(collection instanceof List<?>) {
				
				return (List<E>)collection;
			}
			return Collections.emptyList();
		}
		
		OptimizedList<E> list = new OptimizedList<E>(collection);
		
		// When the OptimizedList's elements field is itself a List, that inner list is handed back
		// and the wrapper is dropped; otherwise the wrapper is the result.
		if(list.elements instanceof List<?>) {
			
			return (List<E>)list.elements;
			
		} else {
			
			return list;
		}
	}
	
	public final static <E> List<E> listCreate(int size) {
		
		// A requested size of zero yields null, the same form listAdd treats as empty.
		if(size == 0) {
			
			return null;
		}
		
		OptimizedList<E> list = new OptimizedList<E>(size);
		
		if(list.elements instanceof List<?>) {
			
			return (List<E>)list.elements;
			
		} else {
			
			return list;
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	public final static <E> List<E> listAdd(Collection<E> list, E element) {
		
		// The first argument must be null or a List; a Set or any other collection is rejected
		// with a RuntimeException.
		if( (list != null) && !(list instanceof List<?>) ) {
			
			throw new RuntimeException("OptimizedUtils listAdd first argument is not a list");
		}
		
		List<E> retList = (List<E>)list;
		
		// Only null and the exact Collections.EMPTY_LIST instance are replaced by a new
		// OptimizedList; any other empty list has add called on it directly.
		if( (retList == null) || (retList == Collections.EMPTY_LIST) ) {
			
			retList = new OptimizedList<E>();
			
			retList.add(element);
			
			return retList;
			
		} else {
			
			retList.add(element);
			
			// Once an OptimizedList holds more than one element, its inner elements list is
			// returned instead. For example, listAdd(null, x) gives an OptimizedList of size 1,
			// and adding y to it returns that list's elements.
			if( (retList instanceof OptimizedList<?>) && (retList.size() > 1) ){
				
				return (List<E>) ( (OptimizedList<E>) retList).elements;
			}
			
			return retList;
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	public final static <E> List<E> listAdd(Collection<E> list, Collection<? extends E> elements) {
		
		if( (list != null) && !(list instanceof List<?>) ) {
			
			throw new RuntimeException("OptimizedUtils listAdd first argument is not a list");
		}
		
		// standard case we have no effect
		
		if( (elements == null) || (elements.isEmpty()) ) {
			
			// With nothing to add, the first argument comes back unchanged, null included.
			return (List<E>)list;
		}
		
		List<E> retList = (List<E>)list;
		
		if( (retList == null) || (retList == Collections.EMPTY_LIST)) {
			
			retList = new OptimizedList<E>();
			
			retList.addAll(elements);
			
			// Same rule as the single-element path: the wrapper is returned only while it holds at
			// most one element.
			if(retList.size() > 1) {
				
				return (List<E>)((OptimizedList<E>)retList).elements;
				
			} else {
				
				return retList;
			}
			
		} else {
			
			retList.addAll(elements);
			
			if( (retList instanceof OptimizedList<?>) && (retList.size() > 1) ) {
				
				return (List<E>)((OptimizedList<E>)retList).elements;
				
			} else {
				
				return retList;
			}
		}
		
	}
	
	/**
	 * Each element must be non-null, since deepClean is called on each one before the collection
	 * itself is emptied.
	 */
	public final static void deepClean(Collection<? extends IDVTListElement> list) {
		
		if(list == null || list.isEmpty() == true) {
			return;
		}
		
		for(IDVTListElement e : list) {
			
			e.deepClean();
		}
		
		list.clear();
	}
	
	public final static void deepClean(ListContainer<? extends IDVTListElement> list) {
		
		if(list == null || list.isEmpty() == true) {
			return;
		}
		
		for(IDVTListElement e : list) {
			
			e.deepClean();
		}
		
		// A container that is not a List has nothing to remove from, so only a List container is
		// cleared after its elements are cleaned.
		if(list instanceof List<?>) {
			
			((List<?>)list).clear();
		}
	}
	
	///////////////////////////////////
	//////////// SETS /////////////////
	///////////////////////////////////
	
	public final static <E> Set<E> setCreate(Collection<E> collection) {
		
		// Unlike listCreate, an empty collection is not special-cased here and still goes through
		// OptimizedHashSet.
		if(collection == null) {
			
			return null;
		}
		
		OptimizedHashSet<E> set = new OptimizedHashSet<E>(collection);
		
		if(set.elements instanceof Set<?>) {
			
			return (Set<E>)set.elements;
			
		} else {
			
			return set;
		}
	}
	
	public final static <E> Set<E> setCreate(int size) {
		
		if(size == 0) {
			
			return null;
		}
		
		OptimizedHashSet<E> set = new OptimizedHashSet<E>(size);
		
		if(set.elements instanceof Set<?>) {
			
			return (Set<E>)set.elements;
			
		} else {
			
			return set;
		}
	}
	
	/**
	 * This method performs efficient number of allocations for simple cases.<br>
	 * Double allocation for complicated cases.
	 * @param set
	 * @param element
	 */
	@SuppressWarnings({ "unchecked" })
	public final static <E> Set<E> setAdd(Collection<E> set, E element) {
		
		if( (set != null) && !(set instanceof Set<?>) ) {
			
			throw new RuntimeException("OptimizedUtils setAdd first argument is not a set");
		}
		
		Set<E> retSet = (Set<E>)set;
		
		// An identity test against Collections.emptySet(): only that shared instance or null
		// causes a fresh OptimizedHashSet to be made.
		if( (retSet == null) || (retSet == java.util.Collections.<E>emptySet())) {
			
			retSet = new OptimizedHashSet<E>();
			
			retSet.add(element);
			
			return retSet;
			
		} else {
			
			retSet.add(element);
			
			// As with lists, a wrapper that now holds two or more elements is swapped for its
			// inner set.
			if( (retSet instanceof OptimizedHashSet<?>) && (retSet.size() > 1) ) {
				
				return (Set<E>)((OptimizedHashSet<E>)retSet).elements;
				
			} else {
				
				return retSet;
			}
		}
		
	}
	
	public final static <E> ExtendedSet<E> linkedSetCreate(Collection<E> collection) {
		
		if(collection == null) {
			
			return null;
		}
		
		OptimizedLinkedSet<E> set = new OptimizedLinkedSet<E>(collection);
		
		// The inner collection is returned only when it is an ExtendedSet, so the declared return
		// type holds in both branches.
		if(set.elements instanceof ExtendedSet<?>) {
			
			return (ExtendedSet<E>)set.elements;
			
		} else {
			
			return set;
		}
	}
	
	public final static <E> ExtendedSet<E> linkedSetCreate(int size) {
		
		if(size == 0) {
			
			return null;
		}
		
		OptimizedLinkedSet<E> set = new OptimizedLinkedSet<E>(size);
		
		if(set.elements instanceof ExtendedSet<?>) {
			
			return (ExtendedSet<E>)set.elements;
			
		} else {
			
			return set;
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	public final static <E> Set<E> linkedSetAdd(Set<E> set, E element) {
		
		// No type check is needed here, because the parameter is already declared as a Set.
		Set<E> retSet = set;
		
		if( (retSet == null) || (retSet == Collections.<E>emptySet())) {
			
			retSet = new OptimizedLinkedSet<E>();
			
			retSet.add(element);
			
			return retSet;
			
		} else {
			
			retSet.add(element);
			
			if( (retSet instanceof OptimizedLinkedSet<?>) && (retSet.size() > 1) ) {
				
				return (Set<E>)((OptimizedLinkedSet<E>)retSet).elements;
				
			} else {
				
				return retSet;
			}
		}
	}
	
	
	
	///////////////////////////////////////////
	///////////// LIST HOLDERS ////////////////
	///////////////////////////////////////////
	
	@SuppressWarnings("unchecked")
	public static <E> ListContainer<E> listContainerCreate(Collection<E> list, boolean avoidCopy) {
		
		// Null or empty input yields null, the container form for "none".
		if( (list == null) || (list.isEmpty()) ) {
			
			return null;
		}
		
		// A one-element collection is unwrapped: its element must itself be a ListContainer and
		// then stands for the whole container; null or any other element throws.
		if(list.size() == 1) {
			
			E element = list.iterator().next();
			
			if( (element != null) && (element instanceof ListContainer<?>) ) {
				
				return (ListContainer<E>)element;
				
			} else {
				
				throw new RuntimeException("OptimizedUtils listContainerCreate argument is not a list container element: " + ((element == null) ? "null" : element.getClass()));
			}
		}
		
		// With avoidCopy, an existing ArrayListContainer is returned as is and shared with the
		// caller; otherwise the elements are copied into a new container sized to fit.
		if(avoidCopy && (list instanceof ArrayListContainer<?>)) {
			
			return (ListContainer<E>)list;
		}
		
		ArrayListContainer<E> result = new ArrayListContainer<E>(list.size());
		
		result.addAll(list);
		
		return result;
	}
	
	@SuppressWarnings({ "unchecked" })
	final public static <E> ListContainer<E> listContainerAdd(ListContainer<E> list, E element) {
		
		if( (element == null) || !(element instanceof ListContainer<?>)) {
			
			throw new RuntimeException("OptimizedUtils listHolderAdd second argument is not a list container element: " + ((element == null) ? "null" : element.getClass()));
		}
		
		// Adding to an empty container returns the element itself, which is the one-element shape.
		if( (list == null || list.isEmpty())) {
			
			return (ListContainer<E>)element;
		}
		
		List<E> l = null;
		
		// A List container grows in place; a lone element is promoted to a new two-slot
		// ArrayListContainer holding it first. For example, adding B to a lone A gives [A, B].
		if(list instanceof List<?>){
			
			l = (List<E>)list;
			
		} else {
			
			l = new ArrayListContainer<E>(2);
			
			l.add((E)list);
		}
		
		l.add(element);
		
		return (ListContainer<E>)l;
	}
	
	@SuppressWarnings({ "unchecked" })
	final public static <E> ListContainer<E> listContainerAdd(ListContainer<E> list, int pos, E element) {
		
		if( (element == null) || !(element instanceof ListContainer<?>)) {
			
			throw new RuntimeException("OptimizedUtils listHolderAdd second argument is not a list container element: " + ((element == null) ? "null" : element.getClass()));
		}
		
		if( (list == null || list.isEmpty())) {
			
			// An empty container accepts only position 0.
			if(pos != 0) {
				
				throw new RuntimeException("OptimizedUtils listHolderAdd index out of bounds: " + pos);
			}
			
			return (ListContainer<E>)element;
		}
		
		List<E> l = null;
		
		if(list instanceof List<?>){
			
			l = (List<E>)list;
			
		} else {
			
			l = new ArrayListContainer<E>(2);
			
			l.add((E)list);
		}
		
		// On a promoted lone element, position 0 puts the new element before it and position 1
		// after it; the list's own add checks the position.
		l.add(pos, element);
		
		return (ListContainer<E>)l;
	}
	
	@SuppressWarnings("unchecked")
	public static <E> ListContainer<E> listContainerRemove(ListContainer<E> list, int pos) {
		
		if( list instanceof List<?>) {
			
			((List<?>) list).remove(pos);
			
			// Removal demotes the shape: a List that drops to one element is replaced by that
			// element, and an empty one becomes null. For example, removing position 0 from [A, B]
			// returns B.
			if(list.isEmpty()) {
				
				return null;
				
			} else if (list.size() == 1){
				
				return ((List<ListContainer<E>>)list).get(0);
				
			} else {
				
				return list;
			}
			
		} else {
			
			// A lone element has only position 0; removing it yields null, and any other position
			// throws.
			if(pos > 0 || pos < 0) {
				
				throw new RuntimeException("OptimizedUtils listContainerRemove index out of bounds");
			}
			
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <E> ListContainer<E> listContainerRemove(ListContainer<E> list, E element) {
		
		if(list == null) {
			
			return null;
		}
		
		if( list instanceof List<?>) {
			
			((List<?>) list).remove(element);
			
			if(list.isEmpty()) {
				
				return null;
				
			} else if (list.size() == 1){
				
				return ((List<ListContainer<E>>)list).get(0);
				
			} else {
				
				return list;
			}
			
		} else {
			
			// For a lone element, equality with the given element decides between null (removed)
			// and the unchanged container.
			if(list.equals(element)) {
				
				return null;
			}
			
			return list;
		}
	}
	
	public static <E> ListContainer<E> listContainerClear(ListContainer<E> list) {
		
		// A List is emptied in place, and null is returned in every case, as the empty form for
		// the caller to store.
		if( list instanceof List<?>) {
			
			((List<?>) list).clear();
		}
		
		return null;
	}
	
	
	@SuppressWarnings("unchecked")
	public static <E> List<E> asList(ListContainer<E> list, boolean createCopy) {
		
		if(list == null) {
			
			return null;
		}
		
		if(list.isEmpty()) {
			
			return Collections.emptyList();
		}
		
		if(list instanceof List<?>) {
			
			// Without createCopy, the caller gets the container itself, so its changes and the
			// container's are shared.
			if(createCopy) {
				
				return new ArrayList<>((List<E>)list);
				
			} else {
				
				return (List<E>)list;
			}
			
		} else {
			
			// A lone element becomes a new one-element ArrayList.
			ArrayList<E> l = new ArrayList<>(1);
			
			l.add((E)list);
			
			return l;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <E> List<E> asUnmodifiableList(ListContainer<E> list) {
		
		if(list == null) {
			
			return null;
		}
		
		if(list.isEmpty()) {
			
			return Collections.emptyList();
		}
		
		if(list instanceof List<?>) {
			
			return Collections.<E>unmodifiableList((List<E>)list);
			
		} else {
			
			// List.of gives an immutable one-element list, matching the unmodifiable view used for
			// List containers.
			return List.of( (E)list );
		}
		
	}
	
	
	///////////////////////////////////////////
	///////////////////// MISCELANEOUS ////////
	///////////////////////////////////////////
	
	public static int noRehashSize(int size) {
		
		// Gives a capacity large enough that size entries stay under the 0.75 load factor of
		// java.util hash maps. For example, 12 gives 16 + 1 = 17, and 10 gives 14.33, truncated to
		// 14.
		return (int)(size / 0.75f + 1.0f);
	}
}
