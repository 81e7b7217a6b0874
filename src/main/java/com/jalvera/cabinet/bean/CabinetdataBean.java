/*
 * Mutable holder that pairs a _code_ string with a nested DataBean of four int fields (shm, tp,
 * lock and hm), each read and written only through plain getters and setters.
 */
package com.jalvera.cabinet.bean;

public class CabinetdataBean {

    /**
     * Null until set_data_ is called, so callers reading the nested values must check it first.
     */
    private DataBean _data_;
    private String _code_;

    public DataBean get_data_() {
        return _data_;
    }

    public void set_data_(DataBean _data_) {
        this._data_ = _data_;
    }

    public String get_code_() {
        return _code_;
    }

    public void set_code_(String _code_) {
        this._code_ = _code_;
    }

    /**
     * Unset int fields read as 0, so a missing value cannot be told apart from a real zero.
     */
    public static class DataBean {

        private int shm;
        private int tp;
        private int lock;
        private int hm;

        public int getShm() {
            return shm;
        }

        public void setShm(int shm) {
            this.shm = shm;
        }

        public int getTp() {
            return tp;
        }

        public void setTp(int tp) {
            this.tp = tp;
        }

        public int getLock() {
            return lock;
        }

        public void setLock(int lock) {
            this.lock = lock;
        }

        public int getHm() {
            return hm;
        }

        public void setHm(int hm) {
            this.hm = hm;
        }
    }
}
