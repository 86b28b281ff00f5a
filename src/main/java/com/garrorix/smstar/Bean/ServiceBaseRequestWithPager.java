package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a paged user-centre query (QryQuestionFeedBack): {Pager, Sign}.
 */
public class ServiceBaseRequestWithPager {

    @SerializedName("Pager")
    private PagerBean pager;

    @SerializedName("Sign")
    private SignBean sign;

    public void setPager(PagerBean pager) {
        this.pager = pager;
    }

    public void setSign(SignBean sign) {
        this.sign = sign;
    }

    /** Page number from 1; ResetPageNo starts the paging again from that page. */
    public static class PagerBean {

        @SerializedName("PageNo")
        private int pageNo;

        @SerializedName("PageSize")
        private int pageSize;

        @SerializedName("ResetPageNo")
        private boolean resetPageNo;

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setResetPageNo(boolean resetPageNo) {
            this.resetPageNo = resetPageNo;
        }
    }

    /** The usual signature block {TimeStamp, Nonstr, Sign}. */
    public static class SignBean extends Sign {
    }
}
