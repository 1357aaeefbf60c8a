/*
 * Carries one test record for a totem (serial, idTotem and three boolean flags) and implements
 * Parcelable so it can travel between Android components. Writing and reading use the same order:
 * two strings, then three bytes.
 */
package com.galsalia.ddt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TestingInfoTotem implements Parcelable{
    private String serialNumber;
    private String idTotem;
    private boolean temp;
    private boolean fan;
    private boolean connectivity;

    public TestingInfoTotem() {

    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIdTotem() {
        return idTotem;
    }

    public void setIdTotem(String idTotem) {
        this.idTotem = idTotem;
    }

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public boolean isFan() {
        return fan;
    }

    public void setFan(boolean fan) {
        this.fan = fan;
    }

    public boolean isConnectivity() {
        return connectivity;
    }

    public void setConnectivity(boolean connectivity) {
        this.connectivity = connectivity;
    }

    /**
     * Mirrors writeToParcel field for field; a byte of 0 reads as false and any other value as
     * true.
     */
    protected TestingInfoTotem(Parcel in) {
        serialNumber = in.readString();
        idTotem = in.readString();
        temp = in.readByte() != 0;
        fan = in.readByte() != 0;
        connectivity = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNumber);
        dest.writeString(idTotem);
        // Flags go out as 1 for true and 0 for false, in the order temp, fan, connectivity.
        dest.writeByte((byte) (temp ? 1 : 0));
        dest.writeByte((byte) (fan ? 1 : 0));
        dest.writeByte((byte) (connectivity ? 1 : 0));
    }

    /**
     * Android locates this field by name to rebuild instances from a Parcel, so it must keep this
     * exact name and modifiers.
     */
    @SuppressWarnings("unused")
    public static final Creator<TestingInfoTotem> CREATOR = new Creator<TestingInfoTotem>() {
        @Override
        public TestingInfoTotem createFromParcel(Parcel in) {
            return new TestingInfoTotem(in);
        }

        @Override
        public TestingInfoTotem[] newArray(int size) {
            return new TestingInfoTotem[size];
        }
    };
}
