/*
 * Renders cells of the trace connections Other view. Name text, base images and default fonts come
 * from a wrapped DHPortsLabelProvider, and this class adds the current signal value, a red bold
 * why port and end-kind overlays. update builds a StyledString, and the signal value styler reads
 * the hasXValue field when getStyleRanges runs, so update must set that field before asking for
 * the ranges and clear it after each cell. The static helpers apply the same value-to-color rule
 * outside a cell update.
 */
package ro.evvono.dvt.ui.views.trace.connections;

import java.util.regex.Matcher;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsBatch;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHPortsLabelProvider;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.StringMatcher;

public class TCPortsLabelProvider extends StyledCellLabelProvider implements IMembersLabelProvider {
  /**
   * Color used when painting signal values
   */
  public static final Color SIGNAL_VALUE_COLOR = DVTColorUtil.INSTANCE.getColor(128, 128, 128);
  /**
   * Color for a bracketed signal value that matches the short-circuit pattern, in place of the
   * grey SIGNAL_VALUE_COLOR.
   */
  public static final Color SHORT_CIRCUIT_SIGNAL_VALUE_COLOR = DVTColorUtil.INSTANCE.getColor(190, 80, 70);
  private final DHPortsLabelProvider delegate;

  // the matcher defining which ports should be written in bold
  private StringMatcher boldMatcher;

  // the view
  private TraceConnectionsView view;

  /**
   * Per-cell flag shared between update and signalValueStyler; it is true only while the current
   * cell's value is a short circuit.
   */
  private boolean hasXValue;

  /**
   * Creates a label provider for use within {@link TraceConnectionsView}
   * <p>
   * Aims to reuse most of the functionality already implemented in
   * {@link DHPortsLabelProvider} and add the specific details.
   *
   * @param treeView
   *          the <i>Other</i> view
   */
  public TCPortsLabelProvider(TraceConnectionsView treeView) {
    // Rejecting null here means view is never null afterwards, which getImage relies on without
    // checking.
    if (treeView == null) {
      throw new IllegalArgumentException(TCPortsLabelProvider.class.getName() + " requires a " + TraceConnectionsView.class.getName());
    }
    view = treeView;
    delegate = new DHPortsLabelProvider();
  }

  @Override
  public void update(ViewerCell cell) {
    Object element = cell.getElement();
    String text = getText(element);
    // With no text the cell is left exactly as it was: no value lookup, style, image or color is
    // applied.
    if (text == null || text.isEmpty()) {
      return;
    }
    String signalValue = getSignalValue(element);

    // Must run before getStyleRanges below, because the styler picks its color from hasXValue at
    // that moment.
    if(containsShortCircuit(signalValue)){
      hasXValue = true;
    }

    boolean isBold = boldMatcher != null && ViewsUtils.matchCamelCaseOrRegex(boldMatcher, text);
    StyledString styledString = new StyledString(text);
    if (!signalValue.isEmpty()) {
      // Bold is applied only inside this branch, so a name that matches the bold matcher but has
      // no signal value keeps its plain style.
      if (isBold) {
        styledString.setStyle(0, text.length(), boldStyler);
      }
      // For example, text "clk" with value "1" becomes "clk [1]", with only " [1]" styled in the
      // value color.
      String signalText = " [" + signalValue + "]";
      styledString.append(signalText, signalValueStyler);
    }
    cell.setText(styledString.toString());
    cell.setStyleRanges(styledString.getStyleRanges());
    cell.setImage(getImage(element));

    Color fg = getForeground(element);
    if (fg != null) {
      cell.setForeground(fg);
    }

    super.update(cell);

    // reset hasXValue so the next cell starts without the short circuit color
    hasXValue = false;
  }

  private final StyledString.Styler signalValueStyler = new StyledString.Styler() {
    @Override
    public void applyStyles(TextStyle textStyle) {
      if(hasXValue){
        textStyle.foreground = SHORT_CIRCUIT_SIGNAL_VALUE_COLOR;
      } else{
        textStyle.foreground = SIGNAL_VALUE_COLOR;
      }
    }
  };

  private final StyledString.Styler boldStyler = new StyledString.Styler() {
    FontRegistry fontRegistry = JFaceResources.getFontRegistry();

    @Override
    public void applyStyles(TextStyle textStyle) {
      Display display = Display.getCurrent();
      if (display == null) {
        return;
      }
      // The bold variant is looked up by the name of the system font's first FontData; off the UI
      // thread, where there is no current display, the style is left unchanged.
      textStyle.font = fontRegistry.getBold(display.getSystemFont().getFontData()[0].getName());
    }
  };

  @Override
  public Color getForeground(Object wrapper) {
    if (!(wrapper instanceof IDVTElementWrapper)) {
      return null;
    }
    Object elem = ((IDVTElementWrapper) wrapper).getRfElement();
    if (!(elem instanceof IRfNamedElement)) {
      return null;
    }
    IRfNamedElement hotItem = (IRfNamedElement) elem;
    Display d = Display.getCurrent();
    // The why port is matched by identity, not equality, and red is returned only when a current
    // display exists; every other element keeps the default foreground.
    if (view != null
        && hotItem == view.getPortsViewWhyPort()
        && d != null) {
      return d.getSystemColor(SWT.COLOR_RED);
    } else {
      return null;
    }

  }

  @Override
  public Image getImage(Object wrapper) {
    if (!(wrapper instanceof IDVTElementWrapper)) {
      return DVTImages.imageCache.getImage(DVTImages.NONE);
    }

    Image image = delegate.getImage(wrapper);

    // change overlay based on node to be highlighted
    TCNode selectedNode = view.getSelectedNode();
    // The regular selected node takes precedence; the why node is used only when no regular node
    // is selected, and with neither the delegate's image is returned undecorated.
    if (selectedNode == null) {
      selectedNode = view.getSelectedWhyNode();
    }
    if (selectedNode == null) {
      return image;
    }

    Object element = ((IDVTElementWrapper) wrapper).getRfElement();
    if (!(element instanceof IRfNamedElement)) {
      return image;
    }

    // The view classifies the point formed by the highlighted node and this element, and that kind
    // chooses the overlay drawn on the delegate's image.
    TCViewUtilsBatch.TCEndPointKind endKind = view.isEndSignalPoint(TCPathPoint.of(selectedNode, (IRfNamedElement) element, null));

    return TCViewUtils.getEndKindDecoratedImage(image, endKind);
  }

  @Override
  public Color getBackground(Object element) {
    return null;
  }

  @Override
  public Font getFont(Object wrapper, int columnIndex) {
    if (!(wrapper instanceof IDVTElementWrapper)) {
      return null;
    }
    Object element = ((IDVTElementWrapper) wrapper).getRfElement();
    if (!(element instanceof IRfNamedElement)) {
      return null;
    }
    IRfNamedElement hotItem = (IRfNamedElement) element;
    // Same identity test as getForeground; when the registry or display is missing this falls
    // through to the delegate's font.
    if (view != null
        && hotItem == view.getPortsViewWhyPort()) {
      FontRegistry fontRegistry = JFaceResources.getFontRegistry();
      Display display = Display.getCurrent();
      if (fontRegistry != null && display != null) {
        return fontRegistry.getBold(display.getSystemFont().getFontData()[0].getName());
      }
    }

    return delegate.getFont(wrapper, columnIndex);
  }

  @Override
  public String getText(Object wrapper) {
    return delegate.getText(wrapper);
  }

  public String getSignalValue(Object wrapper){
    // A value is looked up only for a BasicElementWrapper whose ELEMENT_PATH info is an
    // ElementPath and whose element is named; every other case, including an element without a
    // project, yields an empty string.
    if (wrapper instanceof BasicElementWrapper) {
      BasicElementWrapper elementWrapper = (BasicElementWrapper) wrapper;
      Object additionalInfo = elementWrapper
        .getAdditionalInfo(IDVTElementWrapper.Attribute.ELEMENT_PATH);
      if (additionalInfo instanceof ElementPath) {
        ElementPath elementPath = (ElementPath) additionalInfo;
        Object element = elementWrapper.getRfElement();
        if (element instanceof IRfNamedElement) {
          IRfNamedElement namedElement = (IRfNamedElement) element;
          // The delegate's display text is passed together with the path and the project to the
          // wave viewer factory for the lookup.
          String text = delegate.getText(wrapper);
          IRfSingleLangProject rfProject = namedElement.getRfProject();
          if (rfProject == null) {
            return "";
          }
          return DVTWaveViewIDEFactory
            .getInstance()
            .getSignalValueForElementPath(elementPath, text, rfProject.getProject());
        }
      }
    }

    return "";
  }

  @Override
  public void setBoldMatcher(StringMatcher portToPromote) {
    boldMatcher = portToPromote;
  }

  public static boolean containsShortCircuit(String value){
    // matches() requires the whole value to fit the pattern, so a value that merely contains a
    // matching part does not count.
    Matcher matcher = DVTVCDUtils.SHORT_CIRCUIT_PATTERN.matcher(value);
    return matcher.matches();
  }

  public static Color getSignalColorForValue(String signalValue){
    // Returns the same two colors that signalValueStyler chooses between, for callers outside a
    // cell update.
    if(containsShortCircuit(signalValue)){
      return SHORT_CIRCUIT_SIGNAL_VALUE_COLOR;
    }
    return SIGNAL_VALUE_COLOR;
  }
}
