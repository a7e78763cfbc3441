/*
 * Renders a list of knowledge points. Each row shows a name, a question count, a four-level
 * difficulty picker and a start-test button, and a point with sub-points also gets an expand
 * toggle that inflates one child row per sub-point into a container inside its own row. getMyView
 * binds recycled row views through a HoldView cached in the view's tag, then attaches
 * ClickListener instances tied to the row position, while child rows get addViewListner instances
 * tied to a sub-list index. Expanded state and chosen difficulty are written onto the
 * KnowledgePoint objects themselves, so iniSubShow and iniDifficulty can restore them whenever a
 * view is rebound. Starting a test requires remaining test points, a non-zero difficulty and a
 * count other than "0" before TestDetailActivity is launched with the id and difficulty as extras.
 */
package com.tl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.activitys.TestKnowledgePointActivity;
import com.tl.adapter.base.MyBaseAdapter;
import com.tl.tianli100.R;
import com.tl.tianli100.TestDetailActivity;
import com.tl.utility.Utils;
import com.tl.utility.Utils.KnowledgePoint;

import java.util.ArrayList;

/**
 * Items are read from myList and rows are inflated with inflater, both inherited from
 * MyBaseAdapter.
 */
public class TestPointAdapter extends MyBaseAdapter<KnowledgePoint>{

	public TestPointAdapter(Context context) {
		super(context);
	}
	/**
	 * Holds the sub-point ids of the expandable row being bound, joined with "-". It is replaced
	 * with a new buffer at the start of each such bind, so ids from an earlier row are not carried
	 * over.
	 */
	StringBuffer tag = new StringBuffer();
	@SuppressLint("NewApi")
	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		// holdView is still null when the check runs, so the branch depends only on convertView: a
		// new row is inflated and gets its holder stored as its tag, while a recycled row reuses
		// the holder from its tag.
		HoldView holdView = null;
		if (null ==  holdView && convertView == null) {
			convertView = inflater.inflate(R.layout.item_knowledge_point, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView)convertView.getTag();
		}
		KnowledgePoint kpoint = myList.get(position);
		holdView.knowlegePoint.setText(kpoint.name);
		// Rows with sub-points get the expand toggle, the restored expanded state and a joined id
		// tag. Rows without sub-points take the else branch.
		if (kpoint.subPoint.size()>0) {
			tag = new StringBuffer();
			holdView.knowlegePoint.setOnClickListener(new ClickListener(holdView, position));
			//初始化显示还是是否扩展显示
			iniSubShow(kpoint, holdView, position);
			//初始化难度系数
			iniDifficulty(holdView, position);
			holdView.jia_jian.setOnClickListener(new ClickListener(holdView, position));
			ArrayList<KnowledgePoint> sublist = kpoint.subPoint;
			System.out.println(kpoint.name+"有"+sublist.size());
			// Every id except the last is followed by "-". For example, sub-point ids "3", "7" and
			// "9" build "3-7-9", printing "3", "3-7" and then "3-7-9".
			for (int i = 0;i < sublist.size();i++) {
				if (i == sublist.size()-1) {
					tag.append(sublist.get(i).id);
				} else {
					tag.append(sublist.get(i).id+"-");
				}
				System.out.println("tag::"+tag.toString());
			}
			// ClickListener reads this tag back when dotest is tapped and passes the joined string
			// to toTestDetail as the knowledge id.
			holdView.dotest.setTag(R.id.tag_knowlege_id, tag.toString());
		} else {
			// A leaf row can reuse a view that last showed an expandable item, so the expand icon,
			// its listeners, sub rows, line and difficulty are reset here.
			holdView.jia_jian.setImageResource(R.drawable.kong);
			holdView.knowlegePoint.setOnClickListener(null);
			holdView.jia_jian.setOnClickListener(null);
			iniDifficulty(holdView, position);
			holdView.knowlege_container.removeAllViews();
			holdView.line.setVisibility(View.INVISIBLE);
			// A leaf row carries only its own id on the start button.
			holdView.dotest.setTag(R.id.tag_knowlege_id, kpoint.id);
		}

		//难度系数马
		holdView.star1Container.setOnClickListener(new ClickListener(holdView, position));
		holdView.star2Container.setOnClickListener(new ClickListener(holdView, position));
		holdView.star3Container.setOnClickListener(new ClickListener(holdView, position));
		holdView.star4Container.setOnClickListener(new ClickListener(holdView, position));
		holdView.dotest.setOnClickListener(new ClickListener(holdView, position));

		// count is a string here, and the start-test checks compare it with "0".
		holdView.count.setText(myList.get(position).count);
		return convertView;
	}
	//点击加减展开知识点
	@SuppressLint("NewApi")
	private void actionShowSubPoint(KnowledgePoint knowledgePoint, HoldView holdView, int position) {
        // Toggles on the stored subPointShow flag rather than on the view, so iniSubShow can
        // redraw the same state after the row is recycled.
        if (!knowledgePoint.subPointShow) {
        	holdView.jia_jian.setImageResource(R.drawable.jian);
			holdView.line.setVisibility(View.VISIBLE);
			knowledgePoint.subPointShow = true;
			//显示子知识点
			ArrayList<KnowledgePoint> sublist = knowledgePoint.subPoint;
			for (int i = 0;i < sublist.size();i++) {
	        	// Child rows are inflated without a parent and are attached only by the addView
	        	// call below.
	        	View view = inflater.inflate(R.layout.add_item_knowledge_point, null);
	        	((TextView)view.findViewById(R.id.addtextview_knowlege)).setText(sublist.get(i).name);
	        	((TextView)view.findViewById(R.id.addtest_count)).setText(sublist.get(i).count);
	        	((ImageView)view.findViewById(R.id.addImageview_dotest)).setTag(R.id.tag_knowlege_id, sublist.get(i).id);
	        	((TextView)view.findViewById(R.id.addtextview_knowlege)).setText(sublist.get(i).name);
	        	((TextView)view.findViewById(R.id.addtest_count)).setText(sublist.get(i).count);
	        	setListner(view, sublist, i);
	        	(((ImageView)view.findViewById(R.id.lineVertica2))).setVisibility(View.VISIBLE);
	        	// The last child hides its vertical connector. With three sub-points, only i == 2
	        	// hides it.
	        	if (i==sublist.size()-1) {
					(((ImageView)view.findViewById(R.id.lineVertica2))).setVisibility(View.INVISIBLE);
				}
	        	holdView.knowlege_container.setVisibility(View.VISIBLE);
				holdView.knowlege_container.addView(view);
	        }
        } else {
        	// Collapsing drops every child view. Expanding again inflates them anew from the
        	// sub-point list.
        	holdView.jia_jian.setImageResource(R.drawable.jia);
			holdView.line.setVisibility(View.INVISIBLE);
			knowledgePoint.subPointShow = false;
        	holdView.knowlege_container.removeAllViews();
			holdView.knowlege_container.setVisibility(View.INVISIBLE);
        }
	}
	
	@SuppressLint("NewApi")
	private void iniSubShow(KnowledgePoint knowledgePoint, HoldView holdView, int position) {
		// The container is emptied first because a recycled view may still hold child rows from
		// another item. Without this, children would pile up on each rebind.
		holdView.knowlege_container.removeAllViews();
		holdView.knowlege_container.setVisibility(View.INVISIBLE);
		if (knowledgePoint.subPointShow) {
			holdView.jia_jian.setImageResource(R.drawable.jian);
			holdView.line.setVisibility(View.VISIBLE);
			//显示子知识点
			ArrayList<KnowledgePoint> sublist = knowledgePoint.subPoint;
			for (int i = 0;i < sublist.size();i++) {
	        	View view = inflater.inflate(R.layout.add_item_knowledge_point, null);
	        	// setListner fills in the text and id tags and wires the taps, which is all a
	        	// child row gets here. The other lines only set connector visibility.
	        	setListner(view, sublist, i);
	        	(((ImageView)view.findViewById(R.id.lineVertica2))).setVisibility(View.VISIBLE);
	        	if (i==sublist.size()-1) {
					(((ImageView)view.findViewById(R.id.lineVertica2))).setVisibility(View.INVISIBLE);
				}
	        	holdView.knowlege_container.setVisibility(View.VISIBLE);
				holdView.knowlege_container.addView(view);
	        }
		} else {
			holdView.jia_jian.setImageResource(R.drawable.jia);
			holdView.line.setVisibility(View.INVISIBLE);
			holdView.knowlege_container.removeAllViews();
			holdView.knowlege_container.setVisibility(View.INVISIBLE);
		}
	}
	 /**
	  * Fills one child row with the name and count of sublist[i], tags its four star containers
	  * and its start button with that sub-point's id, and gives each of them its own
	  * addViewListner that captures the same row, list and index.
	  */
	 @SuppressLint("NewApi")
	private void setListner(View view,ArrayList<KnowledgePoint> sublist,int i) {
        ((TextView)view.findViewById(R.id.addtextview_knowlege)).setText(sublist.get(i).name);
       	((TextView)view.findViewById(R.id.addtest_count)).setText(sublist.get(i).count);
       	((LinearLayout)view.findViewById(R.id.addStar1Container)).setTag(R.id.tag_knowlege_id, sublist.get(i).id);
    	((LinearLayout)view.findViewById(R.id.addStar2Container)).setTag(R.id.tag_knowlege_id, sublist.get(i).id);
    	((LinearLayout)view.findViewById(R.id.addStar3Container)).setTag(R.id.tag_knowlege_id, sublist.get(i).id);
    	((LinearLayout)view.findViewById(R.id.addStar4Container)).setTag(R.id.tag_knowlege_id, sublist.get(i).id);
       	((ImageView)view.findViewById(R.id.addImageview_dotest)).setTag(R.id.tag_knowlege_id, sublist.get(i).id);
        ((ImageView)view.findViewById(R.id.addImageview_dotest)).setOnClickListener(new addViewListner(view, sublist, i));
	    ((LinearLayout)view.findViewById(R.id.addStar1Container)).setOnClickListener(new addViewListner(view, sublist, i));
	    ((LinearLayout)view.findViewById(R.id.addStar2Container)).setOnClickListener(new addViewListner(view, sublist, i));
		((LinearLayout)view.findViewById(R.id.addStar3Container)).setOnClickListener(new addViewListner(view, sublist, i));
		((LinearLayout)view.findViewById(R.id.addStar4Container)).setOnClickListener(new addViewListner(view, sublist, i));
	}
	 //跳转测试界面
	private void toTestDetail(String knowlegeID,int difficulty) {
		// Tag_DateType is always 0 from this adapter. Tag_Type is taken from the static type field
		// of TestKnowledgePointActivity when the test is launched.
		Intent intent = new Intent(context, TestDetailActivity.class);
		intent.putExtra("Tag_Difficulty", difficulty);
		intent.putExtra("Tag_KnowlegeID", knowlegeID);
		intent.putExtra("Tag_DateType", 0);
		intent.putExtra("Tag_Type", TestKnowledgePointActivity.type);
		context.startActivity(intent);
	}
	
	private void iniDifficulty(HoldView holdView, final int position) {
		// For difficulty n from 1 to 4, star n shows its "…2" image and the other stars their "…1"
		// images, so only one star changes look. Any other value, including 0 for "not chosen",
		// shows all four stars with "…1" images.
		switch (myList.get(position).difficulty) {
		case 1:
			holdView.star1.setImageResource(R.drawable.start12);
			holdView.star2.setImageResource(R.drawable.start21);
			holdView.star3.setImageResource(R.drawable.start31);
			holdView.star4.setImageResource(R.drawable.start41);
			break;
		case 2:
			holdView.star1.setImageResource(R.drawable.start11);
			holdView.star2.setImageResource(R.drawable.start22);
			holdView.star3.setImageResource(R.drawable.start31);
			holdView.star4.setImageResource(R.drawable.start41);
			break;
		case 3:
			holdView.star1.setImageResource(R.drawable.start11);
			holdView.star2.setImageResource(R.drawable.start21);
			holdView.star3.setImageResource(R.drawable.start32);
			holdView.star4.setImageResource(R.drawable.start41);
			break;
		case 4:
			holdView.star1.setImageResource(R.drawable.start11);
			holdView.star2.setImageResource(R.drawable.start21);
			holdView.star3.setImageResource(R.drawable.start31);
			holdView.star4.setImageResource(R.drawable.start42);
			break;
		default:
			holdView.star1.setImageResource(R.drawable.start11);
			holdView.star2.setImageResource(R.drawable.start21);
			holdView.star3.setImageResource(R.drawable.start31);
			holdView.star4.setImageResource(R.drawable.start41);
			break;
		}
		
	}
	//点击事件监听器主要是点击马以及图片或者文字
	class ClickListener implements OnClickListener {
		/**
		 * The holder and position are captured when the listener is created and belong to the row
		 * as bound at that moment.
		 */
		HoldView holdView;
		int position;
		
		public ClickListener(HoldView holdView, int position) {
			this.holdView = holdView;
			this.position = position;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// One class serves the name text, the expand icon, the four star containers and the
			// start button, telling them apart by view id.
			switch (v.getId()) {
			//点击知识点展开子知识点
			case R.id.textview_knowlege:
				actionShowSubPoint(myList.get(position), holdView, position);
				break;
			case R.id.star1Container:
				holdView.star1.setImageResource(R.drawable.start12);
				holdView.star2.setImageResource(R.drawable.start21);
				holdView.star3.setImageResource(R.drawable.start31);
				holdView.star4.setImageResource(R.drawable.start41);
				// Stores the choice on the item so iniDifficulty shows it again after the view is
				// recycled. Each star case works the same way.
				myList.get(position).difficulty = 1;
				break;
			case R.id.star2Container:
				holdView.star1.setImageResource(R.drawable.start11);
				holdView.star2.setImageResource(R.drawable.start22);
				holdView.star3.setImageResource(R.drawable.start31);
				holdView.star4.setImageResource(R.drawable.start41);
				myList.get(position).difficulty = 2;
				break;
			case R.id.star3Container:
				holdView.star1.setImageResource(R.drawable.start11);
				holdView.star2.setImageResource(R.drawable.start21);
				holdView.star3.setImageResource(R.drawable.start32);
				holdView.star4.setImageResource(R.drawable.start41);
				myList.get(position).difficulty = 3;
				break;
			case R.id.star4Container:
				holdView.star1.setImageResource(R.drawable.start11);
				holdView.star2.setImageResource(R.drawable.start21);
				holdView.star3.setImageResource(R.drawable.start31);
				holdView.star4.setImageResource(R.drawable.start42);
				myList.get(position).difficulty = 4;
				break;
			case R.id.imageview_dotest:
				// A user with no test points left is stopped here with a toast, before any check
				// on difficulty.
				if (Utils.GetUserInfo().mTestPoint <= 0) {
					Toast.makeText(context, "您今天的点数用完了，请明天再来", Toast.LENGTH_LONG).show();
					return;
				}
				final int difficulty = myList.get(position).difficulty;
				// Difficulty 0 means no star has been picked for this item yet.
				if (difficulty == 0) {
					Toast.makeText(context, "请选择难度", Toast.LENGTH_SHORT).show();
				} else {
					// The id comes from the button's tag, as set in getMyView: the "-"-joined
					// sub-point ids for an expandable row, or the item's own id for a leaf.
					String knowlegeID = (String) v.getTag(R.id.tag_knowlege_id);
					// A count of "0" means the point has no questions, so no test is launched.
					if (myList.get(position) == null || myList.get(position).count.equals("0")) {
						Toast.makeText(context, "试题还没准备好，请去试试别的知识点", Toast.LENGTH_SHORT).show();
					} else {
						toTestDetail(knowlegeID, difficulty);
					}
				}
				
				break;
			case R.id.imageView_point_jia:
			actionShowSubPoint(myList.get(position), holdView, position);
			break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Handles taps inside a child row. Child rows have no holder, so the stored row view is
	 * searched for its star images on each tap.
	 */
	class addViewListner implements OnClickListener {
		View view;
		ArrayList<KnowledgePoint> sublist;
		int i;
		
		public addViewListner(View view, ArrayList<KnowledgePoint> sublist,int i) {
			this.view = view;
			this.sublist = sublist;
			this.i = i;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addStar1Container:
				((ImageView) view.findViewById(R.id.addImageView_test_start_1)).setImageResource(R.drawable.start12);
				((ImageView) view.findViewById(R.id.addImageView_test_start_2)).setImageResource(R.drawable.start21);
				((ImageView) view.findViewById(R.id.addImageView_test_start_3)).setImageResource(R.drawable.start31);
				((ImageView) view.findViewById(R.id.addImageView_test_start_4)).setImageResource(R.drawable.start41);
				// The difficulty is written to the sub-point object, not to the parent, so each
				// sub-point keeps its own level.
				sublist.get(i).difficulty = 1;
				break;
			case R.id.addStar2Container:
				((ImageView) view.findViewById(R.id.addImageView_test_start_1)).setImageResource(R.drawable.start11);
				((ImageView) view.findViewById(R.id.addImageView_test_start_2)).setImageResource(R.drawable.start22);
				((ImageView) view.findViewById(R.id.addImageView_test_start_3)).setImageResource(R.drawable.start31);
				((ImageView) view.findViewById(R.id.addImageView_test_start_4)).setImageResource(R.drawable.start41);
				sublist.get(i).difficulty = 2;
				break;
			case R.id.addStar3Container:
				((ImageView) view.findViewById(R.id.addImageView_test_start_1)).setImageResource(R.drawable.start11);
				((ImageView) view.findViewById(R.id.addImageView_test_start_2)).setImageResource(R.drawable.start21);
				((ImageView) view.findViewById(R.id.addImageView_test_start_3)).setImageResource(R.drawable.start32);
				((ImageView) view.findViewById(R.id.addImageView_test_start_4)).setImageResource(R.drawable.start41);
				sublist.get(i).difficulty = 3;
				break;
			case R.id.addStar4Container:
				((ImageView) view.findViewById(R.id.addImageView_test_start_1)).setImageResource(R.drawable.start11);
				((ImageView) view.findViewById(R.id.addImageView_test_start_2)).setImageResource(R.drawable.start21);
				((ImageView) view.findViewById(R.id.addImageView_test_start_3)).setImageResource(R.drawable.start31);
				((ImageView) view.findViewById(R.id.addImageView_test_start_4)).setImageResource(R.drawable.start42);
				sublist.get(i).difficulty = 4;
				break;
				case R.id.addImageview_dotest:
					// Same gates as the parent row's start button: remaining test points first,
					// then a chosen difficulty, then a count other than "0".
					if (Utils.GetUserInfo().mTestPoint <= 0) {
						Toast.makeText(context, "您今天的点数用完了，请明天再来", Toast.LENGTH_LONG).show();
						return;
					}
					final int difficulty = sublist.get(i).difficulty;
					if (difficulty == 0) {
						Toast.makeText(context, "请选择难度", Toast.LENGTH_SHORT).show();
					} else {
						if (sublist.get(i) == null || sublist.get(i).count.equals("0")) {
							Toast.makeText(context, "请您试试别的知识点", Toast.LENGTH_SHORT).show();
						} else {
							System.out.println("知识点id为："+sublist.get(i).id+
									"知识点为："+sublist.get(i).name+"难度系数为："+sublist.get(i).difficulty);
							// A child row always launches with its own single id, never a joined
							// one.
							toTestDetail(sublist.get(i).id, difficulty);
						}
					}
					break;
			default:
				break;
			
		}
			
	}
	
}
	
	/**
	 * Caches the view lookups for one inflated parent row. It is created once per inflation and
	 * stored as the row's tag.
	 */
	class HoldView {
		private ImageView star1;
		private ImageView star2;
		private ImageView star3;
		private ImageView star4;
		private LinearLayout star1Container;
		private LinearLayout star2Container;
		private LinearLayout star3Container;
		private LinearLayout star4Container;
		private ImageView dotest;
		private TextView knowlegePoint;
		private TextView count;
		private ImageView jia_jian;
		private ImageView line;
		private LinearLayout knowlege_container;
		
		public HoldView(View view) {
			star1 = (ImageView) view.findViewById(R.id.imageView_test_start_1);
			star2 = (ImageView) view.findViewById(R.id.imageView_test_start_2);
			star3 = (ImageView) view.findViewById(R.id.imageView_test_start_3);
			star4 = (ImageView) view.findViewById(R.id.imageView_test_start_4);
			star1Container = (LinearLayout) view.findViewById(R.id.star1Container);
			star2Container = (LinearLayout) view.findViewById(R.id.star2Container);
			star3Container = (LinearLayout) view.findViewById(R.id.star3Container);
			star4Container = (LinearLayout) view.findViewById(R.id.star4Container);
			dotest = (ImageView) view.findViewById(R.id.imageview_dotest);
			knowlegePoint = (TextView) view.findViewById(R.id.textview_knowlege);
			count = (TextView) view.findViewById(R.id.test_count);
			jia_jian = (ImageView) view.findViewById(R.id.imageView_point_jia);
			line = (ImageView) view.findViewById(R.id.lineVertical);
			// The container that receives the inflated child rows when the point is expanded.
			knowlege_container = (LinearLayout) view.findViewById(R.id.container);
		}
	}
}
