package com.meltadex.ly.net;

/**
 * Numeric command codes. The same numbers appear as the cmd= values in the HttpUtils URLs.
 */
public class Cmd {

	 public final static int CAPTURE_SIZE		= 1002; //拍照的分辨率
	 public final static int MOTION_DET         = 2006; //设置运动侦测
	 public final static int MOVIE_SIZE         = 2002; //录影的分辨率 
	 public final static int MOVIE_CYCLICREC	= 2003; //设置CarDV 的循环录影时间
	 public final static int MOVIE_HDR			= 2004; //开启HDR 效果的宽动态
	 public final static int MOVIE_AUDIO  		= 2007; //开启录影静音       0为启动,1为关闭
	 public final static int DATE_IMPRINT	    = 2008; //开启时间戳
	 public final static int FORMAT		        = 3010; //卡格式化
	 public final static int LANGUAGE			= 3008; //设置语系
	 public final static int QUERY_CUR_STATUS   = 3014; //取得目前状态
	 public final static int MOVIE_GSENSOR_SENS = 2011; //GSensor 的灵敏度
	 public final static int SYSRESET			= 3011; //恢复出厂状态
	 
	 /**
	  * No URL in HttpUtils uses 8888.
	  */
	 public final static int AdvancedSetting	= 8888; //进入高级设置的标识，内部用
}
