/*
 * Drives the upgrade and recommendation entries of the main menu against a local HttpServer, which
 * answers each path with the text the served map holds for it, or 404. start() runs the server
 * once and points http.proxyHost at it. Each test puts its response into served, then calls
 * menu(), which sets the proxy port and restarts the MIDlet if an earlier test ended it. Tests
 * check the Alert text, or the addresses that Phone.requested saw handed to the platform. The
 * served map and the proxy properties stay shared across all tests.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * 在线升级 and 精彩推荐, against a server on this machine that the JVM's proxy settings point at.
 */
public class OnlineTest {
	static final Map<String, String> served = new HashMap<String, String>();
	static int port;

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the system pick a free port, which is read back once the server runs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String text = served.get(exchange.getRequestURI().getPath());
			byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			// A length of -1 sends no body, so writing the empty array on a 404 adds nothing.
			exchange.sendResponseHeaders(text == null ? 404 : 200, text == null ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		Phone.start();
	}

	/** The main menu, with the MIDlet started again if a test ended it. */
	static smskb menu() {
		// Set on every call because noConnectionGivesItsAlert points the port at a closed socket.
		System.setProperty("http.proxyPort", String.valueOf(port));
		// The download test ends the MIDlet, so the test after it needs a fresh start.
		smskb m = Phone.running() ? Phone.midlet() : Phone.restart();
		// With no main menu yet, the start notice is still showing and has to be skipped first.
		if (m.mainMenu == null) {
			Phone.skipNotice(m);
		}
		m.display.setCurrent(m.mainMenu);
		Phone.await(m.mainMenu);
		return m;
	}

	static String upgrade() {
		Phone.select(4);
		return Phone.await(Alert.class).getString();
	}

	@Test
	public void newerVersionIsOfferedForDownload() {
		served.put("/down/ver_kjava.txt", "V5.320130301#http://timetable.example/down/smskb.jar");
		smskb m = menu();
		assertEquals("可以升级,下载？\r\n最新:V5.320130301\r\n当前:V5.220120515", upgrade());
		Phone.command(m.cancelCommand);
		Phone.await(m.mainMenu);
		// After the cancel, the same offer comes back, and this time its command is taken.
		upgrade();
		Phone.command(m.dynamicCommand);
		Phone.await(() -> !Phone.running()
				&& Phone.requested("http://timetable.example/down/smskb.jar"));
	}

	@Test
	public void sameVersionNeedsNoUpgrade() {
		served.put("/down/ver_kjava.txt", "V5.220120515#http://timetable.example/down/smskb.jar");
		smskb m = menu();
		assertEquals("不 需 要 升 级!", upgrade());
		Phone.command(Alert.DISMISS_COMMAND);
		Phone.await(m.mainMenu);
	}

	@Test
	public void noConnectionGivesItsAlert() throws IOException {
		smskb m = menu();
		// The socket closes when the try block ends, so nothing listens on that port and the
		// connection fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		Phone.select(4);
		assertEquals("连接失败", Phone.await(Alert.class).getTitle());
		Phone.command(Alert.DISMISS_COMMAND);
		Phone.await(m.mainMenu);
	}

	@Test
	public void recommendationsOpenTheirAddresses() {
		served.put("/app/software.txt", "\ufeff<softinfo><v>2</v><e>"
				+ "<cn>天气预报:各地天气随时查</cn><herf>http://www.timetable.example/soft/weather.htm</herf>"
				+ "<cn>公交查询:城市公交线路与换乘</cn><herf>http://www.timetable.example/soft/bus.htm</herf>"
				+ "</e></softinfo>");
		smskb m = menu();
		Phone.select(5);
		List builtIn = m.recommendList;
		Phone.await(builtIn);
		assertEquals(2, builtIn.size());
		// The built-in entries need no served text: choosing one hands over its fixed address.
		Phone.select(0);
		Phone.await(() -> Phone.requested("http://www.timetable.example/ucweb/aduc.htm"));

		// The extra list is built from software.txt, one entry for each cn with the herf that
		// follows it.
		Phone.command(m.moreCommand);
		Phone.await(() -> Phone.current() instanceof List && Phone.current() != builtIn);
		List more = (List) Phone.current();
		assertEquals("天气预报:各地天气随时查", more.getString(0));
		assertEquals(2, more.size());
		Phone.select(1);
		Phone.await(() -> Phone.requested("http://www.timetable.example/soft/bus.htm"));
		Phone.command(m.backCommand);
		Phone.await(m.mainMenu);
	}
}
