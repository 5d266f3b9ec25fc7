/*
 * Stand-in for the vendor's native library behind ac10.Studio.Core.OnlineService (LAN discovery,
 * video calls, SD listing and playback, cam commands, AVI recorder, RTSP and the ly command push),
 * which can't be had here. A Robolectric shadow, named in robolectric.properties, implementing the
 * natives that jobs reach: each asks the camera stand-in (host.Camera) and calls back into the real
 * OnlineService, from threads of its own, with the values of the device protocol. A device counts as
 * there when its address (device.address for the cam line, the address handed over for the ly line)
 * takes a connection. Card sizes (202) are in MB; a preview <stamp>_<n>.jpg stands for second 20 n
 * of its clip, and a playback seek (1129) plays the clip it names from there: a playback stays
 * open for seeks until DoLanClose, while a range download ends with -110. While a call is open, a
 * clip or photo made at the camera is pushed as a 1110 event.
 */
package host;

import ac10.Studio.Core.OnlineService;

import com.hk.calnovan.Value;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = OnlineService.class, isInAndroidSdk = false)
public class ShadowOnlineService {
	private static final int[] CAM_SETTINGS = { 1112, 1113, 1122, 1127, 1130, 1131 };
	@RealObject
	private OnlineService real;
	private Camera cam;
	private volatile Thread live, sd;
	private volatile boolean paused;
	private volatile String seekFile;
	private volatile int generation;
	private int calls;
	private OutputStream avi;
	private Socket push;

	private Camera cam() {
		try {
			if (cam == null)
				cam = Camera.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return cam;
	}

	/** Whether something listens at host:port. */
	private static boolean reachable(String address) {
		String[] hp = address.split(":");
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(hp[0], hp.length > 1 ? Integer.parseInt(hp[1]) : 80), 1000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private String devid() {
		return cam().name;
	}

	/** A push from the device, on a thread of its own. */
	private void push(final String devid, final String devType, final int hkid, final int channal, final String audioType) {
		new Thread("camera-push") {
			public void run() {
				real.CallbackFunForLanDate(devid, devType, hkid, channal, 0, audioType);
			}
		}.start();
	}

	/** A 1110 event for a new file on the card: hkid 1 a clip, 0 a photo. */
	private void told(File f) {
		push("304", "", f.getName().endsWith(".mov") ? 1 : 0, 1110, devid() + ";" + f.getName() + "$$" + f.length());
	}

	private void reply(int cmd, int value) {
		push("302", "", value, cmd, devid() + ";(null)");
	}

	@Implementation
	protected int sccSetLibType(int i) {
		return 0;
	}

	@Implementation
	protected int LanInit() {
		return 0;
	}

	@Implementation
	protected int QuitLan() {
		return 0;
	}

	@Implementation
	protected int LanPresentEX(int hkid) {
		if (!reachable(Value.IP))
			return -1;
		push(devid(), "H264", Value.HKID, 0, devid());
		return 0;
	}

	@Implementation
	protected int RegionDataServer() {
		return 0;
	}

	@Implementation
	protected int RegionAudioServer() {
		return 0;
	}

	@Implementation
	protected int RegionSdDataServer() {
		return 0;
	}

	@Implementation
	protected int sccCheckAPStatus() {
		return reachable(Value.IP) ? 1 : 0;
	}

	// ---- live video ----

	/** Sends live frames, about FPS a second, until another call or a close. */
	private synchronized void startLive(final String callId) {
		final long t0 = System.currentTimeMillis();
		live = new Thread("camera-live") {
			public void run() {
				try {
					Thread.sleep(1000); // like a camera, the stream starts about a second after the call
				} catch (InterruptedException e) {
					return;
				}
				while (live == this) {
					long t = System.currentTimeMillis();
					byte[] f = cam().frame(t);
					if (cam().sending() && live == this) // not after a close that came while the frame was drawn
						real.CallbackFunForDataServer(callId, f, f.length, 4, 5, 2, 0, (int) (t - t0));
					try {
						Thread.sleep(Math.max(0, 1000 / Camera.FPS - (System.currentTimeMillis() - t)));
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		live.start();
	}

	@Implementation
	protected String DoLanInvite(int hkid, String devType, int channel, int streamType) {
		if (!reachable(Value.IP))
			return null;
		String callId = "call" + (++calls);
		startLive(callId);
		cam().madeHere = this::told;
		return callId;
	}

	@Implementation
	protected int DoLanClose(String callId) {
		live = null;
		cam().madeHere = null;
		sd = null;
		return 0;
	}

	@Implementation
	protected int OpenRtspVideo(String url, int transport) {
		if (!cam().sending() || !reachable(url.replaceAll("^rtsp://([^/]*).*", "$1")))
			return -1;
		startLive("rtsp");
		return 0;
	}

	@Implementation
	protected int CloseRtspVideo() {
		live = null;
		return 0;
	}

	// ---- ly command push ----

	@Implementation
	protected int sccDoInitCmd() {
		return 0;
	}

	/** Connects to the camera's push port and hands each XML message it sends to the real object. */
	@Implementation
	protected int sccConnectDev(String ip, int port) {
		final Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, port), 1000);
		} catch (IOException e) {
			return -1;
		}
		sccCloseConnectDev();
		push = s;
		new Thread("camera-push") {
			public void run() {
				try {
					InputStream in = s.getInputStream();
					StringBuilder msg = new StringBuilder();
					int c;
					while ((c = in.read()) != -1) {
						msg.append((char) c);
						if (msg.toString().endsWith("</Function>\n")) {
							real.CallbackFunForCmdRecData(msg.toString(), 0, 0);
							msg.setLength(0);
						}
					}
				} catch (IOException e) {
				}
			}
		}.start();
		return 0;
	}

	@Implementation
	protected int sccCloseConnectDev() {
		try {
			if (push != null)
				push.close();
		} catch (IOException e) {
		}
		push = null;
		return 0;
	}

	// ---- cam commands ----

	@Implementation
	protected int sccLanSendData(int hkid, String data, int length) {
		Map<String, String> m = new TreeMap<String, String>();
		for (String kv : data.split(";"))
			if (kv.contains("="))
				m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		if (!m.containsKey("cmd"))
			return -1;
		int cmd = Integer.parseInt(m.get("cmd"));
		String value = m.get("value");
		Camera c = cam();
		try {
			switch (cmd) {
			case 1110:
				told(c.photo());
				break;
			case 1116:
				reply(1116, c.recordSeconds());
				break;
			case 1117:
				for (int k : CAM_SETTINGS)
					reply(k, c.settings.get(k));
				break;
			case 1119:
				c.pwd = m.get("pwd");
				break;
			case 1128:
				c.name = m.get("name");
				break;
			case 1129:
				if ("2".equals(value)) { // generation first: the stream takes it with the file
					generation = Integer.parseInt(m.get("state"));
					seekFile = m.get("file");
				} else
					paused = "0".equals(value);
				break;
			case 1135:
				break;
			default:
				if (!c.settings.containsKey(cmd) || value == null)
					return -1;
				c.settings.put(cmd, Integer.parseInt(value));
				reply(cmd, c.settings.get(cmd));
			}
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	@Implementation
	protected String GetLanSysInfo(int opType, String devid) {
		Camera c = cam();
		if (opType == 201)
			return "ip=" + c.address + ";mac=02:00:00:00:" + c.address.replaceAll(".*:", "") + ";ver=1.0;";
		long used = 0;
		for (File f : c.files())
			used += f.length();
		return "size=" + (c.freeBytes() + used) / (1 << 20) + ";use=" + used / (1 << 20) + ";";
	}

	@Implementation
	protected int SetLanSysInfo(int hkid, int nType, String cBufInfo, int buflen) {
		cam().reset();
		return 0;
	}

	@Implementation
	protected int DoLocalMonFormatSD(int hkid, int dwSendGpsState) {
		cam().format();
		reply(1125, 1);
		return 0;
	}

	@Implementation
	protected int DoLocalMonDeletePhoto(int hkid, int flag, String name) {
		File f = cam().file((name.endsWith("mov") ? "/VIDEO/" : "/PHOTO/") + name);
		if (f == null || !f.delete())
			return -1;
		if (name.endsWith("mov"))
			push("304", "", 2, 1110, devid() + ";" + name);
		return 0;
	}

	/** Page nPageStart (from 1) of the card's files as 304 entries; the last of a page says how many. */
	@Implementation
	protected int DoLanReadSdData(int hkid, int nPageStart, int nPageSize, int nPort) {
		final List<File> all = cam().files();
		final int from = Math.min(all.size(), (nPageStart - 1) * nPageSize), to = Math.min(all.size(), from + nPageSize);
		new Thread("camera-list") {
			public void run() {
				java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (from == to)
					real.CallbackFunForLanDate("304", "", 0, 0, 0, devid());
				for (int i = from; i < to; i++) {
					File f = all.get(i);
					real.CallbackFunForLanDate("304", "name=" + f.getName() + ";size=" + f.length() + ";time="
							+ df.format(new java.util.Date(f.lastModified())), i == to - 1 ? 1 : 2, to - from, 0, devid());
				}
			}
		}.start();
		return 0;
	}

	// ---- SD playback and clip download ----

	/** The second of its clip that preview "[<mov>/]<stamp>_<n>.jpg" stands for: 20 n. */
	private static int second(String file) {
		return file.contains("_") ? 20 * Integer.parseInt(file.replaceAll(".*_|\\.jpg", "")) : 0;
	}

	/** The frames of the clip that "<mov>/<jpg>" names, or null when the card has none. */
	private List<byte[]> clip(String movJpg) {
		File clip = cam().file("/VIDEO/" + movJpg.split("/")[0]);
		try {
			return clip == null ? null : Camera.frames(clip);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Streams a clip: "<secs>##<offset>##<mov>/<jpg>" from offset s after that preview's second to
	 * the end of the range, then -110; "<mov>/<jpg>" from that preview's second, open for seeks to
	 * any clip until DoLanClose.
	 */
	@Implementation
	protected String DoLanDowSdData(int hkid, String jsFileName, int nPort) {
		final String[] parts = jsFileName.split("##");
		final boolean range = parts.length == 3;
		final List<byte[]> frames = clip(parts[parts.length - 1]);
		if (frames == null)
			return null;
		final int start = (second(parts[parts.length - 1]) + (range ? Integer.parseInt(parts[1]) : 0)) * Camera.FPS;
		paused = false;
		seekFile = null;
		sd = new Thread("camera-sd") {
			List<byte[]> playing = frames;
			int i = start, end = range ? Math.min(frames.size(), start + Integer.parseInt(parts[0]) * Camera.FPS) : frames.size(), gen;

			public void run() {
				try {
					Thread.sleep(1000); // like a camera, the stream starts about a second after the request
				} catch (InterruptedException e) {
				}
				while (sd == this && (i < end || !range)) {
					String seek = seekFile;
					if (seek != null) {
						seekFile = null;
						gen = generation;
						List<byte[]> to = clip(seek);
						if (to != null) {
							playing = to;
							end = to.size();
							i = Math.min(second(seek) * Camera.FPS, end - 1);
						}
					}
					if (i < end && !paused) {
						byte[] f = playing.get(i++);
						real.CallbackFunForSdData(f, f.length, 4, gen, 2, 0);
					}
					sleep();
				}
				if (sd == this)
					real.CallbackFunForSdData(new byte[0], -110, 4, gen, 2, 0);
			}

			private void sleep() {
				try {
					Thread.sleep(1000 / Camera.FPS / 2);
				} catch (InterruptedException e) {
				}
			}
		};
		sd.start();
		return "sd" + (++calls);
	}

	// ---- AVI recorder: frames back to back into the named file ----

	@Implementation
	protected int InitAviInfo(int pixel, int fps, int width, int height, int audioType, String path, String name) {
		try {
			new File(path).mkdirs();
			avi = new FileOutputStream(new File(path, name));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected int sccAviRecordVideo(byte[] buf, int length) {
		try {
			if (avi != null && length > 0)
				avi.write(buf, 0, length);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected int sccAviRecordAudio(byte[] buf, int length) {
		return 0;
	}

	@Implementation
	protected int sccRecordClose() {
		try {
			if (avi != null)
				avi.close();
		} catch (IOException e) {
		}
		avi = null;
		return 0;
	}

	/** I420 to RGB_565, two bytes a pixel, low byte first. */
	@Implementation
	protected int sccYuv2Rgb(byte[] yuv, byte[] rgb, int width, int height) {
		int size = width * height;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int uv = (y / 2) * (width / 2) + x / 2;
				int Y = (yuv[y * width + x] & 0xff) - 16, U = (yuv[size + uv] & 0xff) - 128, V = (yuv[size + size / 4 + uv] & 0xff) - 128;
				int r = clamp((298 * Y + 409 * V + 128) >> 8), g = clamp((298 * Y - 100 * U - 208 * V + 128) >> 8),
						b = clamp((298 * Y + 516 * U + 128) >> 8);
				int p = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3, i = 2 * (y * width + x);
				rgb[i] = (byte) p;
				rgb[i + 1] = (byte) (p >> 8);
			}
		return 0;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
