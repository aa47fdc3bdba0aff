/*
 * Handles login-server replies. Most commands in handleMessage read a length-prefixed body and
 * parse it with ResponseParser into key/value entries. The "success" code then decides whether to
 * load the server list, connect to a game server, store credentials or show a message box. Each
 * parsed reply replaces the entries field, and getConfig reads only the latest set. loadServerList
 * copies the numbered keys into the static arrays, which populateServerList then reads, so those
 * arrays describe the most recent server list.
 */
package com.ixvidor.dispatch;

import com.ixvidor.core.event.ConnectionManager;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.usercenter.UserCenterApi;
import com.ixvidor.util.ByteStream;
import com.ixvidor.view.canvas.GameStateManager;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.Button;
import com.ixvidor.view.dialog.Screen;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.InputDialog;
import com.ixvidor.view.dialog.ItemListPanel;
import com.ixvidor.view.dialog.MessageBox;
import com.ixvidor.view.dialog.UiDataLoader;
import com.ixvidor.view.dialog.Widget;

import java.lang.reflect.Array;
import java.util.Vector;

public final class LoginResponseHandler {
	/**
	 * These are parallel arrays indexed by server position. loadServerList gives all eight the
	 * same length, and slot i of each describes the same server.
	 */
	private static String[] serverNames;
	private static String[] serverIps;
	private static String[] serverIds;
	private static String[] statuses;
	private static String[] authCodes1;
	private static String[] authCodes2;
	private static String[] serverTypes;
	private static String[] ports;
	/**
	 * Holds the downloadAddress value from the last reply that reached a download-address step.
	 */
	private static String downloadAddress;

	private static LoginResponseHandler instance = null;

	public static LoginResponseHandler getInstance() {
		if (instance == null) {
			instance = new LoginResponseHandler();
		}
		return instance;
	}

	/**
	 * The parser receives this handler so it can build KeyValueEntry objects tied to it.
	 */
	private ResponseParser parser = new ResponseParser(this);
	/**
	 * The list starts empty, so getConfig returns "空" for every key until the first reply is
	 * parsed.
	 */
	private Vector entries = new Vector();

	/**
	 * This is a linear search in parse order, so if a reply repeats a key, the first value wins. A
	 * missing key yields the fixed string "空", never null. parseInt rejects that string, and
	 * equals checks treat it as no match.
	 */
	private String getConfig(String key) {
		for (int i = 0; i < entries.size(); i++) {
			KeyValueEntry entry = (KeyValueEntry) entries.elementAt(i);
			if (key.equals(entry.key)) {
				return entry.value;
			}
		}
		return "空";
	}

	private static void populateServerList(ItemListPanel list) {
		// Array.newInstance with dims {n, 2} builds a String[n][2]. Column 0 holds the server name
		// and column 1 the status label.
		int[] dims = new int[] { serverNames.length, 2 };
		String[][] rows = (String[][]) Array.newInstance(String.class, dims);
		for (int ti = 0; ti < rows.length; ti++) {
			String converted = "";
			// Full-width 《 and 》 in a server name become ASCII < and >, so 《S1》 becomes <S1>.
			for (int ci = 0; ci < serverNames[ti].length(); ci++) {
				char ch = serverNames[ti].charAt(ci);
				if ('《' == ch) {
					converted += "<";
				} else if ('》' == ch) {
					converted += ">";
				} else {
					converted += ch;
				}
			}
			// Each cell is prefixed with a color tag of the form </#rrggbb>, and the name is
			// always green.
			rows[ti][0] = "</#00ff00>" + converted;
			// serverType 0 to 4 picks a colored label: good, busy, new, maintenance or offline.
			// Any other value, including "空", gets the fallback label.
			if ("0".equals(serverTypes[ti])) {
				rows[ti][1] = "</#ffff00>良好";
			} else if ("1".equals(serverTypes[ti])) {
				rows[ti][1] = "</#ff0000>火爆";
			} else if ("2".equals(serverTypes[ti])) {
				rows[ti][1] = "</#00ff00>新服";
			} else if ("3".equals(serverTypes[ti])) {
				rows[ti][1] = "</#ff0000>维护";
			} else if ("4".equals(serverTypes[ti])) {
				rows[ti][1] = "</#666666>离线";
			} else {
				rows[ti][1] = "</#666666>异常";
			}
		}
		UiDataLoader.getInstance();
		UiDataLoader.addOptionRows(list, rows, null);
		// Row i gets the hidden connection data of server i, so the rows must come back in the
		// order of rows and be no more numerous than the arrays.
		for (int i = 0; i < list.rows.size(); i++) {
			Widget option = (Widget) list.rows.get(i);
			option.setTooltip(serverIps[i]);
			option.setName(ports[i]);
			option.setSubtitle(serverIds[i]);
			option.setDescription(statuses[i]);
			option.setKeyText(authCodes1[i]);
			option.setHotkey(authCodes2[i]);
		}
	}

	private void loadServerList() {
		// The count defaults to one server when listNum is missing or not a number, because
		// parseInt("空") throws and the empty catch keeps 1. A negative listNum also keeps 1.
		// Otherwise the count is capped at entries.size(), so listNum 5 with 12 entries gives 5.
		int count = 1;
		try {
			int parsed = Integer.parseInt(getConfig("listNum"));
			if (parsed >= 0) {
				count = Math.min(parsed, entries.size());
			}
		} catch (Exception e) {
		}
		serverNames = new String[count];
		serverIps = new String[count];
		serverIds = new String[count];
		statuses = new String[count];
		authCodes1 = new String[count];
		authCodes2 = new String[count];
		serverTypes = new String[count];
		ports = new String[count];
		// Keys are numbered from 0, as in ip_0 and port_0. Any key absent from the reply is stored
		// as "空".
		for (int i = 0; i < count; i++) {
			String ip = getConfig("ip_" + i);
			String port = getConfig("port_" + i);
			serverIps[i] = ip;
			ports[i] = port;
			serverIds[i] = getConfig("server_id_" + i);
			serverNames[i] = getConfig("server_nm_" + i);
			statuses[i] = getConfig("status_" + i);
			authCodes1[i] = getConfig("authenticationCode1_" + i);
			authCodes2[i] = getConfig("authenticationCode2_" + i);
			serverTypes[i] = getConfig("serverType_" + i);
		}
		// This relies on the current guide screen holding an ItemListPanel with child id 164. Both
		// callers load serverList.ui just before calling this method.
		ItemListPanel list = (ItemListPanel) GuideManager.getInstance()
				.getCurrent().findChild(164);
		populateServerList(list);
	}

	/**
	 * Dispatches on the command id and ignores unknown commands. Each case reads its own payload
	 * layout from stream.
	 */
	public final void handleMessage(int command, ByteStream stream) {
		switch (command) {
		case 16842756: {
			// The int read here is echoed back under command 65540, followed by true when a guide
			// screen is current and false otherwise.
			ByteStream out = new ByteStream((byte) 0);

			int val1 = stream.readInt();
			out.writeInt(val1);
			if (GuideManager.getInstance()
					.getCurrent() != null) {
				out.writeBoolean(true);
				SocketClient.getInstance()
						.sendMessage(65540, out);
			} else {
				out.writeBoolean(false);
				SocketClient.getInstance()
						.sendMessage(65540, out);
			}
			GameView.hideOverlay();
			break;
		}
		case 16842922: {
			// The flag goes straight to setInputLocked. This case leaves the overlay unchanged.
			boolean lock = stream.readBoolean();
			GameView.setInputLocked(lock);
			break;
		}
		case 16842992: {
			GameView.hideOverlay();
			// The body is an int length followed by that many bytes of key/value text.
			int responseSize = stream.readInt();
			byte[] responseData = stream.readBytes(responseSize);
			entries = parser.parseEntries(responseData);
			// The login-server connection is closed once the body has been read, before any branch
			// acts on it.
			ConnectionManager.getInstance()
					.disconnect();
			String loginResult = getConfig("success");
			// Codes 0 and 10002 both lead to the server list.
			if ("0".equals(loginResult) || "10002".equals(loginResult)) {
				downloadAddress = getConfig("downloadAddress");
				// A downloadAddress of "0" clears the pack URL instead of storing it.
				if (!"0".equals(downloadAddress)) {
					GameView.setPackUrl(downloadAddress);
				} else {
					GameView.setPackUrl("");
				}
				// The resource is loaded before loadServerList because that method looks up child
				// 164 on the current guide screen.
				UiDataLoader.getInstance()
						.loadResource("ui/dat/serverList.ui", 42, true,
								"ui/dat/serverList.dat");
				loadServerList();
				GameView.hideOverlay();
			} else if ("10001".equals(loginResult)) {
				MessageBox.show("用户不存在", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10002".equals(loginResult)) {
				MessageBox.show("用户已经在线", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10005".equals(loginResult)) {
				MessageBox.show("密码不正确", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10007".equals(loginResult)) {
				MessageBox.show("该账号已被封，请与客服联系", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10017".equals(loginResult)) {
				// The download URL is stored before the two-button dialog appears.
				GameView.setPackUrl(getConfig("downloadAddress"));
				MessageBox.show("客户端版本不符，是否下载最新客户端？", "确定", "取消",
						167837749, 0);
				GameView.hideOverlay();
			} else {
				MessageBox.show("登录超时请重试", "确定", null, 0, 0);
				GameView.hideOverlay();
			}
			break;
		}
		case 16842993: {
			GameView.hideOverlay();
			int len = stream.readInt();
			byte[] data = stream.readBytes(len);
			entries = parser.parseEntries(data);
			ConnectionManager.getInstance()
					.disconnect();
			String value = getConfig("success");
			// Even on success, entry needs status "1". Any other status shows a dialog and leaves
			// without connecting.
			if ("0".equals(value)) {
				String status = getConfig("status");
				if (!"1".equals(status)) {
					MessageBox.show("服务器尚未开启", "确定", null, 0, 0);
					GameView.hideOverlay();
					break;
				}
				downloadAddress = getConfig("downloadAddress");
				if (!"0".equals(downloadAddress)) {
					GameView.setPackUrl(downloadAddress);
				} else {
					GameView.setPackUrl("");
				}
				// The player name, player id, server id and both auth codes come from stored
				// login-info slots 0, 6, 3, 4 and 5. Only the address comes from this reply.
				String playername = GameView.getLoginInfo(0);
				String playerIdStr = GameView.getLoginInfo(6);
				String serverId = GameView.getLoginInfo(3);
				String authCode1 = GameView.getLoginInfo(4);
				String authCode2 = GameView.getLoginInfo(5);
				String addr = getConfig("server_add");
				// server_add is split at ':', so "host:7000" gives ip "host" and port "7000".
				String ip = addr.split(":")[0];
				String port = addr.split(":")[1];
				int playerId = -1;
				// A stored player id that is not a number stops here with a dialog, before any
				// connection is made.
				try {
					playerId = Integer.parseInt(playerIdStr);
				} catch (Exception e) {
					MessageBox.show("角色ID错误！", "确定", null, 0, 0);
					GameView.hideOverlay();
					break;
				}
				// The enter packet holds, in order, the version string, platform, layout width and
				// height, name, server id and player id.
				ByteStream pack = new ByteStream((byte) 0);
				pack.writeUTF("1.0.1.2");
				pack.writeUTF(GameView.platform);
				pack.writeInt(GameView.layoutWidth);
				pack.writeInt(GameView.layoutHeight);
				pack.writeUTF(playername);
				pack.writeUTF(serverId);
				pack.writeInt(playerId);
				// The address and auth codes are set before connect, and 131088 is sent only after
				// connecting.
				SocketClient.getInstance().setAddress(ip, port);
				SocketClient.setEndpoint(authCode1, authCode2);
				SocketClient.getInstance().connect();
				SocketClient.getInstance()
						.sendMessage(131088, pack);
				// Both the view screen and the game state switch to 14.
				GameView.setScreen(14);
				GameStateManager.setState(14);
				GameView.hideOverlay();
			} else if ("10001".equals(value)) {
				MessageBox.show("用户不存在", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10002".equals(value)) {
				MessageBox.show("用户已经在线", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10005".equals(value)) {
				MessageBox.show("密码不正确", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10007".equals(value)) {
				MessageBox.show("该账号已被封，请与客服联系", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10017".equals(value)) {
				GameView.setPackUrl(getConfig("downloadAddress"));
				MessageBox.show("客户端版本不符，是否下载最新客户端？", "确定", "取消",
						167837749, 0);
				GameView.hideOverlay();
			} else {
				MessageBox.show("快速进入超时请重试", "确定", null, 0, 0);
				GameView.hideOverlay();
			}
			break;
		}
		case 16842994: {
			GameView.hideOverlay();
			int length = stream.readInt();
			byte[] buffer = stream.readBytes(length);
			Vector data = parser.parseEntries(buffer);
			ConnectionManager.getInstance()
					.disconnect();
			entries = data;
			String result = getConfig("success");
			if ("0".equals(result)) {
				String status = getConfig("status");
				if (!"1".equals(status)) {
					MessageBox.show("服务器尚未开启", "确定", null, 0, 0);
					break;
				}
				downloadAddress = getConfig("downloadAddress");
				if (!"0".equals(downloadAddress)) {
					GameView.setPackUrl(downloadAddress);
				} else {
					GameView.setPackUrl("");
				}
				// On success the reply carries new credentials and a server endpoint. They are
				// written to login-info slots 0, 1, 3, 4 and 5 and saved. The socket gets its
				// address and auth codes but is not connected here.
				String userId = getConfig("user_id");
				String password = getConfig("password");
				String serverId = getConfig("server_id");
				String ip = getConfig("ip");
				String port = getConfig("port");
				String authCode1 = getConfig("authenticationCode1");
				String authCode2 = getConfig("authenticationCode2");
				GameView.setLoginInfo(0, userId);
				GameView.setLoginInfo(1, password);
				GameView.setLoginInfo(3, serverId);
				GameView.setLoginInfo(4, authCode1);
				GameView.setLoginInfo(5, authCode2);
				GameView.saveLoginInfo();
				SocketClient.getInstance().setAddress(ip, port);
				SocketClient.setEndpoint(authCode1, authCode2);
				// This loads the quick-new-player screen with id 79 instead of the server list.
				UiDataLoader.getInstance()
						.loadResource(
								"ui/dat/quickNewPlayer_5800.ui",
								79,
								true,
								"ui/dat/quickNewPlayer_5800.dat");
				break;
			}
			// Failure codes only show a dialog, since the overlay was already hidden on entry.
			if ("10001".equals(result)) {
				MessageBox.show("用户不存在", "确定", null, 0, 0);
			} else if ("10002".equals(result)) {
				MessageBox.show("用户已经在线", "确定", null, 0, 0);
			} else if ("10005".equals(result)) {
				MessageBox.show("密码不正确", "确定", null, 0, 0);
			} else if ("10007".equals(result)) {
				MessageBox.show("该账号已被封，请与客服联系", "确定", null, 0, 0);
			} else if ("10017".equals(result)) {
				GameView.setPackUrl(getConfig("downloadAddress"));
				MessageBox.show("客户端版本不符，是否下载最新客户端？", "确定", "取消",
						167837749, 0);
			} else {
				MessageBox.show(" 快速注册超时请重试", "确定", null, 0, 0);
			}
			break;
		}
		case 16842995: {
			GameView.hideOverlay();
			int packetSize = stream.readInt();
			byte[] packetData = stream.readBytes(packetSize);
			entries = parser.parseEntries(packetData);
			// Unlike the login cases, this case does not close the connection.
			String registerState = getConfig("success");
			if ("0".equals(registerState)) {
				// On success the login form is filled with the saved credentials. The form is the
				// screen of type 20, with children 51 (user name), 52 (password) and 67 (remember
				// toggle).
				Screen container = GuideManager.getInstance().findByType(20);
				InputDialog usernameField = (InputDialog) container
						.findChild(51);
				InputDialog passwordField = (InputDialog) container
						.findChild(52);
				Button rememberToggle = (Button) container
						.findChild(67);
				usernameField
						.setText(UserCenterApi.savedUser);
				passwordField
						.setText(UserCenterApi.savedPassword);
				rememberToggle.checked = true;
				// clearLoginInfo runs before slots 0 and 1 are rewritten and saved.
				GameView.clearLoginInfo();
				GameView.setLoginInfo(0,
						UserCenterApi.savedUser);
				GameView.setLoginInfo(1,
						UserCenterApi.savedPassword);
				GameView.saveLoginInfo();
				// The saved account is then checked, using the same version string and platform as
				// the enter packet.
				UserCenterApi.checkAccountQuietly(
								UserCenterApi.savedUser,
								UserCenterApi.savedPassword,
								"1.0.1.2", GameView.platform);
			} else if ("10004".equals(registerState)) {
				MessageBox.show("用户ID已存在", "确定", null, 0, 0);
			} else if ("10016".equals(registerState)) {
				MessageBox.show("用户名和密码不合法，请输入3至15位英文或数字。", "确定", null, 0, 0);
			} else {
				MessageBox.show("注册超时请重试", "确定", null, 0, 0);
			}
			break;
		}
		case 16842996: {
			GameView.hideOverlay();
			// Here the body is a bare int result, not key/value text. On 0,
			// UserCenterApi.superPassword is stored in slot 1 and saved.
			int result = stream.readInt();
			if (result == 0) {
				MessageBox.show("修改密码成功！", "确定", null, 0, 0);
				GameView.setLoginInfo(
								1,
								UserCenterApi.superPassword);
				GameView.saveLoginInfo();
			} else {
				MessageBox.show("修改密码失败，请重试。", "确定", null, 0, 0);
			}
			break;
		}
		// This follows the same flow as 16842992, but loads the server list with id 221 and adds a
		// 10020 login-failure message.
		case 16842997: {
			GameView.hideOverlay();
			int dataSize = stream.readInt();
			byte[] responseData = stream.readBytes(dataSize);
			entries = parser.parseEntries(responseData);
			ConnectionManager.getInstance()
					.disconnect();
			String loginResult = getConfig("success");
			if ("0".equals(loginResult) || "10002".equals(loginResult)) {
				downloadAddress = getConfig("downloadAddress");
				if (!"0".equals(downloadAddress)) {
					GameView.setPackUrl(downloadAddress);
				} else {
					GameView.setPackUrl("");
				}
				UiDataLoader.getInstance()
						.loadResource("ui/dat/serverList.ui", 221, true,
								"ui/dat/serverList.dat");
				loadServerList();
				GameView.hideOverlay();
			} else if ("10001".equals(loginResult)) {
				MessageBox.show("用户不存在", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10002".equals(loginResult)) {
				MessageBox.show("用户已经在线", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10005".equals(loginResult)) {
				MessageBox.show("密码不正确", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10007".equals(loginResult)) {
				MessageBox.show("该账号已被封，请与客服联系", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else if ("10017".equals(loginResult)) {
				GameView.setPackUrl(getConfig("downloadAddress"));
				MessageBox.show("客户端版本不符，是否下载最新客户端？", "确定", "取消",
						167837749, 0);
				GameView.hideOverlay();
			} else if ("10020".equals(loginResult)) {
				MessageBox.show("登录失败", "确定", null, 0, 0);
				GameView.hideOverlay();
			} else {
				MessageBox.show("登录超时请重试", "确定", null, 0, 0);
				GameView.hideOverlay();
			}
			break;
		}
		default:
			break;
		}
	}
}
