/*
 * Wraps a call message as an int type plus a CallBodyBean body and parcels both, handing the body
 * to CallBodyBean's own writeToParcel. The protected constructor reads the two fields back in the
 * order they were written.
 */
package com.syratro.android.common.tttcallback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * about  : 呼叫信息
 */
public class CallRequestInfo implements Parcelable {

    private int type;
    private CallBodyBean body;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CallBodyBean getBody() {
        return body;
    }

    public void setBody(CallBodyBean body) {
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // Because type goes in first, the constructor must read the int before the body.
        dest.writeParcelable(this.body, flags);
    }

    public CallRequestInfo() {
    }

    protected CallRequestInfo(Parcel in) {
        this.type = in.readInt();
        // CallBodyBean's class loader lets the nested parcelable be found; a body written as null
        // comes back null.
        this.body = in.readParcelable(CallBodyBean.class.getClassLoader());
    }

    public static final Creator<CallRequestInfo> CREATOR = new Creator<CallRequestInfo>() {
        @Override
        public CallRequestInfo createFromParcel(Parcel source) {
            return new CallRequestInfo(source);
        }

        @Override
        public CallRequestInfo[] newArray(int size) {
            return new CallRequestInfo[size];
        }
    };
}
