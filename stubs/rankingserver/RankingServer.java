// Stand-in for the game maker's ranking and news web server (rankingreg.php, getinfo.php), which
// can't be reached here. JDK only; it listens on 127.0.0.1 and keeps the rankings in memory.
//
// Start: java -cp target/classes rankingserver.RankingServer PORT NOTICES_FILE
//   (PORT 0 = any free port; the port in use is printed.) Only the last segment of the path counts.
//
// rankingreg.php?app=HomeRunM_1|HomeRunM_2&score=CODE&id=N[&comment=TEXT][&getonly=on]
//   HomeRunM_1 ranks home-run counts, HomeRunM_2 distances; higher is better. CODE is what
//   GameView.makePassword(score) builds; a code that doesn't check out is refused with "NG|...".
//   Answers OK|rank|orLower|count|top1|top2|top3|id|recentRank (fetchRanking's list[1]..list[8]):
//   rank = 1 + players with a better best; orLower = 1 when others have the same best (the screen
//   then shows "N位以下", Nth or lower); count = players registered; top1..3 = best scores (0 when
//   absent); id = the player's id (id 0, negative or not issued here gets a fresh positive one);
//   recentRank = rank among the latest 100 registrations (a new or improved best is a registration).
//   getonly=on only views (the code then holds -1): nothing is stored, and an unknown player gets id 0.
//   A non-empty comment (URL-encoded UTF-8 bytes, as GameView.urlEncode sends it) is kept with the entry.
// getinfo.php?last=YYYYMM&app=HomeRunM&type=2
//   Answers OK|limit|text1|url1|...|text10|url10. limit = next month (YYYYMM) by this server's clock:
//   checkNews won't fetch again before then unless a new day comes.
//   NOTICES_FILE: UTF-8 text read on every request, one notice per line as text<TAB>url, at most 10
//   lines; an empty line is an empty slot, missing lines and URLs are empty, '|' becomes '｜'.
// Every answer is Shift_JIS text/plain (downloadText decodes "SJIS").
package rankingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

public class RankingServer {
	private static final Charset SJIS = Charset.forName("Shift_JIS");
	private static final Pattern CODE = Pattern.compile("(\\d)DY(\\d{6,15})XU(\\d+)");

	private static class Entry { // one player's best in one app
		int score = -1;
		String comment = "";
	}

	private final Map<String, Map<Integer, Entry>> boards = new HashMap<>();
	private final Map<String, ArrayDeque<Integer>> latest = new HashMap<>();
	private File notices;
	private int nextId = 1; // ids 1..nextId-1 have been issued (they are shared by both apps)

	public static HttpServer start(int port, File notices) throws IOException {
		RankingServer rs = new RankingServer();
		rs.notices = notices;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", rs::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: RankingServer PORT NOTICES_FILE");
			System.exit(2);
		}
		System.out.println(start(Integer.parseInt(args[0]), new File(args[1])).getAddress().getPort());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String answer;
		try {
			answer = name.equals("rankingreg.php") ? ranking(parseQuery(ex.getRequestURI().getRawQuery()))
					: name.equals("getinfo.php") ? info() : null;
		} catch (Exception e) {
			answer = "NG|" + e;
		}
		byte[] body = (answer != null ? answer : "NG|not found").getBytes(SJIS);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=Shift_JIS");
		ex.sendResponseHeaders(answer != null ? 200 : 404, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	// makePassword: (sum % 10) + "DY" + leadDigit multiplier ((score * 2 + salt) * multiplier) salt
	// tailDigit + "XU" + (sum / 10), sum = digit sum of the middle part, multiplier 1..9,
	// salt 10..99, leadDigit and tailDigit 0..9
	private static String encode(int score, int leadDigit, int multiplier, int salt, int tailDigit) {
		String digits = "" + leadDigit + multiplier + (score * 2 + salt) * multiplier + salt + tailDigit;
		int sum = 0;
		for (int k = 0; k < digits.length(); k++) {
			sum += digits.charAt(k) - '0';
		}
		return sum % 10 + "DY" + digits + "XU" + sum / 10;
	}

	// the score, or null when the code isn't one makePassword could have built
	static Integer decode(String code) {
		Matcher m = CODE.matcher(code);
		if (!m.matches()) {
			return null;
		}
		String digits = m.group(2);
		int n = digits.length();
		int multiplier = digits.charAt(1) - '0';
		int salt = Integer.parseInt(digits.substring(n - 3, n - 1));
		long encodedScore = Long.parseLong(digits.substring(2, n - 3));
		if (multiplier == 0 || encodedScore % multiplier != 0 || (encodedScore / multiplier - salt) % 2 != 0) {
			return null;
		}
		int score = (int) ((encodedScore / multiplier - salt) / 2);
		return encode(score, digits.charAt(0) - '0', multiplier, salt, digits.charAt(n - 1) - '0').equals(code) ? score : null;
	}

	private String ranking(Map<String, String> q) {
		String app = q.get("app");
		if (!"HomeRunM_1".equals(app) && !"HomeRunM_2".equals(app)) {
			return "NG|unknown app";
		}
		Integer score = decode(q.getOrDefault("score", ""));
		boolean viewOnly = "on".equals(q.get("getonly"));
		if (score == null || (!viewOnly && score < 0)) {
			return "NG|invalid score code";
		}
		String idText = q.getOrDefault("id", "0");
		int id = idText.matches("-?\\d{1,9}") ? Integer.parseInt(idText) : 0;
		boolean known = 0 < id && id < nextId;
		Map<Integer, Entry> board = boards.computeIfAbsent(app, k -> new HashMap<>());
		ArrayDeque<Integer> recent = latest.computeIfAbsent(app, k -> new ArrayDeque<>());
		Entry mine = known ? board.get(id) : null;
		if (!viewOnly) {
			if (!known) {
				id = nextId++;
				known = true;
			}
			if (mine == null) {
				board.put(id, mine = new Entry());
			}
			if (score > mine.score) { // a new or better best is a registration
				mine.score = score;
				recent.addLast(score);
				if (recent.size() > 100) {
					recent.removeFirst();
				}
			}
			String comment = q.get("comment");
			if (comment != null && !comment.isEmpty()) {
				mine.comment = comment;
			}
		}
		int myScore = mine != null ? mine.score : score;
		int rank = 1, orLower = 0, recentRank = 1;
		List<Integer> all = new ArrayList<>(List.of(0, 0, 0));
		for (Map.Entry<Integer, Entry> e : board.entrySet()) {
			int v = e.getValue().score;
			all.add(v);
			if (e.getKey() != id) {
				rank += v > myScore ? 1 : 0;
				orLower |= v == myScore ? 1 : 0;
			}
		}
		for (int v : recent) {
			recentRank += v > myScore ? 1 : 0;
		}
		all.sort(Collections.reverseOrder());
		return "OK|" + rank + "|" + orLower + "|" + board.size() + "|" + all.get(0) + "|" + all.get(1) + "|"
				+ all.get(2) + "|" + (known ? id : 0) + "|" + recentRank;
	}

	private String info() throws IOException {
		List<String> lines = Files.readAllLines(notices.toPath(), StandardCharsets.UTF_8);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1); // the limit is next month, as YYYYMM like checkNews's newsKey
		StringBuilder sb = new StringBuilder("OK|").append(next.get(Calendar.YEAR) * 100 + next.get(Calendar.MONTH) + 1);
		for (int i = 0; i < 10; i++) {
			String[] parts = (i < lines.size() ? lines.get(i) : "").split("\t", 2);
			sb.append('|').append(parts[0].replace('|', '\uff5c'));
			sb.append('|').append(parts.length > 1 ? parts[1].trim().replace('|', '\uff5c') : "");
		}
		return sb.toString();
	}
}
