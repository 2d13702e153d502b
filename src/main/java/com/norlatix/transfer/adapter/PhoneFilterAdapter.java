/*
 * Backs a type-ahead list of contact phone numbers. When the adapter's filter calls
 * runQueryOnBackgroundThread with the typed text, it queries the contacts provider's phone filter
 * URI. bindView then writes each returned row's display name and number into the item layout. The
 * adapter starts with no cursor, so it stays empty until the first filter result is swapped in.
 */
package com.norlatix.transfer.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.norlatix.transfer.R;

/**
 * Adapter that filters contact phone numbers by the typed text
 */
public class PhoneFilterAdapter extends ResourceCursorAdapter {
    public static final int MODE_NAME = 1;
    public static final int MODE_NUMBER = 2;

    /**
     * Column order is relied on by bindView: index 1 is read as the number and index 2 as the
     * display name.
     */
    private final static String[] PROJECTION = {ContactsContract.Contacts._ID, Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};

    private final Context context;
    private final ContentResolver resolver;

    public PhoneFilterAdapter(Context context) {
        // No initial cursor and no auto-requery; rows only come from filter results.
        super(context, R.layout.norlatix_transfer_phone_filter_item, null, false);
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        TextView textView = view.findViewById(R.id.name);
        textView.setText(cursor.getString(2));
        textView = view.findViewById(R.id.number);
        textView.setText(cursor.getString(1));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (constraint == null) {
            // A null constraint gives a null cursor, which a CursorAdapter shows as zero rows.
            return null;
        }

        // The typed text becomes one encoded path segment, so typing 138 yields the filter URI
        // ending in /138.
        Uri uri = Phone.CONTENT_FILTER_URI.buildUpon().appendPath(constraint.toString()).build();
        uri = uri.buildUpon().appendQueryParameter("type", "short_text").build();
        return resolver.query(uri, PROJECTION, null, null, null);
    }
}
