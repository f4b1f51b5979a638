/*
 * Reads and rewrites a fixed list of font preference keys in the workbench preference node, so
 * that many editors, consoles and viewers change font together. The increase and decrease entry
 * points both go through changeFont, which steps each stored size by one point within a fixed
 * range and then flushes the instance scope. setFont writes one font to every key or resets them
 * all, and getFont reports the single font they share. When reading, a value missing from the
 * instance scope falls back to the default scope; writes go only to the instance scope.
 */
package ro.evvono.dvt.ui.actions.editor.fonts;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A set of utils used for font management.
 * 
 *
 */
public class FontUtils {
	
	static void increaseFont() {
		changeFont(1);
	}

    static void decreaseFont() {
    	changeFont(-1);
    }
    
    /**
     * Preference keys under the workbench node, walked in this order by all three operations; a
     * key absent from both scopes is skipped when reading.
     */
    private static final String[] ALL_FONT_PREFERENCES = new String[] {
        "com.telsalix.team.ui.consoleFont",
        "org.eclipse.cdt.debug.ui.ModulesDetailPaneFont",
        "org.eclipse.cdt.internal.ui.compare.AsmMergeViewer",
        "org.eclipse.cdt.internal.ui.compare.CMergeViewer",
        "org.eclipse.cdt.make.internal.ui.compare.MakefileMergeViewer",
        "org.eclipse.cdt.ui.buildconsole.ConsoleFont",
        "org.eclipse.cdt.ui.editors.textfont",
        "org.eclipse.compare.contentmergeviewer.TextMergeViewer",
        "org.eclipse.debug.ui.DetailPaneFont",
        "org.eclipse.debug.ui.MemoryViewTableFont",
        "org.eclipse.debug.ui.consoleFont",
        "org.eclipse.dltk.debug.ui.dbgpLogView.txtViewFont",
        "org.eclipse.dltk.ruby.internal.ui.compare.RubyMergeViewer",
        "org.eclipse.dltk.tcl.internal.ui.compare.TclMergeViewer",
        "org.eclipse.egit.ui.CommitMessageEditorFont",
        "org.eclipse.egit.ui.CommitMessageFont",
        "org.eclipse.egit.ui.DiffHeadlineFont",
        "org.eclipse.jdt.internal.ui.compare.JavaMergeViewer",
        "org.eclipse.jdt.internal.ui.compare.PropertiesFileMergeViewer",
        "org.eclipse.jdt.ui.PropertiesFileEditor.textfont",
        "org.eclipse.jdt.ui.editors.textfont",
        "org.eclipse.jface.textfont",
        "org.eclipse.ui.workbench.texteditor.blockSelectionModeFont",
        "org.eclipse.wst.sse.ui.textfont",
        "pref_console_font",
        "preference.console.font",
        "ro.evvono.dvt.ui.console.buildConsoleFont",
        "ro.evvono.edt.ui.editor.textfont",
        "ro.evvono.pssdt.ui.editor.textfont",
        "ro.evvono.msdldt.ui.editor.textfont",
        "ro.evvono.slndt.ui.editor.textfont",
        "ro.evvono.vhdldt.ui.editor.textfont",
        "ro.evvono.vlogdt.ui.editor.textfont",
        "terminal.views.view.font.definition",
    };

	/**
	 * Changes the font size by the given amount
	 */
	private static void changeFont(int changeBy) {
	    try {
	        // Writes go to this instance-scope node, while the default-scope node below only
	        // supplies a value when no instance value is stored.
	        IEclipsePreferences workbenchPreferences = InstanceScope.INSTANCE.getNode("org.eclipse.ui.workbench");
	        IEclipsePreferences defaultPreferences = DefaultScope.INSTANCE.getNode("org.eclipse.ui.workbench");

	        for (String fontPreference : ALL_FONT_PREFERENCES) {
	            String value = workbenchPreferences.get(fontPreference, null);
	            if (value == null) {
	                value = defaultPreferences.get(fontPreference, null); 
	            }
	            if (value != null) {
	                // Only the first FontData of a stored value is resized, and only that entry is
	                // written back by the put below.
	                FontData[] fontData = PreferenceConverter.basicGetFontData(value);
	                if(fontData != null && 0 != fontData.length) {
	                    int newSize = fontData[0].getHeight() + changeBy;
	                    // Out-of-range sizes are refused rather than capped: a 10-point font
	                    // decreased becomes 9 and is stored, but a 3-point font decreased would
	                    // become 2 and is left unchanged, as is 64 increased to 65.
	                    if (newSize >= 3 && newSize <= 64) {
	                        fontData[0].setHeight(newSize);
	                        workbenchPreferences.put(fontPreference, fontData[0].toString());
	                    }
	                }
	            }
	        }
	        // Changed instance values are persisted once, after all keys are processed; an
	        // exception here or inside the loop is logged, and keys after the failing one are not
	        // updated.
	        workbenchPreferences.flush();
	    } catch (Exception e) {
	    	DVTLogger.INSTANCE.logError(e);
	    }
	}
	
	/**
	 * Set a specified font data to the appropriate configuration files.
	 */
	public static FontData setFont(FontData fontData) {
        try {
            IPreferenceStore workbenchPreferences = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.eclipse.ui.workbench");

            for (String fontPreference : ALL_FONT_PREFERENCES) {
        		// Passing null resets every key to its default value instead of storing a font.
        		if ( fontData == null) {
        			workbenchPreferences.setToDefault(fontPreference);
        		} else {
        			workbenchPreferences.setValue(fontPreference, fontData.toString());
        		}
            }
        } catch (Exception e) {
        	DVTLogger.INSTANCE.logError(e);
        }
        
        return null;
	}

	/**
	 * Returns the configured editor font or <code>null</code> if the fonts are not all identical.
	 */
	public static FontData getFont() {
		FontData result = null;
		
        try {
            IEclipsePreferences workbenchPreferences = InstanceScope.INSTANCE.getNode("org.eclipse.ui.workbench");
            IEclipsePreferences defaultPreferences = DefaultScope.INSTANCE.getNode("org.eclipse.ui.workbench");

            for (String fontPreference : ALL_FONT_PREFERENCES) {
                String value = workbenchPreferences.get(fontPreference, null);
                if (value == null) {
                    value = defaultPreferences.get(fontPreference, null); 
                }
                if (value != null) {
                    FontData[] fontData = PreferenceConverter.basicGetFontData(value);
                    if(fontData != null && 0 != fontData.length) {
                    	// The first parsed font becomes the reference; any later key holding a
                    	// different font makes the method return null at once, for example two
                    	// editors set to 10 and 12 points.
                    	if (result == null) {
                    		result = fontData[0];
                    	} else if (!(result.equals(fontData[0]))) {
                    		return null;
                    	}
                    }
                }
            }
            workbenchPreferences.flush();
        } catch (Exception e) {
        	DVTLogger.INSTANCE.logError(e);
        }
        
        // When no key yields a font, a new FontData is returned instead of null, so null only
        // signals fonts that differ.
        if ( result == null) {
        	result = new FontData();
        }
	    
        return result;
	}
	
}
