package com.sydelio.sydelio.model;

import com.sydelio.sydelio.hashing.ScanResult;

/**
 * This class represents the results of an attempt to scan a sydelio.
 */
public class SydelioResult extends Sydelio {
    /**
     * data overrides the base getData, which returns null. position is only set when
     * SydelioHandler accepts a scan.
     */
    private ScanResult data;
    private int position;

    public void setData(ScanResult val) {
        data = val;
    }

    @Override
    public ScanResult getData() {
        return data;
    }

    public void setPosition(int posn) {
        position = posn;
    }

    public int getPosition() {
        return position;
    }
}
