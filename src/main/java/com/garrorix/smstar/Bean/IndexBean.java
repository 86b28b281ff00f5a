package com.garrorix.smstar.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A technical index (or a quote-list column) the user can switch on or off: its name, its group
 * (type), whether it has parameters to edit and the parameters themselves.
 */
public class IndexBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int type;
    private boolean select;
    private List<IndexParamBean> params = new ArrayList<>();

    public IndexBean(String name, int type, boolean select, IndexParamBean... params) {
        this.name = name;
        this.type = type;
        this.select = select;
        for (IndexParamBean param : params) {
            this.params.add(param);
        }
    }

    public String getName() {
        return name;
    }

    /** 0: main-chart (trend) index, 1: sub-chart (swing) index, 2 and 3: quote-list columns. */
    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<IndexParamBean> getParams() {
        return params;
    }

    /** Only an index with parameters can be edited. */
    public boolean isCanEdit() {
        return !params.isEmpty();
    }
}
