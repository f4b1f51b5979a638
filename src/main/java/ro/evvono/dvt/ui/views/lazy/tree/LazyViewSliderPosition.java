package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * the possible positions on the ruler of the sliders.
 */
public enum LazyViewSliderPosition {

    /** Right slider. */
    RIGHT,

    /** Left slider. */
    LEFT;

}
