/*
 * Maps each action-block kind shown in the scope breadcrumb to a display name, a qualifier bitmask
 * and an icon. Several kinds OR their qualifier values into one mask, so one constant stands for a
 * whole family of blocks. The icons are fetched from the shared image cache when the enum class is
 * initialized, because each constant's constructor arguments are evaluated at that point.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Action block kinds shown in the scope breadcrumb.
 * 
 * The first argument is the display name of the kind.
 * 
 * The second argument is a mask of IRfActionBlockElement qualifier values.
 * One tag may combine several qualifiers, for example
 * {@link ActionBlocksTags#FORK_JOIN} covers all the fork/join variants.
 * 
 * The third argument is the image shown next to the name.
 * 
 */
public enum ActionBlocksTags {
    /**
     * CASE_ITEM merges plain and randcase items, and CASE merges case, casex, casez and randcase,
     * so every case flavour appears under one name. The six loop tags from FOR to DO keep separate
     * qualifiers but look up the same loop image key. IF and ELSIF share the conditional key, and
     * INITIAL and FINAL share the initial-block key, so the image alone cannot tell these tags
     * apart.
     */
    CASE_ITEM("case item", IRfActionBlockElement.BlockQualifier.CASE_ITEM
            .value()
            | IRfActionBlockElement.BlockQualifier.RANDCASE_ITEM.value(),
            DVTImages.imageCache.getImage(DVTImages.CASE_ITEM)), CASE("case",
            IRfActionBlockElement.BlockQualifier.CASE.value()
                    | IRfActionBlockElement.BlockQualifier.CASEX.value()
                    | IRfActionBlockElement.BlockQualifier.CASEZ.value()
                    | IRfActionBlockElement.BlockQualifier.RANDCASE.value(),
            DVTImages.imageCache.getImage(DVTImages.CASE)), FOR("for",
            IRfActionBlockElement.BlockQualifier.FOR.value(),
            DVTImages.imageCache.getImage(DVTImages.LOOP_BLOCK)), FOREACH(
            "foreach",
            IRfActionBlockElement.BlockQualifier.FOREACH.value(),
            DVTImages.imageCache.getImage(DVTImages.LOOP_BLOCK)), FOREVER(
            "forever", IRfActionBlockElement.BlockQualifier.FOREVER.value(),
            DVTImages.imageCache.getImage(DVTImages.LOOP_BLOCK)), WHILE(
            "while", IRfActionBlockElement.BlockQualifier.WHILE.value(),
            DVTImages.imageCache.getImage(DVTImages.LOOP_BLOCK)), REPEAT(
            "repeat", IRfActionBlockElement.BlockQualifier.REPEAT.value(),
            DVTImages.imageCache.getImage(DVTImages.LOOP_BLOCK)), DO(
            "do...while", IRfActionBlockElement.BlockQualifier.DO.value(),
            DVTImages.imageCache.getImage(DVTImages.LOOP_BLOCK)), FORK_JOIN(
            "fork",
            IRfActionBlockElement.BlockQualifier.FORK_JOIN.value()
                    | IRfActionBlockElement.BlockQualifier.FORK_JOIN_ANY
                            .value()
                    | IRfActionBlockElement.BlockQualifier.FORK_JOIN_NONE
                            .value(),
            DVTImages.imageCache.getImage(DVTImages.OUTLINE_FORK_JOIN)), IF(
            "if", IRfActionBlockElement.BlockQualifier.IF.value(),
            DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITIONAL)), ELSIF(
            "else if",
            IRfActionBlockElement.BlockQualifier.ELSIF.value(),
            DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITIONAL)), ELSE(
            "else", IRfActionBlockElement.BlockQualifier.ELSE.value(),
            DVTImages.imageCache.getImage(DVTImages.ELSE)), INITIAL(
            "initial begin",
            IRfActionBlockElement.BlockQualifier.INITIAL.value(),
            DVTImages.imageCache.getImage(DVTImages.INITIAL_BLOCK)), FINAL(
            "final", IRfActionBlockElement.BlockQualifier.FINAL.value(),
            DVTImages.imageCache.getImage(DVTImages.INITIAL_BLOCK)), ALWAYS(
            "always", IRfActionBlockElement.BlockQualifier.ALWAYS.value(),
            DVTImages.imageCache.getImage(DVTImages.OUTLINE_ALWAYS)), BEGIN_END(
            "begin...end",
            IRfActionBlockElement.BlockQualifier.BEGIN_END.value(),
            DVTImages.imageCache.getImage(DVTImages.BEGIN_END_BLOCKS));
    /**
     * Text shown for the kind; FORK_JOIN shows "fork" for all three fork variants.
     */
    private final String name;
    /**
     * Bitmask of qualifier values. For a single-qualifier tag such as FOR it equals that
     * qualifier's value; for CASE it is the OR of four values.
     */
    private final long value;
    private final Image image;

    /**
     * Enum constructors run once per constant during class initialization, so every getter returns
     * a fixed value afterwards.
     */
    private ActionBlocksTags(String name, long value, Image image) {
        this.name = name;
        this.value = value;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    /**
     * Several constants return whatever the cache yielded for the same key, for example all six
     * loop tags.
     */
    public Image getImage() {
        return image;
    }
}
