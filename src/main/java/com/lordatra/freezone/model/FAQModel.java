/*
 * Holds an FAQ entry made of a topic and a description. Gson fills them from the JSON keys "topic"
 * and "description", and the class is also Parcelable. writeToParcel writes topic and then
 * description, the Parcel constructor reads them back in that same order, and CREATOR rebuilds
 * instances from a Parcel.
 */
package com.lordatra.freezone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQModel implements Parcelable {
    @SerializedName("topic")
    @Expose
    private String topic;
    @SerializedName("description")
    @Expose
    private String description;


    public FAQModel() {

    }

    /**
     * Reads must follow writeToParcel's order: swapping these two lines would put the description
     * into topic and the topic into description.
     */
    public FAQModel(Parcel parcelIn) {
        topic = parcelIn.readString();
        description = parcelIn.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelOut, int flags) {
        parcelOut.writeString(topic);
        parcelOut.writeString(description);
    }

    public final static Parcelable.Creator<FAQModel> CREATOR = new
            Parcelable.Creator<FAQModel>() {
                @Override
                public FAQModel createFromParcel(Parcel source) {
                    return new FAQModel(source);
                }

                @Override
                public FAQModel[] newArray(int size) {
                    return new FAQModel[size];
                }
            };

    public final String getDescription() {
        return description;
    }

    public final String getTopic() {
        return topic;
    }
}
