package com.norlatix.ucashier.viewholder;

import com.norlatix.ucashier.listener.ResultListener;

/**
 * Rows implementing this get the adapter's FAQ result listener on every bind.
 */
public interface FaqListenable {
    void setFaqListener(ResultListener listener);
}
