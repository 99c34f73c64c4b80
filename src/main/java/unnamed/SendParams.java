package unnamed;

/**
 * How MessageSender reaches the carrier's MMSC. Enabled means the system sends the MMS.
 */
public class SendParams {
    private String mmscUrl;
    private String proxy;
    private String port;
    private boolean enabled;

    public void setMmscUrl(String mmscUrl) {
        this.mmscUrl = mmscUrl;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMmscUrl() {
        return mmscUrl;
    }
}
