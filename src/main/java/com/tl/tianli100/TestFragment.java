/*
 * Shows the activity_test layout with nine entry buttons, all handled by this fragment's onClick.
 * A tap first requires Utils.showLogin to return true and the user's mTestPoint to be positive.
 * The button then maps to a Tag_Type value and an isOK flag, which decide between starting
 * TestKnowledgePointActivity (with Tag_DateType 0) and showing a "question bank in preparation"
 * toast.
 */
package com.tl.tianli100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tl.activitys.TestKnowledgePointActivity;
import com.tl.utility.Utils;

public class TestFragment extends Fragment implements View.OnClickListener {
	View messageLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept so onActivityCreated, which runs after this method, can attach
		// the button listeners.
		messageLayout = inflater.inflate(R.layout.activity_test, container, false);
		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		messageLayout.findViewById(R.id.button1).setOnClickListener(this);
		messageLayout.findViewById(R.id.button2).setOnClickListener(this);
		messageLayout.findViewById(R.id.button3).setOnClickListener(this);
		messageLayout.findViewById(R.id.button4).setOnClickListener(this);
		messageLayout.findViewById(R.id.button5).setOnClickListener(this);
		messageLayout.findViewById(R.id.button6).setOnClickListener(this);
		messageLayout.findViewById(R.id.button7).setOnClickListener(this);
		messageLayout.findViewById(R.id.button8).setOnClickListener(this);
		messageLayout.findViewById(R.id.button9).setOnClickListener(this);
	}

	/**
	 * Kept as a field and set only inside the switch, so an id that matches no case reuses the
	 * value from the previous click.
	 */
	boolean isOK;
	@Override
	public void onClick(View v) {
		if (!Utils.showLogin(getActivity()))
			return;

		// With zero or fewer points left, the user is told today's points are used up and to come
		// back tomorrow, and nothing is launched.
		if (Utils.GetUserInfo().mTestPoint <= 0) {
			Toast.makeText(getActivity(), "您今天的点数用完了，请明天再来",
					Toast.LENGTH_LONG).show();
			return;
		}
		
		// 入口不一样，跳转的Intent也不一样
		Intent intent = new Intent(getActivity(), TestKnowledgePointActivity.class);

		intent.putExtra("Tag_DateType", 0);
		// Buttons do not map to types in order: for example, button4 sends 5, button6 sends 4 and
		// button9 sends 7. Only buttons 1, 3, 7, 8 and 9 set isOK to true.
		switch (v.getId()) {
		case R.id.button1:
			intent.putExtra("Tag_Type", 1);
			isOK = true;
			break;
		case R.id.button2:
			intent.putExtra("Tag_Type", 2);
			isOK = false;
			break;
		case R.id.button3:
			intent.putExtra("Tag_Type", 3);
			isOK = true;
			break;
		case R.id.button4:
			intent.putExtra("Tag_Type", 5);
			isOK = false;
			break;
		case R.id.button5:
			intent.putExtra("Tag_Type", 6);
			isOK = false;
			break;
		case R.id.button6:
			intent.putExtra("Tag_Type", 4);
			isOK = false;
			break;
		case R.id.button7:
			intent.putExtra("Tag_Type", 9);
			isOK = true;
			break;
		case R.id.button8:
			intent.putExtra("Tag_Type", 8);
			isOK = true;
			break;
		case R.id.button9:
			intent.putExtra("Tag_Type", 7);
			isOK = true;
			break;
		}

		if (isOK)
			startActivity(intent);
		else {
			// Buttons 2, 4, 5 and 6 reach here and show a short toast instead of opening the test.
			Toast.makeText(getActivity(), "题库正在准备中", Toast.LENGTH_SHORT).show();
		}
	}
}
