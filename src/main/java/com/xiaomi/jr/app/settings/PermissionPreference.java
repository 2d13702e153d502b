/*
 * Shows one permission item as a row with its label, its rationale and an action text whose
 * wording and color follow whether the item's permission group is granted. The checked state
 * records that grant and is refreshed from PermissionUtils when an item is set or when
 * updateCheckedState is called. Tapping the row does not toggle it.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;

import com.xiaomi.jr.app.R;
import com.xiaomi.jr.permission.PermissionUtils;

public class PermissionPreference extends TwoStatePreference {
    private PermissionSettingsFragment.PermissionItem permissionItem;
    /**
     * These fields are static, so every construction reloads both colors and all instances share
     * the latest values.
     */
    private static int grantedColor;
    private static int deniedColor;

    public PermissionPreference(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        grantedColor = getContext().getResources().getColor(R.color.permission_item_granted);
        deniedColor = getContext().getResources().getColor(R.color.permission_item_ungranted);
    }

    public PermissionPreference(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PermissionPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionPreference(Context context) {
        this(context, null);
    }

    public void setPermissionItem(PermissionSettingsFragment.PermissionItem item) {
        permissionItem = item;
        updateCheckedState();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView label = (TextView) holder.findViewById(R.id.label);
        TextView rationale = (TextView) holder.findViewById(R.id.rationale);
        TextView action = (TextView) holder.findViewById(R.id.action);
        // setPermissionItem must run before the row is bound, because permissionItem is used
        // without a null check.
        label.setText(permissionItem.key);
        rationale.setText(permissionItem.summary);

        // When permissions can't be checked, the action shows permission_to_set in the granted
        // color instead of a grant state.
        if (PermissionUtils.canCheckPermission()) {
            action.setText(isChecked() ? R.string.permission_granted : R.string.permission_to_grant);
            action.setTextColor(isChecked() ? grantedColor : deniedColor);
        } else {
            action.setText(R.string.permission_to_set);
            action.setTextColor(grantedColor);
        }
        PreferenceBackgroundHelper.applyBackground(getContext(), this, holder);
    }

    @Override
    protected void onClick() {
    }

    /**
     * Needs permissionItem to be set whenever permissions can be checked, since its group is read
     * without a null check.
     */
    public void updateCheckedState() {
        if (PermissionUtils.canCheckPermission()) {
            setChecked(PermissionUtils.isGranted(getContext(), permissionItem.group));
        } else {
            // When no check is possible, the row counts as granted.
            setChecked(true);
        }
    }
}
