/*
 * Album item passed between Android components as a Parcelable, classified by url_type and
 * compared by id alone.
 */
package com.raltedex.platform.entity

import android.os.Parcel
import android.os.Parcelable

data class AlbumEntity(
    var cover_img: String = "",
    val id: Long = 0,
    val left_tip: String? = "",

    val url: String = "",

    var url_type: Int = 0,

    //状态
    var state: Int = 0) : Parcelable {

    /**
     * Reads fields in the exact order writeToParcel writes them, and a null string, including
     * left_tip, comes back empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Type 5 counts as both private and video, and type 2 as both private and image. Values such
     * as 1 or 4 match none of these flags.
     */
    val isPrivate: Boolean
        get() = url_type == 2 || url_type == 5

    val isVideo: Boolean
        get() = url_type == 3 || url_type == 5

    val isImage: Boolean
        get() = url_type == 0 || url_type == 2

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cover_img)
        parcel.writeLong(id)
        parcel.writeString(left_tip)
        parcel.writeString(url)
        parcel.writeInt(url_type)
        parcel.writeInt(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality and hash use only id, so two items with the same id but different urls count as
     * equal in sets.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AlbumEntity

        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object CREATOR : Parcelable.Creator<AlbumEntity> {
        override fun createFromParcel(parcel: Parcel): AlbumEntity {
            return AlbumEntity(parcel)
        }

        override fun newArray(size: Int): Array<AlbumEntity?> {
            return arrayOfNulls(size)
        }
    }


}
