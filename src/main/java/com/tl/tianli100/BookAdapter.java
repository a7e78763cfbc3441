package com.tl.tianli100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tl.utility.ImageDownloadThread;
import com.tl.utility.Utils.AppreciationBookInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * mInfos must be set before the list asks for rows; getCount reads it without a null check.
 */
public class BookAdapter extends SimpleAdapter {
	public ArrayList<AppreciationBookInfo> mInfos;
	private Context mContext;
    public ArrayList<View> views=new ArrayList<View>();
	public BookAdapter(Context context) {
		super(context, new ArrayList<Map<String,?>>(), R.layout.book_list_item, new String[]{}, new int[]{});
		mContext=context;
		// Pool of row views, one slot per position; it starts with ten slots and getView adds more
		for(int i=0;i<10;i++){
			views.add(null);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each position has its own slot, so two rows on screen never share a view: the pool grows
		// to the position first, and position 13 uses slot 13. convertView is ignored, and each slot
		// is inflated only once.
		while(views.size()<=position){
			views.add(null);
		}
		int index=position%views.size();
		if(views.get(index)==null){
			LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			views.set(index, inflater.inflate(R.layout.book_list_item, null));
		}
		convertView=views.get(index);
		AppreciationBookInfo info=mInfos.get(position);
		TextView name=(TextView) convertView.findViewById(R.id.title);
		name.setText(info.TSMC);
		TextView years=(TextView) convertView.findViewById(R.id.dot);
		years.setText("适用年份"+info.SYNF);
		TextView edition=(TextView) convertView.findViewById(R.id.download);
		edition.setText("版本年份"+info.BBNF);
		ImageView face=(ImageView) convertView.findViewById(R.id.face);
		ImageDownloadThread.getInstance().LoadImage(info.TSFM, face,0,0);
		return convertView;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}
}
