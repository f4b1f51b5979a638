/*
 * Holds the constants of the XML debug protocol: element names, attribute names, command and
 * notification values, and status codes with their error texts. XMLMessageFactory reads the
 * attribute-name arrays and pairs each entry by position with a value array of the same length, so
 * reordering an array changes which value lands under which name. Status codes end up in
 * XMLMessage.fStatus: XMLMessageParser sets IO_ERROR or DECODING_ERROR when a parse fails, and
 * XMLMessage.setValue sets TARGET_FAIL_ERROR.
 */
package ro.evvono.dvt.debug.core.util.xml;

public class XMLMessageConstants {

    public static final String PARAM_ERR_MSG = "err_msg";
    public static final String PARAM_SRC_PATH = "src_path";
    public static final String PARAM_SRC_LINE = "src_line";
    public static final String PARAM_MODULE_NAME = "m_name";
    public static final String PARAM_VALUE_ERR_PREFIX = "DVT ERROR:";

    /**
     * Element name of every command message built by XMLMessageFactory.createCommandMessage; the
     * command travels in its attributes and its value is the empty string.
     */
    public static final String DVT_CONTAINER = "dvt";
    public static final String PARAM_COMMAND = "cmd";
    public static final String PARAM_ID = "id";
    public static final String PARAM_VERSION = "v";

    /**
     * Order must match the values built in createCommandMessage: counter, command, version. A ping
     * sent when the counter is 5 carries id="5", cmd="ping", v="1"; the counter then becomes 6.
     */
    public static final String DVT_ATTRIBUTES[] = {PARAM_ID, PARAM_COMMAND, PARAM_VERSION};
    public static final String DVT_VERSION_1 = "1";

    public static final String TARGET_RESPONSE_CONTAINER = "sn_resp";
    public static final String TARGET_NOTIFICATION_CONTAINER = "sn_notif";

    /**
     * Same text as PARAM_BREAKPOINT_COMMAND, so a lookup by attribute name alone cannot tell the
     * two apart; the element it is read from decides the meaning.
     */
    public static final String PARAM_NOTIFICATION_COMMAND = "command";
    public static final String ENUM_NOTIFICATION_COMMAND_ADD_BREAKPOINT = "add_breakpoint";
    public static final String ENUM_NOTIFICATION_COMMAND_DEL_BREAKPOINT = "del_breakpoint";
    public static final String ENUM_NOTIFICATION_COMMAND_SUSPEND = "suspend";
    public static final String ENUM_NOTIFICATION_COMMAND_FINISH = "finish";
    public static final String ENUM_NOTIFICATION_COMMAND_ERROR = "error";

    /**
     * XMLMessage.setValue compares the whole element text with this value. An element whose text
     * is exactly "fail" gets status TARGET_FAIL_ERROR, while text such as "failed" leaves the
     * status unchanged.
     */
    public static final String TARGET_FAIL = "fail";

    /**
     * Command values are written into the cmd attribute, so values with spaces such as "get all
     * breakpoints" are allowed; toXML trims them and turns line breaks into spaces.
     */
    public static final String COMMAND_PING = "ping";
    public static final String COMMAND_ABORT = "abort";
    public static final String COMMAND_GET_BREAKPOINTS = "get all breakpoints";
    public static final String COMMAND_DELETE_ALL_BREAKPOINTS = "delete all breakpoints";
    public static final String COMMAND_ADD_BREAKPOINT = "add breakpoint";
    public static final String COMMAND_DELETE_BREAKPOINT = "delete breakpoint";
    public static final String COMMAND_DISABLE_BREAKPOINT = "disable breakpoint";
    public static final String COMMAND_ENABLE_BREAKPOINT = "enable breakpoint";
    public static final String COMMAND_GET_THREADS = "get all threads";
    public static final String COMMAND_GET_THREAD_STACK = "get thread stack";
    public static final String PARAM_THREAD_ID = "thread_id";
    /**
     * Paired with a single value, the thread id as a decimal string, in makeThreadStackCommand.
     */
    public static final String COMMAND_GET_THREAD_STACK_ATTRIBUTES[] = {PARAM_THREAD_ID};
    public static final String COMMAND_SET_SCOPE = "set scope";
    public static final String COMMAND_GET_VARIABLES = "get variables";
    public static final String COMMAND_GET_EXPRESSION = "get expression";
    public static final String COMMAND_CHANGE_VALUE = "change value";
    public static final String PARAM_PATH = "path";
    public static final String PARAM_NEW_VAL = "new_val";
    /**
     * makeChangeValueCommand passes {path, value} in this order, so new_val gets the second
     * argument.
     */
    public static final String COMMAND_CHANGE_VALUE_ATTRIBUTES[] = {PARAM_PATH, PARAM_NEW_VAL};
    public static final String COMMAND_RESUME = "resume";
    public static final String RESUME_PERIOD = "resume_period";
    /**
     * makeResumeNCommand stores its count here; resuming with 3 adds resume_period="3" to the
     * command element.
     */
    public static final String COMMAND_RESUME_ATTRIBUTES[] = {RESUME_PERIOD};
    /**
     * Same text as ENUM_NOTIFICATION_COMMAND_SUSPEND, and COMMAND_FINISH likewise matches the
     * finish notification, so the containing element tells a sent command from a received
     * notification.
     */
    public static final String COMMAND_SUSPEND = "suspend";
    public static final String COMMAND_EXIT = "exit";
    public static final String COMMAND_STEP_OVER = "step over";
    public static final String COMMAND_STEP_INTO = "step into";
    public static final String COMMAND_STEP_RETURN = "step return";
    public static final String COMMAND_RESTART = "restart";
    public static final String COMMAND_FINISH = "finish";

    public static final String BREAKPOINT_CONTAINER = "breakpoint";
    public static final String PARAM_BREAKPOINT_ID = "bp_id";
    public static final String PARAM_BREAKPOINT_IS_ENABLED = "is_enabled";
    public static final String PARAM_BREAKPOINT_CONDITION = "condition";
    public static final String PARAM_BREAKPOINT_COMMAND = "command";
    public static final String PARAM_BREAKPOINT_EVALUATE = "evaluate";
    public static final String PARAM_BREAKPOINT_KIND = "kind";
    public static final String PARAM_BREAKPOINT_CONDITION_ENABLED = "condition_enabled";
    public static final String PARAM_BREAKPOINT_CONDITION_SUSPEND_ON_TRUE = "condition_suspend_on_true";
    public static final String PARAM_BREAKPOINT_HIT_COUNT = "hit_count";
    public static final String PARAM_BREAKPOINT_TRIGGERPOINT = "triggerpoint";
    public static final String ENUM_BREAKPOINT_KIND_ANY = "b_any";
    public static final String ENUM_BREAKPOINT_KIND_LINE = "b_line";
    public static final String LINE_BREAKPOINT_ATTRIBUTES[] = {PARAM_BREAKPOINT_ID,
            PARAM_BREAKPOINT_IS_ENABLED, PARAM_BREAKPOINT_COMMAND,
            PARAM_BREAKPOINT_KIND, PARAM_SRC_LINE, PARAM_SRC_PATH,
            PARAM_MODULE_NAME, PARAM_BREAKPOINT_CONDITION, PARAM_BREAKPOINT_EVALUATE};

    public static final String THREAD_CONTAINER = "thread";
    /**
     * PARAM_FRAME_NAME and PARAM_NAME use the same "name" key, so these lookups depend on which
     * element they read.
     */
    public static final String PARAM_THREAD_NAME = "name";
    public static final String PARAM_THREAD_IS_ACTIVE = "is_active";

    public static final String FRAME_CONTAINER = "frame";
    public static final String PARAM_FRAME_STACK_LEVEL = "stack_level";
    public static final String PARAM_FRAME_NAME = "name";
    public static final String PARAM_FRAME_IS_ACTIVE = "is_active";
    public static final String SCOPE_CONTAINER = "scope";
    /**
     * makeSetScopeCommand fills these as thread id then stack level. For thread 2 at level 0 the
     * child scope element has thread_id="2" and stack_level="0".
     */
    public static final String SCOPE_ATTRIBUTES[] = {PARAM_THREAD_ID, PARAM_FRAME_STACK_LEVEL};

    public static final String VARIABLE_CONTAINER = "variable";
    public static final String PARAM_START_RANGE = "start_range";
    public static final String PARAM_END_RANGE = "end_range";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_VALUE = "value";
    public static final String PARAM_HAS_CHILDREN = "has_children";
    public static final String PARAM_VAR_TYPE = "var_type";
    public static final String PARAM_NOF_CHILDREN = "nof_children";
    public static final String PARAM_TYPE_NAME = "type_name";
    //Special type for VTK List
    public static final String PARAM_VTK_LIST = "vtk_list";
    //Special type used for messages encoding
    public static final String PARAM_DUMMY_VARIABLE = "dummy_var";
    //SystemVerilog types
    public static final String PARAM_SV_ARRAY = "sv_array";
    public static final String PARAM_SV_QUEUE = "sv_queue";
    public static final String PARAM_SV_ASSOC_ARRAY = "sv_assoc_array";

    public static final String VARIABLE_ATTRIBUTES[] = {PARAM_PATH, PARAM_VAR_TYPE,
            PARAM_TYPE_NAME, PARAM_THREAD_ID, PARAM_FRAME_STACK_LEVEL,
            PARAM_START_RANGE, PARAM_END_RANGE};

    public static final String EXPRESSION_CONTAINER = "expression";
    public static final String PARAM_EXP = "exp";
    /**
     * makeGetExpressionCommand fills these from the expression text, the frame's thread id and the
     * frame's stack level, in that order.
     */
    public static final String EXPRESSION_ATTRIBUTES[] = {PARAM_EXP, PARAM_THREAD_ID,
            PARAM_FRAME_STACK_LEVEL};

    /**
     * OK_STATUS is 0, which is also the default int value, so an XMLMessage built by the private
     * array constructor, which never assigns fStatus, reads as OK.
     */
    public static final int OK_STATUS = 0;
    public static final int IO_ERROR = 1;
    public static final int DECODING_ERROR = 2;
    public static final int TIMEOUT_ERROR = 3;
    public static final int TARGET_FAIL_ERROR = 4;

    /**
     * Human-readable texts, one for each non-OK status code above plus one for a failed
     * evaluation.
     */
    public static final String IO_ERROR_MESSAGE = "*** ERROR: I/O communication error.";
    public static final String DECODING_ERROR_MESSAGE = "*** ERROR: Message decoding error.";
    public static final String TIMEOUT_ERROR_MESSAGE = "*** ERROR: Connection timeout.";
    public static final String TARGET_FAIL_ERROR_MESSAGE = "*** ERROR: Target fail.";
    public static final String EVALUATE_FAIL_MESSAGE = "*** ERROR: Unable to evaluate {0}.";
}
