/*
 * Binds the comment rows of a news item, each with its author, avatar, date, like count and
 * content. Replies come from NewsCommentsDetail.instance's reply map, keyed by commentsID, and are
 * inflated into a nested container and numbered by floor. Tapping reply, after a login check,
 * stores the comment ID and author in MyApplication under the key replay and opens
 * SendCommentsActivity. Tapping like flips the row's isZan flag and count at once, sends a
 * NetWorkZan add or del request and reports the outcome by toast. NewsCommentsDetail.instance must
 * be set before any row is bound.
 */
package com.tl.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.activitys.NewsCommentsDetail;
import com.tl.activitys.SendCommentsActivity;
import com.tl.adapter.base.MyBaseAdapter;
import com.tl.app.MyApplication;
import com.tl.tianli100.R;
import com.tl.utility.GetRoundedImageTask;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * @function 资讯详选界面评论适配器
 * @describe   跳转界面 ： 1.资讯详情界面
 *                      2.回复
 *                      3.添加评论
 *
 */
public class NewsCommentsAdapter extends MyBaseAdapter<Utils.NewsCommentsInfo> {
	//1.资讯详选界面点赞网络
	NetWork.NetWorkZan netWorkZan;
	//2.资讯详选界面存储Map
	Map<String, ArrayList<Utils.NewsCommentsInfo>> map;
	//3.当前手机状态的用户名
	String userName;
	//4.存储多个回复
	ArrayList<Utils.NewsCommentsInfo> replays = new ArrayList<Utils.NewsCommentsInfo>();
	//5.当前适配器所属界面的context
	Context context;
	//6.标识符
	String tag;
	
	/**
	 * Caches the logged-in user name once for the like requests; the name compared for the 我 label
	 * is looked up again on every bind.
	 */
	public NewsCommentsAdapter(Context context) {
		super(context);
		this.context=context;
		// Utils.getIdentity is called here; the like handler later copies Utils.identity into each
		// request.
		Utils.getIdentity(context);
		userName = Utils.getUser(context);
	}

	@Override
	public View getMyView(final int position, View convertView,ViewGroup parent) {
		final HoldView holdView;
		System.out.println("评论界面适配器工作一次");
		// Read on every bind, so replies added to the map show up whenever the list is redrawn.
		map = NewsCommentsDetail.instance.getReplayMap();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news_comments_detail,null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		
		// The avatar is loaded only when this comment's author equals the user info's mUserName
		// and the face URL is non-empty; other authors get the default face.
		if (Utils.GetUserInfo() != null && myList.get(position).userName.equals(Utils.GetUserInfo().mUserName)) {
			if (Utils.GetUserInfo().mUserFace!=null&&!"".equals(Utils.GetUserInfo().mUserFace)) {
				GetRoundedImageTask.LoadImage(Utils.GetUserInfo().mUserFace,holdView.headPic,0);
			}
		}else {
			holdView.headPic.setImageResource(R.drawable.face_default);
		}
	
		holdView.date.setText(myList.get(position).date);
		holdView.good.setText(myList.get(position).good);
		holdView.content.setText(myList.get(position).content);
		// A recycled row may still hold another comment's replies, so the container is emptied,
		// unstyled and hidden, and it is shown again below only when this comment has replies.
		holdView.show_replay_container.removeAllViews();
		holdView.show_replay_container.setBackgroundDrawable(null);
		holdView.show_replay_container.setVisibility(View.GONE);
		// A missing or empty reply list for this commentsID leaves the container hidden.
		ArrayList<Utils.NewsCommentsInfo> replays = map.get(myList.get(position).commentsID);
		if (replays != null && replays.size() != 0) {
			System.out.println("对应评论ID= "+myList.get(position).commentsID+"    评论的内容="+myList.get(position).content+"   回复中的第一条内容="+replays.get(0).content);
			// Each reply inflates its own row, and floors are numbered from 1, so the first reply
			// reads 1楼; only the last reply's items_line is painted plain white, the others get
			// wihte_back9.
			for (int i = 0; i < replays.size(); i++) {
				holdView.show_replay_container.setVisibility(View.VISIBLE);
				holdView.show_replay_container.setBackgroundResource(R.drawable.white_round_corner_bg_9);
				View view = inflater.inflate(R.layout.item_comments_replay, null);
				if (i==(replays.size()-1)) {
					view.findViewById(R.id.items_line).setBackgroundColor(Color.WHITE);
				}else{
					view.findViewById(R.id.items_line).setBackgroundResource(R.drawable.wihte_back9);
				}
				String name = replays.get(i).userName;
				if (name.equals(Utils.getUser(context))) {
					((TextView)view.findViewById(R.id.user_name)).setText("我");
				}else{
					((TextView)view.findViewById(R.id.user_name)).setText(name);
				}
				((TextView)view.findViewById(R.id.level)).setText((i+1)+"楼");
				((TextView)view.findViewById(R.id.replay_content)).setText(replays.get(i).content);
				holdView.show_replay_container.addView(view);
			}	
		}
		
		
		// Uses the same Utils.getUser check as the reply authors, so the current user's comments
		// read 我.
		if (myList.get(position).userName.equals(Utils.getUser(context))) {
			holdView.userName.setText("我");
		}else{
			holdView.userName.setText(myList.get(position).userName);
		}	
		
		// The icon follows isZan: zan_h when liked, zan otherwise.
		if (!myList.get(position).isZan) {
			holdView.imageGood.setImageResource(R.drawable.zan);
		}else{
			holdView.imageGood.setImageResource(R.drawable.zan_h);
		}		
		
		//点击回复.可跳转到SendCommentsActivity
		holdView.replay_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("当前回复的评论是 : "+ myList.get(position).content);
				// Does nothing unless Utils.showLogin passes; the stored value joins commentsID
				// and author with a dash, so comment 12 by u1 becomes 12-u1.
				if (Utils.showLogin(context)) {
					Intent intent = new Intent(context, SendCommentsActivity.class);
					((MyApplication) NewsCommentsDetail.instance.getApplication())
					.addData("replay",myList.get(position).commentsID+"-"+ myList.get(position).userName);
					System.out.println("点击回复传过去的parent=="+myList.get(position).commentsID+"-"+ myList.get(position).userName);
					context.startActivity(intent);
				}
			}
		});	
		
		// The listeners are replaced on every bind, so the captured holder and position always
		// match the row currently shown.
		//点赞
		holdView.zan_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a new NetWorkZan. The icon, isZan and count change locally at
				// once, and the finished callback only reports mCode by toast, with 1 meaning
				// success, without undoing the local change.
				if (Utils.showLogin(context)) {
					netWorkZan = new NetWork.NetWorkZan();
					netWorkZan.indentity=Utils.identity;
					System.out.println("当前是否点赞"+myList.get(position).isZan);
					if (myList.get(position).isZan) {
						holdView.imageGood.setImageResource(R.drawable.zan);
						myList.get(position).isZan = false;
						// With userName u1 and commentsID 12 the body is
						// pommentID=u1&commentID=12&addordel=del; the add branch differs only in
						// the last value.
						netWorkZan.data = "pommentID=" + userName
								+ "&commentID="+myList.get(position).commentsID
								+ "&addordel=del";
						System.out.println("点赞传递的参数："+netWorkZan.data);
						netWorkZan.execute();
						netWorkZan
						.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

							@Override
							public void onFinished(NetWork.NetWorkTask task) {
								if (task.mCode == 1) {
									Toast.makeText(context, "取消赞成功", Toast.LENGTH_SHORT)
									.show();
								} else {
									Toast.makeText(context, "取消赞失败", Toast.LENGTH_SHORT)
									.show();
								}
							}
						});
						// good must be a numeric string; the shown count never drops below 0, and
						// a count of 5 becomes 4.
						if (Integer.valueOf(myList.get(position).good) - 1 < 0) {
							holdView.good.setText("0");
						} else {
							holdView.good.setText(""
									+ (Integer
											.valueOf(myList.get(position).good) - 1));
						}
						myList.get(position).good = ""+ (Integer.valueOf(myList.get(position).good) - 1);
					} else {
						holdView.imageGood.setImageResource(R.drawable.zan_h);
						myList.get(position).isZan = true;
						netWorkZan.data = "pommentID=" + userName
								+ "&commentID=" + myList.get(position).commentsID
								+ "&addordel=add";
						netWorkZan.execute();
						netWorkZan
								.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

									@Override
									public void onFinished(NetWork.NetWorkTask task) {
										if (task.mCode == 1) {
											Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
						// Adding a like shows and stores good plus one, so 4 becomes 5.
						holdView.good.setText(""+ (Integer.valueOf(myList.get(position).good) + 1));
						myList.get(position).good = "" + (Integer.valueOf(myList.get(position).good) + 1);
					}
				}
			}
		});	
			
		return convertView;
	}

	/**
	 * Holds the lookups for one inflated comment row; show_replay_container is the layout that
	 * receives the inflated reply rows.
	 */
	private class HoldView {
		TextView userName, date, content,good;
		ImageView headPic,imageGood;
		LinearLayout show_replay_container;
		RelativeLayout zan_container,replay_container;
		
		HoldView(View view) {
			userName = (TextView) view.findViewById(R.id.user_nickName);
			date = (TextView) view.findViewById(R.id.comments_day);
			content = (TextView) view.findViewById(R.id.comment_content);
			good=(TextView) view.findViewById(R.id.good_num);
			headPic=(ImageView) view.findViewById(R.id.user_headPic);
			imageGood=(ImageView) view.findViewById(R.id.imageView_good);
			show_replay_container=(LinearLayout) view.findViewById(R.id.linearLayout1);
			zan_container=(RelativeLayout) view.findViewById(R.id.zan_container);
			replay_container=(RelativeLayout) view.findViewById(R.id.replay_container);
		}
	}
}
