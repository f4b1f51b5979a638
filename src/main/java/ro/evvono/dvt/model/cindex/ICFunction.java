package ro.evvono.dvt.model.cindex;

import java.util.List;

/**
 * Holds information about a C function
 * 
 *
 */
public interface ICFunction {
	/**
	 * Gets the function name
	 * @return function name
	 */
	public String getName();
	
	/**
	 * Gets the function return type
	 * @return the function return type
	 */
	public ICType getReturnType();
	/**
	 * Gets a list containing the resolved parameter types of this function
	 * @return the list containing the resolved parameter types of this function
	 */
	public List<ICType> getParameterTypes();
}
