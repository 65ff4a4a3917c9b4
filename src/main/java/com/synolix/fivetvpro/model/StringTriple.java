/*
 * Carries three string values in public fields with matching getters and setters; nothing is
 * checked, and each field stays null until assigned.
 */
package com.synolix.fivetvpro.model;

public class StringTriple {
    public String first;
    public String second;
    public String third;

    public String getFirst() {
        return this.first;
    }

    public void setFirst(String str) {
        this.first = str;
    }

    public String getSecond() {
        return this.second;
    }

    public void setSecond(String str) {
        this.second = str;
    }

    public String getThird() {
        return this.third;
    }

    public void setThird(String str) {
        this.third = str;
    }
}
