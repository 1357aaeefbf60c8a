/*
 * Records five pass or fail flags for the CAN readings (speed, instant and average fuel
 * consumption, rpm, odometer). Each flag crosses a Parcel as a single byte, 1 for true and 0 for
 * false. writeToParcel and the Parcel constructor handle the five bytes in the same order, and
 * ResultDcb nests one of these inside its own parcel data.
 */
package com.galsalia.ddt.model.intervention;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultCan implements Parcelable {

    private boolean speed;
    private boolean instFuelCons;
    private boolean avgFuelCons;
    private boolean rpm;
    private boolean odometer;

    /**
     * All five flags start false, the Java default for boolean fields.
     */
    public ResultCan() {

    }

    /**
     * Argument order matches the field order, which is also the parcel order.
     */
    public ResultCan(boolean speed, boolean instFuelCons, boolean avgFuelCons, boolean rpm, boolean odometer) {
        this.speed = speed;
        this.instFuelCons = instFuelCons;
        this.avgFuelCons = avgFuelCons;
        this.rpm = rpm;
        this.odometer = odometer;
    }

    public boolean isSpeed() {
        return speed;
    }

    public void setSpeed(boolean speed) {
        this.speed = speed;
    }

    public boolean isInstFuelCons() {
        return instFuelCons;
    }

    public void setInstFuelCons(boolean instFuelCons) {
        this.instFuelCons = instFuelCons;
    }

    public boolean isAvgFuelCons() {
        return avgFuelCons;
    }

    public void setAvgFuelCons(boolean avgFuelCons) {
        this.avgFuelCons = avgFuelCons;
    }

    public boolean isRpm() {
        return rpm;
    }

    public void setRpm(boolean rpm) {
        this.rpm = rpm;
    }

    public boolean isOdometer() {
        return odometer;
    }

    public void setOdometer(boolean odometer) {
        this.odometer = odometer;
    }

    /**
     * Any nonzero byte reads as true, so a byte of 2 gives true just as 1 does; the five reads
     * must keep the write order.
     */
    protected ResultCan(Parcel in) {
        speed = in.readByte() != 0;
        instFuelCons = in.readByte() != 0;
        avgFuelCons = in.readByte() != 0;
        rpm = in.readByte() != 0;
        odometer = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one byte: true gives 1, false gives 0, so the whole object takes five
        // bytes of payload.
        dest.writeByte((byte) (speed ? 1 : 0));
        dest.writeByte((byte) (instFuelCons ? 1 : 0));
        dest.writeByte((byte) (avgFuelCons ? 1 : 0));
        dest.writeByte((byte) (rpm ? 1 : 0));
        dest.writeByte((byte) (odometer ? 1 : 0));
    }

    /**
     * ResultDcb's Parcel constructor reaches this creator through readValue when it rebuilds its
     * nested CAN result.
     */
    public static final Parcelable.Creator<ResultCan> CREATOR = new Parcelable.Creator<ResultCan>() {
        @Override
        public ResultCan createFromParcel(Parcel in) {
            return new ResultCan(in);
        }

        @Override
        public ResultCan[] newArray(int size) {
            return new ResultCan[size];
        }
    };
}
