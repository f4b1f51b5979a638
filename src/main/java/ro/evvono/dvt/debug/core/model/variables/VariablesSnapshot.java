package ro.evvono.dvt.debug.core.model.variables;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.debug.core.model.IWatchExpressionResult;

import ro.evvono.dvt.debug.core.model.StackFrame;
import ro.evvono.dvt.debug.core.model.Thread;
import ro.evvono.dvt.debug.core.model.Threads;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A snapshot of all variables under a thread.
 * Each element (variable, watch expression or variable from a watch expression)
 * can be directly checked for value changes without entering in details (variables
 * , variables from watch expressions )
 *  
 * 
 */
public class VariablesSnapshot
{

/**
 * Variables organized by thread that need to be checked for changes :
 * <LI>-key - thread name valid during debug session
 * <LI>-value 2 - key - the variable key (threadName.stackFrameName.variablePath)
 * <LI>value 2  -  value - Variable
 *      
 */
private Map<String, Map<String, Variable>> fSnapshot = new HashMap<String, Map<String, Variable>>();

/**
 * Checks if the give variable's value has changed. The variable may
 * be a variable from a variables view, a watch expression or a variable from a
 * watch expression.
 * The method will know if the variable_value has changed according to this snapshot.
 * 
 * @param variable - the variable to be checked for changes
 */
public boolean hasValueChanged(Variable variable)
{
    // Returns true only when both the current and snapshot values exist and either the value
    // string or the has-children state differs. A variable missing from the snapshot counts as
    // unchanged.
    if(variable == null)
    {
        return false;
    }
    Variable snapshotVariable = getFromSnapshot(variable);
    if(snapshotVariable == null)
    {
        return false;
    }
    Value value = variable.getExistingValue();
    Value snapshotValue = snapshotVariable.getExistingValue();
    if(value == null || snapshotValue == null) 
    {
        return false;
    }
    String valueString = value.getValueString();
    
    if(valueString == null)
    {
        return false;
    }
    return !valueString.equals(snapshotValue.getValueString()) || 
            value.hasVariables() != snapshotValue.hasVariables();
}

/**
 * Takes a snapshot of all root variables of all stack frames from the active threads. <br>
 * Note : previous snapshots of these threads are removed first.
 * 
 * @param threads - threads whose variables are to be recorded
 */
public void takeThreadsSnapshot(Threads threads)
{
    // Only active threads are re-snapshotted. The entries of inactive threads are left in place.
    if(threads == null)
    {
        return;
    }
    Thread[] threadsList = threads.getExistingThreads();
    if(threadsList == null)
    {
        return;
    }
    for(int i = 0; i < threadsList.length; i++)
    {
        Thread thread = threadsList[i];
        if(thread == null || !thread.isActive())
        {
            continue;
        }
        //entering here the thread is not terminated
        removeThreadSnapshot(thread);
        
        StackFrame[] frames = thread.getExistingStackFrames();
        if(frames == null)
        {
            continue;
        }
        
        for(int j = 0; j < frames.length; j++)
        {
            if(frames[j] == null)
            {
                continue;
            }
            takeSnapshot(frames[j].getRootVar());
        }
    }
}

/**
 * Takes snapshot of watch expressions
 * @param expressionResults
 */
public void takeExpressionsSnapshot(Collection<IWatchExpressionResult> expressionResults)
{
    // Throws NullPointerException if the collection is null. Every result value must be a Value,
    // or the cast fails.
    Iterator<IWatchExpressionResult> expressionResultsIterator = expressionResults.iterator();
    while(expressionResultsIterator.hasNext())
    {
        IWatchExpressionResult result = expressionResultsIterator.next();
        Value value = (Value)result.getValue();
        takeSnapshot(value);
    }
}

/**
 * Used for watch expressions. Takes a snapshot of all variables that are children of this value
 * @param expressionValue
 */
private void takeSnapshot(Value expressionValue)
{
    if(expressionValue == null)
    {
        return;
    }
    Variable[] variables = expressionValue.getExistingVariables();
    if(variables == null)
    {
        return;
    }
    for(int i = 0; i < variables.length; i++)
    {
        if(variables[i] == null)
        {
            continue;
        }
        takeSnapshot(variables[i]);
    }
}

/**
 * Takes a snapshot for the variable (and all initialized children) and stores its value
 * @param variable - variable
 */
private void takeSnapshot(Variable variable)
{
    if(variable == null)
    {
        return;
    }
    addToSnapshot(variable);
    
    Value value = variable.getExistingValue();
    if(value == null)
    {
        return;
    }
    Variable[] variables = value.getExistingVariables();
    if(variables == null)
    {
        return;
    }
    for(int i = 0; i < variables.length; i++)
    {
        if(variables[i] == null)
        {
            continue;
        }
        takeSnapshot(variables[i]);
    }
}

/**
 * Removes the snapshot of all variables of this thread.
 * 
 * @param thread
 */
private void removeThreadSnapshot(Thread thread)
{
    if(thread == null)
    {
        return;
    }
    fSnapshot.remove(thread.getName());
}

/**
 * Add a variable to the current snapshot. 
 * @param variable
 */
private void addToSnapshot(Variable variable)
{
    if(variable == null)
    {
        return;
    }
    StackFrame stackFrame = variable.getStackFrame();
    if(stackFrame == null)
    {
        return;
    }
    Thread thread = stackFrame.getThread();
    if(thread == null)
    {
        return;
    }
    
    // The map entry is created on first use. Later entries with the same key replace earlier ones.
    Map<String, Variable> threadSnapshot = fSnapshot.get(thread.getName());

    if(threadSnapshot == null)
    {
        threadSnapshot = new HashMap<String, Variable>();
        fSnapshot.put(thread.getName(), threadSnapshot);
    }
    
    threadSnapshot.put(getKey(variable), variable);
    
}

/**
 * Returns from this snapshot the variable that corresponds to the
 * input parameter variable.
 * if the variable does not exist return null.
 * 
 * @param variable
 */
private Variable getFromSnapshot(Variable variable)
{
    if(variable == null)
    {
        return null;
    }
    StackFrame stackFrame = variable.getStackFrame();
    if(stackFrame == null)
    {
        return null;
    }
    Thread thread = stackFrame.getThread();
    if(thread == null)
    {
        return null;
    }
    Map<String, Variable> perThreadSnapshot = fSnapshot.get(thread.getName());
    if(perThreadSnapshot != null)
    {
        return perThreadSnapshot.get(getKey(variable));
    }
    return null;
}

/**
 * Get the key for this variable in the snapshot<br>
 * the key has the form : threadName.stackFrameName.variable'sPath
 * @return string
 */
private String getKey(Variable variable)
{
    // Without a frame or thread the key is only the path, so it can collide across threads.
    // addToSnapshot never stores such variables.
    StackFrame stackFrame = variable.getStackFrame();
    if(stackFrame == null)
    {
        return variable.getPath();
    }
    Thread thread = stackFrame.getThread();
    if(thread == null)
    {
        return variable.getPath();
    }
    
    return DVTStringUtil.appendString(thread.getName(), ".", stackFrame.getName(), ".", variable.getPath());            
}

}
