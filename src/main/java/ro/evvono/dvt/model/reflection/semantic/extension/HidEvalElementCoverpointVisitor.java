package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.BinAssignmentStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter.HidEvalElementConverter;

/**
 * Coverpoint expression visitor that is used to gather all coverpoint 
 * bins definitions, implicit and explicit.
 */
class HidEvalElementCoverpointVisitor implements IHidVisitor<HidOperator> {

	/**
	 * Element converter used to call build cancel to interrupt this step if needed.
	 */
	final HidEvalElementConverter elementConverter;
	
	/**
	 * An array of bins assignment that will hold the default defined bin.
	 */
	private final BinAssignmentStatement[] coverpointDefaultBin;
	
	/**
	 * The element of the current coverpoint.
	 */
	private final IRfNamedElement namedElement;
	/**
	 * List to store all found bins.
	 */
	private final List coverpointBins;
	/**
	 * Map to store coverpoint options.
	 */
	private final Map coverpointOptions;
	/**
	 * Coverpoint expression that holds the coverpoint definitions.
	 */
	private final IHidObject[] coverpointExpression;
	
	/**
	 * Default constructor with all needed information.
	 * 
	 * @param elementConverter the element converter used to check build cancel
	 * @param coverpointDefaultBin the default bin holder
	 * @param namedElement the coverpoint element
	 * @param coverpointBins the list to add all found bins
	 * @param coverpointOptions the map that will hold the specific coverpoint options expressions
	 * @param coverpointExpression the coverpoint expression
	 */
	HidEvalElementCoverpointVisitor(HidEvalElementConverter elementConverter, 
			BinAssignmentStatement[] coverpointDefaultBin, 
			IRfNamedElement namedElement, List coverpointBins, 
			Map coverpointOptions, IHidObject[] coverpointExpression) {
		this.elementConverter = elementConverter;
		this.coverpointDefaultBin = coverpointDefaultBin;
		this.namedElement = namedElement;
		this.coverpointBins = coverpointBins;
		this.coverpointOptions = coverpointOptions;
		this.coverpointExpression = coverpointExpression;
	}
	
	
	/**
	 * The one-element arrays work as out parameters: the caller reads the default bin and the
	 * expression from slot 0 after the traversal.
	 */
	@Override
	public boolean visit(HidOperator o) {
		this.elementConverter.guardian.checkBuildCanceled();
		
		if (o.isBinAssignment()) {
			// A bin whose right side is the implicit "others" value becomes the default bin; if
			// there is more than one, the last one visited wins.
			if (o.rhValues instanceof IHidImplicit && ((IHidImplicit) o.rhValues).isOthers()) {
				// The cast assumes the named element is a coverpoint; any other element fails
				// here.
				this.coverpointDefaultBin[0] = HidEvalCenter.INSTANCE.createBinAssignment(o, (IRfCoverpoint) this.namedElement);
			} else {
				this.coverpointBins.add(HidEvalCenter.INSTANCE.createBinAssignment(o, (IRfCoverpoint) this.namedElement));
			}
		} else if (o.isCoverageOptionAssignment() && o.lhValue instanceof IHid) {
			this.coverpointOptions.put(HidUtils.toNiceString(o.lhValue), o);
		} else if (o.isCoverpointExpression()) {
			// The expression slot is overwritten each time a coverpoint expression is found, so
			// the last one found is kept.
			this.coverpointExpression[0] = o.lhValue;
		}
		return true;
	}
	

	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

}
