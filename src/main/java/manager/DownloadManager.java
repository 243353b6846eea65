package manager;

/**
 * Holds the session token that downloads are made for.
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();
    private String user = "";

    public static DownloadManager getInstance() {
        return instance;
    }

    public void setUser(String user) {
        this.user = user == null ? "" : user;
    }
}
