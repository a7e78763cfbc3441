/*
 * Shows a menu of nine subject buttons. Each button opens MyTestListActivity with a numeric
 * `Tag_Type` and a title in `Tag_Title`, and the left navigation item closes the screen.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MyTestActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_test);
		
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		findViewById(R.id.button4).setOnClickListener(this);
		findViewById(R.id.button5).setOnClickListener(this);
		findViewById(R.id.button6).setOnClickListener(this);
		findViewById(R.id.button7).setOnClickListener(this);
		findViewById(R.id.button8).setOnClickListener(this);
		findViewById(R.id.button9).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		
		// One intent is built first, and each case adds its extras before the single
		// `startActivity` call.
		Intent intent = new Intent(MyTestActivity.this,MyTestListActivity.class);
		switch (arg0.getId()) {
		case R.id.button1:
			intent.putExtra("Tag_Type", 1);
			intent.putExtra("Tag_Title", "语文错题本");
			break;
		case R.id.button2:
			intent.putExtra("Tag_Type", 2);
			intent.putExtra("Tag_Title", "数学错题本");
			break;
		case R.id.button3:
			intent.putExtra("Tag_Type", 3);
			intent.putExtra("Tag_Title", "英语错题本");
			break;
		case R.id.button4:
			// The type codes follow the subject, not the button order. Here button4 sends 5, which
			// is the code that MyTestDetailActivity's switch titles as chemistry. Button6 sends 4,
			// button7 sends 9 and button9 sends 7 in the same way.
			intent.putExtra("Tag_Type", 5);
			intent.putExtra("Tag_Title", "化学错题本");
			break;
		case R.id.button5:
			intent.putExtra("Tag_Type", 6);
			intent.putExtra("Tag_Title", "生物错题本");
			break;
		case R.id.button6:
			intent.putExtra("Tag_Type", 4);
			intent.putExtra("Tag_Title", "物理错题本");
			break;
		case R.id.button7:
			intent.putExtra("Tag_Type", 9);
			intent.putExtra("Tag_Title", "政治错题本");
			break;
		case R.id.button8:
			intent.putExtra("Tag_Type", 8);
			intent.putExtra("Tag_Title", "历史错题本");
			break;
		case R.id.button9:
			intent.putExtra("Tag_Type", 7);
			intent.putExtra("Tag_Title", "地理错题本");
			break;
		default:
			break;
		}
		startActivity(intent);
		
	}

}
