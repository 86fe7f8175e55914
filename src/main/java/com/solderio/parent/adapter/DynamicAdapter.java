/*
 * Builds the rows of a notice feed, picking one of four row layouts from each notice's type string
 * and filling it through the matching holder and handle method from the parent adapter. Activity
 * notices also get like and forward buttons. Each of these runs a CommonTask whose listener shows
 * a loading dialog, posts the notice id to the server, and parses the reply into a SingleResult.
 * On success the listener bumps the counter on the notice, writes the notice back into dataList
 * and refreshes the list. A star-review row opens a detail screen when clicked.
 */
package com.solderio.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.adapter.DynamicAbsAdapter;
import com.solderio.common.http.BabyController;
import com.solderio.common.model.CommonUser;
import com.solderio.common.model.Notice;
import com.solderio.common.model.User;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.override.ShareDialog;
import com.solderio.common.override.widget.RoundImageView;
import com.solderio.common.task.CommonTask;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.ui.comment.StarRatingDetailActivity;
import com.solderio.common.util.GmfLoadingDialogUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.common.util.NetUtil;
import com.solderio.parent.R;
import com.solderio.parent.ui.teacher.TeacherDetailActivity;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class DynamicAdapter extends DynamicAbsAdapter {

    /**
     * Holds only the most recently started like or forward task; each new request replaces it.
     */
    CommonTask commonTask;

    public DynamicAdapter(Context context, List<Notice> dataList, int type) {
        super(context, dataList, type);
    }

    /**
     * Inflates a fresh row for every call rather than reusing convertView. A type outside the four
     * known strings leaves holder as a plain BaseHolder, so none of the fill branches below run
     * and convertView is returned as passed in.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Notice notice = getItem(position);
        BaseHolder holder = new BaseHolder();

        if (TextUtils.equals("HOME_WORK_NOTICE", notice.type)) {
            convertView = mInflater.inflate(R.layout.item_dynamic_work_list,
                    parent, false);
            holder = new WorkHolder();
            fillWorkHolder((WorkHolder) holder, convertView);
            convertView.setTag(holder);
        } else if (TextUtils.equals("ACTIVITY_NOTICE", notice.type)) {
            convertView = mInflater.inflate(R.layout.item_dynamic_list, parent,
                    false);
            holder = new DynamicHolder();
            fillDynamicHolder((DynamicHolder) holder, convertView);
            convertView.setTag(holder);
        } else if (TextUtils.equals("COMMON_NOTICE", notice.type)) {
            convertView = mInflater.inflate(
                    R.layout.item_dynamic_notice_list, parent, false);
            holder = new NoticeHolder();
            fillNoticeHolder((NoticeHolder) holder, convertView);
            convertView.setTag(holder);
        } else if (TextUtils.equals("START_REVIEW_NOTICE", notice.type)) {
            convertView = mInflater.inflate(
                    R.layout.item_dynamic_start_rating_list, parent, false);
            holder = new StarRatingHolder();
            fillStarRatingHolder((StarRatingHolder) holder, convertView);
            convertView.setTag(holder);

        }

        // Each branch checks the holder class as well as the type string, so a cast can only
        // happen on a holder that the first chain created for that same type.
        if (TextUtils.equals(notice.type, "COMMON_NOTICE") && holder instanceof NoticeHolder) {
            handleNoticeMessage((NoticeHolder) holder, notice, parent);
        } else if (TextUtils.equals(notice.type, "ACTIVITY_NOTICE") && holder instanceof DynamicHolder) {
            handleDynamicMessage((DynamicHolder) holder, notice, parent);
        } else if (TextUtils.equals(notice.type, "HOME_WORK_NOTICE") && holder instanceof WorkHolder) {
            handleWorkMessage((WorkHolder) holder, notice, parent);
        } else if (TextUtils.equals(notice.type, "START_REVIEW_NOTICE") && holder instanceof StarRatingHolder) {
            handleStarRatingMessage((StarRatingHolder) holder, notice, parent);
            final StarRatingHolder starRatingHolder = (StarRatingHolder) holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the extra marker and greys the icon before leaving, then hands the
                    // whole notice to the detail screen under "ACTION_SEND_DATA_KEY".
                    starRatingHolder.moreView.setVisibility(View.GONE);
                    starRatingHolder.headImage.setImageResource(R.drawable.icon_star_rating_gray);
                    Intent intent = new Intent();
                    intent.putExtra("ACTION_SEND_DATA_KEY", notice);
                    intent.setClass(context, StarRatingDetailActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }
    protected void handleDynamicMessage(final DynamicHolder holder,Notice notice,View parent){
        handleBaseMessage(holder, notice);
        holder.titleTxt.setText(notice.creator);
        List<User> userList=notice.noticer;
        List<CommonUser> accessUserList=notice.accessUsers;
        ImageLoader imageLoader=ImageLoader.getInstance();

        holder.praiseTxt.setText(notice.pariserCnt+"");
        holder.shareTxt.setText(notice.forwardCnt+"");
        holder.countTxt.setText(notice.accessCnt+"人看过");

        // A count of zero hides the @ counter; any other value shows it with the number.
        if(notice.noticerCnt==0){
            holder.atTxt.setText(notice.noticerCnt+"");
            holder.atTxt.setVisibility(View.GONE);
        }else{
            holder.atTxt.setText(notice.noticerCnt+"");
            holder.atTxt.setVisibility(View.VISIBLE);
        }
        addImage(holder.imageLayout,notice.attachmentIds);

        // Joins the non-empty names of the mentioned users, each followed by a space; users with
        // empty names are skipped.
        StringBuffer names=new StringBuffer();
        for(User temp:userList){
            if(!TextUtils.isEmpty(temp.name)){
                names.append(temp.name).append(" ");
            }
        }
        String name=names.toString();
        if(!TextUtils.isEmpty(name)){
            name="@"+name;
        }
        // The label gets the full "@name name " text; only the copy added to the description below
        // is shortened.
        holder.atNamtTxt.setText(name);
        if(TextUtils.isEmpty(name)){
            holder.atNamtTxt.setVisibility(View.GONE);
        }
        // Any text longer than 6 characters is cut to its first 5 plus "...". For example, "@Ann
        // Bob " (9 characters) becomes "@Ann ...".
        if(name.length()>6){
            name=name.substring(0,5)+"...";
        }
        // highlight the @names that follow the content
        String content=notice.content+" "+name;
        SpannableString spanText = new SpannableString(content);
        // The span starts at the end of the original content, so the orange colour covers the
        // joining space and the @ text. An empty name still produces a one-space span.
        int strBegin = notice.content.length();
        int strEnd = spanText.length();
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#f8a01f")),strBegin, strEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.descTxt.append(spanText);

        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the teacher detail screen with the creator id and the notice id, both
                // passed as strings.
                if(TextUtils.equals(notice.type,"ACTIVITY_NOTICE")){
                    Intent intent=new Intent();
                    intent.putExtra("teacherId", notice.creatorId+"");
                    intent.putExtra("noticeId", notice.id+"");
                    intent.setClass(context,TeacherDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        for(int i=0;i<accessUserList.size();i++){
            // Stops once i passes 6, so at most seven viewer avatars (indices 0 to 6) are added.
            if(i>6){break;}
            CommonUser temp=accessUserList.get(i);
            // Each avatar is 40 by 40 pixels with corner radius 20 and a 10-pixel right margin.
            // The image is fetched from the download endpoint, using the user's touxiang value as
            // fileId.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(40, 40);
            RoundImageView headImageView=new RoundImageView(context);
            headImageView.setRoundHeight(20);
            headImageView.setRoundWidth(20);
            headImageView.setLayoutParams(lp);
            headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url =ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId="+temp.touxiang;
            imageLoader.displayImage(url,headImageView,ImageTool.optionsHead);
            lp.setMargins(0, 0, 10, 0);
            holder.headLayout.addView(headImageView, lp);
        }
        holder.praiseTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise(holder, notice);
            }
        });

        holder.shareTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare(holder, notice);
            }
        });
        addViewTreeObserver(holder, notice);
    }


    private void doShare(final DynamicHolder holder,Notice notice){
        // The dialog's WeChat choice calls share with type 1 and its SMS choice with type 2;
        // ShareListener later uses this type to decide what to do after the server call.
        ShareDialog dialog=new ShareDialog(context);
        dialog.setClicklistener(new ShareDialog.ClickListenerInterface() {
            @Override
            public void weChat() {
                share(holder, notice, 1);
            }
            @Override
            public void sms() {
                share(holder, notice, 2);
            }
        });
        dialog.show();
    }

    private void share(final DynamicHolder holder,Notice notice,final int type){
        // When there is no network, a toast is shown and no task is created.
        if (!NetUtil.isNetworkAvailable(context)) {
            show(R.string.tip_check_network);
        } else {
            commonTask=new CommonTask(new ShareListener(holder, notice, type));
            commonTask.execute();
        }
    }

    private void praise(final DynamicHolder holder, Notice notice){
        // A notice already marked as liked (isParise == 1) only shows a toast and sends nothing.
        if(notice.isParise==1){
            show("您已点赞!");
        }else{
            if (!NetUtil.isNetworkAvailable(context)) {
                show(R.string.tip_check_network);
            } else {
                commonTask=new CommonTask(new PraiseListener(holder, notice));
                commonTask.execute();
            }
        }
    }

    class PraiseListener implements CommonTask.IAsyncListener{
        private DynamicHolder holder;
        private Notice notice;

        public PraiseListener(DynamicHolder holder,Notice notice){
            this.holder=holder;
            this.notice=notice;
        }

        public void before() {
            GmfLoadingDialogUtil.showLoadingDialog(context, "正在提交中...");
        }

        /**
         * Returns null when the server reply is empty. If the reply cannot be parsed, it returns
         * an empty SingleResult instead. In both the parsed and fallback cases, the raw reply is
         * stored as retMsg.
         */
        public Result execute(Object... params) {
            SingleResult result = null;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("noticeId", notice.id);
            String retStr = BabyController.getInstance().post(ServerHelper.ACTION_PARISE_NOTICES, paramsMap);
            if (!TextUtils.isEmpty(retStr)) {
                Type resultType = new TypeToken<SingleResult>() {
                }.getType();
                result = GsonUtil.json2Obj(retStr.trim(), resultType);
                if (result == null) {
                    result = new SingleResult();
                }
                result.setRetMsg(retStr);
            }
            return result;
        }

        /**
         * A null result fails the instanceof test, so only the loading dialog is closed. Otherwise
         * the server message is always shown. Only flag 1 raises the like count by one, marks the
         * notice liked, and refreshes the list.
         */
        public void after(Result result) {
            if (result instanceof SingleResult) {
                SingleResult tResult = (SingleResult) result;
                int flag = tResult.flag;
                show(tResult.message);
                if (flag == 1) {
                    notice.pariserCnt=notice.pariserCnt+1;
                    notice.isParise=1;
                    holder.praiseTxt.setText(notice.pariserCnt+"");
                    holder.praiseTxt.postInvalidate();
                    updateData(notice);
                    notifyDataSetChanged();
                }
            }
            GmfLoadingDialogUtil.closeLoadingDialog();
        }
    }

    class ShareListener implements CommonTask.IAsyncListener{
        private DynamicHolder holder;
        private Notice notice;
        int type;

        public ShareListener(DynamicHolder holder,Notice notice,int type){
            this.holder=holder;
            this.notice=notice;
            this.type=type;
        }

        public void before() {
            GmfLoadingDialogUtil.showLoadingDialog(context, "正在提交中...");
        }

        public Result execute(Object... params) {
            SingleResult result = null;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("noticeId", notice.id);
            String retStr = BabyController.getInstance().post(ServerHelper.ACTION_ACTIVITY_FORWARD, paramsMap);
            if (!TextUtils.isEmpty(retStr)) {
                Type resultType = new TypeToken<SingleResult>() {
                }.getType();
                result = GsonUtil.json2Obj(retStr.trim(), resultType);
                if (result == null) {
                    result = new SingleResult();
                }
                result.setRetMsg(retStr);
            }
            return result;
        }

        /**
         * Unlike the like listener, this shows the server message only on failure. On flag 1 it
         * increments forwardCnt, refreshes the list, and then calls weChat() for type 1 or sms()
         * for any other type.
         */
        public void after(Result result) {
            if (result instanceof SingleResult) {
                SingleResult tResult = (SingleResult) result;
                int flag = tResult.flag;
                if (flag == 1) {
                    notice.forwardCnt=notice.forwardCnt+1;
                    holder.shareTxt.setText((notice.forwardCnt)+"");
                    holder.shareTxt.postInvalidate();
                    updateData(notice);
                    notifyDataSetChanged();
                    if(type==1){
                        weChat();
                    }else{
                        sms();
                    }
                }else{
                    show(tResult.message);
                }
            }
            GmfLoadingDialogUtil.closeLoadingDialog();
        }
    }
    /**
     * Scans from the end and replaces only the last entry whose id matches with the given notice.
     * When no id matches, dataList stays unchanged.
     */
    private void updateData(Notice notice){
        for(int i=dataList.size()-1;i>=0;i--){
            Notice n=dataList.get(i);
            if(n.id==notice.id){
                dataList.remove(i);
                dataList.add(i,notice);
                break;
            }
        }
    }

    private void show(int resId){
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    private void show(String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
