/*
 * Serializable wrapper for a list of DynamicInfo records; Java serialization only succeeds if
 * DynamicInfo is serializable too.
 */
package com.syratro.android.entity.dynamic;

import java.io.Serializable;
import java.util.List;

public class DynamicRecordsInfo implements Serializable {


    private List<DynamicInfo> records;


    public List<DynamicInfo> getRecords() {
        return records;
    }

    public void setRecords(List<DynamicInfo> records) {
        this.records = records;
    }
}
