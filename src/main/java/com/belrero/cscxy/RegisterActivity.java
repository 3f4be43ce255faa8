/*
 * Shows a username and password form whose button runs register, which puts an error on the first
 * empty field.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrero.cscxy.common.BaseActivity;

/**
 * Registration form. Like login, it only checks that both fields are filled: the app has no
 * account service.
 */
public class RegisterActivity extends BaseActivity {

	private EditText etUserName;
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_register);
		init();
	}

	private void init() {
		setTitle("注册");
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPwd = (EditText) findViewById(R.id.etPwd);
		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		// The fields are compared without trimming, so spaces count as filled. The password is
		// checked only once the name is filled.
		if (etUserName.getText().toString().equalsIgnoreCase("")) {
			etUserName.setError("请填写用户名");
		} else if (etPwd.getText().toString().equalsIgnoreCase("")) {
			etPwd.setError("请填写密码");
		}
	}
}
