/*
 * Loads the user's albums from the server, shows each as an editable row in albumLayout, and lets
 * the user create, rename, delete or open an album. The activity is itself the listener for the
 * list query: refresh starts a CommonTask whose before, execute and after show a loading dialog,
 * post and parse the reply, then refill dataList and rebuild every row through handleLayout and
 * handleData. Create, rename and delete each run through addAlbumTask with their own listener, so
 * starting one cancels whichever of them is still pending. currentTxt and currentAlbum track the
 * row that Enter acts on, and selectedView records the row opened for detail so a subclass can
 * update it. Subclasses must assign albumLayout and headLayout before handleLayout or
 * setShareInvitation run.
 */
package com.solderio.parent.ui.hut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.override.widget.RoundImageView;
import com.solderio.common.task.CommonTask;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.util.DateUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.model.Album;
import com.solderio.parent.model.Photo;
import com.solderio.parent.model.result.AddAlbumResult;
import com.solderio.parent.model.result.AlbumResult;
import com.solderio.parent.ui.BasePatentActivity;
import com.gm.gmf.android.override.widget.dialog.GmfAlertDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public abstract class AlbumAbsActivity extends BasePatentActivity
        implements View.OnClickListener, CommonTask.IAsyncListener {
    protected CommonTask commonTask;
    /**
     * Albums in display order; entry i is bound to the i-th row in viewList.
     */
    protected List<Album> dataList = new ArrayList<>();
    protected LinearLayout albumLayout;
    /**
     * Shared by create, rename and delete, so a new request of any of these kinds cancels the one
     * before it.
     */
    protected CommonTask addAlbumTask;
    /**
     * With currentAlbum, the row that Enter renames; handleData sets both for every row it binds,
     * so after a rebuild they point at the last row until some title gains focus.
     */
    protected EditText currentTxt;
    protected Album currentAlbum;
    protected LinearLayout headLayout;
    /**
     * Row last clicked to open its detail screen, kept so the returned album can be drawn into it.
     */
    protected View selectedView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before the superclass runs because handleLayout inflates every row with it.
        mInflater = LayoutInflater.from(context);
        super.onCreate(savedInstanceState);
    }

     LayoutInflater mInflater;

    @Override
    protected void refresh(String... params) {
        if (commonTask != null) {
            commonTask.cancel(true);
        }
        commonTask = new CommonTask(this);
        commonTask.execute();
    }

    /**
     * Listener for album creation: posts the given map, then puts the returned album at the top of
     * the list.
     */
    protected CommonTask.IAsyncListener addAlbumListener = new CommonTask.IAsyncListener() {
        @Override
        public void before() {
            showLoadingDialog(R.string.tip_submiting, true);
        }

        @Override
        public Result execute(Object... object) {
            HashMap<String, Object> paramsMap = (HashMap<String, Object>) object[0];
            String retStr = babyController.post(ServerHelper.ACTION_ALBUM_CREATE_ALBUM, paramsMap);
            AddAlbumResult result = null;
            if (TextUtils.isEmpty(retStr)) {
                result = null;
            } else {
                Type type = new TypeToken<AddAlbumResult>() {
                }.getType();
                result = GsonUtil.json2Obj(retStr, type);
                if (result == null) {
                    result = new AddAlbumResult();
                }
                result.setRetMsg(retStr);
            }
            return result;
        }

        @Override
        public void after(Result result) {
            if (result instanceof AddAlbumResult) {
                AddAlbumResult data = (AddAlbumResult) result;
                show(data.message);
                // On flag 1 the new album gets the device's current time as createTime, goes to
                // index 0 so it is listed first, and all rows are rebuilt.
                if (data.flag == 1) {
                    Album album = data.album;
                    String time = DateUtil.getFormatTime(Calendar.getInstance());
                    album.createTime=time;
                    dataList.add(0, album);
                    handleLayout();
                }
            }
            // Runs for every outcome, including a null result, so the dialog opened in before()
            // never stays up.
            closeLoadingDialog();
        }
    };

    /**
     * Listener for renaming: it only reports the server's message, since the caller has already
     * written the new title into the Album.
     */
    protected CommonTask.IAsyncListener editAlbumListener = new CommonTask.IAsyncListener() {
        @Override
        public void before() {
            showLoadingDialog(R.string.tip_submiting, true);
        }

        @Override
        public Result execute(Object... object) {
            HashMap<String, Object> paramsMap = (HashMap<String, Object>) object[0];
            String retStr = babyController.post(ServerHelper.ACTION_ALBUM_UPDATE, paramsMap);
            SingleResult result = null;
            if (TextUtils.isEmpty(retStr)) {
                result = null;
            } else {
                Type type = new TypeToken<SingleResult>() {
                }.getType();
                result = GsonUtil.json2Obj(retStr, type);
                if (result == null) {
                    result = new SingleResult();
                }
                result.setRetMsg(retStr);
            }
            return result;
        }

        @Override
        public void after(Result result) {
            if (result instanceof SingleResult) {
                SingleResult data = (SingleResult) result;
                show(data.message);
            }
            closeLoadingDialog();
        }
    };

    /**
     * Creates an album with a fixed placeholder title; the user renames it afterwards from its
     * row.
     */
    protected void createAlbum() {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("title", "添加标题");
        if (addAlbumTask != null) {
            addAlbumTask.cancel(true);
        }
        addAlbumTask = new CommonTask(addAlbumListener);
        addAlbumTask.execute(dataMap);
    }

    /**
     * One inflated row per album, in the same order as dataList; separator lines are not included.
     */
    protected List<View> viewList = new ArrayList<View>();

    @Override
    public void finish() {
        if (commonTask != null) {
            commonTask.cancel(true);
        }
        super.finish();
    }

    /**
     * Returns a new list in reverse order and leaves the input untouched, e.g. [A, B, C] becomes
     * [C, B, A].
     */
    private List<Album> reverse(List<Album> list) {
        List<Album> albumList = new ArrayList<Album>();
        for (int i = list.size() - 1; i >= 0; i--) {
            Album album = list.get(i);
            albumList.add(album);
        }
        return albumList;
    }

    // Enter hides the keyboard and offers to rename the focused album
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        boolean ret = false;
        // Both the down and up events of Enter match and are consumed here without reaching super,
        // so the rename check runs for each.
        if (ev.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            ret = true;
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive() && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            if (currentTxt != null && currentAlbum != null) {
                String title = currentTxt.getText().toString();
                // The title is stored in currentAlbum before the dialog opens, so the second Enter
                // event with the same text (no surrounding spaces) finds it equal and opens no
                // second dialog.
                if (!TextUtils.isEmpty(title) && !title.trim().equals(currentAlbum.title)) {
                    currentAlbum.title = title;
                    confirmDialog(title, currentAlbum);
                }
            }
        } else {
            ret = super.dispatchKeyEvent(ev);
        }
        return ret;
    }


    /**
     * The negative button carries the confirm label and sends the rename; the positive button runs
     * no code of its own.
     */
    void confirmDialog(String title, Album album) {
        GmfAlertDialog dialog = new GmfAlertDialog(context).builder();
        dialog.setCancelable(true);
        dialog.setMsg("确认要修改当前相册名称吗?");
        dialog.setNegativeButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirm(title, album);
            }
        });
        dialog.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * Posts the album id and new title through editAlbumListener, cancelling any create, rename or
     * delete still pending.
     */
    void confirm(String title, Album album) {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("id", album.id);
        dataMap.put("title", title);
        if (addAlbumTask != null) {
            addAlbumTask.cancel(true);
        }
        addAlbumTask = new CommonTask(editAlbumListener);
        addAlbumTask.execute(dataMap);
    }

    /**
     * Replaces the header's contents with one rounded default portrait; the 40 by 40 size and 10
     * right margin are raw pixels.
     */
    protected void setShareInvitation() {
        headLayout.removeAllViews();
        RoundImageView image = new RoundImageView(context);
        image.setRoundWidth(20);
        image.setRoundHeight(20);
        image.setImageResource(R.drawable.icon_head_portrait);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 40);
        lp.setMargins(0, 0, 10, 0);
        image.setLayoutParams(lp);
        headLayout.addView(image);
    }

    @Override
    public void before() {
        showLoadingDialog(R.string.tip_loading, true);
    }

    @Override
    public Result execute(Object... object) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        String retStr = babyController.post(ServerHelper.ACTION_ALBUM_QUERY_ALBUM_BY_TOKEN, paramsMap);
        AlbumResult result = null;
        if (TextUtils.isEmpty(retStr)) {
            result = null;
        } else {
            Type type = new TypeToken<AlbumResult>() {
            }.getType();
            result = GsonUtil.json2Obj(retStr, type);
            if (result == null) {
                result = new AlbumResult();
            }
            result.setRetMsg(retStr);
        }
        return result;
    }

    @Override
    public void after(Result result) {
        if (result instanceof AlbumResult) {
            AlbumResult data = (AlbumResult) result;
            List<Album> albums = data.albums;
            // A null album list keeps the current rows and shows a load failure, while an empty
            // list clears every row.
            if (albums != null) {
                dataList.clear();
                dataList.addAll(reverse(albums));
                handleLayout();
            } else {
                show("加载失败");
            }
        }
        closeLoadingDialog();
    }

    /**
     * Rebuilds every row from dataList, putting a 1-pixel line before each row except the first;
     * three albums give five children: row, line, row, line, row.
     */
    protected void handleLayout() {
        removeAllChildLayout();
        viewList.clear();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        for (int i = 0; i < dataList.size(); i++) {
            // Inflated with no parent, so the row takes the LinearLayout's default params when
            // added.
            final View rootView = mInflater.inflate(R.layout.item_album_layout, null);
            final Album album = dataList.get(i);
            handleData(rootView, album);
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.line);
            imageView.setLayoutParams(lp);
            if (i > 0) {
                albumLayout.addView(imageView);
            }
            viewList.add(rootView);
            albumLayout.addView(rootView);
        }
    }

    /**
     * Clears albumLayout and asks for a new layout and redraw.
     */
    protected void removeAllChildLayout() {
        albumLayout.requestLayout();
        albumLayout.removeAllViews();
        albumLayout.postInvalidate();
    }

    /**
     * Fills one row from its album and attaches the listeners that rename, open or delete that
     * album.
     */
    protected void handleData(final View rootView, final Album album) {
        final EditText titleTxt = (EditText) rootView.findViewById(R.id.title);
        TextView timeTxt = (TextView) rootView.findViewById(R.id.time);
        ImageView photoImage = (ImageView) rootView.findViewById(R.id.photo);
        Button confirmBtn = (Button) rootView.findViewById(R.id.confirm);
        titleTxt.setText(album.title);
        // Shows only the date part of createTime.
        String time = DateUtil.getFormatDate(album.createTime,"yyyy-MM-dd");
        timeTxt.setText(time);
        // The first picture, if present and not null, is used as the cover, loaded from the
        // download action by its attachment id.
        if (album.albumPics != null && album.albumPics.size() > 0) {
            Photo p = album.albumPics.get(0);
            if (p != null) {
                String url = ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + p.attachmentId;
                ImageLoader.getInstance().displayImage(url, photoImage, ImageTool.getOptionsAlbum());
            }
        }

        final EditText titleTxtFinal = titleTxt;
         // Each bound row overwrites these, so the last row bound keeps them until another title
         // gains focus.
         currentTxt=titleTxt;
         currentAlbum=album;
        final Button confirmButton = confirmBtn;
        titleTxt.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentTxt=titleTxtFinal;
                    currentAlbum=album;
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String title = titleTxtFinal.getText().toString();
                // Same rule as Enter: empty text or text equal to the current title after trimming
                // is ignored.
                if (!TextUtils.isEmpty(title)&&!title.trim().equals(album.title)) {
                    album.title = title;
                    confirmDialog(title, album);
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectedView=rootView;
                Intent intent = new Intent();
                intent.setClass(context, AlbumDetailActivity.class);
                intent.putExtra("ACTION_SEND_DATA_KEY", album);
                // Request code 1 is the one the subclass checks in onActivityResult to apply the
                // edited album.
                startActivityForResult(intent, 1);
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                confirmDeleteDialog(rootView, album);
                // Returning true consumes the long press, so the row's click listener does not
                // also open the detail screen.
                return true;
            }
        });
    }

    /**
     * As in confirmDialog, the negative button confirms and the positive one runs no code.
     */
    void confirmDeleteDialog(final View rootView, final Album album) {
        GmfAlertDialog dialog = new GmfAlertDialog(context).builder();
        dialog.setCancelable(true);
        dialog.setMsg("确认要删除当前相册吗?");
        dialog.setNegativeButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmDelete(rootView, album);
            }
        });
        dialog.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * Only the album id is sent; the row and album travel in the listener so the result can remove
     * them.
     */
    void confirmDelete(final View rootView, Album album) {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("id", album.id);
        if (addAlbumTask != null) {
            addAlbumTask.cancel(true);
        }
        addAlbumTask = new CommonTask(new DeleteListener(rootView, album));
        addAlbumTask.execute(dataMap);
    }

    /**
     * Captures the row view and album at request time so after() removes exactly that row even if
     * the list changed meanwhile.
     */
    class DeleteListener implements CommonTask.IAsyncListener {
        View rootView;
        Album album;

        public DeleteListener(View rootView, Album album) {
            this.rootView = rootView;
            this.album = album;
        }

        @Override
        public void before() {
            showLoadingDialog(R.string.tip_submiting, true);
        }

        @Override
        public Result execute(Object... object) {
            HashMap<String, Object> paramsMap = (HashMap<String, Object>) object[0];
            String retStr = babyController.post(ServerHelper.ACTION_ALBUM_DELETE_ALBLUM_BY_ID, paramsMap);
            SingleResult result = null;
            if (TextUtils.isEmpty(retStr)) {
                result = null;
            } else {
                Type type = new TypeToken<SingleResult>() {
                }.getType();
                result = GsonUtil.json2Obj(retStr, type);
                if (result == null) {
                    result = new SingleResult();
                }
                result.setRetMsg(retStr);
            }
            return result;
        }

        @Override
        public void after(Result result) {
            if (result instanceof SingleResult) {
                SingleResult data = (SingleResult) result;
                if (data.flag == 1) {
                    show("删除相册成功!");
                    // Only the row view is removed here; viewList is left as it is.
                    albumLayout.removeView(rootView);
                    // Walking backwards removes every entry with the same id without skipping the
                    // element that shifts into a removed slot.
                    for (int i = dataList.size() - 1; i >= 0; i--) {
                        Album a = dataList.get(i);
                        if (a.id == album.id) {
                            dataList.remove(i);
                        }
                    }
                } else {
                    show("删除相册失败!");
                }
            }
            closeLoadingDialog();
        }
    }


}
