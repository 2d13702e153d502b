/*
 * Loads the socket server address configuration from an Android XML resource into one
 * SocketAddressBean holding an AddressConfigBean per server element, then overlays site addresses
 * taken from a ServerAddressUpdateParser. parseXml walks the pull-parser events: the servers start
 * tag sets shared update and speed settings, each server start tag either builds a bean or records
 * a name-to-ref mapping in ConfigManager, and end tags collect the beans and store the list. The
 * lookup methods scan that list in order, matching either the raw name or the name mapped through
 * ConfigManager. refServer and replaceSite only act if setServerAddressUpdateParser was called
 * before parseXml.
 */
package com.android.thinkive.framework.config.parse;

import com.android.jalvirex.framework.config.parse.IParse;
import com.android.jalvirex.framework.config.parse.ServerAddressUpdateParser;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.config.SocketAddressBean;
import com.android.thinkive.framework.site.ServerAddressBean;
import com.android.thinkive.framework.site.ServerSiteBean;
import com.android.jalvirex.framework.speed.RouteStrategyFactory;
import com.android.jalvirex.framework.speed.SpeedHelper;
import com.android.jalvirex.framework.util.FormatUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.PreferencesUtil;
import com.android.jalvirex.framework.util.RandomUtil;
import com.android.jalvirex.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SocketAddressParser implements IParse{

	private Context mContext;
	private SocketAddressBean mSocketAddressBean;
	/**
	 * Static, so shared by every instance; holds each distinct refServer attribute value seen
	 * while parsing, including null when a server has no refServer attribute, and is cleared at
	 * the start of each parse that finds the resource.
	 */
	public static List<String> refServiceNameList = new ArrayList<String>();
	/**
	 * Source of updated server sites; while null, refServer and replaceSite return without
	 * changing anything.
	 */
	private ServerAddressUpdateParser serverAddressUpdateParser;

	public SocketAddressParser(Context context){
		mContext = context;
		mSocketAddressBean = new SocketAddressBean();
	}

	/**
	 * 处理引用服务
	 * @param srcServerName
	 * @param refServiceName
	 */
	private void refServer(String srcServerName, String refServiceName) {
		if(serverAddressUpdateParser == null){
			return;
		}

		// Builds a virtual entry named refServiceName that copies the description and the site
		// list of srcServerName; it is flagged as a ref type so replaceSite writes push ports for
		// it instead of ports.
		ServerAddressBean srcServer = serverAddressUpdateParser.getServerAddressUpdateBean(srcServerName);
		if (srcServer != null && !TextUtils.isEmpty(refServiceName)) {
			ServerAddressBean refServerAddress = new ServerAddressBean();
			refServerAddress.setRefServerType(true);
			refServerAddress.setServerId(refServiceName);
            refServerAddress.setDescription(srcServer.getDescription());
            // ArrayList.clone is shallow: the new entry gets its own list but shares the same
            // ServerSiteBean objects with the source.
            refServerAddress.setServerSiteBeans((ArrayList<ServerSiteBean>) srcServer.getServerSiteBeans().clone());
			serverAddressUpdateParser.putRefServer(refServiceName,refServerAddress);

		}
	}

	public ArrayList<AddressConfigBean> getAddressConfig(){
		return mSocketAddressBean.getServerList();
	}

	/**
	 * 通过微服务名取AddressConfigBean
	 * @param urlName
	 * @return
	 */
	public AddressConfigBean getAddressConfigBean(String urlName){

		// The name is first mapped through ConfigManager, whose name-to-ref pairs parseXml records
		// for server elements with a ref attribute; the first bean whose name equals the mapped
		// name is returned, null if none matches or no list exists yet.
		String refName = ConfigManager.getInstance().getRefFromUrlName(urlName);

		if(mSocketAddressBean != null && mSocketAddressBean.getServerList() != null){
			for (AddressConfigBean bean: mSocketAddressBean.getServerList()) {
				if(bean.getName().equals(refName)){
					return bean;
				}
			}
		}
		return null;
	}

	/**
	 * 通过微服务名取地址
	 * @param urlName
	 * @return
	 */
	public String getAddressConfigValue(String urlName){
		// Same mapped lookup as getAddressConfigBean, but returns the bean's priority value, or an
		// empty string when nothing matches.
		String refName = ConfigManager.getInstance().getRefFromUrlName(urlName);

		if(mSocketAddressBean != null && mSocketAddressBean.getServerList() != null){
			for (AddressConfigBean bean: mSocketAddressBean.getServerList()) {
				if(bean.getName().equals(refName)){
					return bean.getPriorityValue();
				}
			}
		}
		return "";
	}

	public SocketAddressBean getSocketAddressBean(){
		return mSocketAddressBean;
	}

	@Override
	public void parseXml(String fileName) {
		// The resource name comes from the socket-address-xml system setting and falls back to
		// socket_address when that setting is empty.
		String srcFileName = ConfigManager.getInstance().getSystemConfigValue("socket-address-xml");
		if(TextUtils.isEmpty(srcFileName)){
			srcFileName = "socket_address";
		}

		int rawId = ResourceUtil.getResourceID(mContext, "xml", srcFileName);

		// An id of zero or less means no such xml resource; returning here keeps the previous bean
		// and refServiceNameList untouched.
		if (rawId <= 0) {
			Log.d("can't find socket_address.xml file in xml dir!!!,return");
			return;
		}
		refServiceNameList.clear();
		XmlPullParser xrp = mContext.getResources().getXml(rawId);
		try {
			int eventType = xrp.getEventType();// 获取事件类型
			// bean carries the current server element from its start tag to its end tag;
			// serverList only exists once a servers start tag has been seen.
			AddressConfigBean bean = null;
			ArrayList<AddressConfigBean> serverList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = xrp.getName();
					if (tagName.equals("servers")) {//服务器
						serverList = new ArrayList<AddressConfigBean>();
						mSocketAddressBean.setUpdateUrlName(xrp.getAttributeValue(null, "updateUrlName"));//更新用微服务名
						mSocketAddressBean.setUpdateUrl(xrp.getAttributeValue(null, "updateUrl"));//更新地址
						mSocketAddressBean.setSpeedUrl(xrp.getAttributeValue(null, "speedUrl"));//测速地址和上传地址
						mSocketAddressBean.setDescription(xrp.getAttributeValue(null, "description"));//服务器描述

						// A missing or non-numeric speedTime makes parseInt throw, so the speed
						// time falls back to 1000.
						String speedTime = xrp.getAttributeValue(null, "speedTime");//测速频率时间
						try {
							int time = Integer.parseInt(speedTime);
							mSocketAddressBean.setSpeedTime(time);
						} catch (Exception e) {
							mSocketAddressBean.setSpeedTime(1000);//测速频率时间
						}

					} else if (tagName.equals("server")) {//微服务名
						String name = xrp.getAttributeValue(null, "name");//名字
						String refName = xrp.getAttributeValue(null, "ref");
                        String refUrlConfig = xrp.getAttributeValue(null, "functionConfig");
                        String socketType = xrp.getAttributeValue(null, "socketType");

						// A server with a ref attribute produces no bean: only its name-to-ref and
						// name-to-socketType pairs are stored, and bean is set to null so its end
						// tag adds nothing to the list.
						if(!TextUtils.isEmpty(refName)){
							ConfigManager.getInstance().putUrlName2RefMap(name,refName);
							ConfigManager.getInstance().putUrlName2SocketTypeMap(name, socketType);
							bean = null;
						}else{

							bean = new AddressConfigBean();//地址

						bean.setName(name);//名字
						String route = xrp.getAttributeValue(null, "route");//是否路由
						if(TextUtils.isEmpty(route)){
						    route = "true";//默认为true，走路由
                        }
						// Boolean.parseBoolean is true only for "true" in any case, so an absent
						// route means routing on, while any other text turns it off.
						bean.setRoute(Boolean.parseBoolean(route));
						bean.setDescription(xrp.getAttributeValue(null, "description"));//名字描述
						bean.setLbMode(xrp.getAttributeValue(null, "lbMode"));//负载均衡模式
                        bean.setLbModeDescription(xrp.getAttributeValue(null, "lbModeDescription"));//负载均衡模式描述
                        bean.setVityifyMode(xrp.getAttributeValue(null, "vityifyMode"));//服务默认验证模式
                        bean.setVityifyModeDescription(xrp.getAttributeValue(null, "vModeDescription"));//验证模式描述

						String routeStrategy = xrp.getAttributeValue(null, "routeStrategy");//路由策略
						bean.setRouteStrategy(routeStrategy);
                        bean.setRouter(RouteStrategyFactory.createRouteStrategy(routeStrategy));

                        bean.setClientCerPath(xrp.getAttributeValue(null, "clientCerPath"));//客户端证书文件
						bean.setServerCerPath(xrp.getAttributeValue(null, "serverCerPath"));//服务器证书文件
						bean.setRsaPrivatePath(xrp.getAttributeValue(null, "rsaPrivatePath"));//rsa认证文件

						// The finally check runs even when parsing fails, so any timeout below
						// 3000 ends up as 10000; for example "2000" becomes 10000 while "5000"
						// stays 5000.
						String timeout = xrp.getAttributeValue(null, "timeout");//超时
                        try {
                            int time = Integer.parseInt(timeout);
                            bean.setTimeout(time);
                        } catch (Exception e) {

                        }finally {
                            if(bean.getTimeout() < 3000){
                                bean.setTimeout(10000);//超时
                            }
                        }

                        String heartTime = xrp.getAttributeValue(null, "heartTime");//心跳间隔时间
                        // heartTime defaults to 5000 when the attribute is empty or not a number.
                        int timeValue = 5000;
                        if(!TextUtils.isEmpty(heartTime)){
                            try {
                                timeValue = Integer.parseInt(heartTime);
                            }catch (Exception e){
                                //异常以默认值处理
                            }
                        }
                        bean.setHeartTime(timeValue);

                        String saveCacheTime = xrp.getAttributeValue(null, "saveCacheTime");//请求后是否将请求返回数据保存到缓存
                        // saveCacheTime defaults to -1 when the attribute is empty or not a
                        // number.
                        int saveCacheTimeValue = -1;
						if(!TextUtils.isEmpty(saveCacheTime)){
							try {
                                saveCacheTimeValue = Integer.parseInt(saveCacheTime);
                            }catch (Exception e){
                                //异常以默认值处理
                            }
						}
						bean.setSaveCacheTime(saveCacheTimeValue);


						bean.setDomainList(FormatUtil.getAddressList(xrp.getAttributeValue(null, "domain")));//是否域名模式
						ArrayList<String> addressList = FormatUtil.getAddressList(xrp.getAttributeValue(null, "value"));//地址
						bean.setValue(addressList);//地址

						//移除监控关闭的地址
						ArrayList<String> validList = new ArrayList<String>();
						// Addresses whose selection flag is "0" are left out of validList;
						// validList only feeds the default choice below, while the bean's value
						// keeps every address.
						for (int i = 0; i < addressList.size(); i++) {
							String item = addressList.get(i);
							String isStation = FormatUtil.formatUrlToNoStationSelectFlag(item);
							if(!"0".equals(isStation)){
								validList.add(item);
							}
						}

						//地址手动切，优先缓存中手动切换过的地址
						if(SpeedHelper.isServerUseAddressManualMode(bean.getName()) && !bean.isManualSelectPriorityValueOver()){
							String manualSelectPriorityValue = bean.getManualSelectPriorityValue();
							if(!TextUtils.isEmpty(manualSelectPriorityValue)){
								bean.setPriorityValue(manualSelectPriorityValue);
								bean.setSelectPriorityValue(manualSelectPriorityValue);
							}
						}

						//随机生成一个默认地址
						if(TextUtils.isEmpty(bean.getPriorityValue())){
						    // With no priority yet, one valid address is picked through
						    // RandomUtil; if every address was filtered out, the priority value
						    // stays empty.
						    if(validList.size() > 0){
						        int len = validList.size();
                                int index = RandomUtil.getRandom(len);
                                bean.setPriorityValue(validList.get(index));
						    }else if(validList.size() == 1){
						        bean.setPriorityValue(validList.get(0));
						    }
                        }

						String refServerName = xrp.getAttributeValue(null, "refServer");
						bean.setRefServerName(refServerName);
						// Duplicates are skipped, so the static list holds each refServer value
						// once across all servers.
						if (!refServiceNameList.contains(refServerName)) {
							refServiceNameList.add(refServerName);
						}

						//如果，此接口用的是一个引用服务，则生成一个虚拟的服务地址
						refServer(bean.getName(), bean.getRefServerName());

						bean.setSocketType(socketType);
						bean.setSpeedPath(mSocketAddressBean.getSpeedUrl());//测速地址和上传地址
						bean.setValidValue(new ArrayList<String>());

						bean.setFunctionConfig(refUrlConfig);
						}

                        // Runs for ref and non-ref servers alike, passing each server name with
                        // its functionConfig attribute to ConfigManager.
                        ConfigManager.getInstance().initUrlConfigFile(mContext, name, refUrlConfig);

					}
					break;
				case XmlPullParser.END_TAG:
					String tagEndName = xrp.getName();
					// Beans are only collected inside a servers element, and ref-only servers are
					// skipped because their bean is null.
					if (tagEndName.equals("server") && serverList != null && bean != null) {
						serverList.add(bean);
					} else if (tagEndName.equals("servers")) {
						// The list is stored only at the servers end tag, so a document without
						// that element leaves the server list unset.
						mSocketAddressBean.setServerList(serverList);//保存所有地址
					}
					break;
				}
				eventType = xrp.next();// 获取下一个事件类型
			}

			//替换默认配置文件中的地址
			replaceSite();

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void replaceSite() {
		if(serverAddressUpdateParser == null){
			return;
		}


		// For each parsed bean that the update parser also knows by name, the address list and
		// description are rebuilt from that entry's sites.
		ArrayList<AddressConfigBean> list = mSocketAddressBean.getServerList();

		if(list == null){
			return;
		}

		for (AddressConfigBean bean : list) {
			String name = bean.getName();
			if(name == null){
				continue;
			}
			ServerAddressBean srcAddressBean = serverAddressUpdateParser.getServerAddressUpdateBean(name);
			if(srcAddressBean != null){

				StringBuilder description = new StringBuilder();
				StringBuilder value = new StringBuilder();

				ArrayList<ServerSiteBean> serverSiteList = srcAddressBean.getServerSiteBeans();
				boolean isRefServerType = srcAddressBean.isRefServerType();
				boolean inList = false;
				for (int i=0;i<serverSiteList.size(); i++){
					ServerSiteBean siteBean = serverSiteList.get(i);
					String diskPriorityValue = bean.getDiskPriorityValue();
					// The stored priority is kept if it contains any site's ip as a substring; an
					// empty disk priority never matches, so the priority is always reset in that
					// case.
					if(!TextUtils.isEmpty(diskPriorityValue) && diskPriorityValue.contains(siteBean.getIp())){
						inList = true;//优先级地址还在地址池，不变更优先级地址
					}

					description.append(siteBean.getName());
					if(i < serverSiteList.size() - 1){
						description.append("|");
					}
					// Each address is ip:port, plus :companyId when one is set, and entries are
					// joined with "|"; for example host h, port 8080 and company c give h:8080:c.
					value.append(siteBean.getIp());
					value.append(":");
					if(isRefServerType){
						//引用服务，端口问题
						value.append(siteBean.getPushPort());
					}else{
						value.append(siteBean.getPort());				}
					if(!TextUtils.isEmpty(siteBean.getCompanyId())){
						value.append(":").append(siteBean.getCompanyId());
					}

					if(i < serverSiteList.size() - 1){
						value.append("|");
					}
				}

				ArrayList<String> addressList = FormatUtil.getAddressList(value.toString());
				bean.setValue(addressList);
				bean.setDescription(description.toString());

				// When the old priority no longer matches any site, the first rebuilt address
				// becomes the priority and is saved to preferences under the server name plus
				// "_PriorityValue".
				if(!inList && addressList != null && addressList.size() > 0){
					//优先级地址已从地址池移除，重新变更优先级地址(选择列表中第一个地址)
					bean.setPriorityValue(addressList.get(0));
					PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), bean.getName() + "_PriorityValue", bean.getPriorityValue());
				}

			}

		}

		Logger.d("更新替换Socket服务器地址：", list);
	}

	public String getUpdateUrl(){
		String url = "";
		if(mSocketAddressBean != null){
			url = mSocketAddressBean.getUpdateUrl();
		}
		return url;
	}

	/**
	 * 通过SOCKET地址获取地址配置Bean的微服务名
	 * @param socketAddress：地址格式(ip:port:companyId)格式化后的地址
	 * @return
	 */
	public String getUrlName(String socketAddress){

		// The match is a substring test on each priority value, so the first bean in list order
		// whose priority value contains the given address is returned, or null if none does.
		if(mSocketAddressBean != null && mSocketAddressBean.getServerList() != null){
			for (AddressConfigBean bean: mSocketAddressBean.getServerList()) {
				String priorityValue = bean.getPriorityValue();
				if(priorityValue.contains(socketAddress)){
					return bean.getName();
				}
			}
		}
		return null;
	}

	/**
	 * 根据微服务名取地址对象
	 * @param urlName
	 * @return
	 */
	public AddressConfigBean getSrcAddressConfigBean(String urlName){

		// Unlike getAddressConfigBean, the name is compared as given, without the ConfigManager
		// ref mapping.
		if(mSocketAddressBean != null && mSocketAddressBean.getServerList() != null){
			for (AddressConfigBean bean: mSocketAddressBean.getServerList()) {
				if(bean.getName().equals(urlName)){
					return bean;
				}
			}
		}
		return null;
	}

	/**
	 * 根据微服务名取地址优先值
	 * @param urlName
	 * @return
	 */
	public String getSrcAddressConfigValue(String urlName){
		// Direct-name counterpart of getAddressConfigValue, returning an empty string when no bean
		// matches.
		if(mSocketAddressBean != null && mSocketAddressBean.getServerList() != null){
			for (AddressConfigBean bean: mSocketAddressBean.getServerList()) {
				if(bean.getName().equals(urlName)){
					return bean.getPriorityValue();
				}
			}
		}
		return "";
	}

    @Override
    public void release(){

    }

	public void setServerAddressUpdateParser(ServerAddressUpdateParser parser){
		serverAddressUpdateParser = parser;
	}
	
}
