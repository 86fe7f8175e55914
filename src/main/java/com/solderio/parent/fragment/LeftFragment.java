/*
 * Side menu that shows the saved user from ServerHelper each time it resumes and starts the screen
 * for the tapped entry. refresh bases the login state on whether the saved user's token is empty.
 * With a token it hides the login entry and shows the names and avatar; without one it shows the
 * entry and the default head image. onClick maps each entry id to an activity and turns away every
 * entry except login and settings while no token is saved.
 */
package com.solderio.parent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.fragment.BaseFragment;
import com.solderio.common.model.User;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.ui.collection.CollectionActivity;
import com.solderio.parent.R;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.ui.account.LoginActivity;
import com.solderio.parent.ui.comment.StarRatingActivity;
import com.solderio.parent.ui.personal.PersonalInfoActivity;
import com.solderio.parent.ui.settings.SettingsActivity;

/**
 * The side menu: the user, or a login button when nobody is logged in, and the user's screens.
 */
public class LeftFragment extends BaseFragment implements View.OnClickListener {
    private ImageView headImage;
    private TextView userNameTxt, loginNameTxt;
    private View logonView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fgt_left, container, false);
        headImage = (ImageView) view.findViewById(R.id.head_portrait);
        userNameTxt = (TextView) view.findViewById(R.id.user_name);
        loginNameTxt = (TextView) view.findViewById(R.id.login_name);
        logonView = view.findViewById(R.id.logon);
        // This fragment is the one listener for all five entries; onClick tells them apart by view
        // id.
        logonView.setOnClickListener(this);
        view.findViewById(R.id.my_information).setOnClickListener(this);
        view.findViewById(R.id.my_collection).setOnClickListener(this);
        view.findViewById(R.id.star_rating).setOnClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up a login or logout done in a screen started from this
        // menu.
        refresh();
    }

    /** Shows the saved user, or the login button when there is no token. */
    @Override
    protected void refresh(String... params) {
        User user = ServerHelper.getUser();
        // TextUtils.isEmpty treats a null token and an empty one alike, so both count as logged
        // out.
        boolean logged = !TextUtils.isEmpty(user.token);
        logonView.setVisibility(logged ? View.GONE : View.VISIBLE);
        userNameTxt.setVisibility(logged ? View.VISIBLE : View.GONE);
        loginNameTxt.setVisibility(logged ? View.VISIBLE : View.GONE);
        if (logged) {
            // Falls back to the login name when the display name is empty, e.g. a user with no
            // name shows the username on both lines.
            userNameTxt.setText(TextUtils.isEmpty(user.name) ? user.username : user.name);
            loginNameTxt.setText(user.username);
            // With no avatar id, the image view keeps whatever it showed before.
            if (!TextUtils.isEmpty(user.touxiang)) {
                // The avatar is fetched from the download action, with the file id as the query
                // parameter and the head-image display options.
                imageLoader.displayImage(ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + user.touxiang, headImage, ImageTool.optionsHead);
            }
        } else {
            headImage.setImageResource(R.drawable.icon_head_portrait);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for an unlisted id, and the check below then returns without starting
        // anything.
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.logon:
                target = LoginActivity.class;
                break;
            case R.id.my_information:
                target = PersonalInfoActivity.class;
                break;
            case R.id.my_collection:
                target = CollectionActivity.class;
                break;
            case R.id.star_rating:
                target = StarRatingActivity.class;
                break;
            case R.id.settings:
                target = SettingsActivity.class;
                break;
        }
        if (target == null) {
            return;
        }
        // Login and settings stay open when logged out; every other entry needs a saved token and
        // shows the login-first toast instead.
        if (target != LoginActivity.class && target != SettingsActivity.class
                && TextUtils.isEmpty(ServerHelper.getUser().token)) {
            show("请先登录!");
            return;
        }
        startActivity(new Intent(context, target));
    }
}
