/*
 * Gson target for a door-opening record list: a code string, and data whose rows each carry only a
 * time as a long.
 */
package com.jalvera.cabinet.bean;

import java.util.List;

public class OpenDoorRecordBean {

    /**
     * Named after the JSON keys _code_ and _data_.
     */
    private String _code_;
    private DataBean _data_;

    public String get_code_() {
        return _code_;
    }

    public DataBean get_data_() {
        return _data_;
    }

    public static class DataBean {

        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public static class RowsBean {

            private long times;

            public long getTimes() {
                return times;
            }
        }
    }
}
