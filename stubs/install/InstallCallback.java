// Stand-in for OpenInstall's install data (not served): the channel and the data of an install.
package install;

public class InstallCallback {
    public final String channel;
    public final String data;

    public InstallCallback(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }
}
