/*
 * A serializable callback contract for filling a dialog's views through a ViewHolder.
 */
package com.jalvirex.framework.support.dialog;

import java.io.Serializable;

public interface ViewConvertListener extends Serializable {

    long serialVersionUID = System.currentTimeMillis();

    void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
