/*
 * Wraps a DownloadListener with a name so it can be sent through a Parcel; the listener travels as
 * its Binder, so the receiving side gets a handle to the same object.
 */
package com.soldalin.platform.gameplus.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldalin.platform.gameplus.service.DownloadListener;

public class AidlListener implements Parcelable {

    private String name;
    private DownloadListener listener;
    
    public AidlListener() {
    }

    public AidlListener(String p_name, DownloadListener p_listener) {
        name = p_name;
        listener = p_listener;
    }

    public DownloadListener getListener() {
        return listener;
    }
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    } 
    public int describeContents() {
        return 0;
    }
    /**
     * Equality looks only at name, with two null names counted equal, so wrappers with different
     * listeners but the same name compare equal.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final AidlListener other = (AidlListener) obj;
        if (name == null)
        {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes name alone to match equals; a null name gives 31.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }
    public void writeToParcel(Parcel parcel, int flag){
        // 写 name 的内容到外带(parcel)包裹
        parcel.writeString(name);
        // listener must be non-null here, because asBinder is called on it directly.
        parcel.writeStrongBinder(listener.asBinder());
    }

    public static final Parcelable.Creator<AidlListener> CREATOR = new AidlListenerCreator(); 
}
