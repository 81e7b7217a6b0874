/*
 * Holds a single _code_ string, which is null until set_code_ is called.
 */
package com.jalvera.cabinet.bean;

public class SetcabinetNameBean {

	private String _code_;

	public String get_code_() {
		return _code_;
	}

	public void set_code_(String _code_) {
		this._code_ = _code_;
	}

}
