/*
 * Turns annotated interface methods into network requests through a dynamic proxy. Each proxy call
 * builds a fresh RequestBean: parseMethodAnnotations reads @SERVICE into an HTTP or socket bean
 * with its fixed parameters and URL name, then parseParameters adds parameter and header values
 * from the annotated arguments. getReturnType unwraps the Flowable element type, and
 * MethodHandler.invoke picks the factory call from that type. The factory and base URL name are
 * builder state read on every call, so set them before calling proxy methods. A missing factory is
 * replaced by BaseNetWorkFactory on first use.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork.net;

import android.text.TextUtils;

import com.android.jalvirex.framework.network.ProtocolType;
import com.android.jalvirex.framework.network.RequestBean;
import com.android.jalvirex.framework.network.socket.QuotationPacketType;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.util.Log;
import com.jalvirex.android.rxandmvplib.Utils;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseResultBean;
import com.jalvirex.android.rxandmvplib.rxnetwork.BaseNetWorkFactory;
import com.jalvirex.android.rxandmvplib.rxnetwork.INetWorkFactory;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.Header;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.HeaderMap;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.MapHeader;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.MapParam;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.Param;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.ParamMap;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.SERVICE;

import io.reactivex.Flowable;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 网络请求构造类
 */

public final class NetWorkBuilder {

    /**
     * Performs the actual requests for every MethodHandler of this builder. It is set lazily to a
     * BaseNetWorkFactory when still null at invoke time.
     */
    private INetWorkFactory iNetWorkFactory;
    private String BaseUrl;
    /**
     * Serves as the lock object in loadMethodHandler.
     */
    private final Map<Method, MethodHandler> methodHandlerCache = new LinkedHashMap<>();

    /**
     * Returns a proxy that implements the interface, after validating the interface once here
     * rather than on each call. Every non-Object method call becomes a request and returns the
     * Flowable produced by MethodHandler.invoke.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        //检查类是否是interface类型，以及是否有继承的接口
        Utils.validateServiceInterface(service);
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // If the method is a method from Object then defer to normal invocation.
                        if (method.getDeclaringClass() == Object.class) {
                            // Object methods such as toString or hashCode run on the handler
                            // instance rather than the proxy, so they never trigger a request.
                            return method.invoke(this, args);
                        }
                        // A new handler and request bean are built for every invocation, so
                        // argument values never carry over between calls.
                        return loadMethodHandler(method, args).invoke();
                    }
                });
    }

    /**
     * Builds handlers one at a time under the methodHandlerCache lock. The return type is checked
     * before the arguments are parsed, so an invalid signature fails before any argument is read.
     */
    MethodHandler loadMethodHandler(Method method, Object[] args) {
        synchronized (methodHandlerCache) {
            //Type确定返回类型
            Type returnType = getReturnType(method);
            return new MethodHandler(returnType, getRequestBean(method, args));
        }
    }

    /**
     * Chainable. It replaces the factory for all later invocations, including those through
     * proxies created earlier.
     */
    public NetWorkBuilder setNetFactory(INetWorkFactory iNetWorkFactory) {
        this.iNetWorkFactory = iNetWorkFactory;
        return this;
    }

    /**
     * Chainable. Whatever the parameter is called, the value is stored in BaseUrl and handed to
     * setUrlName on beans that have no urlname of their own.
     */
    public NetWorkBuilder setUrlName(String baseUrl) {
        this.BaseUrl = baseUrl;
        return this;
    }

    /**
     * Returns the element type of a Flowable or rx.Single return type: Flowable<User> gives User,
     * and Flowable<BaseResultBean<User>> gives BaseResultBean<User>. Any other non-void return
     * type yields null. Type variables, wildcards and void are rejected with an
     * IllegalArgumentException that names the method.
     */
    private Type getReturnType(Method method) {
        Type returnType = method.getGenericReturnType();
        if (Utils.hasUnresolvableType(returnType)) {
            throw methodError(method,
                    "Method return type must not include a type variable or wildcard: %s", returnType);
        }
        if (returnType == void.class) {
            throw methodError(method, "Service methods cannot return void.");
        }
        Class<?> rawTypeClass = Types.getRawType(returnType);
        // Compared by canonical name, so the check needs no compile-time reference to that class.
        boolean rx_single = "rx.Single".equals(rawTypeClass.getCanonicalName());
        if (rawTypeClass == Flowable.class || rx_single) {
            // Check for invalid generic return types.
            if (!(returnType instanceof ParameterizedType)) {
                // A raw Flowable or Single carries no element type to unwrap, so it is rejected
                // with an IllegalStateException.
                String name = rx_single ? "Single" : "Observable";
                throw new IllegalStateException(name + " return type must be parameterized"
                        + " as " + name + "<Foo> or " + name + "<? extends Foo>");
            }
            // Only the first type argument is taken.
            returnType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            return returnType;
        }
        return null;
    }

    private RuntimeException methodError(Method method, String message, Object... args) {
        return methodError(null, method, message, args);
    }

    /**
     * Formats message with args through String.format and appends the declaring interface's simple
     * name and the method name, e.g. "Service methods cannot return void." followed by "for method
     * Api.login". Extra args without a matching format specifier are ignored by the formatter.
     */
    static RuntimeException methodError(Throwable cause, Method method,
                                        String message, Object... args) {
        message = String.format(message, args);
        return new IllegalArgumentException(message
                + "\n    for method "
                + method.getDeclaringClass().getSimpleName() + "." + method.getName(), cause);
    }

    private RequestBean getRequestBean(Method method, Object[] args) {
        RequestBean requestBean = parseMethodAnnotations(method);
        requestBean = parseParameters(method, args, requestBean);
        Log.d("@@@@@方法解析完毕");
        return requestBean;
    }

    private RequestBean parseMethodAnnotations(Method method) {
        SERVICE.NETTYPE nettype = SERVICE.NETTYPE.HTTP;
        long cacheTimeout = 0;
        long timeout=10 * 1000;
        // Stays null without @SERVICE. Only socket beans read it, and a socket bean needs
        // @SERVICE, where the default is A_Quotation.
        QuotationPacketType packetType=null;
        boolean ignoreRepeatReq = false;
        String bizcode = "";
        String funcNo = "";
        String funcno = "";
        String urlname = "";
        boolean shouldCache = false;
        Annotation[] methodAnnotations = method.getAnnotations();
        for (Annotation anno : methodAnnotations
                ) {
            if (anno instanceof SERVICE) {
                SERVICE eService = (SERVICE) anno;
                urlname = eService.urlname();
                nettype = eService.type();
                packetType = eService.packetType();
                funcNo = eService.funcNo();
                funcno = eService.funcno();
                bizcode = eService.bizcode();
                shouldCache=eService.shouldCache();
                ignoreRepeatReq=eService.ignoreRepeatReq();
                cacheTimeout=eService.cacheTimeout();
                timeout=eService.timeout();
            }
        }
        //放入方法注解的初始化数据
        HashMap<String, String> a_param = new HashMap<>();
        // Only non-empty codes become parameters, so the annotation's empty defaults add nothing.
        // funcNo and funcno are separate keys, and both are sent when both are set.
        if (!TextUtils.isEmpty(bizcode)) {
            a_param.put("bizcode", bizcode);
        }
        if (!TextUtils.isEmpty(funcNo)) {
            a_param.put("funcNo", funcNo);
        }
        if (!TextUtils.isEmpty(funcno)) {
            a_param.put("funcno", funcno);
        }
        RequestBean requestBean;
        // SOCKET yields a SocketRequestBean marked with protocol type SOCKET, and HTTP yields a
        // plain RequestBean.
        if (nettype == SERVICE.NETTYPE.SOCKET) {
            requestBean = new SocketRequestBean();
            requestBean.setProtocolType(ProtocolType.SOCKET);
        } else {
            requestBean = new RequestBean();
        }
        // parseParameters later calls getParam().putAll, which relies on a map having been set
        // here, even an empty one.
        requestBean.setParam(a_param);
        requestBean.setShouldCache(shouldCache);
        requestBean.setCacheTimeout(cacheTimeout);
        requestBean.setIgnoreNetRepeatReq(ignoreRepeatReq);
        // Timeout and packet type apply only to socket beans, and the long timeout is narrowed
        // with an int cast.
        if(requestBean instanceof SocketRequestBean){
            ((SocketRequestBean)requestBean).setTimeOut((int)timeout);
            ((SocketRequestBean)requestBean).setQuotationPacketType(packetType);
        }
        // An empty urlname falls back to BaseUrl, which is null if setUrlName was never called.
        if (!TextUtils.isEmpty(urlname)) {
            requestBean.setUrlName(urlname);
        } else {
            requestBean.setUrlName(BaseUrl);
        }
        return requestBean;
    }

    private RequestBean parseParameters(Method method, Object[] args, RequestBean requestBean) {
        Map<String, String> paramsmap = new HashMap<>();
        Map<String, String> headersMap = new HashMap<>();
        Type[] parameterTypes = method.getGenericParameterTypes();
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        for (int i = 0, count = parameterAnnotations.length; i < count; i++) {
            Type parameterType = parameterTypes[i];
            // Every parameter type is checked, so a type variable or wildcard fails even on a
            // parameter with no annotation.
            if (Utils.hasUnresolvableType(parameterType)) {
                throw parameterError(method, i,
                        "Parameter type must not include a type variable or wildcard: %s",
                        parameterType);
            }
            Annotation[] annotations = parameterAnnotations[i];
            if (annotations != null) {
                for (Annotation argsAnno : annotations
                        ) {
                    if (argsAnno instanceof Param) {
                        Param paramAnno = (Param) argsAnno;
                        boolean encode = paramAnno.encoded();
                        String key = paramAnno.value();
                        //如果参数是null值，那么使用空字符串代替。
                        String value = args[i] == null ? "" : String.valueOf(args[i]);
                        // Encoding is UTF-8 form encoding, so "a b&c" becomes "a+b%26c". A failure
                        // only prints the stack trace and keeps the unencoded value.
                        if (encode) {
                            //编码操作
                            try {
                                value = URLEncoder.encode(value, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        value = value == null ? "" : value;
                        paramsmap.put(key, value);
                    } else if (argsAnno instanceof Header) {
                        Header headerAnno = (Header) argsAnno;
                        boolean encode = headerAnno.encoded();
                        String key = headerAnno.value();
                        // A null argument adds no header.
                        String value = args[i] == null ? null : String.valueOf(args[i]);
                        //null值的请求头不添加
                        if (value == null) {
                            // break leaves only this parameter's annotation loop. Other
                            // annotations on the same parameter are skipped, while later
                            // parameters are still processed.
                            break;
                        }
                        if (encode) {
                            //编码操作
                            try {
                                value = URLEncoder.encode(value, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        value = value == null ? "" : value;
                        headersMap.put(key, value);
                    } else if (argsAnno instanceof MapParam) {
                        MapParam mapParamAnno = (MapParam) argsAnno;
                        boolean encode = mapParamAnno.encoded();
                        String args_String = args[i] == null ? null : String.valueOf(args[i]);
                        if (args_String == null) {
                            break;
                        }
                        // The argument's string form is read as key=value pairs joined by &, so
                        // "a=1&b=2" gives a=1 and b=2.
                        String[] params = args_String.split("&");
                        for (String param : params
                                ) {
                            String[] p = param.split("=");
                            // Each pair must split into exactly two parts. "a=" (one part),
                            // "a=1=2" (three parts) and an empty argument string all throw.
                            if (p.length != 2) {
                                throw parameterError(method, i,
                                        "多个参数拼接错误",
                                        parameterType);
                            } else {
                                if (p[1] == null) {
                                    throw parameterError(method, i,
                                            "多个参数拼接错误",
                                            parameterType);
                                }
                            }
                            // Only the value part is encoded; keys are used as written.
                            if (encode) {
                                //编码操作
                                try {
                                    p[1] = URLEncoder.encode(p[1], "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            p[1] = p[1] == null ? "" : p[1];
                            paramsmap.put(p[0], p[1]);
                        }
                    } else if (argsAnno instanceof ParamMap) {
                        // The parameter must be a Map whose declared key and value types, found on
                        // its Map supertype, are both String. A raw Map or a Map<String, Object>
                        // is rejected.
                        Class<?> rawParameterType = Types.getRawType(parameterType);
                        if (!Map.class.isAssignableFrom(rawParameterType)) {
                            throw parameterError(method, i, "@ParamMap parameter type must be Map.");
                        }
                        Type mapType = Types.getSupertype(parameterType, rawParameterType, Map.class);
                        if (!(mapType instanceof ParameterizedType)) {
                            throw parameterError(method, i, "Map must include generic types (e.g., Map<String, String>)");
                        }
                        ParameterizedType parameterizedType = (ParameterizedType) mapType;
                        Type keyType = Utils.getParameterUpperBound(0, parameterizedType);
                        if (String.class != keyType) {
                            throw parameterError(method, i, "@ParamMap keys must be of type String: "
                                    + keyType);
                        }
                        Type valueType = Utils.getParameterUpperBound(1, parameterizedType);
                        if (String.class != valueType) {
                            throw parameterError(method, i, "@ParamMap value must be of type String: "
                                    + valueType);
                        }
                        // Entries are copied as given, with no encoding step, and a null map adds
                        // nothing.
                        Map<String, String> value = (Map<String, String>) args[i];
                        // Null keys are rejected, null values are skipped.
                        if (value != null) {
                            for (Map.Entry<String, String> entry : value.entrySet()) {
                                String entryKey = entry.getKey();
                                if (entryKey == null) {
                                    // A null key throws, while a null value is skipped.
                                    throw new IllegalArgumentException("Query map contained null key.");
                                }
                                String entryValue = entry.getValue();
                                if (entryValue != null)
                                    paramsmap.put(entryKey, entryValue);
                            }
                        }
                    } else if (argsAnno instanceof HeaderMap) {
                        // Runs the same type checks and null handling as @ParamMap, but copies the
                        // entries into the header map.
                        Class<?> rawParameterType = Types.getRawType(parameterType);
                        if (!Map.class.isAssignableFrom(rawParameterType)) {
                            throw parameterError(method, i, "@HeaderMap parameter type must be Map.");
                        }
                        Type mapType = Types.getSupertype(parameterType, rawParameterType, Map.class);
                        if (!(mapType instanceof ParameterizedType)) {
                            throw parameterError(method, i, "Map must include generic types (e.g., Map<String, String>)");
                        }
                        ParameterizedType parameterizedType = (ParameterizedType) mapType;

                        Type keyType = Utils.getParameterUpperBound(0, parameterizedType);
                        if (String.class != keyType) {
                            throw parameterError(method, i, "@HeaderMap keys must be of type String: " + keyType);
                        }
                        Type valueType = Utils.getParameterUpperBound(1, parameterizedType);
                        if (String.class != valueType) {
                            throw parameterError(method, i, "@HeaderMap value must be of type String: " + valueType);
                        }
                        Map<String, String> value = (Map<String, String>) args[i];
                        if (value != null) {
                            for (Map.Entry<String, String> entry : value.entrySet()) {
                                String entryKey = entry.getKey();
                                if (entryKey == null) {
                                    throw new IllegalArgumentException("Query map contained null key.");
                                }
                                String entryValue = entry.getValue();
                                if (entryValue != null)
                                    headersMap.put(entryKey, entryValue);
                            }
                        }
                    } else if (argsAnno instanceof MapHeader) {
                        // Parses pairs the same way as @MapParam, but puts them into the header
                        // map, so "token=x&lang=en" gives two headers.
                        MapHeader mapParamAnno = (MapHeader) argsAnno;
                        boolean encode = mapParamAnno.encoded();
                        String args_String = args[i] == null ? null : String.valueOf(args[i]);
                        if (args_String == null) {
                            break;
                        }
                        String[] params = args_String.split("&");
                        for (String param : params
                                ) {
                            String[] p = param.split("=");
                            if (p.length != 2) {
                                throw parameterError(method, i,
                                        "多参数请求头拼接错误",
                                        parameterType);
                            } else {
                                if (p[1] == null) {
                                    throw parameterError(method, i,
                                            "多参数请求头拼接错误",
                                            parameterType);
                                }
                            }
                            if (encode) {
                                //编码操作
                                try {
                                    p[1] = URLEncoder.encode(p[1], "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            p[1] = p[1] == null ? "" : p[1];
                            headersMap.put(p[0], p[1]);
                        }
                    }
                }
            }
        }
        // Parameters are added to the bean's existing map, which keeps the @SERVICE codes. The
        // collected headers are set as the bean's header map only when there is at least one.
        if (paramsmap.size() > 0)
            requestBean.getParam().putAll(paramsmap);
        if (headersMap.size() > 0) {
            requestBean.setHeader(headersMap);
        }
        return requestBean;
    }

    /**
     * Adds the 1-based parameter position to the message, so index 0 is reported as parameter #1.
     */
    private RuntimeException parameterError(Method method, int p, String message, Object... args) {
        return methodError(method, message + " (parameter #" + (p + 1) + ")", args);
    }


    private <T> BaseResultBean<T> structureBaseResult(Class<T> resultType) {
        return new BaseResultBean<>();
    }

    private <T> Class<?> structureReturnType(Class<T> resultType) {
        BaseResultBean<T> baseResult = new BaseResultBean<>();
        return baseResult.getClass();
    }


    //---------------------------------------------反射方式内部类----------------------------------------------
    public class MethodHandler {
        /**
         * Element type from getReturnType; it selects which factory method runs.
         */
        private Type type;

        /**
         * Request bean built for this single call.
         */
        private RequestBean bean;

        MethodHandler(Type type, RequestBean bean) {
            this.type = type;
            this.bean = bean;
        }

        /**
         * Dispatches on the element type. JSONObject calls requestJsonObject. A parameterized type
         * such as BaseResultBean<User> passes its first type argument, User, to requestBaseResult.
         * Any other type goes to request, so Flowable<User> calls request(bean, User.class).
         */
        public Flowable<?> invoke() {
            //如果没有提供请求的方式，默认使用BaseNetWorkFactory
            if (iNetWorkFactory == null) {
                // The default is stored in the builder field, so it is created once and shared by
                // later invocations.
                iNetWorkFactory = new BaseNetWorkFactory();
            }
            if (type == JSONObject.class) {
                return iNetWorkFactory.requestJsonObject(bean);
            } else if (type instanceof ParameterizedType) {
                // Only the first type argument is used, and it is cast to Class.
                Type classChild = ((ParameterizedType) type).getActualTypeArguments()[0];
                return iNetWorkFactory.requestBaseResult(bean, (Class) classChild);
            } else {
                return iNetWorkFactory.request(bean, (Class) type);
            }
        }
    }

}
