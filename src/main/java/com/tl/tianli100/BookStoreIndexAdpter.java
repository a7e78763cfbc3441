/*
 * Adapter for the book store index that lays out each category as two rows. An even position holds
 * the category header with its button, and the odd position after it holds up to three of that
 * category's books. getCount, getItemViewType and getCategory all rely on this
 * two-rows-per-category mapping. One onClick serves both row kinds by checking the tag's class: a
 * category tag opens that category's book list, and a book tag opens the book detail. getView
 * inflates a new row on every call.
 */
package com.tl.tianli100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tl.activitys.BookDetailActivity;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.Utils.BookStoreCategoryNew;
import com.tl.utility.Utils.BookStoreInfoNew;

import java.util.ArrayList;

public class BookStoreIndexAdpter  extends ArrayAdapter<BookStoreCategoryNew> implements OnClickListener{
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public ArrayList<BookStoreCategoryNew> categoriesNew=new ArrayList<BookStoreCategoryNew>();
	public BookStoreIndexAdpter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	// Each category takes two rows: a section header followed by its book row
	@Override
	public int getCount() {
		// For example, three categories give six rows, positions 0 to 5.
		return categoriesNew.size()*2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The header at position 2 shows categoriesNew.get(1). Its button carries the category as
		// its tag for onClick.
		if (getItemViewType(position) == SECTION) {
			convertView = RelativeLayout.inflate(getContext(), R.layout.book_store_index_section_item, null);
			TextView name=(TextView) convertView.findViewById(R.id.name);
	        name.setText(getCategory(position).name);
	        convertView.findViewById(R.id.button).setTag(getCategory(position));
	        convertView.findViewById(R.id.button).setOnClickListener(this);
	        // The top divider is hidden only on the first header.
	        if(position==0){
	        	convertView.findViewById(R.id.topLine).setVisibility(View.INVISIBLE);
	        }else{
	        	convertView.findViewById(R.id.topLine).setVisibility(View.VISIBLE);
	        }
		} else {
			// The book row at position 3 belongs to the header at position 2, hence position-1.
			BookStoreCategoryNew categoryNew=getCategory(position-1);
			convertView = RelativeLayout.inflate(getContext(), R.layout.book_store_index_list_item, null);
	        ArrayList<TextView> textViews=new ArrayList<TextView>();
	        textViews.add((TextView) convertView.findViewById(R.id.textView1));
	        textViews.add((TextView) convertView.findViewById(R.id.textView2));
	        textViews.add((TextView) convertView.findViewById(R.id.textView3));
	        ArrayList<ImageView> imageViews=new ArrayList<ImageView>();
	        imageViews.add((ImageView)convertView.findViewById(R.id.imageView1));
	        imageViews.add((ImageView)convertView.findViewById(R.id.imageView2));
	        imageViews.add((ImageView)convertView.findViewById(R.id.imageView3));
	        ArrayList<View> layouts=new ArrayList<View>();
	        layouts.add(convertView.findViewById(R.id.layout1));
	        layouts.add(convertView.findViewById(R.id.layout2));
	        layouts.add(convertView.findViewById(R.id.layout3));
	        // Only the first three books fill the three slots and any further books are skipped.
	        // An unfilled slot gets no tag or listener from this code.
	        if(categoryNew.bookStoreInfos!=null&&categoryNew.bookStoreInfos.size()>0){
		        for(int i=0;i<(categoryNew.bookStoreInfos.size());i++){
		        	if(i<imageViews.size()){
		        	BookStoreInfoNew info=categoryNew.bookStoreInfos.get(i);
		        	layouts.get(i).setTag(info);
		        	layouts.get(i).setOnClickListener(this);
		        	ImageDownloadThread.getInstance().LoadImage(info.image, imageViews.get(i),0,0);
		        	textViews.get(i).setText(info.bookname);
		        	}
		        }
	        }
		}

		return convertView;
	}
	
	@Override
	
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Subtracts 2 for each category until position reaches 0 or goes negative. Position 4
		// reaches 0 on the third pass and is SECTION, while position 3 goes to 1 and then to -1
		// and stays ITEM.
		int type = ITEM;
		for (BookStoreCategoryNew bscn : categoriesNew) {

			if (position == 0) {
				type = SECTION;
				break;
			}
			position=position-2;
			System.out.println("psition="+position);
			if (position < 0)
				break;
		}
		return type;
	}
	private BookStoreCategoryNew getCategory(int position) {
		for (BookStoreCategoryNew c : categoriesNew) {
			// Only an even position reaches 0 here. An odd value steps past 0, and the method
			// returns null after the loop.
			if (position == 0)
				return c;
			position=position-2;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Header buttons are tagged with a category and book slots with a book, so the tag's class
		// picks the target screen.
		if(v.getTag().getClass().equals(BookStoreCategoryNew.class)){
			BookStoreCategoryNew categoryNew = (BookStoreCategoryNew) v.getTag();
			Intent intent = new Intent(getContext(), BookStoreListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("BookStoreCategory", categoryNew);
			
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		}else{
			BookStoreInfoNew info=(BookStoreInfoNew) v.getTag();
			// A book slot opens BookDetailActivity with the book passed as the BookStoreInfo
			// extra.
			if(info!=null){
				Intent intent = new Intent(getContext(), BookDetailActivity.class);
				intent.putExtra("BookStoreInfo", info);
				getContext().startActivity(intent);
			}
		}
	}

}
