// Stand-in server (not part of the app): the account side. Answers the user-center requests that the
// app's UserCenterApi sends over ConnectionManager ("...userCenter.php?do=ACTION&..." strings) with
// the key:value text that LoginResponseHandler parses.
package com.ixvidor.standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class AccountConnection {
	static final int CHECK_ACCOUNT = 0x000100F0;
	static final int AUTO_CHECK_ACCOUNT = 0x000100F1;
	static final int AUTO_REGISTER = 0x000100F2;
	static final int REGISTER = 0x000100F3;
	static final int CHECK_DL_ACCOUNT = 0x000100F5;
	static final int ACK = 0x010B0006;

	private final StandIn server;
	private final Socket socket;
	private final String tag;
	private Wire.Sender sender;

	AccountConnection(StandIn server, Socket socket, int no) {
		this.server = server;
		this.socket = socket;
		this.tag = "[acct " + no + "] ";
	}

	void run() {
		try {
			DataInputStream in = Wire.input(socket.getInputStream());
			sender = new Wire.Sender(socket.getOutputStream());
			int[] hs = Wire.readHandshake(in);
			server.log(tag + "handshake " + hs[0] + "," + hs[1] + (hs[0] == 45 && hs[1] == 2 ? "" : " (expected 45,2)"));
			while (true) {
				Wire.Frame f = Wire.readFrame(in);
				handle(f);
			}
		} catch (EOFException e) {
			server.log(tag + "closed by client");
		} catch (IOException e) {
			server.log(tag + "connection ended: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			server.ended(socket, null);
		}
	}

	private void handle(Wire.Frame f) throws IOException {
		String path;
		try {
			path = new Wire.In(f.payload).u();
		} catch (Wire.BadPayload e) {
			server.log(tag + "IN  " + Wire.hex(f.id) + " (" + f.payload.length + " bytes, no request string)");
			ack();
			return;
		}
		Map<String, String> p = params(path);
		String action = p.get("do");
		server.log(tag + "IN  " + Wire.hex(f.id) + " " + (action == null ? "\"" + path + "\"" : describe(p)));
		switch (f.id) {
		case CHECK_ACCOUNT:
			check(0x010100F0, p.get("user_id"), p.get("password"), p.get("version"));
			break;
		case CHECK_DL_ACCOUNT:
			check(0x010100F5, baseName(p.get("user_id")), p.get("password"), p.get("version"));
			break;
		case AUTO_CHECK_ACCOUNT:
			autoCheck(baseName(p.get("user_id")), p.get("password"), p.get("version"));
			break;
		case AUTO_REGISTER:
			autoRegister();
			break;
		case REGISTER:
			register(p.get("user_id"), p.get("password"));
			break;
		default:
			server.log(tag + "   not served" + (action == null ? "" : " (do=" + action + ")"));
			ack();
			break;
		}
	}

	/** DL logins and quick enters of DL users carry the account name with a "dl_" prefix. */
	static String baseName(String user) {
		return user != null && user.startsWith("dl_") ? user.substring(3) : user;
	}

	private void check(int reply, String user, String password, String version) throws IOException {
		StandIn.Account a = server.findAccount(user);
		Map<String, String> kv = new LinkedHashMap<>();
		if (!refused(a, password, version, kv)) {
			kv.put("listNum", "1");
			kv.put("ip_0", StandIn.HOST);
			kv.put("port_0", String.valueOf(server.gamePort()));
			kv.put("server_id_0", StandIn.SERVER_ID);
			kv.put("server_nm_0", "Stand-in");
			kv.put("status_0", "1");
			kv.put("authenticationCode1_0", String.valueOf(a.code1));
			kv.put("authenticationCode2_0", String.valueOf(a.code2));
			kv.put("serverType_0", "2");
		}
		reply(reply, kv);
	}

	/**
	 * Puts the check's success code: 10017 a client version other than the stand-in's (with the
	 * address of the client to download, on this machine), 10001 unknown name, 10005 wrong password,
	 * else 0; tells if refused.
	 */
	private boolean refused(StandIn.Account a, String password, String version, Map<String, String> kv) {
		boolean old = !server.version.equals(version);
		String code = old ? "10017" : a == null ? "10001" : !a.password.equals(password) ? "10005" : "0";
		kv.put("success", code);
		kv.put("downloadAddress", old ? "http://" + StandIn.HOST + ":" + server.accountPort() + "/client-" + server.version + ".apk" : "0");
		return !"0".equals(code);
	}

	private void autoCheck(String user, String password, String version) throws IOException {
		StandIn.Account a = server.findAccount(user);
		Map<String, String> kv = new LinkedHashMap<>();
		if (!refused(a, password, version, kv)) {
			kv.put("status", "1");
			kv.put("server_add", server.gameAddress());
		}
		reply(0x010100F1, kv);
	}

	private void autoRegister() throws IOException {
		StandIn.Account a = server.createAutoAccount();
		Map<String, String> kv = new LinkedHashMap<>();
		kv.put("success", "0");
		kv.put("status", "1");
		kv.put("downloadAddress", "0");
		kv.put("user_id", a.name);
		kv.put("password", a.password);
		kv.put("server_id", StandIn.SERVER_ID);
		kv.put("ip", StandIn.HOST);
		kv.put("port", String.valueOf(server.gamePort()));
		kv.put("authenticationCode1", String.valueOf(a.code1));
		kv.put("authenticationCode2", String.valueOf(a.code2));
		reply(0x010100F2, kv);
	}

	private void register(String user, String password) throws IOException {
		Map<String, String> kv = new LinkedHashMap<>();
		if (!StandIn.validCredential(user) || !StandIn.validCredential(password)) {
			kv.put("success", "10016");
		} else if (server.createAccount(user, password) == null) {
			kv.put("success", "10004");
		} else {
			kv.put("success", "0");
		}
		reply(0x010100F3, kv);
	}

	private void reply(int id, Map<String, String> kv) throws IOException {
		StringBuilder text = new StringBuilder();
		StringBuilder shown = new StringBuilder();
		for (Map.Entry<String, String> e : kv.entrySet()) {
			if (text.length() > 0) {
				text.append("</br>");
				shown.append(' ');
			}
			text.append(e.getKey()).append(':').append(e.getValue());
			shown.append(e.getKey()).append(':').append(e.getKey().equals("password") ? "***" : e.getValue());
		}
		byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
		server.log(tag + "OUT " + Wire.hex(id) + " " + shown);
		sender.send(Wire.frame(id, new Wire.Out().i(body.length).raw(body).bytes()));
	}

	private void ack() throws IOException {
		server.log(tag + "OUT " + Wire.hex(ACK) + " (ack)");
		sender.send(Wire.frame(ACK, new byte[0]));
	}

	/** Splits "...?do=ACTION&k=v&..." into do=ACTION and the decoded parameters. */
	static Map<String, String> params(String path) {
		Map<String, String> p = new LinkedHashMap<>();
		int at = path.indexOf("do=");
		if (at < 0) {
			return p;
		}
		String[] parts = path.substring(at + 3).split("&");
		p.put("do", parts[0]);
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			String key = eq < 0 ? parts[i] : parts[i].substring(0, eq);
			String value = eq < 0 ? "" : parts[i].substring(eq + 1);
			try {
				value = URLDecoder.decode(value, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException ignored) {
			}
			p.put(key, value);
		}
		return p;
	}

	/** The request for the log, with the values as typed (these are local test accounts). */
	static String describe(Map<String, String> p) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (s.length() > 0) {
				s.append(' ');
			}
			s.append(e.getKey()).append('=').append(e.getValue());
		}
		return s.toString();
	}
}
