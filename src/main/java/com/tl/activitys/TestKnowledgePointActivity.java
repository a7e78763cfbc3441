/*
 * Shows the knowledge points of one subject as a list of parent points with their child points
 * attached. onCreate first wires up the views and header figures, then requests the points over
 * the network. The request callback splits the flat result into parents and children, nests
 * children under parents while summing counts, and hands the parents to the adapter. Header values
 * (test points, answered count, practice count, score) come from the user info and the "TestInfo"
 * preferences, and are read again on every resume. The subject is the integer type taken from the
 * launching intent.
 */
package com.tl.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tl.adapter.TestPointAdapter;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;

/**
 * 考试知识点activity
 * 
 */
public class TestKnowledgePointActivity extends Activity {

	private ListView listView_knowlege;
	private ArrayList<Utils.KnowledgePoint> listParentPoint;
	private ArrayList<Utils.KnowledgePoint> listSubPoint;
	private ArrayList<Utils.KnowledgePoint> listAllPoint;
	private TestPointAdapter adapter;
	private TextView score;
	private TextView testPoint;
	private TextView count;
	/**
	 * Subject code from the "Tag_Type" extra, -1 when absent; static, so it outlives this instance
	 * and is shared by every instance. onResume, getScore and the request all branch on it.
	 */
	public static int type;
	public static int dataType;
	private NetWork.NetWorkGetKnowlegePoint getKnowlegePoint;
	private ProgressDialog progressDialog;
	private SharedPreferences preferences;
	private TextView test_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_knowledge_point);
		// init must run first, because requestData reads type and its callback fills the lists and
		// the adapter that init creates.
		init();
		requestData();
	}


	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Header figures are read again on each resume, so values changed while this screen was
		// hidden show up when it returns.
		testPoint.setText(String.valueOf(Utils.GetUserInfo().mTestPoint));
		preferences = getSharedPreferences("TestInfo", MODE_PRIVATE); 
		// Codes 1 to 9 each choose one subject's answered-count key, read with default 0; any
		// other code leaves the count text unchanged.
		switch (type) {
		case 1:
			count.setText(String.valueOf(preferences.getInt("YUWENdaTiCount", 0)));
			break;
		case 2:
			count.setText(String.valueOf(preferences.getInt("SHUXUEdaTiCount", 0)));
			break;
		case 3:
			count.setText(String.valueOf(preferences.getInt("YINGYUdaTiCount", 0)));
			break;
		case 4:
			count.setText(String.valueOf(preferences.getInt("WULIdaTiCount", 0)));
			break;
		case 5:
			count.setText(String.valueOf(preferences.getInt("HUAXUEdaTiCount", 0)));
			break;
		case 6:
			count.setText(String.valueOf(preferences.getInt("SHENGWUdaTiCount", 0)));
			break;
		case 7:
			count.setText(String.valueOf(preferences.getInt("DILIdaTiCount", 0)));
			break;
		case 8:
			count.setText(String.valueOf(preferences.getInt("LISHIdaTiCount", 0)));
			break;
		case 9:
			count.setText(String.valueOf(preferences.getInt("ZHENGZHIdaTiCount", 0)));
			break;

		default:
			break;
		}
		test_count.setText(String.valueOf(preferences.getInt("lianxiCount", 0)));
		score.setText(String.valueOf(getScore()));
	}

	@Override
	protected void onPause(){
		super.onPause();
		StatService.onPause(this);
	}

	
	
	private void init() {
		// The dialog stays up until the request callback dismisses it, whether or not data
		// arrived.
		progressDialog = ProgressDialog.show(this, "", "请稍候..");
		listView_knowlege = (ListView) findViewById(R.id.listView_knoledge_point);
		// 顶部信息
		score = (TextView) findViewById(R.id.textview_score);
		testPoint = (TextView) findViewById(R.id.test_point);
		count = (TextView) findViewById(R.id.count);
		test_count = (TextView) findViewById(R.id.item_test_count);
		System.out.println("test_count==" + test_count);
		System.out.println("testPoint==" + testPoint + " Utils.GetUserInfo()" + Utils.GetUserInfo() + "Utils.GetUserInfo().mTestPoint" + Utils.GetUserInfo().mTestPoint);
		testPoint.setText(String.valueOf(Utils.GetUserInfo().mTestPoint));
		preferences = getSharedPreferences("TestInfo", MODE_PRIVATE);
		test_count.setText(String.valueOf(preferences.getInt("lianxiCount", 0)));
		score.setText(String.valueOf(getScore()));
		type = getIntent().getIntExtra("Tag_Type", -1);
		// Data type from the "Tag_DateType" extra, -1 when absent.
		dataType = getIntent().getIntExtra("Tag_DateType", -1);
		
		// 列表
		listParentPoint = new ArrayList<Utils.KnowledgePoint>();
		listSubPoint = new ArrayList<Utils.KnowledgePoint>();
		adapter = new TestPointAdapter(this);
		listView_knowlege.setCacheColorHint(Color.TRANSPARENT);
		listView_knowlege.setAdapter(adapter);
	}

	/**
	 * 请求知识点数据
	 */
	private void requestData() {
		getKnowlegePoint = new NetWork.NetWorkGetKnowlegePoint();
		Utils.setIdentity(this);
		Utils.getIdentity(this);
		// Identity 1 asks for the "chu" level and 2 for "gao", with xueke set to the subject code;
		// for example identity 2 and type 3 give "nian=gao&xueke=3". Any other identity leaves
		// data unset.
		if (Utils.identity == 1) {
			getKnowlegePoint.data = "nian=chu&xueke=" + type;
		} else if(Utils.identity == 2){
			getKnowlegePoint.data = "nian=gao&xueke=" + type;
		}
		System.out.println("获取知识点传递参数：" + getKnowlegePoint.data);
		getKnowlegePoint
				.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onFinished(NetWork.NetWorkTask task) {
						// A null or empty result shows "暂无数据", closes the dialog and leaves the
						// list empty.
						listAllPoint = (ArrayList<Utils.KnowledgePoint>) task.datas;
						if (listAllPoint == null || listAllPoint.size() == 0) {
							Toast.makeText(TestKnowledgePointActivity.this, "暂无数据",
									Toast.LENGTH_SHORT).show();
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							return;
						}
						// 先区分父知识点和子知识点（id1 为空的是父知识点）
						for (int i = 0; i < listAllPoint.size(); i++) {
							if (listAllPoint.get(i).id1 == null || listAllPoint.get(i).id1.equals("")) {
								// 为空代表是父节点
								listParentPoint.add(listAllPoint.get(i));
							} else {
								// 不为空肯定为子节点
								listSubPoint.add(listAllPoint.get(i));
							}
						}
						// 此处遍历完后父节点和子节点存签已经存在 需要为父节点设置子节点
						setSubPoint();

						// 设置数据
						adapter.appendData(listParentPoint, true);
						adapter.update();

						// 结束
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
		getKnowlegePoint.execute();
	}

	/**
	 * 设置子知识点
	 */
	private void setSubPoint() {
		// Nests each child under the parent whose id equals its id1 and adds the child counts to
		// the parent's count. Example: a parent with count "3" and children with "2" and "4" ends
		// with count "9" and both children in subPoint. Only one level is matched, so a point
		// whose id1 names another child is attached to no parent. A count that is not an integer
		// string throws NumberFormatException.
		for (int i = 0; i < listParentPoint.size(); i++) {
			int count = Integer.valueOf(listParentPoint.get(i).count);
				for (int j = 0; j < listSubPoint.size(); j++) {
					if (listParentPoint.get(i).id.equals(listSubPoint.get(j).id1)) {
						count += Integer.valueOf(listSubPoint.get(j).count);
						listParentPoint.get(i).subPoint.add(listSubPoint.get(j));
					}
					listParentPoint.get(i).count = String.valueOf(count);
				}
		}
	}
	
	/**
	 * Returns the stored score for subject codes 1 to 9 from the "TestInfo" preferences, or 0 for
	 * any other code or a missing key; preferences must be assigned before this is called.
	 */
	private int getScore(){
		int score = 0;
		switch (type) {
		case 1:
			score = preferences.getInt("YUWENScore", 0);
			break;
		case 2:
			score = preferences.getInt("SHUXUEScore", 0);
			break;
		case 3:
			score = preferences.getInt("YINGYUScore", 0);
			break;
		case 4:
			score = preferences.getInt("WULIScore", 0);
			break;
		case 5:
			score = preferences.getInt("HUAXUEdScore", 0);
			break;
		case 6:
			score = preferences.getInt("SHENGWUScore", 0);
			break;
		case 7:
			score = preferences.getInt("DILIScore", 0);
			break;
		case 8:
			score = preferences.getInt("LISHIScore", 0);
			break;
		case 9:
			score = preferences.getInt("ZHENGZHIScore", 0);
			break;

		default:
			break;
		}
		return score;
	}
}
