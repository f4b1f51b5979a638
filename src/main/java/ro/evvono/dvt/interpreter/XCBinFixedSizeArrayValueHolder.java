/*
 * Divides one bin's single values and inclusive ranges into at most binsNo sub-bins of about equal
 * size, and sends each sampled value to the sub-bin that holds it. init gathers the values and
 * ranges, sorts them, and cuts them into consecutive chunks. Each chunk becomes a new
 * XCBinValueHolder, stored in a TreeMap keyed by its ValuesAndRanges. hit finds the right chunk
 * with a floor lookup and counts the sub-bins that get their first hit. The nested automatic
 * subclass builds a single range that spans the enclosing point expression's width. The map is
 * empty until init has run, and resolveOverlappingWithIgnoredBins re-keys it afterwards.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XCBinFixedSizeArrayValueHolder extends XCBinValueHolder implements IXCBinArray {//bins[]

	/**
	 * Requested number of sub-bins; resolveOverlappingWithIgnoredBins overwrites it with the
	 * number that remain.
	 */
	private int binsNo;
	/**
	 * Number of sub-bins that have recorded at least one hit; only hit changes it.
	 */
	private int binsHit;
			
	 public static class XCBinAutomaticValueHolder extends XCBinFixedSizeArrayValueHolder {

		 public XCBinAutomaticValueHolder(XValueHolderFactory factory,XNamedElement xAssociatedType,IELParamValue enclosing,XInstValueHolder instanceScope,int binSize) {
			 super(factory, xAssociatedType,enclosing,instanceScope, binSize);
			 setName(AUTOMATIC_BIN_NAME);
		 }

		 public Map<IELParamValue, IELParamValue> range = new HashMap<IELParamValue,IELParamValue>();
		 
		 @Override
		protected long extractValuesAndRanges(Set<IELParamValue> binValues, Map<IELParamValue, IELParamValue> binRanges) {
				// Stays -1 when the enclosing holder is not a point, the expression cannot be
				// evaluated, or the result is not a number. Since -1 is not above a non-negative
				// binsNo, init then builds no sub-bins.
				long valuesCount=-1;
				if(enclosing instanceof XCPointValueHolder) {
					XCPointValueHolder cp=(XCPointValueHolder)enclosing;
					IHidObject cpExpression=cp.getExpression();
					ELParamValueScope paramValueScope = ELUtils.evaluateForSize(cpExpression, cp.getCgEvaluator(),null, getCachedSimGuardian(false));
					if(ELUtils.isUnsuccessfulEval(paramValueScope)) {
						return valuesCount;
					}
					IELParamValue value = XUtils.getValue(paramValueScope).copy();
					if((value instanceof ELParamValues.ParamValueNumber)) {
						ELParamValues.ParamValueNumber valueNumber=(ELParamValues.ParamValueNumber)value;
						ELParamValues.ParamValueNumber startValueNumber=(ELParamValues.ParamValueNumber)valueNumber.copy();
						ELParamValues.ParamValueNumber endValueNumber=(ELParamValues.ParamValueNumber)valueNumber.copy();
						DVTNumber start = startValueNumber.getDVTNumber();
						// Only a bit vector is reset to zero, keeping its width; any other number
						// keeps its evaluated value as the start.
						if(start instanceof VlogBitVector) {
							VlogBitVector vlogBitVector = (VlogBitVector) start;
							vlogBitVector.setNumber(BigInteger.ZERO);
							start=vlogBitVector.createNoMaskEquivalent();
							startValueNumber.setDVTNumber(start);
						}
						// range covers the whole width of the expression: from zero up to all bits set
						DVTNumber end=DVTNumber.minus((DVTNumber.xor(start, start)), XCoverageUtils.ONE);
						// For a 4-bit expression, start is 0 and end is 15, so valuesCount is 16.
						valuesCount=(DVTNumber.minus(end, start).bigIntegerValue().longValue())+1;
						endValueNumber.setDVTNumber(end);
						binRanges.put(startValueNumber, endValueNumber);
						// The same range is also kept in this subclass's own map, which getRange
						// returns.
						getRange().put(startValueNumber, endValueNumber);
					}
				}
				
				return valuesCount;
			}
		 
		 
		public Map<IELParamValue, IELParamValue> getRange() {
			return range;
		}	 
	 }

	 /**
	  * The TreeMap keeps the sub-bins sorted, so hit can locate a value with floorEntry.
	  */
	 private 	TreeMap<ValuesAndRanges,XCBinValueHolder> valuesToBins = new TreeMap<ValuesAndRanges,XCBinValueHolder>();
		  
	public XCBinFixedSizeArrayValueHolder(XValueHolderFactory factory,XNamedElement xAssociatedType,IELParamValue enclosing,XInstValueHolder instanceScope,int binsNo) {
		super(factory, xAssociatedType,enclosing,instanceScope);
		this.valuesToBins = new TreeMap<ValuesAndRanges,XCBinValueHolder>();
			this.binsNo=binsNo;
	}
	
	@Override
	public long getBinsNo() {
		return binsNo;
	}
		
	@Override
	protected boolean init() {
		long totalSize = extractValuesAndRanges(binValues, binRanges);
		// With no more values than requested bins, splitting is pointless and no sub-bins are
		// built.
		if (totalSize<=binsNo) {
			return false;
		}
		
		// Single values and range entries are merged and sorted by the value or by the range
		// start, so the chunks cover consecutive stretches.
		List<Object>  valuesAndRanges=Stream.concat(this.binValues.stream().map(b->b),this.binRanges.entrySet().stream().map(e->e))
		.sorted(Comparator.comparing(item -> {
			if (item instanceof Map.Entry)
				return (IELParamValue) ((Map.Entry) item).getKey();
			else
				return (IELParamValue) item;
		}, IELPARAM_VALUE_COMPARATOR))
		.collect(Collectors.toList());		
		// Integer division puts any remainder into the last bin; 10 values in 3 bins give binSize
		// 3, and the last bin gets 4.
		long binSize=totalSize/binsNo;
		int binsCounter=1;
		ValuesAndRanges currentVaR=new ValuesAndRanges();
		int currentSize=0;
		for(Object valueOrRange:valuesAndRanges) {
			if(valueOrRange instanceof IELParamValue) {	
				IELParamValue value=(IELParamValue) valueOrRange;
				currentSize++;
				currentVaR.addValue(value);
				// The last bin is never closed here, so it takes in everything that is left over.
				if((binsCounter<binsNo) &&(currentSize>=binSize)) {

					valuesToBins.put(
							currentVaR,
							new XCBinValueHolder(factory, xAssociatedType, this, instanceScope, currentVaR, getBinName(binsCounter, currentVaR)));
							
					currentSize=0;
					binsCounter++;
					
					currentVaR=new ValuesAndRanges();
				}
				
			} else {
				if(valueOrRange instanceof Map.Entry) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>)valueOrRange;
					if(entry.getKey() instanceof IELParamValue && entry.getValue() instanceof IELParamValue) {
						IELParamValue startValue=(IELParamValue)entry.getKey();
						IELParamValue endValue=(IELParamValue)entry.getValue();
						// This is end minus start plus one, the number of values in an
						// inclusive range.
						long currentRangeSize = (DVTNumber.minus(endValue.getDVTNumber(), startValue.getDVTNumber()))
								.bigIntegerValue().longValue()+1;
						// split the range across bins while it does not fit in the current one
						while((binSize-currentSize)<(currentRangeSize) && (binsCounter<binsNo)) {							
							IELParamValue startCopy=startValue.copy();
							if(startCopy instanceof ELParamValues.ParamValueNumber) {
								ELParamValues.ParamValueNumber newStart=(ELParamValues.ParamValueNumber)startCopy;
								// This is the last value that still fits the open bin. With
								// binSize 3, an empty bin and the range 0..9, the pieces are 0..2
								// and 3..5, then binsCounter reaches binsNo and 6..9 goes whole to
								// the last bin.
								BigInteger newStartInt=(startValue.bigIntegerValue()
										.add(BigInteger.valueOf(binSize-currentSize-1)));
								DVTNumber number = newStart.getDVTNumber().copy();
								if(number instanceof VlogBitVector) {								
									VlogBitVector newStartDVTNumber = (VlogBitVector) number;
									newStartDVTNumber.setNumber(newStartInt);
									newStart.setDVTNumber(newStartDVTNumber);									
									// A bin already filled exactly gets no piece, only closed.
									if(binSize>currentSize) {
										currentVaR.addRange(startValue, newStart);
									}
									valuesToBins.put(
											currentVaR, new XCBinValueHolder(factory, xAssociatedType, this, instanceScope, currentVaR, getBinName(binsCounter, currentVaR)));
									
									// The next start is set on a copy, not on the object just
									// passed to addRange as the closed piece's end.
									newStart=(ELParamValues.ParamValueNumber) newStart.copy();									 
									newStart.setDVTNumber(DVTNumber.plus(newStartDVTNumber, XCoverageUtils.ONE,newStartDVTNumber.getSize()));									
									startValue = newStart;
									
									currentVaR=new ValuesAndRanges();
									currentSize=0;
									binsCounter++;	
									currentRangeSize = (DVTNumber.minus(endValue.getDVTNumber(), newStart.getDVTNumber()))
											.bigIntegerValue().longValue()+1;
									
								} else {
									// A number that is not a bit vector cannot be split, so the
									// whole rest of the range stays in the open bin.
									break;
								}
							} else {
								break;
							}
						}
						// The rest of the range either fits the open bin or must go to the last
						// bin.
						currentVaR.addRange(startValue, endValue);	
						 currentSize+=currentRangeSize;						
					}
				}
					
			}
			
		}
		
		// The open bin is empty when the final chunk was already closed inside the loop; otherwise
		// it becomes the last bin here.
		if(!currentVaR.isEmpty()) {
			valuesToBins.put(
					currentVaR,
					new XCBinValueHolder(factory, xAssociatedType, this, instanceScope, currentVaR, getBinName(binsCounter, currentVaR)));
		}
						

		
		return true;
		
	}

	private String getBinName(int binsCounter, ValuesAndRanges currentVaR) {
		String binName="";
		if(this instanceof XCBinAutomaticValueHolder) {
			// Automatic bins are named by the lowest and highest value they hold, for example
			// name[0:7].
			binName=getName()+"["+ currentVaR.getOrderKey().intValue()+":"+currentVaR.getMaxValue().intValue()+"]";
		} else {
			// binsCounter starts at 1, so names run name[0], name[1] and so on.
			binName=getName()+"["+(binsCounter-1)+"]";
		} 
		return binName;
	}
	
	
	@Override
	public boolean resolveOverlappingWithIgnoredBins(List<XCBinValueHolder> binsToIntersect) {
		// Changes are collected first and applied after the loop. A key cannot be replaced while
		// its map is being iterated, and changed contents must be re-inserted to get sorted again.
		Map<ValuesAndRanges, ValuesAndRanges> oldValuesNewValues= new HashMap<ValuesAndRanges, ValuesAndRanges>();
		boolean overallpingIntervals=false;
		for(Map.Entry<ValuesAndRanges, XCBinValueHolder> entry:valuesToBins.entrySet()) {
			XCBinValueHolder bin=entry.getValue();			
			if(bin.resolveOverlappingWithIgnoredBins(binsToIntersect)) {
				overallpingIntervals=true;
				ValuesAndRanges newValues=null;
				// A bin fully covered by ignore bins maps to null, so the second loop drops it
				// from the map.
				if(!bin.coveredByIgnoreBins) {
					newValues=new ValuesAndRanges(bin.binValues,bin.binRanges);
				}
				
				oldValuesNewValues.put(entry.getKey(),newValues);
			}
		}
		
		for(Map.Entry<ValuesAndRanges, ValuesAndRanges> entry:oldValuesNewValues.entrySet()) {
			ValuesAndRanges oldValue = entry.getKey();
			ValuesAndRanges newValues = entry.getValue();
			XCBinValueHolder bin = valuesToBins.get(oldValue);
			valuesToBins.remove(oldValue);
			if(newValues!=null) {
				valuesToBins.put(newValues, bin);
			}
		}

		this.binsNo=valuesToBins.size();
		
		return overallpingIntervals;	
	}
	
	
	@Override
	protected boolean hit(IELParamValue value) {
		if(!checkWithCondition(value)) {
			return false;
		}
		// The key is built from the value alone; floorEntry returns the sub-bin with the greatest
		// key not above it.
		ValuesAndRanges key = new ValuesAndRanges(value.bigIntegerValue());
		Map.Entry<ValuesAndRanges, XCBinValueHolder> entry=valuesToBins.floorEntry(key);
		if(entry==null) {
			return false;
		}
		XCBinValueHolder bin = entry.getValue();
		if(bin==null) {
			return false;
		} else {
			// The count goes up before the attempt and down again if the bin still has zero hits
			// afterwards. Net, it rises by one only when a bin gets its first successful hit.
			if(bin.getBinsHitNo()==0) {
				this.binsHit++;
			}
			
			boolean binHit=bin.checkBinExpression(value) && bin.hit(value);
			if(bin.getBinsHitNo()==0) {
				this.binsHit--;
			}
			if(!binHit) {
				return false;
			}
			// A simple enclosing point is told which sub-bin and value matched last.
			if(this.enclosing instanceof XCPointSimpleValueHolder) {
				XCPointSimpleValueHolder cPoint = (XCPointSimpleValueHolder)this.enclosing;
				cPoint.setLastBinHit(bin);
				cPoint.setLastValue(value);			 
			}
			return true;
		}
		}
	

	@Override
	public List<XCBinValueHolder> getBins() {
		// A new list is returned, in key order, so changing it does not touch the map.
		return new LinkedList<>(this.valuesToBins.values());
	}

	@Override
	protected String computeToString() {
		return new StringBuilder("\n")
		.append(valuesToBins.keySet())
		.toString();
	}
	
	@Override
	protected int getBinsHitNo() {
		return binsHit;
	}
	
	public boolean isArray() {
		return true;
	}
}
