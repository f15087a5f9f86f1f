// Stand-in for com.zeus.downloader.connection.FileDownloadUrlConnection of the renamed open-source FileDownloader
// library: creates HttpURLConnections with the configured connect/read timeouts.
package com.zeus.downloader.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadUrlConnection {

    public static class Configuration {
        private int connectTimeout = 15000;
        private int readTimeout = 15000;

        public Configuration connectTimeout(int timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        public Configuration readTimeout(int timeout) {
            this.readTimeout = timeout;
            return this;
        }
    }

    public static class Creator {
        private final Configuration mConfiguration;

        public Creator() {
            this(null);
        }

        public Creator(Configuration configuration) {
            this.mConfiguration = configuration != null ? configuration : new Configuration();
        }

        /**
         * Unlike the public FileDownloader library, whose Creator.create returns a
         * FileDownloadConnection wrapper, this returns the bare HttpURLConnection.
         */
        public HttpURLConnection create(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(mConfiguration.connectTimeout);
            connection.setReadTimeout(mConfiguration.readTimeout);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            return connection;
        }
    }
}
