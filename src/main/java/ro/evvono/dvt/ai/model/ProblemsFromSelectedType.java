/*
 * Lists three scopes, code, container and file, each of which returns its lowercase name from
 * getValue for IStringRepresentableEnum.
 */
package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public enum ProblemsFromSelectedType implements IStringRepresentableEnum{
    CODE("code"), CONTAINER("container"), FILE("file");

    private String type;

    ProblemsFromSelectedType(String type) {
        this.type = type;
    }

    @Override
    public String getValue() {
        return type;
    }

}
