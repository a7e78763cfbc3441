/*
 * Shows a paged list of appreciation books loaded over the network, appending one page each time
 * the user scrolls to the bottom, and opens a verification screen when a book is tapped.
 * RequestData is the single loader, and the progressDialog field doubles as an in-flight guard so
 * only one request runs at a time. The list is tied to Utils.identity: showDialog asks the user to
 * pick one when it is 0, and onResume clears the list and reloads when the identity has changed
 * since the last request. showView separately fetches the user's own codes to decide where a book
 * at a given position should lead.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;

public class AppreciationBookListFragment extends Fragment {

    View messageLayout;
    ListView mListView;
    BookAdapter mAdapter;
    /**
     * The adapter is given this same list object, so appending here and then calling
     * notifyDataSetChanged is what updates the rows.
     */
    ArrayList<Utils.AppreciationBookInfo> mInfos = new ArrayList<Utils.AppreciationBookInfo>();
    private View mLoadingView;
    NetWork.NetWorkGetAppreciationBook mTask;
    /**
     * Set once a page comes back short or null; while true, scrolling to the bottom no longer
     * triggers a load.
     */
    boolean mEnd = false;
    /**
     * Identity value recorded at the last request; -1 means no request has been made yet, so
     * onResume does nothing before the first load.
     */
    int id = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        messageLayout = inflater.inflate(R.layout.activity_book_list, container, false);
        return messageLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageLayout.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        mListView = (ListView) messageLayout.findViewById(R.id.listView);
        mAdapter = new BookAdapter(getActivity());
        mAdapter.mInfos = mInfos;
        mListView.setAdapter(mAdapter);
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = li.inflate(R.layout.loadingappitem, null);
        // The footer adds one row to the list's count, so the last position is the footer rather
        // than a book; it is shown only while more pages may exist.
        mListView.addFooterView(mLoadingView);
        mLoadingView.setVisibility(View.INVISIBLE);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!mEnd) {
                    // getAdapter here returns the list's wrapping adapter, whose count includes
                    // the footer; with 20 books the count is 21, and seeing position 20 means the
                    // footer is on screen.
                    if (view.getLastVisiblePosition() == view.getAdapter()
                            .getCount() - 1
                            && scrollState == SCROLL_STATE_IDLE) {
                        RequestData();
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // the loading footer has no book behind it
                if (position < mInfos.size() && Utils.showLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), AppreciationVerificationActivity.class);
                    intent.putExtra("AppreciationBookInfo", mInfos.get(position));
                    getActivity().startActivity(intent);
                }
            }
        });

        showDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when an earlier request exists and the identity differs from it, for
        // example after switching from 1 to 2 elsewhere; paging restarts from page 1 because
        // mInfos is emptied.
        if (id != -1 && id != Utils.identity) {
            mEnd = false;
            mInfos.clear();
            mAdapter.notifyDataSetChanged();

            RequestData();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Non-null while a request is running; RequestData and showView both skip when it is set, so
     * neither can start while the other is pending.
     */
    private ProgressDialog progressDialog;

    private void RequestData() {
        if (progressDialog == null) {
            // Remembered so onResume can tell whether the identity changed after this load.
            id = Utils.identity;
            progressDialog = ProgressDialog.show(getActivity(), "", "请稍候..");
            mTask = new NetWork.NetWorkGetAppreciationBook();
            // The page number comes from how many items are already loaded: with RequestCount 10
            // and 20 items held, page 3 is requested.
            mTask.PageIndex = mInfos.size() / NetWork.RequestCount + 1;
            mTask.PageSize = NetWork.RequestCount;
            mTask.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

                @Override
                public void onFinished(NetWork.NetWorkTask task) {
                    ArrayList<Utils.AppreciationBookInfo> infos = (ArrayList<Utils.AppreciationBookInfo>) task.datas;
                    if (infos != null) {
                        mInfos.addAll(infos);
                        // A short page means the server has nothing more; with PageSize 10 and 7
                        // items returned, loading stops and the footer is hidden.
                        if (infos.size() < mTask.PageSize) {
                            mEnd = true;
                            mLoadingView.setVisibility(View.INVISIBLE);
                        } else {
                            mEnd = false;
                            mLoadingView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mEnd = true;
                        mLoadingView.setVisibility(View.INVISIBLE);
                    }
                    // Clearing the field releases the guard so the next scroll or resume can
                    // request again.
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            });
            mTask.execute();

        }
    }

    private void showDialog() {
        Utils.getIdentity(getActivity());

        // An identity of 0 means none has been chosen; the dialog cannot be dismissed without a
        // choice, and each button stores 2 or 1, saves it with setIdentity and then loads the
        // first page.
        if (Utils.identity != 0) {
            RequestData();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    getActivity());
            dialog.setCancelable(false);
            dialog.setTitle("请选择学生身份");
            dialog.setMessage("请根据您的实际情况选择您的学生身份，以便我们能根据您的身份更好的为您推送符合您的最新试题信息。");

            dialog.setNegativeButton("高中生", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Utils.identity = 2;
                    Utils.setIdentity(getActivity());

                    RequestData();
                }
            });

            dialog.setNeutralButton("初中生", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Utils.identity = 1;
                    Utils.setIdentity(getActivity());

                    RequestData();
                }
            });

            dialog.show();
        }
    }

    /**
     * Looks up the user's own codes and matches them by TSID against the book at pos in mInfos;
     * the first match opens the service list with its code, XK and SF, and no match opens
     * verification instead. pos travels through task.userInfo and is read back when the task
     * finishes.
     */
    public void showView(final Activity activity, int pos) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, "", "请稍候..");
            NetWork.NetWorkGetMyAppreciationBook myTask = new NetWork.NetWorkGetMyAppreciationBook();
            myTask.userInfo = pos;
            myTask.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
                @Override
                public void onFinished(NetWork.NetWorkTask task) {
                    Utils.AppreciationBookInfo appreciationBookInfo = mInfos.get((Integer) task.userInfo);
                    boolean bStart = false;
                    if (task.datas != null && task.datas.size() > 0) {
                        for (Object object : task.datas) {
                            if (appreciationBookInfo.TSID.equals(((Utils.AppreciationCodeInfo) object).TSID)) {
                                Intent intent = new Intent(activity, AppreciationServiceListActivity.class);
                                intent.putExtra("AppreciationBookInfo", appreciationBookInfo);
                                intent.putExtra("code", ((Utils.AppreciationCodeInfo) object).FWM);
                                intent.putExtra("XK", ((Utils.AppreciationCodeInfo) object).XK);
                                intent.putExtra("SF", ((Utils.AppreciationCodeInfo) object).SF);
                                activity.startActivity(intent);
                                bStart = true;
                                break;
                            }
                        }
                    }

                    if (!bStart) {
                        Intent intent = new Intent(activity, AppreciationVerificationActivity.class);
                        intent.putExtra("AppreciationBookInfo", appreciationBookInfo);
                        activity.startActivity(intent);
                    }
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            });
            myTask.execute();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the fragment becomes visible again, a load is retried if none has run yet or
            // the last list task returned no items.
            if (mTask == null || mTask.datas == null || mTask.datas.size() == 0) {
                RequestData();
            }
        }
    }
}
