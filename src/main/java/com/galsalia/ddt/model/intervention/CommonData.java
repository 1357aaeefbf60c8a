/*
 * Holds the fourteen text values that describe one intervention (device, vehicle, operator, place
 * and time) and carries them across an Android Parcel. The getters and setters store and return
 * values exactly as given, with no checks, so any field may be null or empty. writeToParcel writes
 * each field as a string in declaration order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The write and read sequences must always be edited
 * together, or values land in the wrong fields with no error raised.
 */
package com.galsalia.ddt.model.intervention;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonData implements Parcelable {

    private String typeDevice;
    private String serialNumber;
    private String softwareVersion;
    private String manufactureNumber;
    private String busNumber;
    private String operatorName;
    private String interventionPlace;
    private String client;
    private String busModel;
    private String chassisModel;
    private String numberPlate;
    private String interventionDate;
    private String interventionHour;
    private String testComments;

    /**
     * Leaves every field null until a setter runs; ResultIntervention's no-argument constructor
     * builds its CommonData this way.
     */
    public CommonData() {
    }

    public String getTypeDevice() {
        return typeDevice;
    }

    public void setTypeDevice(String typeDevice) {
        this.typeDevice = typeDevice;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getManufactureNumber() {
        return manufactureNumber;
    }

    public void setManufactureNumber(String manufactureNumber) {
        this.manufactureNumber = manufactureNumber;
    }

    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getInterventionPlace() {
        return interventionPlace;
    }

    public void setInterventionPlace(String interventionPlace) {
        this.interventionPlace = interventionPlace;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getBusModel() {
        return busModel;
    }

    public void setBusModel(String busModel) {
        this.busModel = busModel;
    }

    public String getChassisModel() {
        return chassisModel;
    }

    public void setChassisModel(String chassisModel) {
        this.chassisModel = chassisModel;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public void setNumberPlate(String numberPlate) {
        this.numberPlate = numberPlate;
    }

    public String getInterventionDate() {
        return interventionDate;
    }

    public void setInterventionDate(String interventionDate) {
        this.interventionDate = interventionDate;
    }

    public String getInterventionHour() {
        return interventionHour;
    }

    public void setInterventionHour(String interventionHour) {
        this.interventionHour = interventionHour;
    }

    public String getTestComments() {
        return testComments;
    }

    public void setTestComments(String testComments) {
        this.testComments = testComments;
    }

    /**
     * Reads the fourteen strings by position only, so this order must mirror writeToParcel
     * exactly; a null written there comes back as null here.
     */
    protected CommonData(Parcel in) {
        typeDevice = in.readString();
        serialNumber = in.readString();
        softwareVersion = in.readString();
        manufactureNumber = in.readString();
        busNumber = in.readString();
        operatorName = in.readString();
        interventionPlace = in.readString();
        client = in.readString();
        busModel = in.readString();
        chassisModel = in.readString();
        numberPlate = in.readString();
        interventionDate = in.readString();
        interventionHour = in.readString();
        testComments = in.readString();
    }

    /**
     * Returns 0 because only strings are written, never file descriptors, so no special contents
     * flag applies.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeDevice);
        dest.writeString(serialNumber);
        dest.writeString(softwareVersion);
        dest.writeString(manufactureNumber);
        dest.writeString(busNumber);
        dest.writeString(operatorName);
        dest.writeString(interventionPlace);
        dest.writeString(client);
        dest.writeString(busModel);
        dest.writeString(chassisModel);
        dest.writeString(numberPlate);
        dest.writeString(interventionDate);
        dest.writeString(interventionHour);
        dest.writeString(testComments);
    }

    /**
     * Parcel.readValue looks up this public static field by name when it rebuilds a CommonData, as
     * ResultIntervention does, so it must keep this exact name and signature.
     */
    public static final Parcelable.Creator<CommonData> CREATOR = new Parcelable.Creator<CommonData>() {
        @Override
        public CommonData createFromParcel(Parcel in) {
            return new CommonData(in);
        }

        @Override
        public CommonData[] newArray(int size) {
            return new CommonData[size];
        }
    };
}
