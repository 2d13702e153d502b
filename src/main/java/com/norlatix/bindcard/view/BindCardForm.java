/*
 * Wraps seven InputItemView rows found in a layout and shows only the fields a caller passes to
 * setFields, wiring each shown row to the stored click listeners and to one internal text
 * listener. Text changes from any shown row go through that internal listener to
 * dispatchTextChange, which passes them to the listeners registered under the reported key. The
 * click listener setters only store values, and setFields copies them onto rows at bind time, so
 * they must be set before setFields to reach the rows. Rows left out of the field list are hidden
 * and detached from every listener.
 */
package com.norlatix.bindcard.view;

import android.text.TextUtils;
import android.view.View;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.model.FieldItem;
import com.norlatix.bindcard.model.FieldItem.FieldType;
import com.norlatix.bindcard.view.InputItemView.TextChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindCardForm {
    private InputItemView cardNumView;
    private InputItemView nameView;
    private InputItemView idNumberView;
    private InputItemView otherIdView;
    private InputItemView validDateView;
    private InputItemView cvv2View;
    private InputItemView phoneView;

    private ItemClickListener itemClickListener;
    private FaqClickListener faqClickListener;
    private View.OnClickListener changeIdTypeListener;
    private View.OnClickListener supportBankClickListener;
    /**
     * Maps a key to its listeners in registration order. A key present here always has a non-empty
     * list, because the add path never stores an empty list and removal deletes an entry once its
     * list empties.
     */
    private Map<String, List<TextChangeListener>> listenersByKey = new HashMap<String,
            List<TextChangeListener>>();
    /**
     * One instance is shared by every shown row, so all text changes funnel into
     * dispatchTextChange whichever row produced them.
     */
    private TextChangeListener textChangeListener = new TextChangeListener() {
        @Override
        public void onTextChanged(String key, String content) {
            dispatchTextChange(key, content);
        }
    };

    public BindCardForm(View view) {
        bindViews(view);
    }

    private void bindViews(View view) {
        cardNumView = view.findViewById(R.id.bank_card_num);
        nameView = view.findViewById(R.id.name);
        idNumberView = view.findViewById(R.id.id_number);
        otherIdView = view.findViewById(R.id.other_id_number);
        validDateView = view.findViewById(R.id.valid_date);
        cvv2View = view.findViewById(R.id.cvv2);
        phoneView = view.findViewById(R.id.phone_num);
    }

    /**
     * Every loop in this class walks FieldType.values() through this switch, so an enum constant
     * without a case makes those loops throw IllegalArgumentException. A null type throws
     * NullPointerException from the switch itself.
     */
    private InputItemView getViewForField(FieldType type) {
        switch (type) {
            case CARD_NUM :
                return cardNumView;
            case NAME :
                return nameView;
            case CHINA_ID :
                return idNumberView;
            case OTHER_ID :
                return otherIdView;
            case VALID :
                return validDateView;
            case CVV2 :
                return cvv2View;
            case PHONE :
                return phoneView;
            default :
                throw new IllegalArgumentException("type is illegal");
        }
    }

    /**
     * Registers under the toString() of every FieldType, so the listener hears every row. Adding
     * the same listener twice puts it in each list twice, and it is then called twice per change.
     */
    public void addTextChangeListener(TextChangeListener listener) {
        FieldType[] fieldTypes = FieldType.values();
        for (FieldType filedType : fieldTypes) {
            addTextChangeListenerForKey(filedType.toString(), listener);
        }
    }

    public void addTextChangeListenerForKey(String key, TextChangeListener listener) {
        // An empty key or a null listener is ignored without error.
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }

        if (listenersByKey.containsKey(key)) {
            listenersByKey.get(key).add(listener);
        } else {
            List<TextChangeListener> listeners = new ArrayList<TextChangeListener>();
            listeners.add(listener);
            listenersByKey.put(key, listeners);
        }
    }

    public void removeTextChangeListener(TextChangeListener listener) {
        FieldType[] fieldTypes = FieldType.values();
        for (FieldType fieldType : fieldTypes) {
            removeTextChangeListenerForKey(fieldType.toString(), listener);
        }
    }

    public void removeTextChangeListenerForKey(String key, TextChangeListener listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }

        if (listenersByKey.containsKey(key)) {
            List<TextChangeListener> listeners = listenersByKey.get(key);
            // List.remove drops only the first occurrence, so a listener added twice needs two
            // removals.
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                listenersByKey.remove(key);
            }
        }
    }

    /**
     * Keys with no registered listeners are ignored. Listeners run in registration order on the
     * thread that reported the change. Adding or removing a listener for the same key inside the
     * callback changes the list while it is being iterated, which makes the ArrayList iterator
     * throw ConcurrentModificationException.
     */
    private void dispatchTextChange(String key, String content) {
        if (listenersByKey.containsKey(key)) {
            List<TextChangeListener> listeners = listenersByKey.get(key);
            for (TextChangeListener listener : listeners) {
                listener.onTextChanged(key, content);
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setChangeIdTypeListener(View.OnClickListener listener) {
        this.changeIdTypeListener = listener;
    }

    public void setSupportBankClickListener(View.OnClickListener listener) {
        this.supportBankClickListener = listener;
    }

    public void setFaqClickListener(FaqClickListener faqClickListener) {
        this.faqClickListener = faqClickListener;
    }

    public void setFields(List<FieldItem> fields) {
        // A null or empty list returns without touching any row, so rows shown by an earlier call
        // stay shown and wired.
        if (fields == null || fields.isEmpty()) {
            return;
        }

        // For example, fields NAME and PHONE show and bind those two rows, and the loop below
        // hides the other five.
        List<FieldType> typesToShow = new ArrayList<FieldType>(fields.size());
        for (FieldItem field : fields) {
            typesToShow.add(field.getType());
            InputItemView view = getViewForField(field.getType());
            view.setVisibility(View.VISIBLE);
            view.setTextChangeListener(textChangeListener);
            view.setOnItemClickListener(itemClickListener);
            view.setOnFaqClickListener(faqClickListener);
            view.setChangeIDTypeListener(changeIdTypeListener);
            view.setSupportBankClickListener(supportBankClickListener);
            view.bindItem(field);
            // The identity tip on the name row follows that field's enable flag.
            if (field.getType() == FieldType.NAME) {
                view.setIdentityTipVisible(field.isEnable());
            }
        }

        FieldType[] fieldTypes = FieldType.values();
        for (FieldType fieldType : fieldTypes) {
            InputItemView view = getViewForField(fieldType);
            if (!typesToShow.contains(fieldType)) {
                view.setVisibility(View.GONE);
                view.setTextChangeListener(null);
                view.setOnItemClickListener(null);
                view.setChangeIDTypeListener(null);
                view.setSupportBankClickListener(null);
                view.setOnFaqClickListener(null);
            }
        }
    }

    /**
     * Returns the first type in enum order whose row contains the focused view, or null when none
     * does. Hidden rows are checked as well.
     */
    public FieldType getFocusedField() {
        for (FieldType type : FieldType.values()) {
            InputItemView view = getViewForField(type);
            if (view.findFocus() != null) {
                return type;
            }
        }
        return null;
    }

    public void focusField(FieldType type) {
        // This and the two setters below act on the row whether or not it is currently shown.
        getViewForField(type).focusInput();
    }

    public void setFieldErrorTipVisible(FieldType type, boolean visible) {
        getViewForField(type).setErrorTipVisible(visible);
    }

    public void setFieldContent(FieldType type, String content) {
        getViewForField(type).setContent(content);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface FaqClickListener {
        void onFaqClick(String title, String url);
    }
}
