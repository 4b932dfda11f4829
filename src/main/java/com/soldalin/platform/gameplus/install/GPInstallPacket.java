/*
 * Carries the APK path and identity of one game to install, across processes through a Parcel or
 * Java serialization. Every field starts as an empty string, so the getters return a non-null
 * value unless a setter stores null.
 */
package com.soldalin.platform.gameplus.install;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GPInstallPacket implements Parcelable, Serializable {
    String apkPath = "";
    String gameId = "";
    String gameName = "";
    String gamePkg = "";

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGamePkg() {
        return gamePkg;
    }

    public void setGamePkg(String gamePkg) {
        this.gamePkg = gamePkg;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public String toString() {
        return "GPInstallPacket [apkPath=" + apkPath + ", gameId=" + gameId
                + ", gameName=" + gameName + ", gamePkg=" + gamePkg + "]";
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes the four strings in declaration order; PacketCreator must read them back in the
        // same order.
        dest.writeString(apkPath);
        dest.writeString(gameId);
        dest.writeString(gameName);
        dest.writeString(gamePkg);
    }

    public static final Parcelable.Creator<GPInstallPacket> CREATOR = new PacketCreator();
}
