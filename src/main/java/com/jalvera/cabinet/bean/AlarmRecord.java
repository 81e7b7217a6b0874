/*
 * Gson target for an alarm record list response: a code string, and data holding rows that each
 * carry an alarm type and a time.
 */
package com.jalvera.cabinet.bean;

import java.util.List;

public class AlarmRecord {

    /**
     * These names match the response's JSON keys, and Gson fills the private fields directly
     * through reflection.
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

            /**
             * 0: password error, 1: moved, 2: shaken.
             */
            private int type;
            private long times;

            public int getType() {
                return type;
            }

            public long getTimes() {
                return times;
            }
        }
    }
}
