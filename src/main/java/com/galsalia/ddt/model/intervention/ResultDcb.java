/*
 * Gathers the test results for the DCB unit: an integer working mode, device check flags, a nested
 * ResultCan, GPS and connectivity flags, and a SIM identifier. Parcel data holds an int, six flag
 * bytes, the nested ResultCan written with writeValue, two more flag bytes and a string. The
 * Parcel constructor reads them back in that exact order, so the two sequences must change
 * together. ResultIntervention nests one of these objects in turn.
 */
package com.galsalia.ddt.model.intervention;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultDcb implements Parcelable {
    
    /**
     * Stored and parcelled as given; no range is checked anywhere here.
     */
    private int workingMode;
    private boolean lights;
    private boolean button;
    private boolean leftVibration;
    private boolean rightVibration;
    private boolean camera;
    private boolean alertFatigue;
    private ResultCan resultCan;
    private boolean gps;
    private boolean connectivity;
    private String idSim;

    /**
     * Creates an empty ResultCan, so getResultCan returns a non-null object straight after
     * construction; setResultCan can still replace it with null.
     */
    public ResultDcb() {
        this.resultCan = new ResultCan();
    }

    public int getWorkingMode() {
        return workingMode;
    }

    public void setWorkingMode(int workingMode) {
        this.workingMode = workingMode;
    }

    public boolean isLights() {
        return lights;
    }

    public void setLights(boolean lights) {
        this.lights = lights;
    }

    public boolean isButton() {
        return button;
    }

    public void setButton(boolean button) {
        this.button = button;
    }

    public boolean isLeftVibration() {
        return leftVibration;
    }

    public void setLeftVibration(boolean leftVibration) {
        this.leftVibration = leftVibration;
    }

    public boolean isRightVibration() {
        return rightVibration;
    }

    public void setRightVibration(boolean rightVibration) {
        this.rightVibration = rightVibration;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public boolean isAlertFatigue() {
        return alertFatigue;
    }

    public void setAlertFatigue(boolean alertFatigue) {
        this.alertFatigue = alertFatigue;
    }

    public ResultCan getResultCan() {
        return resultCan;
    }

    /**
     * Stores the reference itself, so later changes to the passed object show up here.
     */
    public void setResultCan(ResultCan resultCan) {
        this.resultCan = resultCan;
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

    public String getIdSim() {
        return idSim;
    }

    public void setIdSim(String idSim) {
        this.idSim = idSim;
    }

    /**
     * Reads in the write order: the int first, then six flag bytes, then the nested value, then
     * two flag bytes and the string.
     */
    protected ResultDcb(Parcel in) {
        workingMode = in.readInt();
        lights = in.readByte() != 0;
        button = in.readByte() != 0;
        leftVibration = in.readByte() != 0;
        rightVibration = in.readByte() != 0;
        camera = in.readByte() != 0;
        alertFatigue = in.readByte() != 0;
        // readValue reads the type tag that writeValue wrote, so a null resultCan comes back as
        // null. ResultCan's class loader is passed so that its CREATOR can be found.
        resultCan = (ResultCan) in.readValue(ResultCan.class.getClassLoader());
        gps = in.readByte() != 0;
        connectivity = in.readByte() != 0;
        idSim = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(workingMode);
        dest.writeByte((byte) (lights ? 1 : 0));
        dest.writeByte((byte) (button ? 1 : 0));
        dest.writeByte((byte) (leftVibration ? 1 : 0));
        dest.writeByte((byte) (rightVibration ? 1 : 0));
        dest.writeByte((byte) (camera ? 1 : 0));
        dest.writeByte((byte) (alertFatigue ? 1 : 0));
        // writeValue first writes a type tag and then the object itself, which lets a null nested
        // result be written without failing.
        dest.writeValue(resultCan);
        dest.writeByte((byte) (gps ? 1 : 0));
        dest.writeByte((byte) (connectivity ? 1 : 0));
        dest.writeString(idSim);
    }

    public static final Parcelable.Creator<ResultDcb> CREATOR = new Parcelable.Creator<ResultDcb>() {
        @Override
        public ResultDcb createFromParcel(Parcel in) {
            return new ResultDcb(in);
        }

        @Override
        public ResultDcb[] newArray(int size) {
            return new ResultDcb[size];
        }
    };
}
