/*
 * Holds one company entry with its counts, built empty by fastjson through the marked constructor
 * and passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * move the six fields in one fixed order, and CREATOR rebuilds instances from that stream.
 */
package com.zalrevo.business.main.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 业主信息下所属公司模型
 */
class BelongToInfo @JSONCreator constructor() : Parcelable {
    var remarkName: String? = null//公司备注名
    var companyName: String? = null//公司名称
    var companyId: Int = 0//公司id
    var logo: String? = null//logo
    var serviceCount: Int = 0//服务次数
    var caseCount: Int = 0//预约案例

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    constructor(source: Parcel) : this() {
        remarkName = source.readString()
        companyName = source.readString()
        companyId = source.readInt()
        logo = source.readString()
        serviceCount = source.readInt()
        caseCount = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(remarkName)
        dest.writeString(companyName)
        dest.writeInt(companyId)
        dest.writeString(logo)
        dest.writeInt(serviceCount)
        dest.writeInt(caseCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BelongToInfo> = object : Parcelable.Creator<BelongToInfo> {
            override fun createFromParcel(source: Parcel): BelongToInfo {
                return BelongToInfo(source)
            }

            override fun newArray(size: Int): Array<BelongToInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
