package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of QryQuestionFeedBack: {Ret, Msg, Data} with the user's feedback entries, newest first.
 */
public class SelectIdeaRespons {

    @SerializedName("Ret")
    private int ret;

    @SerializedName("Msg")
    private String msg;

    @SerializedName("Data")
    private List<DataBean> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** One feedback entry; Level 1, 2 or 3. Passed between screens as an Intent extra. */
    public static class DataBean implements Serializable {

        @SerializedName("Id")
        private int id;

        @SerializedName("Phone")
        private String phone;

        @SerializedName("Level")
        private int level;

        @SerializedName("Description")
        private String description;

        @SerializedName("PhotoPaths")
        private List<String> photoPaths;

        public int getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public int getLevel() {
            return level;
        }

        public String getDescription() {
            return description;
        }

        /** Never null: an entry without photos gives an empty list. */
        public List<String> getPhotoPaths() {
            if (photoPaths == null) {
                photoPaths = new ArrayList<>();
            }
            return photoPaths;
        }
    }
}
