/*
 * Holds twelve unrelated string values, each reachable both as a public field and through a getter
 * and setter, so assignment and setter calls are interchangeable. There is no constructor,
 * validation or rule tying fields together, and a fresh instance has all twelve fields null.
 */
package com.synolix.fivetvpro.model;

public class TwelveFieldRecord {
    /**
     * Source order of the fields is alphabetical by name rather than first through twelfth.
     */
    public String eighth;
    public String eleventh;
    public String fifth;
    public String first;
    public String fourth;
    public String ninth;
    public String second;
    public String seventh;
    public String sixth;
    public String tenth;
    public String third;
    public String twelfth;

    public String getFirst() {
        return this.first;
    }

    /**
     * Accepts null or empty input and stores the reference unchanged.
     */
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

    public String getFourth() {
        return this.fourth;
    }

    public void setFourth(String str) {
        this.fourth = str;
    }

    public String getFifth() {
        return this.fifth;
    }

    public void setFifth(String str) {
        this.fifth = str;
    }

    public String getSixth() {
        return this.sixth;
    }

    public void setSixth(String str) {
        this.sixth = str;
    }

    public String getSeventh() {
        return this.seventh;
    }

    public void setSeventh(String str) {
        this.seventh = str;
    }

    public String getEighth() {
        return this.eighth;
    }

    public void setEighth(String str) {
        this.eighth = str;
    }

    public String getNinth() {
        return this.ninth;
    }

    public void setNinth(String str) {
        this.ninth = str;
    }

    public String getTenth() {
        return this.tenth;
    }

    public void setTenth(String str) {
        this.tenth = str;
    }

    public String getEleventh() {
        return this.eleventh;
    }

    public void setEleventh(String str) {
        this.eleventh = str;
    }

    public String getTwelfth() {
        return this.twelfth;
    }

    /**
     * With no equals or hashCode, two records holding the same twelve values are still distinct
     * objects to collections and comparisons.
     */
    public void setTwelfth(String str) {
        this.twelfth = str;
    }
}
