package ro.evvono.dvt.debug.core.model.breakpoints;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.debug.ui.breakpoints.DVTBreakpointMessages;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Various utility functions for breakpoints and watchpoints
 */
public class BreakpointsUtils {

	private static final String[] PREDEFINED_QUEUE_FUNCTIONS_STRING = new String[] { "push_back", "push_front",
			"insert" };
	public static final Set<String> PREDEFINED_QUEUE_FUNCTIONS = new HashSet<String>(
			Arrays.asList(PREDEFINED_QUEUE_FUNCTIONS_STRING));

	/** The regular expression used for parsing the variable attributes typed in the watchpoints conditions */
	private static final Pattern ATTRIBUTES_PATTERN = Pattern.compile(// group(1)=Key
			"(-{1,2}[^=\\s-]+(?:-(?!-)[^=\\s-]+)*+)" + // matches: one or two dashes followed by dash-separated words
														// (no '=', whitespace or double dashes)
					// group(2)=value if present
					"(?:" + "\\s*=\\s*" // matches: [0 or more spaces followed by = followed by 0 or more spaces]
					+ "(\\S+)" // matches: [all non-whitespace characters]
					+ ")?");

	/** The regular expression used for splitting watchpoint conditions from the variable attributes */
	private static final Pattern ATTRIBUTES_SPLIT_PATTERN = Pattern.compile("//");

	/** The regular expression used for parsing the expressions that define a watchpoint.log_message */
	private static final Pattern LOG_MESSAGE_PATTERN = Pattern.compile("(\\{[^{}]*\\}|[^{}]+)");

	/**
	 * @param actualEvaluator the evaluator of the statement the thread is at, or null; when given,
	 *            the expression is evaluated in its context
	 */
	public static ELParamValueScope evaluateExpression(String expression, IntrpDebugTarget debugTarget,
			IntrpDebugThread debugThread, IHidEvaluationGuardian guardian, IHidEvaluator actualEvaluator) {
		// The flag is saved before any early return so the finally block puts back the caller's
		// value, including when this method is called while another debug expression is being
		// evaluated.
		boolean oldIsEvaluatingDebugExpression = debugThread.isEvaluatingDebugExpression();
		try {
			if (debugTarget == null) {
				// no debug target available
				DVTLogger.INSTANCE.logError(DVTBreakpointMessages.expression_error_incorrect_debug_target);

				return null; // no evaluation to be done
			}

			// retrieve project related information from build configuration
			IRfSingleLangProject rfProject = debugThread.getIntrpEvaluator().getRfProject();
			if (rfProject == null) {
				DVTLogger.INSTANCE.logError(DVTBreakpointMessages.expression_error_missing_project_context);
				return null;
			}

			final IProject project = debugTarget.getProject();
			final List<Invocation> invocations = BuildConfigManager.getInvocations(project);
			if (invocations == null || invocations.isEmpty()) {
				DVTLogger.INSTANCE.logError(DVTBreakpointMessages.expression_error_missing_project_configuration);
				return null;
			}

			// Only the last invocation's keyword sets and tool compatibility are used to parse the
			// expression.
			final Invocation lastInvocation = invocations.get(invocations.size() - 1);
			final String defaultKeywordSet = BuildConfigManager.getDefaultKeywordSet(lastInvocation);
			final Map<String, String> extensionKeywordsetMap = BuildConfigManager
					.getExtensionKeywordSetMap(lastInvocation);
			final IBuildConfigParserConstants.ToolCompat toolCompat = lastInvocation.getToolCompat();

			// create a pattern from the given expression
			IHidObject patternHidObject = RfMixedLangManager.getInstance().parsePattern(expression, // pattern to be
																									// parsed
					defaultKeywordSet, // default keyword set
					extensionKeywordsetMap, // specific extensions keyword sets
					toolCompat, // tool compatibility
					debugThread.isHotSwapPending(), // is a hot swap pending?
					rfProject); // current project reference

			if (patternHidObject == null) {
				// parsing failed
				DVTLogger.INSTANCE.logError(DVTBreakpointMessages.expression_error_condition_parsing_failed);
				return null;
			}

			XEvalScope xParentEvalScope = debugThread.getXThread().getParentScope(false);
			BitVectorContext context = xParentEvalScope.getBvContext();
			IHidEvaluator evaluator = xParentEvalScope.getEvaluator();

			if (!(evaluator instanceof XValueHolder)) {
				DVTLogger.INSTANCE.logError(DVTBreakpointMessages.expression_error_condition_evaluation_failed);
				return null;
			}

			// let's try to get top of stack frame values
			IntrpStackFrame peekFrame;
			IHidEvaluator lastEvaluator;
			IHidEvaluator closestEvaluator = evaluator; // let's assume outer evaluator (until the true one is found)
			// The innermost stack frame's first stacked evaluator is preferred, so local names
			// resolve before names in the thread's parent scope; an empty stack or a null head
			// keeps the outer evaluator. The evaluator of the current statement, when given, is
			// the closest of all.
			if (!(peekFrame = (IntrpStackFrame) debugThread.getXThread().getTopStackFrame()).stackValues.isEmpty()
					&& (lastEvaluator = peekFrame.stackValues.peekFirst()) != null) {
				closestEvaluator = lastEvaluator;
			}
			if (actualEvaluator != null) {
				closestEvaluator = actualEvaluator;
			}

			// get store reference
			IRfNamedElement contextElement = closestEvaluator.getNamedElement();
			// Hids are resolved against the chosen evaluator only when it has a named element;
			// otherwise evaluation goes ahead without this step.
			if (contextElement != null) {
				// at this point we may resolve the pattern to be applied in a
				// certain context (associated with given evaluator)
				for (IHid hid : HidUtils.flattenToHids(patternHidObject, HidFlatteningOption.NONE_EXCLUDED)) {
					if (!(hid instanceof Hid))
						continue;

					Hid ancestorHid = ((Hid) hid).getAncestorHid();
					if (ancestorHid == null)
						continue;

					// remember collected references (the resolved data, in the
					// current context)
					ancestorHid.resolveInContext(closestEvaluator, guardian, peekFrame.getParserPath(), hid, false);
				}
			}

			// The flag is set just before evaluation, so every early return above leaves it
			// unchanged.
			debugThread.setEvaluatingDebugExpression(true);

			return ELUtils.evaluate(patternHidObject, // the pattern we work with
					closestEvaluator, // the context where the pattern needs to be applied
					context, // get the bvContext
					guardian); // this is the guardian which detects infinite loops
		} finally {
			debugThread.setEvaluatingDebugExpression(oldIsEvaluatingDebugExpression);
		}
	}

	
	/**
	 * Compute an ID for the given element, built from its declaration's class, enclosing scope names, parser path
	 * and name.
	 */
	public static int computeWatchpointElementID(IRfNamedElement element) {
		// Hash in the style of 31*h+x over the declaration class, every enclosing scope name from
		// innermost outward, parser path and name. The same declaration therefore gives the same
		// ID across calls; distinct elements may still collide.
		int result = 1;
		
		IRfDefElement declaration = element.getDeclaration();
		result = 31 * result + declaration.getClass().getName().hashCode();
		IRfScopeElement enclosingScope;
		// Each enclosing scope's name is hashed without a null check, unlike the parser path and
		// name below.
		for (enclosingScope = declaration.getNamedElement(); //
				enclosingScope != null; enclosingScope = enclosingScope.getEnclosingScope()) {
			// take the name of scope into consideration
			result = 31 * result + enclosingScope.getName().hashCode();
		}
		
		// take the programmatic path to the element into consideration
		result = 31 * result + (declaration.getParserPath() == null ? 0 : declaration.getParserPath().hashCode());
		
		// take the name of the element into consideration 
		result = 31 * result + (declaration.getName() == null ? 0 : declaration.getName().hashCode());
		
		return result;
	}

	/**
	 * Returns the attributes set by the user. Conditions are separated from the attributes by "//". Example:
	 * <br>
	 * {@code bv_sig == 1b'1 // --skipValues --iterator=50ns}
	 * <br>
	 * gives the attributes {@code {"--skipValues"="true", "--iterator"="50ns"}}
	 * 
	 * @param condition
	 * @return null if the given string {@code condition} does not contain any attribute
	 */
	public static Map<String, String> parseAttributesFromCondition(String condition) {
		
		if (condition == null)
			return null;
		
		String[] conditionAndArgs = ATTRIBUTES_SPLIT_PATTERN.split(condition);
		
		// in case that no extra arguments are present, return null;
		if (conditionAndArgs.length <= 1)
			return null;
		
		Map<String, String> attributes = new HashMap<String, String>();
		
		// Only the text after the first "//" is scanned for attributes; a third piece split off by
		// a later "//" is ignored, and a trailing "//" with nothing after it yields no second
		// piece, so null is returned.
		Matcher attributeMatcher = ATTRIBUTES_PATTERN.matcher(conditionAndArgs[1]);
		while(attributeMatcher.find()) {
			String key = attributeMatcher.group(1);
			String value = attributeMatcher.group(2);
			// A flag given without "=value" is stored as "true"; a repeated key keeps only its
			// last value. Keys keep their dashes, e.g. "--iterator=50ns" gives key "--iterator"
			// and value "50ns".
			attributes.put(key, value != null ? value : "true");
		}
		
		return attributes;
	}

	/**
	 * Returns a $display expression corresponding to the given {@code logMessage}
	 */
	public static String computeExpressionFromLogMessage(String logMessage) {
		
		StringBuilder expressionSB = new StringBuilder();
		expressionSB.append("$display(");		
		
		// Each match is either one brace group with no nested braces or a run of text without
		// braces. A stray brace matches neither alternative and is dropped, so "a{b" gives the
		// pieces "a" and "b".
		Matcher matcher = LOG_MESSAGE_PATTERN.matcher(logMessage);
		
		while(matcher.find()){
			String logPiece = matcher.group();
			
			if(logPiece.isEmpty())
				continue;
			
			if(logPiece.startsWith("{") && logPiece.endsWith("}")){
				// this is a variable
				// add the variable 'as is' (no quotes)
				expressionSB.append(logPiece.substring(1, logPiece.length() - 1) + ", ");
				continue;
			}
				
			// this is simple ordinary text
			// add the text between quotes
			expressionSB.append("\"" + logPiece + "\" ,");
		}
		
		// The trailing separator of the last piece is removed, whether it is a text piece's ","
		// or a variable piece's ", ". An empty message gives "$display()".
		if(expressionSB.toString().endsWith(", "))
			expressionSB.setLength(expressionSB.length() - 2);
		else if(expressionSB.toString().endsWith(","))
			expressionSB.deleteCharAt(expressionSB.length() - 1);
		
		expressionSB.append(")");
		
		
		return expressionSB.toString();
	}
}
