/*
 * Shows the book store's front page: a list of categories with their books, under a header strip
 * of swipeable top-book images with a dot indicator. Loading starts when the fragment goes from
 * hidden to shown with no top-book data. requestDataNew then runs the top-book request and the
 * category request side by side, and the category request starts one book request per category.
 * Results are written into the shared lists mScrollViews and mInfosNew and announced with
 * notifyDataSetChanged, and one progress dialog covers the category side.
 */
package com.tl.tianli100;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tl.activitys.BookDetailActivity;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.NetWork;
import com.tl.utility.PointPageView;
import com.tl.utility.Utils;

import java.util.ArrayList;

public class BookStoreIndexFragment extends Fragment{
	View messageLayout;
	View headerView;
	ListView mListView;
	BookStoreIndexAdpter mAdapter;
	ViewPager mViewPager;
	PointPageView mPointPageView;
	
	/**
	 * The last top-book request; onHiddenChanged looks at its data, so a failed or empty result
	 * makes the next showing load everything again.
	 */
	NetWork.GetTopBookInfo mTask;
	
	PagerAdapter mPagerAdapter;
	/**
	 * The list adapter is given this same list object in onActivityCreated, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	ArrayList<Utils.BookStoreCategoryNew> mInfosNew = new ArrayList<>();
	
	/**
	 * One full-size ImageView per top book, in the order received; the pager adapter's count and
	 * pages come straight from this list.
	 */
	ArrayList<View> mScrollViews = new ArrayList<>();
	
	/**
	 * index counts category book requests that have finished and count is how many were started;
	 * the dialog closes when they meet, e.g. with 4 categories after the fourth answer, in
	 * whatever order they arrive.
	 */
	int index,count;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageLayout = inflater.inflate(R.layout.activity_book_store, container,
				false);
		// Inflated on its own and added as a list header in onActivityCreated, before the list
		// adapter is set.
		headerView = RelativeLayout.inflate(getActivity(), R.layout.book_store_index_header, null);
		
		mPointPageView = (PointPageView)headerView.findViewById(R.id.pointPageView);
		
		mPointPageView.colorSelect = Color.parseColor("#284d89");
		mPointPageView.colorUnSelect = Color.parseColor("#787878");
		
		mViewPager = (ViewPager)headerView.findViewById(R.id.viewPage_top_book);
		
		mListView = (ListView)messageLayout.findViewById(R.id.listView);

		return messageLayout;
	}

	boolean isMove;
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messageLayout.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(),BookStoreSearchActivity.class));
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				mPointPageView.setPageIndex(index );
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Each page is the view in mScrollViews itself: instantiateItem adds it and returns it as
		// the page key, so isViewFromObject is an identity test and destroyItem removes that same
		// view.
		mPagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mScrollViews.get(position), 0);
                return mScrollViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                container.removeView(mScrollViews.get(position));
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return mScrollViews.size();
            }
        };
        
        mViewPager.setAdapter(mPagerAdapter);
		
		mAdapter = new BookStoreIndexAdpter(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1);
		mListView.addHeaderView(headerView);

		// The adapter reads mInfosNew directly, so the callbacks in requestDataNew only edit that
		// list and call notifyDataSetChanged.
		mAdapter.categoriesNew = mInfosNew;

		mListView.setAdapter(mAdapter);
	}

    @Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads only when the fragment becomes visible and the top-book task is missing or
		// brought back nothing; a page that already has top books is not fetched again, even if
		// the category side came back empty.
		if(!hidden && 
				(mTask==null || mTask.datas==null || mTask.datas.size()==0)){
			System.out.println("mTask"+mTask);
			if(mTask!=null){
				System.out.println("mTask.datas"+mTask.datas);
			}
			System.out.println("刷新");
			
			requestDataNew();
		}
	}

    public void requestDataNew() {
		
		// Only the category side dismisses this dialog, either at once when there are no
		// categories or when the last category book request finishes; the top-book request never
		// touches it.
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "请稍等");
		// counts finished category downloads of this request
		index = 0;

			mTask = new NetWork.GetTopBookInfo();
			mTask.execute();
			mTask.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

				@Override
				public void onFinished(NetWork.NetWorkTask task) {
					mScrollViews.clear();
					
					// A failed request (null data) leaves the strip empty; onHiddenChanged asks again.
					ArrayList<Utils.BookStoreInfoNew> topList = task.datas == null ? new ArrayList<Utils.BookStoreInfoNew>()
							: (ArrayList<Utils.BookStoreInfoNew>) task.datas;
					for(Utils.BookStoreInfoNew bookStoreInfoNew :topList){
						ImageView imageView = new ImageView(getActivity());
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						System.out.println("图片链接"+bookStoreInfoNew.topPic);
						ImageDownloadThread.getInstance().LoadImage(bookStoreInfoNew.topPic, imageView, 0, 0);
						ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
						lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
						lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
						imageView.setLayoutParams(lp);
						mScrollViews.add(imageView);
						// The click handler reads the book back from this tag and hands it to the
						// detail screen as the BookStoreInfo extra.
						imageView.setTag(bookStoreInfoNew);
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Utils.BookStoreInfoNew info = (Utils.BookStoreInfoNew) view.getTag();
								Intent intent = new Intent(getActivity(),BookDetailActivity.class);
								intent.putExtra("BookStoreInfo", info);
								getActivity().startActivity(intent);
							}
						});
					}
					
					mPointPageView.setPageSize(mScrollViews.size());
					mPagerAdapter.notifyDataSetChanged();
				}
			});
	        
			NetWork.NetWorkGetBookCategory work = new NetWork.NetWorkGetBookCategory();
			work.execute();
			work.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

				@Override
				public void onFinished(NetWork.NetWorkTask task) {
					ArrayList<Utils.BookStoreCategoryNew> list = (ArrayList<Utils.BookStoreCategoryNew>) task.datas;
					// Cleared before the null check, so earlier categories are dropped even when
					// this request fails.
					mInfosNew.clear();
					// With no categories (a failed request or an empty list) no category request
					// starts, so the dialog is dismissed here.
					if (list == null || list.size() == 0) {
						dialog.dismiss();
					}
					if (list != null) {
						mInfosNew.addAll(list);

						// count comes from this list and index was reset in requestDataNew.
						count = list.size();
						System.out.println("count=="+count);
						for (int i = 0; i < list.size(); i++) {
							// final so each book callback writes into its own category object, the
							// one whose id went with its request.
							final Utils.BookStoreCategoryNew bookStoreCategoryNew = list.get(i);
							NetWork.GetCategoryBook work = new NetWork.GetCategoryBook();
							work.bookCategoryID = bookStoreCategoryNew.id;
							work.execute();
							work.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

								@Override
								public void onFinished(NetWork.NetWorkTask task) {
									System.out.println("图书下载完成="+ (task.datas == null ? null : task.datas.size()));
									// Books are stored on the shared category object, so the
									// adapter shows them after notifyDataSetChanged (a failed
									// request leaves null, which the adapter shows as no books).
									bookStoreCategoryNew.bookStoreInfos = 
											(ArrayList<Utils.BookStoreInfoNew>) task.datas;
									// Counted whether the request succeeded or not, so a failed
									// category still lets the dialog close.
									index++;
									System.out.println("index=="+index);
									mAdapter.notifyDataSetChanged();
									
									if(index==count && dialog!=null){
										dialog.dismiss();
									}
								}
							});
						}
					}
				}
			});
	}

}
