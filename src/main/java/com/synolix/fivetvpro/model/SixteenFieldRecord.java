/*
 * Holds sixteen independent string values and only stores and returns them. Every field is public
 * and also has a getter and setter, so direct access and accessor calls read and write the same
 * slot. Nothing validates or links the fields. No constructor is declared, so a new instance
 * starts with all sixteen null.
 */
package com.synolix.fivetvpro.model;

public class SixteenFieldRecord {
    /**
     * Fields are declared in alphabetical order of their names, not first through sixteenth as the
     * accessors below run.
     */
    public String eighth;
    public String eleventh;
    public String fifteenth;
    public String fifth;
    public String first;
    public String fourteenth;
    public String fourth;
    public String ninth;
    public String second;
    public String seventh;
    public String sixteenth;
    public String sixth;
    public String tenth;
    public String third;
    public String thirteenth;
    public String twelfth;

    /**
     * Returns null until setFirst or a direct assignment stores a value.
     */
    public String getFirst() {
        return this.first;
    }

    /**
     * Keeps the reference as given, including null or an empty string, with no check.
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

    public void setTwelfth(String str) {
        this.twelfth = str;
    }

    public String getThirteenth() {
        return this.thirteenth;
    }

    public void setThirteenth(String str) {
        this.thirteenth = str;
    }

    public String getFourteenth() {
        return this.fourteenth;
    }

    public void setFourteenth(String str) {
        this.fourteenth = str;
    }

    public String getFifteenth() {
        return this.fifteenth;
    }

    public void setFifteenth(String str) {
        this.fifteenth = str;
    }

    public String getSixteenth() {
        return this.sixteenth;
    }

    /**
     * Like every setter here, it overwrites the old value silently. No equals or hashCode is
     * declared, so two records with identical values still compare unequal.
     */
    public void setSixteenth(String str) {
        this.sixteenth = str;
    }
}
