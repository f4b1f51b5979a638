/*
 * Collects tooltip details into static fields while test mode is on and turns them into a JSON
 * object. The setters fill the shared fields, and getJSON reads them and then clears them, so each
 * snapshot can be taken once; a second call sees the reset values. run, called as a UI action,
 * copies the indented JSON to both clipboards. Every setter and clear does nothing outside test
 * mode.
 */
package ro.evvono.dvt.test;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.DND;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.Utils;

@ProductSafe
@ForTestingOrDebuggingOnly
public class CopyTooltipToClipboardHelper extends Action {

  /**
   * The static fields are shared by all instances and threads; an empty string or -1 means "not
   * set", and clear restores these values.
   */
  private static String fTooltipSignature = "";
  private static String fTooltipContent = "";
  private static String fTooltipUpfSignature = "";
  private static int fColumn = -1;
  private static int fLine = -1;
  private static String fTooltipBitfieldDiagram = "";
  private static String fTooltipWaveDromDiagram = "";
  private static String fTooltipMermaidDiagram = "";
  private static int fWindowWidth = -1;
  private static int fWindowHeight = -1;
  private static String fPreference = "";
  private static String fFile = "";
  private static String fLinterPragma = "";

  /**
   * Outside test mode the action gets no image or tooltip text.
   */
  public CopyTooltipToClipboardHelper() {
    super();
    if (!TestHelper.isTestMode()) {
      return;
    }
    this.setImageDescriptor(DVTImages.INFORMATION);
    this.setToolTipText("Test Mode: Copy tooltip to clipboard");
  }

  @Override
  public void run() {

    if (!TestHelper.isTestMode())
      return;

    try {
      // toString(4) indents each nesting level by four spaces.
      final String jsonString = CopyTooltipToClipboardHelper.getJSON().toString(4);
      // 3: both the clipboard and the selection clipboard
      Utils.copyToClipboard(jsonString, DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
    } catch (JSONException e) {
      DVTLogger.INSTANCE.logError(e);

    }

  }

  /**
   * A JSONException is logged and the partly filled object is still returned.
   */
  public static JSONObject getJSON() {
    JSONObject json = null;
    try {
      json = new JSONObject();
      json.put("ID", 1);

      json.put("FILE", fFile);
      json.put("LINE", fLine);
      json.put("COLUMN", fColumn);
      json.put("SIGNATURE", fTooltipSignature);
      json.put("CONTENT", fTooltipContent);
      json.put("UPF_SIGNATURE", fTooltipUpfSignature);
      json.put("BITFIELD_DIAGRAM", fTooltipBitfieldDiagram);
      json.put("WAVEDROM_DIAGRAM", fTooltipWaveDromDiagram);
      json.put("MERMAID_DIAGRAM", fTooltipMermaidDiagram);
      json.put("WINDOW_WIDTH", fWindowWidth);
      json.put("WINDOW_HEIGHT", fWindowHeight);
      json.put("LINTER_PRAGMA", fLinterPragma);
      // An empty preference falls back to the name of the current tooltip formatter preference.
      json.put("PREFERENCE", fPreference.isEmpty()
          ? CommentUtils.getInstance().getTooltipFormatterPreference().getPreferenceName()
          : fPreference);
    } catch (JSONException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    // Clearing after the build means that reading the snapshot consumes it; outside test mode
    // clear does nothing and the values stay.
    clear();
    return json;

  }

  /**
   * Returns true when any of the signature, content, UPF signature or HTML content strings is
   * non-empty, and false for null input. If a required key is missing, get throws a JSONException,
   * which is logged, and the method then returns true.
   */
  public static boolean hasValidTooltipContent(JSONObject jsonObject) {

    if (jsonObject == null)
      return false;

    try {
      String signature = jsonObject.get("SIGNATURE").toString();
      String content = jsonObject.get("CONTENT").toString();
      String upfSignature = jsonObject.get("UPF_SIGNATURE").toString();
      // HTML_CONTENT is never written by getJSON(), so on its output it is read as empty.
      String htmlContent = jsonObject.optString("HTML_CONTENT", "");

      return !signature.isEmpty() || !content.isEmpty() || !upfSignature.isEmpty() || !htmlContent.isEmpty();
    } catch (JSONException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return true;
  }

  public static void setTooltipComment(String signature, String content, String upfSig) {

    if (!TestHelper.isTestMode())
      return;

    fTooltipSignature = signature == null ? "" : signature;
    fTooltipContent = content == null ? "" : content;
    fTooltipUpfSignature = upfSig == null ? "" : upfSig;
  }

  public static void setLineAndColumn(int lineNo, int columnNo) {

    if (!TestHelper.isTestMode())
      return;

    fLine = lineNo;
    fColumn = columnNo;
  }

  public static void setBitFieldDiagram(String bitFieldDiagram) {

    if (!TestHelper.isTestMode())
      return;

    fTooltipBitfieldDiagram = bitFieldDiagram;
  }

  public static void setWaveDromDiagram(String waveDrom) {
    if (!TestHelper.isTestMode())
      return;

    fTooltipWaveDromDiagram = waveDrom == null ? "" : waveDrom;
  }

  public static void setMermaidDiagram(String mermaid) {
    if (!TestHelper.isTestMode())
      return;

    fTooltipMermaidDiagram = mermaid == null ? "" : mermaid;
  }

  public static void setWindowSize(int windowWidth, int windowHeight) {
    if (!TestHelper.isTestMode())
      return;
    fWindowWidth = windowWidth;
    fWindowHeight = windowHeight;
  }

  /**
   * Writes the same field as the content argument of setTooltipComment, so whichever of the two
   * runs last wins.
   */
  public static void setOldTooltipContent(String tooltip) {
    if (!TestHelper.isTestMode())
      return;
    fTooltipContent = tooltip == null ? "" : tooltip;
  }

  /**
   * @param absolutePath the fFile to set
   */
  public static void setFile(String absolutePath) {
    if (!TestHelper.isTestMode())
      return;
    fFile = absolutePath == null ? "" : absolutePath;
  }

  /**
   * @param preference the fPreference to set
   */
  public static void setPreference(String preference) {
    if (!TestHelper.isTestMode())
      return;

    // If the preference is set to AUTO append the used format preference
    DVTComment.CommentFormat currentPreference = CommentUtils.getInstance().getTooltipFormatterPreference();
    // The preference is recorded only when the current formatter preference is AUTO, as the AUTO
    // name, then " - ", then the given value. Otherwise fPreference keeps its value, and getJSON
    // falls back to the current preference name if it is empty.
    if (currentPreference == DVTComment.CommentFormat.AUTO) {
      fPreference = preference == null ? ""
          : currentPreference.getPreferenceName() + " - " + preference;
    }

  }

  /**
   * @param fLinterPragma the linter pragma to set
   */
  public static void setLinterPragma(String fLinterPragma) {

    if (!TestHelper.isTestMode())
      return;
    // The parameter hides the static field, so the field is named through the class.
    CopyTooltipToClipboardHelper.fLinterPragma = fLinterPragma;

  }

  /**
   * Resets every field to its "not set" value.
   */
  public static void clear() {

    if (!TestHelper.isTestMode())
      return;

    fTooltipSignature = "";
    fTooltipContent = "";
    fTooltipUpfSignature = "";
    fColumn = -1;
    fLine = -1;
    fTooltipBitfieldDiagram = "";
    fTooltipWaveDromDiagram = "";
    fTooltipMermaidDiagram = "";
    fWindowWidth = -1;
    fWindowHeight = -1;
    fFile = "";
    fPreference = "";
    fLinterPragma = "";

  }

}
