package com.galsalia.ddt.model;

/**
 * One option of a "menu" parameter: the name shown in the spinner and the literal that goes into
 * the command.
 */
public class SpinnerOptions {
    private String name;
    private String literal;

    /**
     * SpinnerAdapter shows only name. The command gets literal, so the two may differ.
     */
    public SpinnerOptions(String name, String literal) {
        this.name = name;
        this.literal = literal;
    }

    public String getName() {
        return name;
    }

    public String getLiteral() {
        return literal;
    }
}
