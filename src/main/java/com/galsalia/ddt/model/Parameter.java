package com.galsalia.ddt.model;

import java.util.List;

/**
 * One parameter of a command: its label, its data type (menu, String or int) and, for menus, the
 * options.
 */
public class Parameter {
    private String name;
    private String type;
    private List<SpinnerOptions> listOptions;

    /**
     * All fields are set once here and there are no setters. The options list is kept as given.
     */
    public Parameter(String name, String type, List<SpinnerOptions> listOptions) {
        this.name = name;
        this.type = type;
        this.listOptions = listOptions;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<SpinnerOptions> getListOptions() {
        return listOptions;
    }
}
