package ro.evvono.dvt.model.problems;

import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.externaltools.ExternalToolsProblem;

public class Bridge {
  
  /**
   * Converts an external tool problem into a DVTProblem, or returns null when its severity is
   * neither ERROR nor WARNING, so callers must handle null.
   */
  public static DVTProblem from(IProject project, ExternalToolsProblem problem, String builderName) {
    
    DVTProblemKind problemKind = DVTProblemKinds.GENERIC;
    if(problem.getSeverity() == ExternalToolsProblem.ERROR) {
      problemKind = DVTProblemKinds.EXTERNALTOOLS_ERROR;
    } else if(problem.getSeverity() == ExternalToolsProblem.WARNING) {
      problemKind = DVTProblemKinds.EXTERNALTOOLS_WARNING;
    } else {
      // Only errors and warnings are bridged
      return null;
    }
    
    // The tool message becomes the single message parameter, which DVTBridgeProblemKind returns as
    // the whole message.
    DVTProblem result = new DVTProblem(
        project,
        problemKind,
        problem.getFileName(),
        false, problem.getLine(), problem.getMessage());
    
    // The builder name is set before the tool attributes are copied, so a tool attribute with the
    // same key overwrites it.
    result.setAttribute(DVTProblem.MARKER_BUILDER_NAME, builderName);
    
    Map<String, String> problemAttributes = problem.getAllAttributes(); 
    for(Map.Entry<String, String> entry : problemAttributes.entrySet()) {
      result.setAttribute(entry.getKey(), entry.getValue());
    }
    
    return result;
  }

}
