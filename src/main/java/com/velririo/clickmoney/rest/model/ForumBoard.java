/*
 * Describes one forum board and can be passed between Android components as a Parcelable. Equality
 * and hashing use only the id, so two boards that share an id count as equal even when their
 * titles or counts differ, for example as set members or map keys. A few board ids are fixed
 * string constants, and isAll and isGirl compare against them.
 */
package com.velririo.clickmoney.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ForumBoard implements Parcelable {

    public String id;
    public String title;
    public int articles;
    public String rules;
    /**
     * An integer flag from the server; only the value 1 marks a board as adult-only.
     */
    private int adult;

    public boolean isAll() {
        return ID_ALL.equals(id);
    }

    public boolean isGirl() {
        return ID_GIRL.equals(id);
    }

    public boolean isAdultOnly() {
        return adult == 1;
    }

    public static final String ID_ALL = "all";
    public static final String ID_MABAO = "28";
    public static final String ID_GIRL = "1";
    public static final String ID_GAY = "39";

    /**
     * Builds a board from just an id and a title; articles, rules and adult stay at 0, null and 0,
     * so isAdultOnly() returns false.
     */
    public ForumBoard(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ForumBoard && id.equals(((ForumBoard) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor below; adult travels as a plain int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.articles);
        dest.writeString(this.rules);
        dest.writeInt(this.adult);
    }

    protected ForumBoard(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.articles = in.readInt();
        this.rules = in.readString();
        this.adult = in.readInt();
    }

    public static final Parcelable.Creator<ForumBoard> CREATOR = new Parcelable.Creator<ForumBoard>() {
        @Override
        public ForumBoard createFromParcel(Parcel source) {
            return new ForumBoard(source);
        }

        @Override
        public ForumBoard[] newArray(int size) {
            return new ForumBoard[size];
        }
    };
}
