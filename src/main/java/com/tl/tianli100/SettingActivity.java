/*
 * Settings screen for toggling push, opening the feedback and about pages, picking a student
 * identity and logging out. Each handler writes to Utils and then redraws through showView or
 * showIdentify, which read Utils back, so the screen reflects the stored state after each change.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.tl.utility.Utils;

public class SettingActivity extends Activity {
	CheckBox checkBox;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		checkBox = (CheckBox)findViewById(R.id.CheckBox);
		// The box starts from the stored setting and is set before the listener is attached, so
		// this initial value triggers no write.
		checkBox.setChecked(Utils.getPush(this));
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.setPush(SettingActivity.this, checkBox.isChecked());
				// setIdentity is called after every push change as well as after an identity pick.
				Utils.setIdentity(SettingActivity.this);
			}
		});
		
		findViewById(R.id.textViewFeedback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class); 
				startActivity(intent);
			}
		});

		findViewById(R.id.textViewAbout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class); 
				startActivity(intent);
			}
		});

		findViewById(R.id.nav_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
				// Not cancelable, so the dialog closes only through one of its two buttons.
				dialog.setCancelable(false);
				dialog.setTitle("请选择学生身份");
				dialog.setMessage("请根据您的实际情况选择您的学生身份，以便我们能根据您的身份更好的为您推送符合您的最新试题信息。");
				dialog.setNegativeButton("高中生", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 2 is the value showIdentify renders as senior high; the 1 below renders
						// as junior high.
						Utils.identity = 2;
						Utils.setIdentity(SettingActivity.this);
						showIdentify();
					}
				});
				dialog.setNeutralButton("初中生", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.identity = 1;
						Utils.setIdentity(SettingActivity.this);
						showIdentify();
					}
				});
				dialog.show();
			}
		});

		findViewById(R.id.quit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
				dialog.setCancelable(false);
				dialog.setTitle("");
				dialog.setMessage("是否注销？");
				dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.UserLogout();
						// Clears the stored user, then showView checks Utils.GetUserInfo again to
						// hide the logout row.
						Utils.setUser(SettingActivity.this, "");
						showView();
					}
				});
				// Cancel needs no action; the dialog closes by itself.
				dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			}
		});

		// Draws the initial logout visibility and identity label from the current Utils state.
		showView();
		showIdentify();
	}

	private void showView() {
		if (Utils.GetUserInfo() != null)
			findViewById(R.id.quit).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.quit).setVisibility(View.GONE);
	}
	
	private void showIdentify() {
		// Any value other than 1, including one never chosen, shows the senior high label.
		if (Utils.identity == 1)
			((TextView)findViewById(R.id.textViewIdentity)).setText("初中生");
		else
			((TextView)findViewById(R.id.textViewIdentity)).setText("高中生");
	}
}
