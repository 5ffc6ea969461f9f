/*
 * Wraps one description string as a Parcelable so it can travel in a Bundle or Intent.
 * writeToParcel writes the string, and the Parcel constructor reads it back. CREATOR is the
 * factory Android uses to rebuild single instances and arrays from a Parcel.
 */
package com.lordatra.freezone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FAQDescription implements Parcelable {
    private String description;

    public FAQDescription() {
    }

    public FAQDescription(String description) {
        this.description = description;
    }

    /**
     * Must read in the same order that writeToParcel writes; with one field the order is trivially
     * kept.
     */
    public FAQDescription(Parcel parcelIn) {
        description = parcelIn.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelOut, int flags) {
        parcelOut.writeString(description);
    }

    public final static Parcelable.Creator<FAQDescription> CREATOR = new
            Parcelable.Creator<FAQDescription>() {
                @Override
                public FAQDescription createFromParcel(Parcel source) {
                    return new FAQDescription(source);
                }

                @Override
                public FAQDescription[] newArray(int size) {
                    return new FAQDescription[size];
                }
            };

    public final String getDescription() {
        return description;
    }
}
