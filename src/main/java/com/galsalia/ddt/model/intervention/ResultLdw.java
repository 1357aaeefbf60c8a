/*
 * Records the LDW test: two text settings (installation mode and chassis type) and eight pass or
 * fail flags for the blinkers, vibrations, button, speed, calibration and radar. Parcel data holds
 * the two strings followed by eight bytes, each 1 or 0. writeToParcel and the Parcel constructor
 * use the same order, so both must be edited together.
 */
package com.galsalia.ddt.model.intervention;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultLdw implements Parcelable {

    private String installationMode;
    private String typeChassis;
    private boolean leftBlinker;
    private boolean rightBlinker;
    private boolean leftVibration;
    private boolean rightVibration;
    private boolean button;
    private boolean speed;
    private boolean calibration;
    private boolean radar;

    /**
     * Unlike CommonData, the two strings start as empty text rather than null. Setting the flags
     * to false only repeats the Java default.
     */
    public ResultLdw() {
        this.installationMode = "";
        this.typeChassis = "";
        this.leftBlinker = false;
        this.rightBlinker = false;
        this.leftVibration = false;
        this.rightVibration = false;
        this.button = false;
        this.speed = false;
        this.calibration = false;
        this.radar = false;

    }

    public String getInstallationMode() {
        return installationMode;
    }

    /**
     * Accepts null as well, which overrides the empty-string default.
     */
    public void setInstallationMode(String installationMode) {
        this.installationMode = installationMode;
    }

    public String getTypeChassis() {
        return typeChassis;
    }

    public void setTypeChassis(String typeChassis) {
        this.typeChassis = typeChassis;
    }

    public boolean isLeftBlinker() {
        return leftBlinker;
    }

    public void setLeftBlinker(boolean leftBlinker) {
        this.leftBlinker = leftBlinker;
    }

    public boolean isRightBlinker() {
        return rightBlinker;
    }

    public void setRightBlinker(boolean rightBlinker) {
        this.rightBlinker = rightBlinker;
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

    public boolean isRadar() {
        return radar;
    }

    public void setRadar(boolean radar) {
        this.radar = radar;
    }

    /**
     * Reads the two strings and then the eight flag bytes by position. Any nonzero byte means
     * true.
     */
    protected ResultLdw(Parcel in) {
        installationMode = in.readString();
        typeChassis = in.readString();
        leftBlinker = in.readByte() != 0;
        rightBlinker = in.readByte() != 0;
        leftVibration = in.readByte() != 0;
        rightVibration = in.readByte() != 0;
        button = in.readByte() != 0;
        speed = in.readByte() != 0;
        calibration = in.readByte() != 0;
        radar = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten values in all: installationMode, typeChassis, then eight flag bytes, with true as
     * 1 and false as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(installationMode);
        dest.writeString(typeChassis);
        dest.writeByte((byte) (leftBlinker ? 1 : 0));
        dest.writeByte((byte) (rightBlinker ? 1 : 0));
        dest.writeByte((byte) (leftVibration ? 1 : 0));
        dest.writeByte((byte) (rightVibration ? 1 : 0));
        dest.writeByte((byte) (button ? 1 : 0));
        dest.writeByte((byte) (speed ? 1 : 0));
        dest.writeByte((byte) (calibration ? 1 : 0));
        dest.writeByte((byte) (radar ? 1 : 0));
    }

    /**
     * ResultIntervention's Parcel constructor uses this creator through readValue to rebuild the
     * LDW part.
     */
    public static final Parcelable.Creator<ResultLdw> CREATOR = new Parcelable.Creator<ResultLdw>() {
        @Override
        public ResultLdw createFromParcel(Parcel in) {
            return new ResultLdw(in);
        }

        @Override
        public ResultLdw[] newArray(int size) {
            return new ResultLdw[size];
        }
    };
}
