/*
 * Lists the directory entries of one test book, and each row offers a self-test, a challenge, a
 * ranking page and, for type 0 entries, a description page. onCreate reads the book from
 * "book_down_body", and getData fetches its entries and then fills mDirectoryList before attaching
 * MyAdapter. tbDirectoryInfo and mDirectoryList run in parallel, so one row position indexes both.
 * A self-test or challenge tap sets bookDirectoryInfo and calls getSelfData, which fetches that
 * entry's questions and opens SelfTestActivity. The header labels open TestBookDetailActivity or
 * ChallengeResultActivity.
 */
package com.tl.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.entity.BookTestInfo;
import com.tl.entity.BookTestQuestionInfo;
import com.tl.entity.TestBookDirectoryInfo;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载测试
 * 
 */
public class TestBookTestDownloadActivity extends Activity
{
	private BookTestInfo mBookTestInfo;
	private ListView listView;
	/**
	 * Names shown in the rows, in the same order as tbDirectoryInfo.
	 */
	private List<String> mDirectoryList;
	private List<TestBookDirectoryInfo> tbDirectoryInfo; // 试卷目录信息
	/**
	 * Shared by getView and the click handlers; each drawn row overwrites it, so it names the
	 * tapped entry only right after a click handler sets it.
	 */
	private TestBookDirectoryInfo bookDirectoryInfo; // 当前试卷目录信息
	/**
	 * Holds the question list from the most recent getSelfData result.
	 */
	private List<BookTestQuestionInfo> questionList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test_down);
		Intent intent = getIntent();
		mBookTestInfo = (BookTestInfo) intent.getExtras().get("book_down_body");

		mDirectoryList = new ArrayList<String>();

		getData();
		// 返回事件
		TextView backBtn = (TextView) findViewById(R.id.book_down_back);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(TestBookTestDownloadActivity.this, TestBookDetailActivity.class);
				intent.putExtra("info_body", mBookTestInfo);
				startActivity(intent);
				TestBookTestDownloadActivity.this.finish();
			}
		});

		// 查看答题记录
		TextView challengeBtn = (TextView) findViewById(R.id.book_challenge_result);
		challengeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(TestBookTestDownloadActivity.this, ChallengeResultActivity.class);
				intent.putExtra("mBookTestInfoID", mBookTestInfo.TbID);
				intent.putExtra("mBookTestInfoName", mBookTestInfo.TbName);
				// This page stays open, so Back from the result page returns here.
				startActivity(intent);

			}
		});
	}

	// 传入0为自测，1为挑战
	public void getSelfData(final String dicID, final int directoryPaperPoints, final int directoryTime, final int pageFlag)
	{	
		// Loads the questions for one directory entry. If there are none, a toast is shown and the
		// page stays open. Otherwise SelfTestActivity starts with the questions, and pageFlag
		// selects self-test (0) or challenge (1).
		// The tapped entry is kept here, since getView overwrites the field as rows are drawn.
		final TestBookDirectoryInfo directoryInfo = bookDirectoryInfo;
		NetWork.GetQuestionByDicID mGetQuestionByDicID = new NetWork.GetQuestionByDicID();
		mGetQuestionByDicID.DicID = dicID;
		mGetQuestionByDicID.execute();
		mGetQuestionByDicID.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener()
		{
			@Override
			public void onFinished(NetWork.NetWorkTask task)
			{
				questionList = (List<BookTestQuestionInfo>) task.datas;
				if (questionList == null || questionList.size() == 0)
				{
					Toast.makeText(TestBookTestDownloadActivity.this, "试卷没录入试题，请联系相关人员进行处理！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(TestBookTestDownloadActivity.this, SelfTestActivity.class);
				Bundle bundle = new Bundle();

				// Bundle needs a Serializable, so the list's runtime type must implement it or
				// this cast throws.
				bundle.putSerializable("questionList", (Serializable) questionList);
				bundle.putInt("directoryPaperPoints", directoryPaperPoints);
				bundle.putInt("directoryTime", directoryTime);
				// The flag decides in SelfTestActivity whether the run counts as a self-test or a
				// challenge.
				bundle.putInt("pageFlag", pageFlag); // pageFlag==0 自测 pageFlag==1 挑战赛
				intent.putExtras(bundle);
				intent.putExtra("book_down_body", mBookTestInfo); // 图书信息
				// Sends the entry the field held when getSelfData was called. Both click handlers
				// assign it just before calling getSelfData.
				intent.putExtra("bookDirectoryInfo", directoryInfo);
				startActivity(intent);

				// This page is closed once the test starts, so the list is fetched again whenever
				// the page is opened next.
				TestBookTestDownloadActivity.this.finish();
			}
		});
	}

	// 获取目录列表
	private void getData()
	{
		NetWork.GetTBDirectoryByBookID mGetTBDirectoryByBookID = new NetWork.GetTBDirectoryByBookID();
		// Requests the entries of this book as seen by the signed-in user, whose name the server
		// uses for the per-user score and flags.
		mGetTBDirectoryByBookID.testBookID = mBookTestInfo.TbID;
		mGetTBDirectoryByBookID.UserName = Utils.GetUserInfo().mUserName;
		mGetTBDirectoryByBookID.execute();
		mGetTBDirectoryByBookID.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener()
		{
			@Override
			public void onFinished(NetWork.NetWorkTask task)
			{
				// 返回试卷目录数据
				tbDirectoryInfo = (List<TestBookDirectoryInfo>) task.datas;
				// On a null result a toast is shown and no adapter is set, so the list stays
				// empty.
				if (tbDirectoryInfo != null)
				{
					for (int i = 0; i < tbDirectoryInfo.size(); i++)
					{
						String str = tbDirectoryInfo.get(i).DirectoryName;
						mDirectoryList.add(str);
					}
				}
				else
				{
					Toast.makeText(TestBookTestDownloadActivity.this, "该图书未录入试卷！", Toast.LENGTH_LONG).show();
					return;
				}
				listView = (ListView) findViewById(R.id.listView1);
				// Attached only after mDirectoryList is filled, since getCount reads its size.
				listView.setAdapter(new MyAdapter(TestBookTestDownloadActivity.this));
			}
		});
	}

	/**
	 * Builds one row per directory entry, reading the entry and its name by the same position from
	 * the two lists.
	 */
	class MyAdapter extends BaseAdapter
	{
		public LayoutInflater layoutInflater;

		public MyAdapter(Context context)
		{
			this.layoutInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			// 获取条目个数
			return mDirectoryList.size();
		}

		public Object getItem(int position)
		{
			// Returns the boxed position, not the entry; callers look entries up in
			// tbDirectoryInfo themselves.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View conView, ViewGroup parent)
		{
			// 显示条目数据
			View view = layoutInflater.inflate(R.layout.test_book_testdown_item, null); // 加载条目布局文件
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.testName = (TextView) view.findViewById(R.id.tv_downtestName); // 查找组件
			viewHolder.testMyslef = (TextView) view.findViewById(R.id.btn_myselftest); // 自测标题
			viewHolder.challenge = (TextView) view.findViewById(R.id.btn_challenge); // 挑战标题
			viewHolder.titleNum = (TextView) view.findViewById(R.id.tv_titlenum); // 试卷标题
			viewHolder.selfImg = (Button) view.findViewById(R.id.tv_myselftest); // 自测显示图片
			viewHolder.chanImg = (Button) view.findViewById(R.id.tv_challenge); // 挑战显示图片
			view.setTag(viewHolder);
			// Writes the shared field, so once all rows are drawn it holds the last drawn entry;
			// this is why each handler below reads the entry again by position.
			bookDirectoryInfo = tbDirectoryInfo.get(position);
			
			// A type 0 entry shows only its name: both test buttons, their labels and the ranking
			// label are hidden, and tapping the name opens its DirectoryContent as a description.
			// Rows of other types keep these views and give the name no listener.
			if(bookDirectoryInfo.DirectoryType==0){
				viewHolder.selfImg.setVisibility(View.INVISIBLE);
				viewHolder.chanImg.setVisibility(View.INVISIBLE);
				viewHolder.testMyslef.setVisibility(View.INVISIBLE);
				viewHolder.challenge.setVisibility(View.INVISIBLE);
				viewHolder.titleNum.setVisibility(View.INVISIBLE);
				viewHolder.testName.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						bookDirectoryInfo = tbDirectoryInfo.get(position);
						String testContent = bookDirectoryInfo.DirectoryContent;
						Intent intent = new Intent();
						intent.setClass(TestBookTestDownloadActivity.this, TestBookWriteDescription.class);
						intent.putExtra("testContent", testContent);
						startActivity(intent);		
					}
				});
			}
			
			viewHolder.testName.setText(mDirectoryList.get(position)); // 试卷名称
			// 自测
			viewHolder.testMyslef.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					bookDirectoryInfo = tbDirectoryInfo.get(position);
					getSelfData(bookDirectoryInfo.DirectoryID, bookDirectoryInfo.DirectoryPaperPoints, bookDirectoryInfo.DirectoryTime, 0); // 自测
				}
			});

			// 如果已经自测过了
			if (bookDirectoryInfo.DirectorySelf == 1)
			{
				// Appending "" turns the number into a string, so setText shows it as text and
				// does not take it as a resource id.
				viewHolder.challenge.setText(bookDirectoryInfo.DirectoryUserScore + ""); // 显示得分
				viewHolder.challenge.setTextColor(Color.RED);
				System.out.println("挑战标识" + bookDirectoryInfo.DirectoryCS);
				viewHolder.challenge.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Toast.makeText(TestBookTestDownloadActivity.this, "您已经自测过了！（自测过就不能进行挑战了哦~）", Toast.LENGTH_LONG).show();
					}
				});
			}

			else if (bookDirectoryInfo.DirectoryCS > 0)
			{ // 挑战过
				viewHolder.challenge.setText(bookDirectoryInfo.DirectoryUserScore + ""); // 显示得分
				viewHolder.challenge.setTextColor(Color.RED);
				viewHolder.challenge.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Toast.makeText(TestBookTestDownloadActivity.this, "您已经挑战过了！（每人只能进行一次挑战测试）", Toast.LENGTH_LONG).show();
					}
				});
			}
			else
			{
				// Neither flag is set, so a tap fetches the entry's questions with pageFlag 1.
				viewHolder.challenge.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						bookDirectoryInfo = tbDirectoryInfo.get(position);
						getSelfData(bookDirectoryInfo.DirectoryID, bookDirectoryInfo.DirectoryPaperPoints, bookDirectoryInfo.DirectoryTime, 1); // 挑战

					}
				});
			}
			viewHolder.titleNum.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(TestBookTestDownloadActivity.this, BookTopActivity.class);
					// Passes this row's entry itself to the ranking page, not the shared field.
					intent.putExtra("bookDirectoryInfo", (Serializable) tbDirectoryInfo.get(position));
					startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Groups the views of one row so getView can set them after a single lookup each.
	 */
	public final class ViewHolder
	{
		public TextView testName; // 试卷名称
		public TextView challenge; // 挑战名称
		public TextView testMyslef;// 自测名称
		public TextView titleNum; // 试卷
		public Button selfImg; // 自测显示图片
		public Button chanImg;
	}

}
