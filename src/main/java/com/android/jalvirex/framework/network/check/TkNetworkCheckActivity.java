/*
 * Screen that runs a network diagnosis, shows a header and a growing text log, and copies both to
 * the clipboard on request. The addresses come from the networkTest catalog config: the socket
 * entry yields DNS names and socket targets, and the http entry yields URLs. initData gives
 * TkNetworkCheckUtil.sendCheckReq a callback that starts the DNS checks in onStart. onComplete
 * then moves on by index: after 1 it runs the socket checks, after 2 the HTTP checks, and after 3
 * it appends the closing line. One StringBuilder carries the text through every stage, and each
 * update replaces the whole log view.
 */
package com.android.jalvirex.framework.network.check;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jalvirex.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.compatible.TKFragmentActivity;
import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.config.CatalogBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class TkNetworkCheckActivity extends TKFragmentActivity implements View.OnClickListener {
    private TextView tvContent;
    private TextView tvHerder;
    private TextView ivBackIcon;
    private TextView ivBackText;
    private Button copyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tk_framework_activity_networkcheck);
        // The order matters: views must be found before listeners are attached and before initData
        // writes into them.
        findViews();
        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void findViews() {
        tvHerder = (TextView) findViewById(R.id.tv_herder);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivBackIcon = (TextView) findViewById(R.id.iv_back_icon);
        ivBackText = (TextView) findViewById(R.id.iv_back_text);
        copyBtn = (Button) findViewById(R.id.btn_copy);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {
        ivBackIcon.setOnClickListener(this);
        ivBackText.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // These lists are final so the anonymous callback can read them. They are filled here,
        // before the diagnosis starts.
        final ArrayList<String> dns = new ArrayList<>();
        final ArrayList<String> socket = new ArrayList<>();
        getDomainSocketAddressList(dns, socket);
        final ArrayList<String> http = getHttpAddressList();
        // The header is shown at once, before any check runs.
        tvHerder.setText(TkNetworkCheckUtil.getCheckHeaderInfo(this));
        TkNetworkCheckUtil.sendCheckReq(new TkNetworkCheckUtil.OnCheckResultCallback() {
            @Override
            public void showUi(final String str) {
                // Posts to the UI thread so showUi can be called from any thread. The null check
                // skips the update if the log view is missing.
                JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tvContent != null) {
                            tvContent.setText(str);
                        }
                    }
                });
            }

            @Override
            public void onStart(StringBuilder sb, TkNetworkCheckUtil.OnCheckResultCallback callback) {
                // With no DNS entries the start line is skipped, but CheckDNS is still called with
                // the empty list.
                if (dns.size() > 0) {
                    sb.append("开始网络域名DNS诊断测试...");
                    sb.append("\n");
                    showUi(sb.toString());
                }
                TkNetworkCheckUtil.CheckDNS(dns, sb, callback);
            }

            @Override
            public void onComplete(int index, StringBuilder sb, TkNetworkCheckUtil.OnCheckResultCallback callback) {
                switch (index) {
                    case 1:
                        // When both lists are empty the notice is appended without calling showUi,
                        // so it appears with the next display. CheckSocket is still called.
                        if (socket.size() <= 0 && http.size() <= 0) {
                            sb.append("\n");
                            sb.append("没有可诊断的网络地址，请添加地址配置...");
                            sb.append("\n");
                        } else {
                            sb.append("\n");
                            sb.append("开始网络地址访问诊断测试...");
                            sb.append("\n");
                            showUi(sb.toString());
                        }
                        TkNetworkCheckUtil.CheckSocket(socket, sb, callback);
                        break;
                    case 2: //check socket
                        TkNetworkCheckUtil.CheckHttp(http, sb, callback);
                        break;
                    case 3: //check http
                        sb.append("\n");
                        sb.append("网络诊断已结束...");
                        sb.append("\n");
                        showUi(sb.toString());
                        break;
                }
            }
        });
    }

    /**
     * 获取Socket类型的地址列表
     *
     * @param domainAddressList 域名列表
     * @param socketAddressList Socket列表
     */
    private void getDomainSocketAddressList(ArrayList<String> domainAddressList, ArrayList<String> socketAddressList) {
        // The socket entry is a '|'-separated string whose items are either host:port targets or
        // names of address configs.
        CatalogBean catalogBean = ConfigManager.getInstance().getCatalogConfig("networkTest", "socket");
        if (catalogBean == null || TextUtils.isEmpty(catalogBean.getValue())) {
            return;
        }
        String socketAddressStr = catalogBean.getValue();
        // '|' must be escaped because split takes a regular expression, so "a|b" gives ["a", "b"].
        String[] addressArr = socketAddressStr.split("\\|");
        for (int i = 0; i < addressArr.length; i++) {
            String address = addressArr[i];
            boolean isDomain = address.contains(":") && address.contains(".");
            if (!isDomain) {
                AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(address);
                ArrayList<String> domainList = addressConfigBean.getDomainList();
                ArrayList<String> ipList = addressConfigBean.getValue();
                // Domain names go into both lists, so each one gets a DNS check and a socket
                // check. The config's value list goes only to the socket list.
                if (domainList != null && domainList.size() > 0) {
                    domainAddressList.addAll(domainList);
                    socketAddressList.addAll(domainList);
                }
                if (ipList != null && ipList.size() > 0) {
                    socketAddressList.addAll(ipList);
                }
            } else {
                socketAddressList.add(address);
            }
        }
    }

    /**
     * 获取Http类型的地址列表
     */
    private ArrayList<String> getHttpAddressList() {
        ArrayList<String> httpAddressList = new ArrayList<>();
        CatalogBean catalogBean = ConfigManager.getInstance().getCatalogConfig("networkTest", "http");
        if (catalogBean == null || TextUtils.isEmpty(catalogBean.getValue())) {
            return httpAddressList;
        }
        String httpAddressStr = catalogBean.getValue();
        // Split the same way as the socket entry, on a literal '|'.
        String[] addressArr = httpAddressStr.split("\\|");
        for (int i = 0; i < addressArr.length; i++) {
            String address = addressArr[i];
            boolean isHttp = (address.startsWith("http://") || address.startsWith("https://"));
            if (!isHttp) {
                AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(address);
                ArrayList<String> ipList = addressConfigBean.getIpList();
                if (ipList != null && ipList.size() > 0) {
                    httpAddressList.addAll(ipList);
                }
            } else {
                httpAddressList.add(address);
            }
        }
        return httpAddressList;
    }

    private void clipData() {
        JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The header comes first and then the log, joined without a separator. The
                    // empty label is the clip's description.
                    String content = tvHerder.getText().toString() + tvContent.getText().toString();
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("", content);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clipData);
                    }
                    // The toast shows even when no clipboard service was returned. Any exception
                    // thrown before it is swallowed, so nothing is shown in that case.
                    Toast.makeText(TkNetworkCheckActivity.this, "结果已复制到剪贴板", Toast.LENGTH_SHORT).show();
                } catch (Throwable ignore) {

                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Both back views close the screen and the copy button copies the text. The tracking call
        // after this runs for every click.
        int id = view.getId();
        if (id == R.id.iv_back_icon || id == R.id.iv_back_text) {
            finish();
        } else if (id == R.id.btn_copy) {
            clipData();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
