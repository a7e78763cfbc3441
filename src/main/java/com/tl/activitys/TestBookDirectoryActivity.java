/*
 * Shows the directory names of one test book as a plain list and offers a way back to the book's
 * detail page. onCreate reads the BookTestInfo passed under "book_info_body", and getData then
 * asks the network task for that book's directory entries for the current user. When the task
 * finishes, each entry's DirectoryName is copied into mDirectoryList and an ArrayAdapter over that
 * list is set on the ListView. The back label starts TestBookDetailActivity with the same book
 * under "info_body" and closes this page.
 */
package com.tl.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.entity.BookTestInfo;
import com.tl.entity.TestBookDirectoryInfo;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷目录
 * 
 */
public class TestBookDirectoryActivity extends Activity
{
	private ListView mDirectoryListView;
	private List<String> mDirectoryList;
	private ArrayAdapter<String> mAdapter;
	private List<TestBookDirectoryInfo> sList;
	private BookTestInfo mBookTestInfo;
	private TextView backText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test_book_directory);
		// 布局
		mDirectoryListView = (ListView) findViewById(R.id.listView1);

		Intent intent = getIntent();
		// getExtras() must return a bundle holding a BookTestInfo under this key, or this line
		// throws before the page is built.
		mBookTestInfo = (BookTestInfo) intent.getExtras().get("book_info_body");		
		// Created before getData so the finish listener has a list to append names to.
		mDirectoryList = new ArrayList<String>();
		getData();

		backText = (TextView) findViewById(R.id.book_directory_back);
		backText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(TestBookDirectoryActivity.this, TestBookDetailActivity.class);
				intent.putExtra("info_body", mBookTestInfo);
				startActivity(intent);
				// The detail page is started anew rather than returned to, and this page is closed
				// so Back does not lead here again.
				TestBookDirectoryActivity.this.finish();
			}
		});
	}

	private void getData()
	{
		NetWork.GetTBDirectoryByBookID mGetTBDirectoryByBookID = new NetWork.GetTBDirectoryByBookID();
		// Uses mBookTestInfo, so getData may only run after it has been read from the intent.
		mGetTBDirectoryByBookID.testBookID = mBookTestInfo.TbID;
		mGetTBDirectoryByBookID.UserName = Utils.GetUserInfo().mUserName;
		mGetTBDirectoryByBookID.execute();
		mGetTBDirectoryByBookID.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener()
		{

			@Override
			public void onFinished(NetWork.NetWorkTask task)
			{
				// 返回试卷目录数据
				sList = (List<TestBookDirectoryInfo>) task.datas;
				// A null result is treated as no entries, so the adapter gets an empty list and no
				// rows are shown.
				if (sList == null)
				{
					sList = new ArrayList<TestBookDirectoryInfo>();
				}
				for (int i = 0; i < sList.size(); i++)
				{

					String str = sList.get(i).DirectoryName;
					mDirectoryList.add(str);

				}
				// 声明适配器
				mAdapter = new ArrayAdapter<String>(TestBookDirectoryActivity.this, R.layout.directory_test_item, mDirectoryList);
				mDirectoryListView.setAdapter(mAdapter);

			}
		});
	}

}
