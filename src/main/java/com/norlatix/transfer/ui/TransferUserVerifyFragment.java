/*
 * Screen where the user types a recipient, sees matching suggestions while typing, or picks a
 * phone number from the system contacts. Checking the input is done by
 * TransferUserVerifyPresenter, which answers through the TransferInputView methods: showLoading
 * and hideLoading toggle the button's progress, showInfo opens TransferAmountFragment, showStep
 * finishes with RESULT_OK, and showErrorTip and clearInput report problems. Opening the contact
 * picker goes through PermissionAspect: requestSelectUserFromContacts wraps the call in a join
 * point and SelectUserClosure, and the closure's run reaches k() via invokeSelectUserFromContacts.
 * The static initializer has to build selectUserStaticPart before any contact request.
 */
package com.norlatix.transfer.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.CommonPadActivity;
import com.norlatix.common.util.AppUtils;
import com.norlatix.transfer.R;
import com.norlatix.transfer.TransferInputContract;
import com.norlatix.transfer.adapter.PhoneFilterAdapter;
import com.norlatix.transfer.presenter.TransferUserVerifyPresenter;
import com.norlatix.wallet.component.edit.ClearableEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.permission.PermissionAspect;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 转账输入用户信息页面
 */
public class TransferUserVerifyFragment extends BasePaymentFragment implements
        TransferInputContract.TransferInputView {

    private static final String CONTACTS_PACKAGE = "com.android.contacts";

    /**
     * selectUserStaticPart is built once in the static block; needPermissionAnnotation stays null
     * until the first contact request and is cached from then on.
     */
    private static JoinPoint.StaticPart selectUserStaticPart;
    private static Annotation needPermissionAnnotation;

    private ProgressButton verifyButton;
    private ClearableEditText inputView;
    private ImageView contactButton;
    private ListView suggestionList;

    private PhoneFilterAdapter suggestionAdapter;

    /**
     * Sends the raw text to the presenter, which reports back through the view methods below.
     */
    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ((TransferUserVerifyPresenter) getPresenter()).
                    checkPassword(inputView.getText().toString());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            requestSelectUserFromContacts(TransferUserVerifyFragment.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    static {
        // Runs when the class loads, so the join point static part exists before any click can
        // reach requestSelectUserFromContacts.
        initJoinPointStaticParts();
    }

    // Runs k() through the permission aspect, which handles READ_CONTACTS first.
    static void requestSelectUserFromContacts(TransferUserVerifyFragment fragment) {
        try {
            // The join point has no this-object (the method is static) and the fragment as its
            // target.
            JoinPoint joinPoint = Factory.makeJP(selectUserStaticPart, null, fragment);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] state = {fragment, joinPoint};
            // Order matters: SelectUserClosure.run reads state[0] as the fragment and state[1] as
            // the join point.
            ProceedingJoinPoint proceedingJoinPoint = new SelectUserClosure(state).linkClosureAndJoinPoint(16);
            Annotation annotation = TransferUserVerifyFragment.needPermissionAnnotation;
            // The annotation is read by reflection only on the first call; if k is renamed,
            // getDeclaredMethod throws and rethrow passes the exception on unchanged.
            if (annotation == null) {
                annotation = TransferUserVerifyFragment.class.getDeclaredMethod("k").getAnnotation(NeedPermission.class);
                TransferUserVerifyFragment.needPermissionAnnotation = annotation;
            }
            // The aspect receives the closure and the annotation and decides whether and when the
            // closure runs k().
            aspect.aroundCallNeedPermissionMethod(proceedingJoinPoint, (NeedPermission) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Describes the call to selectUserFromContacts, which is what the aspect sees as the join
     * point signature.
     */
    private static void initJoinPointStaticParts() {
        Factory factory;
        selectUserStaticPart = (factory = new Factory("TransferUserVerifyFragment.java", TransferUserVerifyFragment.class))
                .makeSJP("method-call",
                factory.makeMethodSig("2", "selectUserFromContacts", "com.norlatix.transfer.ui.TransferUserVerifyFragment", "", "", "",
                "void"), 34);
    }

    // Looked up by the name "k" to read its @NeedPermission annotation.
    @NeedPermission(Manifest.permission.READ_CONTACTS)
    private void k() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        //直接调用系统的联系人列表进行选择
        intent.setType("vnd.android.cursor.dir/phone_v2");
        // Prefers the named contacts package; on devices without it, any picker that handles the
        // intent is used.
        intent.setPackage(CONTACTS_PACKAGE);
        // resolveActivity returning null means no activity in the named package handles the
        // intent.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            intent.setPackage(null);
        }
        //调用该类继承的startActivityForResult()方法
        startActivityForResult(intent, 1);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setTitle(getString(R.string.norlatix_transfer));

        verifyButton.setOnClickListener(verifyClickListener);
        contactButton.setOnClickListener(contactClickListener);

        suggestionAdapter = new PhoneFilterAdapter(getActivity());
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are cursors; column 1 of the tapped row is copied into the
                // input.
                Cursor cursor = (Cursor) suggestionAdapter.getItem(position);
                inputView.setText(cursor.getString(1));
                // Moves the cursor to the end of the copied text.
                inputView.setSelection(inputView.getText().length());
                // setText has just triggered afterTextChanged, which showed the list again for the
                // non-empty text, so it must be hidden after setText.
                suggestionList.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 滑动的时候隐藏键盘
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AppUtils.showSoftKeyboard(getActivity(), inputView, false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // do nothing
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the suggestions; otherwise the list is shown, scrolled back to
                // the top and filtered on the whole text, so typing "13" filters on "13".
                if(TextUtils.isEmpty(s)){
                    suggestionList.setVisibility(View.GONE);
                } else {
                    if(suggestionList.getVisibility() == View.GONE)
                        suggestionList.setVisibility(View.VISIBLE);
                    suggestionList.setSelection(0);
                    suggestionAdapter.getFilter().filter(s.toString());
                }
            }
        });
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.norlatix_transfer_verify_user, container, false);

        verifyButton = (ProgressButton) rootView.findViewById(R.id.button_verify);
        inputView = (ClearableEditText) rootView.findViewById(R.id.transfer_verify_input);
        contactButton = (ImageView) rootView.findViewById(R.id.transfer_contact);
        suggestionList = (ListView) rootView.findViewById(R.id.suggestion_list);
        return rootView;
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "TRANSFER_UserVerify");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "TRANSFER_UserVerify");
    }

    @Override
    public void showStep(int result) {
        // Any result other than RESULT_OK is ignored and the screen stays open.
        if (result == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void showHint(String num) {
        // num must not be null because its length sets the cursor; the list is hidden after
        // setText for the same reason as in the suggestion click.
        inputView.setText(num);
        inputView.setSelection(num.length());
        suggestionList.setVisibility(View.GONE);

    }

    @Override
    public Presenter onCreatePresenter() {
        return new TransferUserVerifyPresenter();
    }

    /**
     * Target of SelectUserClosure.run; the join point argument is not used, the call just reaches
     * the private k().
     */
    static final void invokeSelectUserFromContacts(TransferUserVerifyFragment fragment, JoinPoint joinPoint) {
        fragment.k();
    }

    @Override
    public void showInfo(Bundle result) {
        // Clears the error state that showErrorTip sets through markError before moving on with
        // the presenter's bundle under request code 2.
        markNormal();
        startFragmentForResult(TransferAmountFragment.class, result, 2, null, CommonPadActivity.class);
    }

    @Override
    public void showLoading() {
        verifyButton.startProgress();
    }

    @Override
    public void hideLoading() {
        verifyButton.stopProgress();
    }

    @Override
    public void showErrorTip(int code, String message) {
        markError(code, message);
        showToast(message);
    }

    @Override
    public void clearInput() {
        // Only shows the input-error toast; the typed text is left as it is.
        showToast(R.string.norlatix_transfer_verify_input_error);
    }

    /**
     * Throws the given throwable unchanged, checked or not, without wrapping; the RuntimeException
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
