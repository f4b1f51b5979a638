package ro.evvono.dvt.interpreter.dpi;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 *
 * This interface allows getting a SystemC bridge which will allow access to Simulator commands
 * via the C Server.
 */
public interface IXSystemCFactory {

	/**
	 * Using this factory must return an unique interger (&gt;0) for an open array value holder
	 * @param openArrayValueHolder
	 * @return
	 */
	public int getDPICId( XArrayValueHolder openArrayValueHolder );
	
	/**
	 * Pack a DPIC command
	 * @param id the id of the DPIC function to call
	 * @param tid the thread id
	 */
	public void packDPICommand( final String id, final int tid  );
	
	/**
	 * Pack a VPI user mode task/function 
	 * @param id the id of the VPI task/function
	 * @param args optional arguments to pack
	 */
	public void packVPICommand( final String id, final String args  );

	/**
	 * 
	 * Notify simulator an action was made to stop or start callback processing
	 * @param id the id of the VPI task/function
	 * @param callbackHandle 
	 */
	public void packVPICallbackCommand( final String id, final int callbackHandle );

	/**
	 * 	
	 * Register all VPI callbacks in Simulator code. 
	 */
	public void registerVPICallbackEvents();
	
	/**
	 * allows the access to the communication server.
	 * @return
	 */
	public IXCServer getCServer();
	
	/**
	 * Check if a systf is user defined or system defined
	 * @param systfName systf tas/method name to check
	 * @return true if the task/method is user defined (if task/method was declared by the user)
	 */
	public boolean isSystfUserDefined( String systfName );
	
	/**
	 * Executes a system task/function (systf). 
	 * @param systf the task or function to execute
	 * @param hidEvaluator the evaluator used for getting the function arguments
	 * @param callArguments if this is null, then a new hash map is used to store the arguments. Otherwise the provided
	 * map is used.
	 * @return the value of the result of call method when this is a function. Otherwise returns null
	 */
	public IELParamValue executeSystf( HidEvalCenter.MethodCallStatement systf,  IHidEvaluator hidEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> callArguments);
	
	
	/**
	 * Gives information for a specific user defined method
	 * @param methodName
	 * @return
	 */
	public IRfMethodElement getUserDefinedMethod( final String methodName );
}
