package com.syratro.android.base;

import java.util.List;

/**
 * One page of a paged list: the rows of this page, the server's count across all pages and
 * whether another page follows. records stays null when the key is missing.
 */
public class BasePageResponse<T> {

    private List<T> records;
    private int total_records;
    private boolean has_more;

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }

    public int getTotal_records() {
        return total_records;
    }

    public void setTotal_records(int total_records) {
        this.total_records = total_records;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }
}
