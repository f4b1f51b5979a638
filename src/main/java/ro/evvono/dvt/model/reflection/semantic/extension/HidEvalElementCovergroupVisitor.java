package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter.HidEvalElementConverter;

/**
 * Covergroup visitor used to discover different sampling events defined 
 * by the covergroup and covergroup options.
 */
class HidEvalElementCovergroupVisitor implements IHidVisitor<HidOperator> {

	/**
	 * Element converter used to call build cancel to interrupt this step if needed.
	 */
	final HidEvalElementConverter elementConverter;
	
	/**
	 * List to store all found sampling events.
	 */
	private final List covergroupEvents;
	/**
	 * Map to store covergroup options.
	 */
	private final Map covergroupOptions;
	
	/**
	 * Default constructor with all needed information.
	 * 
	 * @param elementConverter the element converter used to check build cancel
	 * @param covergroupEvents the list to add all found sampling events
	 * @param covergroupOptions the map that will hold the specific covergroup options expressions
	 */
	HidEvalElementCovergroupVisitor(HidEvalElementConverter elementConverter, 
			List covergroupEvents, Map covergroupOptions) {
		this.elementConverter = elementConverter;
		this.covergroupEvents = covergroupEvents;
		this.covergroupOptions = covergroupOptions;
	}
	
	

	/**
	 * Cancellation is checked once per visited operator, so a long traversal can be stopped
	 * between nodes.
	 */
	@Override
	public boolean visit(HidOperator o) {
		this.elementConverter.guardian.checkBuildCanceled();
		
		// Event controls take precedence; an operator that is an event control is never recorded
		// as an option.
		if (o.isVlogEventControl()) {
			covergroupEvents.add(o);
		} else if (o.isCoverageOptionAssignment() && o.lhValue instanceof IHid) {
			covergroupOptions.put(HidUtils.toNiceString(o.lhValue), o);
		}
		// Always returns true, so nested operators are visited as well.
		return true;
	}
	

	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

}
