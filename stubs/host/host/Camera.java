/*
 * Stand-in for the car camera of both lines (a device that can't be had here). One HTTP server on
 * 127.0.0.1 at a free port answers the ly line's command API (/?custom=1&cmd=N, XML answers) and
 * serves the SD card, a folder (-Dcamera.sd, default a new temp folder): files at their own paths,
 * found case-insensitively like on a FAT card, "?custom=1&cmd=4001" thumbnails, and the cam line's
 * /PHOTO/, /VIDEO/ and /INDEX/ paths; a second port (camera.push.port) pushes the record state to
 * the ly line. Settings, Wi-Fi name and password and recording live in memory. Frames are drawn from that state and JPEG-encoded; a clip (.mov) is its frames back to
 * back, FPS a second, so thumbnails and previews come from its own frames. Its /INDEX/<stamp>.tar
 * holds one preview per started 20 s, named with that preview's own time. The ly audio switch
 * (2007) is inverted as the app reads it: par=0 turns audio on and 3014 then reports 1. A clip or
 * photo made at the camera's own buttons is told to the app through madeHere while a call is open.
 * Going out of range (off) halfway through a body breaks the connection off, as a lost Wi-Fi does.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Camera {
	public static final int W = 640, H = 480, FPS = 10;
	private static final int[] KEYS = { 1002, 2002, 2003, 2004, 2006, 2007, 2008, 2011, 3008, 1112, 1113, 1122, 1127, 1130, 1131 };
	private static final int[] DEFAULTS = { 0, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1 };
	private static Camera camera;

	public final File sd;
	public final String address;
	public final Map<Integer, Integer> settings = new TreeMap<Integer, Integer>();
	public String name = "CT_Road", pwd = "12345678";
	/** The date and time the phone last set (3005, 3006). */
	public volatile String date, time;
	/** The ly line's command push connections, told when recording starts or stops. */
	private final List<OutputStream> pushed = new CopyOnWriteArrayList<OutputStream>();
	private final long boot = System.currentTimeMillis();
	/** Out of range: takes no requests, sends no frames and breaks off a body it is sending. */
	public volatile boolean off;
	/** The thread that takes the server's connections. */
	private Thread acceptor;
	/** Wi-Fi speed for the bodies it serves, in bytes a second; 0 = as fast as the host goes. */
	public volatile int bytesPerSecond;
	private volatile long recordStart;
	/** Told of each clip or photo made at the camera's own buttons; set while the cam line has a call open. */
	public volatile Consumer<File> madeHere;
	private ServerSocket server;

	public static synchronized Camera start() throws IOException {
		if (camera == null) {
			String dir = System.getProperty("camera.sd");
			File sd = dir != null ? new File(dir) : Files.createTempDirectory("camera-sd").toFile();
			camera = new Camera(sd);
		}
		return camera;
	}

	private Camera(File sd) throws IOException {
		this.sd = sd;
		new File(sd, "PHOTO").mkdirs();
		new File(sd, "VIDEO").mkdirs();
		reset();
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final ServerSocket push = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		address = "127.0.0.1:" + server.getLocalPort();
		if (System.getProperty("camera.address") == null)
			System.setProperty("camera.address", address);
		if (System.getProperty("device.address") == null)
			System.setProperty("device.address", address);
		if (System.getProperty("camera.push.port") == null)
			System.setProperty("camera.push.port", "" + push.getLocalPort());
		listen();
		daemon("camera-push", () -> {
			while (true)
				pushed.add(push.accept().getOutputStream());
		});
		System.out.println("camera stand-in at http://" + address + "/, SD card " + sd);
	}

	private void listen() {
		final ServerSocket ss = server;
		acceptor = daemon("camera-http", () -> {
			while (true) {
				final Socket s = ss.accept();
				daemon("camera-request", () -> serve(s));
			}
		});
	}

	/** Whether it sends live frames: switched on and in range. */
	public boolean sending() {
		return !off && !server.isClosed();
	}

	/** Switches the camera off (its address takes no connection, no frames go out) or on again at the same address. */
	public synchronized void power(boolean on) throws IOException, InterruptedException {
		if (on == !server.isClosed())
			return;
		if (on) {
			server = new ServerSocket(server.getLocalPort(), 50, InetAddress.getLoopbackAddress());
			listen();
		} else {
			server.close();
			acceptor.join(); // the socket closes only once the accepting thread has left accept()
		}
	}

	interface Job {
		void run() throws Exception;
	}

	private static Thread daemon(String name, Job job) {
		Thread t = new Thread(name) {
			public void run() {
				try {
					job.run();
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	public synchronized void reset() {
		for (int i = 0; i < KEYS.length; i++)
			settings.put(KEYS[i], DEFAULTS[i]);
	}

	// ---- state ----

	public boolean recording() {
		return recordStart != 0;
	}

	public int recordSeconds() {
		long start = recordStart;
		return start == 0 ? 0 : (int) ((System.currentTimeMillis() - start) / 1000);
	}

	/** The camera's own record button: recording starts or stops and the change is pushed. */
	public void record(boolean on) throws IOException {
		record(on, true);
	}

	/**
	 * Starts or stops recording; stopping writes the clip from the frames of the recorded time.
	 * Only a change made at the camera is pushed: the app learns of its own 2001 from the answer.
	 */
	private void record(boolean on, boolean push) throws IOException {
		long start;
		synchronized (this) {
			if (on == recording())
				return;
			start = recordStart;
			recordStart = on ? System.currentTimeMillis() : 0;
		}
		if (!on) {
			long end = System.currentTimeMillis();
			// FPS frames a second, at least 60 (what SD playback buffers).
			int n = (int) Math.max(60, (end - start) * FPS / 1000);
			ByteArrayOutputStream clip = new ByteArrayOutputStream();
			for (int i = 0; i < n; i++)
				clip.write(frame(start + (end - start) * i / n));
			File f;
			for (long t = start; (f = new File(sd, "VIDEO/" + stamp(t) + ".mov")).exists(); t += 1000)
				;
			write(f, clip.toByteArray());
			if (push)
				told(f);
		}
		if (!push)
			return;
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>2001</Cmd>\n<Status>" + (on ? 1 : 0)
				+ "</Status>\n</Function>\n").getBytes(StandardCharsets.UTF_8);
		for (OutputStream o : pushed)
			try {
				o.write(xml);
				o.flush();
			} catch (IOException e) {
				pushed.remove(o);
			}
	}

	/** The camera's own photo button: a photo is taken and told to the app. */
	public File capture() throws IOException {
		return told(photo());
	}

	private File told(File f) {
		Consumer<File> m = madeHere;
		if (m != null)
			m.accept(f);
		return f;
	}

	/** Takes a photo from a live frame. */
	File photo() throws IOException {
		long t = System.currentTimeMillis();
		File f;
		while ((f = new File(sd, "PHOTO/" + stamp(t) + ".jpg")).exists())
			t += 1000;
		write(f, frame(System.currentTimeMillis()));
		return f;
	}

	/** Photos and clips, by name. */
	public List<File> files() {
		List<File> all = new ArrayList<File>();
		for (String d : new String[] { "PHOTO", "VIDEO" }) {
			File[] fs = new File(sd, d).listFiles();
			if (fs != null)
				all.addAll(Arrays.asList(fs));
		}
		all.sort((a, b) -> a.getName().compareTo(b.getName()));
		return all;
	}

	public void format() {
		for (File f : files())
			f.delete();
	}

	public long freeBytes() {
		return sd.getUsableSpace();
	}

	/** A path on the card ("/PHOTO/X.JPG", "A:\VIDEO\x.mov"), matched without regard to case. */
	public File file(String path) {
		File f = sd;
		for (String part : path.replace("A:", "").replace('\\', '/').split("/")) {
			if (part.isEmpty())
				continue;
			File next = null;
			String[] names = f.list();
			for (int i = 0; names != null && i < names.length; i++)
				if (names[i].equalsIgnoreCase(part))
					next = new File(f, names[i]);
			if (next == null)
				return null;
			f = next;
		}
		return f.isFile() ? f : null;
	}

	public static String stamp(long t) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t));
	}

	// ---- frames ----

	/** The picture at time t: frame number, time and recording state, JPEG-encoded. */
	public byte[] frame(long t) {
		long n = (t - boot) * FPS / 1000;
		Bitmap bm = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.HSVToColor(new float[] { n % 360, 0.6f, 0.5f }));
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.YELLOW);
		c.drawCircle(40 + (n * 12) % (W - 80), H - 60, 30, p);
		p.setColor(Color.WHITE);
		p.setTextSize(72);
		c.drawText("#" + n, 40, 140, p);
		c.drawText(new SimpleDateFormat("HH:mm:ss").format(new Date(t)), 40, 240, p);
		p.setTextSize(36);
		c.drawText(name + (recording() ? "  REC " + recordSeconds() + "s" : ""), 40, 320, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bm.recycle();
		return out.toByteArray();
	}

	/** The JPEG frames of a photo (one) or a clip (back to back). */
	public static List<byte[]> frames(File f) throws IOException {
		byte[] b = Files.readAllBytes(f.toPath());
		List<byte[]> list = new ArrayList<byte[]>();
		int start = 0;
		for (int i = 2; i + 1 < b.length; i++)
			if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xd9
					&& (i + 2 == b.length || (b[i + 2] & 0xff) == 0xff && (b[i + 3] & 0xff) == 0xd8)) {
				list.add(Arrays.copyOfRange(b, start, i + 2));
				start = i + 2;
			}
		return list;
	}

	/** A tar of preview JPGs <stamp>_<n>.jpg, one per started 20 s of the clip, each stamped with its own time. */
	static byte[] tar(File clip) throws IOException {
		long start;
		try {
			start = new SimpleDateFormat("yyyyMMddHHmmss").parse(clip.getName()).getTime();
		} catch (java.text.ParseException e) {
			throw new IOException(e);
		}
		List<byte[]> frames = frames(clip);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i * 20 * FPS < frames.size(); i++) {
			byte[] data = frames.get(i * 20 * FPS);
			byte[] h = new byte[512];
			put(h, 0, stamp(start + i * 20000L) + "_" + i + ".jpg");
			put(h, 100, "0000644");
			put(h, 108, "0000000");
			put(h, 116, "0000000");
			put(h, 124, String.format("%011o", data.length));
			put(h, 136, String.format("%011o", clip.lastModified() / 1000));
			put(h, 148, "        ");
			h[156] = '0';
			put(h, 257, "ustar");
			put(h, 263, "00");
			int sum = 0;
			for (byte x : h)
				sum += x & 0xff;
			put(h, 148, String.format("%06o", sum));
			out.write(h);
			out.write(data);
			out.write(new byte[(512 - data.length % 512) % 512]);
		}
		out.write(new byte[1024]);
		return out.toByteArray();
	}

	private static void put(byte[] h, int at, String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, h, at, b.length);
	}

	private static void write(File f, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	// ---- HTTP ----

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			StringBuilder head = new StringBuilder();
			int c;
			while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1)
				head.append((char) c);
			if (head.length() == 0 || off)
				return; // a connection that only looked whether the camera is there, or one it is out of range of
			String target = head.toString().split(" ")[1];
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> query = new TreeMap<String, String>();
			if (q >= 0)
				for (String kv : target.substring(q + 1).split("&"))
					query.put(kv.replaceAll("=.*", ""), kv.replaceAll("^[^=]*=?", ""));
			byte[] body;
			String type = "image/jpeg";
			if (path.equals("/") && query.containsKey("cmd")) {
				body = command(Integer.parseInt(query.get("cmd")), query.get("par"), query.get("str")).getBytes(StandardCharsets.UTF_8);
				type = "text/xml";
			} else {
				boolean thumbnail = "4001".equals(query.get("cmd"));
				body = get(path, thumbnail);
				if (path.endsWith(".tar"))
					type = "application/x-tar";
				else if (!thumbnail && path.toLowerCase().endsWith(".mov"))
					type = "video/quicktime";
			}
			String status = body == null ? "404 Not Found" : "200 OK";
			if (body == null)
				body = "not found".getBytes(StandardCharsets.US_ASCII);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(body);
			OutputStream os = s.getOutputStream();
			byte[] all = out.toByteArray();
			for (int i = 0; i < all.length; i += 4096) {
				if (off) {
					s.setSoLinger(true, 0); // out of range halfway: the phone's connection breaks off
					return;
				}
				os.write(all, i, Math.min(4096, all.length - i));
				os.flush();
				if (bytesPerSecond > 0)
					Thread.sleep(4096L * 1000 / bytesPerSecond);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** A file, a thumbnail or an /INDEX/ entry; null when there is none. */
	private byte[] get(String path, boolean thumbnail) throws IOException {
		if (path.toUpperCase().startsWith("/INDEX/")) {
			String n = path.substring(7);
			if (n.endsWith(".tar")) {
				File clip = file("/VIDEO/" + n.replace(".tar", ".mov"));
				return clip == null ? null : tar(clip);
			}
			File f = file("/VIDEO/" + n.replace(".jpg", ".mov"));
			if (f == null)
				f = file("/PHOTO/" + n.replace("_0.jpg", ".jpg"));
			return f == null ? null : frames(f).get(0);
		}
		File f = file(path);
		if (f == null)
			return null;
		return thumbnail ? frames(f).get(0) : Files.readAllBytes(f.toPath());
	}

	/** One command of the ly API; the XML answer. */
	synchronized String command(int cmd, String par, String str) throws IOException {
		String more = "";
		int status = 0;
		switch (cmd) {
		case 1001:
			photo();
			break;
		case 2001:
			record("1".equals(par), false);
			break;
		case 2016:
			more = "<Value>" + recordSeconds() + "</Value>";
			break;
		case 3003:
			name = str;
			break;
		case 3004:
			pwd = str;
			break;
		case 3010:
			format();
			break;
		case 3011:
			reset();
			break;
		case 3012:
			more = "<String>STANDIN-" + name + "-1.0</String>";
			break;
		case 3014:
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
			for (Map.Entry<Integer, Integer> e : settings.entrySet())
				if (e.getKey() >= 1002 && e.getKey() < 1100 || e.getKey() >= 2000)
					sb.append("<Cmd>" + e.getKey() + "</Cmd>\n<Status>" + e.getValue() + "</Status>\n");
			return sb.append("</Function>\n").toString();
		case 3015:
			return list();
		case 3017:
			more = "<Value>" + freeBytes() + "</Value>";
			break;
		case 4003:
			File f = str.startsWith("A:\\") ? file(str) : null; // the card's own path form only
			status = f != null && f.delete() ? 0 : -1;
			break;
		case 3005:
			date = str;
			break;
		case 3006:
			time = str;
			break;
		case 3001:
		case 3018:
			break;
		case 2007:
			settings.put(cmd, "0".equals(par) ? 1 : 0);
			break;
		default:
			if (!settings.containsKey(cmd) || par == null)
				status = -256;
			else
				settings.put(cmd, Integer.parseInt(par));
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
				+ "</Status>\n" + more + "</Function>\n";
	}

	/** The 3015 listing; names shown in upper case, as the card's file system reports them. */
	private String list() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>");
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		for (File f : files()) {
			String n = f.getName().toUpperCase();
			sb.append("<ALLFile><File><NAME>" + n + "</NAME><FPATH>A:\\" + f.getParentFile().getName() + "\\" + n
					+ "</FPATH><SIZE>" + f.length() + "</SIZE><TIME>"
					+ df.format(new Date(f.lastModified())) + "</TIME><ATTR>32</ATTR></File></ALLFile>");
		}
		return sb.append("</LIST>\n").toString();
	}
}
