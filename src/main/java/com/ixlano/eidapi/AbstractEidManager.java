package com.ixlano.eidapi;

/**
 * @ingroup EidSdk
 * @defgroup EidSdkInterface eID管理接口
 * @{
 */
/**
 * @brief eID manager抽象类
 *
 * @note eID manager抽象定义了eID manager的功能api声明
 */

public abstract class AbstractEidManager {
  /** @brief eID版本号 */
  public abstract int      getVersion();
  /**
   * @brief eID是否被安装/支持
   *
   * @retval true 设备安装并支持eID
   * @retval false 设备没有安装或者不支持eID
   */
  public abstract boolean  isSupporteID();
  /**
   * @brief 获取eID状态信息
   *
   * @return 返回eID的状态
   */
  public abstract int      geteIDState();

  /**
   * @brief 获取eID设备基本信息
   *
   ***/
  public abstract SeIDInfo       geteIDInfo();
  /**
   * @brief 获取统一认证号脱敏数据
   *
   * @param type 脱敏类型
   *
   * @return 返回根据type指定的脱敏类型脱敏后的统一认证号
   */
  public abstract String geteIDDesensitizedIDData(int type);
  /**
   * @brief 获取统一认证号密文
   *
   * @param pin 个人签名码
   *
   * @return 返回根据pin加密的统一认证号密文
   */
  public abstract String geteIDSecureIDData(String pin);
  /**
   * @brief 申请eID设备证书
   *
   *
   * @return 返回eID设备证书申请信息
   */
  public abstract String applyeIDCertificate();
  /**
   * @brief 安装eID设备证书
   *
   * @param content 证书内容
   *
   * @return 返回eID设备证书安装情况
   */
  public abstract String installeIDCertificate(String content);

  /**
   * @brief 检测是否存在eID设备证书
   *
   *
   * @return 返回是否存在eID设备证书
   */

  public abstract boolean haseIDCertificate();

  /**
   * @brief 获取安全/真人核验照片
   *
   * @return 返回安全/真人拍照照片信息
   */

  public abstract String getSecureFaceData();
  /**
   * @brief 获取身份证文字/真人核验照片
   *
   * @return 返回身份证文字/真人拍照照片信息
   */

  public abstract String getSecureFaceData(byte[] opt);
  /**
   * @brief 获取身份证文字/真人核验照片
   *
   * @param picType 获取照片的格式 包括YUV，BMP，PNG，JPEG
   *
   * @return 返回按格式命名的身份证文字/真人拍照照片信息
   */
  public abstract String getSecureFaceData(byte[] opt, int picType);

  /**
   * @brief 操作eID卡
   *
   * @param data 待处理的操作数据
   * @param msType 操作结果的返回数据格式
   *
   * @return 返回根据msType指定的数据格式的操作结果
   */
  public abstract String processCommand(byte[] data, int msType);
  /**
   * @brief 获取身份证信息
   *
   * @param opt 获取方式
   *
   * @return 返回身份证信息
   */
  public abstract SeIDIDCard geteIDIDCard(int opt);

  /**
   * @brief 获取随机数
   *
   * @return 返回随机数
   */
  public abstract String getRandomData();

  /**
   * @brief 获取初始化产生的会话数据
   *
   * @param content 应用与服务器交互信息
   *
   * @return 返回初始化产生的会话数据
   */
  public abstract SessionResult initSign(String content);

  /**
   * @brief 授权签名
   *
   * @param id 初始化产生的会话数据中的id值
   * @param extInfo 扩展信息
   *
   * @return 返回授权签名结果信息
   */
  public abstract String finishSign(long id, int extInfo);
  /**
   * @brief 授权签名
   *
   * @param id 初始化产生的会话数据中的id值
   * @param extInfo 扩展信息
   * @param content 签名照片数据（jpeg格式）
   *
   * @return 返回授权签名结果信息
   */
   public abstract String finishSign(long id, int extInfo, byte[] content);
  /**
   * @brief 授权签名
   *
   * @param id 初始化产生的会话数据中的id值
   * @param extInfo 扩展信息
   * @param content 签名照片数据
   * @param picType 签名照片类型
   *
   * @return 返回授权签名结果信息
   */
   public abstract String finishSign(long id, int extInfo, byte[] content, int picType);

  /**
   * @brief 放弃签名
   *
   * @param id 初始化产生的会话数据中的id值
   * @return 返回放弃签名结果信息
   */
  public abstract boolean  abortSign(long id) ;
  /** @brief 账户认证 */
  final public int ACCOUNT_AUTH          = 2;
  /** @brief 指纹认证 */
  final public int FINGERPRINT_AUTH         = 1;

  /** @brief yuv格式 */
  final public int YUV_PICTURE         = 1;
  /** @brief bmp格式 */
  final public int BMP_PICTURE         = 2;
  /** @brief png格式 */
  final public int PNG_PICTURE         = 3;
  /** @brief jpeg格式 */
  final public int JPEG_PICTURE         = 4;
  /**
   * @brief 清除签名数据
   *
   * @param id 初始化产生的会话数据中的id值
   *
   * @return true清除成功，false清除失败
   */
  public abstract boolean  clear(int id);

  /**
   * Implemented by EidManager, which returns 0xFF when no service is connected, when the service
   * major version is below 3, or when only the V1 service is bound. Otherwise it returns whatever
   * the V2 service reports. The picture and auth constants above are instance fields, not static,
   * so callers need an instance to read them. getSecureFaceData(byte[], int) accepts only the four
   * picture values 1 to 4 and rejects any other type before the remote call. The single-argument
   * getSecureFaceData and finishSign overloads default to JPEG_PICTURE.
   */
  public abstract int  confirmByTui(long id);

  /** @} */
}
