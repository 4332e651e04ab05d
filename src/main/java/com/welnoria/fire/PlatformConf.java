/*
 * Static constants: fixed ids, a product key and code, numbered operation codes and an
 * external-storage write path. The operation codes run 1 to 10, then 12, 18 and 22.
 */
package com.welnoria.fire;

import android.os.Environment;

import java.io.File;

public final class PlatformConf {
		
	public final static int CHANNEL_ID = 960;
	
	public final static int PLATFORM_ID = 1;

	public final static String PRODUCT_KEY = "YOUR_PRODUCT_KEY";
	
	public final static String PRODUCT_CODE = "YOUR_PRODUCT_CODE";
	
	public final static String DEFAULT_CHANNELID = "4000001";
	
	public final static int OP_DOWNLOAD = 1;
	
	public final static int OP_EXIT = 2;
	
	public final static int OP_ENTERGAME = 3;
	
	public final static int OP_LOGOUT = 4;
	
	public final static int OP_SEND_LOG = 5;
	

	public final static int OP_OPTIONAL_DOWNLOAD = 6;
	
	public final static int OP_FUN1 = 7;

	//下载apk包并且安装
	public final static int OP_PATCH_AND_INSTALL_PACKAGE = 8;
	
	//游戏启动的时候检查是否需要安装补丁包，没有直接跳过
	public final static int OP_INSTALL_PACKAGE_IF_NEEDED = 9;
	
	public final static int OP_create_role = 10;//创建角色
	
	public final static int OP_enter_game = 12;//标记游戏开始

	public final static int OP_enter_server = 18;//标记进入服务器
	
	public final static int OP_sendlevel = 22;//玩家等级
	
	/**
	 * Evaluated once when the class loads, so it holds the external storage root as it was then,
	 * always ending in a separator.
	 */
	public final static String extWritePath = Environment
			.getExternalStorageDirectory() + File.separator;
		
	public final static String downloadURL = "";
	
}
