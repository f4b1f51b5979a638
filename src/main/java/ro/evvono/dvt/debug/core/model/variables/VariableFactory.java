package ro.evvono.dvt.debug.core.model.variables;

import java.text.MessageFormat;
import java.util.List;

import ro.evvono.dvt.debug.core.model.StackFrame;
import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.debug.core.util.xml.XMLMessageConstants;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Utility class for management and creation of different kinds of {@link Variable}.
 *  
 * 
 */
public class VariableFactory
{

/**
 * The size used to sort {@link ListVariable} children in buckets
 * when evaluating lists in debugger :
 * <UL>
 *  <LI>For buckets in {@link ListVariable} this represents the bucket's size
 *  <LI>other lists will put <B>DEB_TARGET_CNST_LIST_SPLIT</B> number of children in a 
 *  bucket when evaluation variable. Buckets are evaluated when expanding the ListVariable. 
 * </UL>
 * 
 */
public static final int ID_DEB_TARGET_CNST_LIST_SPLIT = 100;



/**
 * Used to know how many items sv_array should fetch from the
 *  debugger when evaluated.
 */
public static final int ID_DEB_TARGET_CNST_SV_ARRAY_SPLIT = 100;

/**
 * Bucket size used by createBuckets for lists, sv arrays and dummy variables. For example, 250
 * children become buckets [0..99], [100..199] and [200..249].
 */
public static final int ID_DEB_TARGET_BIG_VARIABLE_SPLIT = 100;
    
/**
 * Use with the type_id from the xml status message to create a static pre-defined variable.
 */
public static Variable createErrorVariable(StackFrame stackFrame, int typeId)
{
    // Status type ids 1 to 4 map to fixed error variables. Any other id returns null, so callers
    // must handle a null result.
    if(typeId == XMLMessageConstants.IO_ERROR)
    {
        return new Variable(stackFrame, "*** ERROR: I/O communication error.", "", "N/A", "vtk_scalar", "N/A", false);
    } else if(typeId == XMLMessageConstants.DECODING_ERROR)
    {
        return new Variable(stackFrame, "*** ERROR: Message decoding error.", "", "N/A", "vtk_scalar", "N/A", false);
    } else if(typeId == XMLMessageConstants.TIMEOUT_ERROR)
    {
        return new Variable(stackFrame, "*** ERROR: Connection timeout.", "", "N/A", "vtk_scalar", "N/A", false);
    }else if(typeId == XMLMessageConstants.TARGET_FAIL_ERROR)
    {
        return new Variable(stackFrame, "*** ERROR: Target fail.", "", "N/A", "vtk_scalar", "N/A", false);
    } 
    
    //should not come here
    return null;
}


/**
 * Synthetic parent variable holding a frame's top-level variables. It is the only kind created
 * here with the final flag set to true.
 */
public static Variable createRootVariable(StackFrame stackFrame)
{
    return new Variable(stackFrame, "Root", "", "", "", "", true);
}

/**
 * Use to create a new variable given a status message.
 * @param stackFrame
 * @param xmlMessage
 * 
 */
public static Variable createVariableFromXMLMessage(StackFrame stackFrame, XMLMessage xmlMessage)
{
    if(xmlMessage == null)
    {
        return null;
    }
    
    // Only the value attribute is null-checked. A missing has_children attribute makes line 92
    // throw NullPointerException, so the message must always carry it.
    Variable result = null;

    //considers only errors that appear on the wire ... if this message does not have an error, create a new variable
    String name = xmlMessage.getAttributeValue("name");
    String value = xmlMessage.getAttributeValue("value");
    // Wire-level evaluation errors keep the variable, but the raw error text is replaced by a
    // generic message.
    if(value != null && value.startsWith("DVT ERROR:"))
    {
        value = MessageFormat.format("*** ERROR: Unable to evaluate {0}.","variable");
    }
    boolean hasChildren = xmlMessage.getAttributeValue("has_children").equals("true");
    String path = xmlMessage.getAttributeValue("path");
    String varType = xmlMessage.getAttributeValue("var_type");
    String typeName = xmlMessage.getAttributeValue("type_name");
    
    // A list's size is parsed from its value string, not from nof_children. The last
    // "/./"-separated segment must contain "[N]". If it does not, this throws
    // ArrayIndexOutOfBounds or NumberFormatException.
    if(value != null && varType != null && varType.equals("vtk_list")) {
        result = new ListVariable(stackFrame, name, value, path, typeName, varType, -1, -1);
        
        // For example, a value ending in "[250]" gives size 250, which becomes three buckets.
        String[] list = value.split("/./");
        list = list[list.length - 1].split("\\[");
        list = list[1].split("]");
        int size = Integer.parseInt(list[0]);
        
        // The first argument is true, so bucket paths get the range appended, as in "path[0..99]".
        Variable[] varSplit = createBuckets(stackFrame, true, path, varType, typeName, size);
        
        result.getExistingValue().setVariables(varSplit);
    } else if(value != null && varType != null && isSvArray(varType))
    {
        result = new ListVariable(stackFrame, name, value, path, typeName, varType, -1, -1);
        
        String nofChildren = xmlMessage.getAttributeValue("nof_children");
        // A missing or non-numeric nof_children yields 0, which produces no buckets.
        int size = DVTStringUtil.parseInt(nofChildren, 0);

        // The first argument is false, so each bucket keeps the array's own path. The range is
        // carried only by the bucket's start and end fields.
        Variable[] varSplit = createBuckets(stackFrame, false, path, varType, typeName, size);
        
        //counting on setVariables(varSplit) to set also the nr of children and thus enable hasChildren()
        result.getExistingValue().setVariables(varSplit);
    }
    else if(varType != null && varType.equals("dummy_var"))
    {
        result = new DummyVariable(stackFrame, name, path, typeName, varType, value, hasChildren);

        String nofChildren = xmlMessage.getAttributeValue("nof_children");
        int size = DVTStringUtil.parseInt(nofChildren, 0);
        Variable[] varSplit = createBuckets(stackFrame, false, path, varType, typeName, size);
        
        //counting on setVariables(varSplit) to set also the nr of children and thus enable hasChildren()
        result.getExistingValue().setVariables(varSplit);
    }
    else
    {
        result = new Variable(stackFrame, name, path, typeName, varType, value, hasChildren);
    }
    
    return result;
}

/**
 * Check if the variable type is one of the sv arrays :
 *  sv_array,sv_assoc_array,sv_queue
 * @param varType
 */
private static boolean isSvArray(String varType)
{
    if(!varType.equals("sv_array") && 
            !varType.equals("sv_assoc_array") && 
            !varType.equals("sv_queue"))
    {
        return false;
    }
    return true;
}

/**
 * Creates buckets for variables that will be evaluated in multiple requests.
 * 
 * @param stackFrame - the stack frame in which the variable is located
 * @param joinPathSplit - whether the bucket path is the variable path followed by [splitRange]
 * @param path - the path of the variable
 * @param varType - the type of the variable
 * @param typeName - the name of the bucket type
 * @param size - the total number of variables 
 */
private static Variable[] createBuckets(StackFrame stackFrame, boolean joinPathSplit, String path, String varType, String typeName, int size)
{
    // Ceiling division. A non-zero remainder adds a partial last bucket. For example, 250 gives 2
    // full buckets plus one of 50. An exact multiple such as 200 gives 2 buckets, and the last one
    // is a full 100.
    int nrSplits = size / ID_DEB_TARGET_BIG_VARIABLE_SPLIT;
    int lastPartLen = size % ID_DEB_TARGET_BIG_VARIABLE_SPLIT;
    if(lastPartLen != 0) nrSplits++;
    else lastPartLen = ID_DEB_TARGET_BIG_VARIABLE_SPLIT;
    // Size 0 yields an empty array. A negative size would throw NegativeArraySizeException.
    Variable[] varSplit = new ListVariable[nrSplits];
    
    for(int i = 0; i < nrSplits; ++i)
    {
        int rangeStart = i*ID_DEB_TARGET_BIG_VARIABLE_SPLIT;
        int rangeEnd;
        String split;
        if(i == nrSplits - 1) 
        {
            // Only the last bucket uses lastPartLen. For example, i=2 with 50 left gives
            // [200..249].
            rangeEnd = i*ID_DEB_TARGET_BIG_VARIABLE_SPLIT+lastPartLen-1;
            split = DVTStringUtil.appendString("[",rangeStart,"..",rangeEnd,"]");
        }
        else 
        {
            rangeEnd = (i+1)*ID_DEB_TARGET_BIG_VARIABLE_SPLIT-1;
            split = DVTStringUtil.appendString("[",rangeStart,"..",rangeEnd,"]");
        }
        
        varSplit[i] = new ListVariable(stackFrame, split, "",
                        joinPathSplit ? path + split : path,
                        typeName, varType, rangeStart, rangeEnd);
    }
    return varSplit;
}

public static WatchExpressionResult createWatchExpressionResultFromXMLMessage(StackFrame stackFrame, XMLMessage xmlMessage)
{
    String value = null;
    // Status codes 1 to 4 mirror createErrorVariable. Any other status shows the expression name.
    if(xmlMessage.getStatus() == XMLMessageConstants.IO_ERROR)
    {
        value = "*** ERROR: I/O communication error.";
    } else if(xmlMessage.getStatus() == XMLMessageConstants.DECODING_ERROR)
    {
        value = "*** ERROR: Message decoding error.";
    } else if(xmlMessage.getStatus() == XMLMessageConstants.TIMEOUT_ERROR)
    {
        value = "*** ERROR: Connection timeout.";
    }else if(xmlMessage.getStatus() == XMLMessageConstants.TARGET_FAIL_ERROR)
    {
        value = "*** ERROR: Target fail.";
    } else
    {
        value = xmlMessage.getAttributeValue("name");
    }
    
    List<XMLMessage> variableXMLMessages = xmlMessage.getChildren("variable");
    // A returned child variable's value overrides both the name and any error text set above.
    if(variableXMLMessages != null && !variableXMLMessages.isEmpty())
    {
        value = variableXMLMessages.get(0).getAttributeValue("value");
    }
    
    WatchExpressionResult result = new WatchExpressionResult(stackFrame, xmlMessage, value);
    return result;
}
}
