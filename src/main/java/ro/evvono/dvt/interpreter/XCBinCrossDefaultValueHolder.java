/*
 * Tracks the default bin of a cross coverpoint. Each hit records a key made from the names of the
 * participating bins, and the number of distinct keys is the hit count. The total bin count is the
 * product of the bin counts of the crossed coverpoints minus the combinations taken by explicit
 * cross bins. It is computed once and stored in staticHolder under "defaultBinsNo".
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.VlogIntegerNumberFactory;

public class XCBinCrossDefaultValueHolder extends XCBinValueHolder {

	public XCBinCrossDefaultValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType,
			IELParamValue enclosing, XInstValueHolder instanceScope) {
		super(factory, xAssociatedType, enclosing, instanceScope);
	}

	private Map<String, Integer> coveredBins = new HashMap<>();

	/**
	 * Builds a key such as "<a,b[3]>". An array bin contributes the name of its last single-value
	 * sub-bin hit, so the array must be hit before this call.
	 */
	public void hit(List<XCBinValueHolder> bins) {
		StringBuilder indexBuilder = new StringBuilder("<");
		for (int i = 0; i < bins.size(); i++) {
			XCBinValueHolder bin = bins.get(i);
			XCBinArrayValueHolder arrayHolder;
			if (bin instanceof XCBinArrayValueHolder) {
				arrayHolder = (XCBinArrayValueHolder) bin;
				indexBuilder.append(arrayHolder.getLastInternalBinHit().getName() + (i != bins.size() - 1 ? "," : ""));
			} else {
				indexBuilder.append(bin.getName() + (i != bins.size() - 1 ? "," : ""));
			}
		}
		indexBuilder.append(">");
		String index = indexBuilder.toString();
		// Counts repeated hits of the same combination under one key.
		coveredBins.put(index, getCoveredBins().getOrDefault(index, 0) + 1);
	}

	@Override
	protected int getBinsHitNo() {
		return getCoveredBins().size();
	}

	@Override
	protected long getBinsNo() {
		// A value already stored in staticHolder is reused, so the count is computed only once.
		IELParamValue binsNoValue = staticHolder.getValueDirectly("defaultBinsNo");
		if (binsNoValue != null) {
			return binsNoValue.intValue();
		}
		computeSize();
		return staticHolder.getValueDirectly("defaultBinsNo").bigIntegerValue().longValue();
	}

	private void computeSize() {
		// The count is stored only when the enclosing point is a cross. Crossing coverpoints with
		// 3 and 4 bins, where explicit cross bins cover 2 combinations, stores 10.
		if (enclosing instanceof XCPointCrossValueHolder) {
			XCPointCrossValueHolder crossValueHolder = (XCPointCrossValueHolder) enclosing;
			LinkedHashMap<XCPointValueHolder, Integer> crossItems = crossValueHolder.getCrossItems();
			int binsNo = 1;
			for (XCPointValueHolder cPointValueHolder : crossItems.keySet()) {
				int cPointSize = 0;
				List<XCBinValueHolder> binHolders = cPointValueHolder.getAllBinHolders();
				for (XCBinValueHolder binHolder : binHolders) {
					cPointSize += binHolder.getBinsNo();
				}
				binsNo *= cPointSize;
			}
			List<XCBinValueHolder> crossBins = crossValueHolder.getAllBinHolders();
			binsNo -= computeCrossBinsSize(crossBins);
			staticHolder.putValueDirectly("defaultBinsNo",
					ELParamValues.ParamValueNumber.of(VlogIntegerNumberFactory.createInteger(BigInteger.valueOf(binsNo))));
		}
	}

	private int computeCrossBinsSize(List<XCBinValueHolder> crossBins) {
		int crossBinsSize = 0;
		for (XCBinValueHolder bin : crossBins) {
			XCBinCrossValueHolder crossBin;
			if (bin instanceof XCBinCrossValueHolder) {
				crossBin = (XCBinCrossValueHolder) bin;
				crossBinsSize += crossBin.computeCoveredBinsNo();
			}
		}
		return crossBinsSize;
	}

	public Map<String, Integer> getCoveredBins() {
		return coveredBins;
	}

	public void setCoveredBins(Map<String, Integer> coveredBins) {
		this.coveredBins = coveredBins;
	}

	/**
	 * A combination that was never hit returns 0.
	 */
	public long getHitCountOfBin(String crossBinName) {
		Integer hitCount = coveredBins.get(crossBinName);
		return hitCount == null ? 0 : hitCount;
	}
}
