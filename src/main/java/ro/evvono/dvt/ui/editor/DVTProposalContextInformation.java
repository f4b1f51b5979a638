/*
 * Holds the data for one content-assist context information entry: the context and information
 * display strings, the document position and length it applies to, its partition and type, and an
 * optional list of SDL parameter names. The constructor sets every field except the parameter
 * names, which stay null until setSdlParamNames is called. That null check is what
 * isSDLScenarioInvocation reports. Position, length, partition and type can be changed after
 * construction through setters, so callers always read the latest values.
 */
package ro.evvono.dvt.ui.editor;

import java.util.List;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationExtension;
import org.eclipse.swt.graphics.Image;

/**
 * Implementation of IContextInformationExtension which will provide useful
 * information on context display string, information display string
 * and context information position
 */
public final class DVTProposalContextInformation implements IContextInformation, IContextInformationExtension {

  private String contextDisplayString;
  private String informationDisplayString;
  private String partition;

  private DvtContextInformationType contextInformationType;
  /**
   * The position at which this proposal would be inserted into the document.
   */
  private int contextInformationPosition;
  /**
   * The length of the context information string used to match the context
   * inside the document.
   */
  private int contextInformationLength;

  /**
   * Null unless setSdlParamNames is called with a list; its being non-null marks the entry as an
   * SDL scenario invocation.
   */
  private List<String> sdlParamNames;

  public DVTProposalContextInformation(DvtContextInformationType contextInformationType, String contextDisplayString,
                                       String informationDisplayString, int contextInformationPosition, int contextInformationLength, String partition) {
    this.contextInformationType = contextInformationType;
    this.contextDisplayString = contextDisplayString;
    this.informationDisplayString = informationDisplayString;
    this.contextInformationPosition = contextInformationPosition;
    this.contextInformationLength = contextInformationLength;
    this.partition = partition;
  }

  @Override
  public int getContextInformationPosition() {
    return contextInformationPosition;
  }

  @Override
  public String getContextDisplayString() {
    return contextDisplayString;
  }

  @Override
  public Image getImage() {
    // No image is provided for any entry.
    return null;
  }

  @Override
  public String getInformationDisplayString() {
    return informationDisplayString;
  }

  /**
   * Reads the same field as getContextInformationPosition, so a call to
   * setContextInformationPosition changes both results.
   */
  public int position() {
    return contextInformationPosition;
  }

  public void setContextInformationPosition(int position) {
    this.contextInformationPosition = position;
  }

  public int getContextInformationLength() {
    return contextInformationLength;
  }

  public void setContextInformationLength(int contextInformationLength) {
    this.contextInformationLength = contextInformationLength;
  }

  public String getPartition() {
    return partition;
  }

  public void setPartition(String partition) {
    this.partition = partition;
  }

  public DvtContextInformationType getContextInformationType() {
    return contextInformationType;
  }

  public void setContextInformationType(DvtContextInformationType contextInformationType) {
    this.contextInformationType = contextInformationType;
  }

  public boolean isSDLScenarioInvocation() {
    // An empty list still counts as an SDL scenario invocation; only null makes this false.
    if (this.sdlParamNames != null) {
      return true;
    }
    return false;
  }

  public List<String> getSdlParamNames() {
    return sdlParamNames;
  }

  public void setSdlParamNames(List<String> sdlParamNames) {
    this.sdlParamNames = sdlParamNames;
  }

}
