/*
 * Maps a string of the form "code_currentKeyboardXmlId" to the keyboard XML ids that the key can
 * switch to. setSwitchAction fills the map and getSwitchToXmlId reads it.
 */
package com.android.jalvirex.framework.keyboard2;

import java.util.HashMap;

public class KeyboSwitchSet {

    // key为"按键code_键盘xml id", value为可切换到的键盘界面
    private HashMap<String, int[]> funcKeySwitchSet = new HashMap<>();

    public KeyboSwitchSet() {
    }

    public static KeyboSwitchSet creat() {
        return new KeyboSwitchSet();
    }

    /**
     * 获取默认跳转到的键盘界面
     *
     * @param curKeyBoardXmlId 当前xml资源id
     * @return int
     */
    public int getSwitchToXmlId(int key, int switchToXmlId, int curKeyBoardXmlId) {
        try {
            // The lookup string is built from switchToXmlId and the current keyboard id. If an
            // entry with a non-empty array is found, the result is key when key appears in the
            // array, and otherwise the array's first id. For example, an entry of [7, 9] gives 9
            // for key 9 and 7 for key 3. When there is no entry, or anything throws, switchToXmlId
            // is returned unchanged.
            String keyJson = switchToXmlId + "" + "_" + curKeyBoardXmlId;
            if (funcKeySwitchSet.containsKey(keyJson)) {
                int[] ids = funcKeySwitchSet.get(keyJson);
                if (ids != null && ids.length > 0) {
                    // 判断key是否包含在ids中
                    int dd = 0;
                    boolean isContain = false;
                    while (dd < ids.length) {
                        if (ids[dd] == key) {
                            isContain = true;
                            break;
                        }
                        dd++;
                    }
                    if (!isContain) {
                        switchToXmlId = ids[0];
                    } else {
                        switchToXmlId = key;
                    }
                }
            }
        } catch (Throwable throwable) {
            // do nothing
        }
        return switchToXmlId;
    }

    /**
     * 设置跳转方式
     *
     * @param switchToXmlId 要跳转到的键盘界面
     * @param codes         控制按钮
     */
    public void setSwitchAction(int[] codes, int curKeyBoardXmlId, int... switchToXmlId) {
        // A null codes array or target list does nothing. Every code stores the same target array,
        // and registering the same code again on the same keyboard replaces the earlier entry.
        if (codes == null || switchToXmlId == null) {
            return;
        }
        for (int code : codes) {
            for (int keyBoardXmlId : switchToXmlId) {
                String keyJson = code + "_" + curKeyBoardXmlId;
                funcKeySwitchSet.put(keyJson, switchToXmlId);
            }
        }
    }
}
