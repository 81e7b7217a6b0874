/*
 * Holds two strings, _code_ and _data_, through plain getters and setters; each stays null until
 * its setter is called.
 */
package com.jalvera.cabinet.bean;

public class CtrlhumidityfeedbackBean {

    private String _code_;
    private String _data_;
    public String get_data_() {
        return _data_;
    }

    public void set_data_(String _data_) {
        this._data_ = _data_;
    }

    public String get_code_() {
        return _code_;
    }

    public void set_code_(String _code_) {
        this._code_ = _code_;
    }
}
