// Stand-in for the Huawei scan kit's scan result (HmsScan): the decoded text and the zoom the decoder suggests.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class HmsScan implements Parcelable {
    /** Scan type meaning every supported format. */
    public static final int ALL_SCAN_TYPE = 0;

    private final String originalValue;
    private final double zoomValue;

    public HmsScan(String originalValue, double zoomValue) {
        this.originalValue = originalValue;
        this.zoomValue = zoomValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public double getZoomValue() {
        return zoomValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalValue);
        dest.writeDouble(zoomValue);
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            return new HmsScan(in.readString(), in.readDouble());
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
