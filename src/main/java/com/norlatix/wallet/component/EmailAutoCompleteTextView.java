/*
 * Account input whose drop-down suggests mailbox domains. setFilterString builds the adapter from
 * the domains, each prefixed with "@", followed by extra filter strings kept as they are;
 * performFiltering then decides which prefix the adapter filters by, and both getView and
 * replaceText rebuild a full address from the typed local part plus the chosen domain. Items that
 * already start with the typed text are shown and inserted whole instead.
 */
package com.norlatix.wallet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.norlatix.common.R;

/**
 * 输入账号时提示邮箱域名后缀
 */
@SuppressLint("AppCompatCustomView")
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    private static final String AT_SIGN = "@";
    private boolean widthApplied = false;
    /**
     * Copy of the last non-null filter strings; null until setFilterString receives some.
     */
    private String[] domainFilters;

    private class SuggestionAdapter extends ArrayAdapter<String> {

        public SuggestionAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.norlatix_email_auto_complete_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.address);
            String curText = getText().toString();
            String itemString = getItem(position);
            if (!TextUtils.isEmpty(itemString) && itemString.startsWith(curText)) {
                textView.setText(itemString);
            } else {
                int atIndex = curText.indexOf(AT_SIGN);
                String text = atIndex != -1 ? curText.substring(0, atIndex) : curText;
                textView.setText(text + getItem(position));
            }
            return textView;
        }
    }

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Suggestions start after one typed character.
        setThreshold(1);
    }

    private void setAdapterString(String[] adapterString) {
        // A null or empty list keeps whatever adapter was set before.
        if (adapterString != null && adapterString.length > 0) {
            setAdapter(new SuggestionAdapter(getContext(), R.layout.norlatix_email_auto_complete_item, adapterString));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Done only on the first layout, even when no anchor view is found or it has zero width;
        // the width is not updated afterwards.
        if (!widthApplied) {
            widthApplied = true;
            int id = getDropDownAnchor();
            View viewById = getRootView().findViewById(id);
            if (viewById != null) {
                setDropDownWidth(viewById.getWidth());
            }
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Text that is a prefix of a filter string is filtered as typed; an empty text matches any
        // filter string.
        if (hasDomainPrefix(text.toString())) {
            super.performFiltering(text, keyCode);
            return;
        }
        int atIndex = text.toString().indexOf(AT_SIGN);
        if (atIndex != -1) {
            // Filters by the part from "@" on, so "bob@gm" offers domains starting with "@gm".
            super.performFiltering(text.toString().substring(atIndex), keyCode);
        } else {
            if (text.toString().matches("^[a-zA-Z0-9_]+$")) {
                // A plain local part such as "bob_1" filters by "@" alone, listing every domain.
                super.performFiltering(AT_SIGN, keyCode);
            } else {
                // Any other character, such as "." or "-", hides the suggestions.
                dismissDropDown();
            }

        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        String curText = getText().toString();
        if (!TextUtils.isEmpty(text) && text.toString().startsWith(curText)) {
            super.replaceText(text);
            return;
        }
        // Same rebuild as getView: the chosen domain replaces everything from the typed "@" on.
        int atIndex = curText.toString().indexOf(AT_SIGN);
        String textString = atIndex != -1 ? curText.toString().substring(0, atIndex) : curText.toString();
        super.replaceText(textString + text);
    }

    public void setFilterString(String[] filterString, String[] mailBoxDomains) {
        // A null domain list returns before domainFilters is touched.
        if (mailBoxDomains == null) {
            return;
        }
        int domainSize = mailBoxDomains.length;
        if (filterString != null) {
            domainSize += filterString.length;
            domainFilters = new String[filterString.length];
            System.arraycopy(filterString, 0, domainFilters, 0, filterString.length);
        }
        // Example: domains {"gmail.com", "@mail.com"} and filters {"abc"} give {"@gmail.com",
        // "@mail.com", "abc"}.
        String[] resultStrings = new String[domainSize];
        int index = 0;
        for (int i = 0; i < mailBoxDomains.length; i++) {
            String mailBoxDomain = mailBoxDomains[i];
            if (!mailBoxDomain.startsWith(AT_SIGN)) {
                mailBoxDomain = AT_SIGN + mailBoxDomain;
            }
            resultStrings[index++] = mailBoxDomain;
        }

        int sourceIndex = 0;
        while (index < domainSize) {
            resultStrings[index++] = filterString[sourceIndex++];
        }
        setAdapterString(resultStrings);
    }

    public void setMaiBoxDomains(String[] mailBoxDomains) {
        // Passes no filter strings, so domainFilters keeps its previous value.
        setFilterString(null, mailBoxDomains);
    }

    public boolean hasDomainPrefix(String begin) {
        if (domainFilters == null) {
            return false;
        }
        for (String domainFilter : domainFilters) {
            if (domainFilter.startsWith(begin)) {
                return true;
            }
        }
        return false;
    }
}
