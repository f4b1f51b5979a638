/*
 * Each constant crosses JSON as the lowercase string given to its constructor, "file" or
 * "container", which getValue returns instead of the enum name.
 */
package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * Scope whose dependencies are given for the 'dependenciesOfSelected' snippet.
 */
public enum SnippetDependenciesOfSelectedType implements IStringRepresentableEnum {
    FILE("file"),
    CONTAINER("container");

    private String value;

    SnippetDependenciesOfSelectedType(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
