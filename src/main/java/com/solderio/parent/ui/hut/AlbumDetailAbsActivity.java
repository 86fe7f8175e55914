/*
 * Shows one album's photos as a list of rows and lets the user view, edit or delete them. refresh
 * cancels any running CommonTask and starts a new one with the activity as listener. execute posts
 * the album id from a background thread, and after finds the matching album in the reply, groups
 * its photos into rows, refills dataList and tells the adapter to redraw. Long-pressing a photo
 * opens a choice dialog whose delete path runs a separate CommonTask with DeleteListener, which
 * calls refresh on success. Subclasses must set album, adapter, listView and the header views
 * before refresh runs, because execute, after and setValue dereference them.
 */
package com.solderio.parent.ui.hut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.http.BabyController;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.task.CommonTask;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.ui.album.ImageBrowserActivity;
import com.solderio.common.util.DateUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.common.util.ListViewUtil;
import com.solderio.parent.R;
import com.solderio.parent.model.Album;
import com.solderio.parent.model.Photo;
import com.solderio.parent.model.PhotoDetail;
import com.solderio.parent.model.result.PhotoResult;
import com.solderio.parent.ui.BasePatentActivity;
import com.gm.gmf.android.override.widget.dialog.GmfAlertDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AlbumDetailAbsActivity extends BasePatentActivity implements View.OnClickListener,
		CommonTask.IAsyncListener {
	/**
	 * Each PhotoDetail is one list row holding one to three photos, in the order produced by the
	 * grouping in after.
	 */
	protected List<PhotoDetail> dataList = new ArrayList<PhotoDetail>();
	protected PhotoDetailAdapter adapter;
	protected CommonTask commonTask;
	protected Album album;
	protected ListView listView;
	/**
	 * Request codes for startActivityForResult; the edit option in controlPicture passes
	 * TYPE_UPDATE_IMAGE.
	 */
	protected final int TYPE_UPLOAD_IMAGE = 1;
	protected final int TYPE_UPDATE_IMAGE = 2;
	protected TextView timeTxt;
	protected TextView titleTxt;
	protected TextView noteTxt;
	protected TextView writeNoteTxt;
	protected ImageView albumPicImage;

	@Override
	protected void refresh(String... params) {
		// Cancelling the previous load keeps two overlapping loads from both clearing and
		// refilling dataList.
		if (null != commonTask) {
			commonTask.cancel(true);
		}
		commonTask = new CommonTask(this);
		commonTask.execute();
	}

	@Override
	public void finish() {
		if (null != commonTask) {
			commonTask.cancel(true);
		}
		// The album may have been replaced by the server's copy in after, so the caller receives
		// the latest title, note and pictures under result code 9.
		Intent intent = new Intent();
		intent.putExtra("ACTION_RET_DATA_KEY", album);
		setResult(9, intent);

		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the press of the back key is consumed; finish then sets the result before closing.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void controlPicture(final ImageView view, final Photo photo) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Index 0 opens the edit screen and index 1 asks to delete, matching the switch cases in
		// onClick.
		final String[] values = { "修改", "删除" };

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			// This field belongs to the dialog listener, not the activity, so a delete task never
			// cancels a running album load and a load never cancels a delete.
			protected CommonTask commonTask;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: {
					Intent data = new Intent();
					data.putExtra("albumId", album.id + "");
					data.putExtra("albumPicId", photo.id + "");
					data.setClass(context, UpdateUploadImageActivity.class);
					startActivityForResult(data, TYPE_UPDATE_IMAGE);
				}
					break;
				case 1:
					confirmDeleteDialog(view, photo);
					break;
				default:
					break;
				}
				// Any exception from dismissing the dialog is ignored; the chosen action has
				// already started by this point.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}

			void confirmDeleteDialog(final View rootView, final Photo photo) {

				final GmfAlertDialog dialog = new GmfAlertDialog(context).builder();
				dialog.setCancelable(true);
				String msg = "确认要删除当前相片吗?";
				dialog.setMsg(msg);
				// The button labelled confirm is set as the negative button and runs the delete;
				// the one labelled cancel is the positive button and its listener does nothing.
				dialog.setNegativeButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete(rootView, photo);
					}
				});
				dialog.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				dialog.show();
			}

			void confirmDelete(View rootView, Photo photo) {
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("id", photo.id);

				// Only an earlier delete started from this same dialog listener is cancelled.
				if (null != commonTask) {
					commonTask.cancel(true);
				}

				DeleteListener listener = new DeleteListener(rootView, photo);
				commonTask = new CommonTask(listener);
				commonTask.execute(dataMap);
			}
		};
		// Item 0 is preselected, and tapping any item fires onClick at once, so no separate OK
		// button is needed.
		builder.setSingleChoiceItems(values, 0, clickListener);

		builder.setNegativeButton(R.string.title_cancel, null).show();
	}

	/**
	 * Runs the delete request for one photo and reloads the album when the server reports success.
	 */
	public class DeleteListener implements CommonTask.IAsyncListener {
		View rootView;
		Photo photo;

		public DeleteListener(View rootView, Photo photo) {
			this.rootView = rootView;
			this.photo = photo;
		}

		@Override
		public void before() {
			showLoadingDialog(R.string.tip_submiting, true);
		}

		@Override
		public Result execute(Object... params) {
			SingleResult result = null;
			// params[0] must be the map built in confirmDelete, whose only key is the photo id.
			HashMap<String, Object> paramsMap = (HashMap<String, Object>) params[0];
			String url = ServerHelper.ACTION_ALBUM_DELETE_ALBUMPIC_BY_PIC_ID;
			BabyController controller = BabyController.getInstance();
			String retStr = controller.post(url, paramsMap);
			// An empty reply returns null, so after shows no message; a reply that Gson cannot
			// parse becomes an empty SingleResult that still carries the raw text in retMsg.
			if (TextUtils.isEmpty(retStr)) {
				result = null;
			} else {
				Type type = new TypeToken<SingleResult>() {
				}.getType();
				result = GsonUtil.json2Obj(retStr, type);
				if (null == result) {
					result = new SingleResult();
				}
				result.setRetMsg(retStr);
			}
			return result;
		}

		@Override
		public void after(final Result result) {
			closeLoadingDialog();
			if (result instanceof SingleResult) {
				SingleResult data = (SingleResult) result;
				// A flag of 1 means the server deleted the photo; refresh then reloads the whole
				// album instead of removing the row locally.
				if (data.flag == 1) {
					show("删除成功");
					refresh();
				} else {
					show("删除失败");
				}
			}
		}
	}

	@Override
	public void before() {
		showLoadingDialog(R.string.tip_loading, true);
	}

	@Override
	public Result execute(Object... params) {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// The id is sent as a string, and the reply is expected to list albums that contain this
		// one.
		paramsMap.put("albumId", album.id + "");
		PhotoResult result = null;
		String url = ServerHelper.ACTION_ALBUM_QUERY_ALBUM_BY_TOKEN;
		String retStr = babyController.post(url, paramsMap);
		if (TextUtils.isEmpty(retStr)) {
			result = null;
		} else {
			// Same pattern as the delete request: empty reply gives null, unparsable text gives an
			// empty PhotoResult holding the raw reply.
			result = GsonUtil.json2Obj(retStr, PhotoResult.class);
			if (null == result) {
				result = new PhotoResult();
			}
			result.setRetMsg(retStr);
		}
		return result;
	}

	@Override
	public void after(final Result result) {

		List<PhotoDetail> photoDetails = new ArrayList<PhotoDetail>();

		if (result instanceof PhotoResult) {
			PhotoResult data = (PhotoResult) result;
			List<Album> albumList = data.albums;
			if (albumList == null) {
				albumList = new ArrayList<Album>();
			}
			// Only the album whose id matches the current one is used; others in the reply are
			// skipped.
			for (Album b : albumList) {
				if (album.id == b.id) {
					if (albumList == null || albumList.isEmpty()) {
						break;
					} else {
						album = b;
						List<Photo> photoList = b.albumPics;
						List<Photo> tmpList = new ArrayList<Photo>();
						if (photoList != null && !photoList.isEmpty()) {
							for (Photo p : photoList) {
								if (p != null) {
									tmpList.add(p);
								}
							}
						} else {
							// An album with no photos still updates the header, and the list is
							// emptied so photos that were deleted disappear.
							setValue(b);
							dataList.clear();
							adapter.notifyDataSetChanged();
							ListViewUtil.setListViewHeightBasedOnChildren(listView);
							continue;
						}
						if (tmpList != null && !tmpList.isEmpty()) {
							// Rows alternate: one single photo, then up to three photos
							ArrayList<Photo> pList = new ArrayList<Photo>();
							for (int i = 0; i < tmpList.size(); i++) {
								Photo p = tmpList.get(i);
								boolean isDouble = false;
								if (i % 4 == 0) {
									isDouble = true;
									pList.clear();
								} else {
									isDouble = false;
									pList.add(p);
									if (pList.size() == 3) {
										PhotoDetail photoDetail = new PhotoDetail();
										photoDetail.photoList = new ArrayList<Photo>();
										for (Photo ps : pList) {
											// Copying the photos matters because pList is cleared
											// and reused for the next group.
											photoDetail.photoList.add(ps);
										}
										photoDetails.add(photoDetail);
									}
								}
								if (isDouble) {
									PhotoDetail photoDetail = new PhotoDetail();
									ArrayList<Photo> list = new ArrayList<Photo>();
									list.add(p);
									photoDetail.photoList = list;
									photoDetails.add(photoDetail);
								}
							}
							// One or two photos left after the last single row become a final
							// short row; pList itself is used since the loop has ended.
							if (pList != null && pList.size() > 0 && pList.size() < 3) {
								PhotoDetail photoDetail = new PhotoDetail();
								photoDetail.photoList = pList;
								photoDetails.add(photoDetail);
							}
							closeLoadingDialog();
							setValue(b);
							dataList.clear();
							dataList.addAll(photoDetails);
							adapter.notifyDataSetChanged();
							ListViewUtil.setListViewHeightBasedOnChildren(listView);
						} else {
							break;
						}
					}
				}
			}
		}
		// Runs whether or not a matching album or any result arrived, so the loading dialog never
		// stays open.
		closeLoadingDialog();
	}

	/**
	 * Inflates a fresh layout for every row on each call rather than reusing the recycled view,
	 * and tags it with a ViewHolder.
	 */
	public class PhotoDetailAdapter extends BaseAdapter {

		List<PhotoDetail> list = new ArrayList<PhotoDetail>();
		private Context context;
		LayoutInflater mInflater = null;

		public PhotoDetailAdapter(Context c, List<PhotoDetail> lists) {
			context = c;
			list = lists;
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return null == list ? 0 : list.size();
		}

		@Override
		public PhotoDetail getItem(int position) {
			return null == list ? new PhotoDetail() : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View mView, ViewGroup parent) {
			PhotoDetail photo = getItem(position);
			ViewHolder holder = null;
			// Positions 3, 7, 11 and so on use the second three-photo layout; other rows with 2 or
			// 3 photos use list3, and one-photo rows use list1. With rows [0], [1,2,3], [4],
			// [5,6,7], positions 0 and 2 get list1, position 1 gets list3 and position 3 gets
			// list2.
			if ((position + 1) % 4 == 0) {
				mView = mInflater.inflate(R.layout.item_album_detail_list2, parent, false);
				holder = new ViewHolder();
				holder.photoImage1 = (ImageView) mView.findViewById(R.id.photo1);
				holder.photoImage2 = (ImageView) mView.findViewById(R.id.photo2);
				holder.photoImage3 = (ImageView) mView.findViewById(R.id.photo3);
				mView.setTag(holder);
				handlePhotoRow(holder, photo, list);

			} else if ((photo.photoList.size() % 3 == 0) || (photo.photoList.size() % 2 == 0)) {
				mView = mInflater.inflate(R.layout.item_album_detail_list3, parent, false);
				holder = new ViewHolder();
				holder.photoImage1 = (ImageView) mView.findViewById(R.id.photo1);
				holder.photoImage2 = (ImageView) mView.findViewById(R.id.photo2);
				holder.photoImage3 = (ImageView) mView.findViewById(R.id.photo3);
				mView.setTag(holder);
				handlePhotoRow(holder, photo, list);
			} else {
				mView = mInflater.inflate(R.layout.item_album_detail_list1, parent, false);
				holder = new ViewHolder();
				holder.photoImage1 = (ImageView) mView.findViewById(R.id.photo);
				mView.setTag(holder);
				handleOnePhoto(holder, photo, list);
			}
			return mView;
		}

		void handleOnePhoto(ViewHolder holder, final PhotoDetail photo, List<PhotoDetail> l) {
			// Builds the URL of every photo in all rows, in row order, so the image browser can
			// page through the whole album.
			final ArrayList<HashMap> list = new ArrayList<HashMap>();
			for (PhotoDetail pd : l) {
				for (Photo p : pd.photoList) {
					HashMap dataMap = new HashMap();
					String url = ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + p.attachmentId;
					dataMap.put("media_url", url);
					list.add(dataMap);
				}
			}
			// An empty row shows nothing and gets no click handlers.
			if (photo.photoList.size() > 0) {
				final Photo p = photo.photoList.get(0);
				String url = ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + p.attachmentId;
				ImageLoader.getInstance().displayImage(url, holder.photoImage1, ImageTool.getOptionsAlbum());
				addOnClick(holder.photoImage1, url, list);
				addOnLongClick(holder.photoImage1, p);
			}
		}

		void handlePhotoRow(ViewHolder holder, final PhotoDetail photo, List<PhotoDetail> l) {
			final ArrayList<HashMap> list = new ArrayList<HashMap>();
			for (PhotoDetail pd : l) {
				for (Photo p : pd.photoList) {
					HashMap dataMap = new HashMap();
					String url = ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + p.attachmentId;
					dataMap.put("media_url", url);
					list.add(dataMap);
				}
			}
			// Fills up to three image views by index; any photo past the third in a row is not
			// shown.
			for (int i = 0; i < photo.photoList.size(); i++) {
				Photo p = photo.photoList.get(i);
				String url = ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + p.attachmentId;
				if (i == 0) {
					ImageLoader.getInstance().displayImage(url, holder.photoImage1, ImageTool.getOptionsAlbum());
					addOnClick(holder.photoImage1, url, list);
					addOnLongClick(holder.photoImage1, p);
				} else if (i == 1) {
					ImageLoader.getInstance().displayImage(url, holder.photoImage2, ImageTool.getOptionsAlbum());
					addOnClick(holder.photoImage2, url, list);
					addOnLongClick(holder.photoImage2, p);
				} else if (i == 2) {
					ImageLoader.getInstance().displayImage(url, holder.photoImage3, ImageTool.getOptionsAlbum());
					addOnClick(holder.photoImage3, url, list);
					addOnLongClick(holder.photoImage3, p);
				}
			}
		}

		private void addOnClick(ImageView view, final String url, final ArrayList<HashMap> dataList) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigImage(url, dataList);
				}
			});
		}

		private void addOnLongClick(final ImageView image, final Photo photo) {
			image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					controlPicture(image, photo);
					return true;
				}
			});
		}

		/**
		 * The start position is the first entry whose URL matches; if none matches the browser
		 * opens at 0, and duplicate attachment ids open at their first occurrence.
		 */
		private void showBigImage(String url, ArrayList<HashMap> list) {
			Intent intent = new Intent();
			intent.putExtra("path", url);
			int position = 0;
			for (int i = 0; i < list.size(); i++) {
				HashMap map = list.get(i);
				String u = null == map.get("media_url") ? "" : map.get("media_url").toString();
				if (TextUtils.equals(u, url)) {
					position = i;
					break;
				}
			}
			// The browser receives the full URL list, the start position, the tapped URL under
			// path, and a fixed title.
			intent.putExtra("ACTION_SEND_DATA_KEY", list);
			intent.putExtra("position", position);
			intent.putExtra("title", "图片");
			intent.setClass(context, ImageBrowserActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Used for the header cover image, which opens the browser with only that one URL.
	 */
	public void addOnClick(ImageView imageView, final String url) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBigImage(url);
			}
		});
	}

	/**
	 * No position extra is sent, since the list has only one entry.
	 */
	public void showBigImage(String url) {
		Intent intent = new Intent();
		ArrayList<HashMap> list = new ArrayList<HashMap>();
		HashMap dataMap = new HashMap();
		dataMap.put("media_url", url);
		list.add(dataMap);
		intent.putExtra("ACTION_SEND_DATA_KEY", list);
		intent.setClass(context, ImageBrowserActivity.class);
		context.startActivity(intent);
	}

	protected void setValue(Album b) {
		titleTxt.setText(b.title);
		// An empty note leaves the text view's previous content in place instead of clearing it.
		if (!TextUtils.isEmpty(b.note)) {
			noteTxt.setText(b.note);
		}
		// createTime is formatted as year-month-day for the header.
		String time = DateUtil.getFormatDate(b.createTime, "yyyy-MM-dd");
		timeTxt.setText(time);
		String url = "";
		// The cover is the album's first picture; if that entry is null the image view is left as
		// it was and the click handler gets an empty URL.
		if (b.albumPics != null && b.albumPics.size() > 0) {
			Photo p = b.albumPics.get(0);
			if (p != null) {
				url = ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + p.attachmentId;
				ImageLoader.getInstance().displayImage(url, albumPicImage, ImageTool.getOptionsAlbum());
			}
		} else {
			albumPicImage.setImageResource(R.drawable.album_bg);
		}
		addOnClick(albumPicImage, url);
	}

	/**
	 * Holds up to three image views for a row; the one-photo layout fills only photoImage1.
	 */
	private static class ViewHolder {
		ImageView photoImage1;
		ImageView photoImage2;
		ImageView photoImage3;
	}
}
