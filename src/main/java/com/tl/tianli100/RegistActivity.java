/*
 * Collects a user name, password, password confirmation and email, checks them on the client, and
 * sends a registration request through NetWorkRegist. The checks run in order and stop at the
 * first failure with a toast: each field must be non-empty after trimming, and then both passwords
 * must match. A non-null progressDialog marks a request in flight, so repeated taps are ignored.
 * The finished listener clears the dialog, shows a success toast or the server's error, and closes
 * the screen on success.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tl.utility.NetWork.NetWorkRegist;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;

public class RegistActivity extends Activity {
	EditText editText1;
	EditText editText2;
	EditText editText3;
	EditText editText4;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		editText4 = (EditText) findViewById(R.id.editText4);

		findViewById(R.id.nav_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.nav_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				regist();
			}
		});
	}

	private void regist() {
		if (progressDialog == null) {
			// Trimmed values are sent, so leading or trailing spaces in the password are dropped
			// before both the match check and the request.
			String userName = editText1.getText().toString().trim();
			String password = editText2.getText().toString().trim();
			String passwordAgain = editText3.getText().toString().trim();
			String email = editText4.getText().toString().trim();
			if (userName.length() == 0) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (password.length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// editText3 is the password confirmation. It is only compared with password and never
			// sent.
			if (passwordAgain.length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (email.length() == 0) {
				Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!password.equals(passwordAgain)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}

			// The dialog is shown only after every check passes, so a rejected form leaves no
			// dialog and can be submitted again.
			progressDialog = ProgressDialog.show(this, "", "请稍候..");

			NetWorkRegist t = new NetWorkRegist();
			t.userName = userName;
			t.password = password;
			t.email = email;
			// The push SDK's device identifier is sent with the account as sip.
			t.sip = JPushInterface.getUdid(getApplicationContext());
			t.setOnFinishedListener(new OnFinishedListener() {
				@Override
				public void onFinished(NetWorkTask task) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// An mCode of 1 is treated as success, the same test the payment screen uses.
					if (task.mCode == 1) {
						Toast.makeText(RegistActivity.this, "注册成功",
								Toast.LENGTH_SHORT).show();
						RegistActivity.this.finish();
					} else {
						Toast.makeText(RegistActivity.this, task.error,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			t.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// A screen closed while the request runs (e.g. turned) takes its dialog with it; the
		// answer's toast still shows.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
}
