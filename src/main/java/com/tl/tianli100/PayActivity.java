/*
 * Lets the user pick one of a fixed set of recharge packages and pay for it through the Alipay
 * SDK. The packages are hard-coded maps in datas, each with a display title, an order description,
 * an integer price and a check flag shown by a CheckAdapter; item clicks keep at most one flag
 * true. The nav_right button finds the checked package and calls RequestData, which asks
 * NetWorkGetKey for a signed order string and then runs AliPay.pay on a worker thread. The result
 * comes back through mHandler on the main thread, where a Result parse chooses between a success
 * toast followed by NetWorkCheckLogin and an error toast.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.tl.utility.CheckAdapter;
import com.tl.utility.NetWork.NetWorkCheckLogin;
import com.tl.utility.NetWork.NetWorkGetKey;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;
import com.tl.utility.Result;
import com.tl.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class PayActivity extends Activity {
	CheckAdapter checkAdapter;
	NetWorkGetKey mTask;
	private ProgressDialog progressDialog;
	ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
	/**
	 * Message codes for mHandler; both codes are handled the same way.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		findViewById(R.id.nav_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.nav_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Keeps the last checked index. Click handling allows at most one checked row, so
				// this is that row, or -1 when none is checked.
				int pos = -1;
				for (int i = 0; i < datas.size(); i++) {
					if ((Boolean) datas.get(i).get("check"))
						pos = i;
				}
				if (pos != -1)
					RequestData(pos);
				else
					Toast.makeText(PayActivity.this, "请选择您要充值的金额",
							Toast.LENGTH_SHORT).show();
			}
		});
		((TextView) findViewById(R.id.name)).setText(Utils.GetUserInfo().mUserName);
		ListView listView = (ListView) findViewById(R.id.listView);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", "10元（含50点）");
		map.put("text", "优学 10.00元点卡,1张,充值:50点,");
		map.put("price", 10);

		datas.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "20元（含100点）");
		map.put("text", "优学 20.00元点卡,1张,充值:100点,");
		map.put("price", 20);
		datas.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "30元（含150点）");
		map.put("text", "优学 30.00元点卡,1张,充值:150点,");
		map.put("price", 30);
		datas.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "50元（含250点）");
		map.put("text", "优学 50.00元点卡,1张,充值:250点,");
		map.put("price", 50);
		datas.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "100元（含500点+赠送100点）");
		map.put("text", "优学 100.00元点卡,1张,充值:500点+赠送100点,");
		map.put("price", 100);
		datas.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "200元（含1000点+赠送300点）");
		map.put("text", "优学 200.00元点卡,1张,充值:1000点+赠送300点,");
		map.put("price", 200);
		datas.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "500元（含2500点+赠送800点）");
		map.put("text", "优学 500.00元点卡,1张,充值:2500点+赠送800点,");
		map.put("price", 500);
		datas.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "1000元（含5000点+赠送1800点）");
		map.put("text", "优学 1000.00元点卡,1张,充值:5000点+赠送1800点,");
		map.put("price", 1000);
		datas.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "2000元（含10000点+赠送3800点）");
		map.put("text", "优学 2000.00元点卡,1张,充值:10000点+赠送3800点,");
		map.put("price", 2000);
		datas.add(map);

		// Every row needs a check entry before the adapter and the click handlers read it, because
		// they cast it to Boolean.
		for (HashMap<String, Object> map2 : datas) {
			map2.put("check", false);
		}

		checkAdapter = new CheckAdapter(this, datas, R.layout.pay_list_item,
				new String[] { "title" }, new int[] { R.id.title });

		listView.setAdapter(checkAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Clicking an unchecked row clears all flags and then checks only that row;
				// clicking the checked row unchecks it, which leaves nothing selected.
				if (!((Boolean) datas.get(arg2).get("check"))) {
					for (HashMap<String, Object> map : datas) {
						map.put("check", false);
					}
					datas.get(arg2).put("check", true);
				} else
					datas.get(arg2).put("check", false);
				checkAdapter.notifyDataSetChanged();
			}
		});

	}

	private void RequestData(int pos) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", "请稍候..");
			mTask = new NetWorkGetKey();
			// 充值金额+卡号+优惠信息
			mTask.Detail = (String) datas.get(pos).get("text");
			// 价格
			mTask.price = (Integer) datas.get(pos).get("price");
			System.out.println("价格==" + (Integer) datas.get(pos).get("price"));

			mTask.setOnFinishedListener(new OnFinishedListener() {
				@Override
				public void onFinished(NetWorkTask task) {
					// The dialog is cleared before the outcome is shown, so RequestData can start
					// another payment afterwards.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (mTask.mCode != 1) {
						Toast.makeText(PayActivity.this, mTask.error,
								Toast.LENGTH_SHORT).show();
					} else {
						// The server's signed key is passed as the order. The result string goes
						// back to mHandler as an RQF_PAY message so that the toasts are shown from
						// the main thread.
						new Thread() {
							public void run() {
								AliPay alipay = new AliPay(PayActivity.this,
										mHandler);

								runOnUiThread(new Runnable() {
									public void run() {
									}
								});
								// 此方法会阻塞，直到支付流程结束，所以放在子线程中执行
								String result = alipay.pay(mTask.key);// 传入一个包含签名信息的order string
								Log.i("", "result = " + result);
								Message msg = new Message();
								msg.what = RQF_PAY;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						}.start();
					}
				}
			});
			mTask.execute();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can show toasts; msg.obj must be
	 * the raw pay result string.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN: {
				if (result.parseResult()) {
					Toast.makeText(PayActivity.this, "充值成功",
							Toast.LENGTH_SHORT).show();
					// After a successful payment the login check runs again for the current user
					// name, with no finished listener attached, so its outcome is not shown here.
					NetWorkCheckLogin t = new NetWorkCheckLogin();
					t.userName = Utils.GetUserInfo().mUserName;
					t.execute();
				} else {
					Toast.makeText(PayActivity.this, result.getResult(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
