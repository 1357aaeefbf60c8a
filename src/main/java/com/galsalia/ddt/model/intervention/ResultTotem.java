/*
 * Records the Totem check: an identifier string plus connectivity, temperature and fan flags.
 * Parcel data holds the string followed by three bytes, each 1 or 0. writeToParcel and the Parcel
 * constructor handle them in the same order, and ResultIntervention nests one of these objects.
 */
package com.galsalia.ddt.model.intervention;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultTotem implements Parcelable {

    private String idTotem;
    private boolean connectivity;
    private boolean temperature;
    private boolean fan;

    /**
     * Leaves idTotem null and all three flags false.
     */
    public ResultTotem() {

    }

    /**
     * Argument order follows the field order, which is also the parcel order.
     */
    public ResultTotem(String idTotem, boolean connectivity, boolean temperature, boolean fan) {
        this.idTotem = idTotem;
        this.connectivity = connectivity;
        this.temperature = temperature;
        this.fan = fan;
    }

    public String getIdTotem() {
        return idTotem;
    }

    public void setIdTotem(String idTotem) {
        this.idTotem = idTotem;
    }

    public boolean isConnectivity() {
        return connectivity;
    }

    public void setConnectivity(boolean connectivity) {
        this.connectivity = connectivity;
    }

    public boolean isTemperature() {
        return temperature;
    }

    public void setTemperature(boolean temperature) {
        this.temperature = temperature;
    }

    public boolean isFan() {
        return fan;
    }

    public void setFan(boolean fan) {
        this.fan = fan;
    }

    /**
     * The string comes first, then three flag bytes; any nonzero byte reads as true.
     */
    protected ResultTotem(Parcel in) {
        idTotem = in.readString();
        connectivity = in.readByte() != 0;
        temperature = in.readByte() != 0;
        fan = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null idTotem is written as null and is read back as null.
        dest.writeString(idTotem);
        dest.writeByte((byte) (connectivity ? 1 : 0));
        dest.writeByte((byte) (temperature ? 1 : 0));
        dest.writeByte((byte) (fan ? 1 : 0));
    }

    /**
     * ResultIntervention finds this field through readValue when it rebuilds the Totem part.
     */
    public static final Parcelable.Creator<ResultTotem> CREATOR = new Parcelable.Creator<ResultTotem>() {
        @Override
        public ResultTotem createFromParcel(Parcel in) {
            return new ResultTotem(in);
        }

        @Override
        public ResultTotem[] newArray(int size) {
            return new ResultTotem[size];
        }
    };

}
