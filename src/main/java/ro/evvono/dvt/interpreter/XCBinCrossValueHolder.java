/*
 * Represents one cross coverage bin in one of two forms. The first is a conjunction: one
 * XCPointFragment per crossed coverpoint, in cross order, each naming the bins of that coverpoint
 * and, for array bins, the value ranges that take part. The second is a union of other cross bins,
 * held in crossBinsDNF. Factory methods build a holder from fragments, from the resulting bins of
 * one coverpoint, or from a list of cross bins. intersectCrossBins narrows the fragments in place,
 * logicalNot negates each position, checkBinCondition tests a tuple of sampled bins, and
 * computeCoveredBinsNo counts the cross combinations covered.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.DVTNumber;

public class XCBinCrossValueHolder extends XCBinValueHolder {

	/**
	 * The selected values of one bin. It is either the whole bin (isFullBin, with a null map) or a
	 * map of inclusive ranges keyed by start value; a single value v is stored as v -> v.
	 */
	static class XFragments {
		//ranges of a bin (start -> end), null when the whole bin is covered
		private Map<IELParamValue, IELParamValue> fragments;
		/**
		 * Computed on the first getSize call and reused afterwards, so it reflects the map as it
		 * was at that moment; -1 means not yet computed.
		 */
		int size = -1;
		boolean isFullBin;

		public XFragments(Map<IELParamValue, IELParamValue> fragments) {
			this.fragments = fragments;
		}

		public XFragments() {
			this.isFullBin = true;
		}

		/**
		 * Counts values across the ranges with both ends included, so {1->3, 7->7} gives (3-1+1) +
		 * (7-7+1) = 4. A full bin has a null map and so yields 0; XCPointFragment.getSize uses the
		 * bin's own count for full bins instead.
		 */
		public int getSize() {
			if(size != -1) {
				return size;
			}
			size = 0;
			if(fragments == null) {
				return size;
			}
			for(Map.Entry<IELParamValue, IELParamValue> fragment : fragments.entrySet()) {
				IELParamValue left = fragment.getKey();
				IELParamValue right = fragment.getValue();
				size += DVTNumber.minus(right.getDVTNumber(), left.getDVTNumber()).intValue() + 1;
			}
			return size;
		}

		public boolean isValueInFragments(IELParamValue value) {
			if(isFullBin) {
				return true;
			}
			// A non-full instance needs a non-null map from here on.
			DVTNumber dvtNumber = value.getDVTNumber();
			for(Map.Entry<IELParamValue, IELParamValue> range : fragments.entrySet()) {
				//check if fragment interval contains the given value (i.e. is in the fragment range)
				if(range == null) {
					return true;
				}
				IELParamValue left = range.getKey();
				IELParamValue right = range.getValue();
				DVTNumber dvtNumber1 = left.getDVTNumber();
				DVTNumber dvtNumber2 = right.getDVTNumber();
				// Both bounds are inclusive: for range 2->5, the values 2 and 5 match and 6 does
				// not.
				if(DVTNumber.gte(dvtNumber2, dvtNumber) && DVTNumber.gte(dvtNumber, dvtNumber1)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * putAll replaces an existing range that has the same start value, so {1->3} plus {1->8}
		 * leaves {1->8}. Overlapping ranges with different starts are kept side by side, not
		 * merged.
		 */
		private void addFragment(XFragments newBinFragment) {
			fragments.putAll(newBinFragment.fragments);
		}

		@Override
		public String toString() {
			return isFullBin ? "FULL BIN" : fragments.toString();
		}

		/**
		 * A full bin is never empty. An empty selection is a non-full instance with a null or
		 * empty map, which is what an intersection without overlap yields.
		 */
		public boolean isEmpty() {
			return !isFullBin && (fragments == null || fragments.isEmpty());
		}
	}
	
	/**
	 * The selection for one crossed coverpoint inside a cross bin. isFullCp means every bin of the
	 * coverpoint, isEmpty means none, and otherwise binsFragments lists the chosen bins with their
	 * XFragments.
	 */
	static class XCPointFragment {
		//denotes for each CP the set of bins fragments
		//for certain types of bins (e.g. array bins) it may not contain the entire array, only some elements
		//e.g. {cp1->{bin[1] = {1,2}}, cp2 = {bin}}
		private Map<XCBinValueHolder, XFragments> binsFragments;
		private boolean isFullCp;
		private boolean isEmpty; //represents a CP with it's coverage set to 0% (empty)
		private boolean isImplicit; //denotes if this fragment is implicitly set to FULL coverage because it was missing from the cross
		private XCPointValueHolder cPointHolder;
		/**
		 * Cached like XFragments.size: computed once by getSize and not refreshed when the
		 * selection changes.
		 */
		int size = -1;

		public XCPointFragment(Map<XCBinValueHolder, XFragments> binsFragments,
				XCPointValueHolder cPointHolder) {
			this.binsFragments = binsFragments;
			this.cPointHolder = cPointHolder;
		}
		
		/**
		 * A full coverpoint without bins keeps its flags; otherwise the map is copied along with the
		 * flags, so the XFragments inside are shared with the source and the cached size is recomputed.
		 */
		public XCPointFragment copy() {
			if(this.isFullCp && (binsFragments == null || binsFragments.isEmpty())) {
				return new XCPointFragment(this.isFullCp, this.cPointHolder, isImplicit);
			}
			XCPointFragment result = new XCPointFragment(binsFragments == null ? null : new HashMap<>(this.binsFragments), this.cPointHolder);
			result.isFullCp = this.isFullCp;
			result.isEmpty = this.isEmpty;
			result.isImplicit = this.isImplicit;
			return result;
		}

		/**
		 * Gives the number of coverpoint bins this selection adds to the cross product. A full
		 * coverpoint sums getBinsNo over all of its bin holders. Otherwise a partly selected array
		 * bin counts its selected values, a full array bin counts all its elements, and any other
		 * bin counts one. For example, a full array bin of 4 elements plus one plain bin gives 5.
		 */
		public int getSize() {
			if(size != -1) {
				return size;
			}
			size = 0;
			if(isFullCp) {
				List<XCBinValueHolder> binHolders = cPointHolder.getAllBinHolders();
				for(XCBinValueHolder binHolder : binHolders) {
					size += binHolder.getBinsNo();
				}
				return size;
			}
			for(Map.Entry<XCBinValueHolder, XFragments> entry : binsFragments.entrySet()) {
				XCBinValueHolder bin = entry.getKey();
				XFragments fragments = entry.getValue();
				if(bin instanceof XCBinArrayValueHolder && !fragments.isFullBin) {
					size += fragments.getSize();
				} else if(bin instanceof XCBinArrayValueHolder && fragments.isFullBin) {
					size += bin.getBinsNo();
				} else {
					size++;
				}
			}
			return size;
		}

		/**
		 * A flag-only form with no bin map: true gives a full coverpoint and false an empty one.
		 * isImplicit marks positions filled in because the cross did not mention them.
		 */
		public XCPointFragment(boolean isFullCp, XCPointValueHolder cPointHolder, boolean isImplicit) {
			this.isFullCp = isFullCp;
			this.isEmpty = !isFullCp; 
			this.cPointHolder = cPointHolder;
			this.isImplicit = isImplicit;
		}
		
		/**
		 * A second fragment for a bin that is already present is merged into the existing
		 * XFragments through addFragment, so that object is changed in place.
		 */
		private void updateBinsFragments(XCBinValueHolder binHolder, XFragments newBinFragment) {  
				if(!binsFragments.containsKey(binHolder)) {
					binsFragments.put(binHolder, newBinFragment);
				} else {
					binsFragments.get(binHolder).addFragment(newBinFragment);
				}
		}
		
		private void addFullBin(XCBinValueHolder valueHolder) {
			binsFragments.put(valueHolder, new XFragments());
		}
		
		private void addFullBins(List<XCBinValueHolder> binHolders) {
			for(XCBinValueHolder binHolder : binHolders) {
				binsFragments.put(binHolder, new XFragments());
			}
		}
		
		public boolean checkBin(XCBinValueHolder currentBin) {
			if(isFullCp) {
				return true;
			} else if(!binsFragments.containsKey(currentBin)) {
				return false;
			}
			XFragments xBinFragments = binsFragments.get(currentBin);
			if(xBinFragments.isEmpty()) {
				return false;
			}
			return xBinFragments.isValueInFragments(currentBin.getLastValue());
		}
		
		/**
		 * Intersects in place with the fragment of the same coverpoint from another cross bin. An
		 * implicit or full coverpoint simply takes a copy of the other's explicit map and flags.
		 */
		private void intersectBinFragments(XCPointFragment otherBinFragments) {
			if((isImplicit || isFullCp) && !otherBinFragments.isImplicit) {
				this.isFullCp = otherBinFragments.isFullCp;
				this.binsFragments = otherBinFragments.binsFragments == null ? null : new HashMap<>(otherBinFragments.binsFragments);
				this.isEmpty = otherBinFragments.isEmpty;
				this.isImplicit = false;
				return;
			} else if(otherBinFragments.isFullCp || isEmpty) {
				return;
			} else if(otherBinFragments.isEmpty) {
				binsFragments = null;
				isEmpty = true;
				return;
			}
			Map<XCBinValueHolder, XFragments> newFragments = new HashMap<>();
			boolean intersectionExists = false;
			// newFragments is built only from the other side's keys, so bins selected here but not
			// there are dropped as well.
			for(Map.Entry<XCBinValueHolder, XFragments> entry : otherBinFragments.binsFragments.entrySet()) {
				XCBinValueHolder bin = entry.getKey();
				if(binsFragments == null || !binsFragments.containsKey(bin)) {
					//if the bin holder is not contained in the other CP then the binsFragments set for that CP is considered empty
					//so the interstection is empty
					continue;
				}
				Map<IELParamValue, IELParamValue> otherRange = entry.getValue().fragments;
				XFragments xBinFragments = binsFragments.get(bin);
				// A null map on the other side that is not marked as a full bin adds nothing, and
				// the bin is dropped.
				if(otherRange == null) {
					// A full bin on the other side keeps this side's selection of the bin.
					if(entry.getValue().isFullBin) {
						newFragments.put(bin, xBinFragments);
						if(!xBinFragments.isEmpty()) {
							intersectionExists = true;
						}
					}
					continue;
				}
				// A full bin here takes the other side's range map object itself, so the two
				// selections then share that map.
				if(xBinFragments.isFullBin) {
					newFragments.put(bin, new XFragments(otherRange));
					intersectionExists = true;
				} else {
					Map<IELParamValue, IELParamValue> range = xBinFragments.fragments;
					XFragments intersectedFragments = new XFragments(intersectIntervals(otherRange, range));
					if(!intersectedFragments.isEmpty()) {
						intersectionExists = true;
					}
					newFragments.put(bin, intersectedFragments);
				}
			}
			// The old map is cleared before it is replaced. copy gives each fragment its own
			// HashMap, so the source of a copy keeps its entries.
			if(binsFragments != null) {
				binsFragments.clear();
			}
			binsFragments = newFragments;
			// With no overlapping bin the whole position becomes empty. intersectCrossBins uses
			// this to stop early, and computeCoveredBinsNo turns it into 0.
			if(!intersectionExists) {
				isEmpty = !intersectionExists;
				binsFragments = null;
			}
		}
		
		/**
		 * Returns the first key in the HashMap's iteration order, which does not follow insertion
		 * order. It needs a non-null map, so it does not work on flag-only or emptied fragments.
		 */
		public XCBinValueHolder getFirstBin() {
			if(binsFragments.isEmpty()) {
				return null;
			}
			return binsFragments.keySet().iterator().next();
		}
		
		/**
		 * Sorts both range lists with PARAM_RANGE_COMPARATOR, then walks them with two pointers.
		 * Each pair's overlap is [larger start, smaller end], kept only when start <= end. For
		 * example, {1->5, 8->10} and {3->9}: 1->5 against 3->9 gives 3->5 and advances the first
		 * list; 8->10 against 3->9 gives 8->9 and advances the second, for {3->5, 8->9}. Every
		 * bound must be an ELParamValues.ParamValueNumber or the casts fail.
		 */
		private Map<IELParamValue, IELParamValue> intersectIntervals(Map<IELParamValue, IELParamValue> map1, Map<IELParamValue, IELParamValue> map2) {
			if(map1 == null) {
				map1 = Collections.emptyMap();
			}
			if(map2 == null) {
				map2 = Collections.emptyMap();
			}
			if(map1.isEmpty() || map2.isEmpty()) {
				return new LinkedHashMap<>();
			}
			List<Map.Entry<IELParamValue, IELParamValue>> list1 = new ArrayList<>(map1.entrySet());
	        List<Map.Entry<IELParamValue, IELParamValue>> list2 = new ArrayList<>(map2.entrySet());

	        list1.sort(PARAM_RANGE_COMPARATOR);
	        list2.sort(PARAM_RANGE_COMPARATOR);

	        Map<IELParamValue, IELParamValue> result = new LinkedHashMap<>();

	        int i = 0, j = 0;

	        while (i < list1.size() && j < list2.size()) {
	            Map.Entry<IELParamValue, IELParamValue> e1 = list1.get(i);
	            Map.Entry<IELParamValue, IELParamValue> e2 = list2.get(j);

	            IELParamValue a1 = e1.getKey();
	            IELParamValue a2 = e1.getValue();
	            IELParamValue b1 = e2.getKey();
	            IELParamValue b2 = e2.getValue();

	            DVTNumber a1Num = ((ELParamValues.ParamValueNumber) a1).getDVTNumber();
	            DVTNumber a2Num = ((ELParamValues.ParamValueNumber) a2).getDVTNumber();
	            DVTNumber b1Num = ((ELParamValues.ParamValueNumber) b1).getDVTNumber();
	            DVTNumber b2Num = ((ELParamValues.ParamValueNumber) b2).getDVTNumber();

	            // Compute intersection
	            IELParamValue interStart = DVTNumber.gt(a1Num, b1Num) ? a1 : b1;
	            IELParamValue interEnd = DVTNumber.lt(a2Num, b2Num) ? a2 : b2;
	            DVTNumber dvtNumber1 = ((ELParamValues.ParamValueNumber) interStart).getDVTNumber();
	            DVTNumber dvtNumber2 = ((ELParamValues.ParamValueNumber) interEnd).getDVTNumber();
	            
	            if (DVTNumber.lte(dvtNumber1, dvtNumber2)) {
	                result.put(interStart, interEnd);
	            }

	            // Advance the pointer with the range that ends first
	            if (DVTNumber.lt(a2Num, b2Num)) {
	                i++;
	            } else if (DVTNumber.gt(a2Num, b2Num)) {
	                j++;
	            } else {
	                // Equal ends advance both lists, since neither range can overlap anything
	                // further in the other list.
	                i++;
	                j++;
	            }
	        }

	        return result;
		}
		
		public boolean isEmpty() {
			return this.isEmpty;
		}
		
		/**
		 * Returns the complement within the coverpoint. An implicit position comes back as the
		 * same object, unchanged. A full position becomes an empty one with an empty map, and an
		 * empty one becomes an explicit full coverpoint.
		 */
		public XCPointFragment logicalNot() {
			if(isImplicit) {
				return this;
			}
			XCPointFragment newBinsFragments = new XCPointFragment(new HashMap<>(), this.cPointHolder);
			if(this.isFullCp) {
				newBinsFragments.isEmpty = true;
				return newBinsFragments;
			}
			if(this.isEmpty) {
				return new XCPointFragment(true, this.cPointHolder, false);
			}
			// Every bin that was not selected becomes a full bin. Fully selected array bins and
			// selected non-array bins are left out, because nothing of them remains in the
			// complement.
			List<XCBinValueHolder> binHolders = this.cPointHolder.getAllBinHolders();
			for(XCBinValueHolder binHolder : binHolders) {
				if(!this.binsFragments.containsKey(binHolder)) {
					newBinsFragments.addFullBin(binHolder);
				} else if(binHolder instanceof XCBinArrayValueHolder) {
					XCBinArrayValueHolder arrayHolder = (XCBinArrayValueHolder) binHolder;
					XFragments xBinFragments = this.binsFragments.get(binHolder);
					if(xBinFragments.isFullBin) {
						//this fragments is full
						continue;
					}
					//create a temporary array holder from this bin's fragments and intersect the bin's ranges with it
					XCBinValueHolder dummyHolder = new XCBinArrayValueHolder(binHolder.getFactory(),
							binHolder.xAssociatedType, binHolder, binHolder.instanceScope, "", xBinFragments.fragments);
					dummyHolder.init();
					// The map from getRangesAndValues is passed to intersectWithRanges on the
					// temporary holder and then stored as the new fragment. Whatever that call
					// leaves in the map becomes the bin's negated selection.
					Map<IELParamValue, IELParamValue> rangesAndValues = arrayHolder.getRangesAndValues();
					dummyHolder.intersectWithRanges(rangesAndValues);
					newBinsFragments.binsFragments.put(binHolder, new XFragments(rangesAndValues));
				} //else do nothing, non array bins already part of the fragments are left out
			}
			return newBinsFragments;
		}
		

		@Override
		public String toString() {
			StringBuilder strBuilder = new StringBuilder("\n").append(cPointHolder.toString()).append(":\n");
			if(isFullCp) {
				strBuilder.append("\tFULL CP");
				return strBuilder.toString();
			}
			for(Map.Entry<XCBinValueHolder, XFragments> entry : binsFragments.entrySet()) {
				strBuilder.append("\t").append(entry.getKey().getAddress()).append(" = ").append(entry.getValue().toString()).append(" \n");
			}
			return strBuilder.toString();
		}
	}

	//list of crossed CP's bins fragments
	private List<XCPointFragment> binFragments;
	/**
	 * A union of cross bins: a tuple matches this bin when it matches any member. This form is
	 * used when binFragments is null or empty.
	 */
	private List<XCBinCrossValueHolder> crossBinsDNF;
	/**
	 * The number of crossed coverpoints, which is also the expected length of binFragments and of
	 * the bin lists that checkBinCondition receives.
	 */
	private int crossItemsNo;
	private XCBinCrossValueHolder parent;

	public XCBinCrossValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType,
			IELParamValue enclosing, XInstValueHolder instanceScope) {
		super(factory, xAssociatedType, enclosing, instanceScope);
		this.binType = BIN_TYPE.CROSS_BIN;
		// Only a cross coverpoint supplies the item count. With any other enclosing value
		// crossItemsNo stays 0, and the fragment check then accepts only an empty bin list.
		if(enclosing instanceof XCPointCrossValueHolder) {
			this.crossItemsNo = ((XCPointCrossValueHolder)enclosing).getCrossItemsNo();
		}
	}


	/**
	 * creates a default bin holder for the given cross cover point
	 */
	public static XCBinCrossDefaultValueHolder createDefaultBinHolder(XCPointCrossValueHolder crossHolder) {
		XNamedElement xAssociatedType = XNamedElement.create(crossHolder.getNamedElement(), 
    			crossHolder, true, crossHolder.getCachedSimGuardian(false).isLinterStaticAnalysisMode());
		XCBinCrossDefaultValueHolder defaultBinHolder = new XCBinCrossDefaultValueHolder(crossHolder.getFactory(), xAssociatedType, crossHolder, crossHolder.getInstanceScope());
		return defaultBinHolder;
	}

	public static XCBinCrossValueHolder createBinCrossValueHolderFromFragments(XCPointCrossValueHolder crossHolder, 
			List<XCPointFragment> binFragments) {
		XNamedElement xAssociatedType = XNamedElement.create(crossHolder.getNamedElement(), 
    			crossHolder, true, crossHolder.getCachedSimGuardian(false).isLinterStaticAnalysisMode());
		XCBinCrossValueHolder crossBinHolder = new XCBinCrossValueHolder(crossHolder.getFactory(), xAssociatedType, crossHolder, crossHolder.getInstanceScope());
		// The list is stored, not copied, so entries the caller adds later show up in the holder;
		// createCrossBinHolderFromBins fills the list this way.
		crossBinHolder.binFragments = binFragments;
		return crossBinHolder;
	}
	
	public static XCBinCrossValueHolder createBinCrossValueHolderFromCrossBins(XCPointCrossValueHolder crossHolder, 
			List<XCBinCrossValueHolder> crossValueHolders) {
		XNamedElement xAssociatedType = XNamedElement.create(crossHolder.getNamedElement(), 
    			crossHolder, true, crossHolder.getCachedSimGuardian(false).isLinterStaticAnalysisMode());
		XCBinCrossValueHolder crossBinHolder = new XCBinCrossValueHolder(crossHolder.getFactory(), xAssociatedType, crossHolder, crossHolder.getInstanceScope());
		// Stored by reference, as in the fragment form; copy later duplicates this list but shares
		// its cross bins.
		crossBinHolder.crossBinsDNF = crossValueHolders;
		return crossBinHolder;
	}

	/**
	 * Builds a cross bin from bins of one coverpoint. The position of that coverpoint, found from
	 * the first bin, gets all given bins as full bins, and every other position gets an implicit
	 * full coverpoint. For example, with three crossed coverpoints and bins from the second, the
	 * list is [implicit full, {bins}, implicit full].
	 */
	public static XCBinCrossValueHolder createCrossBinHolderFromBins(XCPointCrossValueHolder xcPointCrossValueHolder, List<XCBinValueHolder> resultedBins) {
		int crossItemsNo = xcPointCrossValueHolder.getCrossItemsNo();
		ArrayList<XCPointFragment> binFragments = new ArrayList<>(crossItemsNo);
		XCBinCrossValueHolder crossBinHolder = createBinCrossValueHolderFromFragments(xcPointCrossValueHolder, binFragments);
		if(resultedBins == null || resultedBins.isEmpty()) {
			return crossBinHolder; 
		}
		int orderNoForBin = xcPointCrossValueHolder.getOrderNoForBin(resultedBins.get(0));
		int i = 0;
		// Positions follow the iteration order of getCrossItems. The bin lists given to
		// checkBinCondition have to use the same order.
		for(XCPointValueHolder cPointHolder : xcPointCrossValueHolder.getCrossItems().keySet()) {
			if(orderNoForBin == i) {
				XCPointFragment xBinFragments = new XCPointFragment(new HashMap<>(), cPointHolder);
				xBinFragments.addFullBins(resultedBins);
				binFragments.add(i++, xBinFragments);
			} else {
				XCPointFragment xBinFragments = new XCPointFragment(true, cPointHolder, true);
				binFragments.add(i++, xBinFragments);
			}
		}
		return crossBinHolder; 
	}

	
	/**
	 * Each range entry becomes a one-range XFragments for its bin, and each single value v becomes
	 * v -> v. Several entries for the same bin merge into one XFragments. Ranges are added first,
	 * so a single value that shares a start with a range replaces that range.
	 */
	public static XCPointFragment computeFragments(Map<Map.Entry<IELParamValue, IELParamValue>, XCBinValueHolder> rangeToBin, Map<IELParamValue, XCBinValueHolder> valueToBin, XCPointValueHolder cPointHolder) {
		XCPointFragment binsFragments = new XCPointFragment(new HashMap<>(), cPointHolder);
		
		for(Map.Entry<Map.Entry<IELParamValue, IELParamValue>, XCBinValueHolder> entry : rangeToBin.entrySet()) {
			Map.Entry<IELParamValue, IELParamValue> range = entry.getKey();
			XCBinValueHolder binHolder = entry.getValue();
			Map<IELParamValue, IELParamValue> fragmentMap = new HashMap<>();
			fragmentMap.put(range.getKey(), range.getValue());
			XFragments binFragments = new XFragments(fragmentMap);
			binsFragments.updateBinsFragments(binHolder, binFragments);
		}
		
		for(Map.Entry<IELParamValue, XCBinValueHolder> entry : valueToBin.entrySet()) {
			IELParamValue value = entry.getKey();
			XCBinValueHolder binHolder = entry.getValue();
			Map<IELParamValue, IELParamValue> fragmentMap = new HashMap<>();
			fragmentMap.put(value, value);
			XFragments binFragments = new XFragments(fragmentMap);
			binsFragments.updateBinsFragments(binHolder, binFragments);
		}
		return binsFragments;
	}


	/**
	 * Narrows this conjunction in place, position by position, with another cross bin of the same
	 * cross; both lists need crossItemsNo aligned entries. It stops at the first empty position,
	 * since one empty coverpoint already empties the whole cross, and later positions are left
	 * untouched.
	 */
	public void intersectCrossBins(XCBinCrossValueHolder crossHolder) {
		
		List<XCPointFragment> otherBinFragments = crossHolder.binFragments;
		
		for(int i = 0; i < crossItemsNo; i++) {
			binFragments.get(i).intersectBinFragments(otherBinFragments.get(i));
			if(binFragments.get(i).isEmpty()) {
				return;
			}
		}
	}

	/**
	 * Forms a union per bin. A null range map stands for an entire array and absorbs whatever the
	 * other side holds for that bin.
	 */
	private void mergeBinFragments(Map<XCBinValueHolder, Map<IELParamValue, IELParamValue>> binFragments,
			Map<XCBinValueHolder, Map<IELParamValue, IELParamValue>> otherBinFragments) {
		for(Map.Entry<XCBinValueHolder, Map<IELParamValue, IELParamValue>> entry : otherBinFragments.entrySet()) {
			XCBinValueHolder bin = entry.getKey();
			Map<IELParamValue, IELParamValue> otherRange = entry.getValue();
			if(!binFragments.containsKey(bin)) {
				binFragments.put(bin, otherRange);
			} else {
				Map<IELParamValue, IELParamValue> range = binFragments.get(bin);
				if(range == null) {
					//the existent fragment covers an entire array so the new fragment can be ignored
					continue;
				}
				if(otherRange == null) {
					//the fragment from the other map covers an entire array so the existent fragment can be ignored
					binFragments.put(bin, null);
				} else {
					binFragments.put(bin, concatIntervals(otherRange, range));
				}
			}
		}
	}

	/**
	 * Sorts all ranges from both maps and sweeps once, extending the current range while the next
	 * start does not go past its end. For example, {1->5} and {3->8, 10->12} give {1->8, 10->12}.
	 * Adjacent ranges such as 1->3 and 4->5 stay apart, because 3 < 4.
	 */
	private Map<IELParamValue, IELParamValue> concatIntervals(Map<IELParamValue, IELParamValue> map1, Map<IELParamValue, IELParamValue> map2) {
		List<Map.Entry<IELParamValue, IELParamValue>> allIntervals = new ArrayList<>();
		allIntervals.addAll(map1.entrySet());
        allIntervals.addAll(map2.entrySet());

        // Sort by start value
        Collections.sort(allIntervals, PARAM_RANGE_COMPARATOR);

        Map<IELParamValue, IELParamValue> merged = new LinkedHashMap<>();
        IELParamValue curStart = null, curEnd = null;

        for (Map.Entry<IELParamValue, IELParamValue> entry : allIntervals) {
        	IELParamValue start = entry.getKey();
        	IELParamValue end = entry.getValue();

            if (curStart == null) {
                // First interval
                curStart = start;
                curEnd = end;
            } else if(curEnd == null) {
            	//if we reached an entire array it supersedes any other fragment so we just ignore all others
            	continue;
            } else if (DVTNumber.gte(((ELParamValues.ParamValueNumber)curEnd).getDVTNumber(), ((ELParamValues.ParamValueNumber)start).getDVTNumber())) {
                // Overlapping - merge
            	if(DVTNumber.gte(((ELParamValues.ParamValueNumber)end).getDVTNumber(), ((ELParamValues.ParamValueNumber)curEnd).getDVTNumber())){
            		curEnd = end;  // Extend the end
                }
            } else {
                // No overlap, commit the current and start a new one
                merged.put(curStart, curEnd);
                curStart = start;
                curEnd = end;
            }
        }

        // Commits the last open range, which the loop never writes itself.
        if (curStart != null) {
            merged.put(curStart, curEnd);
        }

        return merged;
	}
	
	/**
	 * binHolders holds one sampled bin per crossed coverpoint, in cross order. A union matches
	 * when any member matches. Otherwise each position's fragment must accept its bin, and a list
	 * of the wrong length never matches.
	 */
	public boolean checkBinCondition(List<XCBinValueHolder> binHolders) {
		if(crossBinsDNF != null && !crossBinsDNF.isEmpty()) {
			for(XCBinCrossValueHolder crossBin : crossBinsDNF) {
				if(crossBin.checkBinCondition(binHolders)) {
					return true;
				}
			}
			return false;
		}
		if(binHolders.size() != crossItemsNo) {
			return false;
		}
		for(int i = 0; i < crossItemsNo; i++) {
			XCPointFragment xBinsFragments = binFragments.get(i);
			XCBinValueHolder currentBin = binHolders.get(i);
			if(!xBinsFragments.checkBin(currentBin)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Replaces each position with its own complement. A union is left as it is.
	 */
	protected void logicalNot() {
		if(binFragments == null || binFragments.isEmpty()) {
			//TODO: compute NOT for crossBinsDNF too
			return;
		}
		for(int i = 0; i < binFragments.size(); i++) {
			binFragments.set(i, binFragments.get(i).logicalNot());
		}
	}

	public void hit(List<XCBinValueHolder> crossedBins) {
		// Each call adds one to hitCount, whatever list of bins is passed.
		this.hitCount++;
	}	
	
	@Override
	protected String computeToString() {
		// A union prints its member list and a conjunction prints its positions.
		if(binFragments == null || binFragments.isEmpty()) {
			return new StringBuilder("\n").append(crossBinsDNF.toString()).toString();
		}
		return new StringBuilder("\n").append(binFragments.toString()).toString();
	}
	
	/**
	 * For a conjunction the count is the product of the position sizes: sizes 2, 3 and 4 give 24,
	 * and any empty position gives 0.
	 */
	public int computeCoveredBinsNo() {
		if(binFragments == null || binFragments.isEmpty()) {
			int m = crossBinsDNF.size(); // total number of sets
	        int total = 0;

	        // A union uses inclusion-exclusion over every non-empty subset of members, adding a
	        // subset's intersection when it has an odd number of members and subtracting it
	        // otherwise. With two members of 6 and 4 combinations overlapping in 2, this gives 6 +
	        // 4 - 2 = 8. There are 2^m - 1 subsets.
	        for (int mask = 1; mask < (1 << m); mask++) {
	        	XCBinCrossValueHolder intersection = null;
	            int bits = Integer.bitCount(mask);

	            for (int i = 0; i < m; i++) {
	                if ((mask & (1 << i)) != 0) {
	                    if (intersection == null) {
	                        // The first member is copied so that the in-place intersectCrossBins
	                        // calls do not change any member of the union.
	                        intersection = (XCBinCrossValueHolder) crossBinsDNF.get(i).copy();
	                    } else {
	                        intersection.intersectCrossBins(crossBinsDNF.get(i));
	                    }
	                }
	            }
	            if (intersection != null) {
	                int size = intersection.computeCoveredBinsNo();
	                total += (bits % 2 == 1) ? size : -size;
	            }
	        }
	        return total;
		}
		int size = 1;
		for(XCPointFragment cPointFragment : binFragments) {
			if(cPointFragment.isEmpty) {
				return 0;
			}
			size *= cPointFragment.getSize();
		}
		return size;
	}

	/**
	 * Passes parent as the enclosing value and sets crossItemsNo directly, because the constructor
	 * only reads the count from a cross coverpoint.
	 */
	@Override
	public XValueHolder copy() {
		// The fragments are copied one by one; the union list is copied, its cross bins are shared.
		XCBinCrossValueHolder result = new XCBinCrossValueHolder(factory, xAssociatedType, parent, instanceScope);
		result.crossItemsNo = this.crossItemsNo;
		if(binFragments != null) {
			List<XCPointFragment> binFragmentsCopy = new ArrayList<>();
			for(XCPointFragment binFragment : binFragments) {
				binFragmentsCopy.add(binFragment.copy());
			}
			result.binFragments = binFragmentsCopy;
		}
		result.crossBinsDNF = crossBinsDNF == null ? null : new ArrayList<>(crossBinsDNF);
		return result;
	}
	
}
