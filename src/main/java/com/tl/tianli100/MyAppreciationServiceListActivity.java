/*
 * Shows one book, taken from the intent extra, and beneath it the content entries stored locally
 * for that book. The entries are grouped by service item and come from a per-user SQLite table.
 * The list is rebuilt from the database on every onResume, so changes made in other screens appear
 * on return. The right nav button opens AppreciationServiceListActivity for the same book.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.utility.DBHelper;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;

public class MyAppreciationServiceListActivity extends Activity {
	ArrayList<Utils.AppreciationServiceInfo> mInfos = new ArrayList<Utils.AppreciationServiceInfo>();
	MyAppreciationServiceAdpter mAdapter;
	ListView mListView;
	NetWork.NetWorkGetAppreciationServiceByBook mTask;
	private Utils.AppreciationCodeInfo mAppreciationBookInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_appreciation_service_list);

		// Relies on the caller putting a serializable AppreciationCodeInfo under this key.
		mAppreciationBookInfo = (Utils.AppreciationCodeInfo) getIntent()
				.getSerializableExtra("AppreciationCodeInfo");

		((TextView) findViewById(R.id.title))
				.setText(mAppreciationBookInfo.TSMC);
		ImageDownloadThread.getInstance().LoadImage(mAppreciationBookInfo.TSFM,
				(ImageView) findViewById(R.id.face), 0, 0);
		((TextView) findViewById(R.id.dot))
				.setText("学科:" + mAppreciationBookInfo.XK);
		((TextView) findViewById(R.id.download))
				.setText("省份:" + mAppreciationBookInfo.SF);

		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAppreciationServiceListActivity.this.finish();
			}
		});
		findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MyAppreciationServiceListActivity.this,
						AppreciationServiceListActivity.class);

				// The target screen takes an AppreciationBookInfo, so the needed fields are copied
				// over from the code record; the code, province and subject go as separate extras.
				Utils.AppreciationBookInfo appreciationBookInfo = new Utils.AppreciationBookInfo();
				appreciationBookInfo.TSID = mAppreciationBookInfo.TSID;
				appreciationBookInfo.TSMC = mAppreciationBookInfo.TSMC;
				appreciationBookInfo.TSJC = mAppreciationBookInfo.TSJC;
				appreciationBookInfo.BBNF = mAppreciationBookInfo.BBNF;
				appreciationBookInfo.SYNF = mAppreciationBookInfo.SYNF;
				appreciationBookInfo.TSFM = mAppreciationBookInfo.TSFM;

				intent.putExtra("AppreciationBookInfo", appreciationBookInfo);
				intent.putExtra("code", mAppreciationBookInfo.FWM);
				intent.putExtra("SF", mAppreciationBookInfo.SF);
				intent.putExtra("XK", mAppreciationBookInfo.XK);
				startActivity(intent);
			}
		});

		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new MyAppreciationServiceAdpter(this,
				android.R.layout.simple_list_item_1, android.R.id.text1);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RequestData();
	}

	private void RequestData() {
		// The same list object is cleared and handed to the adapter. Deletions made by the adapter
		// therefore change mInfos directly.
		mInfos.clear();
		mAdapter.categories = mInfos;
		if (mInfos != null) {
			// The user name comes from Utils.GetUserInfo() and falls back to Utils.getUser(this)
			// when that is null. The resulting string names both the database and the table.
			String db = DBHelper.AppreciationContent
					+ (Utils.GetUserInfo() == null ? Utils.getUser(this)
							: Utils.GetUserInfo().mUserName);
			System.out.println("当前用户名" + (Utils.GetUserInfo() == null ? Utils.getUser(this)
					: Utils.GetUserInfo().mUserName));
			DBHelper mHelper = new DBHelper(this, db);
			SQLiteDatabase mDb = mHelper.getReadableDatabase();

			// Reads are positional, so the getString calls below must follow this column order.
			// Newest rows come first, so groups appear in the order of their most recent entry.
			Cursor cursor = mDb.query(db, new String[] { "NRID", "TSID",
					"LJDZ", "TSMC", "FWXID", "FWXMC", "STMC" }, "TSID = ?",
					new String[] { String.valueOf(mAppreciationBookInfo.TSID) }, null, null,
					BaseColumns._ID + " desc");
			while (cursor.moveToNext()) {
				Utils.AppreciationContentInfo current = new Utils.AppreciationContentInfo();
				int i = 0;
				// NRID:string,TSID:string,LJDZ:string,TSMC:string,FWXID:string,FWXMC:string,STMC:string
				current.NRID = cursor.getString(i++);
				current.TSID = cursor.getString(i++);
				current.LJDZ = cursor.getString(i++);
				current.TSMC = cursor.getString(i++);
				current.FWXID = cursor.getString(i++);
				current.FWXMC = cursor.getString(i++);
				current.STMC = cursor.getString(i++);
				boolean bAdd = false;
				// Groups by FWXID: a row joins the first group with an equal id, otherwise it
				// starts a new group named from its own FWXMC.
				for (Utils.AppreciationServiceInfo info : mInfos) {
					if (info.FWXID.equals(current.FWXID)) {
						info.mInfos.add(current);
						bAdd = true;
						break;
					}
				}
				if (!bAdd) {
					Utils.AppreciationServiceInfo info = new Utils.AppreciationServiceInfo();
					info.FWXMC = current.FWXMC;
					info.FWXID = current.FWXID;
					info.mInfos.add(current);
					mInfos.add(info);
				}

			}
			cursor.close();
			mDb.close();
			// Rows load synchronously on the UI thread before the refresh.
			mAdapter.notifyDataSetChanged();
		}

	}
}
