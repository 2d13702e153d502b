/*
 * Sends a value to a numbered callback and reads a callback's result, with a callback type whose
 * id ActivityResultDispatcher assigns.
 */
package com.xiaomi.jr.hybrid;

public interface HybridInvoker {
    void dispatch(int index, Object args, HybridCallback jsCallback);
    Object getResult(int index);

    class HybridCallback {
        /**
         * -1 means the id has not been fetched yet.
         */
        private int callbackId = -1;

        /**
         * Only notifies ActivityResultDispatcher; the response values are not used here.
         */
        public void respond(Object... response) {
            ActivityResultDispatcher.notifyResponded(this);
        }

        /**
         * 获取callbackId
         * @return callbackId
         */
        public int getCallbackId() {
            // The id is cached once non-negative; a negative result is fetched again next call.
            if (callbackId < 0) {
                callbackId = ActivityResultDispatcher.getCallbackId(this);
            }
            return callbackId;
        }
    }
}
