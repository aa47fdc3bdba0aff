// Stand-in server (not part of the app): a plain local account server and game server so the app's
// own login, character and world code can run without the real servers. Listens on 127.0.0.1 only
// and keeps accounts, characters and positions in memory for the length of its run.
package com.ixvidor.standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Two listeners: the account side (the app's ConnectionManager, user-center requests) and the game
 * side (the app's SocketClient). Run with {@code java com.ixvidor.standin.StandIn [accountPort
 * [gamePort]]}.
 */
public final class StandIn {
	static final String HOST = "127.0.0.1";
	static final String SERVER_ID = "1";
	static final int SLOTS = 3;
	static final long PING_MILLIS = 15000;

	/**
	 * The client version the account side takes (setting standin.version, java -Dstandin.version=V);
	 * by default the app's own, so logins go through. Any other version is answered 10017.
	 */
	final String version = System.getProperty("standin.version", "1.0.1.2");

	/** An account: name, password and the two numeric auth codes the game side checks. */
	static final class Account {
		final String name;
		String password;
		final int code1;
		final int code2;
		final Role[] slots = new Role[SLOTS];
		/** The account's store (Warehouse), shared by its characters. */
		final Warehouse warehouse = new Warehouse();

		Account(String name, String password, int code1, int code2) {
			this.name = name;
			this.password = password;
			this.code1 = code1;
			this.code2 = code2;
		}
	}

	/** A character, with the look chosen at creation and the last position reported. */
	static final class Role {
		final int id;
		final String name;
		final Account owner;
		final int slot;
		final int sect;
		final int gender;
		/** Item ids of the four parts, indexed by part (slot of SpriteTable.getGroupIds). */
		final int[] parts;
		int x;
		int y;
		int facing = 1;
		final Bag bag = new Bag();
		final Skills skills = new Skills(bag);
		final Profile profile = new Profile();
		final Settings settings = new Settings();

		Role(int id, String name, Account owner, int slot, int sect, int gender, int[] parts) {
			this.id = id;
			this.name = name;
			this.owner = owner;
			this.slot = slot;
			this.sect = sect;
			this.gender = gender;
			this.parts = parts;
			this.x = World.SPAWN_X;
			this.y = World.SPAWN_Y;
		}
	}

	private final PrintStream log;
	private final ServerSocket accountListener;
	private final ServerSocket gameListener;
	final CharList charList;
	final Maps maps;
	final Fight fight = new Fight(this);
	final InputLock inputLock = new InputLock(this);
	final Drop drop = new Drop(this);
	final Others others = new Others(this);
	final Mall mall = new Mall(this);
	final Auction auction = new Auction(this);
	final Mail mail = new Mail(this);
	final Friends friends = new Friends(this);
	final Team team = new Team(this);
	final Guild guild = new Guild(this);
	/** Folder of the screens the stand-in sends (stubs/screens). */
	final File screens;
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<Integer, Role> roles = new HashMap<>();
	private final List<GameConnection> games = new ArrayList<>();
	private final List<Socket> sockets = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger connectionNo = new AtomicInteger();
	private int nextAccountNo = 100001;
	private int nextRoleId = 1001;
	private volatile boolean closed;

	private StandIn(ServerSocket accountListener, ServerSocket gameListener, CharList charList, File screens, PrintStream log) {
		this.accountListener = accountListener;
		this.gameListener = gameListener;
		this.charList = charList;
		this.screens = screens;
		this.log = log;
		this.maps = new Maps(this, screens);
	}

	public static StandIn start(int accountPort, int gamePort, File screensDir, PrintStream log) {
		CharList charList;
		try {
			charList = CharList.load(screensDir);
		} catch (IOException e) {
			throw new UncheckedIOException("stand-in: cannot read screens in " + screensDir, e);
		}
		ServerSocket account;
		ServerSocket game;
		try {
			account = listen(accountPort);
		} catch (IOException e) {
			throw new UncheckedIOException("stand-in: cannot listen on " + HOST + ":" + accountPort, e);
		}
		try {
			game = listen(gamePort);
		} catch (IOException e) {
			try {
				account.close();
			} catch (IOException ignored) {
			}
			throw new UncheckedIOException("stand-in: cannot listen on " + HOST + ":" + gamePort, e);
		}
		StandIn s = new StandIn(account, game, charList, screensDir, log);
		s.thread("stand-in account accept", () -> s.acceptLoop(account, true));
		s.thread("stand-in game accept", () -> s.acceptLoop(game, false));
		s.thread("stand-in ping", s::pingLoop);
		s.thread("stand-in others", s.others::clockLoop);
		s.log("stand-in listening: account " + HOST + ":" + s.accountPort() + ", game " + HOST + ":" + s.gamePort()
				+ ", screens " + screensDir);
		return s;
	}

	public static void main(String[] args) {
		int accountPort = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
		int gamePort = args.length > 1 ? Integer.parseInt(args[1]) : 7778;
		start(accountPort, gamePort, new File("stubs/screens"), System.out);
		// the server threads are daemons; keep the process alive until it is stopped
		try {
			new java.util.concurrent.CountDownLatch(1).await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int accountPort() {
		return accountListener.getLocalPort();
	}

	public int gamePort() {
		return gameListener.getLocalPort();
	}

	/**
	 * For a test's set-up: an account with characters already made in its first slots (sect 0,
	 * gender 0, hair 0, face 4: the parts the app's create request carries for them), as an
	 * earlier run of the app would have left them.
	 */
	public synchronized void addAccount(String name, String password, String... characters) {
		Account a = createAccount(name, password);
		for (String character : characters) {
			createRole(a, -1, character, 0, 0, new int[] { 1000000, 1100004, 1210000, 1311000 });
		}
	}

	/** A test's own call (recharge never pays): every character made so far gets n ingots in the mall. */
	public synchronized void giveIngots(int n) {
		for (Role r : roles.values()) {
			mall.give(r.id, n);
		}
	}

	/** Stops listening and ends every connection (for the end of a test run). */
	public void close() {
		closed = true;
		try {
			accountListener.close();
			gameListener.close();
		} catch (IOException ignored) {
		}
		synchronized (sockets) {
			for (Socket s : sockets) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			sockets.clear();
		}
		log("stand-in closed");
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
		return s;
	}

	private void thread(String name, Runnable body) {
		Thread t = new Thread(body, name);
		t.setDaemon(true);
		t.start();
	}

	/** Runs body on a thread of its own after millis (for what the stand-in does on its own clock). */
	void later(long millis, Runnable body) {
		thread("stand-in timer", () -> {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				return;
			}
			if (!closed) {
				body.run();
			}
		});
	}

	private void acceptLoop(ServerSocket listener, boolean accountSide) {
		while (!closed) {
			Socket socket;
			try {
				socket = listener.accept();
			} catch (IOException e) {
				if (!closed) {
					log("accept failed: " + e);
				}
				return;
			}
			synchronized (sockets) {
				sockets.add(socket);
			}
			int no = connectionNo.incrementAndGet();
			if (accountSide) {
				AccountConnection c = new AccountConnection(this, socket, no);
				thread("stand-in account " + no, c::run);
			} else {
				GameConnection c = new GameConnection(this, socket, no);
				synchronized (games) {
					games.add(c);
				}
				thread("stand-in game " + no, c::run);
			}
		}
	}

	void ended(Socket socket, GameConnection game) {
		synchronized (sockets) {
			sockets.remove(socket);
		}
		if (game != null) {
			synchronized (games) {
				games.remove(game);
			}
		}
	}

	private void pingLoop() {
		int value = 0;
		while (!closed) {
			try {
				Thread.sleep(PING_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			value++;
			for (GameConnection g : gameConnections()) {
				g.ping(value);
			}
		}
	}

	boolean closed() {
		return closed;
	}

	List<GameConnection> gameConnections() {
		synchronized (games) {
			return new ArrayList<>(games);
		}
	}

	void log(String line) {
		synchronized (log) {
			log.println(line);
			log.flush();
		}
	}

	// ---- accounts and characters (one lock: this) ----

	String gameAddress() {
		return HOST + ":" + gamePort();
	}

	/** Names and passwords the register form accepts: 3 to 15 letters or digits. */
	static boolean validCredential(String s) {
		return s != null && s.matches("[A-Za-z0-9]{3,15}");
	}

	synchronized Account findAccount(String name) {
		return accounts.get(name);
	}

	synchronized Account findAccount(int code1, int code2) {
		for (Account a : accounts.values()) {
			if (a.code1 == code1 && a.code2 == code2) {
				return a;
			}
		}
		return null;
	}

	/** Creates an account; null when the name is taken. */
	synchronized Account createAccount(String name, String password) {
		if (accounts.containsKey(name)) {
			return null;
		}
		Account a = new Account(name, password, nextAccountNo++, 100000 + random.nextInt(900000));
		accounts.put(name, a);
		return a;
	}

	/** Creates an account with a fresh name and password (quick register). */
	synchronized Account createAutoAccount() {
		String name;
		do {
			name = "g" + (100000 + random.nextInt(900000));
		} while (accounts.containsKey(name));
		String alphabet = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			password.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return createAccount(name, password.toString());
	}

	synchronized Role findRole(int id) {
		return roles.get(id);
	}

	synchronized Role findRole(String name) {
		for (Role r : roles.values()) {
			if (r.name.equals(name)) {
				return r;
			}
		}
		return null;
	}

	synchronized boolean nameTaken(String name) {
		for (Role r : roles.values()) {
			if (r.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Creates a character in the given slot (-1: the first free one); null when that is not possible. */
	synchronized Role createRole(Account owner, int slot, String name, int sect, int gender, int[] parts) {
		if (slot < 0) {
			for (int i = 0; i < SLOTS && slot < 0; i++) {
				if (owner.slots[i] == null) {
					slot = i;
				}
			}
		}
		if (slot < 0 || slot >= SLOTS || owner.slots[slot] != null || nameTaken(name)) {
			return null;
		}
		Role r = new Role(nextRoleId++, name, owner, slot, sect, gender, parts);
		owner.slots[slot] = r;
		roles.put(r.id, r);
		return r;
	}

	synchronized boolean deleteRole(Account owner, int slot, int id) {
		Role r = roles.get(id);
		if (r == null || r.owner != owner || r.slot != slot) {
			return false;
		}
		owner.slots[slot] = null;
		roles.remove(id);
		return true;
	}

	synchronized Role[] slotsOf(Account owner) {
		return owner.slots.clone();
	}

	synchronized boolean changePassword(Account a, String oldPassword, String newPassword) {
		if (!a.password.equals(oldPassword) || !validCredential(newPassword)) {
			return false;
		}
		a.password = newPassword;
		return true;
	}

	synchronized void moveRole(Role r, int x, int y, int facing) {
		r.x = x;
		r.y = y;
		r.facing = facing;
	}
}
