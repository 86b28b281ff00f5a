package com.garrorix.smstar.Bean;

import com.github.mikephil.charting.entity.AnalysisLine;

import java.util.ArrayList;
import java.util.List;

/**
 * One saved file of analysis lines (files/LineAnalysis/exchange_commodity[_contract]_name_period)
 * as the manage screen lists it: the contract name and period taken from the file name, the
 * lines in it and whether the row is checked for deletion.
 */
public class AnalysisFile {

    private String fileName;
    private String contractName;
    private String period;
    private List<AnalysisLine> lineList = new ArrayList<>();
    private boolean check;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public List<AnalysisLine> getLineList() {
        return lineList;
    }

    public void setLineList(List<AnalysisLine> lineList) {
        this.lineList = lineList;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
