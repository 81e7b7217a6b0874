/*
 * Pairs a _code_ string with a string-to-string map in _data_; the stored map reference is
 * returned as is, and is null until set_data_ runs.
 */
package com.jalvera.cabinet.bean;

import java.util.Map;

public class FindNameBean {

	private String _code_;
	private Map<String, String> _data_;

	public String get_code_() {
		return _code_;
	}

	public void set_code_(String _code_) {
		this._code_ = _code_;
	}

	public Map<String, String> get_data_() {
		return _data_;
	}
	

	public void set_data_(Map<String, String> _data_) {
		this._data_ = _data_;
	}
	
}
