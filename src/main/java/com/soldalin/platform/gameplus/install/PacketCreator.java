/*
 * Rebuilds an install packet from a parcel by reading four strings straight into its fields.
 */
package com.soldalin.platform.gameplus.install;

import android.os.Parcel;
import android.os.Parcelable;

class PacketCreator implements Parcelable.Creator<GPInstallPacket> {

	@Override
	public GPInstallPacket createFromParcel(Parcel source) {
		GPInstallPacket packet = new GPInstallPacket();
		// The reads go apkPath, gameId, gameName, gamePkg; the packet's writer must use the same
		// order.
		packet.apkPath = source.readString();
		packet.gameId = source.readString();
		packet.gameName = source.readString();
		packet.gamePkg = source.readString();
		return packet;
	}

	@Override
	public GPInstallPacket[] newArray(int size) {
		return new GPInstallPacket[size];
	}
}
