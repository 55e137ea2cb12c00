package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

public class hl$b implements Result, SafeParcelable {
    public static final dm CREATOR = new dm();
    final int c;
    public Status a;
    public List b;

    public hl$b() {
        // Results built here always carry version 1; status and list stay null until assigned.
        this.c = 1;
    }

    hl$b(final int versionCode, final Status status, final List list) {
        this.c = versionCode;
        this.a = status;
        this.b = list;
    }

    @Override
    public Status getStatus() {
        return this.a;
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        dm.a(this, parcel, n);
    }
}
