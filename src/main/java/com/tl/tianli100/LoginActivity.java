/*
 * login() checks the trimmed name and password, shows a progress dialog and runs a NetWorkLogin
 * task. The task's callback runs on the UI thread, closes the dialog, and then either finishes the
 * screen on code 1 or toasts the error text from the task. The right navigation button starts the
 * login, the left one closes the screen, and the regist view opens RegistActivity.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.tl.utility.NetWork.NetWorkLogin;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;

/** 登录：用户名和密码经 NetWorkLogin 登录（它调用 Utils.UserLogin/setUser），或去注册。 */
public class LoginActivity extends Activity {
	EditText editText1;
	EditText editText2;
	/**
	 * Non-null only while a login request is running; login() treats it as a busy flag, so extra
	 * taps do nothing until the callback clears it.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);

		findViewById(R.id.nav_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.nav_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				login();
			}
		});
		findViewById(R.id.regist).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivity.this, RegistActivity.class));
			}
		});
	}

	private void login() {
		if (progressDialog == null) {
			String name = editText1.getText().toString().trim();
			String password = editText2.getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (password.length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			progressDialog = ProgressDialog.show(this, "", "请稍候..");
			NetWorkLogin t = new NetWorkLogin();
			t.userName = name;
			t.password = password;
			t.setOnFinishedListener(new OnFinishedListener() {
				@Override
				public void onFinished(NetWorkTask task) {
					progressDialog.dismiss();
					progressDialog = null;
					// 1 is the only success value. A failed connection leaves mCode 0 with the
					// task's own error text, which the else branch shows.
					if (task.mCode == 1) {
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(LoginActivity.this, task.error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			t.execute();
		}
	}
}
