package com.norlatix.transfer.ui.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.norlatix.transfer.R;
import com.norlatix.wallet.ui.item.RadioTableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Transfer amount page: one arrival-time row per option, picked like a radio button.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferArrivalTimeRadioTableRowTest {

    private static TransferArrivalTimeRadioTableRow inflate() {
        return (TransferArrivalTimeRadioTableRow) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.norlatix_transfer_arrival_time_item, null);
    }

    @Test
    public void rowBindsItsOptionAndChecksLikeARadioButton() {
        TransferArrivalTimeRadioTableRow row = inflate();
        row.bindItem(2, new RadioTableRow.KeyValue("Real time", "within 2 hours"));
        row.setState(TransferArrivalTimeRadioTableRow.TYPE_LAST_INDEX);

        assertEquals(2, row.getIndex());
        assertEquals("Real time", ((TextView) row.findViewById(R.id.summary)).getText().toString());
        assertEquals("within 2 hours", ((TextView) row.findViewById(R.id.detail)).getText().toString());

        row.performClick();
        assertTrue(row.isChecked());
        assertTrue(row.findViewById(R.id.check_circle).isSelected());
        assertTrue(Arrays.stream(row.getDrawableState()).anyMatch(s -> s == android.R.attr.state_last));

        // A second click keeps it checked: only another row unchecks it.
        row.performClick();
        assertTrue(row.isChecked());
        row.setChecked(false);
        assertFalse(row.findViewById(R.id.check_circle).isSelected());
    }
}
