/*
 * Flattens a list of service groups into one scrolling list: each group takes one pinned section
 * header row followed by one row per downloaded content entry. getCount, getItemViewType,
 * getCategory and getClassInfo all walk categories with that same layout, so they must stay
 * consistent with each other. Tapping an entry lists the files in its local folder and opens the
 * chosen one as a PDF. The delete button removes the folder, the entry's row in the per-user
 * database and the in-memory entry, then refreshes the list.
 */
package com.tl.tianli100;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.utility.DBHelper;
import com.tl.utility.PinnedSectionListView;
import com.tl.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class MyAppreciationServiceAdpter extends
		ArrayAdapter<Utils.BookStoreCategory> implements PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * Deletes children before the directory itself, because java.io.File.delete cannot remove a
	 * non-empty directory.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			// 判断是否是文件
			if (file.isFile()) {
				// 删除文件
				file.delete();
			} else if (file.isDirectory()) {
				// 否则如果它是一个目录
				// 声明目录下所有的文件 files[];
				File files[] = file.listFiles();
				// 遍历目录下所有的文件
				for (int i = 0; i < files.length; i++) {
					// 把每个文件用这个方法进行迭代
					this.deleteFile(files[i]);
				}
			}
			file.delete();// 删除文件夹
		}
	}

	public MyAppreciationServiceAdpter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	/**
	 * Public because the owning activity replaces it with its own list, so both sides see the same
	 * groups.
	 */
	public ArrayList<Utils.AppreciationServiceInfo> categories = new ArrayList<Utils.AppreciationServiceInfo>();
	public static final int ITEM = 0;
	public static final int SECTION = 1;

	@Override
	public int getCount() {
		int c = 0;
		for (Utils.AppreciationServiceInfo category : categories) {
			// Example: groups holding 2 and 3 entries give (2+1) + (3+1) = 7 rows. A group left
			// with no entries still costs one header row.
			c += category.mInfos.size() + 1; // Section + items
		}

		return c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		View view = null;
		// convertView is not reused; a fresh row is inflated on every call.
		if (itemViewType == SECTION) {

			view = RelativeLayout.inflate(parent.getContext(),
					R.layout.my_appreciation_service_section_item, null);
			Utils.AppreciationServiceInfo info = getCategory(position);
			((TextView) view.findViewById(R.id.count)).setText("已下载"
					+ info.mInfos.size() + "份");
			((TextView) view.findViewById(R.id.name)).setText(info.FWXMC);
		} else {
			view = RelativeLayout.inflate(parent.getContext(),
					R.layout.my_appreciation_service_list_item, null);

			TextView tv = (TextView) view.findViewById(R.id.name);
			tv.setText(getClassInfo(position).STMC);
			ButtonClick bc = new ButtonClick();
			bc.mInfo = getClassInfo(position);
			view.setOnClickListener(bc);
			DelButtonClick delbc = new DelButtonClick();
			delbc.mInfo = getClassInfo(position);
			view.findViewById(R.id.button).setOnClickListener(delbc);
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Example with groups of 2 and 3 entries: position 0 is a section, positions 1–2 are
		// items, 3 is a section and 4–6 are items. Positions past the end fall through to ITEM.
		int idx = 0;
		for (Utils.AppreciationServiceInfo currentCategory : categories) {
			if (position == idx) {
				return SECTION;
			} else if (position < idx + currentCategory.mInfos.size() + 1) {
				return ITEM;
			} else {
				idx += currentCategory.mInfos.size() + 1;
			}
		}

		return ITEM;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Pin sections :)
		return viewType == SECTION;
	}

	/**
	 * Returns a group only for a header position and null for any other, so it is called only for
	 * SECTION rows.
	 */
	private Utils.AppreciationServiceInfo getCategory(int position) {
		int idx = 0;
		Utils.AppreciationServiceInfo currentCategory = null;
		for (Utils.AppreciationServiceInfo category : categories) {
			if (position == idx) {
				return category;
			}
			currentCategory = category;
			idx += currentCategory.mInfos.size() + 1;
		}

		return null;
	}

	/**
	 * Subtracts each whole group until the position falls inside one, then drops the header slot.
	 * Example with groups of 2 and 3: position 5 is not below 3, becomes 2, which is below 4, so
	 * it returns the second group's entry at index 1. A header position would give index -1, so
	 * this is called only for ITEM rows.
	 */
	private Utils.AppreciationContentInfo getClassInfo(int position) {
		for (Utils.AppreciationServiceInfo currentCategory : categories) {
			if (position < currentCategory.mInfos.size() + 1) {
				// position 0 of each group is its section header
				return currentCategory.mInfos.get(position - 1);
			} else {
				position -= currentCategory.mInfos.size() + 1;
			}
		}
		return null;
	}

	class ButtonClick implements View.OnClickListener {
		public Utils.AppreciationContentInfo mInfo;

		@Override
		public void onClick(View arg0) {
			String str = Utils.GetExaminationChildPath(mInfo);
			final File folder = new File(str);
			if (folder.exists()) {
				// Nothing happens if the folder is missing or empty.
				if (folder.list().length > 0) {
					new AlertDialog.Builder(getContext())
							.setTitle("请选择")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(folder.list(), -1,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													"android.intent.action.VIEW");
											intent.addCategory("android.intent.category.DEFAULT");
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											String str = Utils.GetExaminationChildPath(mInfo);
											File folder = new File(str);
											// The chosen index is applied to a fresh listFiles()
											// of the same folder at tap time.
											File file = folder.listFiles()[which];
											Uri uri = Uri.fromFile(file);
											intent.setDataAndType(uri,
													"application/pdf");
											// startActivity throws when no app handles
											// application/pdf, and that case is reported with a
											// toast.
											try {
												getContext().startActivity(
														intent);
											} catch (Exception er) {
												Toast.makeText(getContext(),
														"请先安装pdf查看器",Toast.LENGTH_SHORT)
														.show();
											}

											dialog.dismiss();
										}
									}).setNegativeButton("取消", null).show();
				}
			}
		}
	};

	class DelButtonClick implements View.OnClickListener {
		public Utils.AppreciationContentInfo mInfo;

		@Override
		public void onClick(View arg0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setCancelable(false);
			dialog.setTitle("");
			dialog.setMessage("是否删除");
			// The confirm action sits on the negative button slot, and cancel sits on the neutral
			// one.
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String str = Utils.GetExaminationChildPath(mInfo);
							File folder = new File(str);
							deleteFile(folder);
							// The per-user name serves as both the database name and the table
							// name, the same naming the activity uses when it reads these rows.
							String db = DBHelper.AppreciationContent
									+ Utils.GetUserInfo().mUserName;
							DBHelper mHelper = new DBHelper(getContext(), db);
							SQLiteDatabase mDb = mHelper.getWritableDatabase();
							mDb.delete(db, "NRID=?", new String[] { String.valueOf(mInfo.NRID) });
							mDb.close();

							for (Utils.AppreciationServiceInfo appreciationServiceInfo : categories) {
								for (Utils.AppreciationContentInfo appreciationContentInfo : appreciationServiceInfo.mInfos) {
									// Matches by identity. The break leaves the inner loop right
									// after removing, so iteration does not continue over the list
									// that was just modified.
									if (appreciationContentInfo == mInfo) {
										appreciationServiceInfo.mInfos
												.remove(mInfo);
										break;
									}
								}
							}

							notifyDataSetChanged();

						}
					});
			dialog.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog.show();
		}
	};
}
