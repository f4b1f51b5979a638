/*
 * Supplies the icon and label for each row of a trace view, and keeps a map of signal values read
 * from the wave viewer. Rows whose wrapped object is a String are header rows, shown verbatim and
 * given images by their "Writers" or "Readers" prefix. Other rows are read through the
 * WhyViewElement that TCViewUtils extracts from the wrapper: its statement kind picks the image
 * first, then the kind of its point's signal. getSignalValue only sees values that
 * updateSignalValueCache has stored, and clearCache drops all of them.
 */
package ro.evvono.dvt.ui.views.trace.connections;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.WhyViewElement;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class WhyViewLabelProvider extends DVTBaseLabelProvider {

   // Signal values keyed by the element text
   Map<String, String> signalValueCache = new HashMap<>();

   @Override
   public Image getImage(Object wrapper) {
      if (!(wrapper instanceof IDVTElementWrapper)) {
         return DVTImages.imageCache.getImage(DVTImages.NONE);
      }

      WhyViewElement element = TCViewUtils.getWhyViewElementFromWrapper((IDVTElementWrapper) wrapper);
      // With no WhyViewElement, the row may be a header string; only a "Writers" or "Readers"
      // prefix gets a dedicated image, and anything else gets the blank image.
      if (element == null) {
         Object obj = ((IDVTElementWrapper) wrapper).getRfElement();
         if (obj instanceof String && ((String) obj).startsWith("Writers")) {
            return DVTImages.imageCache.getImage(DVTImages.TRACE_WHY_WRITERS_HEADER);
         }

         if (obj instanceof String && ((String) obj).startsWith("Readers")) {
            return DVTImages.imageCache.getImage(DVTImages.TRACE_WHY_READERS_HEADER);
         }

         return DVTImages.imageCache.getImage(DVTImages.NONE);
      }

      TCStatement.TCStatementKind statementKind = element.kind;
      // Kinds not listed in the switch, and a null kind, fall through to the signal-based image
      // below.
      if (statementKind != null) {
         switch (statementKind) {
            case PORT_CONNECTION:
               return DVTImages.imageCache.getImage(DVTImages.TRACE_WHY_PORT_CONNECTION);
            case ASSIGN:
            case ALIAS:
               return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSIGN);
            case PORT_EXPRESSION:
               return DVTImages.imageCache.getImage(DVTImages.OUTLINE_NODIR_PORT);
            case SEQUENTIAL_ALWAYS_BLOCK:
            case CONCURRENT_ALWAYS_BLOCK:
               return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ALWAYS);

            case WRITER:
               return DVTImages.imageCache.getImage(DVTImages.TRACE_WHY_WRITER_MATCH);
            case READER:
               return DVTImages.imageCache.getImage(DVTImages.TRACE_WHY_READER_MATCH);
         }
      }

      IRfNamedElement signal = element.point.signal;
      // For a HierarchicalElement only the first segment is examined, so the image reflects the
      // outermost element of the path.
      if (signal instanceof HierarchicalElement) {
         signal = ((HierarchicalElement) signal).getFirstSegment();
      }
      if (signal instanceof IRfPortElement) {
         IRfPortElement port = (IRfPortElement) signal;
         // Precedence is: input, output or inout ports use their own image, then modport, then
         // interface port, then a direction-less port image.
         if (port.isInput() || port.isOutput() || port.isInout()) {
            return port.getImage();
         } else if (port.isModportPort()) {
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODPORT);
         } else if (port.isInterfacePort()) {
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_PORT);
         } else {
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_NODIR_PORT);
         }
      }

      return signal.getImage();
   }

   @Override
   public String getText(Object wrapper) {
      if (!(wrapper instanceof IDVTElementWrapper)) {
         return "";
      }

      Object rfElement = ((IDVTElementWrapper) wrapper).getRfElement();
      // String payloads are returned before any WhyViewElement lookup, so header rows never reach
      // element.toString().
      if (rfElement instanceof String) {
         return (String) rfElement;
      }

      WhyViewElement element = TCViewUtils.getWhyViewElementFromWrapper((IDVTElementWrapper) wrapper);
      if (element == null) {
         return "";
      }

      return element.toString();
   }

   /**
    * Caches the signal value
    * @param element - the element for which the value should be stored
    */
   public void updateSignalValueCache(IDVTElementWrapper element) {
      WhyViewElement whyElement = TCViewUtils.getWhyViewElementFromWrapper(element);
      if (whyElement == null) {
         return;
      }

      // computeSignalValue returns "" for writer and reader rows and whenever an input is missing;
      // such empty results leave any earlier cached value for this text in place.
      String signalValue = computeSignalValue(whyElement);
      if (signalValue == null || signalValue.isEmpty()) {
         return;
      }

      signalValueCache.put(whyElement.text, signalValue);
   }

   // Gets the signal value of the point's signal from the wave viewer
   private String computeSignalValue(WhyViewElement element) {
      if (element == null) {
         return "";
      }

      // Writer and reader match rows carry no signal value.
      if (element.kind == TCStatement.TCStatementKind.WRITER || element.kind == TCStatement.TCStatementKind.READER) {
         return "";
      }

      TCPathPoint point = element.point;
      if (point == null) {
         return "";
      }
      TCNode node = point.node;

      IRfNamedElement signal = point.signal;
      if (signal == null || node == null) {
         return "";
      }
      // The wave viewer is queried with the node's element path, the signal's label text and the
      // Eclipse project of the node's named element; if any of these inputs is missing, the method
      // returns "" instead.
      ElementPath elementPath = node.getElementPath();
      String signalName = DHViewUtils.getSignalLabelText(signal);
      IRfNamedElement namedElement = node.namedElement;
      if (namedElement == null) {
         return "";
      }
      IRfSingleLangProject rfProject = namedElement.getRfProject();
      if (rfProject == null) {
         return "";
      }
      return DVTWaveViewIDEFactory.getInstance().getSignalValueForElementPath(elementPath, signalName, rfProject.getProject());
   }

   /**
    * Reads only the cache, never the wave viewer; it returns null when nothing was cached for this
    * text, unlike the "" of the early exits.
    */
   public String getSignalValue(Object item) {
      if (!(item instanceof IDVTElementWrapper)) {
         return "";
      }

      IDVTElementWrapper wrapper = (IDVTElementWrapper) item;
      WhyViewElement whyElement = TCViewUtils.getWhyViewElementFromWrapper(wrapper);
      if (whyElement == null) {
         return "";
      }

      if (whyElement.kind == TCStatement.TCStatementKind.WRITER || whyElement.kind == TCStatement.TCStatementKind.READER) {
         return "";
      }

      return signalValueCache.get(whyElement.text);
   }

   public void clearCache() {
      signalValueCache.clear();
   }

   /**
    * Joins the label and the cached value as "text[value]"; for example, the label "a = b" with
    * the value "1" gives "a = b[1]". A null or empty value leaves the label unchanged.
    */
   public String testGetText(Object item) {
      String elementText = getText(item);
      String value = getSignalValue(item);
      if (value == null || value.isEmpty()) {
         return elementText;
      }
      return String.format("%s[%s]", elementText, value);
   }
}
