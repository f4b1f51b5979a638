package ro.evvono.dvt.debug.core.util.xml;

import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IVariable;

import ro.evvono.dvt.debug.core.model.StackFrame;
import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;
import ro.evvono.dvt.debug.core.model.variables.Variable;

/**
 * Singleton that creates all XML command messages
 */
public final class XMLMessageFactory {

    /**
     * Volatile makes the double-checked lazy creation in getInstance publish a fully built
     * instance.
     */
    private static volatile XMLMessageFactory fInstance = null;

    private static final Object fSyncInstance = new Object();

    public static XMLMessageFactory getInstance() {
        if (fInstance == null) {
            synchronized (fSyncInstance) {
                if (fInstance == null) {
                    fInstance = new XMLMessageFactory();
                }
            }
        }

        return fInstance;
    }

    /**
     * Shared by all callers of the single instance; guarded by the instance lock.
     */
    private int fCommandCounter = 0;

    /**
     * Sets the id the next command will receive.
     */
    public synchronized void setIncrementCommandCounter(int newCommandCounter) {
        fCommandCounter = newCommandCounter;
    }

    private synchronized int getAndIncrementCommandCounter() {
        // Post-increment: the first command gets the current value, starting at 0.
        return fCommandCounter++;
    }

    private XMLMessageFactory(){
    	/* NOTHING TO DO */
    }
    
    /**
     * Creates a raw XMLMessage. Returns null when the number of attribute names
     * differs from the number of attribute values.
     *
     * @param name
     * @param value
     * @param attrNames
     * @param attrValues
     * @return XMLMessage instance
     */
    public XMLMessage createMessage(String name, String value,
                                    String[] attrNames, String[] attrValues) {
        return XMLMessage.createXMLMessage(name, value, attrNames, attrValues);
    }

    /**
     * Creates a command message
     *
     * @param command
     * @return XMLMessage instance
     */
    public XMLMessage createCommandMessage(String command) {
        // Every command uses a new id, so building a message that is not sent still uses up an id.
        return createMessage(XMLMessageConstants.DVT_CONTAINER, "",
                XMLMessageConstants.DVT_ATTRIBUTES,
                new String[]{String.valueOf(getAndIncrementCommandCounter()),
                        command, XMLMessageConstants.DVT_VERSION_1});
    }

    /**
     * Creates a command message carrying the given extra attributes
     *
     * @param command
     * @return XMLMessage instance
     */
    private XMLMessage createCommandMessage(String command,
                                            String commandParamNames[], String commandParamValues[]) {
        // Checked only with assertions enabled; otherwise a shorter values array throws inside the
        // loop.
        assert (commandParamNames.length == commandParamValues.length);
        XMLMessage resultXMLMessage = createCommandMessage(command);
        for (int i = 0; i < commandParamNames.length; i++)
            resultXMLMessage.addAttribute(commandParamNames[i],
                    commandParamValues[i]);
        return resultXMLMessage;
    }

    /**
     * Creates the command message for a resume operation with a period
     */
    public XMLMessage makeResumeNCommand(int nTimes) {
        return createCommandMessage(XMLMessageConstants.COMMAND_RESUME,
                XMLMessageConstants.COMMAND_RESUME_ATTRIBUTES, new String[]{String.valueOf(nTimes)});
    }

    /**
     * Creates the command message for a breakpoint operation
     */
    public XMLMessage makeBreakpointCommand(IBreakpoint breakpoint,
                                            String command) {
        // The command is built, and its id taken, even when the breakpoint yields no child.
        XMLMessage resultXMLMessage = createCommandMessage(command);
        if (breakpoint instanceof BaseBreakpoint) {
            XMLMessage xmlMessage = ((BaseBreakpoint) breakpoint).toXMLMessage();
            if (xmlMessage != null)
                resultXMLMessage.addChild(xmlMessage);
        }
        return resultXMLMessage;
    }

    /**
     * Creates the command message for a get thread stack operation
     */
    public XMLMessage makeThreadStackCommand(int threadId) {
        return createCommandMessage(XMLMessageConstants.COMMAND_GET_THREAD_STACK,
                XMLMessageConstants.COMMAND_GET_THREAD_STACK_ATTRIBUTES,
                new String[]{String.valueOf(threadId)});
    }

    public XMLMessage makeChangeValueCommand(String path, String value) {
        return createCommandMessage(XMLMessageConstants.COMMAND_CHANGE_VALUE,
                XMLMessageConstants.COMMAND_CHANGE_VALUE_ATTRIBUTES, new String[]{path, value});
    }

    /**
     * @param variable
     * @return the command message, or null if the variable is not a {@link Variable}
     */
    public XMLMessage makeGetVariableCommand(IVariable variable) {
        // The id is taken before the type check, so a null return still advances the counter.
        XMLMessage resultXMLMessage = createCommandMessage(
                XMLMessageConstants.COMMAND_GET_VARIABLES);
        if (variable instanceof Variable) {
            resultXMLMessage.addChild(((Variable) variable).toXMLMessage());
        } else
            return null;
        return resultXMLMessage;

    }

    public XMLMessage makeGetExpressionCommand(String expression,
                                               StackFrame context) {
        XMLMessage resultXMLMessage = createCommandMessage(XMLMessageConstants.COMMAND_GET_EXPRESSION);
        // The StackFrame must not be null; its thread id and stack level scope the expression.
        String threadId = String.valueOf(context.getThread().getThreadId());
        String stackLevel = String.valueOf(context.getStackLevel());
        resultXMLMessage.addChild(createMessage(XMLMessageConstants.EXPRESSION_CONTAINER,
                "", XMLMessageConstants.EXPRESSION_ATTRIBUTES, new String[]{expression,
                        threadId, stackLevel}));
        return resultXMLMessage;
    }

    public XMLMessage makeSetScopeCommand(int threadId, int stackLevel) {
        XMLMessage resultXMLMessage = createCommandMessage(XMLMessageConstants.COMMAND_SET_SCOPE);
        resultXMLMessage.addChild(createMessage(
                XMLMessageConstants.SCOPE_CONTAINER, "",
                XMLMessageConstants.SCOPE_ATTRIBUTES,
                new String[]{String.valueOf(threadId),
                        String.valueOf(stackLevel)}));
        return resultXMLMessage;
    }

}
