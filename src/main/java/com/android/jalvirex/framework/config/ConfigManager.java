/*
 * Central store for the app's XML-driven configuration: system items, HTTP and socket addresses,
 * quotation field and function definitions, webview filter rules, network tips and the function
 * catalog. parseConfigFile runs once. It creates one parser per file kind, applies an optional
 * downloaded server address update, then parses every file; until then the parser fields are null
 * and most getters cannot answer. Most getters delegate to one parser, and address lookups try the
 * HTTP parser first and fall back to the socket parser. Extension maps tie address names to shared
 * universal quotation parsers. setSocketPriorityValue switches the active socket address, persists
 * it, propagates it to a referenced server and drives SocketService to release and reconnect.
 */
package com.android.jalvirex.framework.config;

import com.android.thinkive.framework.config.PluginConfigBean;
import com.android.thinkive.framework.config.QuotationConfigBean;
import com.android.thinkive.framework.config.RequestQueueBean;
import com.android.thinkive.framework.config.SocketAddressBean;
import com.android.thinkive.framework.config.SystemConfigBean;
import com.android.thinkive.framework.config.TypeBean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.parse.BaseQuotationXmlParser;
import com.android.thinkive.framework.config.parse.CatalogXmlParser;
import com.android.thinkive.framework.config.parse.ConfigurationXmlParser;
import com.android.thinkive.framework.config.parse.FuturesConfigXmlParser;
import com.android.jalvirex.framework.config.parse.HkConfigXmlParser;
import com.android.jalvirex.framework.config.parse.HttpAddressParser;
import com.android.jalvirex.framework.config.parse.IndexConfigXmlParser;
import com.android.jalvirex.framework.config.parse.NetWorkTipsXmlParser;
import com.android.jalvirex.framework.config.parse.QuoteConfigXmlParser;
import com.android.jalvirex.framework.config.parse.ServerAddressUpdateParser;
import com.android.thinkive.framework.config.parse.SocketAddressParser;
import com.android.jalvirex.framework.config.parse.UniversalQuoteConfigXmlParser;
import com.android.jalvirex.framework.config.parse.WebViewFilterConfigParser;
import com.android.jalvirex.framework.network.OnSetPriorityCallback;
import com.android.jalvirex.framework.network.socket.QuotationPacketType;
import com.android.jalvirex.framework.network.socket.SocketService;
import com.android.jalvirex.framework.network.socket.SocketType;
import com.android.jalvirex.framework.speed.LoadPattern;
import com.android.jalvirex.framework.speed.SpeedHelper;
import com.android.jalvirex.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.jalvirex.framework.util.EncryptUtil;
import com.android.jalvirex.framework.util.FileUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.PreferencesUtil;
import com.android.jalvirex.framework.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置管理类
 */

public class ConfigManager {
    /**
     * Volatile so that the double-checked locking in getInstance() never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile ConfigManager sInstance;
    /**
     * 系统配置相关的xml文件解析类
     */
    private ConfigurationXmlParser mConfigXmlParser;
    /**
     * 行情相关的xml文件解析类 A股
     */
    private QuoteConfigXmlParser mQuoteXmlParser;
    /**
     * 行情相关的xml文件解析类 港股
     */
    private HkConfigXmlParser mHkXmlParser;
    /**
     * 行情相关的xml文件解析类 期货
     */
    private FuturesConfigXmlParser mFuturesXmlParser;
    /**
     * 行情相关的xml文件解析类 指数
     */
    private IndexConfigXmlParser mIndexAddressParser;
    /**
     * http相关的xml文件解析
     */
    private HttpAddressParser mHttpAddressParser;
    /**
     * 连接相关的xml文件解析
     */
    private SocketAddressParser mSocketAddressParser;
    /**
     * 运营商弹框相关的xml文件解析
     */
    private NetWorkTipsXmlParser mNetWorkTipsXmlParser;
    /**
     * webview黑名单相关的xml文件解析
     */
    private WebViewFilterConfigParser mWebViewFilterConfigParser;
    /**
     * 功能目录的xml文件解析
     */
    private CatalogXmlParser mCatalogXmlParser;
    /**
     * 处理服务器地址更新
     */
    private ServerAddressUpdateParser serverAddressUpdateParser;
    /**
     * 配置项的xml文件是否已经解析,防止多次解析
     */
    private boolean hasConfigFileParsed = false;

    /**
     * Extension parsers keyed by the XML path of a QuotationPacketType. They are filled only by
     * addQuotationXmlParser and read through getQuotationXmlParser and the QuotationPacketType
     * overloads.
     */
    private HashMap<String, BaseQuotationXmlParser> extQuotationParseMap = new HashMap<>();

    /**
     * Maps an address or url name to the name of its function config XML. Together with
     * configXml2ParseMap it forms the two-step lookup used by getFieldsBean,
     * getQuotationConfigBean and getFunctionBean(String, String).
     */
    private HashMap<String, String> extUrlName2ConfigXmlMap = new HashMap<>();

    /**
     * One UniversalQuoteConfigXmlParser per config XML name, so several url names pointing at the
     * same XML share a single parsed instance.
     */
    private HashMap<String, BaseQuotationXmlParser> configXml2ParseMap = new HashMap<>();

    /**
     * Url name to reference name. It is concurrent because registration and lookup may happen on
     * different threads, and getRefFromUrlName falls back to the url name when no entry exists.
     */
    private ConcurrentHashMap<String, String> socketUrlName2RefMap = new ConcurrentHashMap<>();

    /**
     * Url name to socket type string, read by getSocketTypeFromUrlName with a caller-supplied
     * default.
     */
    private ConcurrentHashMap<String, String> socketUrlName2SocketTypeMap = new ConcurrentHashMap<>();

    /**
     * Applies a downloaded server address package. It extracts download/server.zip into the files
     * directory and checks the extracted server.xml against server.xml.MD5. Only when both digests
     * match does it keep a ServerAddressUpdateParser, which parseXmlFile later hands to the socket
     * address parser.
     */
    private void addressUpdateParser() {
        try {
            // 读取网络下载下来的文件
            String zipPath = JalvirexInitializer.getInstance().getContext().getFilesDir().getPath();
            String serverZipPath = zipPath + File.separator + "download" + File.separator + "server.zip";//zip包路径
            String serverxmlPath = zipPath + File.separator + "server.xml";//xml包路径
            String serverMd5Path = zipPath + File.separator + "server.xml.MD5";//xml包MD5路径

            //服务器地址后台更新
            File updataFile = new File(serverZipPath);
            // With no downloaded zip, serverAddressUpdateParser stays null and socket addresses
            // are parsed from the bundled configuration alone.
            if (!FileUtil.isFileExists(serverZipPath)) {
                Log.e("服务器地址后台更新文件没有被下载，是不存在的！");
                return;
            }
            // The zip password is obtained by decrypting an embedded value with Constant.AES_KEY.
            // A non-empty result selects password extraction; otherwise plain extraction is tried
            // first.
            String key = AESUtil.decrypt("aVFSWBcfh2ycojwTx8MPad0J7FXYVsDT7ERsrO5pZIX=", Constant.AES_KEY);
            if (!TextUtils.isEmpty(key)) {
                FileUtil.unZip(updataFile, zipPath, key);
            } else {
                try {
                    FileUtil.upZipFile(updataFile, zipPath);
                } catch (Exception e) {
                    FileUtil.unZip(updataFile, zipPath, key);
                }
            }
            // 解密MD5并判读MD5是否符合
            String md5Key = AESUtil.decrypt("gTqULTeiwUBTMn+4XgWgFApvu3bjHZ7ZY6bfAU3iOPysA7ICapbj4b1cds7OliSB", Constant.AES_KEY);
            // Derives the salt for the digest check. It takes the MD5 of a second decrypted value
            // and, when that is 32 characters, swaps its halves, hashes again and keeps 16
            // characters. For example, a digest "H1H2" with 16-character halves becomes
            // MD5("H2H1").substring(0, 16).
            md5Key = EncryptUtil.encryptToMD5(md5Key);
            if (!TextUtils.isEmpty(md5Key) && md5Key.length() == 32) {
                md5Key = md5Key.substring(16, 32) + md5Key.substring(0, 16);
                md5Key = EncryptUtil.encryptToMD5(md5Key).substring(0, 16);
            }
            // 这里判断一下文件是否存在并解析xml文件
            if (FileUtil.isFileExists(serverxmlPath)) {
                String xml = FileUtil.readFileString(serverxmlPath);
                // Expected digest is MD5(salt + MD5(xmlText)), compared as text with the content
                // of server.xml.MD5. A mismatch or an empty value on either side leaves the update
                // unapplied.
                String xmlMD5 = EncryptUtil.encryptToMD5(md5Key + EncryptUtil.encryptToMD5(xml));
                String serverMD5 = FileUtil.readFileString(serverMd5Path);
                System.out.println("localMD5: " + xmlMD5 + ",serverMD5: " + serverMD5);
                if (!TextUtils.isEmpty(xmlMD5) && !TextUtils.isEmpty(serverMD5) && xmlMD5.equals(serverMD5)) {
                    serverAddressUpdateParser = new ServerAddressUpdateParser();
                    serverAddressUpdateParser.parseXML(xml);
                }
                // Both extracted files are deleted whether or not the check passed, so a rejected
                // or already applied XML is not read again on the next parse. The zip itself is
                // not removed here.
                FileUtil.deleteFile(new File(serverxmlPath));
                FileUtil.deleteFile(new File(serverMd5Path));
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Private so instances come only from getInstance. Parsers are created later, in
     * parseConfigFile, because they need a Context.
     */
    private ConfigManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two racing threads from creating two instances.
     */
    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 得到默认配置项解析类
     *
     * @param context
     */
    private void initXmlParseClass(Context context) {
        mNetWorkTipsXmlParser = new NetWorkTipsXmlParser(context);
        mConfigXmlParser = new ConfigurationXmlParser(context);
        mFuturesXmlParser = new FuturesConfigXmlParser(context);
        mHkXmlParser = new HkConfigXmlParser(context);
        mQuoteXmlParser = new QuoteConfigXmlParser(context);
        mHttpAddressParser = new HttpAddressParser(context);
        mSocketAddressParser = new SocketAddressParser(context);
        mIndexAddressParser = new IndexConfigXmlParser(context);
        mWebViewFilterConfigParser = new WebViewFilterConfigParser(context);
        mCatalogXmlParser = new CatalogXmlParser(context);
    }

    /**
     * 开始解析xml文件
     */
    private void parseXmlFile() {
        addressUpdateParser();
        mConfigXmlParser.parseXml("");
        mHttpAddressParser.parseXml(null);

        // Reads the item through the defaulting overload, so a missing or empty
        // "supportSocketEnable" counts as "true". Any other value skips socket address parsing
        // entirely, and later socket lookups then see no addresses.
        if ("true".equals(getInstance().getSystemConfigValue("supportSocketEnable", "true"))) {
            mSocketAddressParser.setServerAddressUpdateParser(serverAddressUpdateParser);
            mSocketAddressParser.parseXml(null);
        }
        mFuturesXmlParser.parseXml("futuresfunction");
        mHkXmlParser.parseXml("hkquotefunction");
        mQuoteXmlParser.parseXml("quotefunction");
        mIndexAddressParser.parseXml("indexfunction");
        mWebViewFilterConfigParser.parseXml(null);
        mNetWorkTipsXmlParser.parseXml(null);
        mCatalogXmlParser.parseXml(null);
    }

    /**
     * 添加扩展的行情xml配置，按行情类型创建对应的解析类
     *
     * @deprecated
     */
    @Deprecated
    public void addQuotationXmlParser(QuotationPacketType quotationTypeBean, Context context) {
        String xmlPath = quotationTypeBean.getXmlPath();
        if (TextUtils.isEmpty(xmlPath)) {
            Log.w("addParse fail xmlPath is empty!!!");
            return;
        }
        if (extQuotationParseMap.containsKey(xmlPath)) {
            Log.w("addParse fail xmlPath has add!!!");
            return;
        }
        BaseQuotationXmlParser xmlParser = null;
        switch (quotationTypeBean) {
            case A_Quotation:
                xmlParser = new QuoteConfigXmlParser(context);
                break;
            case HK_Quotation:
                xmlParser = new HkConfigXmlParser(context);
                break;
            case Futures_Quotation:
                xmlParser = new FuturesConfigXmlParser(context);
                break;
            case Index_Quotation:
                xmlParser = new IndexConfigXmlParser(context);
                break;
            default:
                break;
        }
        xmlParser.parseXml(xmlPath);
        extQuotationParseMap.put(xmlPath, xmlParser);
    }

    /**
     * Delegates room switching to the HTTP address parser, which holds the room list and the
     * current room.
     */
    public void changeRoom() {
        mHttpAddressParser.changeRoom();
    }

    /**
     * 获取全部Address相关的配置
     *
     * @return
     */
    public ArrayList<AddressConfigBean> getAddressConfig() {
        // Returns a new list with HTTP entries first, then socket entries. The null checks let it
        // run before parsing or when socket parsing was disabled, and yield an empty list in that
        // case.
        ArrayList<AddressConfigBean> addressConfigList = new ArrayList<>();
        if (mHttpAddressParser != null && mHttpAddressParser.getAddressConfig() != null)
            addressConfigList.addAll(mHttpAddressParser.getAddressConfig());
        if (mSocketAddressParser != null && mSocketAddressParser.getAddressConfig() != null)
            addressConfigList.addAll(mSocketAddressParser.getAddressConfig());
        return addressConfigList;
    }

    /**
     * 根据索引名获取配置中的JavaBean
     *
     * @param name address.xml中<address></address>对应的name属性值
     * @return 返回解析出来的JavaBean
     */
    public AddressConfigBean getAddressConfigBean(String name) {
        // HTTP entries win when both parsers know the name, and the socket parser is consulted
        // only on a null result.
        AddressConfigBean addressConfigBean = mHttpAddressParser.getAddressConfigBean(name);
        if (addressConfigBean == null)
            addressConfigBean = mSocketAddressParser.getAddressConfigBean(name);
        return addressConfigBean;
    }

    /**
     * 根据索引名获取具体配置项目的值
     *
     * @param name address.xml中<address></address>对应的name属性值
     * @return 返回具体的值
     */
    public String getAddressConfigValue(String name) {
        // Falls back to the socket parser when the HTTP value is null or empty, not only when the
        // name is unknown.
        String addressConfigValue = mHttpAddressParser.getAddressConfigValue(name);
        if (TextUtils.isEmpty(addressConfigValue))
            addressConfigValue = mSocketAddressParser.getAddressConfigValue(name);
        return addressConfigValue;
    }

    public ArrayList<HttpAddressBean.Room> getAllRoom() {
        return mHttpAddressParser.getAllRoom();
    }

    /**
     * 获取配置的目录实体类
     *
     * @param code
     * @return
     */
    public CatalogBean getCatalogConfig(String code, String market) {
        // Catalog entries are selected by both code and market, and the catalog parser decides the
        // match.
        return mCatalogXmlParser.getCatelogBean(code, market);
    }

    public String getCertificatePath(String name) {
        return mHttpAddressParser.getCertificatePath(name);
    }

    public HttpAddressBean.Room getCurrentRoom() {
        return mHttpAddressParser.getCurrentRoom();
    }

    /**
     * Chooses the parser from the quotation socket type. BF and BF_3 both use the futures parser,
     * and any other type, null included, returns null.
     */
    public FieldBean getFieldBean(String paramsType, SocketType quotationType) {
        if (SocketType.A == quotationType) {
            return mQuoteXmlParser.getFieldBean(paramsType);
        } else if (SocketType.HK == quotationType) {
            return mHkXmlParser.getFieldBean(paramsType);
        } else if (SocketType.BF == quotationType || SocketType.BF_3 == quotationType) {
            return mFuturesXmlParser.getFieldBean(paramsType);
        } else if (SocketType.INDEX == quotationType) {
            return mIndexAddressParser.getFieldBean(paramsType);
        }
        return null;
    }

    /**
     * Two-step lookup: the argument is used as a key of extUrlName2ConfigXmlMap (the name
     * registered by initUrlConfigFile), and the resulting XML name selects the shared parser. A
     * miss at either step returns null.
     */
    public FieldBean getFieldsBean(String xmlPath, String moduleNo, String functionNo) {
        FieldBean fieldBean = null;
        if (TextUtils.isEmpty(xmlPath)) {
            Log.w("getFieldBean fail xmlPath is empty!!!");
            return null;
        }
        BaseQuotationXmlParser quotationXmlParser = null;
        String url2Xml = extUrlName2ConfigXmlMap.get(xmlPath);
        if (!TextUtils.isEmpty(url2Xml)) {
            quotationXmlParser = configXml2ParseMap.get(url2Xml);
            if (quotationXmlParser != null) {
                fieldBean = quotationXmlParser.getFieldsBean(moduleNo, functionNo);
            }
        }
        return fieldBean;
    }

    public FunctionBean getFunctionBean(String functionNo, SocketType quotationType) {
        if (SocketType.A == quotationType) {
            return mQuoteXmlParser.getFunctionBean(functionNo);
        } else if (SocketType.HK == quotationType) {
            return mHkXmlParser.getFunctionBean(functionNo);
        } else if (SocketType.BF == quotationType || SocketType.BF_3 == quotationType) {
            return mFuturesXmlParser.getFunctionBean(functionNo);
        } else if (SocketType.INDEX == quotationType) {
            return mIndexAddressParser.getFunctionBean(functionNo);
        }
        return null;
    }

    /**
     * 获取历史消息字段
     *
     * @param indexId
     * @param quotationType
     * @return
     */
    public FieldBean getHFieldBean(String indexId, SocketType quotationType) {
        // Only A-share and HK types have history field definitions here, so every other type
        // returns null.
        if (SocketType.A == quotationType) {
            return mQuoteXmlParser.getHFieldBean(indexId);
        } else if (SocketType.HK == quotationType) {
            return mHkXmlParser.getHFieldBean(indexId);
        }
        return null;
    }

    public HttpAddressBean getHttpAddressBean() {
        return mHttpAddressParser.getHttpAddressBean();
    }

    public AddressConfigBean getHttpAddressConfigBean(String name, String value) {
        return mHttpAddressParser.getAddressConfigBean(name, value);
    }

    /**
     * 根据引用名获取http地址配置，引用名为空时返回null
     *
     * @param name
     * @return
     */
    public AddressConfigBean getHttpRefAddressConfigBean(String name, String refName) {
        // Without a reference name there is nothing to match, so null is returned. Otherwise the
        // HTTP parser is asked for an entry matching both the name and the reference value.
        if (!TextUtils.isEmpty(refName)) {
            return ConfigManager.getInstance().getHttpAddressConfigBean(name, refName);
        }
        return null;
    }

    /**
     * 根据索引值获取具体配置项目的值
     *
     * @param name 配置项的匹配字段
     * @return
     */
    public String getItemConfigValue(String name) {
        // Reads a plain item value from the system config parser, separately from
        // getSystemConfigValue.
        return mConfigXmlParser.getItemConfigValue(name);
    }

    /**
     * 获取配置文件中k线数据
     *
     * @param indexId
     * @param quotationType
     * @return
     */
    public FieldBean getKFieldBean(String indexId, SocketType quotationType) {
        // Same type dispatch as getFieldBean, applied to K-line field definitions.
        if (SocketType.A == quotationType) {
            return mQuoteXmlParser.getKFieldBean(indexId);
        } else if (SocketType.HK == quotationType) {
            return mHkXmlParser.getKFieldBean(indexId);
        } else if (SocketType.BF == quotationType || SocketType.BF_3 == quotationType) {
            return mFuturesXmlParser.getKFieldBean(indexId);
        } else if (SocketType.INDEX == quotationType) {
            return mIndexAddressParser.getKFieldBean(indexId);
        }
        return null;
    }

    /**
     * 返回模块配置说明解析出来的实体类
     *
     * @return
     */
    public ArrayList<ModuleConfigBean> getModuleConfig() {
        return mConfigXmlParser.getModuleConfig();
    }

    /**
     * 返回插件配置说明解析出来的实体类
     *
     * @return
     */
    public ConcurrentHashMap<String, PluginConfigBean> getPluginConfig() {
        return mConfigXmlParser.getPluginConfig();
    }

    /**
     * Same two-step name-to-XML-to-parser lookup as getFieldsBean, returning the parser's
     * quotation-level settings.
     */
    public QuotationConfigBean getQuotationConfigBean(String xmlPath) {
        QuotationConfigBean quotationConfigBean = null;
        if (TextUtils.isEmpty(xmlPath)) {
            Log.w("getFunctionBean fail xmlPath is empty!!!");
            return null;
        }
        BaseQuotationXmlParser quotationXmlParser = null;
        String url2Xml = extUrlName2ConfigXmlMap.get(xmlPath);
        if (!TextUtils.isEmpty(url2Xml)) {
            quotationXmlParser = configXml2ParseMap.get(url2Xml);
            if (quotationXmlParser != null) {
                quotationConfigBean = quotationXmlParser.getQuotationConfigBean();
            }
        }
        return quotationConfigBean;
    }

    /**
     * 获取通过addQuotationXmlParser添加的扩展行情解析类
     *
     * @param path
     */
    public BaseQuotationXmlParser getQuotationXmlParser(String path) {
        // Only parsers added through addQuotationXmlParser are found here, and an unknown path
        // gives null.
        return extQuotationParseMap.get(path);
    }

    /**
     * Resolves an alias: if "quote" was registered with ref "quoteRef", "quote" yields "quoteRef".
     * An unregistered, empty or null name is returned unchanged, and the empty check also keeps a
     * null key away from the concurrent map.
     */
    public String getRefFromUrlName(String urlName) {
        if (!TextUtils.isEmpty(urlName)) {
            String tmp = socketUrlName2RefMap.get(urlName);
            if (!TextUtils.isEmpty(tmp)) {
                return tmp;
            } else {
                return urlName;
            }
        } else {
            return urlName;
        }
    }

    /**
     * 返回请求队列说明解析出来的实体类
     *
     * @return
     */
    public ArrayList<RequestQueueBean> getRequestQueueConfig() {
        return mConfigXmlParser.getRequestQueueConfig();
    }

    public HttpAddressBean.Room getRoom(String name) {
        return mHttpAddressParser.getRoom(name);
    }

    /**
     * 获取实时数据字段
     *
     * @param indexId
     * @param quotationType
     * @return
     */
    public FieldBean getSFieldBean(String indexId, SocketType quotationType) {
        // Real-time field definitions are served only for the A-share type, and every other type
        // returns null.
        if (SocketType.A == quotationType) {
            return mQuoteXmlParser.getSFieldBean(indexId);
        }
        return null;
    }

    public SocketAddressBean getSocketAddressBean() {
        return mSocketAddressParser.getSocketAddressBean();
    }

    /**
     * Returns defValue both when the name is unmapped and when it maps to an empty string.
     */
    public String getSocketTypeFromUrlName(String urlName, String defValue) {
        String tmp = socketUrlName2SocketTypeMap.get(urlName);
        if (!TextUtils.isEmpty(tmp)) {
            return tmp;
        } else {
            return defValue;
        }
    }

    /**
     * Reads the socket parser's source entry for the name, as opposed to getAddressConfigBean,
     * which also searches HTTP addresses.
     */
    public AddressConfigBean getSrcSocketAddressConfigBean(String name) {
        return mSocketAddressParser.getSrcAddressConfigBean(name);
    }

    /**
     * 根据索引值获取配置中的JavaBean
     *
     * @param name config.xml中<item></item>对应的name属性值
     * @return 返回解析出来的JavaBean
     */
    public SystemConfigBean getSystemConfigBean(String name) {
        return mConfigXmlParser.getSystemConfigBean(name);
    }

    /**
     * 根据索引值获取具体配置项目的值
     *
     * @param name config.xml中<item></item>对应的name属性值
     * @return 返回具体的值
     */
    public String getSystemConfigValue(String name) {
        return mConfigXmlParser.getSystemConfigValue(name);
    }

    public ArrayList<TypeBean> getTypeInfo(SocketType quotationType) {
        if (SocketType.A == quotationType) {
            return mQuoteXmlParser.getTypeInfo();
        } else if (SocketType.HK == quotationType) {
            return mHkXmlParser.getTypeInfo();
        } else if (SocketType.BF == quotationType || SocketType.BF_3 == quotationType) {
            return mFuturesXmlParser.getTypeInfo();
        } else if (SocketType.INDEX == quotationType) {
            return mIndexAddressParser.getTypeInfo();
        }
        return null;
    }

    /**
     * 根据host get urlName
     *
     * @param host 地址对应的host
     * @return 返回具体的urlName
     */
    public String getUrlName(String host) {
        String urlName = mHttpAddressParser.getUrlName(host);
        if (TextUtils.isEmpty(urlName))
            urlName = mSocketAddressParser.getUrlName(host);
        return urlName;
    }

    /**
     * 根据索引值获取webview过滤配置项目的值
     *
     * @param name 配置项对应的name属性值
     * @return 返回具体的值
     */
    public String getWebViewFilterConfigValue(String name) {
        return mWebViewFilterConfigParser.getWebViewFilterConfigValue(name);
    }

    /**
     * 返回webview过滤配置中的模块配置
     *
     * @return
     */
    public ArrayList<ModuleConfigBean> getWebViewFilterModuleConfig() {
        return mWebViewFilterConfigParser.getWebViewFilterModuleConfig();
    }

    /**
     * Links a key to a function config XML. Each XML is parsed at most once, and its parser is
     * shared by every key that names it. A key keeps its first mapping, so a later call with
     * another XML does not replace it, and an empty XML name does nothing.
     */
    public void initUrlConfigFile(Context context, String key, String COMM_XML_NAME) {
        if (!TextUtils.isEmpty(COMM_XML_NAME)) {
            if (!configXml2ParseMap.containsKey(COMM_XML_NAME)) {
                UniversalQuoteConfigXmlParser quoteConfigXmlParser = new UniversalQuoteConfigXmlParser(context);
                quoteConfigXmlParser.parseXml(COMM_XML_NAME);
                configXml2ParseMap.put(COMM_XML_NAME, quoteConfigXmlParser);
            }
            if (!extUrlName2ConfigXmlMap.containsKey(key)) {
                extUrlName2ConfigXmlMap.put(key, COMM_XML_NAME);
            }
        }
    }

    /**
     * 解析xml文件
     *
     * @param context
     */
    public void parseConfigFile(Context context) {
        // The flag is set before parsing starts, so any later call is a no-op, even when an
        // earlier parse threw partway through.
        if (!hasConfigFileParsed) {
            hasConfigFileParsed = true;
            initXmlParseClass(context);
            parseXmlFile();
        }
    }

    /**
     * An empty reference name is ignored, so an existing mapping is never cleared through this
     * method.
     */
    public void putUrlName2RefMap(String urlName, String refName) {
        if (!TextUtils.isEmpty(refName)) {
            socketUrlName2RefMap.put(urlName, refName);
        }
    }

    /**
     * Same rule as putUrlName2RefMap: an empty type leaves any previous mapping in place.
     */
    public void putUrlName2SocketTypeMap(String urlName, String socketType) {
        if (!TextUtils.isEmpty(socketType)) {
            socketUrlName2SocketTypeMap.put(urlName, socketType);
        }
    }

    /**
     * Returns the HTTP parser's result for switching to the named room.
     */
    public boolean changeRoom(String name) {
        return this.mHttpAddressParser.changeRoom(name);
    }

    /**
     * Convenience form with no completion callback.
     */
    public void setSocketPriorityValue(String name, String priorityValue) {
        setSocketPriorityValue(name, priorityValue, null);
    }

    /**
     * Safe-to-call variant. An empty value, or any Throwable from the lookup, such as
     * mConfigXmlParser still being null before parsing, yields defaultValue. For example,
     * ("supportSocketEnable", "true") gives "true" when the item is absent.
     */
    public String getSystemConfigValue(String key, String defaultValue) {
        String value;
        try {
            value = getSystemConfigValue(key);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable throwable) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Switches the address and marks it as selected, then releases connections that use the new
     * address, and finally reconnects the named socket and reports through the callback.
     */
    public void setSocketPriorityValue(String name, String priorityValue, OnSetPriorityCallback onSetCallback) {
        setSocketPriorityValue(name, priorityValue, true);
        SocketService.getInstance().releaseWithUrlAddress(priorityValue);
        SocketService.getInstance().reconnectSocket(name, onSetCallback);
    }

    /**
     * Extension lookup by packet type: the type's XML path selects a parser registered with
     * addQuotationXmlParser, and null is returned when none was registered.
     */
    public FieldBean getSFieldBean(String indexId, QuotationPacketType quotationType) {
        String xmlPath = quotationType.getXmlPath();
        if (TextUtils.isEmpty(xmlPath)) {
            Log.w("getFieldBean fail xmlPath is empty!!!");
            return null;
        }
        BaseQuotationXmlParser quotationXmlParser = getQuotationXmlParser(xmlPath);
        return quotationXmlParser != null ? quotationXmlParser.getSFieldBean(indexId) : null;
    }

    /**
     * Same extension lookup as the real-time variant, returning history field definitions.
     */
    public FieldBean getHFieldBean(String indexId, QuotationPacketType quotationType) {
        String xmlPath = quotationType.getXmlPath();
        if (TextUtils.isEmpty(xmlPath)) {
            Log.w("getFieldBean fail xmlPath is empty!!!");
            return null;
        }
        BaseQuotationXmlParser quotationXmlParser = getQuotationXmlParser(xmlPath);
        return quotationXmlParser != null ? quotationXmlParser.getHFieldBean(indexId) : null;
    }

    /**
     * Updates every server entry whose name matches. It records the old priority value and verify
     * mode, sets the new value and persists it under name + "_PriorityValue". It then mirrors the
     * change onto a referenced server and finally hands the old address to SocketService.
     */
    public void setSocketPriorityValue(String name, String priorityValue, boolean isSelect) {
        ArrayList<AddressConfigBean> serverList = mSocketAddressParser.getSocketAddressBean().getServerList();
        String oldPriorityValue = null;
        String vityifyMode = null;
        if (serverList != null) {
            for (AddressConfigBean addressConfigBean : serverList) {
                if (addressConfigBean.getName().equals(name)) {
                    oldPriorityValue = addressConfigBean.getPriorityValue();
                    vityifyMode = addressConfigBean.getVityifyMode();
                    addressConfigBean.setPriorityValue(priorityValue);
                    // Load-pattern routers and route strategy "1" store the value as
                    // "<now>@@<value>", so the saved time travels with it. All other servers store
                    // the bare value.
                    if (addressConfigBean.getRouter() instanceof LoadPattern) {
                        String time = TimeUtils.getNowString();
                        String time_value = time + "@@" + priorityValue;
                        PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), name + "_PriorityValue", time_value);
                    } else if ("1".equals(addressConfigBean.getRouteStrategy())) {
                        String time = TimeUtils.getNowString();
                        String time_value = time + "@@" + priorityValue;
                        PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), name + "_PriorityValue", time_value);
                    } else {
                        PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), name + "_PriorityValue", priorityValue);
                    }
                    // Only user-driven selections update the selected value, plus the manual value
                    // when the server is in manual mode. Propagated changes pass false, so the
                    // referenced server's selection is left alone.
                    if (isSelect) {
                        if (SpeedHelper.isServerUseAddressManualMode(addressConfigBean.getName())) {
                            addressConfigBean.setManualSelectPriorityValue(priorityValue);
                        }

                        addressConfigBean.setSelectPriorityValue(priorityValue);
                    }

                    String refName = addressConfigBean.getRefServerName();
                    if (!TextUtils.isEmpty(refName)) {
                        // The contains check ensures indexOf is not negative. The same position is
                        // then used in the referenced server's value list. For example, values [a,
                        // b, c] with new priority b give index 1, so the referenced server
                        // switches to its second value.
                        if (addressConfigBean.getValue().contains(addressConfigBean.getPriorityValue())) {
                            int selectIndex = addressConfigBean.getValue().indexOf(addressConfigBean.getPriorityValue());
                            AddressConfigBean refAdd = ConfigManager.getInstance().getAddressConfigBean(refName);
                            String refPriority = refAdd.getValue().get(selectIndex);
                            // Recursive call with isSelect false. The referenced server gets the
                            // same persistence and release handling, and the local broadcast that
                            // follows lets listeners learn its new address.
                            ConfigManager.getInstance().setSocketPriorityValue(refName, refPriority, false);

                            Intent intent = new Intent();
                            intent.putExtra("name", refName);
                            intent.putExtra("priorityValue", refPriority);
                            intent.setAction("com.android.jalvirex.UPDATE_SOCKET_REF_ADDRESS");
                            LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);
                        }
                    }
                }
            }
        }
        // Only a server that already had a priority value triggers cleanup. The login connect
        // manager is prepared with the old and new addresses before connections on the old address
        // are released.
        if (!TextUtils.isEmpty(oldPriorityValue)) {
            // 准备登录连接管理，并释放旧地址的连接
            SocketService.getInstance().prepareLoginConnectManager(oldPriorityValue, priorityValue, vityifyMode);
            SocketService.getInstance().releaseWithUrlAddress(oldPriorityValue);
        }
    }

    /**
     * @return
     * @deprecated 请使用 ConfigManager.getInstance()
     */
    @Deprecated
    synchronized public static ConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /**
     * Bulk form of the public initUrlConfigFile. Each socket address with a non-empty function
     * config is registered under its own name, with the same parse-once and first-mapping-wins
     * rules.
     */
    private void initUrlConfigFile(Context context) {
        ArrayList<AddressConfigBean> addressConfigList = mSocketAddressParser.getAddressConfig();
        if (addressConfigList == null) {
            return;
        }
        for (AddressConfigBean bean : addressConfigList) {
            String COMM_XML_NAME = bean.getFunctionConfig();
            if (!TextUtils.isEmpty(COMM_XML_NAME)) {
                if (!configXml2ParseMap.containsKey(COMM_XML_NAME)) {
                    UniversalQuoteConfigXmlParser quoteConfigXmlParser = new UniversalQuoteConfigXmlParser(context);
                    quoteConfigXmlParser.parseXml(COMM_XML_NAME);
                    configXml2ParseMap.put(COMM_XML_NAME, quoteConfigXmlParser);
                }
                if (!extUrlName2ConfigXmlMap.containsKey(bean.getName())) {
                    extUrlName2ConfigXmlMap.put(bean.getName(), COMM_XML_NAME);
                }
            }
        }

    }

    /**
     * 从扩展行情解析类中获取字段配置
     *
     * @param indexId
     * @param quotationType
     * @return
     */
    public FieldBean getFieldBean(String indexId, QuotationPacketType quotationType) {
        // Field definitions from the extension parser registered for the packet type's XML path,
        // or null when the path is empty or unregistered.
        String xmlPath = quotationType.getXmlPath();
        if (TextUtils.isEmpty(xmlPath)) {
            Log.w("getFieldBean fail xmlPath is empty!!!");
            return null;
        }
        BaseQuotationXmlParser quotationXmlParser = getQuotationXmlParser(xmlPath);
        return quotationXmlParser != null ? quotationXmlParser.getFieldBean(indexId) : null;
    }

    /**
     * 从扩展行情解析类中获取功能配置
     *
     * @param indexId
     * @param quotationType
     * @return
     */
    public FunctionBean getFunctionBean(String indexId, QuotationPacketType quotationType) {
        // Function definitions from the extension parser registered for the packet type's XML
        // path. A missing path or parser returns null.
        String xmlPath = quotationType.getXmlPath();
        if (TextUtils.isEmpty(xmlPath)) {
            Log.w("getFunctionBean fail xmlPath is empty!!!");
            return null;
        }
        BaseQuotationXmlParser quotationXmlParser = getQuotationXmlParser(xmlPath);
        return quotationXmlParser != null ? quotationXmlParser.getFunctionBean(indexId) : null;
    }

    /**
     * 从扩展行情解析类中获取类型信息
     *
     * @param quotationType
     * @return
     */
    public ArrayList<TypeBean> getTypeInfo(QuotationPacketType quotationType) {
        // Type information from the extension parser for the packet type's XML path, or null when
        // none is registered.
        String xmlPath = quotationType.getXmlPath();
        if (TextUtils.isEmpty(xmlPath)) {
            Log.w("getTypeInfo fail xmlPath is empty!!!");
            return null;
        }
        BaseQuotationXmlParser quotationXmlParser = getQuotationXmlParser(xmlPath);
        return quotationXmlParser != null ? quotationXmlParser.getTypeInfo() : null;
    }

    /**
     * Uses the same two-step lookup as getFieldsBean. The second argument is a registered address
     * name that selects the shared parser through its config XML, and any miss returns null.
     */
    public FunctionBean getFunctionBean(String indexId, String xmlPath) {
        FunctionBean functionBean = null;
        if (TextUtils.isEmpty(xmlPath)) {
            Log.w("getFunctionBean fail xmlPath is empty!!!");
            return null;
        }
        BaseQuotationXmlParser quotationXmlParser = null;
        String url2Xml = extUrlName2ConfigXmlMap.get(xmlPath);
        if (!TextUtils.isEmpty(url2Xml)) {
            quotationXmlParser = configXml2ParseMap.get(url2Xml);
            if (quotationXmlParser != null) {
                functionBean = quotationXmlParser.getFunctionBean(indexId);
            }
        }
        return functionBean;
    }
}
