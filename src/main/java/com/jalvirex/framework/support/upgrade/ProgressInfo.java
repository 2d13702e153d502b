/*
 * Plain holder for download progress values that the default download dialog reads.
 */
package com.jalvirex.framework.support.upgrade;

public class ProgressInfo {
     public String percent;
     public int progressValue;
     public CharSequence finishedSize;
     public CharSequence totalSize;
     public String failedErrorInfo;
     public String title;
}
