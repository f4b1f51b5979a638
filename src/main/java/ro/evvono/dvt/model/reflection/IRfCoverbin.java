package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * A cover bin; getKind returns one of the three kind constants below.
 */
public interface IRfCoverbin extends IRfNamedElement {
	/**
	 * The three values are exclusive codes, not bit flags, matching bins, illegal_bins and
	 * ignore_bins.
	 */
	int BINS_KIND = 0;
	int ILLEGAL_BINS_KIND = 1;
	int IGNORE_BINS_KIND = 2;
	
	

	boolean isWildcard();


	boolean isArray();


	boolean isAutomatic();


	boolean isOpen();

	
	/**
	 * checks if the coverbin is part of a bins, illegal_bins or ignore_bins definition
	 * @return - a cover bin type defined as above 
	 */
	int getKind();


	IHidObject getArraySizeExpression();

	
	List<IHidObject> getBinExpressions();

	
	IHidObject getWithExpression();

	
	IHidObject getIffExpression();


	/**
	 * Get the size of the array instantiated by the array size expression (e.g. [128], [], [100:200] [var]) 
	 * @param evaluator - the associated evaluator
	 * @param instancePath - the scope and instance path,
	 *	from which elaboration parameters, enum declarations etc. are taken
	 * 
	 * @return the array size, or -1 if the array size could not be determined  
	 */
	int getArraySize(IHidEvaluator evaluator, ElementPath instancePath);
}
