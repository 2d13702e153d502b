/*
 * Parcelable holder for one photo upload: an int photo type, the Bitmap, and an upload status from
 * NORMAL, UPLOADED or UPLOADING, starting at NORMAL. writeToParcel and CREATOR handle the fields
 * in one fixed order.
 */
package com.example.zxjt108.engine.beaninfor;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class UploadPhotoInfo implements Parcelable {

    /**
     * 未上传
     */
    public static final int NORMAL = 0;

    /**
     * 已上传
     */
    public static final int UPLOADED = 1;

    /**
     * 上传中
     */
    public static final int UPLOADING = 2;

    /**
     * 图片类型
     */
    private int photoType;

    /**
     * 图片
     */
    private Bitmap photo;

    /**
     * 上传状态
     */
    private int uploadStatus = NORMAL;

    /**
     * 构造函数
     */
    public UploadPhotoInfo() {
    }

    /**
     * 读取photoType
     *
     * @return photoType
     */
    public int getPhotoType() {
        return photoType;
    }

    /**
     * 读取photo
     *
     * @return photo
     */
    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * 读取uploadStatus
     *
     * @return uploadStatus
     */
    public int getUploadStatus() {
        return uploadStatus;
    }

    /**
     * 设置photoType
     *
     * @param photoType 要设置的photoType
     */
    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    /**
     * 设置photo
     *
     * @param photo 要设置的photo
     */
    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    /**
     * 设置uploadStatus
     *
     * @param uploadStatus 要设置的uploadStatus
     */
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes photoType, then the bitmap, then uploadStatus, and createFromParcel reads them
        // back in exactly this order, so changing the order on either side misreads the parcel.
        // photo must be set beforehand because it is dereferenced here.
        parcel.writeInt(photoType);
        photo.writeToParcel(parcel, 0);
        parcel.writeInt(uploadStatus);
    }

    public static final Creator<UploadPhotoInfo> CREATOR = new Creator<UploadPhotoInfo>() {
        @Override
        public UploadPhotoInfo createFromParcel(Parcel parcel) {
            // The default NORMAL status is overwritten by the status read from the parcel, so the
            // round trip keeps whatever state was written.
            UploadPhotoInfo photoInfo = new UploadPhotoInfo();
            photoInfo.setPhotoType(parcel.readInt());
            photoInfo.setPhoto(Bitmap.CREATOR.createFromParcel(parcel));
            photoInfo.setUploadStatus(parcel.readInt());
            return photoInfo;
        }

        @Override
        public UploadPhotoInfo[] newArray(int size) {
            return new UploadPhotoInfo[size];
        }
    };
}
