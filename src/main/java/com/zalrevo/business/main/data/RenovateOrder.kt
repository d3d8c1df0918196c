/*
 * Order record that fastjson builds through the no-argument constructor and that Android passes
 * between components as a Parcelable. The Parcel constructor and writeToParcel are a matched pair:
 * they must handle the same fields in the same order with the same types, since a Parcel carries
 * no field names. The CREATOR companion is what the platform calls to rebuild an instance, and it
 * delegates to the Parcel constructor.
 */
package com.zalrevo.business.main.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class RenovateOrder @JSONCreator constructor() : Parcelable {

    var ciId: Int = 0
    var confirmNotifyTime: String? = null
    var confirmTime: String? = null
    var contractType: Int = 0
    var designerId: Int = 0
    var designerName: String? = null
    var dciId: Int = 0
    var dciName: String? = null
    var enginCost: Double = 0.toDouble()
    var houseArea: Double = 0.toDouble()
    var status: Int = 0
    var userId: Int = 0
    var userNickname: String? = null
    var createBy: String? = null
    /**
     * Both timestamps are Long and travel through writeLong and readLong, unlike the String times
     * on the other fields.
     */
    var createTime: Long = 0
    var updateBy: String? = null
    var updateTime: Long = 0
    var communityName: String? = null
    var houseNumber: String? = null
    var description: String? = null
    var orderId: Int = 0


    /**
     * Reads in exactly the order writeToParcel writes, starting with orderId even though it is
     * declared last. Adding a field means inserting it at the same position in both methods;
     * otherwise every later read is shifted, for example readInt would consume bytes written by
     * writeString.
     */
    constructor(parcel: Parcel) : this() {
        orderId = parcel.readInt()
        ciId = parcel.readInt()
        communityName = parcel.readString()
        description = parcel.readString()
        confirmNotifyTime = parcel.readString()
        confirmTime = parcel.readString()
        contractType = parcel.readInt()
        dciId = parcel.readInt()
        dciName = parcel.readString()
        designerId = parcel.readInt()
        designerName = parcel.readString()
        // The two Double fields are read back to back, matching the two writeDouble calls.
        enginCost = parcel.readDouble()
        houseArea = parcel.readDouble()
        houseNumber = parcel.readString()
        status = parcel.readInt()
        userId = parcel.readInt()
        userNickname = parcel.readString()
        createBy = parcel.readString()
        createTime = parcel.readLong()
        updateBy = parcel.readString()
        updateTime = parcel.readLong()
    }

    /**
     * writeString accepts null, and readString returns it as null, so the nullable String fields
     * round-trip unchanged.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderId)
        parcel.writeInt(ciId)
        parcel.writeString(communityName)
        parcel.writeString(description)
        parcel.writeString(confirmNotifyTime)
        parcel.writeString(confirmTime)
        parcel.writeInt(contractType)
        parcel.writeInt(dciId)
        parcel.writeString(dciName)
        parcel.writeInt(designerId)
        parcel.writeString(designerName)
        parcel.writeDouble(enginCost)
        parcel.writeDouble(houseArea)
        parcel.writeString(houseNumber)
        parcel.writeInt(status)
        parcel.writeInt(userId)
        parcel.writeString(userNickname)
        parcel.writeString(createBy)
        parcel.writeLong(createTime)
        parcel.writeString(updateBy)
        parcel.writeLong(updateTime)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR so that Java sees the static CREATOR field that
     * Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<RenovateOrder> {
        override fun createFromParcel(parcel: Parcel): RenovateOrder {
            return RenovateOrder(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<RenovateOrder?> {
            return arrayOfNulls(size)
        }
    }

}
