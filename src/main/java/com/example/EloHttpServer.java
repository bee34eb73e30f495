/*
 * Builds a leaderboard web page and a JSON export from the profiles held by EloManager, writes
 * both into a directory obtained from the server, and serves those two files over a small built-in
 * HTTP server. updateFiles renders the page through renderLeaderboard, which draws on
 * renderPodium, escape, encodePath and rankClass, then writes the manager's JSON text and records
 * the time of the write. The handler installed by start reads the files from disk on every
 * request, so the writer and the web server meet through the files at the paths given by
 * getHtmlPath and getJsonPath. Until the first successful updateFiles, both URLs answer 404, and
 * stop releases the port.
 */
package com.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * The public methods that touch the files or the web server are synchronized on the instance, so
 * an updateFiles call cannot run at the same time as start, stop or another updateFiles; getters
 * and the request handler take no lock.
 */
public class EloHttpServer {
    /**
     * Always prints at least one decimal digit and at most two, with a dot as separator whatever
     * the default locale is: 1200 becomes "1200.0" and 1234.567 becomes "1234.57". DecimalFormat
     * is not meant for concurrent use; here it is only called during rendering, which runs inside
     * the synchronized updateFiles.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Used both when writing in updateFiles and when looking the file up in getHtmlPath, so the
     * two places always agree on the name.
     */
    public static final String HTML_FILE_NAME = "leaderboard.html";
    /**
     * Besides naming the written file, this also forms the served URL path "/leaderboard.json" in
     * the handler, so renaming it changes the address clients must request.
     */
    public static final String JSON_FILE_NAME = "leaderboard.json";

    /**
     * Written inside the synchronized updateFiles but read by getLastUpdatedAt without the lock;
     * volatile makes the latest write visible to that reader. It stays null until the first time
     * both files have been written without an exception.
     */
    private volatile Instant lastUpdatedAt;
    /**
     * Null before start, after stop, and also when the very first start could not bind its port.
     */
    private HttpServer httpServer;

    /**
     * Renders the HTML and fetches the JSON text, then overwrites the two files in place. Being
     * synchronized, two callers never interleave their writes to the same files, though a request
     * can still read a file while it is being rewritten.
     */
    public synchronized void updateFiles(MinecraftServer server, EloManager eloManager) {
        try {
            // This directory expression is repeated in getHtmlPath and getJsonPath; all three must
            // resolve to the same place, or the server would look for files somewhere other than
            // where they were written.
            Path baseDir = server.method_27050(class_5218.field_24188);
            // Does nothing when the directory already exists, so this is harmless on every call
            // after the first.
            Files.createDirectories(baseDir);
            // The HTML is written first; if rendering or writing it throws, the JSON file is left
            // untouched and the timestamp is not advanced.
            Files.writeString(baseDir.resolve(HTML_FILE_NAME), renderLeaderboard(server, eloManager), StandardCharsets.UTF_8);
            Files.writeString(baseDir.resolve(JSON_FILE_NAME), eloManager.exportLeaderboardJson(), StandardCharsets.UTF_8);
            // Reached only when both writes succeeded, so the timestamp marks the last complete
            // refresh.
            this.lastUpdatedAt = Instant.now();
        } catch (Exception e) {
            ServerElo.LOGGER.error("Failed to write leaderboard files", e);
        }
    }

    /**
     * Serves the two files that updateFiles writes on the configured web port: GET / the page and
     * GET /leaderboard.json the JSON. Any other path, or a file not written yet, is 404. A port that
     * can't be bound is logged and the game server goes on.
     */
    public synchronized void start(MinecraftServer server) {
        try {
            // The port comes from the mod config each time start runs. A backlog of 0 asks the JDK
            // to use its system default queue length for pending connections.
            httpServer = HttpServer.create(new InetSocketAddress(ServerElo.getConfig().getWebPort()), 0);
            // A context on "/" matches every request path by prefix, which is why the handler
            // checks the exact path itself and sends 404 for anything it does not know.
            httpServer.createContext("/", exchange -> {
                // getPath returns the decoded path without the query string, so "/?x=1" still
                // serves the page.
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/")) {
                    serveFile(exchange, getHtmlPath(server), "text/html; charset=utf-8");
                } else if (path.equals("/" + JSON_FILE_NAME)) {
                    serveFile(exchange, getJsonPath(server), "application/json; charset=utf-8");
                } else {
                    // A length of -1 tells HttpExchange that no response body follows.
                    exchange.sendResponseHeaders(404, -1);
                }
                // Closing ends the exchange on every branch; after serveFile has already closed
                // the response body, this second close has no further effect.
                exchange.close();
            });
            // No executor is set, so the JDK's default is used and requests are handled on the
            // thread that start creates, one exchange at a time.
            httpServer.start();
        } catch (IOException e) {
            ServerElo.LOGGER.error("Failed to start leaderboard web server", e);
        }
    }

    /**
     * Reads the whole file into memory on each request, so every response reflects whatever
     * updateFiles last wrote to disk.
     */
    private static void serveFile(HttpExchange exchange, Path file, String contentType) throws IOException {
        // Covers the time before the first updateFiles, when neither file exists yet.
        if (!Files.exists(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        // Headers must be set before sendResponseHeaders, because that call sends them to the
        // client.
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The exact byte count becomes the Content-Length. For an empty file the length is 0,
        // which HttpExchange treats as chunked transfer with no data written.
        exchange.sendResponseHeaders(200, body.length);
        // try-with-resources closes the response body stream, which completes this response.
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    /**
     * Stops the web server at once, so the port is free again and the process can end.
     */
    public synchronized void stop() {
        // The null check makes stop a no-op when start never succeeded or stop already ran.
        if (httpServer != null) {
            // A delay of 0 closes the listener and stops at once without waiting for requests
            // still in progress.
            httpServer.stop(0);
            // Clearing the field lets a later stop do nothing and a later start create a fresh
            // server.
            httpServer = null;
        }
    }

    /**
     * Fills three pieces (leader card, podium and table rows) and then inserts them, together with
     * totals, into one large page template. Every player-supplied text goes through escape before
     * it is placed into markup.
     */
    private String renderLeaderboard(MinecraftServer server, EloManager eloManager) {
        // The list is taken to be ordered best first: the displayed rank is just the list position
        // plus one, and the first element is shown as leader.
        List<EloProfile> profiles = eloManager.getSortedProfiles();
        // getFirst needs a list type from Java 21 onwards; the emptiness check avoids the
        // exception it throws on an empty list.
        EloProfile leader = profiles.isEmpty() ? null : profiles.getFirst();
        // Returns an empty string when there are no profiles, so the template slot for the podium
        // then adds nothing.
        String podium = renderPodium(profiles);
        StringBuilder rows = new StringBuilder();

        // Each profile becomes one table row; with three profiles the rows show positions 1, 2 and
        // 3 in list order.
        for (int i = 0; i < profiles.size(); i++) {
            EloProfile profile = profiles.get(i);
            // Only spaces are encoded in the name placed into the avatar address; the name is not
            // otherwise escaped here.
            String avatarUrl = "https://mc-heads.net/avatar/" + encodePath(profile.getPlayerName()) + "/64";
            // Picks the CSS badge modifier for the rank; unknown names fall back to the bronze
            // style.
            String rankClass = rankClass(profile.getRankName());
            // The nine cells are, in order, position, player, ELO, rank number, kills, deaths,
            // K/D, peak ELO and league. The page script reads cell index 1 for the name search and
            // index 8 for the league filter, and the empty row spans nine columns, so adding or
            // reordering cells must keep all three in step.
            rows.append("<tr>")
                    .append("<td>").append(i + 1).append("</td>")
                    .append("<td><div class=\"player-cell\"><img class=\"avatar\" src=\"").append(avatarUrl).append("\" alt=\"Skin\">")
                    .append("<div><strong>").append(escape(profile.getPlayerName())).append("</strong><span>").append(escape(profile.getRankName())).append("</span></div></div></td>")
                    .append("<td>").append(DECIMAL_FORMAT.format(profile.getElo())).append("</td>")
                    .append("<td>#").append(i + 1).append("</td>")
                    .append("<td>").append(profile.getKills()).append("</td>")
                    .append("<td>").append(profile.getDeaths()).append("</td>")
                    .append("<td>").append(DECIMAL_FORMAT.format(profile.getKdRatio())).append("</td>")
                    .append("<td>").append(DECIMAL_FORMAT.format(profile.getPeakElo())).append("</td>")
                    .append("<td><span class=\"badge ").append(rankClass).append("\">").append(escape(profile.getRankName())).append("</span></td>")
                    .append("</tr>");
        }

        // Nothing was appended only when the profile list is empty, so this is the no-players
        // case.
        if (rows.isEmpty()) {
            // The "empty" class matters: the page script selects rows with ":not(.empty)", so this
            // placeholder is never hidden by filtering or counted in the result total.
            rows.append("<tr class=\"empty\"><td colspan=\"9\">Henuz kayitli oyuncu verisi yok.</td></tr>");
        }

        // With no leader a static message card is used; otherwise the card template is filled. Its
        // two %d slots need integral values, so changing getKills or getDeaths to a floating type
        // would make formatted throw an IllegalFormatConversionException.
        var leaderCard = leader == null
                ? """
                <div class="champion empty">
                    <p>Ilk PvP savasi yapildiginda burada sunucunun sampiyonu gorunecek.</p>
                </div>
                """
                : """
                <div class="champion">
                    <div class="champion-copy">
                        <div class="eyebrow">#1 Siradaki Oyuncu</div>
                        <h2>%s</h2>
                        <p>Aktif lig: %s</p>
                        <div class="champion-stats">
                            <div><span>ELO</span><strong>%s</strong></div>
                            <div><span>Kill</span><strong>%d</strong></div>
                            <div><span>Death</span><strong>%d</strong></div>
                            <div><span>K/D</span><strong>%s</strong></div>
                            <div><span>Peak ELO</span><strong>%s</strong></div>
                        </div>
                    </div>
                    <div class="champion-skin-wrap">
                        <img class="champion-skin" src="https://mc-heads.net/body/%s/right" alt="Champion skin">
                    </div>
                </div>
                """.formatted(
                        escape(leader.getPlayerName()),
                        escape(leader.getRankName()),
                        DECIMAL_FORMAT.format(leader.getElo()),
                        leader.getKills(),
                        leader.getDeaths(),
                        DECIMAL_FORMAT.format(leader.getKdRatio()),
                        DECIMAL_FORMAT.format(leader.getPeakElo()),
                        encodePath(leader.getPlayerName()));

        // This template goes through String.formatted, so every literal percent sign in the CSS is
        // written as %% and a single % would throw. The eight arguments fill the slots strictly in
        // order: escaped name from method_3818, player count, leader ELO, leader name, leader
        // card, podium, count again for the result counter, and rows. With no leader the ELO shows
        // "0.0" and the name "-". The embedded script runs applyFilters once on load, so the
        // counter is rewritten from the visible rows right away.
        return """
                <!DOCTYPE html>
                <html lang="tr">
                <head>
                    <meta charset="UTF-8">
                    <meta http-equiv="refresh" content="15">
                    <meta name="viewport" content="width=device-width, initial-scale=1.0">
                    <title>Server ELO Leaderboard</title>
                    <style>
                        :root {
                            --bg: #071018;
                            --panel: rgba(8, 18, 30, 0.82);
                            --panel-2: rgba(14, 31, 50, 0.92);
                            --line: rgba(101, 221, 255, 0.14);
                            --text: #edf7ff;
                            --muted: #9db3c7;
                            --accent: #53f3c3;
                            --accent-2: #6ad3ff;
                            --accent-3: #ffd166;
                            --danger: #ff8a80;
                            --shadow: rgba(0, 0, 0, 0.34);
                        }
                        * { box-sizing: border-box; }
                        body {
                            margin: 0;
                            font-family: "Segoe UI", Tahoma, sans-serif;
                            color: var(--text);
                            background:
                                radial-gradient(circle at 10%% 0%%, rgba(83, 243, 195, 0.22), transparent 28%%),
                                radial-gradient(circle at 90%% 10%%, rgba(106, 211, 255, 0.18), transparent 26%%),
                                linear-gradient(155deg, #04070b, #071018 52%%, #0a2237);
                            min-height: 100vh;
                        }
                        body::before {
                            content: "";
                            position: fixed;
                            inset: 0;
                            pointer-events: none;
                            background-image:
                                linear-gradient(rgba(255,255,255,0.025) 1px, transparent 1px),
                                linear-gradient(90deg, rgba(255,255,255,0.025) 1px, transparent 1px);
                            background-size: 36px 36px;
                            mask-image: radial-gradient(circle at center, black, transparent 85%%);
                        }
                        .wrap {
                            max-width: 1280px;
                            margin: 0 auto;
                            padding: 40px 20px 60px;
                            position: relative;
                            z-index: 1;
                        }
                        .hero {
                            background: var(--panel);
                            border: 1px solid var(--line);
                            border-radius: 30px;
                            padding: 32px;
                            backdrop-filter: blur(16px);
                            box-shadow: 0 24px 60px var(--shadow);
                        }
                        h1 {
                            margin: 0 0 10px;
                            font-size: clamp(2rem, 4vw, 3.6rem);
                            letter-spacing: 0.04em;
                        }
                        p {
                            margin: 0;
                            color: var(--muted);
                        }
                        .hero-grid {
                            display: grid;
                            grid-template-columns: 1.2fr 0.9fr;
                            gap: 22px;
                            align-items: stretch;
                        }
                        .stats {
                            display: grid;
                            grid-template-columns: repeat(auto-fit, minmax(180px, 1fr));
                            gap: 16px;
                            margin-top: 22px;
                        }
                        .stat {
                            background: rgba(255,255,255,0.035);
                            border: 1px solid var(--line);
                            border-radius: 18px;
                            padding: 18px;
                        }
                        .stat strong {
                            display: block;
                            color: var(--accent-2);
                            font-size: 1.6rem;
                            margin-bottom: 4px;
                        }
                        .champion {
                            height: 100%%;
                            display: grid;
                            grid-template-columns: 1fr 180px;
                            gap: 18px;
                            align-items: center;
                            background:
                                linear-gradient(135deg, rgba(255, 209, 102, 0.12), rgba(83, 243, 195, 0.08)),
                                var(--panel-2);
                            border: 1px solid rgba(255, 209, 102, 0.22);
                            border-radius: 24px;
                            padding: 22px;
                            box-shadow: inset 0 1px 0 rgba(255,255,255,0.05);
                        }
                        .champion.empty {
                            display: flex;
                            align-items: center;
                            justify-content: center;
                            min-height: 240px;
                        }
                        .eyebrow {
                            color: var(--accent-3);
                            text-transform: uppercase;
                            letter-spacing: 0.12em;
                            font-size: 0.78rem;
                            margin-bottom: 8px;
                        }
                        .champion h2 {
                            margin: 0 0 8px;
                            font-size: clamp(1.7rem, 3vw, 2.6rem);
                        }
                        .champion-stats {
                            display: grid;
                            grid-template-columns: repeat(2, minmax(120px, 1fr));
                            gap: 12px;
                            margin-top: 18px;
                        }
                        .champion-stats div {
                            background: rgba(255,255,255,0.04);
                            border: 1px solid rgba(255,255,255,0.06);
                            border-radius: 16px;
                            padding: 12px 14px;
                        }
                        .champion-stats span {
                            display: block;
                            color: var(--muted);
                            font-size: 0.8rem;
                            margin-bottom: 4px;
                        }
                        .champion-stats strong {
                            font-size: 1.15rem;
                            color: var(--text);
                        }
                        .champion-skin-wrap {
                            display: flex;
                            justify-content: center;
                            align-items: center;
                        }
                        .champion-skin {
                            width: 150px;
                            image-rendering: pixelated;
                            filter: drop-shadow(0 20px 30px rgba(0,0,0,0.35));
                        }
                        .table-wrap {
                            margin-top: 24px;
                            background: var(--panel);
                            border: 1px solid var(--line);
                            border-radius: 30px;
                            overflow: hidden;
                            backdrop-filter: blur(16px);
                        }
                        .podium {
                            display: grid;
                            grid-template-columns: repeat(3, minmax(0, 1fr));
                            gap: 18px;
                            margin-top: 24px;
                        }
                        .podium-card {
                            position: relative;
                            display: flex;
                            flex-direction: column;
                            justify-content: flex-end;
                            min-height: 250px;
                            padding: 22px;
                            border-radius: 28px;
                            border: 1px solid var(--line);
                            overflow: hidden;
                            background: linear-gradient(180deg, rgba(255,255,255,0.06), rgba(255,255,255,0.02)), var(--panel-2);
                            box-shadow: 0 24px 44px var(--shadow);
                        }
                        .podium-card::before {
                            content: "";
                            position: absolute;
                            inset: auto -10%% -40%% -10%%;
                            height: 180px;
                            border-radius: 50%%;
                            filter: blur(30px);
                            opacity: 0.45;
                        }
                        .podium-card.first::before { background: rgba(255, 209, 102, 0.5); }
                        .podium-card.second::before { background: rgba(179, 199, 217, 0.45); }
                        .podium-card.third::before { background: rgba(255, 156, 110, 0.4); }
                        .podium-card.first { transform: translateY(-14px); min-height: 290px; }
                        .podium-rank {
                            font-size: 0.82rem;
                            letter-spacing: 0.14em;
                            text-transform: uppercase;
                            color: var(--muted);
                        }
                        .podium-player {
                            display: flex;
                            align-items: center;
                            gap: 14px;
                            margin-top: 16px;
                        }
                        .podium-avatar {
                            width: 56px;
                            height: 56px;
                            border-radius: 16px;
                            image-rendering: pixelated;
                            background: rgba(255,255,255,0.06);
                            border: 1px solid rgba(255,255,255,0.08);
                        }
                        .podium-player strong {
                            display: block;
                            font-size: 1.2rem;
                        }
                        .podium-player span {
                            color: var(--muted);
                            font-size: 0.9rem;
                        }
                        .podium-elo {
                            margin-top: 18px;
                            font-size: clamp(1.6rem, 2.8vw, 2.5rem);
                            color: var(--text);
                            font-weight: 700;
                        }
                        .podium-meta {
                            display: grid;
                            grid-template-columns: repeat(2, minmax(0, 1fr));
                            gap: 10px;
                            margin-top: 18px;
                        }
                        .podium-meta div {
                            padding: 10px 12px;
                            border-radius: 14px;
                            background: rgba(255,255,255,0.04);
                            border: 1px solid rgba(255,255,255,0.05);
                        }
                        .podium-meta span {
                            display: block;
                            color: var(--muted);
                            font-size: 0.76rem;
                            margin-bottom: 3px;
                        }
                        table {
                            width: 100%%;
                            border-collapse: collapse;
                        }
                        th, td {
                            padding: 16px;
                            text-align: left;
                            border-bottom: 1px solid rgba(255,255,255,0.06);
                        }
                        th {
                            background: rgba(255,255,255,0.035);
                            color: var(--accent-3);
                            font-size: 0.92rem;
                            text-transform: uppercase;
                            letter-spacing: 0.08em;
                        }
                        tr:hover td {
                            background: rgba(83, 243, 195, 0.06);
                        }
                        .player-cell {
                            display: flex;
                            align-items: center;
                            gap: 12px;
                        }
                        .player-cell strong {
                            display: block;
                            font-size: 1rem;
                        }
                        .player-cell span {
                            color: var(--muted);
                            font-size: 0.86rem;
                        }
                        .avatar {
                            width: 42px;
                            height: 42px;
                            border-radius: 12px;
                            image-rendering: pixelated;
                            border: 1px solid rgba(255,255,255,0.08);
                            background: rgba(255,255,255,0.04);
                        }
                        .badge {
                            display: inline-flex;
                            align-items: center;
                            justify-content: center;
                            padding: 8px 12px;
                            border-radius: 999px;
                            background: rgba(106, 211, 255, 0.12);
                            border: 1px solid rgba(106, 211, 255, 0.2);
                            color: var(--accent-2);
                            font-weight: 600;
                        }
                        .badge.bronze { background: rgba(205, 127, 50, 0.14); border-color: rgba(205, 127, 50, 0.28); color: #e8b27a; }
                        .badge.silver { background: rgba(192, 192, 192, 0.12); border-color: rgba(192, 192, 192, 0.24); color: #e8edf4; }
                        .badge.gold { background: rgba(255, 209, 102, 0.14); border-color: rgba(255, 209, 102, 0.3); color: #ffd978; }
                        .badge.platinum { background: rgba(69, 221, 200, 0.16); border-color: rgba(69, 221, 200, 0.28); color: #89fff0; }
                        .badge.diamond { background: rgba(106, 211, 255, 0.14); border-color: rgba(106, 211, 255, 0.26); color: #a7e8ff; }
                        .badge.master { background: rgba(255, 101, 163, 0.14); border-color: rgba(255, 101, 163, 0.26); color: #ff9bc6; }
                        .badge.mythic { background: rgba(186, 130, 255, 0.16); border-color: rgba(186, 130, 255, 0.3); color: #dbb8ff; }
                        .foot {
                            margin-top: 14px;
                            color: var(--muted);
                            font-size: 0.95rem;
                        }
                        .table-head {
                            display: flex;
                            align-items: center;
                            justify-content: space-between;
                            gap: 16px;
                            padding: 24px 24px 0;
                        }
                        .table-head h3 {
                            margin: 0;
                            font-size: 1.4rem;
                        }
                        .table-head p {
                            font-size: 0.95rem;
                        }
                        .filters {
                            display: flex;
                            align-items: center;
                            justify-content: space-between;
                            gap: 14px;
                            padding: 16px 24px 0;
                            flex-wrap: wrap;
                        }
                        .filters input,
                        .filters select {
                            background: rgba(255,255,255,0.04);
                            color: var(--text);
                            border: 1px solid rgba(255,255,255,0.08);
                            border-radius: 14px;
                            padding: 12px 14px;
                            min-height: 46px;
                        }
                        .filters input {
                            min-width: 240px;
                            flex: 1 1 280px;
                        }
                        .filters select {
                            min-width: 180px;
                        }
                        .result-meta {
                            color: var(--muted);
                            font-size: 0.92rem;
                        }
                        @media (max-width: 900px) {
                            .hero-grid, .champion, .podium { grid-template-columns: 1fr; }
                            .champion-skin { width: 120px; }
                            table, thead, tbody, th, td, tr { display: block; }
                            thead { display: none; }
                            tr { padding: 12px 14px; border-bottom: 1px solid rgba(255,255,255,0.06); }
                            td { border-bottom: none; padding: 6px 0; }
                        }
                    </style>
                </head>
                <body>
                    <div class="wrap">
                        <section class="hero">
                            <div class="hero-grid">
                                <div>
                                    <h1>Server ELO Leaderboard</h1>
                                    <p>%s sunucusundaki rekabet tablosu. Sayfa her 15 saniyede bir yenilenir.</p>
                                    <div class="stats">
                                        <div class="stat"><strong>%d</strong>Toplam Oyuncu</div>
                                        <div class="stat"><strong>%s</strong>Lider ELO</div>
                                        <div class="stat"><strong>%s</strong>Zirve Oyuncu</div>
                                    </div>
                                </div>
                                %s
                            </div>
                            %s
                        </section>
                        <section class="table-wrap">
                            <div class="table-head">
                                <div>
                                    <h3>Tam Siralama</h3>
                                    <p>Oyuncu adi, skin, ELO, sira, kill, death, K/D, peak ELO ve aktif lig bilgileri.</p>
                                </div>
                            </div>
                            <div class="filters">
                                <input id="playerSearch" type="search" placeholder="Oyuncu ara...">
                                <select id="rankFilter">
                                    <option value="">Tum ligler</option>
                                    <option value="Bronze">Bronze</option>
                                    <option value="Silver">Silver</option>
                                    <option value="Gold">Gold</option>
                                    <option value="Platinum">Platinum</option>
                                    <option value="Diamond">Diamond</option>
                                    <option value="Master">Master</option>
                                    <option value="Mythic">Mythic</option>
                                </select>
                                <div class="result-meta"><span id="resultCount">%d</span> oyuncu listeleniyor</div>
                            </div>
                            <table>
                                <thead>
                                    <tr>
                                        <th>#</th><th>Oyuncu</th><th>ELO</th><th>Siralama</th><th>Kill</th><th>Death</th><th>K/D</th><th>Peak ELO</th><th>Lig</th>
                                    </tr>
                                </thead>
                                <tbody id="leaderboardBody">%s</tbody>
                            </table>
                        </section>
                        <div class="foot">Server ELO modu tarafindan olusturuldu.</div>
                    </div>
                    <script>
                        const searchInput = document.getElementById('playerSearch');
                        const rankFilter = document.getElementById('rankFilter');
                        const rows = Array.from(document.querySelectorAll('#leaderboardBody tr:not(.empty)'));
                        const resultCount = document.getElementById('resultCount');
                        function applyFilters() {
                            const query = searchInput.value.trim().toLowerCase();
                            const rank = rankFilter.value.trim().toLowerCase();
                            let visible = 0;
                            rows.forEach((row) => {
                                const player = row.children[1]?.innerText.toLowerCase() ?? '';
                                const currentRank = row.children[8]?.innerText.toLowerCase() ?? '';
                                const matchesQuery = !query || player.includes(query);
                                const matchesRank = !rank || currentRank.includes(rank);
                                const show = matchesQuery && matchesRank;
                                row.style.display = show ? '' : 'none';
                                if (show) visible++;
                            });
                            resultCount.textContent = String(visible);
                        }
                        searchInput.addEventListener('input', applyFilters);
                        rankFilter.addEventListener('change', applyFilters);
                        applyFilters();
                    </script>
                </body>
                </html>
                """.formatted(
                escape(server.method_3818()),
                profiles.size(),
                leader == null ? "0.0" : DECIMAL_FORMAT.format(leader.getElo()),
                leader == null ? "-" : escape(leader.getPlayerName()),
                leaderCard,
                podium,
                profiles.size(),
                rows);
    }

    /**
     * The & replacement must come first. Otherwise the & in entities produced by the later
     * replacements would be escaped again, so "<" would end up as "&amp;lt;". A null value throws
     * NullPointerException.
     */
    private static String escape(String value) {
        return value
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * Replaces only spaces, so "Alex Steve" becomes "Alex%20Steve"; every other character is
     * passed through unchanged. A null value throws NullPointerException.
     */
    private static String encodePath(String value) {
        return value.replace(" ", "%20");
    }

    /**
     * Builds three cards for the top three profiles. Missing positions get a placeholder card, so
     * the grid always has three columns.
     */
    private String renderPodium(List<EloProfile> profiles) {
        // The caller places the result directly into the page, so the empty string simply leaves
        // the podium out.
        if (profiles.isEmpty()) return "";

        // Cards are laid out as second, first, third so the leader sits in the middle.
        String[] slotClasses = {"second", "first", "third"};
        // The three arrays are read by the same loop index and must stay aligned: slot 0 shows
        // list entry 1 labelled "#2" with class "second", slot 1 shows entry 0 as "#1", and slot 2
        // shows entry 2 as "#3".
        int[] indices = {1, 0, 2};
        // Placeholder cards show the label as it is, while filled cards add " Place" after it.
        String[] labels = {"#2", "#1", "#3"};

        StringBuilder podium = new StringBuilder("<section class=\"podium\">");
        // Always runs three times, whatever the number of profiles.
        for (int i = 0; i < indices.length; i++) {
            int profileIndex = indices[i];
            // A position past the end of the list gets a placeholder. With one profile, slots 0
            // and 2 ask for entries 1 and 2, both beyond size 1, so only the middle card is
            // filled; with two profiles, only the third slot is a placeholder.
            if (profileIndex >= profiles.size()) {
                podium.append("<div class=\"podium-card ").append(slotClasses[i]).append("\">")
                        .append("<div class=\"podium-rank\">").append(labels[i]).append("</div>")
                        .append("<div class=\"podium-elo\">-</div>")
                        .append("<p>Bu pozisyon henuz bos.</p></div>");
                // Skips the profile lookup, which would otherwise throw IndexOutOfBoundsException
                // for this position.
                continue;
            }

            // Safe to index here because the check above guaranteed profileIndex is below the list
            // size.
            EloProfile profile = profiles.get(profileIndex);
            String avatarUrl = "https://mc-heads.net/avatar/" + encodePath(profile.getPlayerName()) + "/64";
            // The ten arguments fill the slots in order; as in the leader card, the two %d slots
            // require integral kill and death values.
            podium.append("""
                    <div class="podium-card %s">
                        <div class="podium-rank">%s Place</div>
                        <div class="podium-player">
                            <img class="podium-avatar" src="%s" alt="Skin">
                            <div>
                                <strong>%s</strong>
                                <span>%s</span>
                            </div>
                        </div>
                        <div class="podium-elo">%s ELO</div>
                        <div class="podium-meta">
                            <div><span>Kill</span><strong>%d</strong></div>
                            <div><span>Death</span><strong>%d</strong></div>
                            <div><span>K/D</span><strong>%s</strong></div>
                            <div><span>Peak</span><strong>%s</strong></div>
                        </div>
                    </div>
                    """.formatted(
                    slotClasses[i],
                    labels[i],
                    avatarUrl,
                    escape(profile.getPlayerName()),
                    escape(profile.getRankName()),
                    DECIMAL_FORMAT.format(profile.getElo()),
                    profile.getKills(),
                    profile.getDeaths(),
                    DECIMAL_FORMAT.format(profile.getKdRatio()),
                    DECIMAL_FORMAT.format(profile.getPeakElo())));
        }
        // The closing tag is appended after all three cards, placeholders included.
        podium.append("</section>");
        return podium.toString();
    }

    /**
     * Maps a league name to one of the badge CSS classes defined in the page style. A null name
     * throws NullPointerException from toLowerCase.
     */
    private static String rankClass(String rankName) {
        // Locale.ROOT keeps the mapping stable under any default locale; under a Turkish locale,
        // for example, "MYTHIC".toLowerCase() would produce a dotless i and miss the "mythic"
        // case.
        return switch (rankName.toLowerCase(Locale.ROOT)) {
            case "silver" -> "silver";
            case "gold" -> "gold";
            case "platinum" -> "platinum";
            case "diamond" -> "diamond";
            case "master" -> "master";
            case "mythic" -> "mythic";
            // Any name not listed, including "bronze" itself and unexpected values, gets the
            // bronze badge style.
            default -> "bronze";
        };
    }

    /**
     * Resolved fresh on each call, so each request looks at the path updateFiles writes to.
     */
    public Path getHtmlPath(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188).resolve(HTML_FILE_NAME);
    }

    /**
     * Same directory as the HTML file; the handler serves this file for the path
     * "/leaderboard.json".
     */
    public Path getJsonPath(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188).resolve(JSON_FILE_NAME);
    }

    /**
     * Null until updateFiles has completed both writes at least once.
     */
    public Instant getLastUpdatedAt() {
        return lastUpdatedAt;
    }
}
