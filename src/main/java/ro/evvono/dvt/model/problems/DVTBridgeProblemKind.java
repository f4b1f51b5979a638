/*
 * A problem kind whose message is the problem's first message parameter, used verbatim, or an
 * empty string when there are no parameters.
 */
package ro.evvono.dvt.model.problems;

public class DVTBridgeProblemKind extends DVTProblemKind {

  public DVTBridgeProblemKind(String id, DVTProblemCategory category, Severity severity) {
    super(id, category, severity, "DVTBridgeProblemKind");
  }
  
  @Override
  public String getMessage(DVTProblem problem) {
    if (problem.getMessageParameters() != null
        && problem.getMessageParameters().length != 0) {
      return problem.getMessageParameters()[0];
    } else {
      return "";
    }

  }
}
