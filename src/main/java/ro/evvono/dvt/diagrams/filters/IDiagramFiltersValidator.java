/*
 * Declares the error messages filter validation reports and the hooks a filter editor relies on:
 * content proposals, tooltip text, the regex a filter line must match, the allowed element kind
 * names and a way to push a validation status.
 */
package ro.evvono.dvt.diagrams.filters;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * diagram filters functionality
 *
 *
 */
public interface IDiagramFiltersValidator {
  
  public static final String MISSING_MATCHING = "Keyword \"matching\" is missing!";
  public static final String MISSING_SHOW_OR_COLOR = "Filter must begin with either \"show\", \"hide\", or \"color\"!";
  public static final String EMPTY_ELEMENT_KINDS = "At least one element kind must be specified!";
  public static final String EMPTY_EXPRESSION = "Filter expression is empty!";
  /**
   * These templates end with a colon and space so that the offending kind, regex or expression can
   * be appended.
   */
  public static final String INVALID_KIND_TEMPLATE = "Non-valid element kind: ";
  public static final String INVALID_REGEX_TEMPLATE = "Invalid regex expression: ";
  public static final String INVALID_COLOR_STRING = "Invalid color code or name!";
  public static final String INVALID_FILTER_EXPRESSION_TEMPLATE = "Whitespace not allowed in filter expression: ";
  
  IContentProposalProvider getContentProposalProvider();
  String getTooltipText();
  String getLineRegex();
  List<String> getKindNames();
  public void updateStatus(IStatus status);

}
