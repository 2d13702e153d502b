/*
 * Builds and starts a trade-creation task whose parameters include the pay types the device can
 * support right now. start notifies the listener and then asks ChannelManager for the NFC channel.
 * When no NFC channel is registered, it uses the default supported list directly. Otherwise it
 * first runs the channel's asynchronous prepare step and derives the list from whether preparation
 * succeeded. Both paths end in startTaskWithPayTypes, which fills the task with the order, user id
 * and pay types and hands it to the shared TaskManager. Results return through onSuccess or
 * handleError, which forward to the listener and then close it with onFinish.
 */
package com.norlatix.ucashier.adapter;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.channel.CHANNEL;
import com.norlatix.channel.ChannelManager;
import com.norlatix.channel.IChannel;
import com.norlatix.channel.IPrepareChannel;
import com.norlatix.sdk.common.base.TaskManager;
import com.norlatix.sdk.common.data.SortedParameter;
import com.norlatix.ucashier.TaskListener;
import com.norlatix.ucashier.task.CreateTradeTask;

/**
 * NFC支付方式查询
 */
public class NfcPayTypeAdapter extends UcashierTaskAdapter<CreateTradeTask, Void, CreateTradeTask.CreateTradeResult> {

    /**
     * Bundle key under which ignoreNoCard is handed to the NFC channel's prepare call.
     */
    private static final String IGNORE_NORLATIX_NO_CARD = "ignoreNorlatixNoCard";
    /**
     * 支付信息
     */
    private String order;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * Not read by this class except to forward it to the NFC channel's prepare step.
     */
    private boolean ignoreNoCard;

    /**
     * 回调函数
     */
    private TaskListener<CreateTradeTask.CreateTradeResult> callback;

    public NfcPayTypeAdapter(Context context,
                             String order, String userId, boolean ignoreNoCard,
                             TaskManager manager,
                             TaskListener<CreateTradeTask.CreateTradeResult> callback) {
        // The task is created here and kept by the base class as mTask; its parameters stay unset
        // until startTaskWithPayTypes runs.
        super(context, manager, new CreateTradeTask(context));
        this.order = order;
        this.userId = userId;
        this.ignoreNoCard = ignoreNoCard;
        this.callback = callback;
    }

    /**
     * Left empty because the listener's onStart is sent from start and the task parameters are set
     * in startTaskWithPayTypes.
     */
    @Override
    protected void preparePreTask() {
        // do nothing
    }

    @Override
    protected void onSuccess(CreateTradeTask.CreateTradeResult result) {
        // With no listener the result is dropped; with one, onFinish follows onSuccess, just as it
        // follows onFailure in handleError.
        if (callback != null) {
            callback.onSuccess(result);
            callback.onFinish();
        }
    }

    @Override
    protected void handleError(String message, int errorCode, CreateTradeTask.CreateTradeResult result) {
        if (callback != null) {
            callback.onFailure(message, errorCode, result);
            callback.onFinish();
        }

    }

    @Override
    public void start(final boolean showProgress) {

        if (callback != null) {
            callback.onStart();
        }

        // A null result here selects the branch that needs no preparation.
        IChannel channel = ChannelManager.get().getChannel(CHANNEL.NORLATIX_NFC);

        // 根据NFC的准备结果，决定支持的支付类型
        if (null == channel) {
            startTaskWithPayTypes(showProgress, ChannelManager.get().getSupportChannel());
        } else {
            // Assumes any registered NORLATIX_NFC channel also implements IPrepareChannel; otherwise
            // this cast throws ClassCastException.
            IPrepareChannel prepareChannel = (IPrepareChannel) channel;
            Bundle param = new Bundle();
            param.putBoolean(IGNORE_NORLATIX_NO_CARD, ignoreNoCard);
            // The task is started only from inside this callback, so the trade request waits until
            // the channel reports whether it prepared.
            prepareChannel.prepare(mContext.getApplicationContext(), param, new IPrepareChannel.Callback() {
                @Override
                public void call(boolean prepared) {
                    // Unlike the no-channel branch, which uses the parameterless overload, the
                    // supported-type string here depends on the prepared flag.
                    String supportTypes = ChannelManager.get().getSupportChannel(prepared);
                    startTaskWithPayTypes(showProgress, supportTypes);
                }
            });
        }
    }

    /**
     * 根据支持支付类型，继续执行后续的任务
     *
     * @param showProgress  是否显示进度条
     * @param payTypes      支持的支付类型
     */
    private void startTaskWithPayTypes(boolean showProgress, String payTypes) {

        // A fresh parameter set is built on every call from the fields given to the constructor.
        SortedParameter parameterSet = new SortedParameter();

        parameterSet.add("order", order);
        parameterSet.add("userId", userId);
        parameterSet.add("supportPayTypes", payTypes);

        mTask.setParams(parameterSet);

        // mTaskId identifies mTask within mManager; showProgress from start is carried through
        // both branches unchanged.
        mManager.startTask(mTaskId, showProgress);
    }

}
