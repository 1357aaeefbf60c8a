/*
 * Carries one lane-test record as six strings (serial, numObra, operator, bus type, installation
 * mode, working mode) and nine boolean flags, and implements Parcelable so Android can pass it
 * between components. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them, because a Parcel keeps no field names. Fields start as empty strings
 * and false, so a fresh instance never returns null.
 */
package com.galsalia.ddt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TestingInfoLDW  implements Parcelable {

    /**
     * Defaults are empty strings rather than null, but the setters can still store null, and that
     * null survives parceling.
     */
    private String serialNumber="";
    private String numObra="";
    private String nameOperator="";
    private String busType="";
    private String installationMode="";
    /**
     * Held as a string here, unlike the int working mode in TestingInfo, so it goes through
     * writeString and readString.
     */
    private String workingMode = "";
    private boolean leftLight=false;
    private boolean rightLight=false;
    private boolean rightSeat=false;
    private boolean leftSeat=false;
    private boolean led=false;
    private boolean button=false;
    private boolean speed=false;
    private boolean calibration=false;
    private boolean radarCommunication=false;

    public TestingInfoLDW() {

    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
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

    public String getInstallationMode() {
        return installationMode;
    }

    public void setInstallationMode(String installationMode) {
        this.installationMode = installationMode;
    }

    public String getWorkingMode() {
        return workingMode;
    }

    public void setWorkingMode(String workingMode) {
        this.workingMode = workingMode;
    }

    public boolean isLeftLight() {
        return leftLight;
    }

    public void setLeftLight(boolean leftLight) {
        this.leftLight = leftLight;
    }

    public boolean isRightLight() {
        return rightLight;
    }

    public void setRightLight(boolean rightLight) {
        this.rightLight = rightLight;
    }

    public boolean isRightSeat() {
        return rightSeat;
    }

    public void setRightSeat(boolean rightSeat) {
        this.rightSeat = rightSeat;
    }

    public boolean isLeftSeat() {
        return leftSeat;
    }

    public void setLeftSeat(boolean leftSeat) {
        this.leftSeat = leftSeat;
    }

    public boolean isLed() {
        return led;
    }

    public void setLed(boolean led) {
        this.led = led;
    }

    public boolean isButton() {
        return button;
    }

    public void setButton(boolean button) {
        this.button = button;
    }

    public boolean isSpeed() {
        return speed;
    }

    public void setSpeed(boolean speed) {
        this.speed = speed;
    }

    public boolean isCalibration() {
        return calibration;
    }

    public void setCalibration(boolean calibration) {
        this.calibration = calibration;
    }

    public boolean isRadarCommunication() {
        return radarCommunication;
    }

    public void setRadarCommunication(boolean radarCommunication) {
        this.radarCommunication = radarCommunication;
    }

    /**
     * Reads six strings and then nine bytes, mirroring writeToParcel one to one. Reordering a line
     * on only one side silently moves values into the wrong fields.
     */
    protected TestingInfoLDW(Parcel in) {
        serialNumber = in.readString();
        numObra = in.readString();
        nameOperator = in.readString();
        busType = in.readString();
        installationMode = in.readString();
        workingMode = in.readString();
        // A nonzero byte means true; writeToParcel writes 1 or 0, so each flag round-trips
        // unchanged.
        leftLight = in.readByte() != 0;
        rightLight = in.readByte() != 0;
        // Right seat comes before left seat on both sides; the order only has to agree between the
        // two methods.
        rightSeat = in.readByte() != 0;
        leftSeat = in.readByte() != 0;
        led = in.readByte() != 0;
        button = in.readByte() != 0;
        speed = in.readByte() != 0;
        calibration = in.readByte() != 0;
        radarCommunication = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string order is serial, numObra, operator, bus type, installation mode, then working
        // mode, matching the reads in the Parcel constructor.
        dest.writeString(serialNumber);
        dest.writeString(numObra);
        dest.writeString(nameOperator);
        dest.writeString(busType);
        dest.writeString(installationMode);
        dest.writeString(workingMode);
        // Each flag becomes one byte, 1 for true and 0 for false. For example, leftLight true and
        // rightLight false write 1 then 0, and the constructor reads them back into the same two
        // fields.
        dest.writeByte((byte) (leftLight ? 1 : 0));
        dest.writeByte((byte) (rightLight ? 1 : 0));
        dest.writeByte((byte) (rightSeat ? 1 : 0));
        dest.writeByte((byte) (leftSeat ? 1 : 0));
        dest.writeByte((byte) (led ? 1 : 0));
        dest.writeByte((byte) (button ? 1 : 0));
        dest.writeByte((byte) (speed ? 1 : 0));
        dest.writeByte((byte) (calibration ? 1 : 0));
        dest.writeByte((byte) (radarCommunication ? 1 : 0));
    }

    /**
     * Android finds this field by name when unparceling, so its name and public static final
     * modifiers must stay as they are.
     */
    @SuppressWarnings("unused")
    public static final Creator<TestingInfoLDW> CREATOR = new Creator<TestingInfoLDW>() {
        @Override
        public TestingInfoLDW createFromParcel(Parcel in) {
            return new TestingInfoLDW(in);
        }

        @Override
        public TestingInfoLDW[] newArray(int size) {
            // Returns an array of the requested size with null entries, used when a Parcel carries
            // an array of these records.
            return new TestingInfoLDW[size];
        }
    };
}
