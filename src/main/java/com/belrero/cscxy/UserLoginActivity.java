/*
 * Login screen that wires the register button to open RegisterActivity and the login button to a
 * check of the two text fields. login only marks the first empty field with an error message; when
 * both fields are filled it does nothing further.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrero.cscxy.common.BaseActivity;

public class UserLoginActivity extends BaseActivity {

	private EditText etUserName;
	private EditText etPwd;
	private Button btnLogin;
	private Button btnRegister;
	private TextView tvForgetPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_userlogin);
		init();
	}

	private void init() {
		setTitle("登录");
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPwd = (EditText) findViewById(R.id.etPwd);
		tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
		btnLogin.setOnClickListener(clickListener);
		btnRegister.setOnClickListener(clickListener);
		tvForgetPwd.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnRegister) {
				openActivity(RegisterActivity.class);
			} else if (v.getId() == R.id.btnLogin) {
				login();
			}
		}
	};

	private void login() {
		// Fields are checked in order, so an empty name stops the password check; whitespace-only
		// input counts as filled.
		if (etUserName.getText().toString().equalsIgnoreCase("")) {
			etUserName.setError("请填写用户名");
		} else if (etPwd.getText().toString().equalsIgnoreCase("")) {
			etPwd.setError("请填写密码");
		}
	}

}
