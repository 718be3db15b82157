/*
 * A plain stand-in for the offer-wall platform's server and the game maker's ad server, which can't be
 * had here; not the real thing. It listens on the loopback address, port 80 (stubs/hosts points
 * server.example and ads.example there) and computes its answers from each request and the files in
 * stubs/server: POST /index.php/server speaks the offer wall's protocol, GET serves stubs/server/www.
 * Run it alone, as root, from the project folder (org.json comes from the android-all jar):
 *   java -cp target/test-classes:<android-all jar> standin.StandInServer [app list file]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers a binary offer-wall protocol and serves static files on loopback port 80. Each
 * offer-wall request has a header of a short, a byte, a short act, an int body length, a 32-byte
 * session id and 23 reserved bytes. The reply has a zero byte, the act, an int code, the JSON
 * length, 21 zero bytes and the JSON. Act 1 must come first: a client with the wrong RSA modulus
 * gets 1001 and the modulus, and otherwise its RSA-wrapped 3DES key is stored under a new session
 * id. Any other act with an unknown session gets 2. Acts 3, 4 and 7 give 0 only the first time for
 * each device, act and app (and day, for act 7); the recorded times are then merged into act 2's
 * pages of the app list.
 */
public class StandInServer
{
	private final HttpServer server;
	private final KeyPair keys;
	private final String modulus;
	private final JSONObject appList;
	private final File www = new File("stubs/server/www");
	// session id -> the client's 3DES key
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	// "device/act/app[/day]" already answered 0 -> when
	private final Map<String, Long> done = new ConcurrentHashMap<String, Long>();

	public StandInServer(String appListFile) throws Exception
	{
		appList = new JSONObject(new String(Files.readAllBytes(new File(appListFile).toPath()), StandardCharsets.UTF_8));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(512);
		keys = generator.generateKeyPair();
		modulus = ((RSAPublicKey) keys.getPublic()).getModulus().toString(16).toUpperCase();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/index.php/server", this::offerWall);
		server.createContext("/", this::file);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		new StandInServer(args.length > 0 ? args[0] : "stubs/server/applist.json");
	}

	private void offerWall(HttpExchange exchange) throws IOException
	{
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		in.readShort(); // version
		in.readByte(); // encryption
		short act = in.readShort();
		byte[] body = new byte[in.readInt()];
		byte[] sessionBytes = new byte[32];
		in.readFully(sessionBytes);
		in.readFully(new byte[23]); // reserved (read, not skipped: the exchange stream's skip passes its length by)
		in.readFully(body);
		String session = new String(sessionBytes, StandardCharsets.ISO_8859_1).replace("\0", "");
		int code = 0;
		JSONObject answer = null;
		try
		{
			if (act == 1)
			{
				JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
				if (!modulus.equalsIgnoreCase(request.optString("publickey")))
				{
					code = 1001;
					answer = new JSONObject().put("publickey", modulus);
				}
				else
				{
					Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
					String key = new String(rsa.doFinal(Base64.getMimeDecoder().decode(request.getString("sign"))), StandardCharsets.ISO_8859_1);
					new JSONObject(des3Decrypt(key, request.getString("body")));
					String id = UUID.randomUUID().toString().replace("-", "");
					sessions.put(id, key);
					answer = new JSONObject().put("sessionid", id);
				}
			}
			else if (!sessions.containsKey(session))
			{
				code = 2;
			}
			else
			{
				JSONObject request = new JSONObject(des3Decrypt(sessions.get(session), new String(body, StandardCharsets.ISO_8859_1)));
				String device = request.optString("imei") + "/" + act + "/";
				switch (act)
				{
				case 2:
					JSONArray apps = appList.getJSONArray("list");
					JSONArray page = new JSONArray();
					int len = request.getInt("len");
					String imei = request.optString("imei") + "/";
					for (int i = request.getInt("start"); i < apps.length() && page.length() < len; i++)
					{
						// the file is the starting data; this device's rewards and today's sign-ins are recorded here
						JSONObject app = new JSONObject(apps.getJSONObject(i).toString());
						Long rewarded = done.get(imei + "4/" + app.getString("app_key"));
						Long signedIn = done.get(imei + "7/" + app.getString("app_key") + "/" + LocalDate.now());
						if (rewarded != null)
						{
							app.put("active_time", rewarded.longValue());
						}
						if (signedIn != null)
						{
							app.put("signin_time", signedIn.longValue());
						}
						page.put(app);
					}
					answer = new JSONObject().put("count", apps.length()).put("sort", appList.optInt("sort")).put("list", page);
					break;
				case 3:
					int appId = request.getInt("app_id");
					code = 3001;
					for (int i = 0; i < appList.getJSONArray("list").length(); i++)
					{
						if (appList.getJSONArray("list").getJSONObject(i).getInt("app_id") == appId)
						{
							code = answered(device + appId) ? 0 : 3000;
						}
					}
					break;
				case 4:
					code = answered(device + request.getString("app_key")) ? 0 : 4000;
					break;
				case 7:
					code = answered(device + request.getString("app_key") + "/" + LocalDate.now()) ? 0 : 7001;
					break;
				default:
					code = 3; // invalid act
				}
			}
		}
		catch (Exception e)
		{
			code = 5; // decryption or parameter error
		}
		byte[] answerBody = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeShort(act);
		out.writeInt(code);
		out.writeInt(answerBody.length);
		out.write(new byte[21]);
		out.write(answerBody);
		send(exchange, 200, "application/octet-stream", bytes.toByteArray());
	}

	// true the first time: records when it was answered 0
	private boolean answered(String key)
	{
		return done.putIfAbsent(key, System.currentTimeMillis()) == null;
	}

	private static String des3Decrypt(String key, String base64) throws Exception
	{
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.ISO_8859_1))));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
	}

	private void file(HttpExchange exchange) throws IOException
	{
		File file = new File(www, exchange.getRequestURI().getPath());
		if (!file.isFile() || !file.getCanonicalPath().startsWith(www.getCanonicalPath()))
		{
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
