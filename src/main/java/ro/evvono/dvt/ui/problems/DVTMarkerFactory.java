package ro.evvono.dvt.ui.problems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Translates DVT problems into Markers and vice-versa.
 */
public class DVTMarkerFactory {

  /**
   * This value lies outside the IMarker severities, 0 to 2, so DISABLED survives a marker round
   * trip through toMarkerSeverity and toProblemSeverity.
   */
  private static final int SEVERITY_DISABLED = -1;

  public static final String DVT_PROBLEM_MESSAGE_PARAMETER = "DVT_PROBLEM_MESSAGE_PARAMETER";

  public static final String DVT_PROBLEM_KIND = "DVT_PROBLEM_KIND";

  public static final String DVT_PROBLEM_PROJECT_NAME = "DVT_PROBLEM_PROJECT_NAME";


  /**
   * Creates a marker starting from a problem and a resource.
   */
  public static IMarker createMarker(DVTProblem problem, IResource resource) {

    IMarker marker = null;
    if (resource == null)
      return null;
    // Disabled problems never get a marker. The caller receives null, the same as for a missing
    // resource.
    if (problem.getSeverity() == Severity.DISABLED)
      return marker;

    try {

      String markerId = problem.isObsolete() ? problem.getCategory().getObsoleteMarkerId() : problem.getCategory()
        .getMarkerId();
      marker = resource.createMarker(markerId);

      int lineNumber = problem.getLine();

      // Lines of zero or below are clamped to 1.
      if (lineNumber <= 0)
        lineNumber = 1;

      String message = problem.getMessage();

      marker.setAttribute(IMarker.MESSAGE, message);
      marker.setAttribute(IMarker.SEVERITY, toMarkerSeverity(problem.getSeverity()));
      marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);

      // The default priority is set only when the problem carries none. Any problem attribute
      // copied below may still overwrite it.
      if (problem.getAttribute(IMarker.PRIORITY) == null)
        marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_NORMAL);

      //put the message parameters
      for (int i = 0; i < problem.getMessageParameters().length; i++) {
        String messageParameter = problem.getMessageParameters()[i];
        // Keys are DVT_PROBLEM_MESSAGE_PARAMETER0, DVT_PROBLEM_MESSAGE_PARAMETER1 and so on.
        // extractMessageParameters reads them back in this order.
        marker.setAttribute(DVT_PROBLEM_MESSAGE_PARAMETER + i, messageParameter);
      }
      marker.setAttribute(DVT_PROBLEM_PROJECT_NAME, problem.getProject().getName());
      marker.setAttribute(DVT_PROBLEM_KIND, problem.getKind().getId());

      // Generic attributes are copied last, so one with the same key replaces any value set above.
      // String values are capped by safeGet.
      for (String attribute : problem.getAttributes().keySet()) {
        marker.setAttribute(attribute, safeGet(problem.getAttribute(attribute)));
      }
    } catch (CoreException e) {
      marker = null;
    }

    return marker;
  }


  /**
   * Trims the given attribute to the marker limits if is string. Otherwise keeps unchanged.
   * 
   * @param attributeValue attribute string to trim
   * @return trimmed string or the original object
   */
  private static Object safeGet(Object attributeValue) {

    Object value = attributeValue;
    String attributeString = null;

    // The second condition only binds attributeString. Once instanceof holds, it is always true.
    if (value instanceof String && (attributeString = (String) value) == (String) value)
      return DVTStringUtil.capBytesLength(attributeString);
    else
      return attributeValue;

  }


  /**
   * Creates a marker for a problem.
   * @param problem
   * @return the created DVT marker based on the problem, or null if the problem cannot be mapped on the
   * resource system.
   */
  public static IMarker createMarker(DVTProblem problem) {

    IProject project = problem.getProject();

    IResource resource = null;

    if (problem.getPath() == null) {
      // A problem without a path is attached to the project itself. An unresolved file path gives
      // a null resource, and then no marker.
      resource = project;
    } else {
      resource = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, problem.getPath());
    }

    return createMarker(problem, resource);
  }


  /**
   * Translates a marker severity into a problem severity.
   *
   * @param severity a marker severity
   * @return problem severity for the parameter
   */
  public static Severity toProblemSeverity(Integer severity) {
    // The argument must be non-null because it is unboxed. Unlisted values return null, which
    // extractSeverity turns into a ProblemUnpackException.
    switch (severity.intValue()) {
      case IMarker.SEVERITY_ERROR:
        return Severity.ERROR;
      case IMarker.SEVERITY_INFO:
        return Severity.INFO;
      case SEVERITY_DISABLED:
        return Severity.DISABLED;
      case IMarker.SEVERITY_WARNING:
        return Severity.WARNING;
      default:
        return null;
    }
  }


  /**
   * Translates a problem severity into a marker severity.
   *
   * @param severity a problem severity
   * @return marker severity for the parameter
   */
  public static int toMarkerSeverity(Severity severity) {
    switch (severity) {
      case ERROR:
        return IMarker.SEVERITY_ERROR;
      case INFO:
        return IMarker.SEVERITY_INFO;
      case DISABLED:
        return SEVERITY_DISABLED;
      case WARNING:
        return IMarker.SEVERITY_WARNING;
      default:
        // Any unlisted severity is treated as disabled.
        return SEVERITY_DISABLED;
    }
  }


  /**
   * Factory method that translates a marker into a problem.
   *
   * @param marker the marker
   * @return the DVTProblem created, or null if some properties of the marker could not be translated into
   * problem
   *
   */
  public static DVTProblem fromMarker(IMarker marker, DVTProblemCategory category) {

    Map<String, Object> attributes = null;
    try {
      attributes = marker.getAttributes();
    } catch (CoreException e) {
      //should not happen
    }

    if (attributes == null)
      return null;

    DVTProblem result = null;

    try {
      // Each extractor removes the keys it consumed from the map. That way putAttributes sees only
      // the leftover attributes. Arguments are evaluated left to right, project first.
      result =
        new DVTProblem(extractProject(attributes), extractProblemKind(attributes, category), getPath(marker),
                       false, extractLine(attributes), extractMessageParameters(attributes));

      result.setSeverity(extractSeverity(attributes));
      //remove 'known' attributes
      attributes.remove(IMarker.PRIORITY);
      // Priority and message are not copied into the problem's attributes.
      attributes.remove(IMarker.MESSAGE);
      putAttributes(result, attributes);
      return result;
    } catch (ProblemUnpackException e) {
      return null;
    }
  }


  /**
   * Reads the severity from the attributes.
   *
   * @throws ProblemUnpackException in case it cannot be read and correctly translated.
   */
  private static Severity extractSeverity(Map<String, Object> attributes) throws ProblemUnpackException {

    Object severityVal = attributes.get(IMarker.SEVERITY);

    if (!(severityVal instanceof Integer)) {
      throw new ProblemUnpackException();
    }

    Severity severity = toProblemSeverity((Integer) severityVal);

    if (severity == null) {
      throw new ProblemUnpackException();
    }

    attributes.remove(IMarker.SEVERITY);
    return severity;
  }


  /**
   * Sets the remaining attributes of the marker into the problem.
   *
   * @param problem
   * @param attributes
   * @throws ProblemUnpackException
   */
  private static void putAttributes(DVTProblem problem, Map<String, Object> attributes)
    throws ProblemUnpackException {

    for (Map.Entry<String, Object> entry : attributes.entrySet()) {
      // Every remaining value is stored as its toString(). A null value would throw here.
      problem.setAttribute(entry.getKey(), entry.getValue().toString());
    }
  }


  /**
   * Extracts the message parameters from the marker attributes. It also removes them from the map. The
   * message parameters are obtained by reading sequentially attributes starting with
   * DVT_PROBLEM_MESSAGE_PARAMETER and then a sequential, zero based index. Problem message parameters can be
   * set only as Strings. Other types are translated in Strings (result of toString()).
   *
   * @param attributes the marker attributes
   * @return the array with the message parameters in sequential order
   * @throws ProblemUnpackException
   */
  private static String[] extractMessageParameters(Map<String, Object> attributes) throws ProblemUnpackException {

    List<String> result = new ArrayList<String>();

    // the bound is taken before removing parameters from the map
    int attributeCount = attributes.size();
    Object parameter;
    // The map size only caps the scan, because parameters cannot outnumber attributes. The scan
    // stops at the first gap, so indices 0, 1 and 3 yield two parameters.
    for (int i = 0; i < attributeCount; i++) {
      parameter = attributes.get(DVT_PROBLEM_MESSAGE_PARAMETER + i);
      if (parameter == null)
        break;

      result.add(parameter.toString());
      attributes.remove(DVT_PROBLEM_MESSAGE_PARAMETER + i);
    }

    return result.toArray(new String[result.size()]);
  }


  /**
   * Extracts the line number of the marker from its attributes, also removing the line attribute from the map.
   *
   * @param attributes attributes of the marker.
   * @return the line number of the marker
   * @throws ProblemUnpackException if the line number is missing or not an integer
   */
  private static int extractLine(Map<String, Object> attributes) throws ProblemUnpackException {

    Object line = attributes.get(IMarker.LINE_NUMBER);
    // The key is removed before the type check. A failed check aborts the whole unpack anyway.
    attributes.remove(IMarker.LINE_NUMBER);

    if (!(line instanceof Integer)) {
      throw new ProblemUnpackException();
    }

    return (Integer) line;
  }


  /**
   * Returns the absolute path of the given marker.
   *
   * @param marker the marker whose path is asked
   * @return the OS dependent absolute path of the resource of the marker
   * @throws ProblemUnpackException
   */
  private static String getPath(IMarker marker) throws ProblemUnpackException {
    try {
      // A resource with no local location makes getLocation() return null. That failure, like any
      // other, becomes ProblemUnpackException.
      return marker.getResource().getLocation().toOSString();
    } catch (Exception e) {
      throw new ProblemUnpackException();
    }
  }


  /**
   * Retrieves the problem kind associated with the given marker.
   *
   * @param attributes the marker attributes from which the problem kind is read
   * @param category the problem category associated to the marker
   * @return the problem kind associated to the marker
   * @throws ProblemUnpackException
   */
  private static DVTProblemKind extractProblemKind(Map<String, Object> attributes, DVTProblemCategory category)
    throws ProblemUnpackException {

    Object problemKindName = attributes.get(DVT_PROBLEM_KIND);

    //extract problem kind
    if (!(problemKindName instanceof String)) {
      throw new ProblemUnpackException();
    }

    //retrieve category, if not set
    if (category == null) {
      // Without a break, the last category that defines this kind wins when several do.
      for (DVTProblemCategory candidate : DVTProblemManager.getInstance().getAllCategories()) {
        if (candidate.getProblemKinds().get(problemKindName) != null) {
          category = candidate;
        }
      }
    }

    //no category, cannot retrieve kind
    if (category == null) {
      throw new ProblemUnpackException();
    }

    DVTProblemKind result = category.getProblemKinds().get(problemKindName);

    if (result == null) {
      throw new ProblemUnpackException();
    }

    attributes.remove(DVT_PROBLEM_KIND);
    return result;
  }


  /**
   * Reads the project from the attributes.
   *
   * @param attributes the attributes from which the project is extracted
   * @return the project of the problem created from the marker
   * @throws ProblemUnpackException if the project is missing or not open
   */
  private static IProject extractProject(Map<String, Object> attributes) throws ProblemUnpackException {

    Object projectName = attributes.get(DVT_PROBLEM_PROJECT_NAME);

    if ((projectName != null) && (projectName instanceof String)) {

      IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName.toString());
      // Markers of missing, closed or inaccessible projects cannot be unpacked.
      if ((project == null) || (!project.exists()) || (!project.isAccessible()) || (!project.isOpen()))
        throw new ProblemUnpackException();

      attributes.remove(DVT_PROBLEM_PROJECT_NAME);
      return project;
    } else {
      throw new ProblemUnpackException();
    }
  }


  /**
   * Creates a list of problems from the markers of the given project. It only parses the markers of the DVT
   * problems.
   *
   * @param project project whose markers are being scanned
   * @return resulted list of problems
   */
  public static List<DVTProblem> fromMarkers(IProject project, DVTProblemCategory category) {

    ArrayList<DVTProblem> result = new ArrayList<DVTProblem>();
    // category must be non-null. Only a null project or a null marker id yields an empty list.
    if ((project == null) || (category.getMarkerId() == null))
      return result;

    try {
      // Subtypes are included, and the search covers the whole resource tree under the project.
      IMarker[] markers = project.findMarkers(category.getMarkerId(), true, IResource.DEPTH_INFINITE);
      for (IMarker marker : markers) {
        DVTProblem fromMarker = fromMarker(marker, category);
        // Markers that fail to unpack are skipped silently.
        if (fromMarker != null)
          result.add(fromMarker);
      }
      return result;
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return result;
  }


  /**
   * Signals that a marker cannot become a DVTProblem. fromMarker turns it into a null result.
   */
  static class ProblemUnpackException extends Exception {

    private static final long serialVersionUID = 835997417268932724L;
  }
}
