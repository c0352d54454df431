/*
 * Parcelable payment request carrying an amount, order, product, role and server fields, plus a
 * free-form extend string. writeToParcel and the Parcel constructor must use the same sequence:
 * amount, cpOrderId, productId, productName, roleId, roleName, roleLevel, serverId, serverName,
 * extend. That sequence differs from the field declaration order, because extend goes last on the
 * wire. CREATOR is the static entry point Android uses to rebuild instances from a Parcel.
 */
package com.milero.sdk.cp;

import android.os.Parcel;
import android.os.Parcelable;

public class Payinfo implements Parcelable {
    /**
     * Android's Parcelable lookup requires this field to be public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Payinfo> CREATOR = new Parcelable.Creator<Payinfo>() {
        @Override // android.os.Parcelable.Creator
        public Payinfo createFromParcel(Parcel parcel) {
            return new Payinfo(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public Payinfo[] newArray(int size) {
            return new Payinfo[size];
        }
    };
    /**
     * Stored as a float, so a value like 0.1 is held only approximately. It is written with
     * writeFloat and read back with readFloat.
     */
    public float amount;
    public String cpOrderId;
    public String extend;
    public String productId;
    public String productName;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public String serverId;
    public String serverName;

    /**
     * Leaves every string null and every number zero.
     */
    public Payinfo() {
    }

    /**
     * Reads must follow writeToParcel in the same order. If the order is broken, every later field
     * shifts; for example, swapping roleName and roleLevel would read a string slot as an int.
     */
    public Payinfo(Parcel parcel) {
        this.amount = parcel.readFloat();
        this.cpOrderId = parcel.readString();
        this.productId = parcel.readString();
        this.productName = parcel.readString();
        this.roleId = parcel.readString();
        this.roleName = parcel.readString();
        this.roleLevel = parcel.readInt();
        this.serverId = parcel.readString();
        this.serverName = parcel.readString();
        // extend is read last, after serverName, matching its position on the write side.
        this.extend = parcel.readString();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public float getAmount() {
        return this.amount;
    }

    public String getCpOrderId() {
        return this.cpOrderId;
    }

    public String getExtend() {
        return this.extend;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public int getRoleLevel() {
        return this.roleLevel;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(this.amount);
        parcel.writeString(this.cpOrderId);
        parcel.writeString(this.productId);
        parcel.writeString(this.productName);
        parcel.writeString(this.roleId);
        parcel.writeString(this.roleName);
        // roleLevel is written as an int between the string fields, at the same position as
        // readInt in the Parcel constructor.
        parcel.writeInt(this.roleLevel);
        parcel.writeString(this.serverId);
        parcel.writeString(this.serverName);
        parcel.writeString(this.extend);
    }
}
