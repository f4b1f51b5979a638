/*
 * Maps a nature ID and a quick-help category ID to the path of a help page. The five category IDs
 * pick a page kind, and for each kind there are six paths, one per help bundle, built in the form
 * "/bundle/help/Page.html". getHelpSectionPath checks the category first and the nature second,
 * using exact string comparison. A null argument, an unknown category or an unknown nature all
 * return the empty string, which callers read as "no page".
 */
package ro.evvono.dvt.ui.actions.quickhelp;

public class QuickHelpUtils {

  /**
   * The category argument is compared against these values. ShowHelpPage passes its command ID as
   * the category, so a command gets a page only if its ID equals one of these strings.
   */
  public static final String ID_SHORTCUTS = "ro.evvono.dvt.quickhelp.shortcutslist";
  public static final String ID_ICONS = "ro.evvono.dvt.quickhelp.iconslist";
  public static final  String ID_DECORATIONS = "ro.evvono.dvt.quickhelp.decorationslist";
  public static final String ID_QA = "ro.evvono.dvt.quickhelp.qa";
  public static final String ID_TIPS_AND_TRICKS = "ro.evvono.dvt.quickhelp.tipsandtricks";

  /**
   * Shortcut pages, one per bundle. Each path starts with a bundle segment followed by the page
   * inside it, and ShowHelpPage passes it unchanged to the workbench help system.
   */
  public static final String VLOGDT_HELP_SHORTCUTS_PATH = "/ro.evvono.vlogdt.help/help/Common_Shortcuts.html";
  public static final String EDT_HELP_SHORTCUTS_PATH = "/ro.evvono.edt.help/help/Common_Shortcuts.html";
  public static final String SLNDT_HELP_SHORTCUTS_PATH = "/ro.evvono.slndt.help/help/Common_Shortcuts.html";
  public static final String MSDLDT_HELP_SHORTCUTS_PATH = "/ro.evvono.msdldt.help/help/Common_Shortcuts.html";
  public static final String PSSDT_HELP_SHORTCUTS_PATH = "/ro.evvono.pssdt.help/help/Common_Shortcuts.html";
  public static final String VHDLDT_HELP_SHORTCUTS_PATH = "/ro.evvono.vhdldt.help/help/Common_Shortcuts.html";

  /**
   * Icon pages for the same six bundles; only the page file name differs from the shortcut group.
   */
  public static final String VLOGDT_HELP_ICONS_PATH = "/ro.evvono.vlogdt.help/help/Icons.html";
  public static final String EDT_HELP_ICONS_PATH = "/ro.evvono.edt.help/help/Icons.html";
  public static final String SLNDT_HELP_ICONS_PATH = "/ro.evvono.slndt.help/help/Icons.html";
  public static final String MSDLDT_HELP_ICONS_PATH = "/ro.evvono.msdldt.help/help/Icons.html";
  public static final String PSSDT_HELP_ICONS_PATH = "/ro.evvono.pssdt.help/help/Icons.html";
  public static final String VHDLDT_HELP_ICONS_PATH = "/ro.evvono.vhdldt.help/help/Icons.html";

  /**
   * Decoration pages, following the same bundle-to-path pattern.
   */
  public static final String VLOGDT_HELP_DECORATIONS_PATH = "/ro.evvono.vlogdt.help/help/Decorations.html";
  public static final String EDT_HELP_DECORATIONS_PATH = "/ro.evvono.edt.help/help/Decorations.html";
  public static final String SLNDT_HELP_DECORATIONS_PATH = "/ro.evvono.slndt.help/help/Decorations.html";
  public static final String MSDLDT_HELP_DECORATIONS_PATH = "/ro.evvono.msdldt.help/help/Decorations.html";
  public static final String PSSDT_HELP_DECORATIONS_PATH = "/ro.evvono.pssdt.help/help/Decorations.html";
  public static final String VHDLDT_HELP_DECORATIONS_PATH = "/ro.evvono.vhdldt.help/help/Decorations.html";

  /**
   * Question-and-answer pages, following the same pattern.
   */
  public static final String VLOGDT_HELP_QA_PATH = "/ro.evvono.vlogdt.help/help/QandA.html";
  public static final String EDT_HELP_QA_PATH = "/ro.evvono.edt.help/help/QandA.html";
  public static final String SLNDT_HELP_QA_PATH = "/ro.evvono.slndt.help/help/QandA.html";
  public static final String MSDLDT_HELP_QA_PATH = "/ro.evvono.msdldt.help/help/QandA.html";
  public static final String PSSDT_HELP_QA_PATH = "/ro.evvono.pssdt.help/help/QandA.html";
  public static final String VHDLDT_HELP_QA_PATH = "/ro.evvono.vhdldt.help/help/QandA.html";

  /**
   * Tips-and-tricks pages, which complete the five categories.
   */
  public static final String VLOGDT_HELP_TIPSTRICKS_PATH = "/ro.evvono.vlogdt.help/help/Tips_and_Tricks.html";
  public static final String EDT_HELP_TIPSTRICKS_PATH = "/ro.evvono.edt.help/help/Tips_and_Tricks.html";
  public static final String SLNDT_HELP_TIPSTRICKS_PATH = "/ro.evvono.slndt.help/help/Tips_and_Tricks.html";
  public static final String MSDLDT_HELP_TIPSTRICKS_PATH = "/ro.evvono.msdldt.help/help/Tips_and_Tricks.html";
  public static final String PSSDT_HELP_TIPSTRICKS_PATH = "/ro.evvono.pssdt.help/help/Tips_and_Tricks.html";
  public static final String VHDLDT_HELP_TIPSTRICKS_PATH = "/ro.evvono.vhdldt.help/help/Tips_and_Tricks.html";

  /**
   * Returns a path from the constants above, or "" when there is no match; the result is never
   * null. For example, ("ro.evvono.vhdldt.VhdlNature", ID_ICONS) returns
   * "/ro.evvono.vhdldt.help/help/Icons.html".
   */
  public static String getHelpSectionPath(String nature, String category) {

    // Both arguments must be non-null before equals can be called on them.
    if ((nature == null) || (category == null)) {
      return "";
    } else {

      // Comparisons are exact and case-sensitive, so a nature ID with different case or extra
      // spaces falls through to "".
      if (category.equals(ID_SHORTCUTS)) {
        if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
          return VLOGDT_HELP_SHORTCUTS_PATH;
        } else if (nature.equals("ro.evvono.edt.enature")) {
            return EDT_HELP_SHORTCUTS_PATH;
        } else if (nature.equals("ro.evvono.slndt.slnnature")) {
            return SLNDT_HELP_SHORTCUTS_PATH;
        } else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
            return MSDLDT_HELP_SHORTCUTS_PATH;
        } else if (nature.equals("ro.evvono.pssdt.pssnature")) {
            return PSSDT_HELP_SHORTCUTS_PATH;
        } else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
            return VHDLDT_HELP_SHORTCUTS_PATH;
        } else {
            // A known category paired with an unlisted nature gives "" instead of a page from
            // another bundle.
            return "";
        }


      } else if (category.equals(ID_ICONS)) {
          if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
            return VLOGDT_HELP_ICONS_PATH;
          } else if (nature.equals("ro.evvono.edt.enature")) {
              return EDT_HELP_ICONS_PATH;
          } else if (nature.equals("ro.evvono.slndt.slnnature")) {
              return SLNDT_HELP_ICONS_PATH;
          } else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
              return MSDLDT_HELP_ICONS_PATH;
          } else if (nature.equals("ro.evvono.pssdt.pssnature")) {
              return PSSDT_HELP_ICONS_PATH;
          } else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
              return VHDLDT_HELP_ICONS_PATH;
          } else {
              return "";
          }

      } else if (category.equals(ID_DECORATIONS)) {
          if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
            return VLOGDT_HELP_DECORATIONS_PATH;
          } else if (nature.equals("ro.evvono.edt.enature")) {
              return EDT_HELP_DECORATIONS_PATH;
          } else if (nature.equals("ro.evvono.slndt.slnnature")) {
              return SLNDT_HELP_DECORATIONS_PATH;
          } else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
              return MSDLDT_HELP_DECORATIONS_PATH;
          } else if (nature.equals("ro.evvono.pssdt.pssnature")) {
              return PSSDT_HELP_DECORATIONS_PATH;
          } else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
              return VHDLDT_HELP_DECORATIONS_PATH;
          } else {
              return "";
          }

      } else if (category.equals(ID_QA)) {
          if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
            return VLOGDT_HELP_QA_PATH;
          } else if (nature.equals("ro.evvono.edt.enature")) {
              return EDT_HELP_QA_PATH;
          } else if (nature.equals("ro.evvono.slndt.slnnature")) {
              return SLNDT_HELP_QA_PATH;
          } else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
              return MSDLDT_HELP_QA_PATH;
          } else if (nature.equals("ro.evvono.pssdt.pssnature")) {
              return PSSDT_HELP_QA_PATH;
          } else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
              return VHDLDT_HELP_QA_PATH;
          } else {
              return "";
          }

      } else if (category.equals(ID_TIPS_AND_TRICKS)) {
          if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
            return VLOGDT_HELP_TIPSTRICKS_PATH;
          } else if (nature.equals("ro.evvono.edt.enature")) {
              return EDT_HELP_TIPSTRICKS_PATH;
          } else if (nature.equals("ro.evvono.slndt.slnnature")) {
              return SLNDT_HELP_TIPSTRICKS_PATH;
          } else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
              return MSDLDT_HELP_TIPSTRICKS_PATH;
          } else if (nature.equals("ro.evvono.pssdt.pssnature")) {
              return PSSDT_HELP_TIPSTRICKS_PATH;
          } else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
              return VHDLDT_HELP_TIPSTRICKS_PATH;
          } else {
              return "";
          }

      } else {
          // A category that matches none of the five IDs gives "", whatever the nature.
          return "";
      }
    }
  }
}
