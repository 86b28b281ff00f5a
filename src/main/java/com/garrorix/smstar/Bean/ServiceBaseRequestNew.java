/*
 * Built write-only: callers fill a DataBean and a SignBean through setters, and Gson serializes
 * the pair. Gson leaves out null fields by default, so any path left unset is omitted from the
 * body rather than sent as null. Each photo and video path must come from a finished upload reply
 * before this body is built.
 */
package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request body {Data, Sign} of SubmitInfoForManNew. The paths are the server paths that
 * UpLoadPhoto answered with, not local files.
 */
public class ServiceBaseRequestNew {

    @SerializedName("Data")
    private DataBean data;

    /**
     * SignBean adds nothing to Sign, so it serializes as Sign's TimeStamp, Nonstr and Sign keys.
     * The signature must be computed before the body is sent.
     */
    @SerializedName("Sign")
    private SignBean sign;

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setSign(SignBean sign) {
        this.sign = sign;
    }

    public static class DataBean {

        @SerializedName("RealName")
        private String realName;

        @SerializedName("IDCardNo")
        private String iDCardNo;

        @SerializedName("InsUserCode")
        private String insUserCode;

        /**
         * A primitive int, so unlike the string fields it is never omitted; if left unset it goes
         * out as 0.
         */
        @SerializedName("UserType")
        private int userType;

        /**
         * The four path fields hold server paths from upload replies; a local file path here would
         * point at nothing on the server.
         */
        @SerializedName("IdCardFrontPath")
        private String idCardFrontPath;

        @SerializedName("IdCardBackPath")
        private String idCardBackPath;

        @SerializedName("BankCardPhotoPath")
        private String bankCardPhotoPath;

        @SerializedName("VideoPath")
        private String videoPath;

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public void setIDCardNo(String iDCardNo) {
            this.iDCardNo = iDCardNo;
        }

        public void setInsUserCode(String insUserCode) {
            this.insUserCode = insUserCode;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public void setIdCardFrontPath(String idCardFrontPath) {
            this.idCardFrontPath = idCardFrontPath;
        }

        public void setIdCardBackPath(String idCardBackPath) {
            this.idCardBackPath = idCardBackPath;
        }

        public void setBankCardPhotoPath(String bankCardPhotoPath) {
            this.bankCardPhotoPath = bankCardPhotoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }
    }

    public static class SignBean extends Sign {
    }
}
