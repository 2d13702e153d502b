package com.jalvirex.tchat.utils;

/**
 * 定义类 常量
 */
public class DefineUtil {

    //请求者/反馈者/管理员端 主要回调事件常量定义

    /*** 连接 ***/
    //连接超时
    public static final int TKCC_ERR_CONNECT_TIMEOUT = 100;
    //连接中断
    public static final int TKCC_ERR_CONNECT_ABORT = 101;
    //DNS 错误
    public static final int TKCC_ERR_CONNECT_DNSERROR = 102;
    //认证错误
    public static final int TKCC_ERR_CONNECT_AUTHFAIL = 103;
    //客户端版本旧
    public static final int TKCC_ERR_CONNECT_OLDVERSION = 104;
    //视频码流超时（服务器主动关闭连接）
    public static final int TKCC_ERR_CONNECT_EXPIRE = 105;
    //用户更改IP地址
    public static final int TKCC_ERR_CONNECT_CHANGE = 106;
    //超出房间最大数限制
    public static final int TKCC_ERR_CONNECT_MAXSIZE = 107;
    //系统未知错误
    public static final int TKCC_ERR_SYSTEM_UNKNOWN = -1;
    //没有错误
    public static final int TKCC_ERR_SUCCESS = 0;

    /*** 登录认证 ***/
    //访问者拒绝登录
    public static final int TKCC_ERR_VISITOR_DENY = 201;
    //用户已登录
    public static final int TKCC_ERR_ALRADY_LOGIN = 202;
    //用户类型错误
    public static final int TKCC_ERR_USER_TYPE = 203;
    //认证错误
    public static final int TKCC_ERR_CERTIFY_FAIL = 200;

    /*** 进入房间 ***/
    //房间人数已满
    public static final int TKCC_ERR_ROOM_FULLUSER = 301;
    //进入房间错误
    public static final int TKCC_ERR_ROOM_ENTERFAIL = 302;
    //房间号错误
    public static final int TKCC_ERR_ROOM_IDINVALID = 303;
    //重复进入房间
    public static final int TKCC_ERR_ROOM_ALREADYIN = 304;
    //房间不存在
    public static final int TKCC_ERR_ROOM_NOTEXIST = 305;
    //RelayServer 服务器用户数已达最大值
    public static final int TKCC_ERR_MAX_ROOM_NUMBER = 306;
    //进入房间密码错误
    public static final int TKCC_ERR_ROOM_PASSERR = 300;

    /*** 通话邀请 ***/
    //对方拒绝
    public static final int TKCC_ERR_CALL_DENY = 600;
    //对方忙
    public static final int TKCC_ERR_CALL_BUSY = 601;
    //对方拒绝
    public static final int TKCC_ERR_CALL_REFUSE = 602;
    //取消呼叫
    public static final int TKCC_ERR_CALL_CANCEL = 603;

    /*** 音视频码流传输 ***/
    //码流传输超时
    public static final int TKCC_ERR_STREAM_TIMEOUT = 500;

    /*** 点播功能 ***/
    //  没有可用的多媒体服务节点
    public static final int TKCC_ERR_SERVER_NOMEDIA = 800;
    //  没有可用的录像服务节点
    public static final int TKCC_ERR_SERVER_NORECORD = 801;
    //  多媒体服务连接异常
    public static final int TKCC_ERR_SERVER_MEDIAOFFLINE = 802;
    /*** 用户状态错误 ***/
    //  指定用户不在房间中
    public static final int TKCC_ERR_USER_NOTINROOM = 400;
    //  指定用户不在线
    public static final int TKCC_ERR_USER_OFFLINE = 401;
    //  用户ID为空
    public static final int TKCC_ERR_USER_IDINVALID = 402;
    //  用户已经登录
    public static final int TKCC_ERR_USER_LOGINED = 403;

    /*** 录像错误 ***/
    //  创建录像对象失败
    public static final int TKCC_ERR_RECORD_CREATEFAIL = 700;
    //  录像授权认证失败
    public static final int TKCC_ERR_RECORD_AUTHFAIL = 701;
    //  创建录像文件失败
    public static final int TKCC_ERR_RECORD_CREATEFILEFAIL = 702;
    //  录像写文件失败
    public static final int TKCC_ERR_RECORD_WRITEFILEFAIL = 703;
    //  录像已经启动
    public static final int TKCC_ERR_RECORD_ALREADYSTARTED = 704;
    //  录像启动超时
    public static final int TKCC_ERR_RECORD_TIMEOUT = 705;
    //  录像状态无效
    public static final int TKCC_ERR_RECORD_INVALID = 706;
    //  录像未启动
    public static final int TKCC_ERR_RECORD_NOTSTART = 707;
    //  录像进行中被中断
    public static final int TKCC_ERR_RECORD_INTERRUPT = 708;
    //  录像内部错误
    public static final int TKCC_ERR_RECORD_INTERNAL = 709;
    //  录像连接断开
    public static final int TKCC_ERR_RECORD_DISCONNECTED = 710;
    //  录像启动超时
    public static final int TKCC_ERR_RECORD_STARTTIMEOUT = 711;
    //  录像停止超时
    public static final int TKCC_ERR_RECORD_STOPTIMEOUT = 712;

    //通知消息值  参考NOTIFY_MESSAGE 枚举
    public static final int TKCC_USERSTATE_UNKNOWN = 0;//  未知,相当于不支持或者不可用
    public static final int TKCC_USERSTATE_USERID = 1;//  USERID,int 指针
    public static final int TKCC_USERSTATE_USERSTATUS = 2;//  USERSTATUS,int 指针
    public static final int TKCC_USERSTATE_RECORDING = 3;//  RECORDING,int 指针
    public static final int TKCC_USERSTATE_NICKNAME = 4;//  NICKNAME,char* 指针
    /**
     * This shares the value 4 with TKCC_USERSTATE_NICKNAME, so the two cannot be told apart by
     * value alone.
     */
    public static final int TKCC_USERSTATE_LINKCLOSED = 4;//  LINKCLOSED,int 指针
    public static final int TKCC_USERSTATE_DEVICETYPE = 5;//  DEVICETYPE,char* 指针

    //录像通知 参考RECORD_NOTIFY_TYPE 枚举
    public static final int TKCC_RECORD_NOTIFY_START = 1;//  录像启动
    public static final int TKCC_RECORD_NOTIFY_ERROR = 2;//  录像错误
    public static final int TKCC_RECORD_NOTIFY_STOP = 3;//  录像停止

    //截图标志位 参考SNAPSHOT_MASK 枚举
    public static final int TKCC_SNAPSHOT_FLAGS_FILE = 0x00;//  文件
    public static final int TKCC_SNAPSHOT_FLAGS_DATA = 0x01;//  数据流

    //打开指定流音视频录像 Flags 定义
    public static final int TKCC_RECORD_FLAGS_CLIENT = 0x01;//  客户端录制
    public static final int TKCC_RECORD_FLAGS_STREAM = 0x02;//  流录制
    public static final int TKCC_RECORD_FLAGS_SERVER = 0x04;//  服务端录制
    public static final int TKCC_RECORD_FLAGS_AUDIO = 0x10;//  声音录像
    public static final int TKCC_RECORD_FLAGS_VIDEO = 0x20;//  视频录像

    //流控制类型 参考STREAMPLAY 枚举
    public static final int TKCC_STREAMPLAY_CTRL_PLAY = 0x01;//  播放
    public static final int TKCC_STREAMPLAY_CTRL_PAUSE = 0x02;//  暂停
    public static final int TKCC_STREAMPLAY_CTRL_STOP = 0x03;//  停止


    //设置会话参数定义 源于TKCC_SOCKET_OPTION 枚举
    public static final int TKCC_SO_CORESDK_MAIN_VERSION = 0x01;//  Core SDK主版本号
    public static final int TKCC_SO_CORESDK_SUB_VERSION = 0x02;//  Core SDK分版本号
    public static final int TKCC_SO_CORESDK_BUILD_TIME = 0x03;//  Core SDK版本建立时间
    public static final int TKCC_SO_CORESDK_STAGE_VERSION = 0x27;// Core SDK阶段版本
    public static final int TKCC_SO_TMPDIR_RECORD = 0x04;// 设置录像临时文件路径
    public static final int TKCC_SO_TMPDIR_SNAPSHOT = 0x05;// 设置截图临时文件路径
    public static final int TKCC_SO_TMPDIR_CORESDK = 0x06;// 设置CoreSDK的临时文件路径
    public static final int TKCC_SO_RECONNECT = 0x07;//  界面传入是否需要重连信号
    public static final int TKCC_SO_LOG_LEVEL = 0x08;//  设置或获取日志等级
    public static final int TKCC_SO_LOCAL_VIDEO_BITRATE = 0x09;//  本地码流大小
    /**
     * The stated ranges are described only in comments and are not enforced by any code here.
     */
    public static final int TKCC_SO_LOCAL_VIDEO_FPS = 0x0A;//  视频采集帧率 1~25
    public static final int TKCC_SO_LOCAL_VIDEO_GOP = 0x0B;//  视频编码关键帧间隔 1~25 秒
    public static final int TKCC_SO_LOCAL_VIDEO_WIDTH = 0x0C;//  视频采集宽度 160~2048
    public static final int TKCC_SO_LOCAL_VIDEO_HEIGHT = 0x0D;//  视频采集高度 120~1556
    public static final int TKCC_SO_LOCAL_AUDIO_AEC_LEVEL = 0x0F;//  降噪音量
    public static final int TKCC_SO_ENABLE_OTM_MODE = 0x22;//  是否开启动态规则
    public static final int TKCC_SO_ENABLE_AUDIO_TRANS = 0x23;//  是否禁用语音数据传输
    public static final int TKCC_SO_ENABLE_VIDEO_TRANS = 0x24;//  是否禁用视频数据传输
    public static final int TKCC_SO_VIDEO_STRECH_FILLING = 0x2A;//  是否拉伸视频填充
    public static final int TKCC_SO_VIDEO_RC_MODES = 0x33;//  码流模式，0：ARM QVGA模式、1:ARM VGA模式、2:X86 QVGA模式、3:X86 VGA模式
    public static final int TKCC_SO_ENABLE_VOICE_COMMUNICATION = 0x34;//  设置或获取语聊开关状态(0:关闭1:开启)
    public static final int TKCC_SO_OUTPUT_AUDIO_DATA = 0x2E;//  设置或获取音频输出数据
    public static final int TKCC_SO_OUTPUT_VIDEO_DATA = 0x2F;//  设置或获取视频输出数据
    public static final int TKCC_SO_OUTPUT_PEER_AUDIO_DATA = 0x30;//  设置或获取对方音频数据
    public static final int TKCC_SO_OUTPUT_PEER_VIDEO_DATA = 0x31;//  设置或获取对方视频数据

    //通话事件类型定义 参考CALL_EVENT 枚举
    public static final int TKCC_VIEDOCALL_EVENT_REQUEST = 0x01;//  通话请求，对方需要进行通话邀请回复
    public static final int TKCC_VIEDOCALL_EVENT_REPLY = 0x02;//  通话回复，请求者需要接收通话回复的结果
    public static final int TKCC_VIEDOCALL_EVENT_START = 0x03;//  通话开始，音视频数据开始传输
    public static final int TKCC_VIEDOCALL_EVENT_FINISH = 0x04;//  通话结束，音视频数据停止传输

    //通话音频设备类型 参考AudioDev 枚举
    public static final int TKCC_AD_WAVEIN = 0x01;//采集
    public static final int TKCC_AD_WAVEOUT = 0x02;//播放

    //通话模式 参考CallType 枚举
    public static final int TKCC_CT_VIDEO = 0x01;//视频
    public static final int TKCC_CT_AUDIO = 0x02;//音频

    //音视频设备类型 参考设备类型 枚举
    public static final int TKCC_DT_VIDEOCAPTURE = 0x01;//  视频采集
    public static final int TKCC_DT_AUDIOCAPTURE = 0x02;//  音频采集
    public static final int TKCC_DT_AUDIOPLAYER = 0x03;//  音频播放
}
