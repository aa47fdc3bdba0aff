package com.ixvidor.usercenter;

import com.ixvidor.core.event.ConnectionManager;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.util.ByteStream;
import com.ixvidor.view.canvas.GameView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UserCenterApi {
	private static String basePath = "/mzcq/userCenter.php?do=";
	public static String savedUser = "";
	public static String savedPassword = "";

	public static String superPassword = "";

	/**
	 * @param control 控制命令
	 * @param accountID 账号
	 * @param password 密码
	 * @param productName 产品
	 * @param channelID 渠道
	 * @param lineName 线路名
	 * @param oldPWD 已知的密码
	 * @param superPwd 密码
	 * @param newPWD 新密码
	 * @param serverName 服务器名
	 * @param ua UA
	 * @param version 版本号
	 * @param imei 手机串号
	 * @return URL
	 */
	private static String buildUrl(int control, String accountID,
			String password, String productName, String channelID,
			String lineName, String oldPWD, String superPwd, String newPWD,
			String serverName, String ua, String version, String imei) {
		String urlPath = null;

		accountID = encode(accountID);
		password = encode(password);
		productName = encode(productName);
		channelID = encode(channelID);
		lineName = encode(lineName);
		oldPWD = encode(oldPWD);
		superPwd = encode(superPwd);
		newPWD = encode(newPWD);
		serverName = encode(serverName);
		ua = encode(ua);
		version = encode(version);
		imei = encode(imei);

		switch (control) {
		case 0://验证账号
			urlPath = basePath + "checkAccount" + "&user_id=" + accountID
					+ "&password=" + password + "&product_id=" + productName
					+ "&version=" + version + "&ua=" + ua;

			break;
		case 1://注册账号
			urlPath = basePath + "register" + "&user_id=" + accountID
					+ "&channel_id=" + channelID + "&product_id=" + productName
					+ "&password=" + password + "&superpasswd=" + superPwd
					+ "&ua=" + ua + "&version=" + version + "&imei=" + imei;
			break;

		case 2://自动注册
			urlPath = basePath + "autoRegister" + "&channel_id=" + channelID
					+ "&product_id=" + productName + "&ua=" + ua + "&version="
					+ version + "&imei=" + imei;

			break;
		case 3://改密码
			urlPath = basePath + "modifyPassBySuperPs" + "&user_id=" + accountID
					+ "&flag=" + lineName + "&oldpasswd=" + oldPWD
					+ "&newpassword=" + newPWD + "&product_id=" + productName;

			break;
		case 4:
			urlPath = basePath + "all_lines" + "&user_id=" + accountID
					+ "&product_id=" + productName;
			break;

		case 5://自动验证登录
			urlPath = basePath + "autoCheckAccount" + "&user_id=" + accountID
					+ "&password=" + password + "&product_id=" + productName
					+ "&server_id=" + serverName + "&version=" + version
					+ "&ua=" + ua;

			break;
		case 6://验证DL账号
			urlPath = basePath + "checkDLAccount" + "&user_id=" + accountID
					+ "&password=" + password + "&product_id=" + productName
					+ "&ua=" + ua + "&version=" + version + "&imei=" + imei
					+ "&channel_id=" + GameView.channelCode;

			break;
		default:
			break;
		}

		return urlPath;
	}

	/**
	 * @param value 参数值
	 * @return 编码后的参数值
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 验证账号
	 * @param userName 帐号
	 * @param password 密码
	 * @param version 版本号
	 * @param ua UA
	 */
	public static void checkAccount(String userName, String password,
			String version, String ua) {
		String path = buildUrl(0, userName, password, "2011", "", "", "", "",
				"", "", ua, version, "");
		ConnectionManager.getInstance().setAddress(GameView.serverHost,
				GameView.serverPort);
		ConnectionManager.getInstance().connect();
		ByteStream bs = new ByteStream((byte) 0);
		bs.writeUTF(path);
		ConnectionManager.getInstance().sendMessage(65776, bs);

	}

	/**
	 * 自动验证登录
	 * @param userName 帐号
	 * @param password 密码
	 * @param serverName 服务器名
	 * @param version 版本号
	 * @param ua UA
	 */
	public static void autoCheckAccount(String userName, String password,
			String serverName, String version, String ua) {
		String path = buildUrl(5, userName, password, "2011", "", "", "", "",
				"", serverName, ua, version, "");
		ConnectionManager.getInstance().setAddress(GameView.serverHost,
				GameView.serverPort);
		ConnectionManager.getInstance().connect();
		ByteStream bs = new ByteStream((byte) 0);
		bs.writeUTF(path);
		ConnectionManager.getInstance().sendMessage(65777, bs);

		// 日志中不输出密码
		System.out.println("severURL"
				+ buildUrl(5, userName, "***", "2011", "", "", "", "", "",
						serverName, ua, version, ""));

	}

	/**
	 * @param accountID 账号
	 * @param channelID 渠道
	 * @param productName 产品
	 * @param password 密码
	 * @param superPassWord 超级密码
	 * @param ua UA
	 * @param version 版本号
	 * @param imei 手机串号
	 */
	public static void register(String accountID, String channelID,
			String productName, String password, String superPassWord,
			String ua, String version, String imei) {
		String urlPath = buildUrl(1, accountID, password, productName,
				channelID, "", "", superPassWord, "", "", ua, version, imei);
		ConnectionManager.getInstance().setAddress(GameView.serverHost,
				GameView.serverPort);
		ConnectionManager.getInstance().connect();
		ByteStream bs = new ByteStream((byte) 0);
		bs.writeUTF(urlPath);
		ConnectionManager.getInstance().sendMessage(65779, bs);

		savedUser = accountID;
		savedPassword = password;
	}

	/**
	 * 验证账号，不重新建立连接
	 * @param userName 帐号
	 * @param password 密码
	 * @param version 版本号
	 * @param ua UA
	 */
	public static void checkAccountQuietly(String userName, String password,
			String version, String ua) {
		String path = buildUrl(0, userName, password, "2011", "", "", "", "",
				"", "", ua, version, "");
		ConnectionManager.getInstance().setAddress(GameView.serverHost,
				GameView.serverPort);
		ByteStream bs = new ByteStream((byte) 0);
		bs.writeUTF(path);
		ConnectionManager.getInstance().sendMessage(65776, bs);

	}

	/**
	 * 验证DL账号
	 * @param userName 帐号
	 * @param password 密码
	 * @param ua UA
	 * @param version 版本号
	 * @param imei 手机串号
	 */
	public static void checkDLAccount(String userName, String password,
			String ua, String version, String imei) {
		String path = buildUrl(6, userName, password, "2011", "", "", "", "",
				"", "", ua, version, imei);
		ConnectionManager.getInstance().setAddress(GameView.serverHost,
				GameView.serverPort);

		ConnectionManager.getInstance().connect();
		ByteStream bs = new ByteStream((byte) 0);
		bs.writeUTF(path);
		ConnectionManager.getInstance().sendMessage(65781, bs);

	}

	/**
	 * @param channelID 渠道
	 * @param ua UA
	 * @param version 版本号
	 * @param imei 手机串号
	 */
	public static void autoRegister(String channelID, String ua,
			String version, String imei) {
		String urlPath = buildUrl(2, "", "", "2011", channelID, "", "", "", "",
				"", ua, version, imei);
		ConnectionManager.getInstance().setAddress(GameView.serverHost,
				GameView.serverPort);
		ConnectionManager.getInstance().connect();
		ByteStream bs = new ByteStream((byte) 0);
		bs.writeUTF(urlPath);
		ConnectionManager.getInstance().sendMessage(65778, bs);
	}

	/**
	 * 修改密码
	 * @param accountID 帐号
	 * @param lineName 线路名称
	 * @param oldSPWD 旧密码
	 * @param newSPWD 新密码
	 */
	public static void modifyPassword(String accountID, String lineName,
			String oldSPWD, String newSPWD) {
		String path = buildUrl(3, accountID, "", "2011", "", lineName, oldSPWD,
				"", newSPWD, "", "", "", "");
		ByteStream bs = new ByteStream((byte) 0);
		bs.writeUTF(path);
		SocketClient.getInstance().sendMessage(65780, bs);
		superPassword = newSPWD;

	}

}
