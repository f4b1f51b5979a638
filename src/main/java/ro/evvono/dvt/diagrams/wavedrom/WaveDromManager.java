/*
 * Supplies the platform-specific parts of the WaveDrom manager: one shared instance, a switch read
 * from the environment, listener start-up, the dark-mode flag taken from the diagram invert-colors
 * preference, and the description length limit that the base class reads when it builds its
 * too-large error message.
 */
package ro.evvono.dvt.diagrams.wavedrom;

import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.preferences.DiagramPreferenceAdapter;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.inspect.WaveDromListener;

public class WaveDromManager extends WaveDromManagerCommon {

    private static WaveDromManager INSTANCE;
    private static final Object SYNC_OBJECT = new Object();

    public static WaveDromManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SYNC_OBJECT) {
                INSTANCE = new WaveDromManager();
            }
        }
        return INSTANCE;
    }

    /**
     * DVT_DISABLE_WAVEDROM is an environment variable used for disabling WaveDrom inside DVT.
     */
    public static final boolean WAVEDROM_IS_DISABLED = System.getenv("DVT_DISABLE_WAVEDROM") != null;

    /**
     * Initializes the WaveDrom listener.
     */
    public void init() {
        WaveDromListener.INSTANCE.init();

    }

    public boolean isDarkModeEnabled() {
        return DiagramPreferenceAdapter.getInstance().getDiagramInvertColors();
    }

    @Override
    public int getWaveformMaxLength(JavascriptDiagramCommentParser.JavascriptDiagramTrigger javascriptDiagramTrigger) {
        // The trigger argument is ignored here, so every trigger gets the same limit from the
        // editor preferences.
        return PrefConst.getWaveformMaxLength();
    }

}
