/*
 * Stands in for any command the interpreter does not know, created and registered by the
 * interpreter's "unknown" resolver. A numeric name always returns "[name]" as its result. Any
 * other name, on its first call only, prints the call and, unless it is a known Power Format
 * command, reports a TCL warning marker with quick-fix attributes.
 */
package ro.evvono.dvt.tcl.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.TclProblemKinds;
import ro.evvono.dvt.power.format.utils.DVTPFCommandUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class DVTTclDummyCommand extends DVTTclCommand {

	private String fResult;

	/**
	 * Set on the first non-numeric call, so later calls of this instance neither print nor report
	 * again.
	 */
	private boolean fFirstTimePrinted;

	private IProject project;

	private String name;

	/**
	 * Passes a null type, so the name comes from the getName override.
	 */
	public DVTTclDummyCommand(String name, IProject project) {
		super(null);
		this.name = name;
		this.project = project;

	        // numeric command names evaluate to the name in brackets
		if ((DVTStringUtil.isNumber(name))) {
			fResult = "[" + name + "]";
		}
	}

	@Override
	public void dvtCmdProc(DVTTclInterp interp, TclObject[] objv) throws TclException {
		if (fResult != null) {
			interp.setResult(fResult);
		} else {

			if (!fFirstTimePrinted) {
				fFirstTimePrinted = true;
                                // dummy is generated for TCL and Power format, but we assume it's PF
				interp.printCmdProcToConsole(interp, "dummy", objv, DVTDebugKind.PF_DEBUG_INFO);

				if (DVTPFCommandUtils.COMMAND_TOOLTIP_BY_NAME.containsKey(getName())) {
				  // it is a PF known command - no need to register the problem
				  return;
				}
				// declare problem
				int offset = interp.getOffset(objv[0]);
				// The marker spans the name from the offset of the top-level command being
				// evaluated; for example, "foo" at offset 120 gives CHAR_START 120 and CHAR_END
				// 123.
				int length = getName().length();
				final DVTProblem prob = new DVTProblem(project, TclProblemKinds.TCL_WARNING, interp.scriptFile, false,
						-1, new String[] { getName() });

				prob.setAttribute(IMarker.CHAR_START, offset);
				prob.setAttribute(IMarker.CHAR_END, offset + length);

				Map<String, Object> attributes = new HashMap<String, Object>();
				attributes.put("QUICKFIX_KIND", 1);
				attributes.put("QUICKFIX_ELEMENT_NAME", getName());

				prob.addAttributes(attributes);
				DVTProblemManager.getInstance().reportProblem(prob);
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}
}
