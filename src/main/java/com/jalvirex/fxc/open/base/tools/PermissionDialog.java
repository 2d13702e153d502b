/*
 * Shows a dialog that explains why the app needs certain permissions, then asks for those
 * permissions through TKPermission. Callers fill a Build with PermissionItem entries and flags and
 * call show(). In justPermission mode, show() asks for the permissions at once. Otherwise it
 * inflates the dialog, fills its list, wires both buttons and returns a PermissionDialog wrapper.
 * The button handlers read the wrapper's listeners only when clicked, so setPositiveButton and
 * setNegativeButton can be called after show(), which they need because show() supplies the
 * content view. If no item is left to list, the dialog stays hidden and the callback's onGrant
 * runs instead.
 */
package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jalvirex.framework.util.AppUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.framework.support.grand.TKPermission;
import com.jalvirex.fxc.open.base.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialog {
    /**
     * Created by the constructor and only given content, size and cancel flags inside
     * Build.show().
     */
    private Dialog dialog;
    /**
     * Read by the button handlers at click time rather than captured when show() runs, so a later
     * setPositiveButton still takes effect.
     */
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;
    /**
     * Assigned by Build.show(); setPositiveButton and setNegativeButton look up their buttons in
     * this view, so they only work on a wrapper returned by show().
     */
    private View mContentView;



    public PermissionDialog(Context context) {
        dialog = new Dialog(context);
    }

    /**
     * Fluent builder whose defaults ask for permissions on the positive click, list only items not
     * yet granted, and leave the dialog not cancelable.
     */
    public static class Build {
        private boolean mDoRequest = true;
        private boolean mCancelable;
        private boolean mCanceledOnTouchOutside;
        private Context mContext;
        private List<PermissionItem> mItems;
        private IPermissionCallback mPermissionCallback;
        private boolean mShowDeniedPermission = true;
        /**
         * When true, show() skips the dialog entirely and only asks for permissions.
         */
        private boolean mJustPermission = false;

        public Build(Context context) {
            this.mContext = context;
            mItems = new ArrayList<>();
        }

        /**
         * 还未被授予的权限
         */
        private List<PermissionItem> deniedPermissions() {
            // Keeps the added order and drops items whose permission TKPermission reports as
            // granted; e.g. with camera granted and audio not, only the audio item is returned.
            if (mItems != null) {
                List<PermissionItem> deniedPermissions = new ArrayList<>();
                for (PermissionItem item : mItems) {
                    if (!TKPermission.isGranted(item.getPermission(), mContext)) {
                        deniedPermissions.add(item);
                    }
                }
                return deniedPermissions;
            } else {
                return null;
            }
        }

        /**
         * Binds each item's icon, title and description into one row of the permission_list view;
         * a null list leaves the list without an adapter.
         */
        private void initItemsView(final List<PermissionItem> permissionItems, View view) {
            if (permissionItems != null) {
                //条目的列表
                ListView listPermission = view.findViewById(R.id.permission_list);
                listPermission.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return permissionItems == null ? 0 : permissionItems.size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return permissionItems != null ? permissionItems.get(i) : null;
                    }

                    @Override
                    public long getItemId(int i) {
                        return 0;
                    }

                    @Override
                    public View getView(int i, View view, ViewGroup viewGroup) {
                        // Reuses a recycled row view when the list passes one in, and inflates a
                        // new row only when none is given.
                        if (view == null) {
                            view = View.inflate(mContext, R.layout.fxc_kh_permission_item, null);
                        }
                        ImageView itemIcon = view.findViewById(R.id.item_icon);
                        TextView itemTitle = view.findViewById(R.id.item_title);
                        TextView itemDes = view.findViewById(R.id.item_des);
                        // The private fields of PermissionItem are read directly, which Java
                        // allows between classes nested in the same outer class.
                        final PermissionItem item = (PermissionItem) getItem(i);
                        itemIcon.setImageResource(item.icon);
                        itemTitle.setText(item.title);
                        itemDes.setText(item.description);
                        return view;
                    }
                });
            }
        }

        /**
         * Asks for every added item, including ones already granted, not only the listed ones. The
         * context is cast to Activity, so Build must be made with an Activity whenever a request
         * happens.
         */
        private void requestPermission() {
            if (mItems != null) {
                String[] permissions = new String[mItems.size()];
                for (int i = 0; i < mItems.size(); i++) {
                    permissions[i] = mItems.get(i).getPermission();
                }
                TKPermission.with((Activity) mContext).permissions(permissions).request(mPermissionCallback);
            }
        }

        public Build addPermissionItem(PermissionItem item) {
            mItems.add(item);
            return this;
        }

        /**
         * Follows List.add(int, E): pos must be between 0 and the current size, or an
         * IndexOutOfBoundsException is thrown.
         */
        public Build addPermissionItem(int pos, PermissionItem item) {
            mItems.add(pos, item);
            return this;
        }

        public Build doRequest(boolean doRequest) {
            mDoRequest = doRequest;
            return this;
        }

        public Build justPermission(boolean justPermission) {
            mJustPermission = justPermission;
            return this;
        }

        public Build setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Build setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            // Turning on cancel-on-outside-touch also turns on cancelable so the two flags agree;
            // turning it off leaves mCancelable as it was.
            if (canceledOnTouchOutside && !mCancelable) {
                mCancelable = true;
            }
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Build setPermissionCallback(IPermissionCallback permissionCallback) {
            this.mPermissionCallback = permissionCallback;
            return this;
        }

        public PermissionDialog show() {
            // Returns null in this mode, so callers must check for null before setting buttons.
            if (mJustPermission) {
                requestPermission();
                return null;
            }

            final PermissionDialog warp = new PermissionDialog(mContext);
            View view = View.inflate(mContext, R.layout.fxc_kh_permission_dialog, null);

            // With the default showDeniedPermission, a list where every permission is already
            // granted becomes empty, which later skips the dialog.
            List<PermissionItem> permissionItems = mShowDeniedPermission ? deniedPermissions() : mItems;
            initItemsView(permissionItems, view);
            //知晓按钮
            final Button positive = view.findViewById(R.id.btn_positive);
            //取消按钮
            final Button negative = view.findViewById(R.id.btn_negative);
            TextView title = view.findViewById(R.id.title);
            // The title puts the app name on its own line above the fixed Chinese heading.
            title.setText(String.format("%s\n需要获取以下权限", AppUtil.getAppName(mContext)));
            
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (warp.mNegativeListener != null) {
                        warp.mNegativeListener.onClick(v);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The permission request is started before the caller's positive listener
                    // runs; this handler itself never dismisses the dialog, so that listener must
                    // do it.
                    if (mDoRequest) {
                        requestPermission();
                    }

                    if (warp.mPositiveListener != null) {
                        warp.mPositiveListener.onClick(v);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            warp.dialog.setContentView(view);
            Window dialogWindow = warp.dialog.getWindow();
            // A transparent window background lets the layout's own background and corners show
            // instead of the default dialog frame.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics windowSize = mContext.getResources().getDisplayMetrics();
            // Sizes by the shorter screen side so the width stays the same in portrait and
            // landscape.
            int screen = windowSize.widthPixels < windowSize.heightPixels ? windowSize.widthPixels : windowSize.heightPixels;
            int maxWidth = (int) ((float) 320 * windowSize.density);

            // The width is the smaller of 8/9 of that side and 320dp. For example, a 1080x1920
            // screen at density 2.75 gives 1080*8/9 = 960 against a cap of 880, so the width is
            // 880. The multiplication comes before the integer division so less precision is lost.
            int dialogWidth = screen * 8 / 9 < maxWidth ? screen * 8 / 9 : maxWidth;
            dialogWindow.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.getDecorView().requestLayout();

            warp.dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            warp.dialog.setCancelable(mCancelable);
            warp.mContentView = view;
            // When nothing needs showing, the wrapper is still returned but never shown, and
            // onGrant is called synchronously if a callback is set.
            if (permissionItems != null && !permissionItems.isEmpty()) {
                warp.dialog.show();
            } else {
                if (mPermissionCallback != null) {
                    mPermissionCallback.onGrant();
                }
            }
            return warp;
        }

        public Build showDeniedPermission(boolean showDeniedPermission) {
            mShowDeniedPermission = showDeniedPermission;
            return this;
        }
    }

    /**
     * Holds one row's data: the Android permission name, a drawable resource id for the icon, and
     * the display texts.
     */
    public static class PermissionItem {
        private String permission;
        private int icon;
        private String title;
        private String description;

        public PermissionItem(String permission, int icon, String title, String description) {
            this.permission = permission;
            this.icon = icon;
            this.title = title;
            this.description = description;
        }

        /**
         * Leaves every field null or 0; the setters must fill them before the item is shown, or
         * binding the row gets an invalid icon id.
         */
        public PermissionItem() {
        }

        public String getDescription() {
            return description;
        }

        public int getIcon() {
            return icon;
        }

        public String getPermission() {
            return permission;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * A null or empty text keeps the label from the layout, while the listener is always replaced,
     * even by null.
     */
    public PermissionDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        Button btn = mContentView.findViewById(R.id.btn_negative);
        if (!TextUtils.isEmpty(text)) {
            btn.setText(text);
        }
        this.mNegativeListener = listener;
        return this;
    }

    /**
     * Same rules as setNegativeButton; this listener runs after the permission request that the
     * built-in handler may have started.
     */
    public PermissionDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        Button btn = mContentView.findViewById(R.id.btn_positive);
        if (!TextUtils.isEmpty(text)) {
            btn.setText(text);
        }
        this.mPositiveListener = listener;
        return this;
    }
}
