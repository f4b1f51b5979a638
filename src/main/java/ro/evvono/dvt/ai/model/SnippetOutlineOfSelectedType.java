package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * Scope whose outline is given for the 'outlineOfSelected' snippet.
 */
public enum SnippetOutlineOfSelectedType implements IStringRepresentableEnum {
    /**
     * Same strings as SnippetDependenciesOfSelectedType, but a distinct type, so one can not be
     * passed for the other.
     */
    FILE("file"),
    CONTAINER("container");

    private String value;

    SnippetOutlineOfSelectedType(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
