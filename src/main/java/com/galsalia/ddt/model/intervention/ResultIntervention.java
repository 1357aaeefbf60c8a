/*
 * Bundles one full intervention record: the shared CommonData plus the DCB, LDW and Totem results.
 * Each part is written with writeValue in a fixed order and read back with readValue in the same
 * order. readValue uses each part's own CREATOR, so every part rebuilds itself, nested ResultCan
 * included, and any part that was null comes back null.
 */
package com.galsalia.ddt.model.intervention;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultIntervention implements Parcelable {

    private CommonData commonData;
    private ResultDcb resultDcb;
    private ResultLdw resultLdw;
    private ResultTotem resultTotem;

    /**
     * Creates four empty parts, so a fresh record can be filled in through the getters without
     * null checks.
     */
    public ResultIntervention() {
        this.commonData = new CommonData();
        this.resultDcb = new ResultDcb();
        this.resultLdw = new ResultLdw();
        this.resultTotem = new ResultTotem();
    }

    /**
     * Keeps the given references as they are; null parts are accepted and stay null through a
     * parcel round trip.
     */
    public ResultIntervention(CommonData commonData, ResultDcb resultDcb, ResultLdw resultLdw, ResultTotem resultTotem) {
        this.commonData = commonData;
        this.resultDcb = resultDcb;
        this.resultLdw = resultLdw;
        this.resultTotem = resultTotem;
    }

    public CommonData getCommonData() {
        return commonData;
    }

    public void setCommonData(CommonData commonData) {
        this.commonData = commonData;
    }

    public ResultDcb getResultDcb() {
        return resultDcb;
    }

    public void setResultDcb(ResultDcb resultDcb) {
        this.resultDcb = resultDcb;
    }

    public ResultLdw getResultLdw() {
        return resultLdw;
    }

    public void setResultLdw(ResultLdw resultLdw) {
        this.resultLdw = resultLdw;
    }

    public ResultTotem getResultTotem() {
        return resultTotem;
    }

    public void setResultTotem(ResultTotem resultTotem) {
        this.resultTotem = resultTotem;
    }

    /**
     * The order CommonData, DCB, LDW, Totem must match writeToParcel; each cast relies on that
     * order.
     */
    protected ResultIntervention(Parcel in) {
        commonData = (CommonData) in.readValue(CommonData.class.getClassLoader());
        resultDcb = (ResultDcb) in.readValue(ResultDcb.class.getClassLoader());
        resultLdw = (ResultLdw) in.readValue(ResultLdw.class.getClassLoader());
        resultTotem = (ResultTotem) in.readValue(ResultTotem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeValue writes a type tag and then that part's own writeToParcel output, one
        // part after another.
        dest.writeValue(commonData);
        dest.writeValue(resultDcb);
        dest.writeValue(resultLdw);
        dest.writeValue(resultTotem);
    }

    public static final Parcelable.Creator<ResultIntervention> CREATOR = new Parcelable.Creator<ResultIntervention>() {
        @Override
        public ResultIntervention createFromParcel(Parcel in) {
            return new ResultIntervention(in);
        }

        @Override
        public ResultIntervention[] newArray(int size) {
            return new ResultIntervention[size];
        }
    };
}
