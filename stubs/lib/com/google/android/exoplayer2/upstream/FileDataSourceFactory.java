// Stand-in for ExoPlayer's FileDataSourceFactory (ExoPlayer is not served by any registry): opens local files.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;

public final class FileDataSourceFactory implements DataSource.Factory {

    @Override
    public void open(Uri uri) throws IOException {
        new FileInputStream(uri.getPath()).close();
    }
}
