/*
 * Renders one transfer user as an avatar, a name and an account line. The host must call bindViews
 * after the layout is inflated and before bindUser, because bindUser writes into the views that
 * bindViews finds. The default avatar drawable is loaded once in the constructor. It is used as
 * the image when the user has no photo URL, and as the placeholder while a remote photo loads.
 */
package com.norlatix.transfer.ui.item;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.data.ImageLoader;
import com.norlatix.transfer.R;
import com.norlatix.transfer.model.TransferUser;

import image.util.ImageUtils;

/**
 * List item showing a transfer user's avatar, name and account.
 */
public class TransferUserListItem extends LinearLayout {
    private ImageView avatarView;
    private TextView nameView;
    private TextView accountView;
    private Context context;
    private Drawable defaultAvatar;

    public TransferUserListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadDefaultAvatar();
    }

    private void loadDefaultAvatar(){
        defaultAvatar = getResources().getDrawable(R.drawable.norlatix_default_icon);
    }

    public void bindViews() {
        avatarView = (ImageView) findViewById(R.id.img);
        nameView = (TextView) findViewById(R.id.name);
        accountView = (TextView) findViewById(R.id.account);
    }

    public void bindUser(TransferUser transferUser) {
        nameView.setText(transferUser.mTransferUserName);
        // The account line is a formatted string resource that takes the user's id as its
        // argument.
        accountView.setText(getResources().getString(R.string.norlatix_transfer_item_account,
                transferUser.mTransferXiaomiId));
        // A null or empty photo URL shows the default avatar converted to an avatar bitmap.
        // Otherwise ImageLoader fetches the URL, shows the default avatar meanwhile and crops the
        // result with a circle transform.
        if (TextUtils.isEmpty(transferUser.mPhotoUrl)){
            avatarView.setImageBitmap(ImageUtils.toAvatarBitmap(context, ((BitmapDrawable)defaultAvatar).getBitmap()));
        } else {
            ImageLoader.with(context).load(transferUser.mPhotoUrl, true)
                    .placeholder(defaultAvatar).transform(new ImageLoader.CircleTransform(context)).into(avatarView);
        }
    }
}
