/*
 * Reports the thread count of the current process by reading the "Threads:" entry of
 * /proc/<pid>/status. A monitor method can start an endless thread that prints and logs this count
 * every 300 ms.
 */
package com.jalvirex.framework.support.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TKAppUtil
{
    public static void checkCurrentThreadCount()
    {
        // The loop has no exit condition, so this thread runs until the process ends; /proc is
        // read twice per pass.
        Thread mDaemonThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true)
                {
                    System.out.println("APP运行线程个数：" + getCurrentThreadCount());
                    Log.d("APP运行线程个数::", getCurrentThreadCount());
                    try
                    {
                        Thread.sleep(300);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        mDaemonThread.start();
    }


    /**
     * Returns the count as text: "0" when no usable "Threads:" entry is found or the file cannot
     * be read, and "-1" when the content is empty after replaceBlank.
     */
    public static String getCurrentThreadCount()
    {

        String ret = "0";
        String phrase = "/proc/" + android.os.Process.myPid() + "/status";

        RandomAccessFile threadFile = null;// 通过对应文件获取当前应用线程数
        try
        {
            threadFile = new RandomAccessFile(phrase, "r");
            StringBuilder sbu = new StringBuilder();
            String line = null;

            while ((line = threadFile.readLine()) != null)
            {
                // Lines are joined with "_" so they can be split apart again after
                // TKStringUtils.replaceBlank processes the whole text.
                sbu.append(line).append("_");
            }
            String content = TKStringUtils.replaceBlank(sbu.toString());

            if (!TextUtils.isEmpty(content))
            {
                String[] keyArray = content.split("_");
                for (int i = 0; i < keyArray.length; i++)
                {
                    String str = keyArray[i];
                    if (str.contains("Threads:"))
                    {

                        // The part after the colon is returned as is. If replaceBlank has stripped
                        // the whitespace, a line "Threads:\t12" becomes "Threads:12" and yields
                        // "12".
                        String[] countStr = str.split(":");
                        if (countStr.length > 1)
                        {
                            return countStr[1];
                        }
                    }
                }
                // 未找到线程数时返回默认值
                return ret;
            }

        }
        catch (FileNotFoundException e)
        {
            return ret;
        }
        catch (IOException e)
        {
            return ret;
        }
        finally
        {
            // Runs on every return path, including the early returns inside the loop; close errors
            // are ignored.
            try
            {
                if (threadFile != null)
                {
                    threadFile.close();
                }
            }
            catch (IOException e)
            {
            }
        }

        return "-1";
    }
}
