package ro.evvono.dvt;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;

import ro.evvono.dvt.settings.DVTSConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.AutobuildDisabledDialog;
import ro.evvono.dvt.ui.InvalidSettingsLocationDialog;

public class DVTSanityCheck
{
    /**
     * Show a warning to user when autobuild is not enabled
     */
    protected static void checkAutoBuildEnabled()
    {
        if( ResourcesPlugin.getWorkspace().isAutoBuilding() )
        {
            // do not perform check when autobuild is set
            return;
        }

        // The dialog shows only when autobuild is off and this preference is true; either
        // condition alone returns early.
        if( !DVTPlugin.getDefault().getPreferenceStore().getBoolean( "ro.evvono.dvt.PERFORM_AUTOBUILD_DISABLED_CHECK" ) )
        {
            // do not perform check when disabled from preferences
            return;
        }
        
    	AutobuildDisabledDialog.show();
    }
	
	
    /**
     * Show a warning to user when common settings paths do not exist
     */
    protected static void checkCommonSettingsDir()
    {
        // do not perform check in test mode unless explicitly enabled
        if (TestHelper.isTestMode() && ! "true".equalsIgnoreCase( System.getenv("ENABLE_COMMON_SETTINGS_PATHS_CHECK") ) )
        	return;
        
        if( !DVTPlugin.getDefault().getPreferenceStore().getBoolean( "common.settings.paths.check" ) )
        {
            // do not perform check when disabled from preferences
        	return;
        }
        
        // Both sets start small because one entry is added per configured settings path.
        Set<String> validPaths = new HashSet<String>( 2 );
        Set<String> invalidPaths = new HashSet<String>( 2 );
        
        checkExistCommonSettingsPaths( validPaths, invalidPaths );
        // The dialog is skipped unless at least one path is missing; having only valid paths is
        // not reported.
        if( invalidPaths.isEmpty() )
        {
            return;
        }
        
        InvalidSettingsLocationDialog.show( validPaths, invalidPaths );
    }
    
    
    /**
     * Checks if the common settings paths exist
     * 
     * @param validPaths storage for existing paths
     * @param invalidPaths storage for missing paths
     */
    private static void checkExistCommonSettingsPaths( Set<String> validPaths, Set<String> invalidPaths )
    {
        // A null path list leaves both sets empty, so the caller shows no dialog.
        if( DVTSConstants.DVT_COMMON_SETTINGS == null )
        {
            return;
        }
        
        for( int i = 0; i < DVTSConstants.DVT_COMMON_SETTINGS.length; i++ )
        {
            File commonSettingsDir = new File( DVTSConstants.DVT_COMMON_SETTINGS[i] );
            if( commonSettingsDir.exists() )
            {
                // Entries carry a "> " prefix for display, and since they go into sets, duplicate
                // paths appear only once.
                validPaths.add( "> " + commonSettingsDir.toString().trim() );
            }
            else
            {
                invalidPaths.add( "> " + commonSettingsDir.toString().trim() );
            }
        }
        return;
    }    
}
