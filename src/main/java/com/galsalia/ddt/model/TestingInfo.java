/*
 * Carries one test record (serial number, numObra, operator name, bus type, an integer working
 * mode and eight boolean flags) and implements Parcelable so Android can pass it between
 * components. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel stores values by position, not by name. CREATOR is the hook Android uses to
 * rebuild instances from a Parcel.
 */
package com.galsalia.ddt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TestingInfo implements Parcelable{
    private String serialNumber;
    private String numObra;
    private String nameOperator;
    private String busType;
    private int workingMode;
    private boolean light;
    private boolean button;
    private boolean leftSeat;
    private boolean rightSeat;
    private boolean camera;
    private boolean can;
    private boolean gps;
    private boolean connectivity;

    /**
     * Leaves strings null, the working mode 0 and every flag false until the setters fill them.
     */
    public TestingInfo() {

    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serial) {
        this.serialNumber = serial;
    }

    public String getNumObra() {
        return numObra;
    }

    public void setNumObra(String numObra) {
        this.numObra = numObra;
    }

    public String getNameOperator() {
        return nameOperator;
    }

    public void setNameOperator(String nameOperator) {
        this.nameOperator = nameOperator;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public int getWorkingMode() {
        return workingMode;
    }

    public void setWorkingMode(int workingMode) {
        this.workingMode = workingMode;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    public boolean isButton() {
        return button;
    }

    public void setButton(boolean button) {
        this.button = button;
    }

    public boolean isLeftSeat() {
        return leftSeat;
    }

    public void setLeftSeat(boolean leftSeat) {
        this.leftSeat = leftSeat;
    }

    public boolean isRightSeat() {
        return rightSeat;
    }

    public void setRightSeat(boolean rightSeat) {
        this.rightSeat = rightSeat;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public boolean isCan() {
        return can;
    }

    public void setCan(boolean can) {
        this.can = can;
    }

    public boolean isGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public boolean isConnectivity() {
        return connectivity;
    }

    public void setConnectivity(boolean connectivity) {
        this.connectivity = connectivity;
    }

    /**
     * Reads in exactly the order writeToParcel wrote: four strings, one int, then eight bytes. A
     * new field must be added at the same position in both methods, or every value after it
     * shifts.
     */
    protected TestingInfo(Parcel in) {
        serialNumber = in.readString();
        numObra = in.readString();
        nameOperator = in.readString();
        busType = in.readString();
        workingMode = in.readInt();
        // Any nonzero byte reads as true, so the 1 written for true comes back as true and the 0
        // comes back as false.
        light = in.readByte() != 0;
        button = in.readByte() != 0;
        leftSeat = in.readByte() != 0;
        rightSeat = in.readByte() != 0;
        camera = in.readByte() != 0;
        can = in.readByte() != 0;
        gps = in.readByte() != 0;
        connectivity = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a string field left unset comes back as null after the
        // round trip.
        dest.writeString(serialNumber);
        dest.writeString(numObra);
        dest.writeString(nameOperator);
        dest.writeString(busType);
        dest.writeInt(workingMode);
        // Booleans go out as single bytes, 1 for true and 0 for false, which matches the nonzero
        // test on read.
        dest.writeByte((byte) (light ? 1 : 0));
        dest.writeByte((byte) (button ? 1 : 0));
        dest.writeByte((byte) (leftSeat ? 1 : 0));
        dest.writeByte((byte) (rightSeat ? 1 : 0));
        dest.writeByte((byte) (camera ? 1 : 0));
        dest.writeByte((byte) (can ? 1 : 0));
        dest.writeByte((byte) (gps ? 1 : 0));
        dest.writeByte((byte) (connectivity ? 1 : 0));
    }

    /**
     * Android looks this field up by name when unparceling, so it must stay public static final
     * and be named CREATOR. The warning is suppressed because no code here refers to it.
     */
    @SuppressWarnings("unused")
    public static final Creator<TestingInfo> CREATOR = new Creator<TestingInfo>() {
        @Override
        public TestingInfo createFromParcel(Parcel in) {
            return new TestingInfo(in);
        }

        @Override
        public TestingInfo[] newArray(int size) {
            // Creates an array of the requested length with null entries, used when a Parcel holds
            // an array of these records.
            return new TestingInfo[size];
        }
    };
}
