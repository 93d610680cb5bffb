// Stand-in for the PlayHaven SDK's purchase offered by content: its SKU and the result the app sets.
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable
{
    public enum Result { Bought, Cancelled, Error }

    private final String sku;
    private Result result;

    public Purchase(String sku)
    {
        this.sku = sku;
    }

    public String getSKU()
    {
        return sku;
    }

    public Result getResult()
    {
        return result;
    }

    public void setResult(Result result)
    {
        this.result = result;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(sku);
    }

    public static final Creator<Purchase> CREATOR = new Creator<Purchase>()
    {
        public Purchase createFromParcel(Parcel in) { return new Purchase(in.readString()); }
        public Purchase[] newArray(int size) { return new Purchase[size]; }
    };
}
