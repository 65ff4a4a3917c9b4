/*
 * Stores twelve unrelated string values in public fields, each also exposed through a getter and
 * setter that read or write that field directly. Its fields match those of TwelveFieldRecord, yet
 * the two classes share no supertype besides Object, so one cannot be passed where the other is
 * expected. Every field starts null and stays so until assigned.
 */
package com.synolix.fivetvpro.model;

public class TwelveStringRecord {
    /**
     * Fields are listed alphabetically by name, so source order is not the numeric order of the
     * accessors.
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

    /**
     * Returns whatever was last stored, or null if nothing was.
     */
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
     * Overwrites any earlier value without a check. No equals or hashCode is declared, so
     * identical contents do not make two instances equal.
     */
    public void setTwelfth(String str) {
        this.twelfth = str;
    }
}
