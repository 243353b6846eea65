// Stand-in for the app's HTTP backend (not reachable here): the wave paths (wave/*, down/insertWave)
// over an in-memory store: the waves users uploaded, who liked (collected) which wave, and who
// downloaded which. Users are those of Accounts.
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

class Waves {

    /** Waves per page of a list. */
    static final int PAGE_SIZE = 10;

    /** A wave as the backend sends it; the JSON keys are those of the app's MdlWave. */
    private static class Wave {
        String waveCode;
        String userCode;
        String nickName;
        String waveName;
        Long waveTime;
        String waveData;
        /** Likes. */
        Integer waveZan;
        /** Downloads. */
        Integer waveCo;
        /** "2": a user's own wave. */
        String waveType = "2";
        /** For the asking user: "1" liked (collected), "0" not. */
        String zanType;
        /** For the asking user: "1" downloaded, "0" not. */
        String downType;
        /** yyyyMMdd. */
        String createTime;
    }

    private final Accounts accounts;
    /** Oldest first. */
    private final List<Wave> waves = new ArrayList<>();
    private final Map<String, Set<String>> likedBy = new HashMap<>();
    private final Map<String, Set<String>> downloadedBy = new HashMap<>();
    private int lastWaveNumber;

    Waves(Accounts accounts) {
        this.accounts = accounts;
    }

    Map<String, Function<Map<String, String>, Reply>> routes() {
        Map<String, Function<Map<String, String>, Reply>> routes = new LinkedHashMap<>();
        routes.put("wave/insertWave", this::upload);
        routes.put("wave/findWaveAll", this::all);
        routes.put("wave/findWaveAllOne", this::collected);
        routes.put("wave/updateZan", this::like);
        routes.put("down/insertWave", this::download);
        return routes;
    }

    /** waveName, userCode, waveTime (ms), waveData → data {tWavePO}. */
    private Reply upload(Map<String, String> form) {
        User user = accounts.user(form.get("userCode"));
        if (user == null) {
            return Reply.refuse(Reply.NOT_FOUND, "No such user");
        }
        String name = form.get("waveName");
        String data = form.get("waveData");
        String time = form.get("waveTime");
        if (isBlank(name) || isBlank(data) || time == null || !time.matches("\\d{1,12}")) {
            return Reply.refuse(Reply.BAD_REQUEST, "A name, the wave data and its time are needed");
        }
        Wave wave = new Wave();
        wave.waveCode = String.format("W%06d", ++lastWaveNumber);
        wave.userCode = user.userCode;
        wave.waveName = name;
        wave.waveTime = Long.parseLong(time);
        wave.waveData = data;
        wave.createTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
        waves.add(wave);
        likedBy.put(wave.waveCode, new HashSet<>());
        downloadedBy.put(wave.waveCode, new HashSet<>());
        return Reply.ok("Uploaded", Map.of("tWavePO", seenBy(wave, user.userCode)));
    }

    /** _pageNo (from 1), userCode → data {resultPage}: all waves, newest first. */
    private Reply all(Map<String, String> form) {
        return page(form, false);
    }

    /** _pageNo (from 1), userCode → data: the page of the waves this user collected (liked). */
    private Reply collected(Map<String, String> form) {
        return page(form, true);
    }

    private Reply page(Map<String, String> form, boolean collectedOnly) {
        String pageNo = form.getOrDefault("_pageNo", "1");
        if (!pageNo.matches("[1-9]\\d{0,5}")) {
            return Reply.refuse(Reply.BAD_REQUEST, "Pages count from 1");
        }
        String userCode = form.get("userCode");
        List<Wave> chosen = new ArrayList<>();
        for (int i = waves.size() - 1; i >= 0; i--) {
            Wave wave = waves.get(i);
            if (!collectedOnly || likedBy.get(wave.waveCode).contains(userCode)) {
                chosen.add(seenBy(wave, userCode));
            }
        }
        int page = Integer.parseInt(pageNo);
        int from = Math.min((page - 1) * PAGE_SIZE, chosen.size());
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("pageNo", page);
        pagination.put("perPage", PAGE_SIZE);
        pagination.put("totalCount", chosen.size());
        pagination.put("data", chosen.subList(from, Math.min(from + PAGE_SIZE, chosen.size())));
        return Reply.ok("OK", collectedOnly ? pagination : Map.of("resultPage", pagination));
    }

    /** waveCode, userCode: likes the wave, or takes the like back → data {tZanPO2, tWavePO}. */
    private Reply like(Map<String, String> form) {
        Wave wave = find(form.get("waveCode"));
        User user = accounts.user(form.get("userCode"));
        if (wave == null || user == null) {
            return Reply.refuse(Reply.NOT_FOUND, "No such wave or user");
        }
        Set<String> likes = likedBy.get(wave.waveCode);
        if (!likes.remove(user.userCode)) {
            likes.add(user.userCode);
        }
        Wave seen = seenBy(wave, user.userCode);
        return Reply.ok("OK", Map.of("tZanPO2", record(wave, user, "zanType", seen.zanType), "tWavePO", seen));
    }

    /** waveCode, userCode: records the download (once per user) → data {tDownloadPO3, tWavePO}. */
    private Reply download(Map<String, String> form) {
        Wave wave = find(form.get("waveCode"));
        User user = accounts.user(form.get("userCode"));
        if (wave == null || user == null) {
            return Reply.refuse(Reply.NOT_FOUND, "No such wave or user");
        }
        downloadedBy.get(wave.waveCode).add(user.userCode);
        return Reply.ok("OK", Map.of("tDownloadPO3", record(wave, user, "downType", "1"), "tWavePO", seenBy(wave, user.userCode)));
    }

    private Wave find(String waveCode) {
        for (Wave wave : waves) {
            if (wave.waveCode.equals(waveCode)) {
                return wave;
            }
        }
        return null;
    }

    /** The wave with its counts, its maker's nickname and what this user did with it. */
    private Wave seenBy(Wave stored, String userCode) {
        Wave wave = new Wave();
        wave.waveCode = stored.waveCode;
        wave.userCode = stored.userCode;
        User maker = accounts.user(stored.userCode);
        wave.nickName = maker == null ? null : maker.nickName;
        wave.waveName = stored.waveName;
        wave.waveTime = stored.waveTime;
        wave.waveData = stored.waveData;
        wave.createTime = stored.createTime;
        wave.waveZan = likedBy.get(stored.waveCode).size();
        wave.waveCo = downloadedBy.get(stored.waveCode).size();
        wave.zanType = likedBy.get(stored.waveCode).contains(userCode) ? "1" : "0";
        wave.downType = downloadedBy.get(stored.waveCode).contains(userCode) ? "1" : "0";
        return wave;
    }

    private static Map<String, String> record(Wave wave, User user, String typeKey, String type) {
        return Map.of("waveCode", wave.waveCode, "userCode", user.userCode, typeKey, type);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
