package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * the possible sides of the color-coded separators that indicate the ranges of
 * the 2 sliders.
 */
public enum LazyTreeSliderSeparatorSide {

    /**
     * Sides of a separator drawn at a slider range edge.
     */
    LEFT,
    RIGHT,
    UP,
    DOWN;

}
