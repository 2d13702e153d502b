package com.android.jalvirex.framework.speed;

/**
 * Results of a multi-address speed test, called from probe threads.
 */
interface IOnHttpSpeedResultListener {

    /**
     * Скорость сигнализирует об успехе (отдельная скорость)
     *
     * @param successAddress соответствующий адрес
     */
    void onSuccess(String successAddress);

    /***
     * Скорость сигнализирует о неудаче (отдельная скорость)
     * @param failAddress соответствующий адрес
     */
    void onFailed(String failAddress);

    /**
     * Проверка всех адресов завершилась неудачей
     *
     */
    void onAllFailed();

    /**
     * Все потоки проверки скорости завершились, успешно или
     * неудачно.
     */
    void onAllFinish();
}
