/*
 * Shows a grid of test books fetched from the server and lets the user narrow it by grade and
 * subject through a drop-down popup. The grade labels come from the identity that Utils reports (1
 * gives junior-high grades, 2 gives senior-high grades); the subject list is fixed, and both are
 * joined into tatalList, which feeds the popup grid. Tapping a cell in the popup toggles it
 * between white (off) and red (on) and records its TextView in gradeList or classList. Each toggle
 * rebuilds a JSON-like query string and reloads the book grid through getData. Tapping a book
 * opens its detail screen once Utils.showLogin allows it.
 */
package com.tl.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.activitys.TestBookDetailActivity;
import com.tl.entity.BookTestInfo;
import com.tl.entity.SubjectsInfo;
import com.tl.tianli100.R;
import com.tl.tianli100.SearchActivity;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BookTestYouxueFragment extends Fragment implements AdapterView.OnItemClickListener{
	public GridView popGridView;
	public TextView search;
	public View messageLayout;
	public Button clbtn;
	public PopupWindow pw;
	public String userName;
	public GridView mGridView;
	public int gradeFlag = 0;
	public int classFlag = 0;
	public int identity;
	/**
	 * Replaced by each finished request; the book grid adapter and onItemClick both index into it
	 * by position.
	 */
	List<BookTestInfo> btInfo;
	/**
	 * Holds the grade labels, and is also how a tapped popup cell is classed as grade or subject
	 * by exact text match.
	 */
	public List<String> grade = new ArrayList<String>();
	public List<String> cla = new ArrayList<String>();
	/**
	 * Holds the popup cells currently marked red; onDismiss empties both this list and gradeList.
	 */
	public List<TextView> classList = new ArrayList<TextView>();
	public List<TextView> gradeList = new ArrayList<TextView>();
	/**
	 * Grade entries followed by subject entries; POPAdapter renders it in this order.
	 */
	public List<String> tatalList = new ArrayList<String>();
	public ArrayList<SubjectsInfo> eduList;
	protected static final String resources = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageLayout = inflater.inflate(R.layout.activity_testbook_search, container, false);
		search = (TextView) messageLayout.findViewById(R.id.search);
		// Utils.identity is read right after this call, so the call is expected to fill that value
		// in.
		Utils.getIdentity(getActivity());
		identity = Utils.identity;
		System.out.println("0 未选择 1 初中 2 高中" + Utils.identity);
			if(Utils.identity == 2 ){
				grade.add("年级：");
				grade.add("高一");
				grade.add("高二");
				grade.add("高三");
				grade.add("高考");
				grade.add("    ");
			}
			if(Utils.identity == 1 ){
				grade.add("年级：");
				grade.add("七年级");
				grade.add("八年级");
				grade.add("九年级");
				grade.add("中考");
				grade.add("    ");
			}
			cla.add("科目：");
			cla.add("语文");
			cla.add("数学");
			cla.add("英语");
			cla.add("物理");
			cla.add("历史");
			cla.add("    ");
			cla.add("地理");
			cla.add("政治");
			cla.add("化学");
			cla.add("生物");
			// With identity 1 or 2 the grade list has six entries, so the subject label lands at
			// index 6; with any other identity no grade entries are added.
			tatalList.addAll(grade);
			tatalList.addAll(cla);
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SearchActivity.class);
					startActivity(intent);
				}

			});
		clbtn = (Button) messageLayout.findViewById(R.id.classificationID);
		clbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop, null);
				// The last argument makes the popup focusable, and the background drawable set
				// next lets an outside tap dismiss it.
				pw = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
				pw.setBackgroundDrawable(new BitmapDrawable());
				pw.showAsDropDown(clbtn, 0, 0);
				popGridView = (GridView) view.findViewById(R.id.lv_pop);
				getGradeData();
				// Each popup gets a fresh POPAdapter with all cells white, so clearing the
				// selections here keeps them consistent with what is shown.
				pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						classList.removeAll(classList);
						gradeList.removeAll(gradeList);
					}
				});
			}
		});
		mGridView = (GridView) messageLayout.findViewById(R.id.gridView1);
		mGridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mGridView.setOnItemClickListener(this);
		// An empty query string asks for the unfiltered list.
		getData("");
		super.onActivityCreated(savedInstanceState);
		return messageLayout;
	}

	private void getGradeData() {
		popGridView.setAdapter(new POPAdapter(getActivity()));
	}
	
	/**
	 * Reloads the unfiltered list, so popup filters do not carry over when the fragment resumes.
	 */
	public void onResume() {
		getData("");
		super.onResume();
	}
	
	/**
	 * Builds the query and sends it. For example, subjects 数学 and 英语 with grade 高一 and identity 2
	 * give { "BookName":"","SubjectID":"数学,英语","Grade":"高一","VersionID":"","Edu":"2"}. An empty
	 * selection list leaves its key out entirely.
	 */
	public void getParamStr(List<TextView> classList, List<TextView> gradList){
		StringBuffer classStr = new StringBuffer();
		StringBuffer str = new StringBuffer();
		StringBuffer paramBuffer = new StringBuffer();
		paramBuffer.append("{ \"BookName\":\"\",");
		for(int i = 0 ; i < classList.size(); i++ ){
			if(i == 0){
				classStr.append("\"SubjectID\":\"");
			}
			String sujStr = classList.get(i).getText().toString();
			classStr.append(sujStr);
			if(i < classList.size() - 1){
				classStr.append(",");
			}
			// Closing the quote and adding a comma after the last value means the next key can
			// follow directly.
			if(i == classList.size() - 1){
				classStr.append("\",");
			}
		}
		
		for(int m = 0 ; m < gradList.size(); m++ ){
			if(m == 0){
				classStr.append("\"Grade\":\"");
			}
			String graStr = gradList.get(m).getText().toString();
			classStr.append(graStr);
			if(m < gradList.size() - 1){
				classStr.append(",");
			}
			if(m == gradList.size() - 1){
				classStr.append("\",");
			}
		}
		
		
		paramBuffer.append(classStr.toString());
		// VersionID is always sent empty; Edu carries the identity read in onCreateView.
		paramBuffer.append("\"VersionID\":\"\",");
		paramBuffer.append("\"Edu\":\"");
		String identityStr = ""+identity;
		paramBuffer.append(identityStr);
		paramBuffer.append("\"}");
		getData(paramBuffer.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The detail screen opens only when Utils.showLogin returns true, and the tapped
		// BookTestInfo is passed as the "info_body" extra.
		if(Utils.showLogin(getActivity())){
			Intent intent = new Intent();
			intent.setClass(getActivity(), TestBookDetailActivity.class);
			intent.putExtra("info_body", btInfo.get(position));
			startActivity(intent);
		}
	}
	/**
	 * Runs the request asynchronously, and the grid is rebuilt only in the finished callback.
	 */
	private void getData(String paramStr) {
		NetWork.GetAllBook getAllBook = new NetWork.GetAllBook();
		getAllBook.QueryParams = paramStr;
		getAllBook.UserName = Utils.getUser(getActivity());
		getAllBook.execute();
		getAllBook
				.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
					@SuppressWarnings("unchecked")
					public void onFinished(NetWork.NetWorkTask task) {
						// Nothing to show once the fragment has left its activity.
						if (getActivity() == null) {
							return;
						}
						// A null result becomes an empty list plus a toast, so getCount never sees
						// null.
						btInfo = (List<BookTestInfo>) task.datas;
						if (btInfo == null) {
							btInfo = new ArrayList<BookTestInfo>();
							Toast.makeText(getActivity(), "你搜的结果没有，请重新选择~",
									Toast.LENGTH_LONG).show();
						}
						// A new adapter each time makes the grid re-read btInfo from scratch.
						mGridView.setAdapter(new MyAdapter(getActivity()));
					}
				});
	}
	
	/**
	 * Renders btInfo as cells showing a cover image and a book name, reusing recycled views
	 * through ViewHolder.
	 */
	class MyAdapter extends BaseAdapter {
		public MyAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}
		public LayoutInflater layoutInflater;

		@Override
		public int getCount() {
			return btInfo.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.test_youxue_fragment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.faceBack = (ImageView) convertView.findViewById(R.id.face3);
				viewHolder.face = (ImageView) convertView.findViewById(R.id.face);
				viewHolder.bookName = (TextView) convertView.findViewById(R.id.bookname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// URL-encode the file name part of the image path
			String img = btInfo.get(position).TbImage;
			// Only the part between the last "/" and the last "." is encoded. For example,
			// "img/书名.jpg" becomes "img/" + the encoded name + ".jpg", and the path must contain a
			// "." after its last "/".
			String first = img.substring(0, img.lastIndexOf("/")+1);
			String center = img.substring(img.lastIndexOf("/")+1, img.lastIndexOf("."));
			String end = img.substring(img.lastIndexOf("."));
			img = first+URLEncoder.encode(center)+end;
			ImageDownloadThread.getInstance().LoadImage(img, viewHolder.face, 0, 0);
			viewHolder.bookName.setText(btInfo.get(position).TbName);
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView face;
		public ImageView faceBack;
		public TextView bookName;
	}

	
	/**
	 * Renders every tatalList entry as a tappable text cell, and the text colour of each cell is
	 * its selection state.
	 */
	class POPAdapter extends BaseAdapter {
		public POPAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}
		public LayoutInflater layoutInflater;
		@Override
		public int getCount() {
			return tatalList.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			POPHolder pHolder = null;
			if (convertView == null) {
				pHolder = new POPHolder();
				convertView = layoutInflater.inflate(R.layout.pop_text_item, null);
				pHolder.gradText = (TextView) convertView.findViewById(R.id.gradeText);
				convertView.setTag(pHolder);
			}
			pHolder = (POPHolder) convertView.getTag();
			pHolder.gradText.setTextColor(android.graphics.Color.WHITE);
			pHolder.gradText.setTextColor(android.graphics.Color.WHITE);
			pHolder.gradText.setText(tatalList.get(position));
			// Index 0 holds the grade label and, with six grade entries, index 6 holds the subject
			// label, so both are drawn bold.
			if( position == 0 || position == 6 ){
				pHolder.gradText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}
			
			pHolder.gradText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView gradeview = (TextView) v.findViewById(R.id.gradeText);
					String fenleiText = gradeview.getText().toString();
					// The "年级：" and "科目：" labels and the blank cells filter nothing.
					if(fenleiText.trim().length() == 0 || fenleiText.endsWith("：")){
						return;
					}
					
					// White means not selected, so the tap selects the cell; any other colour
					// means it was selected, so the tap clears it.
					if(gradeview.getCurrentTextColor() == android.graphics.Color.WHITE){
						gradeview.setTextColor(android.graphics.Color.RED);
						if(!"".equals(fenleiText) && fenleiText != null){
							// Text found in the grade list counts as a grade; everything else is
							// treated as a subject.
							if(grade.contains(fenleiText)){
								gradeList.add(gradeview);
							}else{
								classList.add(gradeview);
							}
						}
					}else{
						gradeview.setTextColor(android.graphics.Color.WHITE);
						if(!"".equals(fenleiText) && fenleiText != null){
							if(grade.contains(fenleiText)){
								gradeList.remove(gradeview);
								
							}else{
								classList.remove(gradeview);
							}
						}
					}
					
					// Every toggle reissues the query at once, without waiting for the popup to
					// close.
					getParamStr(classList, gradeList);
					
				}
			});
			return convertView;
		}
	}
	
	public final class POPHolder{
		public TextView classText;
		public TextView gradText;
	
	}
}
